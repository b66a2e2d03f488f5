/*
 * Groups fixed int ids into named public static arrays that callers read by index, such as
 * shiftIconIds[i].
 */
package app.roster;

/**
 * <p>Static arrays of resource ids</p>
 * 
 */
public abstract class IconSets {

	/**
	 * Has length 0, so any index into it throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] emptyIconIds = {};
	public static final int[] pairIconIds = {2130837532, 2130837557};	
	/**
	 * Its ids are listed in one order, and an index stored elsewhere picks among them, so
	 * reordering or inserting entries changes which id existing indexes select.
	 */
	public static final int[] themeIconIds = {
			16842931,
			2130837533,
			2130837534,
			2130837535,
			2130837536,
			2130837537,
			2130837538};
	public static final int[] shiftIconIds = {
			2130837509,
			2130837511,
			2130837512, 
			2130837516,
			2130837542,
			2130837545,
			2130837554,
			2130837560};
	public static final int[] weekdayIconIds = {
		2130837540,
		2130837541};
	public static final int[] extraIconIds = {
		2130837519,
		2130837520,
		2130837521,
		2130837522,
		2130837523,
		2130837524};
	/**
	 * Its first three values are in a different number range from the entries after them.
	 */
	public static final int[] checkIconIds ={
		16844082
			,16844083
			,16844095
			,2130837518
			,2130837525
			,2130837526
		};
	public static final int[] menuIconIds = {2130837513,
		2130837514,
		2130837515,
		2130837547, 
		2130837548, 
		2130837555};
	/**
	 * Holds a single id, so only index 0 is valid.
	 */
	public static final int[] singleIconIds = {2130837504};	
	public static final int[] alertIconIds = {2130837549, 2130837552};
	public static final int[] syncIconIds = {2130837531,
		2130837556,
		2130837559,
		2130837561,
		2130837562,
		2130837563
		};
	public static final int[] noteIconIds = {2130837507,
		 2130837528,
		 2130837529};
	public static final int[] tagIconIds = {2130837505,
		 2130837527,
		 2130837543};
	public static final int[] navIconIds = {2130837530, 
		2130837539,
		2130837544,
		2130837550, 
		2130837551,
		2130837553,
		2130837558};
	/**
	 * Only index 0 is valid.
	 */
	public static final int[] badgeIconIds = {
		2130837517};
	/**
	 * final fixes each array reference only, so any caller can still overwrite its elements.
	 */
	public static final int[] listIconIds = {
		2130837506, 2130837508,
		2130837546};	
	
}
