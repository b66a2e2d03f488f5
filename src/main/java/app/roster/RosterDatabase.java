/*
 * Stores a shift-roster app's data in one SQLite database through Android's SQLiteOpenHelper. The
 * tables hold shift types with colours and durations (dienste), dated roster entries (dienstplan),
 * per-user name/value settings (einstellungen), users, shift cycles and regional holiday periods
 * (ferien). Almost every public method takes the static lock, opens the database, runs its query
 * or write and closes it again before releasing the lock. Rows refer to each other only through
 * plain integer columns such as dienstplan.dienst_id and user_id, so deleting a shift or user
 * leaves rows that still point at it, and getShiftById then returns null for them. Durations are
 * stored as separate hour and minute integers and read back as an "hours.minutes" double, so 8 and
 * 5 become 8.05, which updateShift splits on the dot again. onCreate defines the schema, the
 * create and recreate methods rebuild single tables with the same definitions, and onUpgrade adds
 * missing columns after probing with columnExists.
 */
package app.roster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.mivarix.MeinDienstplan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Provides SQLite-based persistence for shift definitions, duty rosters,
 * user preferences and calendar synchronization metadata used by the application.
 */
public class RosterDatabase extends SQLiteOpenHelper   {
  
  /**
   * Used to read the schicht_01 to schicht_21 string resources for the default shift types and to
   * build the HolidayCalendar objects in countShiftDays and countMatchingDays.
   */
  private Context context = null;
  /**
   * Created once in the constructor and never reset, so it holds the instant this helper was
   * built. Write methods switch it to GMT and read its day, month and year for lastupdate, so
   * every stamp written through one instance comes from that same instant rather than from the
   * time of the write.
   */
  private Calendar calendar;
  /**
   * Static, so every RosterDatabase instance synchronizes on the same monitor. Each method opens,
   * uses and closes the database inside the block, so one thread's close cannot interleave with
   * another thread's open query. Nested calls such as getShiftById inside getTotalHours do not
   * block because Java monitors are reentrant.
   */
  public static final Object [] lock = new Object []{};
  
	public RosterDatabase(Context context) {
    // File meindplan.db at schema version 23. SQLiteOpenHelper calls onCreate for a new file and
    // onUpgrade when the stored version is lower. Every explicit branch in onUpgrade tests
    // newVersion==23, so raising this number sends every old version into the final else branch,
    // where only the generic column probe and the possible full recreate apply.
    super(context, "meindplan.db", null, 23);
    this.calendar = Calendar.getInstance();
    this.context = context;
  }

  //-- holen aller Ferientage eines Bundeslandes im Zeitraum
  public List getHolidayDates(String tag, String bland, String firstDay, String lastDay) {
    
    // Turns each matching holiday period of one region into its single days, formatted as
    // yyyy.MM.dd by formatDate. Periods arrive in start order and each adds the days from start
    // through ende inclusive. If two periods overlap, the same day is added twice and the list is
    // no longer strictly ascending across periods. An empty list means no period matched.
    List list = new ArrayList();
    
    synchronized (lock) {
        SQLiteDatabase db = getReadableDatabase();

        // A period is selected when it overlaps the inclusive range. start
        // and ende are INTEGER columns, so firstDay and lastDay must be numeric yyyyMMdd text for
        // affinity conversion to compare them as numbers. Whole periods are expanded below, so
        // returned days may lie outside the requested range.
        Cursor cursor = db.query(
            "ferien",
            new String[]{
                "_id",
                "land",
                "bland",
                "start",
                "ende"
            },
            "bland=? AND ((start BETWEEN ? AND ?) OR (ende BETWEEN ? AND ?) OR (start<? AND ende>?))",
            new String[] {
                String.valueOf(bland),
                String.valueOf(firstDay),
                String.valueOf(lastDay),
                String.valueOf(firstDay),
                String.valueOf(lastDay),
                String.valueOf(firstDay),
                String.valueOf(lastDay)
            },
            null,
            null,
            "start ASC"
        );

        if(cursor != null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()) {

                String land=cursor.getString(1);
                String bdland=cursor.getString(2);
                String from=cursor.getString(3);
                String to=cursor.getString(4);

                // start and ende are read as text and cut at fixed positions, so they must be
                // exactly the eight digits yyyyMMdd. A shorter value makes substring throw, while
                // non-digit characters inside the positions become 0 through parseIntOrZero.
                int fromYear=parseIntOrZero(from.substring(0, 4));
                int fromMonthOfYear=parseIntOrZero(from.substring(4, 6));
                int fromDayOfMonth=parseIntOrZero(from.substring(6, 8));

                int toYear=parseIntOrZero(to.substring(0, 4));
                int toMonthOfYear=parseIntOrZero(to.substring(4, 6));
                int toDayOfMonth=parseIntOrZero(to.substring(6, 8));

                // GregorianCalendar counts months from 0, hence the minus one. The instance uses
                // the device's default time zone, which does not matter here because only its date
                // fields are read back.
                Calendar holidayCursor = new GregorianCalendar(fromYear,fromMonthOfYear-1,fromDayOfMonth,0,0,0);

                String strHolidayCursor = "";
                String strHolidayTo = formatDate(toDayOfMonth, toMonthOfYear, toYear);
                
                // Each pass formats the current day, adds it and then advances, and the loop stops
                // once the string just added equals the formatted end date, so the end day is
                // included. Worked: start 20240730 and ende 20240802 add 2024.07.30, 2024.07.31,
                // 2024.08.01 and 2024.08.02. The empty starting string forces at least one pass,
                // so a one-day period yields exactly its start day.
                while(!strHolidayCursor.toString().equals(strHolidayTo.toString())){
                  strHolidayCursor=formatDate(holidayCursor.get(Calendar.DAY_OF_MONTH), holidayCursor.get(Calendar.MONTH)+1, holidayCursor.get(Calendar.YEAR));
                  list.add(strHolidayCursor);
                  // Setting DAY_OF_MONTH one past the month's last day relies on the calendar
                  // being lenient by default: 32 set on 31 July is normalised to 1 August at the
                  // next get.
                  holidayCursor.set(Calendar.DAY_OF_MONTH, holidayCursor.get(Calendar.DAY_OF_MONTH)+1);
                }

                cursor.moveToNext();
            } 
        }
        
        db.close();
        cursor.close();
        
    }
    
