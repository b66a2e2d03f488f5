/*
 * Draws one shift cell as a rounded, framed tile with one to four background colors and a centred
 * main label. It can also show an optional remark, either as truncated text or as a corner
 * triangle, and an optional short text in the bottom-right corner. Callers set size, colors, texts
 * and flags through the setters. onDraw reads all of that state on every pass, and onMeasure
 * reports the stored width and height instead of anything from the layout. contrastColor is
 * consulted while drawing to swap the text color when it would blend with the first background
 * color. Visibility is kept in a private field that onDraw checks, so an INVISIBLE cell still
 * paints a plain light frame.
 */
package ui.shift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import de.mivarix.MeinDienstplan.R;

public class ShiftCellView extends View {

	/**
	 * width and height come only from setWidth and setHeight, and they drive both measuring and
	 * every coordinate in onDraw. A customTextSize of 0 means the label size is derived from
	 * height. textSize holds the size last used for drawing.
	 */
	private int width, height, infoStorage, serviceId, mainColor, mainColor2, mainColor3,
			mainColor4, frameColor, frameSize, textColor, customTextSize, textSize;
	private String mainText, shortText, remark;
	private boolean showFrame, showRemarkInfo, showRemarkText, showShortText,
			splitLeftRight, splitTopBottom, quadrants;
	/**
	 * Shadows the framework visibility: setVisibility and getVisibility use only this field, and
	 * onDraw reads it to decide whether anything beyond the frame is painted.
	 */
	private int visibility;

	/**
	 * One Paint is reused for every shape and text, so each step sets its own color, stroke,
	 * alignment and size before drawing.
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

		// Returns the grey resource color when every channel of the background is at most 50, e.g.
		// (30, 40, 20). If instead background and text share one strong channel, as with
		// background (200, 30, 30) and text (220, 40, 40), where red exceeds 150 in both and green
		// is below 150, the color_w resource is returned. The red case checks only green, while
		// the green and blue cases need the other two channels below 150. No swap happens when the
		// text already is the grey color; otherwise the text comes back unchanged.
		int r = Color.red(main);
		int g = Color.green(main);
		int b = Color.blue(main);
		int r2 = Color.red(text);
		int g2 = Color.green(text);
		int b2 = Color.blue(text);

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

	public ShiftCellView(Context context) {
		super(context);
		this.context = context;

		// Defaults: all four backgrounds and the frame share #EEEEEE, the frame is 3 px, the text
		// is black, the text size is automatic and only the frame is enabled.
		infoStorage = 0;
		serviceId = 0;
		mainColor = Color.parseColor("#EEEEEE");
		mainColor2 = Color.parseColor("#EEEEEE");
		mainColor3 = Color.parseColor("#EEEEEE");
		mainColor4 = Color.parseColor("#EEEEEE");
		frameColor = Color.parseColor("#EEEEEE");
		frameSize = 3;
		textColor = Color.parseColor("#000000");
		customTextSize = 0;
		textSize = 0;
		mainText = "";
		shortText = "";
		remark = "";
		showFrame = true;
		showRemarkInfo = false;
		showRemarkText = false;
		showShortText = false;
		splitLeftRight = false;
		splitTopBottom = false;
		quadrants = false;
		visibility = View.VISIBLE;
	}

	/**
	 * Ignores the measure spec and returns the width set through setWidth, which is 0 until a
	 * caller assigns one.
	 */
	private int widthOf(int widthMeasureSpec) {
		return width;
	}

	private int heightOf(int widthMeasureSpec) {
		return height;
	}

	public void setShowRemarkInfo(boolean showRemarkInfo) {
		this.showRemarkInfo = showRemarkInfo;
	}

	public void setShowRemarkText(boolean showRemarkText) {
		this.showRemarkText = showRemarkText;
	}

	public void setSplitLeftRight(boolean splitLeftRight) {
		this.splitLeftRight = splitLeftRight;
	}

	public void setSplitTopBottom(boolean splitTopBottom) {
		this.splitTopBottom = splitTopBottom;
	}

