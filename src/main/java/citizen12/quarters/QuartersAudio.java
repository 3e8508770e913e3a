/*
 * Plays the game's audio in two ways. Looping tracks go through a single MediaPlayer, chosen by
 * index into gSoundFiles. One-shot effects are decoded once from raw WAV resources into wavData
 * objects, then written into a static-mode AudioTrack on one of fifteen numbered channels.
 * setContext must come before any song, and init must come before any one-shot effect, because
 * init fills rawSoundFiles index for index with gSoundFiles. A marker set near each clip's end
 * calls audioEndCallback, which replays or stops that channel, and soundMaint reports stopped
 * channels to its caller.
 */
package citizen12.quarters;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QuartersAudio
{

    /**
     * Holds one decoded clip: the header values and exactly size bytes of PCM read from a stream
     * already positioned at the first sample. If the read fails, the exception is printed and the
     * array keeps whatever was read.
     */
    public class wavData
    {
        int channel, rate, bits, format, size;
        byte[] PCMdata;

        wavData(int _f, int _c, int _r, int _b, int _s, DataInputStream data)
        {
                channel = _c;
                rate = _r;
                bits = _b;
                format = _f;
                size = _s;
                PCMdata = new byte[size];
                try
                {
                        data.readFully(PCMdata, 0, PCMdata.length);
                } catch (IOException e)
                {
                        e.printStackTrace();
                }
        }
    }


    /**
     * Number of header bytes readRawWavFile reads in one block before parsing fields from it.
     */
    private static final int HEADER_SIZE = 44;
    private static final int MAX_SOUND_CHANNELS = 15;

    private MediaPlayer backgroundMusic;
    private Context mContext;

    /**
     * The previous player is released first, so at most one song plays; songNum indexes the same
     * gSoundFiles table the effects use.
     */
    public void startSong(int songNum)
    {
        if(backgroundMusic != null)
            backgroundMusic.release();
        backgroundMusic = MediaPlayer.create(mContext, gSoundFiles[songNum]);
        backgroundMusic.setLooping(true);
        backgroundMusic.start();
    }

    /**
     * stopSong and pauseSong require a prior startSong, since they use the player without a null
     * check; resumeSong does the check.
     */
    public void stopSong()
    {
        backgroundMusic.stop();
    }

    public void pauseSong()
    {
        backgroundMusic.pause();
    }

    public void resumeSong()
    {
        if(backgroundMusic != null)
            backgroundMusic.start();
    }

    public void setContext(Context _c)
    {
        mContext = _c;
    }


    Resources res;

    /**
     * One entry per gSoundFiles resource, in the same order; an entry stays null if its file
     * failed to load in init.
     */
    public wavData[] rawSoundFiles = new wavData[gSoundFiles.length];

    /**
     * Three parallel arrays indexed by channel number: the track, whether the end-marker callback
     * should replay it, and which effect index it holds (-1 until one is played).
     */
    AudioTrack[] gChannels = new AudioTrack[MAX_SOUND_CHANNELS];
    boolean[] gLoopChannels = new boolean[MAX_SOUND_CHANNELS];
    int[] gChannelsEffect = new int[MAX_SOUND_CHANNELS];

    private audioEndCallback audioCB = new audioEndCallback();

    QuartersAudio()
    {
            for(int i = 0; i < MAX_SOUND_CHANNELS; ++i)
            {
                    gLoopChannels[i] = false;
                    gChannelsEffect[i] = -1;
            }
    }

    public void init(Resources _res)
    {
            res = _res;


            // Every resource is decoded up front, so playback later only copies bytes that are
            // already in memory.
            for(int iter = 0; iter < gSoundFiles.length; ++iter)
            {
                  try {
                            rawSoundFiles[iter] = readRawWavFile(gSoundFiles[iter]);
                  } catch (IOException e) {
                          e.printStackTrace();
                  }
            }
    }

    /**
     * Finds the channel that owns the track by reference identity. A looping channel is flushed,
     * refilled with its effect's PCM from gChannelsEffect and played again; any other channel is
     * stopped. The loop breaks at the first match.
     */
    public class audioEndCallback implements AudioTrack.OnPlaybackPositionUpdateListener
    {
            public void onMarkerReached(AudioTrack track)
            {
                    for(int i = 0; i < MAX_SOUND_CHANNELS; ++i)
                    {
                            if(track == gChannels[i])
                            {
                                    if(gLoopChannels[i] == true)
                                    {
                                            Log.i("Quarters", "ReachedMarker");
                                            gChannels[i].flush();
                                            gChannels[i].write(rawSoundFiles[gChannelsEffect[i]].PCMdata, 0, rawSoundFiles[gChannelsEffect[i]].size);
                                            gChannels[i].play();
                                    }
                                    else
                                    {
                                            gChannels[i].stop();
                                    }
                                    break;
                            }
                    }
            }
            public void onPeriodicNotification(AudioTrack track)
            {
                    return;
            }
    }


    public void playSound2D(int channel, int effectNum, float leftVol, float rightVol, float pitch, float gain, boolean loop)
    {
		// Looping requests go to the MediaPlayer path, where effectNum is used as the song index
		// and the channel is not touched.
		if(loop)
		{
			startSong(effectNum);
		}
		else
		{
            // The format follows the clip header: 1 channel means mono and any other count means
            // stereo; 16 bits means 16-bit PCM and anything else means 8-bit.
            int channelConfig;
            if(rawSoundFiles[effectNum].channel == 1)
                    channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            else
                    channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

            int encoding;
            if(rawSoundFiles[effectNum].bits == 16)
                    encoding = AudioFormat.ENCODING_PCM_16BIT;
            else
                    encoding = AudioFormat.ENCODING_PCM_8BIT;

            // The old track on this channel is released before it is replaced, so each channel
            // owns at most one AudioTrack.
            if(gChannels[channel] != null)
                    gChannels[channel].release();
            // The buffer size equals the clip's data size, so the whole clip fits in one static
            // write.
            gChannels[channel] = new AudioTrack(AudioManager.STREAM_MUSIC, rawSoundFiles[effectNum].rate, channelConfig, encoding, rawSoundFiles[effectNum].size,  AudioTrack.MODE_STATIC);

            gChannelsEffect[channel] = effectNum;
            gChannels[channel].write(rawSoundFiles[effectNum].PCMdata, 0, rawSoundFiles[effectNum].size);

            gChannels[channel].setPlaybackPositionUpdateListener(audioCB);
            // Marker positions count frames, and size / 2 is the frame count of 16-bit mono data.
            // For a 20000-byte clip the marker is at 10000 - 512 = 9488, so the callback fires 512
            // frames before that clip ends.
            gChannels[channel].setNotificationMarkerPosition((rawSoundFiles[effectNum].size / 2) - 512);
            gChannels[channel].play();
		}
    }

    public void stopSound(int channel)
    {
		// A channel that has never played is logged rather than stopped.
		if(gChannels[channel] == null)
		{
			Log.e("Quarters", "channel null = " + String.valueOf(channel));
		}
		else
		{
			// Clearing the loop flag first means the end-marker callback will not restart the
			// channel.
			gLoopChannels[channel] = false;
			gChannels[channel].stop();
		}
    }

    /**
     * Returns null unless at least one channel is stopped. In the returned array, false means that
     * channel is stopped. True means it is playing, paused or has never been used.
     */
    public boolean[] soundMaint()
    {
            boolean[] channelStatus = new boolean[MAX_SOUND_CHANNELS];
            boolean retArray = false;
            for(int iter = 0; iter < MAX_SOUND_CHANNELS; ++iter)
            {
                if(gChannels[iter] != null)
                {
                    if(gChannels[iter].getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
                    {
                        channelStatus[iter] = false;
                        retArray = true;
                    }
                    else if(gChannels[iter].getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
                    {
                        channelStatus[iter] = true;
                    }
                    else if(gChannels[iter].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    {
                        channelStatus[iter] = true;
                    }
                }
                else
                     channelStatus[iter] = true;
            }

            // Example: if only channel 2 is stopped, the result has false at index 2 and true
            // everywhere else; if none are stopped, the result is null.
            return(retArray == true ? channelStatus : null);
    }

    /**
     * The 44-byte header is read in one block and parsed little-endian. Format and channel count
     * are shorts at offsets 20 and 22, and the sample rate is an int at 24. The 6 bytes skipped
     * next are the byte rate and block align, so bits per sample is read at 34, leaving the buffer
     * at 36, on the next chunk's id and size.
     */
    private wavData readRawWavFile(int resID) throws IOException
        {
            DataInputStream wavStream = new DataInputStream(res.openRawResource(resID));

            ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            wavStream.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());

            ((Buffer) buffer).rewind();

            ((Buffer) buffer).position(buffer.position() + 20);
            int format = buffer.getShort();
            int channels = buffer.getShort();
            int rate = buffer.getInt();

            ((Buffer) buffer).position(buffer.position() + 6);
            int bits = buffer.getShort();

            boolean doneWithHeader = false;

            // Skip chunks until the "data" chunk id is found
            while(doneWithHeader != true)
            {	

                // When the id is not the data chunk's id, its size is read and that many bytes are
                // skipped in the stream, which already sits just past this chunk header. The next
                // 8-byte chunk header is then read into the start of the buffer, and the buffer is
                // rewound to read it on the next pass.
                int data = buffer.getInt();
                if(data != 0x61746164)
                {
                	int size = buffer.getInt();
                	wavStream.skip(size);
                	((Buffer) buffer).rewind();
                	wavStream.readFully(buffer.array(), buffer.arrayOffset(), 8);
                	((Buffer) buffer).rewind();
                }
                else
                {
                	doneWithHeader = true;
                }
            }        

            // The int after the data id is the PCM byte count, and the stream is now at the first
            // sample, which is what the wavData constructor expects.
            int dataSize = buffer.getInt();
            wavData wav = new wavData(format, channels, rate, bits, dataSize, wavStream);
            wavStream.close();
            return(wav);
        }

    /**
     * Callers pass a position in this table as the effect or song number, so inserting or removing
     * an entry shifts every number after it.
     */
    static int[] gSoundFiles = {R.raw.opencan,R.raw.ambiance,R.raw.rimshot,R.raw.boing,R.raw.clink_off_glass_1,R.raw.clink_off_glass_2,R.raw.clink_off_glass_3,
                               R.raw.clink_off_glass_4,R.raw.quarter_hits_table1,R.raw.quarter_hits_table2,R.raw.quarter_hits_table3,R.raw.quarter_hits_table4,
                               R.raw.knock,R.raw.burp1,
                               R.raw.burp2,R.raw.burp3,R.raw.fart1,R.raw.fart2,R.raw.flush
                               //Phrases
                            ,R.raw.dentthetable
                            ,R.raw.glenrock
                            ,R.raw.gohome
                            ,R.raw.heyidiot
                            ,R.raw.mymother
                            ,R.raw.painful
                            ,R.raw.thatwaystupid
                            ,R.raw.youarebad
                            ,R.raw.youbelosing
                            ,R.raw.yourekidding
                            ,R.raw.yousuck
                            ,R.raw.youwontget_german
	                        ,R.raw.thisispainful_german
	                        ,R.raw.iknowhow_german
	                        ,R.raw.heyidiot_german
                            ,R.raw.blind
                            ,R.raw.ahh
                            ,R.raw.whatever
                            ,R.raw.hurts
	                        ,R.raw.donttellme
	                        ,R.raw.serious
	                        ,R.raw.missed_shot
	                        ,R.raw.splash1
	                        ,R.raw.splash2
	                        ,R.raw.drumroll
	                        ,R.raw.gong
	                        ,R.raw.iveneverseen
	                        ,R.raw.hello
	                        ,R.raw.ohyeah
	                        ,R.raw.ohyeah_german
	                        ,R.raw.yeah
	                        ,R.raw.whatimtalking
	                        ,R.raw.finally_
	                        ,R.raw.dedunk
	                        ,R.raw.awesome
	                        ,R.raw.madeit
	                        ,R.raw.cleanshot
	                        ,R.raw.awoo
	                        ,R.raw.shot_made
                          };


}
