/*
 * Draws text inside its rect minus padding, placed by the anchor bits. setText grows the rect to
 * fit single-line text while auto-expanding is on. executeDraw rebuilds the lines on every draw.
 * It splits on newlines and, in multi-line mode, wraps words at the width inside the padding, then
 * stacks the lines at a fixed line height. Line height and baseline come from lineHeightString's
 * bounds when it is set, otherwise from the font metrics.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;

import java.util.ArrayList;

/**
 * Text placed inside its rect (minus padding) by the anchor bits. Multi-line text wraps at the
 * rect width; an auto-expanding label grows its rect when the text does not fit.
 */
public class UILabel extends UIComponent {

	private String text;
	private boolean multiLine;
	/**
	 * Because this starts true, the constructors' setText already sizes the rect; turning it off
	 * affects only later setText calls.
	 */
	private boolean autoExpanding = true;
	private float paddingLeft, paddingTop, paddingRight, paddingBottom;
	/** sample text whose bounds give the line height; null uses the font metrics */
	public String lineHeightString;

	private final ArrayList<String> lines = new ArrayList<String>();
	private final Rect bounds = new Rect();

	public UILabel(GameGenView gameView) {
		this(gameView, null);
	}

	public UILabel(GameGenView gameView, String text) {
		super(gameView);
		setText(text);
	}

	public UILabel(GameGenView gameView, String text, Paint paint) {
		super(gameView);
		// The paint is replaced before setText so the text is measured with it.
		if (paint != null)
			this.paint = paint;
		setText(text);
	}

	public UILabel(GameGenView gameView, String text, Paint paint, float x, float y, int anchor) {
		this(gameView, text, paint);
		this.anchor = anchor;
		// The anchor and position are applied after setText has sized the rect.
		moveToPoint(x, y);
	}

	public void setText(String text) {
		this.text = text;
		if (autoExpanding)
			expandToText();
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public void setAutoExpanding(boolean autoExpanding) {
		this.autoExpanding = autoExpanding;
	}

	public void setPadding(float left, float top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/** Sets the text size to fraction of the height left inside the padding. */
	public void fitTextSizeToLabelRect(float fraction) {
		// With height 50, padding 5 and 5, and fraction 0.5, the text size becomes 20.
		float h = rect.height - paddingTop - paddingBottom;
		if (h > 0)
			paint.setTextSize(h * fraction);
	}

	private float getLineHeight() {
		if (lineHeightString != null) {
			paint.getTextBounds(lineHeightString, 0, lineHeightString.length(), bounds);
			return bounds.height();
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/** distance from a line's top to its baseline */
	private float getBaselineOffset() {
		if (lineHeightString != null) {
			paint.getTextBounds(lineHeightString, 0, lineHeightString.length(), bounds);
			// Text bounds are relative to the baseline, so a negative top becomes a positive
			// offset down to it.
			return -bounds.top;
		}
		return -paint.getFontMetrics().ascent;
	}

	private void expandToText() {
		// Multi-line text never resizes the rect.
		if (text == null || multiLine)
			return;
		float w = paint.measureText(text) + paddingLeft + paddingRight;
		float h = getLineHeight() + paddingTop + paddingBottom;
		// The rect only grows: a rect 200 wide keeps its width for text measuring 120.
		if (w > rect.width)
			rect.width = w;
		if (h > rect.height)
			rect.height = h;
	}

	private void buildLines(float width) {
		lines.clear();
		// The limit of -1 keeps trailing empty strings, so "a\n" yields two lines, the second
		// empty.
		for (String paragraph : text.split("\n", -1)) {
			if (!multiLine || width <= 0 || paint.measureText(paragraph) <= width) {
				lines.add(paragraph);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				// A word moves to a new line only when the line already has content, so one word
				// wider than the width stays unbroken on its own line.
				if (line.length() > 0 && paint.measureText(candidate) > width) {
					lines.add(line.toString());
					line.setLength(0);
					line.append(word);
				} else {
					line.setLength(0);
					line.append(candidate);
				}
			}
			lines.add(line.toString());
		}
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clip) {
		if (text == null || text.length() == 0)
			return;
		float availW = rect.width - paddingLeft - paddingRight;
		float availH = rect.height - paddingTop - paddingBottom;
		buildLines(availW);
		// Left alignment is forced because x is worked out here from each line's measured width.
		paint.setTextAlign(Paint.Align.LEFT);
		float lineHeight = getLineHeight();
		float baseline = getBaselineOffset();
		float blockHeight = lineHeight * lines.size();

		float y = rect.y + paddingTop;
		// With availH 100 and three lines of 20, centring starts the block 20 below the top
		// padding.
		if ((anchor & 2) == 2)
			y += (availH - blockHeight) / 2f;
		else if ((anchor & 32) == 32)
			y += availH - blockHeight;

		for (String line : lines) {
			float w = paint.measureText(line);
			float x = rect.x + paddingLeft;
			if ((anchor & 1) == 1)
				x += (availW - w) / 2f;
			else if ((anchor & 8) == 8)
				x += availW - w;
			// y tracks each line's top, so the baseline offset is added for drawText.
			canvas.drawText(line, x, y + baseline, paint);
			y += lineHeight;
		}
	}
}