	public String getBemerkung() {
		return remark;
	}

	/**
	 * serviceId and infoStorage are never read while drawing; they are only carried on the view
	 * for callers.
	 */
	public int getDienstID() {
		return serviceId;
	}

	public int getInfoSpeicher() {
		return infoStorage;
	}

	public int getMainColor() {
		return mainColor;
	}

	public int getMainColor2() {
		return mainColor2;
	}

	public int getMainColor3() {
		return mainColor3;
	}

	public int getMainColor4() {
		return mainColor4;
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

	public String getShortText() {
		return shortText;
	}

	public boolean getShowBemInfo() {
		return showRemarkInfo;
	}

	public boolean getShowBemText() {
		return showRemarkText;
	}

	public boolean getShowRahmen() {
		return showFrame;
	}

	public boolean getShowShortText() {
		return showShortText;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Returns the size from the most recent onDraw pass, not the value given to setTextSize;
	 * before the first draw it is 0.
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * Returns the stored field rather than the framework state, because setVisibility in this
	 * class writes only that field.
	 */
	@Override
	public int getVisibility() {
		return visibility;
	}

	public void setQuadrants(boolean quadrants) {
		this.quadrants = quadrants;
	}

	public void setShowFrame(boolean showFrame) {
		this.showFrame = showFrame;
	}

	public void setShowShortText(boolean showShortText) {
		this.showShortText = showShortText;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Labels are inset 6 px on cells taller than 44 px and 3 px on smaller ones.
		int textPadding;
		if (height > 44)
			textPadding = 6;
		else
			textPadding = 3;

		// Local copies let a hidden frame be drawn thinner and light grey without altering the
		// configured values; with frameSize 3, a hidden frame uses 1 (3 / 2 in integer math).
		int frameSize = this.frameSize;
		int frameColor = this.frameColor;
		if (!showFrame || visibility == View.INVISIBLE) {
			frameSize = frameSize / 2;
			frameColor = Color.parseColor("#EEEEEE");
		}

		// Turns a null or literal "NULL" short text into an empty one and writes it back to the
		// field, so it stays empty on later draws.
		if (shortText == null || shortText.toString().equals("NULL"))
			shortText = "";

		// Rahmen
		paint.setAntiAlias(true);
		// The whole cell is filled with the frame color first. The background rectangles drawn
		// next are inset by frameSize, so a band frameSize wide stays visible as the frame, with a
		// corner radius of twice frameSize.
		paint.setColor(frameColor);
		paint.setStrokeWidth(3);
		canvas.drawRoundRect(new RectF(0, 0, width, height), frameSize * 2,
				frameSize * 2, paint);

		// An INVISIBLE cell stops after the frame, leaving just the light tile with no background
		// or text.
		if (visibility != View.INVISIBLE) {

			// Hintergrundfarbe finden
			if (quadrants) {
				// Quadrants take precedence over both split modes. Four tiles meet at width / 2
				// and height / 2, using colors 1 to 4 in reading order from top-left to
				// bottom-right. The inner edges are not inset, so neighbouring tiles touch.
				paint.setColor(mainColor);
				paint.setStrokeWidth(3);
				canvas.drawRoundRect(new RectF(frameSize, frameSize, width / 2,
						height / 2), frameSize * 2, frameSize * 2, paint);

				// Hintergrundfarbe finden
				paint.setColor(mainColor2);
				paint.setStrokeWidth(3);
				canvas.drawRoundRect(new RectF(width / 2, frameSize, width
						- frameSize, height / 2), frameSize * 2, frameSize * 2,
						paint);

				paint.setColor(mainColor3);
				paint.setStrokeWidth(3);
				canvas.drawRoundRect(new RectF(frameSize, height / 2,
						width / 2, height - frameSize), frameSize * 2,
						frameSize * 2, paint);

				paint.setColor(mainColor4);
				paint.setStrokeWidth(3);
				canvas.drawRoundRect(new RectF(width / 2, height / 2, width
						- frameSize, height - frameSize), frameSize * 2,
						frameSize * 2, paint);

			} else {

				// The top half is mainColor across the full width; the bottom half is split
				// between mainColor2 on the left and mainColor3 on the right.
				if (splitTopBottom) {
					paint.setColor(mainColor);
					paint.setStrokeWidth(3);
					canvas.drawRoundRect(new RectF(frameSize, frameSize, width
							- frameSize, height / 2), frameSize * 2,
							frameSize * 2, paint);

					// Hintergrundfarbe finden
					paint.setColor(mainColor2);
					paint.setStrokeWidth(3);
					canvas.drawRoundRect(new RectF(frameSize, height / 2,
							width / 2, height - frameSize), frameSize * 2,
							frameSize * 2, paint);

					paint.setColor(mainColor3);
					paint.setStrokeWidth(3);
					canvas.drawRoundRect(new RectF(width / 2, height / 2, width
							- frameSize, height - frameSize), frameSize * 2,
							frameSize * 2, paint);
				} else if (splitLeftRight) {
					// Draws two horizontal bands: mainColor on the top half and mainColor2 on the
					// bottom half.
					paint.setColor(mainColor);
					paint.setStrokeWidth(3);
					canvas.drawRoundRect(new RectF(frameSize, frameSize, width
							- frameSize, height / 2), frameSize * 2,
							frameSize * 2, paint);

					// Hintergrundfarbe finden
					paint.setColor(mainColor2);
					paint.setStrokeWidth(3);
					canvas.drawRoundRect(new RectF(frameSize, height / 2, width
							- frameSize, height - frameSize), frameSize * 2,
							frameSize * 2, paint);
				} else {
					// A single background: mainColor fills the whole inset area, and mainColor2 to
					// mainColor4 are not used.
					paint.setColor(mainColor);
					paint.setStrokeWidth(3);
					canvas.drawRoundRect(new RectF(frameSize, frameSize, width
							- frameSize, height - frameSize), frameSize * 2,
							frameSize * 2, paint);
				}

			}

			// 0.4 of the height is the label size kept when the short text is shown; otherwise it
			// is replaced below. For a 50 px cell that is 20 px against 23 px (50 * 0.47 = 23.5,
			// truncated).
			textSize = (int) (height * 0.4);

			// Text finden
			paint.setAntiAlias(true);
			paint.setStrokeWidth(0);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);

			// A label in exactly the background color is switched to white. The field itself is
			// overwritten, so the cell keeps white text on later draws even after the background
			// changes.
			if (textColor == mainColor)
				textColor = Color.parseColor("#FFFFFF");

			paint.setColor(textColor);
			paint.setColor(contrastColor(mainColor, textColor));

			// The contrast-adjusted color is reused for the remark, the triangle and the short
			// text, so all secondary labels match.
			int dienstStandardColor3 = contrastColor(mainColor, textColor);
			{

				if (!showShortText) {
					// customTextSize applies only when no short text is shown; with a short text
					// the label stays at 0.4 of the height.
					if (customTextSize == 0)
						textSize = (int) (height * 0.47);
					else
						textSize = customTextSize;
					// The label is centred on width / 2 with its baseline at height / 2 + textSize
					// / 2 - textPadding, in integer math. For a 60 px cell with automatic size
					// that is 30 + 14 - 6 = 38.
					paint.setTextSize(textSize);
				}

				// Beschriftung anzeigen
				// Beschriftung
				canvas.drawText(mainText, width / 2, height / 2 + textSize / 2
						- textPadding, paint);
			}

			// Bemerkung anzeigen
			if (showRemarkInfo) {

				// Remark text needs showRemarkText and a non-empty remark; otherwise, including
				// when the remark is empty, the corner triangle is drawn instead.
				if (showRemarkText && !remark.toString().equals("")) {

					paint.setStrokeWidth(0);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize(height / 5);

					// Estimates how many characters fit by treating each one as one text height
					// (height / 5) wide: width 100 and height 50 give ceil(100 / 10) = 10.
					int columns = (int) Math.ceil((double) width
							/ (height / 5));

					paint.setColor(dienstStandardColor3);

					// Bemerkung anzeigen
					if (remark.length() > columns + 1) {
						// Remarks longer than columns + 1 characters are cut to columns characters
						// plus "...". With 10 columns, a 12-character remark shows 10 characters
						// and the ellipsis, while an 11-character one is drawn whole.
						String short_remark = remark.substring(0, columns)
								+ "...";
						// The remark is left-aligned at twice the padding from the left, with its
						// baseline at (height / 5) / 2 + 2 * textPadding + 5; for height 50 that
						// is 5 + 12 + 5 = 22.
						canvas.drawText(short_remark, textPadding * 2,
								(height / 5) / 2 + textPadding * 2 + 5, paint);
					} else {
						String short_remark = remark.substring(0,
								remark.length());
						canvas.drawText(short_remark, textPadding * 2,
								(height / 5) / 2 + textPadding * 2 + 5, paint);
					}
				}

				// Dreieck
				else {
					paint.setAntiAlias(true);
					// The marker is a right triangle in the top-left corner whose legs run height
					// / 5 + 1 pixels from the padding point along the top and the left.
					Point p1 = new Point(textPadding, textPadding);
					Point p2 = new Point(textPadding + (height / 5)
							+ 1, textPadding);
					Point p3 = new Point(textPadding, textPadding
							+ (height / 5) + 1);
					// drawVertices counts vertices as float values, so 6 means three x/y points.
					// The colors array must hold at least that many entries, hence the six copies.
					int[] colors = new int[] { dienstStandardColor3,
							dienstStandardColor3, dienstStandardColor3,
							dienstStandardColor3, dienstStandardColor3,
							dienstStandardColor3, };
					// drawVertices is not supported on hardware-accelerated canvases on older
					// Android versions, so the view is moved to a software layer before it is
					// used.
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					float[] pts = { p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, };
					canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 6, pts, 0,
							null, 0, colors, 0, null, 0, 0, paint);
				}
			}

			// Kurztext anzeigen
			if (showShortText) {

				// The short text is right-aligned at twice the padding from the right and bottom
				// edges, at one fifth of the height.
				paint.setStrokeWidth(0);
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setTextSize(height / 5);

				paint.setColor(dienstStandardColor3);

				// Text anzeigen
				canvas.drawText(shortText, width - textPadding * 2, height
						- textPadding * 2, paint);
			}
		}

		setHeight(height);
		setWidth(width);

		canvas.save();
		super.onDraw(canvas);
		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports only the stored width and height and ignores both measure specs, so the measured
		// size always follows setWidth and setHeight.
		int widthSize = widthOf(heightMeasureSpec);
		int heightSize = heightOf(widthMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	public void setBemerkung(String bemerkung) {
		this.remark = bemerkung;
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

	public void setMainColor(int dienstStandardColor) {
		this.mainColor = dienstStandardColor;
	}

	public void setMainColor2(int dienstStandardColor2) {
		this.mainColor2 = dienstStandardColor2;
	}

	public void setMainColor3(int dienstStandardColor) {
		this.mainColor3 = dienstStandardColor;
	}

	public void setMainColor4(int dienstStandardColor2) {
		this.mainColor4 = dienstStandardColor2;
	}

	public void setRahmenColor(int rahmenColor) {
		this.frameColor = rahmenColor;
	}

	/**
	 * Sets the frame band width, which also sets the corner radius (twice this value) and the
	 * inset of every background tile.
	 */
	public void setRahmenWidth(int rahmenWidth) {
		this.frameSize = rahmenWidth;
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public void setText(String text) {
		this.mainText = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Sets the custom label size that onDraw reads; 0 restores the height-based size. getTextSize
	 * does not return this value.
	 */
	public void setTextSize(int textSize) {
		this.customTextSize = textSize;
	}

	/**
	 * Only records the value for onDraw and getVisibility. The framework visibility is not changed
	 * here, so an INVISIBLE cell still takes part in layout and paints its frame.
	 */
	@Override
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setWidth(int ziWidth) {
		this.width = ziWidth;
	}

}
