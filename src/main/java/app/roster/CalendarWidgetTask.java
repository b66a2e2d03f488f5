/*
 * Renders a full year of one user's duty roster as one large bitmap on a background thread and
 * hands it to a YearActivity. doInBackground calls buildWidget, which reads per-widget settings
 * and holiday lists. For each month, buildWidget then points the shared cursor and today fields at
 * the 1st and calls getCalendarbyMonth. That method steps cursor through a six-week grid, and
 * renderDayCell, loadShiftInfo, the holiday checks and textColor all read cursor, so they are only
 * correct while it sits on the day being drawn. The twelve months, a shift legend and a footer go
 * into result, which onPostExecute passes to the activity before dismissing the dialog.
 */
package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import de.mivarix.MeinDienstplan.HolidayLoader;
import de.mivarix.MeinDienstplan.R;
import de.mivarix.MeinDienstplan.YearActivity;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * AsyncTask with no parameters or progress values; the String it produces is always null because
 * the finished image travels through the result field instead.
 */
public class CalendarWidgetTask extends AsyncTask<Void, Void, String> {

	private boolean loaded = false;
	private boolean debug = false;
	
	/**
	 * Chooses month placement in buildWidget: 0 stacks January to April down the first column, any
	 * other value fills rows starting with January to March; it starts at 1.
	 */
	private int layout = 1;	
	private boolean initialized = false;
	private boolean finished = false;
	/**
	 * Public holiday strings compared by isPublicHoliday against the formatDateKey form of cursor,
	 * so entries only match in that form; left null when the widget has no region setting, which
	 * makes every day a non-holiday.
	 */
	private List holidays = null;
	/**
	 * School holiday strings in the same form, checked by isSchoolHoliday; stays null when no
	 * "ferien" setting exists.
	 */
	private List schoolHolidays = null;
	/**
	 * Set in buildWidget from the showBem, showBemText and showShort settings; only the exact
	 * value "yes" turns a flag on, and a missing setting leaves it off.
	 */
	private boolean showNote = false;
	private boolean showNoteText = false;
	private boolean showShort = false;
	/**
	 * Scratch values overwritten by renderShift for each legend tile.
	 */
	private String title = "";
	private String timeText = "";
	/**
	 * Controls whether renderShift draws the shift name; starts true and buildWidget does not
	 * change it.
	 */
	private boolean showTitle = true;
	private boolean showEvents = true;
    /**
     * Set from the show_time setting; when on, legend tiles also show the start and end time.
     */
    private boolean showTime = false;
	
	/**
	 * Colors resolved in buildWidget from per-widget settings, each falling back to an app color
	 * resource when its setting is missing.
	 */
	private int holidayColor = 0;
	private int todayColor = 0;
	private int vacationColor = 0;
	private int noDutyColor = 0;
	
	/**
	 * Weekday that starts each grid row; getCalendarbyMonth treats Sunday and Saturday specially
	 * and handles every other value like Monday.
	 */
	private int firstDayOfWeek = Calendar.MONDAY;
	
    private Calendar calendarW = Calendar.getInstance();
    private Calendar calendarX = Calendar.getInstance();
    
    /**
     * Only its YEAR field is read; the constructor replaces this default instance with the
     * caller's Calendar.
     */
    private Calendar yearCal = Calendar.getInstance();
	/**
	 * Despite the name, holds the 1st of the month being rendered; grid days whose month differs
	 * from it are padding from the neighbouring months.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * The day currently being drawn; getCalendarbyMonth moves it back to the start of the first
	 * grid week, then forward one day per day cell.
	 */
	private Calendar cursor = Calendar.getInstance();
	
	/**
	 * Filled on the background thread by buildWidget and read on the UI thread by showBitmap.
	 */
	private Bitmap result = null;
	
	private Dialog dialog;
	private YearActivity yearActivity;
	private Context context;
	private int widgetId;
	/**
	 * Color string of the most recent loadShiftInfo lookup; for a day without duty it holds
	 * noDutyColor as a decimal integer instead.
	 */
	private String shiftColor;
	
	/**
	 * Only stores its arguments; all database and drawing work waits for doInBackground, and the
	 * dialog and activity are used once the bitmap is ready.
	 */
	public CalendarWidgetTask(Context context, int widgetId, Calendar yearCal, Dialog dialog, YearActivity yearActivity){
				
		this.context = context;
		this.widgetId = widgetId;
		
		this.dialog = dialog;
		this.yearActivity = yearActivity;
		
		this.yearCal = yearCal;
		
	}
	
	/**
	 * Picks a legible color for text in color shift over a background of color. A near-black
	 * background, with each channel at most 50, always gets the gray text resource. If background
	 * and text are both strong in the same channel, white is returned instead: background
	 * (200,30,30) with text (255,0,0) meets the red rule and yields white. Otherwise the requested
	 * text color is kept.
	 */
	private int contrastColor(int color, int shift){
				
		// The gray resource serves both as the dark-background result and to keep gray text out of
		// the white rules below.
		int gray = context.getResources().getColor( R.color.color_text_grau );
		int white = context.getResources().getColor( R.color.color_w );
		
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
		int shiftr = Color.red(shift);
		int shiftg = Color.green(shift);
		int shiftb = Color.blue(shift);

		if( r <= 50 && g <= 50 && b <= 50 ){ return gray; }							//wenn die schichtfarbe schwarz ist, schriftfarbe grau, egal was als schrift da ist	
		// The red rule checks only green as the other channel, while the green and blue rules
		// require both other channels below 150.
		if( ( r > 150 && shiftr > 150 && g < 150 && shift != gray ) 
		 || ( g > 150 && shiftg > 150 && r < 150 && b < 150 && shift != gray )
		 || ( b > 150 && shiftb > 150 && r < 150 && g < 150 && shift != gray )
		 ) { return white; }
		
		return shift;
		
	}//end contrastcolor

