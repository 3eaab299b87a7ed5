package com.dorrevex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

/**
 * <p>Custom extension of {@link EditText} that resizes text to fit within the
 * view's bounds.</p>
 * 
 * <p>LogAwareEditText will use the {@link #minimumScaleFactor} property to
 * automatically adjust font size so that it fits into the available space. The user can set the minimum scale factor
 * anywhere from 0.1 to 1 (default is 0.5, or half the specified text size).</p>
 */
public class LogAwareEditText extends EditText {
	public String logTag;
	
	public void log(Object... values){
		// skipCount 1 skips this method's own frame, so the logged location is the line that
		// called log().
		if(AppContext.debugMode && logTag != null) AppContext.logAt(1, logTag, values);
	}

	/** Default scale factor */
	protected float minimumScaleFactor = 0.5f;
	
	/** Original text size */
	protected float originalTextSize;
	
	private boolean adjustingTextSize;
	
	public LogAwareEditText(Context context){
		super(context);
		
		// Starts out non-editable and centered, with no background or padding.
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
		setEditable(false);
	}
	
	public void setEditable(boolean editable){
		setCursorVisible(editable);
		setFocusable(editable);
		setFocusableInTouchMode(editable);
		setGravity(editable ? Gravity.LEFT : Gravity.CENTER);
		setLongClickable(editable);
	}
	
	/**
	 * Set the minimum scale factor
	 * 
	 * @param minimumScaleFactor minimum scale factor (min is 0.1, max is 1)
	 */
	public void setMinimumScaleFactor(float minimumScaleFactor){
		// Clamped to the range 0.1 to 1: 0.05 becomes 0.1 and 2 becomes 1.
		if(minimumScaleFactor < 0.1f){
			this.minimumScaleFactor = 0.1f;
		}else if(minimumScaleFactor > 1f){
			this.minimumScaleFactor = 1f;
		}else{
			this.minimumScaleFactor = minimumScaleFactor;
		}
	}
	
	@Override
	public void setTextSize(float textSize){
		super.setTextSize(textSize);
		// getTextSize() is in pixels, so originalTextSize is stored in pixels. Only this overload
		// records it, so the pixel overload used while shrinking leaves it unchanged.
		originalTextSize = getTextSize();
		log("textSize: ", originalTextSize, ", getTextSize(): ", getTextSize());
	}

	@Override
	protected void onSizeChanged(int currentWidth, int height, int previousWidth, int previousHeight){
		log("adjustingTextSizeToFit: ", adjustingTextSize);
		
		super.onSizeChanged(currentWidth, height, previousWidth, previousHeight);
		
		// While a shrink is in progress, a size change does not undo it. Only a wider view
		// restores the full size, and a height change alone never does.
		if(adjustingTextSize == false &&
			
			// if the width has grown...
			currentWidth > previousWidth &&
	
			// ...and there was an original text size...
			originalTextSize > 0 &&
				
			// ...and the original text size is different from the current text size
			originalTextSize != getTextSize()){
	
			// ...then reset to the original size
			setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence cs, int start, int count, int after){
		super.onTextChanged(cs, start, count, after);
		
		// if text was removed...
		if(after < count &&
		
		// ...and there was an original text size...
		originalTextSize > 0 &&
				
		// ...and the original text size is different from the current text size
		originalTextSize != getTextSize()){

		// ...then reset to the original size
		setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		}
	}
	
	/**
	 * Shrinks the text size when the text is wider than the view; otherwise
	 * draws the text as usual.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		log("");
		
		CharSequence text = getText();
		// Empty text falls back to the hint, so the hint is fitted too.
		if(text == null || text.length() == 0) text = getHint();
		log("text: ", text, ", text ", text == null ? "=" : "!", "= null");
		
		final float originalSize = originalTextSize;
		// With an original size of 36 px, the floor is 0.5 × 36 = 18 px.
		final float minimumSize = minimumScaleFactor * originalSize;
		
		final float size = getTextSize();
		// Exact comparison: once the size has been clamped to the floor, no further shrinking is
		// tried.
		final boolean usingMinimumTextSize = size == minimumSize;
		log("textSize: ", originalTextSize, ", text_size: ", size, ", minimum_text_size: ", minimumSize, ", using_minimum_text_size: ", usingMinimumTextSize);
		
		final int availableWidth = getWidth();
		log("available_width: ", availableWidth);
		
		// Measuring with both specs 0 (UNSPECIFIED) gives the natural, unconstrained text width.
		measure(0, 0);
		final int textWidth = getMeasuredWidth();
		log("text_width: ", textWidth);
		
		if(usingMinimumTextSize == false &&
		
			// ...and the text will not fit into the allocated space
			textWidth > availableWidth + 1){
			// Scales in proportion to the overflow: 200 px available, 36 px text size and 300 px
			// text width give 24 px.
			final float newSize = availableWidth * size / textWidth;
			log("text_size: ", newSize);
			
			// ...then shrink the font size in proportion to the overflow
			float textSize = newSize;
			
			if(textSize < minimumSize) textSize = minimumSize;
			
			// ...then adjust the text size
			log("Will set text size: ", textSize);
			// Nothing is drawn on this pass; the size change causes another draw, which fits again
			// or draws.
			adjustingTextSize = true;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			log("Did set text size: ", textSize, ", getTextSize(): ", getTextSize());
		}else{
			adjustingTextSize = false;
			
			// ...otherwise the text fits the allocated space
			super.onDraw(canvas);
		}
	}
}
