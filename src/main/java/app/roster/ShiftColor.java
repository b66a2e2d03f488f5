/*
 * Holds the red, green and blue parts of a shift's colour as given to the constructor; the getters
 * return them unchanged, and nothing here parses or checks them.
 */
package app.roster;

/**
 * The three colour parts of a shift as stored in dienste (farbe_r, farbe_g, farbe_b): two-digit
 * hex strings such as "2F".
 */
public class ShiftColor {

	private String red;
	private String green;
	private String blue;

	public ShiftColor(String red, String green, String blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public String getRed() {
		return red;
	}
	public String getGreen() {
		return green;
	}
	public String getBlue() {
		return blue;
	}
}
