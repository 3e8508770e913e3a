/*
 * Loads the native library "Quarters" and declares its game entry points: touch input,
 * initialization and shutdown, saving and loading game state, the heartbeat timer, fades and
 * start-up drawing. Beside these are Java helpers that read assets into a byte buffer, decode
 * images, draw wrapped text into bitmaps and unpack bitmap pixels into packed byte arrays. Other
 * helpers pass sound requests and the player-count dialog on to the view. fileBuffer, realBits and
 * temp are reused and only ever grow, so each call to a helper overwrites the array its previous
 * call returned.
 */
package citizen12.quarters;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class QuartersLib
{
	static byte[] realBits;
	static int[] temp;
	private QuartersView qView;
	/**
	 * Set by getStartUpBitmap to the decoded start-up image's own size and pixel format, before it
	 * is scaled.
	 */
	int startUpWidth = 0;
	int startUpHeight = 0;
	Config startUpFormat;

	/**
	 * Shared by every decode in this class; the static block below fixes its preferred config.
	 */
	static private BitmapFactory.Options decodeOptions = new Options();

	static
	{
		// Every decode that uses decodeOptions asks for ARGB_8888.
		decodeOptions.inPreferredConfig = Config.ARGB_8888;
	    // The library loads when this class is first initialized, so it is present before any
	    // native method can be called.
	    System.loadLibrary("Quarters");
		realBits = null;
		temp = null;
	}
	
	public void setQuartersView(QuartersView newQView)
	{
		qView = newQView;
	}
	
	private void displaySelectPlayersDialog()
	{
		qView.displaySelectPlayersDialog();
	}

    private Bitmap convertImage(byte[] jpgArray)
    {
        return(BitmapFactory.decodeByteArray(jpgArray, 0, jpgArray.length, decodeOptions));
    }
    
    private Bitmap getStartUpBitmap()
    {
    	Bitmap temp_Bitmap = BitmapFactory.decodeResource(qView.quartersActivity.getContext().getResources(), R.drawable.startup, decodeOptions);
        // The target is always 256x256, whatever the source size, and it is erased to a
        // half-transparent green before drawing.
        Bitmap cleanBitmap =  Bitmap.createBitmap(256, 256, temp_Bitmap.getConfig());
        startUpWidth = temp_Bitmap.getWidth();
        startUpHeight = temp_Bitmap.getHeight();
        startUpFormat = temp_Bitmap.getConfig();
        cleanBitmap.eraseColor(Color.argb(127, 0, 255, 0));
    	
    	// Scale into a 256x256 texture, flipped vertically
    	Canvas canvas = new Canvas(cleanBitmap);
    	// Example: for a 512x384 source, the scale is 0.5 across and -0.667 down, and the
    	// translate shifts by -384 source rows. Row 0 then lands at row 256 and row 384 at row 0,
    	// which flips the image vertically while filling the texture.
    	canvas.scale((float) 256 / startUpWidth, (float) -256 / startUpHeight);
    	canvas.translate(0.0f, (float) -temp_Bitmap.getHeight());
    	canvas.drawBitmap(temp_Bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
    	//Recycle the source bitmap
    	temp_Bitmap.recycle();
    	return(cleanBitmap);
    }
    
    
    private Bitmap createSpriteTextBitmap(String _charArray)
    {
    	// A 256x64 ARGB_8888 bitmap, fully transparent, that receives white, centered, bold
    	// 16-pixel text.
    	Bitmap textBitmap = Bitmap.createBitmap(256, 64, Config.ARGB_8888);
	    Canvas canvas = new Canvas(textBitmap);
	    textBitmap.eraseColor(Color.argb(0, 0, 0, 0));
	    
	    Paint textPaint = new Paint();
	    int textSize = 16;
	    textPaint.setTextSize(textSize);
	    textPaint.setFakeBoldText(true);
	    textPaint.setAntiAlias(true);
	    textPaint.setARGB(255, 255, 255, 255);
	    textPaint.setTextAlign(Align.CENTER);
	    
	    // The flip and translate put x = 0 at the bitmap's center and the first baseline at row
	    // 48. Each later line's baseline moves up 16 rows (32, 16, 0), and the glyphs are drawn
	    // upside down to match the flipped textures.
	    canvas.scale(1, -1);
	    canvas.translate(128.0f, (-64.0f) + textSize);
	    
	    int strLen;
	    int drawChar = 0;
    	int currStart = drawChar;
    	int currEnd = drawChar;
	    
	    strLen = _charArray.length();
	    int yAxis = 0;
	    while(drawChar < strLen)
	    {
	    	// breakText counts how many characters from currStart fit in 256 pixels; currEnd
	    	// equals currStart at this point, so adding the count gives the break position.
	    	int totalDrawable =  textPaint.breakText(_charArray.substring(currStart, strLen), true, 256.0f, null);
	    	currEnd += totalDrawable;
	    	int originalEnd = currEnd;
	    	// Break the line after the last space that fits, if there is one
	    	if(currEnd != strLen)
	    	{
		    	// Backs up to just after the last space that fits. For "the quick brown" with 12
		    	// characters fitting, currEnd steps back from 12 to 10, so "the quick " is drawn
		    	// and the next line starts at "brown". If no space is found before currStart, the
		    	// unbroken cut is kept.
		    	while(_charArray.charAt(currEnd - 1) != ' ')
		    	{
		    		--currEnd;
		    		if(currEnd == currStart)
		    		{
		    			currEnd = originalEnd;
		    			break;
		    		}
		    	}
	    	}
	    	
	    	canvas.drawText(_charArray.substring(currStart, currEnd), 0.0f, yAxis, textPaint);
	    	
	    	drawChar = currEnd;
	    	currStart = currEnd;
	    	
	    	yAxis += textSize;
	    }
	    return(textBitmap);
    }

	public native void touchesMoved(long id, int xPos, int yPos);
    public native void touchesEnded(long id, int xPos, int yPos);
	public native void touchesBegan(long id, int xPos, int yPos);
    public native void QuartersInitialize(int overrideHeight, int overrideWidth, AssetManager _am, boolean _prevStateAvailable);
	public native void QuartersShutdown();

    public native void loadGameState(AssetManager _am, int[] gameState, int[] selectedCoin, int[] players, int[] playerScores, int[] playerAttempts, int[] playersTurn,
                                     float[] drunkenWiggle, float[] drunkFactor, int[] coinMode, float[] cameraInfo, float[] coinInfo, int[] fadeMode, boolean bInit);

    public native void saveGameState(int[] gameState, int[] selectedCoin, int[] players, int[] playerScores, int[] playerAttempts, int[] playersTurn,
                                     float[] drunkenWiggle, float[] drunkFactor, int[] coinMode, float[] cameraInfo, float[] coinInfo, int[] fadeMode);
    
    /**
     * The asset is opened twice: as a stream for the bytes and as a descriptor for the length. If
     * either open throws, the error is printed and null is returned. The returned array is the
     * shared buffer and may be longer than the file. After a 10000-byte read, a 4000-byte file
     * comes back in the same 10000-byte array, with only its first 4000 bytes new; getFileLength
     * gives the true size.
     */
    public byte[] getFileBuffer(String filename)
    {
        try
        {
            InputStream assetFile = QuartersView.assetManager.open(filename, 0);
            AssetFileDescriptor assetFd = QuartersView.assetManager.openFd(filename);
            
            // Read the entire asset into the shared buffer, growing it when needed.
            int fileBufferLength = (int) assetFd.getLength();
            assetFd.close();
            if(currFileBufferLength < fileBufferLength)
            {
            	currFileBufferLength = fileBufferLength;
            	fileBuffer = new byte[currFileBufferLength];
            }
            int offset = 0;
            int bytesRead;
            // Reads repeatedly, because one read may return fewer bytes than asked; the loop stops
            // at the file length or at end of stream.
            while(offset < fileBufferLength && (bytesRead = assetFile.read(fileBuffer, offset, fileBufferLength - offset)) != -1)
            	offset += bytesRead;
            assetFile.close();
            
            return(fileBuffer);
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return(null);
    }
    byte[] fileBuffer;
    /**
     * Starting at -1 makes the first call allocate, even for an empty file.
     */
    int currFileBufferLength = -1;
    
    public int getFileLength(String filename)
    {
    	try
    	{
    		AssetFileDescriptor assetFd = QuartersView.assetManager.openFd(filename);
    		int fileLength = (int) assetFd.getLength();
    		assetFd.close();
    		return(fileLength);
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		// -1 is the failure value, since a real length is never negative.
    		return(-1);
    	}
    }

    private int getBitmapWidth(Bitmap _b)
    {
    	return(_b.getWidth());
    }

    private int getBitmapHeight(Bitmap _b)
    {
    	return(_b.getHeight());
    }

    public native void ResetFade();

    public native void DrawStartUp(float fader);

    private int getBitmapFormat(Bitmap _b)
    {
    	// Codes the pixel format as 0 for RGB_565, 1 for ARGB_8888 and -1 for any other config.
    	return(_b.getConfig() == Config.RGB_565 ?
    		   0 :
    		   _b.getConfig() == Config.ARGB_8888 ?
    		   1 :
    		   -1);
    }

    private int getBitmapStride(Bitmap _b)
    {
    	return(_b.getRowBytes());
    }

    private byte[] getBitmapBits(Bitmap _b)
    {
    	// temp holds one ARGB int per pixel and is reallocated only when a larger bitmap arrives.
    	if (temp == null || temp.length < _b.getWidth() * _b.getHeight())
    	{
    		temp = new int[_b.getWidth() * _b.getHeight()];
    	}
    	_b.getPixels(temp, 0, _b.getWidth(), 0, 0, _b.getWidth(), _b.getHeight());
    	
    	if(_b.getConfig() == Config.RGB_565)
    	{
    		Log.i("Quarters", "THIS IS TEST");
        	int width = _b.getWidth();
        	int height = _b.getHeight();
        	int realBitsPos = 0;
        	int tempPos = 0;
    		// 2 bytes per pixel for RGB 565
    		if (realBits == null || realBits.length < _b.getWidth() * _b.getHeight() * 2)
        	{
        		realBits = new byte[_b.getWidth() * _b.getHeight() * 2];
        	}
        	
        	for(int yIter = 0; yIter < height; ++yIter)
        	{
	        	for(int xIter = 0; xIter < width; ++xIter)
	        	{
	        		// Each 8-bit channel is cut to 5, 6 and 5 bits and written as two bytes per
	        		// pixel, so a 256x256 bitmap needs 131072 bytes.
	        		int blue = Color.blue(temp[tempPos]) >> 3;
	        		int green = Color.green(temp[tempPos]) >> 2;
	        		int red = Color.red(temp[tempPos]) >> 3;


	        		realBits[realBitsPos] = (byte)((red << 3) | (green >> 3));
	        		++realBitsPos;
	 	    		 
	        		realBits[realBitsPos] = (byte)((green << 5) | blue);
	        		++realBitsPos;
	        		++tempPos;
	        	}
        	}

    	}
    	else if(_b.getConfig() == Config.ARGB_8888)
    	{
        	// ARGB_8888 pixels are written in red, green, blue, alpha byte order, four bytes each,
        	// so a 256x64 text bitmap fills 65536 bytes.
        	if (realBits == null || realBits.length < _b.getWidth() * _b.getHeight() * 4)
        	{
        		realBits = new byte[_b.getWidth() * _b.getHeight() * 4];
        	}
        	int width = _b.getWidth();
        	int height = _b.getHeight();
        	int realBitsPos = 0;
        	int tempPos = 0;
        	for(int yIter = 0; yIter < height; ++yIter)
        	{
        		for(int xIter = 0; xIter < width; ++xIter)
        		{
        	 	    realBits[realBitsPos] = (byte) Color.red(temp[tempPos]);
        	 	    ++realBitsPos;
        	 	    realBits[realBitsPos] = (byte) Color.green(temp[tempPos]);
        	 	    ++realBitsPos;
        	 	    realBits[realBitsPos] = (byte) Color.blue(temp[tempPos]);
        	 	    ++realBitsPos;
        	 	    realBits[realBitsPos] = (byte) Color.alpha(temp[tempPos]);
        	 	    ++realBitsPos;
        	 	    ++tempPos;
        		}
        	}
    	}

    	// The shared array can be longer than this bitmap needs if a larger one was converted
    	// earlier; a config other than the two handled returns it unchanged.
    	return(realBits);
    }

    private void recycleBitmap(Bitmap _b)
    {
    	_b.recycle();
    }
	
	public void playSound2D(int channel, int effectNum, float leftVol, float rightVol, float pitch, float gain, boolean loop)
	{
		// Hands the request to the view's audio object, which decides between the song path and an
		// effect channel.
		qView.qAudio.playSound2D(channel, effectNum, leftVol, rightVol, pitch, gain, loop);
	}
	
	private void stopSound(int channel)
	{
		qView.qAudio.stopSound(channel);
	}

	public native void HeartBeatTimerCallback(AssetManager _am);
    public native void setNumberOfPlayers(int players);
    public native void stopSounds(boolean[] stoppedSounds);
}