    return list;

  }

  /**
   * Builds yyyy.MM.dd with month and day padded to two digits and the year left as it is. Worked:
   * formatDate(2, 8, 2024) gives 2024.08.02. The separator positions match the ones countShiftDays
   * cuts out of datum.
   */
  private String formatDate(int day, int month, int year) {
    String strMonth="";
    String strDay="";
    if(month<10){
          strMonth="0";
    }
    if(day<10){
          strDay="0";
    }
    return Integer.toString(year)+"."+strMonth+Integer.toString(month)+"."+strDay+Integer.toString(day);
  }

  /**
   * Turns any parse failure, including a null argument, into 0 and writes the exception to the log
   * instead of throwing, so callers cannot tell a stored 0 from unreadable text. Worked: "8.05"
   * gives 8.05, while "null.05" from a NULL std column gives 0.
   */
  private double parseDoubleOrZero(String value) {
    try {
      return Double.parseDouble(value);
    } catch (Exception ex) {
      Log.e("Mein Dienstplan", ex.toString());
      return 0;
    }
  }

  /**
   * Integer version of the same contract. "0830" gives 830, while "" and "8.5" give 0 plus a log
   * entry. encodeDate, insertShift and updateShift rely on it never throwing.
   */
  private int parseIntOrZero(String value) {
    try {
      return Integer.parseInt(value);
    } catch (Exception ex) {
      Log.e("Mein Dienstplan", ex.toString());
      return 0;
    }
  }

  /**
   * Probes the schema with a zero-row SELECT and looks the name up among the cursor's column
   * names, so no data is read. Any error, such as a table that does not exist yet, counts as a
   * missing column. In onUpgrade that leads to an ALTER TABLE, which then fails on the absent
   * table. table is concatenated into the SQL and receives only the fixed table names written in
   * onUpgrade.
   */
  private boolean columnExists(SQLiteDatabase db, String table, String column) {
    try {
      Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
      return cursor.getColumnIndex(column) != -1;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Pads to two digits so minutes read as hundredths after the dot: 5 becomes "05" and thus 8.05
   * rather than 8.5. Values of 10 and above are returned as they are.
   */
  private String padTwoDigits(int value) {
    return (value < 10 ? "0" : "") + Integer.toString(value);
  }

  /**
   * Decides whether a day lies within the first currentRow weekdays, counted Monday=1 through
   * Sunday=7, and is not a holiday. Worked: currentRow 5 accepts Monday to Friday, and Saturday
   * fails because 5>=6 is false. A fractional 5.5 also stops at Friday. A holiday never counts,
   * whatever its weekday.
   */
  private boolean countsOnDay(Calendar dayCursor, double currentRow, boolean isHoliday) {
    boolean result = false;
    if(currentRow>=1 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY && isHoliday==false){
          result=true;
    } 
    if(currentRow>=2 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY && isHoliday==false){
          result=true;
    } 
    if(currentRow>=3 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY && isHoliday==false){
          result=true;
    } 
    if(currentRow>=4 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY && isHoliday==false){
          result=true;
    } 
    if(currentRow>=5 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY && isHoliday==false){
          result=true;
    } 
    if(currentRow>=6 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY && isHoliday==false){
          result=true;
    } 
    if(currentRow>=7 && dayCursor.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY && isHoliday==false){
          result=true;
    } 
    return result;
  }

  /**
   * Uses Calendar's DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is 7, not the Monday=1
   * scheme of countsOnDay, so shiftCode 2 selects non-holiday Mondays. Code 8 selects holidays on
   * any weekday. No weekday has the value 8, so code 8 never matches a non-holiday.
   */
  private boolean matchesShiftFilter(Calendar dayCursor, int shiftCode, boolean isHoliday) {
    if((shiftCode==8 && isHoliday)){
          return true;
    }
    return dayCursor.get(Calendar.DAY_OF_WEEK) == shiftCode && isHoliday==false;
  }

  //-- liefert das Datum des ersten Dienstes in der Datenbank
  public String getFirstDutyDate(int user_id) {
    
    // Returns the earliest datum of the user's roster in text order, which is chronological only
    // if all dates share one zero-padded format, or null when the user has no rows. user_id is
    // embedded as a quoted literal, and the column's INTEGER affinity turns '5' into 5 for the
    // comparison.
    String from=null;
    
    synchronized (lock) {
      
      SQLiteDatabase db = getReadableDatabase();
      
      Cursor cursor = db.query("dienstplan",
          new String[] { "datum" },
          "user_id='"+
          Integer.toString(user_id)+
          "'",
          null, null, null, "datum ASC");

        if(cursor != null && cursor.moveToFirst()){
          from = cursor.getString(0);
        }
        
        db.close();
        cursor.close();
    }
    
    return from;
  }
  
  //-- holen Einstellung mit übergebener ID
  public String getSetting(String setting, int user) {

    // Returns wert of the first row matching the setting name and user, or null when there is
    // none. insertSetting does not check for duplicates, so after a repeated insert the row
    // returned is whichever SQLite yields first, while updateSetting changes all of them.
    String return_value=null;
    
    synchronized (lock) {
      
    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query(
        "einstellungen",
        new String[]{
            "_id",
            "name",
            "wert",
            "user_id"
        },
        "name=? AND user_id=?",
        new String[] { String.valueOf(setting), String.valueOf(user) },
        null,
        null,
        null,
        null
    );

    if(cursor != null && cursor.moveToFirst()){
      
      //-- Daten auslesen
        return_value= cursor.getString(2);
    } 
    
    db.close();
    cursor.close();
    
    }
    
    return return_value;
  }
  
  //-- liste aller Krankheitstage von user_id
  public List getSickDates(int user_id) {

    // Collects the datum of every row the user has flagged krank=1. No ORDER BY is given, so the
    // order is whatever SQLite returns. No sick days gives an empty list, not null.
    List list = new ArrayList();
    
    synchronized (lock) {
      
    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query(
        "dienstplan",
        new String[]{
            "_id",
            "datum",
            "krank"
        },
        "krank=? AND user_id=?",
        new String[] { String.valueOf(1), String.valueOf(user_id) },
        null,
        null,
        null,
        null
    );

    if(cursor != null && cursor.moveToFirst()){
      
      //-- Daten auslesen
        while(!cursor.isAfterLast()) {
            list.add(cursor.getString(1));
            cursor.moveToNext();
        } 
    } 
    
    db.close();
    cursor.close();
    
    }

    return list;

  }

  //-- liefert das Datum des letzten Dienstes in der Datenbank
  public String getLastDutyDate(int user_id) {

    // Works like getFirstDutyDate with descending order, so the first row holds the latest datum
    // in text order. Returns null for a user without rows.
    String from=null;
    
    synchronized (lock) {

      SQLiteDatabase db = getReadableDatabase();
      
      Cursor cursor = db.query("dienstplan",
          new String[] { "datum" },
          "user_id='"+
          Integer.toString(user_id)+
          "'",
          null, null, null, "datum DESC");

        if(cursor != null && cursor.moveToFirst()){
          from = cursor.getString(0);
        }

        db.close();
        cursor.close();
      
    }
    
    return from;
  }
  
  /**
   * Sums the nominal hours of the shift each roster row refers to, not the hours stored on the row
   * itself. The pair "0","0" removes the date limit; otherwise both bounds are inclusive and
   * compared as text with datum, so they must use its format. Free, sick and vacation rows are
   * counted too, unlike in getWorkedHours. The result is 0.0, never null, when nothing matches.
   */
  public Double getTotalHours(String startDate, String endDate, int user_id) {
    
      Double amount = 0.0;
      
      synchronized (lock) {
        
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;
        
        // Only both values being "0" selects the unbounded query. A single "0" goes into the
        // ranged query as an ordinary text bound.
        if(startDate.toString().equals("0") && endDate.toString().equals("0")){
          cursor = db.query(
                  "dienstplan",
                  new String[]{
                      "dienst_id"
                  },
                  "user_id='"+
                  Integer.toString(user_id)+
                  "'",
                  null,
                  null,
                  null,
                  "datum ASC"
              );
        }else{
          cursor = db.query(
                  "dienstplan",
                  new String[]{
                      "dienst_id"
                  },
                  "user_id='"+
                  Integer.toString(user_id)+
                  "' AND datum>=? AND datum<=?",
                  new String[] { String.valueOf(startDate), String.valueOf(endDate) },
                  null,
                  null,
                  "datum ASC"
              );
        }

        if(cursor != null && cursor.moveToFirst()){

            while(!cursor.isAfterLast()) {
                
                // Each row runs its own query through getShiftById. A dienst_id whose shift was
                // deleted yields null, so that row adds nothing.
                ShiftData shift=getShiftById(cursor.getInt(0));
                
                if(shift!=null){
                Double hours=shift.getHours();
                
                // Shift hours are decimal hours (the shift editor writes 8:30 as 8.5), so 8.5 plus
                // 7.75 gives 16.25, 16 h 15.
                amount=amount+hours;
                }
                
                cursor.moveToNext();
            } 
        } 
        
        db.close();
        cursor.close();
        
      }
      
      return amount;
  }
  
  /**
   * Loads the first roster row for the date and user and resolves its shift through getShiftById,
   * which is null if that shift was deleted. Returns null when the date has no entry. The
   * constructor arguments follow the projection index by index, so inserting a column means
   * shifting every later index. cal_id is not selected here; getCalendarId reads it separately.
   */
  public PlanRecord getDutyByDate(String searchDate, int user_id) {
    
    PlanRecord record=null;
    
    synchronized (lock) {
      
      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "dienstplan",
          new String[]{
              "_id",
              "datum",
              "dienst_id",
              "lastupdate",
              "user_id",
              "std",
              "min",
              "bemerkung",
              "syncdatum",
              "kstd",
              "kmin",
              "gstd",
              "gmin",
              "psstd",
              "psmin",
              "pgstd",
              "pgmin",
              "frei",
              "krank",
              "urlaub"
          },
          "datum=? AND user_id=?",
          new String[] { String.valueOf(searchDate), String.valueOf(user_id) },
          null,
          null,
          null,
          null
      );
      
      if(cursor != null && cursor.moveToFirst()){

        //-- Initialisieren der Klasse mit gefundenen Werten
        ShiftData shift=getShiftById(cursor.getInt(2));
        
        record = new PlanRecord(
              cursor.getInt(0),
              cursor.getString(1),
              shift,
              cursor.getString(3),
              cursor.getInt(4),
              cursor.getInt(5),
              cursor.getInt(6),
              cursor.getString(7),
              cursor.getLong(8),
              cursor.getInt(9),
              cursor.getInt(10),
              cursor.getInt(11),
              cursor.getInt(12),
              cursor.getInt(13),
              cursor.getInt(14),
              cursor.getInt(15),
              cursor.getInt(16),
              cursor.getInt(17),
              cursor.getInt(18),
              cursor.getInt(19)
        );

      }

      db.close();
      cursor.close();
    }
    
    return record;
  }
  
  /**
   * Reads krank of one roster row by _id. The result is 0 both for an unflagged row and for an id
   * that does not exist, so it cannot serve as an existence test.
   */
  public int getSickFlag(int id) {
      
      int krank=0;
      
      synchronized (lock) {
        
      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "dienstplan",
          new String[]{
              "_id",
              "datum",
              "krank"
          },
          "_id=?",
          new String[] { String.valueOf(id) },
          null,
          null,
          null,
          null
      );

      if(cursor != null && cursor.moveToFirst()){
        
          krank = cursor.getInt(2);

      }
      
      db.close();
      cursor.close();
      
    }
      
    return krank;
  }
  
  /**
   * Returns the stored std and min of the user's entry on a date as TimeTotals(_id, std, min), or
   * null when there is no entry. "?AND" without a space still parses as a parameter followed by
   * AND.
   */
  public TimeTotals getDutyTime(String searchDate, int user_id) {
    
      TimeTotals dienstZeit=null;
      
      synchronized (lock) {
        
      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "dienstplan",
          new String[]{
              "_id",
              "std",
              "min"
          },
          "user_id=?AND datum=?",
          new String[] { String.valueOf(user_id), String.valueOf(searchDate) },
          null,
          null,
          null,
          null
      );
      
      if(cursor != null && cursor.moveToFirst()){
        dienstZeit = new TimeTotals(
              cursor.getInt(0),
              cursor.getInt(1),
              cursor.getInt(2)
        );
      } 
      
      db.close();
      cursor.close();
      
    }
      
      return dienstZeit;
  }
  
  /**
   * Works like getSickFlag for the urlaub column: unflagged rows and unknown ids both give 0.
   */
  public int getVacationFlag(int id) {
      
      int urlaub=0;
      
      synchronized (lock) {

      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "dienstplan",
          new String[]{
              "_id",
              "datum",
              "urlaub"
          },
          "_id=?",
          new String[] { String.valueOf(id) },
          null,
          null,
          null,
          null
      );

      if(cursor != null && cursor.moveToFirst()){
        
          urlaub = cursor.getInt(2);

      }
      
      db.close();
      cursor.close();
      
    }
      
      return urlaub;
  }
  
  //-- holen Schichtzyklus von user_id
  public String getShiftCycle(String bez, int user_id) {
    
    // Returns the schichten text of a shift-cycle row owned by the user, or null if the user has
    // none. The selection uses only user_id, so with several cycles for one user the row SQLite
    // returns first is used.
    String schichten=null;
    
    synchronized (lock) {
      
      SQLiteDatabase db = getReadableDatabase();
      
      Cursor cursor = db.query(
          "schichtzyklen",
          new String[]{
              "_id",
              "name",
              "schichten",
              "user_id"
          },
          "user_id=?",
          new String[] { String.valueOf(user_id) },
          null,
          null,
          null,
          null
      );

      if(cursor != null && cursor.moveToFirst()){
          
          schichten= cursor.getString(2);
          
      } 
      
      db.close();
      cursor.close();
    }

    return schichten;
    
  }

  //-- Summe der Arbeitsstunden ohne Krankheits- und Urlaubstage
  public Double getWorkedHours(String startDate, String endDate, int user_id) {
    
    // Adds up the hours stored on the roster rows themselves, skipping rows flagged sick or
    // vacation but keeping free days. It uses the same "0","0" convention and the same inclusive
    // text range as getTotalHours. Returns 0.0 when nothing matches.
    Double amount = 0.0;
    
    synchronized (lock) {
      
      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor;
      
      if(startDate.toString().equals("0") && endDate.toString().equals("0")){
        cursor = db.query(
                "dienstplan",
                new String[]{
                        "std",
                        "min",
                        "krank",
                        "urlaub"
                },
                "user_id='"+
                Integer.toString(user_id)+
                "'",
                null,
                null,
                null,
                "datum ASC"
            );
      }else{
        cursor = db.query(
                "dienstplan",
                new String[]{
                        "std",
                        "min",
                        "krank",
                        "urlaub"
                },
                "user_id='"+
                Integer.toString(user_id)+
                "' AND datum>=? AND datum<=?",
                new String[] { String.valueOf(startDate), String.valueOf(endDate) },
                null,
                null,
                "datum ASC"
            );
      }
      
      if(cursor != null && cursor.moveToFirst()){

          while(!cursor.isAfterLast()) {

              
              // Each row contributes std.mm read as a decimal: std 7 and min 45 give "7.45",
              // parsed as 7.45. A NULL std makes the text "null.45", which parses to 0 and is
              // logged.
              String mins=padTwoDigits(cursor.getInt(1));
              
              String concat=cursor.getString(0)+"."+mins;
              
              // A row is excluded only when krank or urlaub equals 1; any other value, including
              // the column default 0, keeps it in the sum.
              if(cursor.getInt(2)!=1 && cursor.getInt(3)!=1){
                amount=amount+parseDoubleOrZero(concat);
              }
              
              cursor.moveToNext();
          } 
      }
      
      db.close();
      cursor.close();
    }
    
    return amount;
  }
  
  /**
   * Works like getSickDates for urlaub=1: dates in unspecified order, and an empty list when there
   * are none.
   */
  public List getVacationDates(int user_id) {
    
    List list = new ArrayList();
    
    synchronized (lock) {

      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "dienstplan",
          new String[]{
              "_id",
              "datum",
              "urlaub"
          },
          "urlaub=? AND user_id=?",
          new String[] { String.valueOf(1), String.valueOf(user_id) },
          null,
          null,
          null,
          null
      );
      
      if(cursor != null && cursor.moveToFirst()){
        
        //-- Daten auslesen
          while(!cursor.isAfterLast()) {
              list.add(cursor.getString(1));
              cursor.moveToNext();
          } 
      } 
      
      db.close();
      cursor.close();
    }
    
    return list;
  }
  
  //-- liste aller Benutzer
  public List getUsers() {
    
      // Returns all users as TeamEntry objects sorted by name. getAllUsers returns the same rows
      // in _id order.
      List list = new ArrayList();
      
      synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("user",
                new String[] { "_id", "name" },
                null, null, null, null, "name ASC");

        if(cursor != null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()) {
                TeamEntry item=new TeamEntry();
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                list.add(item);
                cursor.moveToNext();
            } 
        } 
        
        db.close();
        cursor.close();
      }
      
      return list;
  }
  
  /**
   * Returns the name for a user id, or null once that user row has been deleted.
   */
  public String getUserName(int user_id) {
    
    String usr=null;
    
    synchronized (lock) {

      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "user",
          new String[]{
              "_id",
              "name"
          },
          "_id=?",
          new String[] { String.valueOf(user_id) },
          null,
          null,
          null,
          null
      );
      
      if(cursor != null && cursor.moveToFirst()){
          usr =  cursor.getString(1);
      }

      db.close();
      cursor.close();
      
    }
    
    return usr;
  }
  
  //-- Erstellen der vordefinierten Farbschemata
	public boolean insertDefaultShifts() {
  	
	  // Seeds 21 built-in shift types for user 1 from localised string resources. Each colour is
	  // given as three two-digit hex parts, and the last nine share 2F2F2F. Hours, times and
	  // position take the column defaults 0, NULL and 999. Each insertShiftType call takes the
	  // lock on its own, so another thread can write between the 21 inserts.
	  String schicht_01 = context.getResources().getString(R.string.schicht_01).toString();
	  String schicht_02 = context.getResources().getString(R.string.schicht_02).toString();
	  String schicht_03 = context.getResources().getString(R.string.schicht_03).toString();
	  String schicht_04 = context.getResources().getString(R.string.schicht_04).toString();
	  String schicht_05 = context.getResources().getString(R.string.schicht_05).toString();
	  String schicht_06 = context.getResources().getString(R.string.schicht_06).toString();
	  String schicht_07 = context.getResources().getString(R.string.schicht_07).toString();
	  String schicht_08 = context.getResources().getString(R.string.schicht_08).toString();
	  String schicht_09 = context.getResources().getString(R.string.schicht_09).toString();
	  String schicht_10 = context.getResources().getString(R.string.schicht_10).toString();
	  String schicht_11 = context.getResources().getString(R.string.schicht_11).toString();
	  String schicht_12 = context.getResources().getString(R.string.schicht_12).toString();
	  String schicht_13 = context.getResources().getString(R.string.schicht_13).toString();
	  String schicht_14 = context.getResources().getString(R.string.schicht_14).toString();
	  String schicht_15 = context.getResources().getString(R.string.schicht_15).toString();
	  String schicht_16 = context.getResources().getString(R.string.schicht_16).toString();
	  String schicht_17 = context.getResources().getString(R.string.schicht_17).toString();
	  String schicht_18 = context.getResources().getString(R.string.schicht_18).toString();
	  String schicht_19 = context.getResources().getString(R.string.schicht_19).toString();
	  String schicht_20 = context.getResources().getString(R.string.schicht_20).toString();
	  String schicht_21 = context.getResources().getString(R.string.schicht_21).toString();
  	
  	boolean check_01=insertShiftType(schicht_01,"FF","FF","00",1);
  	boolean check_02=insertShiftType(schicht_02,"FF","E5","00",1);
  	boolean check_03=insertShiftType(schicht_03,"33","66","FF",1);
  	boolean check_04=insertShiftType(schicht_04,"FF","D7","00",1);
  	boolean check_05=insertShiftType(schicht_05,"DA","A5","20",1);
  	boolean check_06=insertShiftType(schicht_06,"FF","8C","00",1);
  	boolean check_07=insertShiftType(schicht_07,"B2","22","22",1);
  	boolean check_08=insertShiftType(schicht_08,"B3","33","33",1);
  	boolean check_09=insertShiftType(schicht_09,"B4","44","44",1);
  	boolean check_10=insertShiftType(schicht_10,"7F","FF","D4",1);
  	boolean check_11=insertShiftType(schicht_11,"00","64","00",1);
  	boolean check_12=insertShiftType(schicht_12,"7F","FF","00",1);
  	boolean check_13=insertShiftType(schicht_13,"2F","2F","2F",1);
  	boolean check_14=insertShiftType(schicht_14,"2F","2F","2F",1);
  	boolean check_15=insertShiftType(schicht_15,"2F","2F","2F",1);
  	boolean check_16=insertShiftType(schicht_16,"2F","2F","2F",1);
  	boolean check_17=insertShiftType(schicht_17,"2F","2F","2F",1);
  	boolean check_18=insertShiftType(schicht_18,"2F","2F","2F",1);
  	boolean check_19=insertShiftType(schicht_19,"2F","2F","2F",1);
  	boolean check_20=insertShiftType(schicht_20,"2F","2F","2F",1);
  	boolean check_21=insertShiftType(schicht_21,"2F","2F","2F",1);

	  // insertShiftType returns true whenever it returns normally, so this conjunction is true
	  // unless one of the inserts throws, in which case the exception propagates instead.
	  return (check_01 && check_02 && check_03 && check_04 && check_05 && check_06
		        && check_07 && check_08 && check_09 && check_10 && check_11 && check_12
		        && check_13 && check_14 && check_15 && check_16 && check_17 && check_18
		        && check_19 && check_20 && check_21);

  }

  /**
   * Inserts a fully described shift and returns its new _id, or -1 when SQLiteDatabase.insert
   * reports an error. Numeric fields arrive as text and pass through parseIntOrZero, so "" or
   * "abc" becomes 0. Colours, times and texts are stored as given.
   */
  public long insertShift(String name, String colorH, String colorM, String colorD, String lastUpdate, String stdArr,
          String minArr, String startTime, String endTime, String remark, String note_arr, String orderby,
          String user_id, String location, String pStd, String pMin, String category){
    
    long row_id=0;
    
    synchronized (lock) {
      
      SQLiteDatabase db = getWritableDatabase();
      
  		//-- Sortierreihenfolge
  	  int orderBy=999;
  	  
      // An empty orderby falls back to 999, the same as the column default, which puts the shift
      // after every explicitly positioned one in getOrderedShiftsForUser. Non-numeric text becomes
      // 0 and sorts first.
      if(!orderby.toString().equals("")){
        orderBy=parseIntOrZero(orderby);
      }

      //-- Anlegen der Datensatzwerte für neue Schicht
      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("user_id", user_id);
      values.put("farbe_r", colorH);
      values.put("farbe_g", colorM);
      values.put("farbe_b", colorD);
      values.put("lastupdate", lastUpdate);
      values.put("std", parseIntOrZero(stdArr));
      values.put("min", parseIntOrZero(minArr));
      values.put("start", startTime);
      values.put("ende", endTime);
      values.put("pstd", parseIntOrZero(pStd));
      values.put("pmin", parseIntOrZero(pMin));
      values.put("bemerkung", remark);
      values.put("namekurz", note_arr);
      values.put("ort", location);
      values.put("kat", category);
      values.put("position", orderBy);

      row_id=db.insert("dienste", null, values);
      db.close();
      
    }
    
 	  return row_id;
	  
  }

  /**
   * Inserts a complete roster row from text values, and the INTEGER affinity of the columns turns
   * numeric text into integers. The result reports only whether dienst_id passed the check below:
   * any accepted value returns true whether or not the insert itself succeeded.
   */
  public boolean insertDutyRecord(String search_date, String dienst_id, String lastUpdate, String stdArr,
          String minArr, String user_id, String remark, String cal_id, String syncdatum, String kStdArr, String kMinArr,
          String gStdArr, String gMinArr, String psStdArr, String psMinArr, String pgStdArr, String pgMinArr, String frei,
          String krank, String urlaub){
    
    // The comparison is on exact text, so only "0" is refused and "00" is inserted. Refused rows
    // would anyway be ignored by getDutiesInRange, which skips dienst_id 0.
    if(!dienst_id.toString().equals("0")) {
        
      synchronized (lock) {
        SQLiteDatabase db = getWritableDatabase();
        
          //-- Anlegen der Datensatzwerte für neuen Dienst
          ContentValues values = new ContentValues();
          values.put("datum", search_date);
          values.put("dienst_id", dienst_id);
          values.put("lastupdate", lastUpdate);
          values.put("std", stdArr);
          values.put("min", minArr);
          values.put("user_id", user_id);
          values.put("bemerkung", remark);
          values.put("cal_id", cal_id);
          values.put("syncdatum", syncdatum);
          values.put("kstd", kStdArr);
          values.put("kmin", kMinArr);
          values.put("gstd", gStdArr);
          values.put("gmin", gMinArr);
          values.put("psstd", psStdArr);
          values.put("psmin", psMinArr);
          values.put("pgstd", pgStdArr);
          values.put("pgmin", pgMinArr);
          values.put("frei", frei);
          values.put("krank", krank);
          values.put("urlaub", urlaub);
          
          db.insert("dienstplan", null, values);
          db.close();
        
      }
      
        return true;
        
    } 
    
    return false;
  
  }

  //-- Hinzufügen Schicht
  public boolean insertShiftType(String bez, String colorArr, String colorMedium, String colorDark, int user_id) {
    
    // Minimal shift insert: only the name, owner, colour parts and lastupdate are set, so std and
    // min stay 0, start and ende NULL and position 999 until updateShift fills them. The row id is
    // not returned, so copyShiftPlan reads the user's shifts again to find the new rows. Only the
    // GMT zone affects the date read below; the first-day-of-week setting changes week fields,
    // which are not read.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    
    synchronized (lock) {
      SQLiteDatabase db = getWritableDatabase();
      
      int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    
        //-- Anlegen der Datensatzwerte für neue Schicht
        ContentValues values = new ContentValues();
        values.put("name", bez);
        values.put("user_id", user_id);
        values.put("farbe_r", colorArr);
        values.put("farbe_g", colorMedium);
        values.put("farbe_b", colorDark);
        values.put("lastupdate", lastUpdate);
        
        db.insert("dienste", null, values);
        db.close();
    }
    
      return true;
  }

  //-- Hinzufügen Ferien
  public boolean insertHoliday(ShiftSlot holiday) {
    
    // Adds one holiday period without checking for an identical one. getHolidayId matches on the
    // same four values, so it can detect an existing period before this is called.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
      
      int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    
        //-- Anlegen der Datensatzwerte für neue Ferien
        ContentValues values = new ContentValues();
        // ShiftSlot getters map to columns: getCountry to land, getRegion to bland, getStart to start
        // and getEnd to ende. getHolidayId and updateHoliday use the same mapping, so all three
        // must change together.
        values.put("land", holiday.getCountry());
        values.put("bland", holiday.getRegion());
        values.put("start", holiday.getStart());
        values.put("ende", holiday.getEnd());
        values.put("lastupdate", lastUpdate);
        
        db.insert("ferien", null, values);
        db.close();
      
    }
    
      return true;
  }

  //-- Hinzufügen Einstellung
  public boolean insertSetting(String setting, String value, int user) {
  
    // Appends a setting row unconditionally, so a second call with the same name and user creates
    // a duplicate. insertUser avoids that by asking getSetting first and switching to
    // updateSetting when a value exists.
    synchronized (lock) {
      SQLiteDatabase db = getWritableDatabase();
        //-- Anlegen der Datensatzwerte für neue Einstellung
        ContentValues values = new ContentValues();
        values.put("name", setting);
        values.put("wert", value);
        values.put("user_id", user);
        
        db.insert("einstellungen", null, values);
        db.close();
    }
    
      return true;
  }
  
  //-- Hinzufügen Dienst
  public boolean insertDuty(String search_date, int shift_id, int user_id, TimeTotals dienstZeit, String note, int flag) {
    
    // Inserts one roster day with shift id, hours, note and at most one status flag. The k, g, ps
    // and pg time columns, cal_id and syncdatum get their default 0. No existing row for the same
    // date is removed, so a second call adds another row, and getDutyByDate then returns whichever
    // comes first.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
      
      int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
      int frei=0;
      int krank=0;
      int urlaub=0;
      // Decodes flag as 1 free, 2 sick, 3 vacation. Any other value, such as 0, leaves all three
      // at 0. updateDutyStatus uses the same decoding.
      if(flag==1){
             frei=1;
      }else if(flag==2){
             krank=1;
      }else if(flag==3){
             urlaub=1;
      }
    
        //-- Anlegen der Datensatzwerte für neuen Dienst
        ContentValues values = new ContentValues();
        values.put("datum", search_date);
        values.put("dienst_id", shift_id);
        values.put("user_id", user_id);
        values.put("lastupdate", lastUpdate);
        // std and min take getOvertimeHours and getRestHours of the TimeTotals passed in, so
        // dienstZeit must not be null.
        values.put("std", dienstZeit.getOvertimeHours());
        values.put("min", dienstZeit.getRestHours());
        values.put("bemerkung", note);
        values.put("frei", frei);
        values.put("krank", krank);
        values.put("urlaub", urlaub);
        
        db.insert("dienstplan", null, values);
        db.close();
      
    }
    
      return true;
  }

  //-- Anlegen eines neuen Schichtzyklus
  public boolean insertShiftCycle(String bez, String cycleSchedule, int user_id) {
    
    // Stores a named cycle, with its schichten string kept unchanged as text. updateShiftCycle
    // later finds the row again by name and user.
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
    
        //-- Anlegen der Datensatzwerte für neuen Schichtzyklus
        ContentValues values = new ContentValues();
        values.put("name", bez);
        values.put("schichten", cycleSchedule);
        values.put("user_id", user_id);
        
        db.insert("schichtzyklen", null, values);
        db.close();

    }

      return true;
  }

  //-- Anlegen eines neuen Benutzers
  public int insertUser(String name) {
    //-- Neuer Benutzer
    int return_code=0;
    // The new id is read back with a name query rather than from insert's return value. If another
    // user already has this name, the id of whichever matching row SQLite returns first is used,
    // which may be the older user. If nothing matches, return_code stays 0.
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();

      //-- Anlegen der Datensatzwerte für neuen Benutzer
      ContentValues values = new ContentValues();
      values.put("name", name);
      db.insert("user", null, values);

      Cursor cursor = db.query(
              "user",
              new String[] { "_id" },
              "name=?",
              new String[] { String.valueOf(name) },
              null, null, null, null);

      if (cursor != null && cursor.moveToFirst()) {
          return_code = cursor.getInt(0);
      }

      db.close();
      cursor.close();
    }
    //-- Standardwerte speichern
    if(getSetting("calSync", return_code)!=null) {
      updateSetting("calSync", "NO", return_code);
    }else {
      insertSetting("calSync", "NO", return_code);
    }
    if(getSetting("legende_count", return_code)!=null) {
      updateSetting("legende_count", "21", return_code);
    }else {
      insertSetting("legende_count", "21", return_code);
    }
    return  return_code;
  }

  //-- liste aller Schichten
  public List getAllShifts() {
  
    // Returns every user's shifts as CalendarSettings in _id order. Hours, minutes and pause parts
    // stay as raw column text rather than being combined as in getShiftsForUser. Each getter uses
    // the projection index, so setNote receives bemerkung (10) and setRemark receives namekurz
    // (11). The pause setters read indexes 15 and 16 and run before the note setters.
    List list = new ArrayList();
    
    synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = db.query("dienste",
            	new String[] {
            		"_id",
            		"name",
            		"farbe_r",
            		"farbe_g",
            		"farbe_b",
            		"lastupdate",
            		"std",
            		"min",
            		"start",
            		"ende",
            		"bemerkung",
            		"namekurz",
            		"position",
            		"user_id",
            		"ort",
            		"pstd",
            		"pmin",
            		"kat"
            		},
                null, null, null, null, "_id ASC");

        if(cursor != null && cursor.moveToFirst()){
            
            while(!cursor.isAfterLast()) {
                
                CalendarSettings contact=new CalendarSettings();
                contact.setId(cursor.getInt(0));
                contact.setTitle(cursor.getString(1));
                contact.setColor(cursor.getString(2), cursor.getString(3), cursor.getString(4));
                contact.setLastUpdate(cursor.getString(5));
                contact.setHours(cursor.getString(6));
                contact.setMinutes(cursor.getString(7));
                contact.setStartTime(cursor.getString(8));
                contact.setEndTime(cursor.getString(9));
                contact.setPauseHours(cursor.getString(15));
                contact.setPauseMinutes(cursor.getString(16));
                contact.setNote(cursor.getString(10));
                contact.setRemark(cursor.getString(11));
                contact.setPosition(cursor.getInt(12));
                contact.setUserId(cursor.getInt(13));
                contact.setLocation(cursor.getString(14));
                contact.setCategory(cursor.getInt(17));
                list.add(contact);
              
                cursor.moveToNext();
            } 
        } 
        
        db.close();
        cursor.close();
      
    }
    
      return list;
  }

  //-- liste aller Schichten von user_id
  public List getShiftsForUser(int user_id) {
  
      // Loads one user's shifts in _id order as ShiftData. Colour parts are joined into "#RRGGBB",
      // so FF, E5 and 00 give #FFE500. setRemark receives lastupdate, setLimit position, setState
      // user_id and setSortOrder kat. copyShiftPlan passes getLimit and getSortOrder back to
      // updateShift as position and kat.
      List list = new ArrayList();
      
      synchronized (lock) {
        
          SQLiteDatabase db = getReadableDatabase();
          
          Cursor cursor = db.query(
                  "dienste",
                  new String[] {
                		  "_id",
                		  "name",
                		  "farbe_r",
                		  "farbe_g",
                		  "farbe_b",
                          "lastupdate",
                          "std",
                          "min",
                          "start",
                          "ende",
                          "bemerkung",
                          "namekurz",
                          "position",
                          "user_id",
                		  "ort",
                		  "pstd",
                		  "pmin",
                		  "kat"
                		  },
                  "user_id=?",
                  new String[] { String.valueOf(user_id) },
                  null,
                  null,
                  "_id ASC"
              );
  
          if(cursor != null && cursor.moveToFirst()){
              
              while(!cursor.isAfterLast()) {
                  
                  ShiftData shift=new ShiftData();
                  shift.setId(cursor.getInt(0));
                  shift.setName(cursor.getString(1));
                  shift.setColor("#"+cursor.getString(2)+cursor.getString(3)+cursor.getString(4));
                  shift.setRemark(cursor.getString(5));

                  // 8 hours and 5 minutes become "8.05" and 8.05. updateShift restores 8 and 5
                  // only if the minutes come back with two digits.
                  String mins=cursor.getString(6)+"."+padTwoDigits(cursor.getInt(7));
                  
                  shift.setHours(parseDoubleOrZero(mins));
                  
                  shift.setStartTime(cursor.getString(8));
                  shift.setEndTime(cursor.getString(9));
                  
                  String pauses=cursor.getString(15)+"."+padTwoDigits(cursor.getInt(16));
                  
                  // The pause is combined from pstd and pmin in the same h.mm way. A NULL pstd
                  // gives 0.
                  shift.setPause(parseDoubleOrZero(pauses));
                  
                  shift.setNote(cursor.getString(10));
                  shift.setSubtitle(cursor.getString(11));
                  shift.setLimit(cursor.getInt(12));
                  shift.setState(cursor.getInt(13));
                  shift.setLocation(cursor.getString(14));
                  shift.setSortOrder(cursor.getInt(17));

                  list.add(shift);
                
                  cursor.moveToNext();
              } 
          } 
          
          db.close();
          cursor.close();
      
      }
      
        return list;
    }

    //-- liste aller Termine
    public List getAllDuties() {
      
        // Returns the whole roster of every user as ShiftRecord objects in datum order. Each
        // setter receives the column at its projection index: setSize gets kstd and kmin, setRows
        // gstd and gmin, setMinute psstd, setHour psmin, setWeekday pgstd, setWeekNumber pgmin and
        // setDate frei, krank and urlaub.
        List list = new ArrayList();
        
        synchronized (lock) {

          SQLiteDatabase db = getReadableDatabase();
          
          Cursor cursor = db.query("dienstplan",
              	new String[] {
              			"_id",
              			"datum",
              			"dienst_id",
              			"lastupdate",
              			"std",
              			"min",
              			"user_id",
              			"cal_id",
              			"bemerkung",
              			"syncdatum",
              			"kstd",
              			"kmin",
              			"gstd",
              			"gmin",
              			"psstd",
              			"psmin",
              			"pgstd",
              			"pgmin",
              			"frei",
              			"krank",
              			"urlaub"
              			},
                  null, null, null, null, "datum ASC");
  
          if(cursor != null && cursor.moveToFirst()){
              
              while(!cursor.isAfterLast()) {
                  
                  final ShiftRecord item=new ShiftRecord();
                  item.setId(cursor.getInt(0));
                  item.setDutyDate(cursor.getString(1));
                  item.setShiftId(cursor.getInt(2));
                  item.setLastUpdate(cursor.getString(3));
                  item.setWorkedHours(cursor.getInt(4));
                  item.setWorkedMinutes(cursor.getInt(5));
                  item.setUserId(cursor.getInt(6));
                  // cal_id is read as text and parsed with Long.parseLong, which throws on NULL or
                  // non-numeric text. A row left at the column default gives 0.
                  item.setCalId(Long.parseLong(cursor.getString(7)));
                  item.setNote(cursor.getString(8));
                  item.setSyncDate(cursor.getLong(9));
                  item.setSize(cursor.getInt(10), cursor.getInt(11));
                  item.setRows(cursor.getInt(12), cursor.getInt(13));
                  item.setMinute(cursor.getInt(14));
                  item.setHour(cursor.getInt(15));
                  item.setWeekday(cursor.getInt(16));
                  item.setWeekNumber(cursor.getInt(17));
                  item.setDate(cursor.getInt(18), cursor.getInt(19), cursor.getInt(20));
                  list.add(item);
                  
                  cursor.moveToNext();
              } 
          } 
          
          db.close();
          cursor.close();
        }
        
          return list;
    }

  //-- liste aller Schichten von user_id sortiert nach position
  public List getOrderedShiftsForUser(int user_id) {
  
      // Uses the same mapping as getShiftsForUser but ordered by position. Small explicit
      // positions come first, then 998 as set by reassignShift, then the default 999. Equal
      // positions come back in no guaranteed order.
      List list = new ArrayList();
      
      synchronized (lock) {

          SQLiteDatabase db = getReadableDatabase();
          
          Cursor cursor = db.query("dienste",
                  new String[] {
                		  "_id",
                		  "name",
                		  "farbe_r",
                		  "farbe_g",
                		  "farbe_b",
                          "lastupdate",
                          "std",
                          "min",
                          "start",
                          "ende",
                          "bemerkung",
                          "namekurz",
                          "position",
                          "user_id",
                		  "ort",
                		  "pstd",
                		  "pmin",
                		  "kat"
                		  },
                  "user_id=?",
                  new String[] { String.valueOf(user_id) },
                  null,
                  null,
                  "position ASC"
              );
  
          if(cursor != null && cursor.moveToFirst()){
              
              while(!cursor.isAfterLast()) {
                  
                  ShiftData shift=new ShiftData();
                  shift.setId(cursor.getInt(0));
                  shift.setName(cursor.getString(1));
                  shift.setColor("#"+cursor.getString(2)+cursor.getString(3)+cursor.getString(4));
                  shift.setRemark(cursor.getString(5));

                  String mins=cursor.getString(6)+"."+padTwoDigits(cursor.getInt(7));
                  
                  shift.setHours(parseDoubleOrZero(mins));

                  String pause=cursor.getString(15)+"."+padTwoDigits(cursor.getInt(16));
                  
                  shift.setPause(parseDoubleOrZero(pause));
                  
                  shift.setStartTime(cursor.getString(8));
                  shift.setEndTime(cursor.getString(9));
                  shift.setNote(cursor.getString(10));
                  shift.setSubtitle(cursor.getString(11));
                  shift.setLimit(cursor.getInt(12));
                  shift.setLocation(cursor.getString(14));
                  shift.setState(cursor.getInt(13));
                  shift.setSortOrder(cursor.getInt(17));
                
                  list.add(shift);
                
                  cursor.moveToNext();
              } 
          } 
          
          db.close();
          cursor.close();
      }

        return list;
    }
  
  //-- liste aller Einstellungen
  public List getAllSettings() {
  
    // Returns all settings of all users as LegendItem objects in _id order. setPosition receives
    // _id, setLabel the setting name, setColor the value and setWeight user_id.
    List list = new ArrayList();

    synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = db.query("einstellungen",
            	new String[] {
            		"_id",
            		"name",
            		"wert",
            		"user_id"
            		},
                null, null, null, null, "_id ASC");

        if(cursor != null && cursor.moveToFirst()){
            
            while(!cursor.isAfterLast()) {
                
                LegendItem contact=new LegendItem();
                contact.setPosition(cursor.getInt(0));
                contact.setLabel(cursor.getString(1));
                contact.setColor(cursor.getString(2));
                contact.setWeight(cursor.getInt(3));
                list.add(contact);
              
                cursor.moveToNext();
            } 
        } 
        
        db.close();
        cursor.close();
    }
    
      return list;
  }
  
  //-- Konvertiert das übergebene Datum in eine Zahl der Form JJJJMMTT
  public int encodeDate(int day, int month, int year) {
    
      // Pads month and day to two digits and parses the joined text. Worked: encodeDate(5, 3,
      // 2024) gives "2024"+"03"+"05" and thus 20240305. A negative month or day produces text such
      // as "20240-105" that cannot be parsed, so the result is 0.
      String strMonth="";
      String strDay="";
      if(month<10){
        strMonth="0";
      }
      if(day<10){
        strDay="0";
      }
      return parseIntOrZero(Integer.toString(year)+strMonth+Integer.toString(month)+strDay+Integer.toString(day));
  }
  
  //-- liste aller Schichtzyklen
  public List getAllShiftCycles() {
  
      // Returns every user's shift cycles as Holiday objects, with no ORDER BY. setStart receives
      // schichten, setPriority user_id and setEnd bemerkung.
      List list = new ArrayList();
      
      synchronized (lock) {

          SQLiteDatabase db = getReadableDatabase();
          
          Cursor cursor = db.query("schichtzyklen",
              	new String[] {
              		"_id",
              		"name",
              		"schichten",
              		"user_id",
              		"bemerkung"
              		},
                  null, null, null, null, null);
  
          if(cursor != null && cursor.moveToFirst()){
              
              while(!cursor.isAfterLast()) {
                  
                  Holiday contact=new Holiday();
                  contact.setId(cursor.getInt(0));
                  contact.setName(cursor.getString(1));
                  contact.setStart(cursor.getString(2));
                  contact.setPriority(cursor.getInt(3));
                  contact.setEnd(cursor.getString(4));
                  list.add(contact);
                
                  cursor.moveToNext();
              } 
          } 
          
          db.close();
          cursor.close();
      }
      
        return list;
    }
  
  //-- liste aller Benutzer
  public List getAllUsers() {
  
      // Returns the same TeamEntry list as getUsers, ordered by _id instead of by name.
      List list = new ArrayList();
      
      synchronized (lock) {

          SQLiteDatabase db = getReadableDatabase();
          
          Cursor cursor = db.query("user",
                  new String[] { "_id", "name" },
                  null, null, null, null, "_id ASC");

          if(cursor != null && cursor.moveToFirst()){
              while(!cursor.isAfterLast()) {
                  TeamEntry item=new TeamEntry();
                  item.setId(cursor.getInt(0));
                  item.setName(cursor.getString(1));
                  list.add(item);
                  cursor.moveToNext();
              } 
          } 
          
          db.close();
          cursor.close();
      }
      
        return list;
    }
  
  //-- holen Ferien ID
  public int getHolidayId(ShiftSlot holiday) {

    // Finds a holiday period by exact equality on country, region, start and end, and returns its
    // _id or 0. AUTOINCREMENT ids start at 1, so 0 only ever means not found. start and ende
    // compare numerically through INTEGER affinity, so getStart and getEnd must give the same
    // yyyyMMdd values that were inserted.
    int return_value=0;
    
    synchronized (lock) {
      
    SQLiteDatabase db = getReadableDatabase();
    
    Cursor cursor = db.query(
        "ferien",
        new String[]{
            "_id"
        },
        "land=? AND bland =? AND start =? AND ende =?",
        new String[] { 
            String.valueOf(holiday.getCountry()), 
            String.valueOf(holiday.getRegion()), 
            String.valueOf(holiday.getStart()),
            String.valueOf(holiday.getEnd())
        },
        null,
        null,
        null,
        null
    );
    
    if(cursor != null && cursor.moveToFirst()){
      
      //-- Daten auslesen
        return_value = cursor.getInt(0);
        
    } 
    
    db.close();
    cursor.close();
    
    }
    
    return return_value;
    
  }

  /**
   * Gives user_id the 21 default shift types. When user_id_src is not 0, it then overwrites the
   * destination's shifts with the source user's shifts by list position. Both lists come from
   * getShiftsForUser in _id order, so the nth source shift lands on the nth destination shift,
   * including shifts the destination owned before this call. The result reflects only the default
   * inserts.
   */
  public boolean copyShiftPlan(int user_id, int user_id_src) {
  
    String schicht_01 = context.getResources().getString(R.string.schicht_01).toString();
    String schicht_02 = context.getResources().getString(R.string.schicht_02).toString();
    String schicht_03 = context.getResources().getString(R.string.schicht_03).toString();
    String schicht_04 = context.getResources().getString(R.string.schicht_04).toString();
    String schicht_05 = context.getResources().getString(R.string.schicht_05).toString();
    String schicht_06 = context.getResources().getString(R.string.schicht_06).toString();
    String schicht_07 = context.getResources().getString(R.string.schicht_07).toString();
    String schicht_08 = context.getResources().getString(R.string.schicht_08).toString();
    String schicht_09 = context.getResources().getString(R.string.schicht_09).toString();
    String schicht_10 = context.getResources().getString(R.string.schicht_10).toString();
    String schicht_11 = context.getResources().getString(R.string.schicht_11).toString();
    String schicht_12 = context.getResources().getString(R.string.schicht_12).toString();
    String schicht_13 = context.getResources().getString(R.string.schicht_13).toString();
    String schicht_14 = context.getResources().getString(R.string.schicht_14).toString();
    String schicht_15 = context.getResources().getString(R.string.schicht_15).toString();
    String schicht_16 = context.getResources().getString(R.string.schicht_16).toString();
    String schicht_17 = context.getResources().getString(R.string.schicht_17).toString();
    String schicht_18 = context.getResources().getString(R.string.schicht_18).toString();
    String schicht_19 = context.getResources().getString(R.string.schicht_19).toString();
    String schicht_20 = context.getResources().getString(R.string.schicht_20).toString();
    String schicht_21 = context.getResources().getString(R.string.schicht_21).toString();
    
    boolean check_01=insertShiftType(schicht_01,"FF","FF","00",user_id);
    boolean check_02=insertShiftType(schicht_02,"FF","E5","00",user_id);
    boolean check_03=insertShiftType(schicht_03,"33","66","FF",user_id);
    boolean check_04=insertShiftType(schicht_04,"FF","D7","00",user_id);
    boolean check_05=insertShiftType(schicht_05,"DA","A5","20",user_id);
    boolean check_06=insertShiftType(schicht_06,"FF","8C","00",user_id);
    boolean check_07=insertShiftType(schicht_07,"B2","22","22",user_id);
    boolean check_08=insertShiftType(schicht_08,"B3","33","33",user_id);
    boolean check_09=insertShiftType(schicht_09,"B4","44","44",user_id);
    boolean check_10=insertShiftType(schicht_10,"7F","FF","D4",user_id);
    boolean check_11=insertShiftType(schicht_11,"00","64","00",user_id);
    boolean check_12=insertShiftType(schicht_12,"7F","FF","00",user_id);
    boolean check_13=insertShiftType(schicht_13,"2F","2F","2F",user_id);
    boolean check_14=insertShiftType(schicht_14,"2F","2F","2F",user_id);
    boolean check_15=insertShiftType(schicht_15,"2F","2F","2F",user_id);
    boolean check_16=insertShiftType(schicht_16,"2F","2F","2F",user_id);
    boolean check_17=insertShiftType(schicht_17,"2F","2F","2F",user_id);
    boolean check_18=insertShiftType(schicht_18,"2F","2F","2F",user_id);
    boolean check_19=insertShiftType(schicht_19,"2F","2F","2F",user_id);
    boolean check_20=insertShiftType(schicht_20,"2F","2F","2F",user_id);
    boolean check_21=insertShiftType(schicht_21,"2F","2F","2F",user_id);
    
    boolean return_value=(
            check_01 && 
            check_02 && 
            check_03 &&
            check_04 &&
            check_05 &&
            check_06 &&
            check_07 &&
            check_08 &&
            check_09 &&
            check_10 &&
            check_11 &&
            check_12 &&
            check_13 &&
            check_14 &&
            check_15 &&
            check_16 &&
            check_17 &&
            check_18 &&
            check_19 &&
            check_20 &&
            check_21
    );

    // When the source has more shifts than the destination, extra placeholder shifts using the
    // schicht_21 name are added one by one until the counts match. Worked: 21 destination and 24
    // source shifts add three. The destination list is then reloaded so the new ids are included.
    if(return_value && user_id_src!=0){
      List listDest = getShiftsForUser(user_id);
      List listSrc = getShiftsForUser(user_id_src);
      int count=listDest.size();
      while(listSrc.size()>count){
        insertShiftType(schicht_21,"2F","2F","2F",user_id);
        count=count+1;
      }
      listDest = getShiftsForUser(user_id);
      for(int c=0;c<listSrc.size();c++){
          // Colours are fetched as raw parts from the source row because getShiftsForUser puts
          // only the joined #RRGGBB string into ShiftData, while updateShift takes the three parts
          // separately.
          ShiftColor colors = getShiftColors(((ShiftData)listSrc.get(c)).getId());
          if(c<=listDest.size()){
          // Hours and pause go back to text with two decimals under Locale.ROOT, so the separator
          // is always a dot: 8.05 becomes "8.05", which updateShift splits into 8 and 5. A decimal
          // comma would give one part and store 0 minutes. getLimit goes back into position and
          // getSortOrder into kat. bemerkung is not carried over, because updateShift does not
          // write it.
          updateShift(
                  ((ShiftData)listSrc.get(c)).getName(),
                  colors.getRed(),
                  colors.getGreen(),
                  colors.getBlue(),
                  ((ShiftData)listDest.get(c)).getId(),
                  ((ShiftData)listSrc.get(c)).getStartTime(),
                  ((ShiftData)listSrc.get(c)).getEndTime(),
                  String.format(java.util.Locale.ROOT, "%.2f", ((ShiftData)listSrc.get(c)).getHours()),
                  ((ShiftData)listSrc.get(c)).getSubtitle(),
                  ((ShiftData)listSrc.get(c)).getLimit(),
                  ((ShiftData)listSrc.get(c)).getLocation(),
                  String.format(java.util.Locale.ROOT, "%.2f", ((ShiftData)listSrc.get(c)).getPause()),
                  user_id,
                  ((ShiftData)listSrc.get(c)).getSortOrder()
          );
          }
      }
    }
    
    return return_value;
  
  }

  //-- Zuweisen Dienst an neue Schicht
  public boolean reassignShift(int old_id, long new_id, int user_id) {
    
      // Moves every roster row of one user from shift old_id to new_id, stamps lastupdate and
      // gives the new shift position 998. The rows are selected first and then updated one by one
      // by _id through the handle from getReadableDatabase. SQLiteOpenHelper hands out the
      // writable database there unless opening it for writing fails.
      calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
      calendar.setFirstDayOfWeek(Calendar.MONDAY);
      int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

    synchronized (lock) {

      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
              "dienstplan",
              new String[]{
                      "_id",
                      "dienst_id",
                      "lastupdate",
                      "user_id",
              },
          "dienst_id=? AND user_id=?",
          new String[] { String.valueOf(old_id), String.valueOf(user_id) },
          null,
          null,
          null,
          null
      );
      
      if(cursor != null && cursor.moveToFirst()){
          while(!cursor.isAfterLast()) {
              String[] whereArgs = new String[] {
                String.valueOf(cursor.getInt(0))
              };
              ContentValues values = new ContentValues();
              values.put("dienst_id", new_id);
              values.put("lastupdate", lastUpdate);
              db.update("dienstplan", values,"_id=?", whereArgs);

              //-- Sortierreihenfolge
              values = new ContentValues();
              // Position 998 places the target just before shifts left at the default 999 in
              // getOrderedShiftsForUser. The same value is written once per moved row, and not at
              // all when the user had no rows on old_id.
              values.put("position", 998);
              db.update("dienste", values,"_id=?", new String[] { String.valueOf(new_id)});

              cursor.moveToNext();
          } 
      } 
    
      db.close();
      cursor.close();

    }
    
      return true;
  }
  
  //-- Löschen aller Schichten mit übergebener user_id
  public boolean deleteShiftsForUser(int user_id) {
  
    // Deletes only the user's dienste rows. Roster rows that reference them stay, so getShiftById
    // returns null for their dienst_id; getTotalHours skips those rows and getDutiesInRange passes
    // the null on as the record's group.
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
    
        db.delete( 
            "dienste",
            "user_id=?",
            new String[] { String.valueOf(user_id) }
        );
        
        db.close();
    }
      return true;
      
  }

  //-- Update Flags
  public boolean updateDutyFlags(int realDienstId, int dienstId, int frei, int krank, int urlaub, int user_id) {
    
    // For every roster row of the user on shift realDienstId, sets dienst_id to dienstId and
    // overwrites all three flags with the values passed in. Unlike insertDuty's single flag code,
    // this accepts any combination, so several flags can be 1 at once.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    
    int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

    synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                "dienstplan",
                new String[]{
                        "_id",
                        "dienst_id",
                        "lastupdate",
                        "frei",
                        "krank",
                        "urlaub",
                        "user_id",
                },
            "dienst_id=? AND user_id=?",
            new String[] { String.valueOf(realDienstId), String.valueOf(user_id) },
            null,
            null,
            null,
            null
        );
        
        if(cursor != null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()) {
                String[] whereArgs = new String[] {
                  String.valueOf(cursor.getInt(0))
                };
                ContentValues values = new ContentValues();
                values.put("dienst_id", dienstId);
                values.put("lastupdate", lastUpdate);
                values.put("frei", frei);
                values.put("krank", krank);
                values.put("urlaub", urlaub);
                db.update("dienstplan", values,"_id=?", whereArgs);
                cursor.moveToNext();
            } 
        } 
    
        db.close();
        cursor.close();

  }
    
      return true;
      
  }

  //-- Löschen Einstellungen von user_id
  public boolean deleteSettingsForUser(int user_id) {

      // Removes all settings of one user. A later getSetting returns null, and insertSetting is
      // then needed before updateSetting has any effect.
      synchronized (lock) {

          SQLiteDatabase db = getWritableDatabase();
    
        db.delete( 
            "einstellungen",
            "user_id=?",
            new String[] { String.valueOf(user_id) }
        );
        
        db.close();

    }
    
    return true;
  
  }

  //-- Löschen sämtlicher Tabellen
  public boolean dropAllTables() {
    
      // Resets the database by dropping six tables and rebuilding them empty through onCreate.
      // templates is not in the drop list, so onCreate's CREATE TABLE IF NOT EXISTS leaves it and
      // its rows as they were.
      SQLiteDatabase db = getWritableDatabase();
    
      db.execSQL("DROP TABLE IF EXISTS dienste");
      db.execSQL("DROP TABLE IF EXISTS dienstplan");
      db.execSQL("DROP TABLE IF EXISTS einstellungen");
      db.execSQL("DROP TABLE IF EXISTS user");
      db.execSQL("DROP TABLE IF EXISTS schichtzyklen");
      db.execSQL("DROP TABLE IF EXISTS ferien");
  
      onCreate(db);

      return true;

  }
  
  //-- Löschen Dienst auf übergebenes Datum
  public boolean deleteDutyOnDate(String date, int user_id) {
  
      // Deletes every roster row of the user whose datum equals this exact text, so duplicates for
      // the date go together. A date written in another format matches nothing and deletes
      // nothing.
      synchronized (lock) {

          SQLiteDatabase db = getWritableDatabase();

          db.delete(
              "dienstplan",
              "datum=? AND user_id=?",
              new String[] { String.valueOf(date), String.valueOf(user_id) }
          );

          db.close();

      }

      return true;

  }

  //-- Update cal_id
  public boolean setCalendarId(int id, long cal_id) {
  
    // Stores a calendar event id on one roster row by _id. getCalendarId and getAllDuties read it
    // back, and rows never set keep the column default 0.
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
    
        //-- Update Dienst
        ContentValues values = new ContentValues();
        values.put("cal_id", cal_id);
        db.update("dienstplan", values,
            "_id=?", new String[] { String.valueOf(id) });
        db.close();

    }
    
    return true;
  
  }

  //-- Löschen eines Benutzers
  public boolean deleteUser(int id) {
  
    // Removes only the user row. Shifts, roster entries and settings carrying that user_id remain
    // unless deleteShiftsForUser and deleteSettingsForUser are also called.
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
    
        db.delete( 
            "user",
            "_id=?",
            new String[] { String.valueOf(id) }
        );
        
        db.close();
        
    }
    
    return true;
  
  }
  
  //-- Modifizieren Schicht
  public boolean updateShift(String name, String colorH, String colorM, String colorD, int id, String startTime,
          String endTime, String stdArr, String note_arr, int orderby, String location, String pAr, int user_id, int category) {

    // Rewrites every column of one shift except bemerkung, keyed by _id. stdArr and pAr carry
    // hours and minutes as "h.mm" text and are split on the dot rather than parsed as numbers, so
    // "8.30" means 8 h 30 and "8.3" means 8 h 3. Callers must therefore send two-digit minutes, as
    // copyShiftPlan does with %.2f. The values are assembled before the lock and only the update
    // runs inside it.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    
    int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    

        //-- Stunden und Minuten trennen
        ContentValues values = new ContentValues();
        String stdFinal="";
        String minFinal="";
        // split drops trailing empty strings: "8" and "8." give one part and 0 minutes, "." gives
        // no parts, and "8.30.1" gives three. Both of the last two cases fall back to 0 hours and
        // 0 minutes.
        String[] separated = stdArr.split("\\.");
        if(separated.length==2) {
            stdFinal=separated[0];
            minFinal=separated[1];
        }else if(separated.length==1) {
            stdFinal=separated[0];
            minFinal="0";
        }else {
            stdFinal="0";
            minFinal="0";
        }
        int hFinal=0;
        try {
            hFinal=parseIntOrZero(stdFinal);
        }catch(Exception e) {
            
        }
        int mFinal=0;
        try {
            mFinal=parseIntOrZero(minFinal);
        }catch(Exception e) {
            
        }
        
        String pStdFinal="";
        String pMinFinal="";
        // The pause text is split in the same way and stored as pstd and pmin. "0.45" gives 0 and
        // 45.
        String[] pArr = pAr.split("\\.");
        if(pArr.length==2) {
            pStdFinal=pArr[0];
            pMinFinal=pArr[1];
        }else if(pArr.length==1) {
            pStdFinal=pArr[0];
            pMinFinal="0";
        }else {
            pStdFinal="0";
            pMinFinal="0";
        }
        int hProtection=0;
        try {
            hProtection=parseIntOrZero(pStdFinal);
        }catch(Exception e) {
            
        }
        int mProtection=0;
        try {
            mProtection=parseIntOrZero(pMinFinal);
        }catch(Exception e) {
            
        }
        
        //-- Update Dienste
        values.put("name", name);
        values.put("user_id", user_id);
        values.put("farbe_r", colorH);
        values.put("farbe_g", colorM);
        values.put("farbe_b", colorD);
        values.put("lastupdate", lastUpdate);
        values.put("std", hFinal);
        values.put("min", mFinal);
        values.put("pstd", hProtection);
        values.put("pmin", mProtection);
        values.put("start", startTime);
        values.put("ende", endTime);
        values.put("namekurz", note_arr);
        values.put("position", orderby);
        values.put("ort", location);
        values.put("kat", category);
        
        synchronized (lock) {

            SQLiteDatabase db = getWritableDatabase();

            db.update("dienste", values,
                  "_id=?", new String[] { String.valueOf(id) });
            db.close();
            
            
        }
    
      return true;
  }

  //-- Rückstellen Schichttabelle
  public boolean createShiftTable(){
    // Drops dienste and recreates it empty with the same definition as onCreate, so the two copies
    // must stay identical for a reset table to match a fresh install. The DROP runs outside the
    // try, so its failure propagates. A failed CREATE is only logged and leaves no dienste table
    // behind.
    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();
      db.execSQL("DROP TABLE IF EXISTS dienste");
      try{
        db.execSQL("CREATE TABLE IF NOT EXISTS dienste (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
        + "user_id INTEGER DEFAULT 1,"
        + "farbe_r TEXT NOT NULL," + "farbe_g TEXT NOT NULL," + "farbe_b TEXT NOT NULL,"
        + "lastupdate INTEGER NOT NULL,"
        + "std INTEGER DEFAULT 0,"
        + "min INTEGER DEFAULT 0,"
        + "start TEXT NULL,"
        + "ende TEXT NULL,"
        + "pstd INTEGER DEFAULT 0,"
        + "pmin INTEGER DEFAULT 0,"
        + "bemerkung TEXT NULL,"
        + "namekurz TEXT NULL,"
        + "ort TEXT NULL,"
        + "kat INTEGER DEFAULT 0,"
        + "position INTEGER DEFAULT 999)");
      }catch(Exception ex){
    	  Log.e("Dienstplan", ex.getMessage());
      }
      db.close();
    }
    return true;
    }
  
  //-- Update Ferien
  public boolean updateHoliday(int id, ShiftSlot holiday) {
  
    // Overwrites one holiday period by _id with the same column mapping as insertHoliday. An
    // unknown id changes nothing and still returns true.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    
    int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    
      //-- neue Ferienwerte
      ContentValues values = new ContentValues();
      values.put("land", holiday.getCountry());
      values.put("bland", holiday.getRegion());
      values.put("start", holiday.getStart());
      values.put("ende", holiday.getEnd());
      values.put("lastupdate", lastUpdate);
      
      synchronized (lock) {

          SQLiteDatabase db = getWritableDatabase();
  
          db.update("ferien", values,
                "_id=?", new String[] { String.valueOf(id) });
          db.close();

      }
      
      return true;
  }

  //-- Rückstellen Terminetabelle
  public boolean createDutyTable(){
    
    // Empties the roster by dropping and recreating dienstplan with the column list from onCreate.
    // Every entry, along with its cal_id and syncdatum, is lost.
    synchronized (lock) {
  
      SQLiteDatabase db = getWritableDatabase();
      db.execSQL("DROP TABLE IF EXISTS dienstplan");
      try{
        db.execSQL("CREATE TABLE IF NOT EXISTS dienstplan (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "datum TEXT NOT NULL,"
          + "dienst_id INTEGER NOT NULL,"
          + "lastupdate INTEGER NOT NULL,"
          + "std INTEGER DEFAULT 0,"
          + "min INTEGER DEFAULT 0,"
          + "kstd INTEGER DEFAULT 0,"
          + "kmin INTEGER DEFAULT 0,"
          + "gstd INTEGER DEFAULT 0,"
          + "gmin INTEGER DEFAULT 0,"
          + "psstd INTEGER DEFAULT 0,"
          + "psmin INTEGER DEFAULT 0,"
          + "pgstd INTEGER DEFAULT 0,"
          + "pgmin INTEGER DEFAULT 0,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL,"
          + "cal_id INTEGER DEFAULT 0,"
          + "frei INTEGER DEFAULT 0,"
          + "krank INTEGER DEFAULT 0,"
          + "urlaub INTEGER DEFAULT 0,"
          + "syncdatum LONG DEFAULT 0)");
      }catch(Exception ex){
    	  Log.e("Dienstplan", ex.getMessage());
      }
      db.close();

    }
    
    return true;
    
  }
  
    //-- Update Einstellungen
    public boolean updateSetting(String bez, String wert, int user_id) {
    
        // Sets wert on every row with this name for the user. No row is created when none exists,
        // so a setting has to be written with insertSetting first; insertUser shows the
        // check-then-insert order.
        synchronized (lock) {

            SQLiteDatabase db = getWritableDatabase();
    
            //-- neuer Einstellungswert
            ContentValues values = new ContentValues();
            values.put("wert", wert);
        
            db.update("einstellungen", values,
                "name=? AND user_id=?", new String[] { String.valueOf(bez), String.valueOf(user_id) });
           
            db.close();
        }
        
        return true;
    
    }

    //-- Rückstellen Einstellungstabelle
    public boolean createSettingsTable(){

        // Recreates einstellungen empty with the onCreate definition, so every user's settings,
        // including the calSync and legende_count written by insertUser, are gone afterwards.
        synchronized (lock) {

            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS einstellungen");
            try {
              db.execSQL("CREATE TABLE IF NOT EXISTS einstellungen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
                  + "wert TEXT NOT NULL,"
                  + "user_id INTEGER DEFAULT 1)");
            }catch(Exception ex){
            	Log.e("Dienstplan", ex.getMessage());
            }
            db.close();

        }

        return true;

    }

  //-- Modifizieren Dienst-Status
  public boolean updateDutyStatus(String search_date, int shift_id, int id, String note, int flag) {
    
	    // Overwrites datum, shift, note and all three status flags of one roster row by _id,
	    // decoding flag as insertDuty does: 1 free, 2 sick, 3 vacation, anything else none. Hours
	    // and the k, g, ps and pg columns keep their values.
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    calendar.setFirstDayOfWeek(Calendar.MONDAY);
	    
	    int frei=0;
	    int krank=0;
	    int urlaub=0;
	    if(flag==1){
	           frei=1;
	    }else if(flag==2){
	           krank=1;
	    }else if(flag==3){
	           urlaub=1;
	    }
	    
	    synchronized (lock) {

            SQLiteDatabase db = getWritableDatabase();

            int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        
            //-- Update Dienst
            ContentValues values = new ContentValues();
            values.put("datum", search_date);
            values.put("dienst_id", shift_id);
            values.put("lastupdate", lastUpdate);
            values.put("bemerkung", note);
            values.put("frei", frei);
            values.put("krank", krank);
            values.put("urlaub", urlaub);

            db.update("dienstplan", values,
                  "_id=?", new String[] { String.valueOf(id) });
            db.close();

        }

      return true;

}

  //-- Rückstellen der Ferientabelle
  public boolean createHolidayTable(){
    
    // Recreates ferien empty with the onCreate definition. Ids restart, so values kept from
    // getHolidayId no longer refer to the same periods.
    synchronized (lock) {
      SQLiteDatabase db = getWritableDatabase();
      db.execSQL("DROP TABLE IF EXISTS ferien");
      try{
        db.execSQL("CREATE TABLE IF NOT EXISTS ferien (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "land TEXT NOT NULL,"
          + "bland TEXT NOT NULL,"
          + "start INTEGER DEFAULT 0,"
          + "ende INTEGER DEFAULT 0,"
          + "lastupdate INTEGER DEFAULT 0)");
      }catch(Exception ex){
    	  Log.e("Dienstplan", ex.getMessage());
      }
      db.close();
    }
    
    return true;
    
  }
  
  //-- Update Bemerkung
  public boolean updateDutyNote(String note, int id) {
    
	    // Replaces only the note of one roster row by _id and stamps lastupdate. Flags, shift and
	    // times are untouched.
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    calendar.setFirstDayOfWeek(Calendar.MONDAY);

      synchronized (lock) {

          SQLiteDatabase db = getWritableDatabase();

          int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        
          //-- Update Dienst
          ContentValues values = new ContentValues();
          values.put("lastupdate", lastUpdate);
          values.put("bemerkung", note);
          db.update("dienstplan", values,
                "_id=?", new String[] { String.valueOf(id) });
          db.close();

      }

      return true;
  }
  
  /**
   * Builds the schema on a fresh file: dienste, dienstplan, einstellungen, user, templates,
   * schichtzyklen and ferien. Each statement has its own try, so a failure is logged and the
   * remaining tables are still created. IF NOT EXISTS lets dropAllTables and onUpgrade call it on
   * a partly existing database. No rows are inserted here; insertDefaultShifts seeds the shift
   * types separately.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
      
    try{
      db.execSQL("CREATE TABLE IF NOT EXISTS dienste (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
       + "user_id INTEGER DEFAULT 1,"
         + "farbe_r TEXT NOT NULL," + "farbe_g TEXT NOT NULL," + "farbe_b TEXT NOT NULL,"
         + "lastupdate INTEGER NOT NULL,"
       + "std INTEGER DEFAULT 0,"
       + "min INTEGER DEFAULT 0,"
       + "start TEXT NULL,"
       + "ende TEXT NULL,"
       + "pstd INTEGER DEFAULT 0,"
       + "pmin INTEGER DEFAULT 0,"
       + "bemerkung TEXT NULL,"
       + "namekurz TEXT NULL,"
       + "ort TEXT NULL,"
       + "kat INTEGER DEFAULT 0,"
       + "position INTEGER DEFAULT 999)");
    }catch(Exception ex){
      Log.e("Dienstplan", ex.getMessage());
    }
    try{
      db.execSQL("CREATE TABLE IF NOT EXISTS dienstplan (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "datum TEXT NOT NULL,"
          + "dienst_id INTEGER NOT NULL,"
          + "lastupdate INTEGER NOT NULL,"
          + "std INTEGER DEFAULT 0,"
          + "min INTEGER DEFAULT 0,"
          + "kstd INTEGER DEFAULT 0,"
          + "kmin INTEGER DEFAULT 0,"
          + "gstd INTEGER DEFAULT 0,"
          + "gmin INTEGER DEFAULT 0,"
          + "psstd INTEGER DEFAULT 0,"
          + "psmin INTEGER DEFAULT 0,"
          + "pgstd INTEGER DEFAULT 0,"
          + "pgmin INTEGER DEFAULT 0,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL,"
          + "cal_id INTEGER DEFAULT 0,"
          + "frei INTEGER DEFAULT 0,"
          + "krank INTEGER DEFAULT 0,"
          + "urlaub INTEGER DEFAULT 0,"
          + "syncdatum LONG DEFAULT 0)");
    }catch(Exception ex){
      Log.e("Dienstplan", ex.getMessage());
    }
    try {
          db.execSQL("CREATE TABLE IF NOT EXISTS einstellungen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "wert TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1)");
        }catch(Exception ex){
    	  Log.e("Dienstplan", ex.getMessage());
        }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL)");
    }catch(Exception ex){
      Log.e("Dienstplan", ex.getMessage());
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS templates (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "dienst_mo INTEGER NOT NULL,"
          + "dienst_di INTEGER NOT NULL,"
          + "dienst_mi INTEGER NOT NULL,"
          + "dienst_do INTEGER NOT NULL,"
          + "dienst_fr INTEGER NOT NULL,"
          + "dienst_sa INTEGER NOT NULL,"
          + "dienst_so INTEGER NOT NULL,"
          + "lastupdate INTEGER NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
    }catch(Exception ex){
      Log.e("Dienstplan", ex.getMessage());
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
    }catch(Exception ex){
      Log.e("Dienstplan", ex.getMessage());
    }
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS ferien (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "land TEXT NOT NULL,"
        + "bland TEXT NOT NULL,"
        + "start INTEGER DEFAULT 0,"
        + "ende INTEGER DEFAULT 0,"
        + "lastupdate INTEGER DEFAULT 0)");
    }catch(Exception ex){
      Log.e("Dienstplan", ex.getMessage());
    }
  }
  
  /**
   * Works in two stages. First it probes twelve columns and the ferien table, adds whatever is
   * missing and counts the items already present in valid; unchanged stays true only while nothing
   * has been added. Then a branch chosen by the exact old version adds columns from older layouts.
   * The final else runs only for versions without a branch, and only there can doRecreate drop and
   * rebuild all six tables, losing their data.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      
    boolean doRecreate=false;
    //-- bleibt true, solange weder Spalte noch Tabelle ergänzt werden musste
    boolean unchanged=true;
    
      try{
    	  	int valid=0;
        	if(columnExists(db, "dienste", "kat")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienste ADD COLUMN kat INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "frei")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN frei INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "krank")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN krank INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "urlaub")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN urlaub INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienste", "user_id")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienste ADD COLUMN user_id INTEGER DEFAULT 1");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienste", "ort")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienste ADD COLUMN ort TEXT NULL");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienste", "pstd")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienste ADD COLUMN pstd INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienste", "pmin")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienste ADD COLUMN pmin INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "psstd")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN psstd INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "psmin")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN psmin INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "pgstd")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN pgstd INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	if(columnExists(db, "dienstplan", "pgmin")){
                //-- Standard
        		valid=valid+1;
              }else{
            	  db.execSQL("ALTER TABLE dienstplan ADD COLUMN pgmin INTEGER DEFAULT 0");
            	  unchanged=false;
              }
        	// ferien is tested through its land column, so a missing table makes columnExists
        	// false and the table is created here. A failed CREATE is logged without clearing
        	// unchanged, so valid stays below 13.
        	if(columnExists(db, "ferien", "land")){
        		//-- Standard
        		valid=valid+1;
        	}else{
        		try{
        			db.execSQL("CREATE TABLE IF NOT EXISTS ferien (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "land TEXT NOT NULL,"
        					+ "bland TEXT NOT NULL,"
        					+ "start INTEGER DEFAULT 0,"
        					+ "ende INTEGER DEFAULT 0,"
        					+ "lastupdate INTEGER DEFAULT 0)");
        			unchanged=false;
        		}catch(Exception ex){
              Log.e("Dienstplan", ex.getMessage());
            }
          }
        	// doRecreate becomes true only when something was missing but nothing could be added.
        	// Worked: a version 20 database lacking kat gets the column, valid ends at 12 and
        	// unchanged is false, so nothing is recreated. A version 7 database without a dienste
        	// table fails columnExists, the ALTER throws into the catch before any change, and
        	// doRecreate becomes true, so the final else rebuilds everything.
        	if(valid==13){
            doRecreate=false;
          }else{
        	  doRecreate=unchanged;
          }
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
        doRecreate=unchanged;
      }

    // Each branch below matches an exact old version and requires newVersion 23. Each adds kstd,
    // kmin, gstd and gmin together when kstd is missing, so the presence of kstd stands for all
    // four.
    if((oldVersion==15 || oldVersion==16) && newVersion==23){
      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
    }else if(oldVersion==14 && newVersion==23){
      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
      try {
    	  if(!columnExists(db, "dienstplan", "syncdatum")){
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
    	  }
      }catch(Exception ex){
        Log.e("Dienstplan", "onUpgrade " + ex.getMessage());
      }
    }else if(oldVersion==13 && newVersion==23){
        try {
          if(!columnExists(db, "dienstplan", "kstd")){
            db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
          }
          db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
            + "schichten TEXT NOT NULL,"
            + "user_id INTEGER DEFAULT 1,"
            + "bemerkung TEXT NULL)");
        }catch(Exception ex){
          Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
        }
        try {
          if(!columnExists(db, "dienste", "position")){
            db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
          }
          if(!columnExists(db, "dienstplan", "syncdatum")){
            db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
          }
        }catch(Exception ex){
          Log.e("Dienstplan", "onUpgrade " + ex.getMessage());
        }
      }else if(oldVersion==12 && newVersion==23){
          try {
            if(!columnExists(db, "dienstplan", "kstd")){
              db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
              db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
              db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
              db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
              + "schichten TEXT NOT NULL,"
              + "user_id INTEGER DEFAULT 1,"
              + "bemerkung TEXT NULL)");
          }catch(Exception ex){
            Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
          }
          try {
            if(!columnExists(db, "dienste", "namekurz")){
              db.execSQL("ALTER TABLE dienste ADD COLUMN namekurz TEXT NULL");
            }
            if(!columnExists(db, "dienste", "position")){
              db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
            }
            if(!columnExists(db, "dienstplan", "syncdatum")){
              db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
            }
          }catch(Exception ex){
            Log.e("Dienstplan", "onUpgrade " + ex.getMessage());
          }
          try {
            db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
              + "schichten TEXT NOT NULL,"
              + "user_id INTEGER DEFAULT 1,"
              + "bemerkung TEXT NULL)");
          }catch(Exception ex){
            Log.e("Dienstplan", ex.getMessage());
          }
      }else if((oldVersion==10 || oldVersion==11) && newVersion==23){
      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
      try {
        if(!columnExists(db, "dienstplan", "cal_id")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN cal_id INTEGER DEFAULT 0");
        }
        if(!columnExists(db, "dienste", "namekurz")){
          db.execSQL("ALTER TABLE dienste ADD COLUMN namekurz TEXT NULL");
        }
        if(!columnExists(db, "dienste", "position")){
          db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
        }
        if(!columnExists(db, "dienstplan", "syncdatum")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
        }
      }catch(Exception ex){
        Log.e("Dienstplan", "onUpgrade " + ex.getMessage());
      }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      }else if(oldVersion==6 && newVersion==23){

      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
      try {
          if(!columnExists(db, "dienste", "start")){
        db.execSQL("ALTER TABLE dienste ADD COLUMN start TEXT NULL");
          }
          if(!columnExists(db, "dienste", "ende")){
        db.execSQL("ALTER TABLE dienste ADD COLUMN ende TEXT NULL");
          }
          if(!columnExists(db, "dienste", "bemerkung")){
        db.execSQL("ALTER TABLE dienste ADD COLUMN bemerkung TEXT NULL");
          }
          if(!columnExists(db, "dienstplan", "bemerkung")){
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN bemerkung TEXT NULL");
          }
          if(!columnExists(db, "dienstplan", "cal_id")){
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN cal_id INTEGER DEFAULT 0");
          }
          if(!columnExists(db, "dienste", "namekurz")){
        db.execSQL("ALTER TABLE dienste ADD COLUMN namekurz TEXT NULL");
          }
          if(!columnExists(db, "dienste", "position")){
        db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
          }
          if(!columnExists(db, "dienstplan", "syncdatum")){
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
          }
        }catch(Exception ex){
          Log.e("Dienstplan", "onUpgrade " + ex.getMessage());
        }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      }else if(oldVersion==5 && newVersion==23){
      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
      // The ALTERs in this block are not guarded by columnExists, and the first one that fails,
      // for example because start already exists, ends the block. The remaining columns and the
      // nested templates creation are then skipped.
      try {
        db.execSQL("ALTER TABLE dienste ADD COLUMN start TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN ende TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN bemerkung TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN namekurz TEXT NULL");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN bemerkung TEXT NULL");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN cal_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
        try {
          db.execSQL("CREATE TABLE IF NOT EXISTS templates (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
            + "dienst_mo INTEGER NOT NULL,"
            + "dienst_di INTEGER NOT NULL,"
            + "dienst_mi INTEGER NOT NULL,"
            + "dienst_do INTEGER NOT NULL,"
            + "dienst_fr INTEGER NOT NULL,"
            + "dienst_sa INTEGER NOT NULL,"
            + "dienst_so INTEGER NOT NULL,"
            + "lastupdate INTEGER NOT NULL,"
            + "user_id INTEGER DEFAULT 1,"
            + "bemerkung TEXT NULL)");
          if(!columnExists(db, "dienste", "position")){
          db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
          }
        }catch(Exception ex){
          Log.e("Dienstplan", ex.getMessage());
        }
        }catch(Exception ex){
          Log.e("Dienstplan", ex.getMessage());
        }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      }else if(oldVersion==4 && newVersion==23){
      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      // As in the version 5 branch, these unguarded ALTERs stop at the first failure, and the
      // statements after it in this try, including templates and the position column, are skipped.
      try {
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN user_id INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE einstellungen ADD COLUMN user_id INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE dienste ADD COLUMN start TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN ende TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN bemerkung TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN namekurz TEXT NULL");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN bemerkung TEXT NULL");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN cal_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
        try {
          db.execSQL("CREATE TABLE IF NOT EXISTS templates (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
            + "dienst_mo INTEGER NOT NULL,"
            + "dienst_di INTEGER NOT NULL,"
            + "dienst_mi INTEGER NOT NULL,"
            + "dienst_do INTEGER NOT NULL,"
            + "dienst_fr INTEGER NOT NULL,"
            + "dienst_sa INTEGER NOT NULL,"
            + "dienst_so INTEGER NOT NULL,"
            + "lastupdate INTEGER NOT NULL,"
            + "user_id INTEGER DEFAULT 1,"
            + "bemerkung TEXT NULL)");
          if(!columnExists(db, "dienste", "position")){
          db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
          }
        }catch(Exception ex){
          Log.e("Dienstplan", ex.getMessage());
        }
        }catch(Exception ex){
          Log.e("Dienstplan", ex.getMessage());
        }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      }else if(oldVersion==1 && newVersion==23){
      try{
        if(!columnExists(db, "dienstplan", "kstd")){
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN kmin INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gstd INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE dienstplan ADD COLUMN gmin INTEGER DEFAULT 0");
        }
      }catch(Exception ex){
        Log.e("Mein Dienstplan", "onUpgrade " + ex.getMessage());
      }
      try {
        // For version 1 this can create einstellungen without user_id, which the ALTER further
        // down adds. If the table already exists, IF NOT EXISTS leaves it untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS einstellungen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "wert TEXT NOT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS templates (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "dienst_mo INTEGER NOT NULL,"
          + "dienst_di INTEGER NOT NULL,"
          + "dienst_mi INTEGER NOT NULL,"
          + "dienst_do INTEGER NOT NULL,"
          + "dienst_fr INTEGER NOT NULL,"
          + "dienst_sa INTEGER NOT NULL,"
          + "dienst_so INTEGER NOT NULL,"
          + "lastupdate INTEGER NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      // Same all-or-rest pattern: if std already exists in dienstplan, the first statement throws
      // and none of the later columns in this block are added by this branch.
      try {
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN std INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN min INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE dienste ADD COLUMN std INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE dienste ADD COLUMN min INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN user_id INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE einstellungen ADD COLUMN user_id INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE dienste ADD COLUMN start TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN ende TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN bemerkung TEXT NULL");
        db.execSQL("ALTER TABLE dienste ADD COLUMN namekurz TEXT NULL");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN bemerkung TEXT NULL");
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN cal_id INTEGER DEFAULT 0");
        if(!columnExists(db, "dienste", "position")){
        db.execSQL("ALTER TABLE dienste ADD COLUMN position INTEGER DEFAULT 999");
        }
        db.execSQL("ALTER TABLE dienstplan ADD COLUMN syncdatum LONG DEFAULT 0");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
          + "schichten TEXT NOT NULL,"
          + "user_id INTEGER DEFAULT 1,"
          + "bemerkung TEXT NULL)");
      }catch(Exception ex){
        Log.e("Dienstplan", ex.getMessage());
      }
    }else{
      // Reached only for versions without an explicit branch. The drop list matches dropAllTables,
      // so templates survives here too.
      if(doRecreate){
        db.execSQL("DROP TABLE IF EXISTS dienste");
        db.execSQL("DROP TABLE IF EXISTS dienstplan");
        db.execSQL("DROP TABLE IF EXISTS einstellungen");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS schichtzyklen");
        db.execSQL("DROP TABLE IF EXISTS ferien");

        onCreate(db);
      }
    }

  }

      //-- Rückstellen Schichtzyklentabelle
    public boolean recreateShiftCycleTable(){
      // Recreates schichtzyklen empty with the onCreate definition, removing every user's cycles,
      // so getShiftCycle returns null until insertShiftCycle is called again.
      synchronized (lock) {

          SQLiteDatabase db = getWritableDatabase();
          db.execSQL("DROP TABLE IF EXISTS schichtzyklen");
          try {
            db.execSQL("CREATE TABLE IF NOT EXISTS schichtzyklen (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
                    + "schichten TEXT NOT NULL,"
                    + "user_id INTEGER DEFAULT 1,"
                    + "bemerkung TEXT NULL)");
          }catch(Exception ex){
              Log.e("Dienstplan", ex.getMessage());
          }
          db.close();
      }
        return true;
    }
    
    //-- Update Zeitwerte eines Dienstes
    public boolean updateDutyHours(int kstd, int kmin, int gstd, int gmin, int psstd, int psmin, int pgstd, int pgmin, int id) {
    
        // Writes the eight k, g, ps and pg time columns of one roster row by _id as text, which
        // INTEGER affinity stores as integers. lastupdate is not changed, unlike in updateDutySick
        // and updateDutyVacation.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            //-- Update Dienst
            ContentValues values = new ContentValues();
            values.put("kstd", Integer.toString(kstd));
            values.put("kmin", Integer.toString(kmin));
            values.put("gstd", Integer.toString(gstd));
            values.put("gmin", Integer.toString(gmin));
            values.put("psstd", Integer.toString(psstd));
            values.put("psmin", Integer.toString(psmin));
            values.put("pgstd", Integer.toString(pgstd));
            values.put("pgmin", Integer.toString(pgmin));
            db.update("dienstplan", values,
                "_id=?", new String[] { String.valueOf(id) });
            db.close();
      }
          
          return true;
    }
    
    //-- Rückstellen Benutzertabelle
    public boolean recreateUserTable() {

        // Drops and recreates user. Dropping an AUTOINCREMENT table also removes its sequence
        // entry, so ids restart from 1 while dienste, dienstplan and einstellungen keep their
        // user_id values, and a new user can receive an id that old rows still carry.
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS user");
            try {
              db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL)");
            }catch(Exception ex){
                Log.e("Dienstplan", ex.getMessage());
            }
            db.close();
        }

        return true;
    }
    
    //-- Update krank
    public boolean updateDutySick(int id, int krank) {
    
        // Sets krank alone on one roster row and stamps lastupdate. frei and urlaub keep their
        // values, so a row can end up with more than one flag.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        
        synchronized (lock) {

            SQLiteDatabase db = getWritableDatabase();
        
            int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
          
            //-- Update Dienst
            ContentValues values = new ContentValues();
            values.put("krank", krank);
            values.put("lastupdate", lastUpdate);
            db.update("dienstplan", values, "_id=?", new String[] { String.valueOf(id) });
            db.close();
        }
        
        return true;
    }
    
    //-- Update dauer
    public boolean updateDutyTime(int std, int min, int id) {
    
        // Overwrites std and min of one roster row by _id. lastupdate is not stamped, and the
        // calendar settings made above do not affect this update.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        
        synchronized (lock) {

            SQLiteDatabase db = getWritableDatabase();
        
            //-- Update Dienst
            ContentValues values = new ContentValues();
            values.put("std", Integer.toString(std));
            values.put("min", Integer.toString(min));
            db.update("dienstplan", values, "_id=?", new String[] { String.valueOf(id) });
            db.close();

        }
        
        return true;
    }
    
    //-- Update urlaub
    public boolean updateDutyVacation(int id, int urlaub) {
    
        // Sets urlaub alone on one roster row and stamps lastupdate. frei and krank keep their
        // values.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            int lastUpdate=encodeDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        
            //-- Update Dienst
            ContentValues values = new ContentValues();
            values.put("urlaub", urlaub);
            values.put("lastupdate", lastUpdate);
            db.update("dienstplan", values,
                "_id=?", new String[] { String.valueOf(id) });
            db.close();

        }
        
        return true;
    }
    
  /**
   * Returns cal_id of one roster row, or 0 when the row is missing. Like getAllDuties, it parses
   * the text form with Long.parseLong, which throws on a NULL value.
   */
  public long getCalendarId(int id) {
    
      long fcal_id=0;
      
      synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
            "dienstplan",
            new String[]{
                "cal_id"
            },
            "_id=?",
            new String[] { String.valueOf(id) },
            null,
            null,
            null,
            null
        );
        
        if(cursor != null && cursor.moveToFirst()){
            fcal_id = Long.parseLong(cursor.getString(0));
        } 
    
        db.close();
        cursor.close();
    
      }
      return fcal_id;
      
  }
    
    //-- Update Schichtzyklus
    public boolean updateShiftCycle(String bez, String cycleSchedule, int user_id) {

      // Replaces schichten of the cycle with this name for the user. If there is no such cycle,
      // nothing is written, so insertShiftCycle has to come first.
      synchronized (lock) {

          SQLiteDatabase db = getWritableDatabase();

          //-- neue Schichtfolge
          ContentValues values = new ContentValues();
          values.put("schichten", cycleSchedule);
          db.update("schichtzyklen",
              values,
              "name=? AND user_id=?",
              new String[] { String.valueOf(bez), String.valueOf(user_id) }
          );
          db.close();
      }

        return true;

    }
    
  //-- holen Schichtfarben mit übergebener ID
  public ShiftColor getShiftColors(int id) {
      
      // Returns the three stored hex parts of one shift, or null for an unknown id. copyShiftPlan
      // uses this to hand the parts to updateShift unchanged.
      ShiftColor schemata = null;
      
      synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
            "dienste",
            new String[]{
                "_id",
                "name",
                "farbe_r",
                "farbe_g",
                "farbe_b"
            },
            "_id=?",
            new String[] { String.valueOf(id) },
            null,
            null,
            null,
            null
        );
  
        if(cursor != null && cursor.moveToFirst()){
          //-- nehme Farbschema
            schemata = new ShiftColor(
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4)
            );
        } 
        
        db.close();
        cursor.close();
      
      }
      
        return schemata;
    }

    //-- Umbenennen Benutzer
  public boolean renameUser(String newName, int itemId) {

    synchronized (lock) {

      SQLiteDatabase db = getWritableDatabase();

      //-- neuer Benutzername
      ContentValues values = new ContentValues();
      values.put("name", newName);

      db.update("user", values,
          "_id=?", new String[]{String.valueOf(itemId)});
      db.close();
    }

    return true;

  }

  //-- holen Schicht mit übergebener ID
  public ShiftData getShiftById(int id) {

    // Main single-shift lookup, called once per roster row by getTotalHours, getDutyByDate and
    // getDutiesInRange. Returns null for an unknown id. Otherwise NULL start and end times become
    // empty strings, while bemerkung, namekurz and ort are passed on as they are and may be null.
    ShiftData return_shift=null;

    synchronized (lock) {

      SQLiteDatabase db = getReadableDatabase();

      Cursor cursor = db.query(
          "dienste",
          new String[]{
              "_id",
              "name",
              "farbe_r",
              "farbe_g",
              "farbe_b",
              "lastupdate",
              "std",
              "min",
              "start",
              "ende",
              "bemerkung",
              "namekurz",
              "position",
              "user_id",
              "ort",
              "pstd",
              "pmin",
              "kat"
          },
          "_id=?",
          new String[] { String.valueOf(id) },
          null,
          null,
          null,
          null
      );

      if(cursor != null && cursor.moveToFirst()){


        String stArr=cursor.getString(8);
        if(stArr==null){
          stArr="";
        }

        String egArr=cursor.getString(9);
        if(egArr==null){
          egArr="";
        }

        // 8 and 30 give "8.30" and thus 8.3, and a NULL std gives "null.30" and thus 0. The pause
        // is built from pstd and pmin in the same way.
        String mins=cursor.getString(6)+"."+padTwoDigits(cursor.getInt(7));
        String pause=cursor.getString(15)+"."+padTwoDigits(cursor.getInt(16));

        //-- nehme Schicht-Element
        return_shift = new ShiftData(
            cursor.getInt(0),
            cursor.getString(1),
            "#"+cursor.getString(2)+cursor.getString(3)+cursor.getString(4),
            cursor.getString(5),
            parseDoubleOrZero(mins),
            stArr,
            egArr,
            cursor.getString(10),
            cursor.getString(11),
            cursor.getInt(12),
            cursor.getInt(13),
            cursor.getString(14),
            parseDoubleOrZero(pause),
            cursor.getInt(17)
        );

      }

      db.close();
      cursor.close();
    }

    return return_shift;
  }

  //-- Zählfunktion für Dienste mit übergebener Schicht und Zeitraum
  public int countDutiesInRange(String firstDay, String lastDay, String dienst_id, String user_id) {
    
      // Counts the user's roster rows on one shift between two inclusive dates, whatever their
      // free, sick or vacation flags. The ids arrive as text and compare numerically through
      // column affinity, while the date bounds compare as text with datum.
      int itemCount=0;
      
      synchronized (lock) {

          SQLiteDatabase db = getReadableDatabase();
          
          //-- Korrekter Fall
          Cursor cursor = db.query("dienstplan",
                  new String[]{"_id", "datum", "dienst_id", "user_id"},
                  "datum>=? AND datum<=? AND dienst_id=? AND user_id=?",
                  new String[] {
                      String.valueOf(firstDay),
                      String.valueOf(lastDay),
                      String.valueOf(dienst_id),
                      String.valueOf(user_id)
                  }, null, null,
                  "datum ASC");

          // getCount makes the cursor count every matching row; the result is 0 when nothing
          // matches.
          if(cursor!= null){
              itemCount=cursor.getCount();
          }

          db.close();
          cursor.close();

      }
      
      return itemCount;
  }

  //-- Zählfunktion für Dienste mit übergebener Schicht und Zeitraum
  public int countShiftDays(String firstDay, String lastDay, int shift, String user_id) {

      // Counts the user's unflagged entries in the range whose date passes matchesShiftFilter: a
      // given weekday in Calendar numbering or, with shift 8, a public holiday in the region named
      // by the bundesland setting. Without that setting no day counts as a holiday, so shift 8
      // gives 0.
      int itemCount=0;
      
      // Dates are evaluated in Europe/Berlin. The set(year, month, day) call below keeps the
      // current time of day, which does not change the weekday.
      Calendar dayCursor = Calendar.getInstance();
      dayCursor.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
      dayCursor.setFirstDayOfWeek(Calendar.MONDAY);

      int user=parseIntOrZero(user_id);
      String bleName = getSetting("bundesland", user);

      synchronized (lock) {
  
          SQLiteDatabase db = getReadableDatabase();
          
          //-- Korrekter Fall
          Cursor cursor = db.query(
                  "dienstplan",
                  new String[]{"_id", "datum", "dienst_id", "user_id"},
                  "datum>=? AND datum<=? AND krank=\'0\' AND urlaub=\'0\' AND frei=\'0\' AND user_id=?",
                  new String[] {
                      String.valueOf(firstDay),
                      String.valueOf(lastDay),
                      String.valueOf(user_id)
                  }, null, null,
                  "datum ASC"
              );

          if(cursor!= null && cursor.moveToFirst()){

              //-- Datensätze zählen
              while(!cursor.isAfterLast()){
            
                  String myDate=cursor.getString(1);

                  // datum is cut at positions 0-4, 5-7 and 8-10, so it must look like yyyy.MM.dd
                  // with a one-character separator. Worked: "2024.10.03" gives 2024, 10 and 3.
                  // Text shorter than ten characters makes substring throw.
                  String strYear=myDate.substring(0, 4);
                  String strMonth=myDate.substring(5, 7);
                  String strDay=myDate.substring(8, 10);

                  int myYear=parseIntOrZero(strYear);
                  int myMonth=parseIntOrZero(strMonth);
                  int myDay=parseIntOrZero(strDay);
        
                  dayCursor.set(myYear, myMonth-1, myDay);
            
                  // A HolidayCalendar is built for each row for that row's year and is asked with
                  // the zero-based month from Calendar.MONTH. A non-empty name marks the day as a
                  // holiday.
                  HolidayCalendar cal = new HolidayCalendar(context, dayCursor.get(Calendar.YEAR));

                  String holyday = "";
                  boolean isHoliday=false;
                  if(bleName!=null){
                    holyday = cal.holidayName(dayCursor.get(Calendar.DAY_OF_MONTH),dayCursor.get(Calendar.MONTH), bleName).toString();
                    if(!holyday.equals("")){
                          isHoliday=true;
                    }
                  }
                  if(matchesShiftFilter(dayCursor, shift, isHoliday)){
                      itemCount=itemCount+1;
                  }
            
                  cursor.moveToNext();
            
              } 
          }
          
          db.close();
          cursor.close();

      }

      return itemCount;
  }

  //-- Zählfunktion für Dienste mit übergebener Schicht und Zeitraum
  public int countMatchingDays(String firstDay, String lastDay, int shift, String user_id) {

      // A shift of 1, 2 or 3 selects rows flagged free, sick or vacation and counts only those on
      // accepted weekdays that are not holidays. Any other shift selects rows with no flag and
      // returns their plain count.
      int itemCount=0;
      
      int krank=0;
      int urlaub=0;
      int frei=0;
      
      // The flags go into the selection as quoted literals: shift 2 yields krank='1' AND
      // urlaub='0' AND frei='0'. A row with two flags set therefore matches none of the three
      // kinds.
      if(shift==1){
            frei=1;
      }else if(shift==2){
            krank=1;
      }else if(shift==3){
            urlaub=1;
      }

      // currentRow is how many weekdays from Monday onward countsOnDay accepts. It comes from the
      // we_tage setting, is 5 when the setting is absent and 0 when it cannot be parsed, and with
      // 0 no flagged day counts.
      double currentRow;
      String row_value=getSetting("we_tage", parseIntOrZero(user_id));
      if(row_value!=null){
            currentRow=parseDoubleOrZero(row_value.toString());
        }else{
            currentRow=5;
        }

      Calendar dayCursor = Calendar.getInstance();
      dayCursor.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
      dayCursor.setFirstDayOfWeek(Calendar.MONDAY);

      String bleName = getSetting("bundesland", parseIntOrZero(user_id));

      synchronized (lock) {
  
          SQLiteDatabase db = getReadableDatabase();
          
          //-- Korrekter Fall
          Cursor cursor = db.query(
                  "dienstplan",
                  new String[]{"_id", "datum", "dienst_id", "user_id"},
                  "datum>=? AND datum<=? AND krank=\'"+krank+"\' AND urlaub=\'"+urlaub+"\' AND frei=\'"+frei+"\' AND user_id=?",
                  new String[] {
                      String.valueOf(firstDay),
                      String.valueOf(lastDay),
                      String.valueOf(user_id)
                  }, null, null,
                  "datum ASC"
              );

          if(cursor!= null){
              if(frei==1 || krank==1 || urlaub==1){
                  if(cursor.moveToFirst()){
                      //-- Datensätze zählen
                      while(!cursor.isAfterLast()){
                    
                          String myDate=cursor.getString(1);

                          String strYear=myDate.substring(0, 4);
                          String strMonth=myDate.substring(5, 7);
                          String strDay=myDate.substring(8, 10);

                          int myYear=parseIntOrZero(strYear);
                          int myMonth=parseIntOrZero(strMonth);
                          int myDay=parseIntOrZero(strDay);
            
                          dayCursor.set(myYear, myMonth-1, myDay);
                    
                          HolidayCalendar cal = new HolidayCalendar(context, dayCursor.get(Calendar.YEAR));

                          boolean isHoliday=false;

                          String holyday = "";

                          if(bleName!=null){
                              holyday = cal.holidayName(dayCursor.get(Calendar.DAY_OF_MONTH),dayCursor.get(Calendar.MONTH), bleName).toString();
                              if(!holyday.equals("")){
                                  isHoliday=true;
                              }
                          }

                          // Worked: sick rows on Friday, Saturday and Sunday with we_tage 5 count
                          // 1, since only Friday passes countsOnDay.
                          if(countsOnDay(dayCursor, currentRow, isHoliday)){
                              itemCount=itemCount+1;
                          }

                          cursor.moveToNext();

                      } 
                  }
              }else{
                  // For unflagged rows no weekday or holiday rule is applied; every matching row
                  // counts.
                  itemCount=cursor.getCount();
              }
          }

          db.close();
          cursor.close();
      }

      return itemCount;

  }

  /**
   * Loads the roster of all users between two inclusive text dates, oldest first, and turns each
   * row into a PlanRecord with its shift resolved by getShiftById. Rows with dienst_id 0 are
   * skipped, while a deleted shift still yields a record whose group is null. There is no user_id
   * filter, so records of different users are mixed and carry their owner through setUserId.
   */
  public List getDutiesInRange(String strDate1, String strDate2) {
  
    List list = new ArrayList();
    
    synchronized (lock) {

        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = db.query("dienstplan",
            	new String[] {
            			"_id",
            			"datum",
            			"dienst_id",
            			"lastupdate",
            			"user_id",
            			"std",
            			"min",
            			"bemerkung",
            			"syncdatum",
            			"kstd",
            			"kmin",
            			"gstd",
            			"gmin",
            			"psstd",
            			"psmin",
            			"pgstd",
            			"pgmin",
            			"frei",
            			"krank",
            			"urlaub"
            			},
                "datum>=? AND datum<=?",
                new String[] { String.valueOf(strDate1), String.valueOf(strDate2) },
                null, null, "datum ASC");

        if(cursor != null && cursor.moveToFirst()){
            
            while(!cursor.isAfterLast()) {
                if(cursor.getInt(2)!=0){
                  final PlanRecord item=new PlanRecord();
                  final ShiftData shift=getShiftById(cursor.getInt(2));
                  // Each setter receives the column at the position it reads: setArrival gets kstd
                  // and kmin, setDeparture gstd and gmin, the four break setters psstd through
                  // pgmin, and setFlags frei, krank and urlaub.
                  item.setPlanId(cursor.getInt(0));
                  item.setDate(cursor.getString(1));
                  item.setGroup(shift);
                  item.setLastUpdate(cursor.getString(3));
                    item.setUserId(cursor.getInt(4)); 
                  item.setWorkedHours(cursor.getInt(5));  
                  item.setWorkedMinutes(cursor.getInt(6));
                  item.setLabel(cursor.getString(7));
                  item.setTimestamp(cursor.getLong(8));
                  item.setArrival(cursor.getInt(9), cursor.getInt(10));
                  item.setDeparture(cursor.getInt(11), cursor.getInt(12));
                  item.setBreakStartHour(cursor.getInt(13));
                  item.setBreakStartMinute(cursor.getInt(14));
                  item.setBreakEndHour(cursor.getInt(15));
                  item.setBreakEndMinute(cursor.getInt(16));
                  item.setFlags(cursor.getInt(17), cursor.getInt(18), cursor.getInt(19));
                  list.add(item);
                }
              
                cursor.moveToNext();
            } 
        } 
        
        db.close();
        cursor.close();
    }
    
      return list;
  }

  // Names the MainActivity and YearActivity callers use for the members above.
  public String getValue(String setting, int user) { return getSetting(setting, user); }
  public boolean insertValue(String setting, String value, int user) { return insertSetting(setting, value, user); }
  public boolean updateValue(String bez, String wert, int user_id) { return updateSetting(bez, wert, user_id); }
  public List loadShifts(int user_id) { return getShiftsForUser(user_id); }
  /**
   * Returns one user's shifts ordered by position, not all users' shifts. loadShifts returns the
   * same rows in _id order.
   */
  public List loadAllShifts(int user_id) { return getOrderedShiftsForUser(user_id); }
  public List getPlan(String strDate1, String strDate2) { return getDutiesInRange(strDate1, strDate2); }
  /**
   * The trailing int argument selects this five-argument form, which delegates to insertShiftType
   * and returns true. The seventeen-string insertShift above returns the new row id instead.
   */
  public boolean insertShift(String bez, String colorArr, String colorMedium, String colorDark, int user_id) { return insertShiftType(bez, colorArr, colorMedium, colorDark, user_id); }
}
