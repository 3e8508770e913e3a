/*
 * Stand-in for the native game library libQuarters (the game engine and its OpenGL renderer),
 * which is not in this project. It keeps a little game state and calls the Java side of
 * QuartersLib through JNI as the engine would. It draws nothing and has no physics, so a flick
 * counts an attempt but never scores.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_PLAYERS 7
#define MAX_SOUND_CHANNELS 15
#define COIN_SOUND 8

enum { INTRO, CHOOSING, PLAYING };

static int width, height;
static int state, players, turn, flicks, touching;
static int scores[MAX_PLAYERS], attempts[MAX_PLAYERS];
static jboolean busy[MAX_SOUND_CHANNELS];

static jmethodID method(JNIEnv *env, jobject lib, const char *name, const char *signature)
{
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, lib), name, signature);
}

static void playSound(JNIEnv *env, jobject lib, int channel, int effect, jboolean loop)
{
	(*env)->CallVoidMethod(env, lib, method(env, lib, "playSound2D", "(IIFFFFZ)V"), channel, effect,
			1.0f, 1.0f, 1.0f, 1.0f, loop);
}

/* Reads a bitmap as a texture upload would, then recycles it. */
static void loadTexture(JNIEnv *env, jobject lib, jobject bitmap)
{
	const char *getters[] = { "getBitmapWidth", "getBitmapHeight", "getBitmapFormat", "getBitmapStride" };
	int i;

	if(bitmap == NULL || (*env)->ExceptionCheck(env))
		return;
	for(i = 0; i < 4; ++i)
		(*env)->CallIntMethod(env, lib, method(env, lib, getters[i], "(Landroid/graphics/Bitmap;)I"), bitmap);
	(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, lib,
			method(env, lib, "getBitmapBits", "(Landroid/graphics/Bitmap;)[B"), bitmap));
	(*env)->CallVoidMethod(env, lib, method(env, lib, "recycleBitmap", "(Landroid/graphics/Bitmap;)V"), bitmap);
}

