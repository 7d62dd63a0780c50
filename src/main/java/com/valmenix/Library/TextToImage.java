/*
 * Renders a string as white, anti-aliased text into an ARGB_8888 bitmap and returns that bitmap's
 * raw pixel bytes. The constructor loads the asset font and calls nativeTextToImageCallBack, and
 * SetFont picks which typeface later render calls use. GetBitmapFromString measures and splits the
 * text, sizes the bitmap from those measurements, draws each line and copies out the pixels.
 * GetBitmapFromChar does the same for a single string drawn flush left. Both store the bitmap size
 * in _currentWidth and _currentHeight, so the caller reads GetBitmapWidth and GetBitmapHeight
 * after a render to interpret the returned bytes.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

public class TextToImage {

	public Activity		   _activity;
	/**
	 * These hold the size of the bitmap from the most recent render call and are overwritten by
	 * every call, so read them before rendering again.
	 */
	public int			   _currentWidth = 0;
	public int			   _currentHeight = 0;
	public Rect			   _dotRect = null;
	// [1] stays null, which is Paint's default typeface, for any font that SetFont does not know.
	private Typeface []    mFace          = new Typeface[2];
	/**
	 * Index into mFace set by SetFont; it stays 0 until SetFont is called and applies to every
	 * later render.
	 */
	private int			   fontType = 0;
	

	public TextToImage(Activity activity)
	{
		_activity = activity;
		
		mFace[0] = Typeface.createFromAsset(_activity.getAssets(), "Common/nanum_b.ttf");
		
		nativeTextToImageCallBack();
	}

	
	public int GetBitmapWidth()
	{
		return _currentWidth;	
	}
	
	public int GetBitmapHeight()
	{
		return _currentHeight;	
	}
	
	/**
	 * Returns how many leading characters of str fit within width pixels, measured forward with
	 * p's typeface, size and bold settings.
	 */
	public int GetBreakText(Paint p, String str, int width)
	{
		return p.breakText(str, true, width, null);
	}
	
	public void SetFont(String strFont)
	{
		
		// The match is exact and case-sensitive; any other name selects slot 1.
		if(strFont.equals("NanumGothic")) 				fontType = 0;
		else 
		{
			fontType = 1;
		}
		System.out.println("font type : " + strFont + " id : " + fontType);
	}
	
	//width<=0 : one line, no limit
	//width>0, multiLine>1 : wrap lines at width (empty text: one empty line)
	//width>0, multiLine<=1 : one line, cut with "..."
	//wordBreak==1 : break anywhere, otherwise at spaces
	//align -1:left 0:center 1:right
	//bold 0:not bold 1:bold
	public byte[] GetBitmapFromString(final String str_in, int fontSize, int width, int bold, int wordBreak, int align, int multiLine)
	{
		final Paint p = new Paint();
		
		p.setTypeface( mFace[fontType] );
		p.setTextSize(fontSize);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		
		// set text align

		if(align == -1) {
			p.setTextAlign(Paint.Align.LEFT);
		}
		else if(align == 0) {
			p.setTextAlign(Paint.Align.CENTER);
		}
		else if(align == 1) {
			p.setTextAlign(Paint.Align.RIGHT);
	}
		
		// has bold ?
		if( bold == 1 )	{
			p.setFakeBoldText(true);
		}
		else {
			p.setFakeBoldText(false);
		}

		_currentWidth = 0;
		_currentHeight = 0;
		
		final Vector<String> lines = new Vector<String>();	
		
		// An empty string skips this branch and falls to the ellipsis branch, which yields one
		// empty line.
		if(width > 0 && multiLine > 1 && str_in.length() > 0)
		{
			float[] widths = new float[str_in.length()];
			p.getTextWidths(str_in, widths);
			
			int	start = 0;
			do
			{
				int lineWidth = 0;
				int nBreakChar= 0;
				boolean bEnterCode = false;
				int currentBreak = 0;
				
				// Adds characters while the next one still fits; with every width 10 and width 35,
				// it takes 3 characters (30 px), because 30 < 35 - 10 fails.
				while(lineWidth < width - widths[start + currentBreak])
				{
					lineWidth += widths[start + currentBreak];
					currentBreak++;
					
					if(start + currentBreak >= str_in.length())
					{
						nBreakChar = currentBreak;
						break;
					}
					
					// Remembers the last space as the preferred break, so words are not split.
					if( str_in.charAt(start + currentBreak) == ' ')
						nBreakChar = currentBreak;
					
					// A newline ends the line here, and currentBreak also steps past it.
					if( str_in.charAt(start + currentBreak)=='\n' ) {
						nBreakChar = currentBreak;
						currentBreak++;
						bEnterCode = true;
						break;
					}
				}
				
				if( !bEnterCode ) {	
					// With no space or end of text found, the line is cut at the width limit;
					// wordBreak 1 always cuts there.
					if( nBreakChar == 0 )
						nBreakChar = currentBreak;
					
					if( wordBreak == 1 )
						nBreakChar = currentBreak;
				}
				
				// always take at least one character
				if( nBreakChar == 0 )
					nBreakChar = 1;
				
				String str = str_in.substring(start,start+nBreakChar);
				
				Rect textRect = new Rect();
				p.getTextBounds(str, 0, str.length(), textRect);
				
				if(_currentWidth < textRect.width())
					_currentWidth = textRect.width();
					
				// Each wrapped line adds fontSize + 3 to the bitmap height.
				_currentHeight += (fontSize + 3);
		
				lines.add(str);
				
				start += nBreakChar;
				if(bEnterCode)
					start++;
				
				if(start >= str_in.length())
					break;
				
				// Skips one space at the break so the next line does not start with it.
				if(str_in.charAt(start) == ' ')
				{
					start++;
				}		
			} while(start < str_in.length());
		}
		else if( width <= 0 )
		{
			lines.add(str_in);
			
			Rect textRect = new Rect();
			p.getTextBounds(str_in, 0, str_in.length(), textRect);
			
			_currentWidth = textRect.width();
			_currentHeight = fontSize + 3;
		}
		else
		{
			//width >0 , one line: cut and append "..."
			String strDot = "...";
			Rect dotRect = new Rect(); 
			p.getTextBounds(strDot, 0, strDot.length(), dotRect);
		
			int nTest = p.breakText(str_in, true, width, null);
			String str = str_in;
			if(nTest < str_in.length())
			{
				// When the text overflows, it is measured again against width minus the dots'
				// width so that "..." still fits.
				nTest = p.breakText(str_in, true, width - dotRect.width(), null);
				str = str_in.substring(0, nTest);
				str = str + strDot;
			}
			
			lines.add(str);
			Rect textRect = new Rect();
			p.getTextBounds(str, 0, str.length(), textRect);
			
			_currentWidth = textRect.width();
			_currentHeight = fontSize + 3;
		}

		// Every branch gets 5 pixels of padding on the right.
		_currentWidth += 5;	//space
		
		Bitmap bmp = Bitmap.createBitmap(_currentWidth, _currentHeight, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas();
		tempCanvas.setBitmap(bmp);
		
		int y = 0;
		int x = 0;
		
		
		// With center or right alignment Paint anchors text at x, so x is the bitmap's middle or
		// right edge; left alignment stays at 0.
		switch(align)
		{
			case 0: x = _currentWidth/2; break;
			case 1: x = _currentWidth; break;
		}

		for(int i=0;i<lines.size();i++)
		{
			String str = lines.elementAt(i);
			 
			// ascent is negative, so y - ascent puts the baseline one ascent below the line's top.
			tempCanvas.drawText(str, x, y - p.ascent(),p);
			y+=fontSize+2;
		}

		// Row bytes times height covers the whole bitmap, including any row padding.
		int size = bmp.getHeight() * bmp.getRowBytes();
	    ByteBuffer buffer = ByteBuffer.allocateDirect(size); 
	    bmp.copyPixelsToBuffer(buffer);
	    ((Buffer) buffer).position(0);

	    byte[] pixels = new byte[buffer.remaining()];
	    buffer.get(pixels, 0, pixels.length);
	    
	    return pixels;
	}
	
	public byte[] GetBitmapFromChar(String in_char, int fontSize, int width, int bold)
	{
		Paint p = new Paint();
		p.setTypeface( mFace[fontType] );
		p.setTextSize(fontSize);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		
		if( bold == 1 )	{
			p.setFakeBoldText(true);
		}
		else {
			p.setFakeBoldText(false);
		}

		Rect textRect = new Rect();
		p.getTextBounds(in_char, 0, in_char.length(), textRect);
		
		_currentWidth = textRect.width();
		// Adds fontSize/7 of padding, e.g. 4 pixels at size 28, and the height becomes 30.
		_currentWidth += fontSize/7;
		_currentHeight = fontSize+2;
		
		Bitmap bmp = Bitmap.createBitmap(_currentWidth, fontSize+2, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas();
		tempCanvas.setBitmap(bmp);
		
		// Shifting by -left puts the glyph's left edge at x = 0.
		tempCanvas.drawText(in_char, -textRect.left, -p.ascent(),p);
		int size = bmp.getHeight() * bmp.getRowBytes();
	    ByteBuffer buffer = ByteBuffer.allocateDirect(size); 
	    bmp.copyPixelsToBuffer(buffer);
	    ((Buffer) buffer).position(0);

	    byte[] pixels = new byte[buffer.remaining()];
	    buffer.get(pixels, 0, pixels.length);
	    
	    return pixels;
	}

    private native void nativeTextToImageCallBack();
}
