/*
 * Draws a shift as a rounded tile with a frame, one background color, a bold main label and an
 * optional time range along the bottom. Callers set size, colors, texts and flags through setters.
 * onDraw reads that state on each pass, and onMeasure reports the stored width and height. The
 * lock flag picks the frame color, labels longer than 15 characters wrap onto two lines, and
 * contrastColor swaps the text color when it would blend with the background.
 */
package ui.shift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import de.mivarix.MeinDienstplan.R;

public class ShiftTimeView extends View {

	/**
	 * width and height are set only through setWidth and setHeight, and they determine the
	 * measured size and all drawing coordinates. A customTextSize of 0 selects a label size of
	 * 0.47 times the height.
	 */
	private int width, height, infoStorage, serviceId, mainColor, frameColor,
			frameSize, textColor, customTextSize, textSize;
	private String mainText, timeText;
	private boolean showMainText, showFrame, showTimeText, lock;
	private int visibility;

	/**
	 * One Paint is reused for frame, background and text, so each step sets its own properties.
	 */
	Paint paint = new Paint();
	private Context context;

	// Textfarbe der Dienste, wenn Hintergrundfarbe sehr dunkel
	private int contrastColor(int main, int text) {
		// set default font color
		int dienstTrapsColor = context.getResources().getColor(
				R.color.color_text_grau);
		int dienstTrapsStandardColor2 = context.getResources().getColor(
				R.color.color_w);

		int r = Color.red(main);
		int g = Color.green(main);
		int b = Color.blue(main);
		int r2 = Color.red(text);
		int g2 = Color.green(text);
		int b2 = Color.blue(text);

		// Very dark backgrounds, with every channel at most 50, get the grey resource color. A
		// text sharing a strong channel with the background gets color_w; any other text is
		// returned unchanged.
		if (r <= 50 && g <= 50 && b <= 50) {
			return dienstTrapsColor;
		} else if ((r > 150 && r2 > 150 && g < 150 && text != dienstTrapsColor
				|| g > 150 && g2 > 150 && r < 150 && b < 150 && text != dienstTrapsColor || b > 150
				&& b2 > 150 && r < 150 && g < 150)
				&& text != dienstTrapsColor) {
			return dienstTrapsStandardColor2;
		}
		return text;
	}

	public ShiftTimeView(Context context) {
		super(context);
		this.context = context;

		infoStorage = 0;
		serviceId = 0;
		mainColor = Color.parseColor("#EEEEEE");
		frameColor = Color.parseColor("#000000");
		frameSize = 3;
		textColor = Color.parseColor("#000000");
		customTextSize = 0;
		textSize = 0;
		mainText = "";
		timeText = "";
		showMainText = true;
		showFrame = true;
		showTimeText = false;
		lock = false;
		visibility = View.VISIBLE;
	}

	private int widthOf(int widthMeasureSpec) {
		return width;
	}

	private int heightOf(int widthMeasureSpec) {
		return height;
	}

	public void setShowMainText(boolean showText) {
		this.showMainText = showText;
	}

	public void setShowFrame(boolean showFrame) {
		this.showFrame = showFrame;
	}

	public void setShowTimeText(boolean showTimeText) {
		this.showTimeText = showTimeText;
	}

	public int getDienstID() {
		return serviceId;
	}

	public int getInfoSpeicher() {
		return infoStorage;
	}

	public boolean getLock() {
		return lock;
	}

	public String getMainText() {
		return mainText;
	}

	public int getRahmenColor() {
		return frameColor;
	}

	public int getRahmenSize() {
		return frameSize;
	}

	public boolean getShowRahmen() {
		return showFrame;
	}

