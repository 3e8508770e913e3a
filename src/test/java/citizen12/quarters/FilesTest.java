/*
 * Checks the callbacks through which native code gets assets, decoded images, rendered text and
 * raw pixel bytes from the Java side. Each test builds a whole Game only to reach its QuartersLib,
 * and it calls the callbacks that are not public through call, by reflection. litColumns measures
 * where the white pixels fall, so the text tests can check placement and wrapping without
 * depending on the exact shapes of the glyphs.
 */
package citizen12.quarters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The files and textures that the native side asks the Java side for. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	/** Calls one of QuartersLib's callbacks that only native code calls. */
	static Object call(QuartersLib lib, String name, Object... arguments) throws Exception
	{
		// The first declared method with a matching name wins, so overloads are not told apart; if
		// the arguments do not fit that method, invoke throws.
		for(Method method : QuartersLib.class.getDeclaredMethods())
		{
			if(method.getName().equals(name))
			{
				// Needed because the callbacks may be private or package-private.
				method.setAccessible(true);
				return method.invoke(lib, arguments);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The leftmost and rightmost columns with a lit pixel in rows top to bottom - 1. */
	static int[] litColumns(Bitmap sprite, int top, int bottom)
	{
		// The start values are the width and -1, so a band with no lit pixel returns {width, -1}.
		// Callers test index 1 < 0 to find an empty band.
		int[] columns = { sprite.getWidth(), -1 };
		for(int y = top; y < bottom; ++y)
		{
			for(int x = 0; x < sprite.getWidth(); ++x)
			{
				// Only exact white counts, so paler anti-aliased edge pixels never widen the span.
				if(sprite.getPixel(x, y) == Color.WHITE)
				{
					columns[0] = Math.min(columns[0], x);
					columns[1] = Math.max(columns[1], x);
				}
			}
		}
		return columns;
	}

	@Test
	public void assetsAndImagesReachNativeSide() throws Exception
	{
		QuartersLib lib = new Game(null).view.q;
		byte[] coin = Files.readAllBytes(new File("src/main/assets/coin.png").toPath());
		assertEquals(coin.length, lib.getFileLength("coin.png"));
		// Only the first coin.length bytes are compared, so a buffer longer than the file still
		// passes.
		assertArrayEquals(coin, Arrays.copyOf(lib.getFileBuffer("coin.png"), coin.length));
		// A missing asset answers with a length of -1 and a null buffer, not an exception.
		assertEquals(-1, lib.getFileLength("missing.png"));
		assertNull(lib.getFileBuffer("missing.png"));

		Bitmap image = (Bitmap) call(lib, "convertImage", coin);
		assertEquals(64, image.getWidth());
		assertEquals(Color.rgb(200, 200, 210), image.getPixel(32, 32));
		// The decoded PNG reports format 1, while RGB_565 reports 0 and ALPHA_8 reports -1 in the
		// last test.
		assertEquals(1, call(lib, "getBitmapFormat", image));

		// The start-up image is orange in its top half: flipped, orange fills the texture's
		// bottom half and the clear colour shows in the top half.
		Bitmap startUp = (Bitmap) call(lib, "getStartUpBitmap");
		assertEquals(256, startUp.getWidth());
		assertEquals(256, startUp.getHeight());
		assertEquals(Color.rgb(230, 120, 20), startUp.getPixel(128, 200));
		// The top half shows the clear colour, which is green at alpha 127.
		assertEquals(Color.argb(127, 0, 255, 0), startUp.getPixel(128, 50));
	}

	@Test
	public void spriteTextIsWhiteCentredFlippedAndWrapped() throws Exception
	{
		QuartersLib lib = new Game(null).view.q;
		Bitmap sprite = (Bitmap) call(lib, "createSpriteTextBitmap", "Player 1");
		assertEquals(256, sprite.getWidth());
		assertEquals(64, sprite.getHeight());
		// Flipped: the line's baseline stands at row 48, its glyphs below it.
		int[] line = litColumns(sprite, 48, 64);
		// Centring means left + right is about width - 1 = 255, within 4. For example, columns 90
		// and 166 sum to 256 and pass.
		assertTrue(line[0] < line[1] && Math.abs(line[0] + line[1] - 255) <= 4);
		// Rows 0 to 39 are blank, so a single line uses only the bottom band.
		assertTrue(litColumns(sprite, 0, 40)[1] < 0);

		// The break comes after the last space that fits, and the next line stands above.
		sprite = (Bitmap) call(lib, "createSpriteTextBitmap", "wwwwww wwwwwwwwwwwwwwwwww");
		int[] first = litColumns(sprite, 48, 64);
		int[] second = litColumns(sprite, 32, 46);
		// The first line holds only "wwwwww" and stays under 100 pixels. The long word goes to the
		// second band, rows 32 to 45, and spans over 150 pixels.
		assertTrue(first[1] - first[0] < 100 && second[1] - second[0] > 150);
		// A word with no space is split rather than lost.
		sprite = (Bitmap) call(lib, "createSpriteTextBitmap", "quarterquarterquarterquarterquarterquarter");
		// The 42-letter word has no space, yet part of it lands in the second band.
		assertTrue(litColumns(sprite, 32, 46)[1] > 0);
	}

	@Test
	public void bitmapBitsArePackedTightly() throws Exception
	{
		QuartersLib lib = new Game(null).view.q;
		Bitmap rgb = Bitmap.createBitmap(new int[] { Color.RED, Color.BLUE, Color.GREEN }, 3, 1, Config.RGB_565);
		byte[] bits = (byte[]) call(lib, "getBitmapBits", rgb);
		// Each RGB_565 pixel is two bytes, high byte first, with no padding. Red 0xF800 gives F8
		// 00, blue 0x001F gives 00 1F, and green 0x07E0 gives 07 E0.
		assertArrayEquals(new byte[] { (byte) 0xF8, 0, 0, 0x1F, 0x07, (byte) 0xE0 }, Arrays.copyOf(bits, 6));
		assertEquals(0, call(lib, "getBitmapFormat", rgb));

		Bitmap argb = Bitmap.createBitmap(new int[] { Color.argb(0x80, 0x10, 0x20, 0x30) }, 1, 1, Config.ARGB_8888);
		bits = (byte[]) call(lib, "getBitmapBits", argb);
		// ARGB_8888 comes out as R, G, B, A bytes, with the alpha last.
		assertArrayEquals(new byte[] { 0x10, 0x20, 0x30, (byte) 0x80 }, Arrays.copyOf(bits, 4));
		assertEquals(-1, call(lib, "getBitmapFormat", Bitmap.createBitmap(1, 1, Config.ALPHA_8)));
	}
}
