/*
 * Tests TextToImage rendering text into RGBA byte arrays, 4 bytes a pixel with alpha at offset 3,
 * sized by the width and height it reports after each call. In GetBitmapFromString the second
 * argument is the font size; each row is size plus 3 high, 23 for 20. The third argument is a
 * width limit, with 0 meaning none, and a fourth of 1 draws bold. The sixth is -1 for left and 1
 * for right. With a last argument of 1 the text stays on one row; with 2 it wraps.
 */
package com.valmenix.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.valmenix.Library.TextToImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class TextToImageTest
{
	private TextToImage	text;

	@Before
	public void launch() throws Exception
	{
		text = Game.launch()._textToImage;
	}

	/** The pixels of an image that the last call made, and checks their count against its size. */
	private byte[] checked( byte[] pixels )
	{
		// Four bytes a pixel, so the length must be width × height × 4.
		assertEquals( text.GetBitmapWidth() * text.GetBitmapHeight() * 4, pixels.length );
		return pixels;
	}

	/** How many pixels in rows [top, bottom) and columns [left, right) are drawn. */
	private int drawn( byte[] pixels, int top, int bottom, int left, int right )
	{
		int count = 0;
		for ( int y = top; y < bottom; y++ )
			for ( int x = left; x < right; x++ )
				if ( pixels[( y * text.GetBitmapWidth() + x ) * 4 + 3] != 0 )
					count++;
		return count;
	}

	@Test
	public void oneLineIsDrawnWhiteAtFontSizePlusThree()
	{
		byte[] pixels = checked( text.GetBitmapFromString( "Hello", 20, 0, 0, 0, -1, 1 ) );
		assertEquals( 23, text.GetBitmapHeight() );
		assertTrue( text.GetBitmapWidth() > 20 );
		int white = 0;
		for ( int i = 0; i < pixels.length; i += 4 )
			if ( pixels[i + 3] == -1 && pixels[i] == -1 && pixels[i + 1] == -1 && pixels[i + 2] == -1 )
				white++;
		assertTrue( white > 10 );
	}

	@Test
	public void wrappedLinesStayWithinTheWidthAndANewlineBreaks()
	{
		// Wrapped at 80, five words take at least three whole 23-pixel rows, and the width stays
		// within 80 plus 5.
		checked( text.GetBitmapFromString( "one two three four five", 20, 80, 0, 0, -1, 2 ) );
		assertTrue( text.GetBitmapWidth() <= 80 + 5 );
		assertTrue( text.GetBitmapHeight() >= 3 * 23 && text.GetBitmapHeight() % 23 == 0 );

		// A newline forces a second row (46); empty text still gets one row (23).
		checked( text.GetBitmapFromString( "a\nb", 20, 200, 0, 0, -1, 2 ) );
		assertEquals( 46, text.GetBitmapHeight() );

		checked( text.GetBitmapFromString( "", 20, 200, 0, 0, -1, 2 ) );
		assertEquals( 23, text.GetBitmapHeight() );
	}

	@Test
	public void longLineIsCutWithDots()
	{
		text.GetBitmapFromString( "a rather long line of text", 20, 0, 0, 0, -1, 1 );
		int full = text.GetBitmapWidth();
		// Limited to 100, the line stays one row and gets narrower than its full width.
		checked( text.GetBitmapFromString( "a rather long line of text", 20, 100, 0, 0, -1, 1 ) );
		assertTrue( text.GetBitmapWidth() <= 100 + 5 && text.GetBitmapWidth() < full );
		assertEquals( 23, text.GetBitmapHeight() );
	}

	@Test
	public void alignmentPlacesShortLinesLeftOrRight()
	{
		// Row 23 to 46 holds only "i". Left alignment puts its pixels in the left half only, right
		// alignment in the right half only.
		byte[] left = checked( text.GetBitmapFromString( "WWWWWW\ni", 20, 300, 0, 0, -1, 2 ) );
		int half = text.GetBitmapWidth() / 2;
		assertTrue( drawn( left, 23, 46, 0, half ) > 0 && drawn( left, 23, 46, half, 2 * half ) == 0 );
		byte[] right = checked( text.GetBitmapFromString( "WWWWWW\ni", 20, 300, 0, 0, 1, 2 ) );
		assertTrue( drawn( right, 23, 46, 0, half ) == 0 && drawn( right, 23, 46, half, 2 * half ) > 0 );
	}

	@Test
	public void boldDrawsMoreAndCharImagesFitTheGlyph()
	{
		int plain = drawn( text.GetBitmapFromString( "Hello", 20, 0, 0, 0, -1, 1 ), 0, 23, 0, text.GetBitmapWidth() );
		int bold = drawn( text.GetBitmapFromString( "Hello", 20, 0, 1, 0, -1, 1 ), 0, 23, 0, text.GetBitmapWidth() );
		assertTrue( bold > plain );

		// A 28-size character gives a 30-high image with pixels in the first 4 columns, so the
		// image starts at the glyph's left edge.
		byte[] glyph = checked( text.GetBitmapFromChar( "A", 28, 0, 0 ) );
		assertEquals( 30, text.GetBitmapHeight() );
		assertTrue( drawn( glyph, 0, 30, 0, 4 ) > 0 );
	}

	@Test
	public void fontsAndBreakText()
	{
		Paint p = new Paint();
		p.setTextSize( 20 );
		// Three characters fit the width of "abc" rounded up.
		assertEquals( 3, text.GetBreakText( p, "abcdef", ( int ) Math.ceil( p.measureText( "abc" ) ) ) );

		text.GetBitmapFromString( "Hello", 20, 0, 0, 0, -1, 1 );
		int nanum = text.GetBitmapWidth();
		// Another font changes the width, and NanumGothic gives back the width from launch, so it
		// is the font the game starts with.
		text.SetFont( "Other" );
		checked( text.GetBitmapFromString( "Hello", 20, 0, 0, 0, -1, 1 ) );
		assertNotEquals( nanum, text.GetBitmapWidth() );
		text.SetFont( "NanumGothic" );
		text.GetBitmapFromString( "Hello", 20, 0, 0, 0, -1, 1 );
		assertEquals( nanum, text.GetBitmapWidth() );
	}
}