	/**
	 * Draws one 960x960 month: a title row, a weekday header row, then six week rows of eight
	 * cells whose first cell holds the week number. Requires cursor and today on the 1st of the
	 * month. On return cursor has moved 42 days past the grid start, so the caller resets it
	 * before the next month.
	 */
	private Bitmap getCalendarbyMonth(){

		//monatskalender anfangstag wenn sonntag	
		if(firstDayOfWeek == Calendar.SUNDAY){
			
			switch(this.cursor.get(Calendar.DAY_OF_WEEK)){
			  
			    case Calendar.MONDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-1);
			    	break;
			  
			    case Calendar.TUESDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-2);
			    	break;
			    	  
			    case Calendar.WEDNESDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-3);
			    	break;

			    case Calendar.THURSDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-4);
			    	break;

			    case Calendar.FRIDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-5);
			    	break;

			    case Calendar.SATURDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-6);
			    	break;
	
			    case Calendar.SUNDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH));
			    	break;	    	
	
			}//end switch
					
		}//monatskalender anfangstag wenn samstag
		else if(firstDayOfWeek == Calendar.SATURDAY){
			
			// For a Saturday start the offset is the number of days since Saturday: Sunday steps
			// back 1, Friday back 6.
			switch(this.cursor.get(Calendar.DAY_OF_WEEK)){

			    case Calendar.MONDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-2);
			    	break;
			  
			    case Calendar.TUESDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-3);
			    	break;
			    	  
			    case Calendar.WEDNESDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-4);
			    	break;

			    case Calendar.THURSDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-5);
			    	break;

			    case Calendar.FRIDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-6);
			    	break;

			    case Calendar.SATURDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH));
			    	break;
	
			    case Calendar.SUNDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-1);
			    	break;	    	
	
			}//end switch
	    	
		}//monatskalender anfangstag wenn montag
		else{
			
			// Monday start: a Friday 1st gives day 1 - 4 = -3, which Calendar resolves to the
			// fourth-to-last day of the previous month, a Monday and the first grid cell.
			switch(this.cursor.get(Calendar.DAY_OF_WEEK)){

			    case Calendar.MONDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH));
			    	break;
			  
			    case Calendar.TUESDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-1);
			    	break;
			    	  
			    case Calendar.WEDNESDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-2);
			    	break;

			    case Calendar.THURSDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-3);
			    	break;

			    case Calendar.FRIDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-4);
			    	break;

			    case Calendar.SATURDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-5);
			    	break;
	
			    case Calendar.SUNDAY:
			    	this.cursor.set(this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)-6);
			    	break;	    	
	
			}//end switch
			
		}//wenn montag
		
		//labels rendern, den namen des labels anhand des wochentages 
		//und des ersten wochentages bekommen (weekday1 ist die erste spalte nach der woche)
		Drawable kw = null;
		// weekday1 to weekday7 label grid columns 1 to 7 in the order set by firstDayOfWeek, while
		// kw labels the week-number column; the Sunday label takes the Sunday/holiday color in
		// every order.
		Drawable weekday1 = null;
		Drawable weekday2 = null;
		Drawable weekday3 = null;
		Drawable weekday4 = null;
		Drawable weekday5 = null;
		Drawable weekday6 = null;
		Drawable weekday7 = null;
		
		//wenn der erste tag sonntag ist...
		if(this.firstDayOfWeek == Calendar.SUNDAY){
			
			//woche
			kw = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.kw ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday1 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.son ), this.context.getResources().getColor( R.color.color_son_feier ), 0 ) );
			weekday2 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.mon ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday3 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.din ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday4 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.mit ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday5 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.don ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday6 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.fre ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday7 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.sam ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
		   
		}//wenn erste wochentag sonntag
		
		else if(this.firstDayOfWeek == Calendar.SATURDAY){
			
			//woche
			kw = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.kw ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday1 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.sam ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday2 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.son ), this.context.getResources().getColor( R.color.color_son_feier ), 0 ) );
			weekday3 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.mon ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday4 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.din ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday5 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.mit ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday6 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.don ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday7 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.fre ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			
		}//wenn erste wochentag samstag
		
		else{		   
	
			//woche
			kw = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.kw ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday1 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.mon ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday2 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.din ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday3 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.mit ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday4 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.don ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday5 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.fre ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday6 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.sam ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
			weekday7 = new BitmapDrawable( renderLabel( context.getResources().getString( R.string.son ), this.context.getResources().getColor( R.color.color_son_feier ), 0 ) );
				   						   				
		}

		//breite einer kalenderzelle
		Bitmap dayBitmap = renderDayCell("Month");
		// renderDayCell is called here for its size, though it also looks up the shift for the
		// current cursor day; both sides come out 120, so the month is 8x8 cells, 960x960.
		int cellHeight = dayBitmap.getHeight();
		int cellWidth = dayBitmap.getWidth();
			
		int calendarWidth = cellWidth * 8;
	    int calendarHeight = cellHeight * 8;

	    // Rows: 0 is the title, 1 the weekday header, 2 to 7 the six weeks.
	    Bitmap MonthBitmap = Bitmap.createBitmap( calendarWidth, calendarHeight, Bitmap.Config.RGB_565); 
	    Canvas canvasMonth = new Canvas( MonthBitmap );	    
	    
	    //überschriften zeichnen
		//kopfzeile mit monatsnamen und jahreszahl	    
	    Drawable monthTitle = new BitmapDrawable( this.renderLabel( this.monthName( today.get(Calendar.MONTH) ) + " " + Integer.toString(today.get(Calendar.YEAR)), this.context.getResources().getColor( R.color.color_text ), 1 ) );
	    // The 840-wide title label is stretched across all eight columns of row 0. today supplies
	    // month and year because cursor already points into the grid's first week, which may lie
	    // in the previous month.
	    monthTitle.setBounds( 0, 0, calendarWidth, cellHeight );  
	    monthTitle.draw( canvasMonth );
	      	    
	    //fester teil der monatstabelle [woche,tage]
	    kw.setBounds( 0, cellHeight, cellWidth, cellHeight*2 );     
	    // Header row spans y 120 to 240, one label per column.
	    weekday1.setBounds( cellWidth, cellHeight, cellWidth*2, cellHeight*2 );
	    weekday2.setBounds( cellWidth*2, cellHeight, cellWidth*3, cellHeight*2 );
	    weekday3.setBounds( cellWidth*3, cellHeight, cellWidth*4, cellHeight*2 );
	    weekday4.setBounds( cellWidth*4, cellHeight, cellWidth*5, cellHeight*2 );
	    weekday5.setBounds( cellWidth*5, cellHeight, cellWidth*6, cellHeight*2 );
	    weekday6.setBounds( cellWidth*6, cellHeight, cellWidth*7, cellHeight*2 );
	    weekday7.setBounds( cellWidth*7, cellHeight, cellWidth*8, cellHeight*2 );

	    //zeichnen
	    kw.draw( canvasMonth );
	    weekday1.draw( canvasMonth );
	    weekday2.draw( canvasMonth );
	    weekday3.draw( canvasMonth );
	    weekday4.draw( canvasMonth );
	    weekday5.draw( canvasMonth );
	    weekday6.draw( canvasMonth );
	    weekday7.draw( canvasMonth );
	    //end kopfzeile	    
	    
		int tiley = 1;
		int tilex = 1;
		
		// i counts the 42 day cells of six weeks; each week-number cell decrements i, so the body
		// runs 48 times, six rows of eight.
		for(int i=1;i<=42;i++){
						
			Drawable dayCell = null;
			int cellLeftX;
			int cellRightX;
			
			String currentDayString = "";
			
			if(i < 10){ currentDayString = ("0") + Integer.toString(i); }
		    else{ currentDayString = Integer.toString(i); }
			    
		    if( tilex == 1 ){ 	
		    	
		    	//wochennummer nur, wenn die woche in den monat fällt
		    	Calendar nextWeek = Calendar.getInstance();
		    	// The date one week ahead tells whether a row that starts in the previous month
		    	// contains the 1st; Calendar normalizes the day overflow.
		    	nextWeek.set( this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)+7 );
		    	
		    	// A week number is shown when the row starts in this month or the next row does;
		    	// rows entirely in the next month get a blank label. WEEK_OF_YEAR follows cursor's
		    	// locale defaults, not firstDayOfWeek.
		    	if( today.get(Calendar.MONTH) ==  this.cursor.get(Calendar.MONTH) ){
		    		
		    		dayCell = new BitmapDrawable( this.renderLabel( Integer.toString( this.cursor.get( Calendar.WEEK_OF_YEAR ) ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
		    		
				}
		    	else if( today.get(Calendar.MONTH) == nextWeek.get(Calendar.MONTH) ){
		    		
		    		dayCell = new BitmapDrawable( this.renderLabel( Integer.toString( this.cursor.get( Calendar.WEEK_OF_YEAR ) ), this.context.getResources().getColor( R.color.color_text ), 0 ) );
		    		
				}
		    	else{
		    		
		    		// The blank label still paints a white cell so the row's first column is
		    		// filled.
		    		dayCell = new BitmapDrawable( this.renderLabel( "", this.context.getResources().getColor( R.color.color_text ), 0 ) );
		    		
		    	}
		    	
		    	cellRightX = cellWidth;
		    	cellLeftX = 0;
	    		
		    	//zeile wechseln...
		    	i = i-1;
		    	tiley++;

		    }//wenn tilex 1
		    else{ 
		    	
		    	//tageszelle mit schicht rendern
		    	dayCell = new BitmapDrawable( renderDayCell("4x4_" + currentDayString) ); 
		    	
		    	// Column tilex spans x from (tilex-1)*120 to tilex*120, so day columns 2 to 8
		    	// cover x 120 to 960.
		    	cellRightX = tilex * cellWidth; 
		    	cellLeftX = (tilex-1) * cellWidth; 

		    }//end else
		    
		    dayCell.setBounds(cellLeftX, cellHeight*tiley, cellRightX, cellHeight*(tiley+1));
		    dayCell.draw( canvasMonth );	
		   	    		    
		    //wenn die zelle keine wochennummer ist...
		    if(tilex != 1){ 
		    
		    	// Advances only after a day cell, so the next cell, and the next row's week-number
		    	// check, read the following day.
		    	this.cursor.set( this.cursor.get(Calendar.YEAR), this.cursor.get(Calendar.MONTH), this.cursor.get(Calendar.DAY_OF_MONTH)+1 ); 
		    	
		    }
		    		    	    
	    	//tilex resetten, wenn tilex 8 ist, sprich die spalte bis zur wochennummer
	    	if( tilex == 8 ){ tilex = 1; }
	    	else{ tilex++; }
	    	
		}//end for
		
	    return MonthBitmap;
	    
	}//end getcalendarbymonth
	
	/**
	 * Renders the 120x120 cell for cursor's day. Padding days outside the displayed month get a
	 * plain white square with no number, shift fill, note or short name, because each of those
	 * draws compares cursor with today.
	 */
	private Bitmap renderDayCell(String dayString) {
	
        if (this.debug) {
            Log.d("Mein Dienstplan Widget", "getBitmap");
        }
        
		int shift = 0;
		int shiftFontColor = 0;
		String shiftName = null;
		String shiftNote = null;
		
		int no_shift = 0;
		
		int dayCellWidth = 120;
		int dayCellHeight = 120;		
		
        // farben gesamtkalender...
        String[] schichten = loadShiftInfo();

        // loadShiftInfo returns the color as a decimal int string; opaque ARGB values are negative
        // ints, which parseInt handles.
        shift = Integer.parseInt(schichten[0]);        
        shiftName = schichten[1];
        shiftNote = schichten[2];

        // White is the default background; the holiday rules below replace it only for days of the
        // displayed month.
        no_shift = Color.parseColor( "#FFFFFF" );
        shiftFontColor = textColor();                						// standard schriftfarbe monat	
																			// wenn der monat nicht der angezeigte ist... dann kommt eh grau
		
        if( today.get(Calendar.MONTH) == this.cursor.get(Calendar.MONTH) ){
		
        	// Public holidays win over school holidays: background and base text color both become
        	// holidayColor, though contrastColor may still override the text. School holidays
        	// change only the background.
        	if( isPublicHoliday( holidays ) ) {
        		
            	no_shift = holidayColor;         
            	shiftFontColor = no_shift;
            	
            }
        	else if( isSchoolHoliday( schoolHolidays ) ) {
        		
            	no_shift = vacationColor;
            	            	            
            }    	
        	        	
    	}		

        RectF rect = null;
        Paint paint = new Paint();
		
        // Each call allocates a new bitmap, 42 per month plus the one used for sizing.
        Bitmap CellBitmap = Bitmap.createBitmap( dayCellWidth, dayCellHeight, Bitmap.Config.RGB_565);					
        			
        Canvas canvasTile = new Canvas( CellBitmap );			

		// hintergrund der zelle
		paint.setAntiAlias(true);
		paint.setColor( no_shift );
		paint.setStrokeWidth(3);

		rect = new RectF(0, 0, dayCellWidth, dayCellHeight);                               //Rechteckenauswahl
		// Fills the whole cell with the background; radius 0 gives square corners.
		canvasTile.drawRoundRect(rect, 0, 0, paint);

		paint.setColor(shift);
		paint.setStrokeWidth( 3 );
		rect = new RectF( 5, 5, 115, 115 );

		// Default paint style fills, so the shift color covers the cell inset by 5 px, leaving a
		// 5-px border of white, holiday or vacation color.
		if( today.get( Calendar.MONTH ) ==  this.cursor.get( Calendar.MONTH ) ){

			canvasTile.drawRoundRect(rect, 10, 10, paint);

		}

		paint.setAntiAlias(true);

		//textrender
		paint.setStrokeWidth( 0 );
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize( 55 );

		// Base color from textColor or holidayColor, adjusted by contrastColor against the shift
		// fill.
		paint.setColor( contrastColor( shift, shiftFontColor ) );

		if( today.get( Calendar.MONTH ) ==  this.cursor.get( Calendar.MONTH ) ){

			// Centered at x 60; baseline 82 puts the 55-px digits roughly mid-cell.
			canvasTile.drawText( Integer.toString( this.cursor.get( Calendar.DAY_OF_MONTH ) ), 60, 60 + 22, paint);
		}

		// Same value as the paint color just set; used for the note text, the note triangle and,
		// through the paint, the short name.
		int fontColor = contrastColor( shift, shiftFontColor );

		/* bemerkung rendern, als text oder als dreieck an der linken oberen ecke */
		if(shiftNote != null && showNote){
			if(shiftNote.toString().equals("") == false){

				String note = schichten[2].toString();

				if(showNoteText){

					//textrender
					paint.setStrokeWidth( 0 );
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize( 24 );

					// ceil(120 / 24) = 5, so MaxZeichenl is 7: notes of up to 7 characters are
					// drawn whole, longer ones are cut to their first 6 characters plus "...", so
					// "abcdefghij" becomes "abcdef...".
					int schriftlaenge = (int) Math.ceil( (double) 120 / 24 );

					int MaxZeichenl = schriftlaenge+2;

					paint.setColor( fontColor );

					if( today.get( Calendar.MONTH ) ==  this.cursor.get( Calendar.MONTH ) ){

						// wenn die anzahl der zeichen größer als MaxZeichenl, dann kürzen...
						if ( note.length() > MaxZeichenl ) {

							canvasTile.drawText( note.substring( 0, schriftlaenge + 1 ) + "...", 10, 22 + 5, paint );

						} else {

							canvasTile.drawText( note.substring( 0, note.length() ), 10, 22 + 5, paint );

						}

					}

				}
				else{

					paint.setAntiAlias(true);
					// Triangle corners (5,5), (30,5) and (5,30) mark the top-left corner of the
					// shift fill.
					Point paramStart = new Point(0+5, 0+5);					// Punkt Main Zeichnen
					Point paramEnd = new Point(25+5, 0+5);					// 25 = Kasten Breite
					Point paramNach = new Point(0+5, 25+5);					// 25 = Kasten Höhe

					int colors[] = { fontColor, fontColor,
							fontColor, fontColor,
							fontColor, fontColor };

					//Die Ecken in ein Float-Array konvertieren
					float verts[] = new float[] { paramStart.x, paramStart.y,		// erster Punkt
							paramEnd.x, paramEnd.y, 		// zweiter punkt
							paramNach.x, paramNach.y };		// dritter punkt
			        
					if( today.get( Calendar.MONTH ) ==  this.cursor.get( Calendar.MONTH ) ){
						// vertexCount 6 counts the x and y values of the three corners; every
						// corner color is fontColor, so the triangle is solid.
						canvasTile.drawVertices(Canvas.VertexMode.TRIANGLES, 3 * 2, verts, 0, null, 0, colors, 0, null, 0, 0, paint);
					}

				}
			}
		} //Bemerkung


		// A null short name is treated as empty, so nothing is drawn for it.
		if(shiftName == null){
			shiftName = "";
		}

		//wenn die kurzbezeichnung angezeigt werden soll...
		if(showShort){
			if(shiftName.toString().equals("") == false){

				//textrender
				paint.setStrokeWidth( 0 );
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setTextSize( 24 );

				if( today.get( Calendar.MONTH ) ==  this.cursor.get( Calendar.MONTH ) ){
					// Right-aligned at (110,110), inside the 5-px border at the bottom right, in
					// the paint's current color, fontColor.
					canvasTile.drawText( schichten[1], 110, 110, paint);
				}

			}
		} //shiftshortname

		return CellBitmap;

	}//end getbitmap

    /**
     * Builds the 3000x571 legend from up to count shift tiles of 375x120, eight per row. count is
     * clamped to the list size and to 32, which is four rows or 480 px and fits the height; a
     * count of zero or below draws nothing.
     */
    private Bitmap renderLegend(int count, List sl) {

        Bitmap bitmap = Bitmap.createBitmap( 3000, 571, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int l1 = 0;
        int l2 = 0;

        Paint paint = new Paint();

        //standard wert
        paint.setAntiAlias(true);
        paint.setColor( Color.parseColor("#FFFFFF") );
        paint.setStrokeWidth(0);

        RectF recf = new RectF(0, 0, width, height);

        canvas.drawRoundRect(recf, 0, 0, paint);               //weisser hintergrund

        if (count >= sl.size())
            count = sl.size();

        if (count > 32) {
            count = 32;
        }


        for (int i = 0; i < count; i++ ) {
            
        	// Each list entry must be a ShiftData, or the cast throws.
        	Drawable d = new BitmapDrawable(renderShift( (ShiftData) sl.get(i) ) );
        	
			int cellWidth = 375;
			int cellHeight = 120;

            // dieser wert wird immer um eine zelle erweitert
            int x1 = l1 + cellWidth;
            int y1 = l2 + cellHeight;

            d.setBounds(l1, l2, x1, y1);

			d.draw(canvas);

			// After the eighth tile x1 reaches 3000, so the ninth tile (i = 8) starts at x 0, y
			// 120.
			if (x1 >= width) {
				//zeile wechseln
				l1 = 0;
				l2 = y1;
			} else {
				l1 = x1;
			}

		}

        return bitmap;

    }
	
	/**
	 * Draws label centered on a white 120x120 tile, or an 840x120 tile when width is 1. The text
	 * size is 40 either way: 120 / 3, and for the wide form 840 / 7 = 120, then 120 / 3.
	 */
	private Bitmap renderLabel(String label, int fontcolor, int width) {
           
        //labelrahmen 
        Paint paint = null;
		Bitmap CellBitmap = null;
		
		int LabelHeight = 120;
		int LabelWidth = 120;
		
		if(width == 1){ LabelWidth = 840; }
		
		paint = new Paint();
		
		CellBitmap = Bitmap.createBitmap( LabelWidth, LabelHeight, Bitmap.Config.RGB_565);

		Canvas canvasTile = new Canvas( CellBitmap );
		
		int no_shift = Color.parseColor( "#FFFFFF" ); 

        paint.setAntiAlias(true);
        paint.setColor(no_shift);
        paint.setStrokeWidth(3);
        
        RectF rect = new RectF( 0, 0, LabelWidth, LabelHeight );                       //Rechteckenauswahl        		
        canvasTile.drawRoundRect(rect, 0, 0, paint);				
        
        int textSize = LabelWidth/3;						//schrifthöhe = länge/3
        
        if(width == 1){ 
        	
        	textSize = LabelWidth/7;
        	
        	textSize = textSize/3;
        	
        }        
        
		//textrender
		paint.setAntiAlias(true);
		paint.setStrokeWidth( 0 );
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize( textSize );

		paint.setColor( fontcolor ); 
		
		// Baseline at half height plus half the text size, 60 + 20 = 80, which centers the text
		// vertically.
		canvasTile.drawText(label, LabelWidth/2, (LabelHeight/2)+(textSize/2), paint);
  
        return CellBitmap;
		
	}//end getlabel
	
    /**
     * True when the formatDateKey string of cursor's day equals any entry; the whole list is
     * scanned even after a match, and each entry is cast to String.
     */
    private boolean isPublicHoliday(List holidays) {

    	String DateString = formatDateKey( this.cursor.get( Calendar.DAY_OF_MONTH ), this.cursor.get( Calendar.MONTH )+1, this.cursor.get( Calendar.YEAR ) );
		
    	boolean isHoliday = false;
    	
    	if(holidays != null){
    		
            Iterator iterator = holidays.iterator();  
            
            while(iterator.hasNext()){
            	
            	String entry = (String) iterator.next();

            	if(DateString.toString().equals(entry.toString())){
            		
            		isHoliday = true;
            		
            	}
            	
        	}
    		
    	}//wenn nicht null
    	
    	return isHoliday;
    	
	}

    /**
     * Same check as isPublicHoliday against the list passed in, rebuilding the key for every
     * entry.
     */
    private boolean isSchoolHoliday(List holidays) {

    	boolean isHoliday = false;
    	if(holidays != null){
    		
            Iterator iterator = holidays.iterator();  
            
            while(iterator.hasNext()){
            	
            	String entry = (String) iterator.next();

                String dateString = formatDateKey(this.cursor.get(Calendar.DAY_OF_MONTH), this.cursor.get(Calendar.MONTH)+1, this.cursor.get(Calendar.YEAR));

                if (dateString.toString().equals(entry.toString())) {
            		
            		isHoliday = true;
            		
            	}
            	
        	}

        }//wenn nicht null
    	
    	return isHoliday;

    }
	
    /**
     * Renders one 375x120 legend tile: black background, shift color fill inset 3 px, the bold
     * name and, when showTime is on, the time range along the bottom. Overwrites the title and
     * timeText fields as it goes.
     */
    private Bitmap renderShift(ShiftData sd) {

        Bitmap bitmap = Bitmap.createBitmap( 375, 120, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int no_shift = Color.parseColor("#000000");

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(no_shift);
        paint.setStrokeWidth(3);

        RectF rect = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rect, 0, 0, paint);

        String shiftNameString = sd.getName();
		title = shiftNameString;

        String shiftTimeString = sd.getStartTimeDisplay() + " - " + sd.getEndTimeDisplay();
        timeText = shiftTimeString;

        if (timeText == null || timeText.toString().equals("NULL")) {
            timeText = "";
        }

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
        // which ends the whole render.
        paint.setColor( Color.parseColor(sd.getColor()));
        paint.setStrokeWidth( 3 );

        rect = new RectF( 3, 3, width-3, height-3 );

        canvas.drawRoundRect(rect, 6, 6, paint);

        //darzustellende laenge der bezeichnung berechnen
        float font = (int) (height * 0.4);	//prozent um wieviel grösser text im vergleich zur zeilenhoehe
        // Integer math: 375 * 2 / 8 = 93, so shiftTextSize = (int)(93 / 2.5) = 37, and the zero
        // fallback below is not reached at this tile width.
        double celeWidth = width * 2 / 8; //breite einer Kalenderzelle
        double labelWidth = celeWidth;
        int shiftTextSize = (int) (labelWidth / 2.5);

        if (shiftTextSize == 0) {
            shiftTextSize = (int) (height * 0.47);
        }

        // Baseline for a single centered line: 60 + 18 - 3 = 75.
        int textZentriert = (height / 2) + shiftTextSize / 2 - 3;

        int start_y = textZentriert;

        paint.setAntiAlias(true);
        paint.setStrokeWidth( 0 );
        paint.setTextAlign(Paint.Align.CENTER);
        // The 48-px size set here is replaced by shiftTextSize three lines later.
        paint.setTextSize( font );

        // Against black text, contrastColor only matters for dark shift colors: all channels at
        // most 50 give gray, anything else keeps black, since black never meets the white rules.
        paint.setColor( contrastColor( Color.parseColor(sd.getColor()), Color.parseColor("#000000") ) );
        paint.setTextSize( shiftTextSize );

        String ssTextString = shiftNameString;

        // With times shown, the name moves up to baseline 120 / 3 + 18 - 3 = 55 and the range is
        // drawn at baseline 112.5; a range of "00:00 - 00:00" is left out.
        if (showTime && timeText.toString().equals("00:00 - 00:00") == false) {

            start_y = (height / 3) + shiftTextSize / 2 - 3;

            canvas.drawText(timeText, (width / 2), height - (3 * 2.5f), paint);

        }

        String line1 = "";
        String line2 = "";

        // Names longer than 15 characters split into the first 15 and the rest, drawn at baselines
        // 18 + 9 = 27 and 37 + 27 = 64; this replaces the time-adjusted baseline, and the second
        // line is not shortened further.
        if (ssTextString.length() > 15) {

            line1 = ssTextString.substring(0, 15);
            line2 = ssTextString.substring(15, ssTextString.length());
			start_y = (shiftTextSize/2)+9;
			textZentriert = shiftTextSize + start_y;

        }

        paint.setFakeBoldText(true);

        if (showTitle) {

            if (line2.equals("") == false) {

                canvas.drawText(line1, (width / 2), start_y, paint);
                canvas.drawText(line2, (width / 2), textZentriert, paint);

            } else {

                canvas.drawText(ssTextString, (width / 2), start_y, paint);

            }

        }

        paint.setFakeBoldText(false);

        return bitmap;

    }
	
	/**
	 * Reads every setting, the user name and the shift list first, because the connection is
	 * closed before any drawing; afterwards only loadShiftInfo and formatDate open their own.
	 * Color settings go through Color.parseColor, so they must hold strings such as "#RRGGBB". A
	 * missing or non-numeric legende_count makes Integer.parseInt throw.
	 */
	protected String buildWidget(Void... params) {            
		
		RosterDatabase sdb = new RosterDatabase(this.context);
        
        // The region and school-holiday lists are only loaded when their settings exist; otherwise
        // the fields stay null.
        HolidayCalendar holidays = new HolidayCalendar(this.context, this.yearCal.get(Calendar.YEAR));
        
        String country = sdb.getSetting("bundesland", widgetId);               
        
        if (country != null){

            this.holidays = holidays.holidaysForRegion(country);            
                		
        }
		
        int year = this.yearCal.get(Calendar.YEAR);
        
        HolidayLoader ferien = new HolidayLoader(this.context, year);
 
        String land = sdb.getSetting("ferien", widgetId);
                                
        if (land != null){

            this.schoolHolidays = ferien.getHolidays(land);
			
		}
                        
        String showBemString = sdb.getSetting("showBem", widgetId);
        
        if (showBemString != null){

            if(showBemString.toString().equals("yes")){ this.showNote = true; }
            else{ this.showNote = false; }

        }
        else{

            showNote = false;

        }
		
        String showBemTextString = sdb.getSetting("showBemText", widgetId);
        
        if (showBemTextString != null){

            if(showBemTextString.toString().equals("yes")){ this.showNoteText = true; }
            else{ this.showNoteText = false; }

            //wenn nicht null
        }
        else{

            showNoteText = false;

        }//wenn null
        
        String showShortString = sdb.getSetting("showShort", widgetId);
        
        if (showShortString != null){

            if(showShortString.toString().equals("yes")){ this.showShort = true; }
            else{ this.showShort = false; }

        }
        else{

            this.showShort = false;

        }
        
        String showTimeString = sdb.getSetting("show_time", widgetId);

        if (showTimeString != null){

            if(showTimeString.toString().equals("yes")){ this.showTime = true; }
            else{ this.showTime = false; }

        }
        else{

            this.showTime = false;

        }
        
        String feierColor = sdb.getSetting("ftag_color",widgetId);

        if(feierColor != null){

            this.holidayColor = Color.parseColor(feierColor);

        }
        else{

            this.holidayColor = this.context.getResources().getColor( R.color.color_son_feier );

        }
        
        String todayColor = sdb.getSetting("heute_color",widgetId);

        if(todayColor != null){

            this.todayColor = Color.parseColor(todayColor);

        }
        else{

            this.todayColor = this.context.getResources().getColor( R.color.color_heute );

        }
        
        String vacationColor = sdb.getSetting("urlaub_color",widgetId);

        if(vacationColor != null){

            this.vacationColor = Color.parseColor(vacationColor);

        }
        else{

            this.vacationColor = this.context.getResources().getColor( R.color.color_g );

        }
        
        String noDutyColor = sdb.getSetting("keinDienst_color",widgetId);

        if(noDutyColor != null){

            this.noDutyColor = Color.parseColor(noDutyColor);

        }
        else{

            this.noDutyColor = this.context.getResources().getColor( R.color.color_x );

        }
		
		//namen auslesen...
		String name = sdb.getUserName(widgetId);
		
		// The ordered shift list feeds the legend and must be read now, before sdb is closed
		// below.
		List sl = sdb.getOrderedShiftsForUser(widgetId);
		
		int legendCount = Integer.parseInt( sdb.getSetting("legende_count", widgetId) );
		
		// The settings connection is closed here. Shift lookups in loadShiftInfo create their own
		// RosterDatabase, 12 × (1 + 42) = 516 per render.
		sdb.close();

		// kalender des jahres monatsweise initialisieren
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 0, 1 );
		// cursor and today are set to the 1st before each getCalendarbyMonth call, because the
		// previous call leaves cursor six weeks later; month numbers here are zero-based.
		this.today.set( this.yearCal.get( Calendar.YEAR ), 0, 1 );
							
		Drawable month01 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 1, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 1, 1 );
							
		Drawable month02 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 2, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 2, 1 );
							
		Drawable month03 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 3, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 3, 1 );
							
		Drawable month04 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 4, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 4, 1 );
							
		Drawable month05 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 5, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 5, 1 );
							
		Drawable month06 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 6, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 6, 1 );
							
		Drawable month07 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 7, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 7, 1 );
							
		Drawable month08 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 8, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 8, 1 );
							
		Drawable month09 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 9, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 9, 1 );
							
		Drawable month10 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 10, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 10, 1 );
							
		Drawable month11 = new BitmapDrawable(getCalendarbyMonth());
		
		this.cursor.set( this.yearCal.get( Calendar.YEAR ), 11, 1 );
		this.today.set( this.yearCal.get( Calendar.YEAR ), 11, 1 );

		Drawable month12 = new BitmapDrawable(getCalendarbyMonth());
        
		// The legend gets the clamped-in-renderLegend count read from settings and the shift list
		// loaded above.
		Drawable legende = new BitmapDrawable(renderLegend(legendCount, sl));
		
	    // 3120 wide for three 960-px columns with 120-px gaps; 4461 high for four month rows
	    // (3840), the 571-px legend and a footer line.
	    this.result = Bitmap.createBitmap(3120, 4461, Bitmap.Config.RGB_565);
	    
	    Canvas canvas = new Canvas(this.result);
	    
	    //standard wert
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor( Color.parseColor("#FFFFFF") );										//weiss
        
        RectF rect = new RectF( 0, 0, 3120, 4461 );              //Rechteckenauswahl
        canvas.drawRoundRect(rect, 0, 0, paint);	
        
        //layout 0: monate spaltenweise, sonst zeilenweise
        if(this.layout == 0){            
	        
	        // Layout 0: the columns at x 0, 1080 and 2160 each hold four consecutive months at y
	        // 0, 960, 1920 and 2880.
	        month01.setBounds( 0, 0, 960, 960 );
	        month01.draw(canvas);
	        
	        month02.setBounds( 0, 960, 960, 1920 );
	        month02.draw(canvas);
	        
	        month03.setBounds( 0, 1920, 960, 2880 );
	        month03.draw(canvas);
	        
	        month04.setBounds( 0, 2880, 960, 3840 );
	        month04.draw(canvas);	
	        	        
	        month05.setBounds( 1080, 0, 2040, 960 );
	        month05.draw(canvas);
	        
	        month06.setBounds( 1080, 960, 2040, 1920 );
	        month06.draw(canvas);
	        
	        month07.setBounds( 1080, 1920, 2040, 2880 );
	        month07.draw(canvas);
	        
	        month08.setBounds( 1080, 2880, 2040, 3840 );
	        month08.draw(canvas);   	        
	        
	        month09.setBounds( 2160, 0, 3120, 960 );
	        month09.draw(canvas);
	        
	        month10.setBounds( 2160, 960, 3120, 1920 );
	        month10.draw(canvas);
	        
	        month11.setBounds( 2160, 1920, 3120, 2880 );
	        month11.draw(canvas);
	        
	        month12.setBounds( 2160, 2880, 3120, 3840 );
	        month12.draw(canvas);
        
        }else{
        	
	        // Row-wise: January to March across the top row, then three months per row down to
	        // October to December.
	        month01.setBounds( 0, 0, 960, 960 );
	        month01.draw(canvas);
	        
	        month04.setBounds( 0, 960, 960, 1920 );
	        month04.draw(canvas);
	        
	        month07.setBounds( 0, 1920, 960, 2880 );
	        month07.draw(canvas);
	        
	        month10.setBounds( 0, 2880, 960, 3840 );
	        month10.draw(canvas);	
	        	        
	        month02.setBounds( 1080, 0, 2040, 960 );
	        month02.draw(canvas);
	        
	        month05.setBounds( 1080, 960, 2040, 1920 );
	        month05.draw(canvas);
	        
	        month08.setBounds( 1080, 1920, 2040, 2880 );
	        month08.draw(canvas);
	        
	        month11.setBounds( 1080, 2880, 2040, 3840 );
	        month11.draw(canvas);     	        
	        
	        month03.setBounds( 2160, 0, 3120, 960 );
	        month03.draw(canvas);
	        
	        month06.setBounds( 2160, 960, 3120, 1920 );
	        month06.draw(canvas);
	        
	        month09.setBounds( 2160, 1920, 3120, 2880 );
	        month09.draw(canvas);
	        
	        month12.setBounds( 2160, 2880, 3120, 3840 );
	        month12.draw(canvas);        	
        	
        }
        
		// The legend is drawn at its native 3000x571 size, 60 px in from each side and 10 px below
		// the last month row, so it is not scaled.
		legende.setBounds( 60, 3850, 3060, 4421 );
		legende.draw(canvas);	// legende unterhalb

		paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize( 50 );
        paint.setColor( this.context.getResources().getColor( R.color.color_text ) );
        
		// Footer at baseline 4436: credit line centered at x 1560, creation date right-aligned at
		// x 3110, user name left-aligned at x 10.
		canvas.drawText(this.context.getResources().getString(R.string.createdby) + " " + this.context.getResources().getString(R.string.app_name) + " App (Android)", 1560, 4436, paint);
        
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(this.formatDate(), 3110, 4436, paint);        
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(name, 10, 4436, paint);
				
        // The image is passed on through the result field, not this return value.
        return null;
		
	}//end result...
	
	//für den asynctask
	@Override
	protected String doInBackground(Void... params) {
				
		// Runs on the worker thread; the work only draws into bitmaps, and views are touched later
		// in onPostExecute.
		return buildWidget(params);
		
	}
	
	//die formatierung des datums
	public String formatDate() {
		
		// Formats the current date in the Europe/Berlin time zone by the datumformat setting: "1"
		// gives dd/MM/yyyy, "2" gives MM/dd/yyyy, and a missing or any other value gives
		// dd.MM.yyyy; day 5 of month 3 starts "05.03." in the default form.
		Calendar calendar = Calendar.getInstance();

		//TimeZone Einstellung auf das Cal Objekt
		calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		calendar.setFirstDayOfWeek(firstDayOfWeek);
		
		// Opens its own connection because buildWidget has already closed its one.
		RosterDatabase sdb = new RosterDatabase(this.context);
		
	    String dateFormat = sdb.getSetting("datumformat",widgetId);
	    
	    sdb.close();
		
		if(dateFormat == null){

			return  String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "." + 
					String.format("%02d", calendar.get(Calendar.MONTH)+1) + "." +
					Integer.toString(calendar.get(Calendar.YEAR));

		}

		if(dateFormat.toString().equals("1")){

			return  String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "/" + 
					String.format("%02d", calendar.get(Calendar.MONTH)+1) + "/" +
					Integer.toString(calendar.get(Calendar.YEAR));

		}

		if(dateFormat.toString().equals("2")){

			return  String.format("%02d", calendar.get(Calendar.MONTH)+1) + "/" + 
					String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "/" +
					Integer.toString(calendar.get(Calendar.YEAR));

		}

		return  String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "." + 
				String.format("%02d", calendar.get(Calendar.MONTH)+1) + "." +
				Integer.toString(calendar.get(Calendar.YEAR));

	}
	
	/**
	 * Maps a zero-based Calendar.MONTH value to its localized string resource; values outside 0 to
	 * 11 give an empty string.
	 */
	public String monthName(int m){
		
		String monatsname = "";
		
		switch (m+1) {
		
			case 1:
				monatsname = this.context.getResources().getString(R.string.monat_januar);	
			  break;
			  
			case 2:
				monatsname = this.context.getResources().getString(R.string.monat_februar);	
			  break;
			  
			case 3:
				monatsname = this.context.getResources().getString(R.string.monat_maerz);
			  break;
	
			case 4:
				monatsname = this.context.getResources().getString(R.string.monat_april);	
			  break;
	
			case 5:
				monatsname = this.context.getResources().getString(R.string.monat_mai);	
			  break;
	
			case 6:
				monatsname = this.context.getResources().getString(R.string.monat_juni);	
			  break;
	
			case 7:
				monatsname = this.context.getResources().getString(R.string.monat_juli);	
			  break;
	
			case 8:
				monatsname = this.context.getResources().getString(R.string.monat_august);	
			  break;
	
			case 9:
				monatsname = this.context.getResources().getString(R.string.monat_september);
			  break;
	
			case 10:
				monatsname = this.context.getResources().getString(R.string.monat_oktober);	
			  break;
	
			case 11:
				monatsname = this.context.getResources().getString(R.string.monat_november);	
			  break;
	
			case 12:
				monatsname = this.context.getResources().getString(R.string.monat_dezember);	
			  break;			  
			  
		}//end switch
		
		return monatsname;
		
	}//end monatsname
		
	/**
	 * Looks up the duty for cursor's day and returns color as a decimal int string, shift subtitle
	 * and note label, in that order. Without a duty the color is noDutyColor and name and note are
	 * empty. If the lookup throws, the color falls back to noDutyColor and the note is cleared,
	 * while the name keeps anything assigned before the failure. The connection is closed in
	 * finally on every path.
	 */
	public String[] loadShiftInfo(){

		String shiftColorString = "";
		String shiftNameString = "";
		String shiftNoteString = "";
		
		//neue schicht erzeugen
        PlanRecord s = new PlanRecord();
		
		RosterDatabase sdb = new RosterDatabase(this.context);		

        String shiftDateString = formatDateKey( this.cursor.get( Calendar.DAY_OF_MONTH ), this.cursor.get( Calendar.MONTH )+1, this.cursor.get( Calendar.YEAR ) );

		try {
			
			s = sdb.getDutyByDate(shiftDateString, widgetId);

			if(s == null){				
				
		        shiftColorString = Integer.toString(noDutyColor);
		        shiftColor = String.valueOf(noDutyColor);
				
			}
			else{
		        // The group color is parsed first, so an unparseable color jumps to the catch
		        // before name and note are read.
		        shiftColorString = Color.parseColor( s.getGroup().getColor() ) + "";
		        shiftColor = s.getGroup().getColor();
		        shiftNameString = s.getGroup().getSubtitle();
		        shiftNoteString = s.getLabel();
		        
			}
						
		} catch (Exception e) {
						
			if(this.debug){
				Log.d("Dienstplan Widget", "getschicht Fehler");
			}

            shiftColorString = Integer.toString(noDutyColor);
            shiftNoteString = "";

		}					
		
		finally {
			sdb.close();
		}
		
		if(this.debug){
			Log.d("Dienstplan Widget", "getschicht " + shiftColorString);
		}
	    
		return new String[]{shiftColorString, shiftNameString, shiftNoteString};
		
	}//end loadshiftinfo()
	
    /**
     * Builds the lookup key as year, month and day joined by dots, with month and day padded to
     * two digits; month must be 1-based, so day 5, month 3 and year y give "y.03.05". Values of 10
     * or more are used as they are.
     */
    public String formatDateKey(int day, int month, int year) {
    	
    	String formatMonth = "";
    	String formatDay = "";
    	
    	if(month < 10){ formatMonth = "0"; }
    	if(day < 10){ formatDay = "0"; }
    	
    	return Integer.toString(year) + "." + formatMonth + Integer.toString(month) + "." +
    				formatDay + Integer.toString(day);
    	
    }
		
	/**
	 * Runs on the UI thread through onPostExecute; hands the finished bitmap to the activity, then
	 * dismisses the dialog.
	 */
	protected void showBitmap(String assets) {	
		
		this.yearActivity.showYearBitmap(result);
		this.dialog.dismiss();
		
	}//end show bitmap
	
	/**
	 * Base color for the day number: gray for padding days outside the displayed month, the
	 * Sunday/holiday color for Sundays, otherwise the normal text color. The month check comes
	 * first, so Sundays outside the month are gray.
	 */
	public int textColor(){
		
		//grau für schrift fuer andere monate
		if( cursor.get(Calendar.MONTH) !=  today.get(Calendar.MONTH) ){
			
			if(this.debug){
				Log.d("Dienstplan Widget","textcolor = grau");
			}

			return this.context.getResources().getColor( R.color.color_text_grau );
						
		}	
		
		if(this.cursor.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { 		
			
			if(this.debug){
				Log.d("Dienstplan Widget","textcolor = sonntag");
			}

			return this.context.getResources().getColor( R.color.color_son_feier );
			
		}
						
		if(this.debug){
			Log.d("Dienstplan Widget","textcolor = schwarz");
		}
				
		return this.context.getResources().getColor( R.color.color_text );
		
	}//end text color
	
	@Override
	protected void onPostExecute(String assets) {

		// Called on the UI thread after doInBackground returns; assets is always null here.
		showBitmap(assets);
	}	

}