	public boolean getShowTimeText() {
		return showTimeText;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Returns the size used by the last onDraw, which is 0 before the first draw, not the value
	 * passed to setTextSize.
	 */
	public int getTextSize() {
		return textSize;
	}

	public String getTimeText() {
		return timeText;
	}

	@Override
	public int getVisibility() {
		return visibility;
	}

	@Override
	public void onDraw(Canvas canvas) {

		int textPadding;
		// Labels are inset 6 px on tiles taller than 44 px and 3 px otherwise.
		if (height > 44)
			textPadding = 6;
		else
			textPadding = 3;

		// With the frame off, frameSize is halved, which narrows the border band and the corner
		// radius.
		if (!showFrame) {
			frameSize = frameSize / 2;
			frameColor = Color.parseColor("#000000");
		}

		// The lock flag alone decides the frame color, so any color from setRahmenColor or the
		// branch above is replaced on each draw.
		if (lock) {
			frameColor = Color.parseColor("#FFFFFF");
		} else {
			frameColor = Color.parseColor("#000000");
		}

		// A null or literal "NULL" time text becomes empty and is written back to the field.
		if (timeText == null || timeText.toString().equals("NULL"))
			timeText = "";

		// Rahmen
		paint.setAntiAlias(true);
		// The frame color fills the whole tile, and the background is then drawn inset by
		// frameSize, leaving a border frameSize wide.
		paint.setColor(frameColor);
		paint.setStrokeWidth(3);
		canvas.drawRoundRect(new RectF(0, 0, width, height), frameSize * 2,
				frameSize * 2, paint);

		// Hintergrundfarbe finden
		paint.setColor(mainColor);
		paint.setStrokeWidth(3);
		canvas.drawRoundRect(new RectF(frameSize, frameSize, width - frameSize,
				height - frameSize), frameSize * 2, frameSize * 2, paint);

		// This size is overwritten below: the label always ends up at customTextSize or 0.47 of
		// the height, e.g. 28 px for a 60 px tile.
		textSize = (int) (height * 0.4);

		// Text finden
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);

		paint.setColor(contrastColor(mainColor, textColor));
		{

			if (customTextSize == 0)
				textSize = (int) (height * 0.47);
			else
				textSize = customTextSize;
			paint.setTextSize(textSize);

		}

		// Beschriftungen anzeigen
		float firstText = height / 2 + textSize / 2 - textPadding;
		// Both baselines default to the vertical centre: for height 60, textSize 28 and padding 6
		// that is 30 + 14 - 6 = 38.
		float secondText = height / 2 + textSize / 2 - textPadding;
		// The time line is skipped when it reads "00:00 - 00:00". Otherwise it is centred at the
		// bottom with its baseline at height - 2 * padding, which is 48 for a 60 px tile, and a
		// one-line label moves up to height / 3 + textSize / 2 - padding, which is 28.
		if (showTimeText && !timeText.toString().equals("00:00 - 00:00")) {
			// Beschriftung
			firstText = height / 3 + textSize / 2 - textPadding;
			canvas.drawText(timeText, width / 2, height - textPadding * 2,
					paint);
		}

		String firstLine = "";
		String secondLine = "";

		// Labels over 15 characters are split after the 15th character and stacked. The first
		// baseline sits at textSize / 2 + 3 * padding and the second one textSize lower, 32 and 60
		// in the example, which replaces the raised position from the time line.
		if (mainText.length() > 15) {
			firstLine = mainText.substring(0, 15);
			secondLine = mainText.substring(15, mainText.length());
			firstText = textSize / 2 + textPadding * 3;
			secondText = textSize + firstText;
		}

		// Bold is enabled only for the main label and switched off afterwards, because the paint
		// is reused on the next draw.
		paint.setFakeBoldText(true);
		// Text anzeigen
		if (showMainText) {
			if (!secondLine.equals("")) {
				canvas.drawText(firstLine, width / 2, firstText, paint);
				canvas.drawText(secondLine, width / 2, secondText, paint);
			} else
				canvas.drawText(mainText, width / 2, firstText, paint);
		}
		paint.setFakeBoldText(false);

		setHeight(height);
		setWidth(width);

		canvas.save();
		super.onDraw(canvas);
		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports only the stored width and height and ignores both measure specs.
		int widthSize = widthOf(heightMeasureSpec);
		int heightSize = heightOf(widthMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	public void setDienstID(int dienstID) {
		this.serviceId = dienstID;
	}

	public void setHeight(int ziHeight) {
		this.height = ziHeight;
	}

	public void setInfoSpeicher(int infoSpeicher) {
		this.infoStorage = infoSpeicher;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
	}

	public void setRahmenColor(int rahmenColor) {
		this.frameColor = rahmenColor;
	}

	public void setRahmenWidth(int rahmenWidth) {
		this.frameSize = rahmenWidth;
	}

	public void setText(String text) {
		this.mainText = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Sets the custom label size; 0 restores the height-based size.
	 */
	public void setTextSize(int textSize) {
		this.customTextSize = textSize;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	@Override
	public void setVisibility(int visibility) {
		// Stored here and passed on to the framework, which hides or removes the view.
		this.visibility = visibility;
		super.setVisibility(visibility);
	}

	public void setWidth(int ziWidth) {
		this.width = ziWidth;
	}

}