/* The text sprite that shows whose turn it is. */
static void makeTurnSprite(JNIEnv *env, jobject lib)
{
	char text[16];

	snprintf(text, sizeof text, "Player %d", turn + 1);
	loadTexture(env, lib, (*env)->CallObjectMethod(env, lib,
			method(env, lib, "createSpriteTextBitmap", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"),
			(*env)->NewStringUTF(env, text)));
}

static void newGame(int numPlayers)
{
	players = numPlayers;
	turn = 0;
	flicks = 0;
	touching = 0;
	memset(scores, 0, sizeof scores);
	memset(attempts, 0, sizeof attempts);
}

/* Copies the state out to the arrays (save) or in from them, in saveGameState's order. */
static void transferState(JNIEnv *env, jintArray gameState, jintArray numPlayers, jintArray playerScores,
		jintArray playerAttempts, jintArray playersTurn, int save)
{
	jintArray arrays[] = { gameState, numPlayers, playerScores, playerAttempts, playersTurn };
	int *values[] = { &state, &players, scores, attempts, &turn };
	int lengths[] = { 1, 1, MAX_PLAYERS, MAX_PLAYERS, 1 };
	int i;

	for(i = 0; i < 5; ++i)
	{
		if(save)
			(*env)->SetIntArrayRegion(env, arrays[i], 0, lengths[i], values[i]);
		else
			(*env)->GetIntArrayRegion(env, arrays[i], 0, lengths[i], values[i]);
	}
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_QuartersInitialize(JNIEnv *env, jobject lib,
		jint surfaceWidth, jint surfaceHeight, jobject assetManager, jboolean prevStateAvailable)
{
	jstring coin = (*env)->NewStringUTF(env, "coin.png");
	jobject buffer = NULL;

	width = surfaceWidth;
	height = surfaceHeight;
	memset(busy, 0, sizeof busy);
	loadTexture(env, lib, (*env)->CallObjectMethod(env, lib,
			method(env, lib, "getStartUpBitmap", "()Landroid/graphics/Bitmap;")));
	if((*env)->CallIntMethod(env, lib, method(env, lib, "getFileLength", "(Ljava/lang/String;)I"), coin) >= 0)
		buffer = (*env)->CallObjectMethod(env, lib, method(env, lib, "getFileBuffer", "(Ljava/lang/String;)[B"), coin);
	if(buffer != NULL)
		loadTexture(env, lib, (*env)->CallObjectMethod(env, lib,
				method(env, lib, "convertImage", "([B)Landroid/graphics/Bitmap;"), buffer));
	if(!prevStateAvailable)
	{
		state = INTRO;
		newGame(0);
	}
	if(!(*env)->ExceptionCheck(env))
		playSound(env, lib, 0, 1, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_QuartersShutdown(JNIEnv *env, jobject lib)
{
	int i;

	for(i = 0; i < MAX_SOUND_CHANNELS; ++i)
	{
		if(busy[i])
		{
			(*env)->CallVoidMethod(env, lib, method(env, lib, "stopSound", "(I)V"), i);
			busy[i] = JNI_FALSE;
		}
	}
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_DrawStartUp(JNIEnv *env, jobject lib, jfloat fader)
{
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_ResetFade(JNIEnv *env, jobject lib)
{
	if(state == INTRO)
		state = CHOOSING;
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_HeartBeatTimerCallback(JNIEnv *env, jobject lib,
		jobject assetManager)
{
	if(state == CHOOSING)
		(*env)->CallVoidMethod(env, lib, method(env, lib, "displaySelectPlayersDialog", "()V"));
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_setNumberOfPlayers(JNIEnv *env, jobject lib, jint n)
{
	newGame(n);
	state = PLAYING;
	makeTurnSprite(env, lib);
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_touchesBegan(JNIEnv *env, jobject lib, jlong id,
		jint x, jint y)
{
	touching = 1;
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_touchesMoved(JNIEnv *env, jobject lib, jlong id,
		jint x, jint y)
{
}

/* A flick ends: one attempt for the player whose turn it is, a coin sound, the next player's turn. */
JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_touchesEnded(JNIEnv *env, jobject lib, jlong id,
		jint x, jint y)
{
	int channel = 0;

	if(touching && state == PLAYING)
	{
		++attempts[turn];
		while(channel < MAX_SOUND_CHANNELS && busy[channel])
			++channel;
		if(channel < MAX_SOUND_CHANNELS)
		{
			busy[channel] = JNI_TRUE;
			playSound(env, lib, channel, COIN_SOUND + flicks % 4, JNI_FALSE);
		}
		++flicks;
		turn = (turn + 1) % players;
		makeTurnSprite(env, lib);
	}
	touching = 0;
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_stopSounds(JNIEnv *env, jobject lib,
		jbooleanArray stoppedSounds)
{
	jboolean status[MAX_SOUND_CHANNELS];
	int i;

	(*env)->GetBooleanArrayRegion(env, stoppedSounds, 0, MAX_SOUND_CHANNELS, status);
	for(i = 0; i < MAX_SOUND_CHANNELS; ++i)
	{
		if(!status[i])
			busy[i] = JNI_FALSE;
	}
}

/* The arrays after playersTurn hold what only the engine has (physics, camera, fade): left as zeros. */
JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_saveGameState(JNIEnv *env, jobject lib,
		jintArray gameState, jintArray selectedCoin, jintArray numPlayers, jintArray playerScores,
		jintArray playerAttempts, jintArray playersTurn, jfloatArray drunkenWiggle, jfloatArray drunkFactor,
		jintArray coinMode, jfloatArray cameraInfo, jfloatArray coinInfo, jintArray fadeMode)
{
	transferState(env, gameState, numPlayers, playerScores, playerAttempts, playersTurn, 1);
}

JNIEXPORT void JNICALL Java_citizen12_quarters_QuartersLib_loadGameState(JNIEnv *env, jobject lib,
		jobject assetManager, jintArray gameState, jintArray selectedCoin, jintArray numPlayers,
		jintArray playerScores, jintArray playerAttempts, jintArray playersTurn, jfloatArray drunkenWiggle,
		jfloatArray drunkFactor, jintArray coinMode, jfloatArray cameraInfo, jfloatArray coinInfo,
		jintArray fadeMode, jboolean init)
{
	transferState(env, gameState, numPlayers, playerScores, playerAttempts, playersTurn, 0);
}
