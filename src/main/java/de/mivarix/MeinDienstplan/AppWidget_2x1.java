/*
 * Renders a home-screen widget that shows two weeks of duty-roster days as fourteen drawn day
 * tiles, each week with its week number. The provider reacts to update, resize and refresh-tap
 * events by queueing a WidgetKlick job that carries the widget id, and all reading and drawing
 * happens in that job. WidgetKlick.onHandleWork first reads the widget size. buildRemoteViews then
 * calls setCalendar, which moves currentDay back to the configured first weekday, and paintWidget,
 * which loads per-user settings and renders each day with renderDay, advancing currentDay after
 * each tile. renderDay takes the day's duty color, note and short name from RosterDatabase through
 * getShiftColor and checks the holiday lists. The static userId is shared by both classes and is
 * set in paintWidget before any per-user lookup.
 */
package de.mivarix.MeinDienstplan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.roster.HolidayCalendar;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget_2x1 extends AppWidgetProvider {
    /**
     * Process-wide user id shared by the provider and WidgetKlick. It starts at 1 and is
     * overwritten on every paintWidget run, then read by getShiftColor, all later settings lookups
     * and the click intents.
     */
    private static int userId = 1;
    /**
     * Gates the Log.d calls of the provider callbacks; the service class has its own flag.
     */
    private boolean debug = false;

    static int getUserId() {
        return userId;
    }

    static void setUserId(int newuserId) {
        userId = newuserId;
    }

    /**
     * Does no drawing itself: it hands the widget id to WidgetKlick under the extra key
     * myAppWidgetId, which onHandleWork reads back.
     */
    public static void updateWidget(Context ctx, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        Intent service = new Intent(ctx, WidgetKlick.class);
        service.putExtra("myAppWidgetId", appWidgetId);
        WidgetKlick.enqueueJob(ctx, service);
    }

    /**
     * A resize changes the max width and height in the widget options, so the widget is rendered
     * again through the same job path and renderDay recomputes the tile size.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        if (debug) Log.d("Dienstplan Widget", "Changed dimensions");

        Intent service = new Intent(context, WidgetKlick.class);
        service.putExtra("myAppWidgetId", appWidgetId);
        WidgetKlick.enqueueJob(context, service);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Clears the per-widget settings kept by AppWidget_2x1ConfigureActivity, one call for each
     * removed widget id.
     */
    @Override
    public void onDeleted(Context ctx, int[] appWidgetIds) {
        for (int wid : appWidgetIds) {
            AppWidget_2x1ConfigureActivity.removeWidgetPrefs(ctx, wid);
        }
    }

    @Override
    public void onDisabled(Context ctx) {
    }

    @Override
    public void onEnabled(Context ctx) {
    }

    /**
     * super.onReceive first dispatches the standard widget actions to onUpdate, onDeleted and
     * onAppWidgetOptionsChanged. Only an intent without an action, such as the refresh tap built
     * for zeile3 in buildRemoteViews, takes the first branch and queues a redraw.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (debug) Log.d("Dienstplan Widget", "onReceive");
        super.onReceive(context, intent);
        if (intent.getAction() == null) {
            Intent service = new Intent(context, WidgetKlick.class);
            // Without extras the job gets no id, and onHandleWork keeps the widgetId left over
            // from an earlier job on the same service instance, or 0.
            if (intent.getExtras() != null) {
                service.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            }
            WidgetKlick.enqueueJob(context, service);
        } else {
            if (debug) Log.d("Dienstplan Widget", "onReceive super");
        }
    }

    /**
     * Each id is queued as its own job, and because all jobs share one job id they run one after
     * another.
     */
    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        if (debug) Log.d("Dienstplan Widget", "onUpdate");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(ctx, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Background job that builds the whole RemoteViews for one widget. Its fields hold working
     * state for the current render: setCalendar fills today and currentDay, paintWidget loads
     * colors, flags and holiday lists, and renderDay and getShiftColor read and update them per
     * day. The methods therefore only work in that order.
     */
    public static class WidgetKlick extends JobIntentService {

        /**
         * Captured when the service instance is created; setCalendar changes only its zone and
         * first weekday, not the instant it holds.
         */
        private Calendar today = Calendar.getInstance();       // Systemdatum,
        /**
         * Steps through the fourteen rendered days: setCalendar sets it to the week start and
         * paintWidget advances it by one day after each tile.
         */
        private Calendar currentDay = Calendar.getInstance();  // an Kalenderwoche 2x1 formatieren
        /**
         * Monday unless setCalendar reads a firstday setting; it decides both the week start and
         * the header labels.
         */
        private int firstDayOfWeek = Calendar.MONDAY;
        /**
         * Id of the widget being rendered; it is also the request code of its click
         * PendingIntents, so each widget gets its own.
         */
        private int widgetId;
        boolean debug = false;
        /**
         * The four colors below are defaults that paintWidget replaces from settings or resources
         * on each run; holidayColor is replaced only by a non-empty ftag_color setting.
         */
        private int holidayColor = Color.parseColor("#FF0000");
        private int todayColor = Color.parseColor("#0000FF");
        private int vacationColor = Color.parseColor("#009900");
        private int noShiftColor = Color.parseColor("#FFF8DD");
        /**
         * Set per day by getShiftColor: noteText and shortText are reset to empty before each
         * lookup and filled from the duty found, renderDay reads them right after, and
         * shiftColorHex holds the shift color as a hex string.
         */
        private String
                shiftColorHex,
                noteText = "",
                shortText = "";
        /**
         * Display switches loaded by paintWidget from the showBem, showBemText and showShort
         * settings; only the value yes turns one on.
         */
        private boolean
                showNote = false,
                showNoteText = false,
                showShort = false;
        /**
         * Holiday entries compared to formatDate strings through toString. null means no list was
         * loaded, so no day is marked.
         */
        private List stateHolidays = null;
        private List schoolHolidays = null;
        /**
         * Largest widget size from the widget options; a 0 in either keeps renderDay on the
         * dimension resources.
         */
        private int maxHeight = 0;
        private int maxWidth = 0;

        /**
         * All work goes through job id 1002, which JobIntentService ties to this class, so queued
         * renders are handled one at a time.
         */
        static void enqueueJob(Context context, Intent work) {
            enqueueWork(context, WidgetKlick.class, 1002, work);
        }

        /**
         * Order matters: setCalendar must set currentDay and firstDayOfWeek before paintWidget
         * renders the days. The click intents built afterwards read only today and the user id
         * that paintWidget stored.
         */
        private RemoteViews buildRemoteViews(Context context) {
            if (debug) Log.d("Dienstplan Widget", "buildUpdate");
            RemoteViews layoutRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_2x1);
            setCalendar();
            paintWidget(layoutRemoteView);
            // Rows zeile1 and zeile2 open MainActivity with the user id and today's zero-based
            // Calendar month as strings. FLAG_UPDATE_CURRENT refreshes the extras of an existing
            // PendingIntent with the same request code.
            Intent intent = new Intent(WidgetKlick.this, MainActivity.class);
            intent.putExtra("user_id", "" + AppWidget_2x1.getUserId());
            intent.putExtra("monat", "" + today.get(Calendar.MONTH));
            intent.putExtra("jahr", "" + (today.get(Calendar.YEAR) + 1));
            layoutRemoteView.setOnClickPendingIntent(R.id.zeile1, PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            intent = new Intent(WidgetKlick.this, MainActivity.class);
            intent.putExtra("user_id", "" + AppWidget_2x1.getUserId());
            intent.putExtra("monat", "" + today.get(Calendar.MONTH));
            intent.putExtra("jahr", "" + (today.get(Calendar.YEAR) + 1));
            layoutRemoteView.setOnClickPendingIntent(R.id.zeile2, PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // Tapping zeile3 sends an explicit broadcast without an action back to the provider,
            // whose onReceive turns it into a new render of this widget id.
            intent = new Intent(WidgetKlick.this, AppWidget_2x1.class);
            intent.putExtra("myAppWidgetId", widgetId);
            layoutRemoteView.setOnClickPendingIntent(R.id.zeile3, PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_MUTABLE));

            return layoutRemoteView;
        }

        /**
         * Chooses the date color for a tile. A dark background (each channel at most 50) gets the
         * color_text_grau resource. When background and text share a strong channel (above 150)
         * while the background's other checked channels stay below 150, the color_w resource
         * replaces the text color unless that text color already equals the grey. Otherwise the
         * text color is kept. Example: background 0xFF2020 with text 0xFF4040 has red 255 above
         * 150 on both and background green 32 below 150, so color_w is returned.
         */
        private int pickReadableColor(int backgroundColor, int userColor) {
            int readableGrey = getResources().getColor(R.color.color_text_grau);
            int readableW = getResources().getColor(R.color.color_w);
            int shiftBgRed = Color.red(backgroundColor);
            int shiftBgGrn = Color.green(backgroundColor);
            int shiftBgBlu = Color.blue(backgroundColor);
            int userRed = Color.red(userColor);
            int userGrn = Color.green(userColor);
            int userBlu = Color.blue(userColor);
            if (shiftBgRed <= 50 && shiftBgGrn <= 50 && shiftBgBlu <= 50) {          // background color is black
                return readableGrey;
            } else if (shiftBgRed > 150 && userRed > 150 && shiftBgGrn < 150 && userColor != readableGrey)
                return readableW;    // red background - red text; override user defined color
            else if (shiftBgGrn > 150 && userGrn > 150 && shiftBgRed < 150 && shiftBgBlu < 150 && userColor != readableGrey)
                return readableW;    // green background - green text; override user defined color
            else if (shiftBgBlu > 150 && userBlu > 150 && shiftBgRed < 150 && shiftBgGrn < 150 && userColor != readableGrey)
                return readableW;
            else {
                return userColor;  // use user defined color
            }
        }

        /**
         * Draws one day tile for currentDay as a bitmap. getShiftColor must run first because it
         * also fills noteText and shortText, which are used further down.
         */
        private Bitmap renderDay() {
            int h = getResources().getDimensionPixelSize(R.dimen.widdget_2x1_heigth);
            int w = getResources().getDimensionPixelSize(R.dimen.widdget_2x1_width);
            // With a known widget size, each tile gets a quarter of the max width and the max
            // height divided by 1.2; for example, maxWidth 320 and maxHeight 120 give w 80 and h
            // 100.
            if (maxHeight != 0 && maxWidth != 0) {
                int row = maxWidth / maxHeight;
                w = maxWidth / 4;
                h = (int) (((double) maxHeight) / 1.2);
            }
            int r = getResources().getDimensionPixelSize(R.dimen.widdget_2x1_rahmen);
            // textclr may still change below for state holidays, while fntclr keeps the plain day
            // color for the note and short text.
            int boxclr = getShiftColor();
            int textclr = getTextColor();
            int fntclr = getTextColor();
            int tdycolor = Color.parseColor("#EEEEEE");
            // Frame color, first match wins: light grey by default, todayColor when the day of
            // month equals today's, holidayColor for a state holiday (which also tints the date),
            // and vacationColor for a school holiday.
            if (currentDay.get(Calendar.DATE) == today.get(Calendar.DATE)) {
                tdycolor = todayColor;
            } else if (hasStateHoliday(stateHolidays)) {
                textclr = holidayColor;
                tdycolor = textclr;
            } else if (hasSchoolHoliday(schoolHolidays)) {
                tdycolor = vacationColor;
            }
            Paint mypaint = new Paint();
            // RGB_565 has no alpha channel, and the frame rectangle drawn first fills the whole
            // bitmap.
            Bitmap bMap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bMap);
            mypaint.setAntiAlias(true);

            // Kästchen über den gesamten Anzeigebereich
            mypaint.setColor(tdycolor);
            mypaint.setStrokeWidth(3);
            canvas.drawRoundRect(new RectF(0, 0, w, h), 0, 0, mypaint);
            // The shift-colored inner box is inset by the border width r on every side, leaving a
            // frame of tdycolor, and its corner radius is 2r.
            mypaint.setColor(boxclr);
            mypaint.setStrokeWidth(3);
            // kleines Kästchen
            RectF recta1 = new RectF(r, r, w - r, h - r);  // vl x ol y,  rr x ul y
            canvas.drawRoundRect(recta1, 2 * r, 2 * r, mypaint);          // Randbreite bezogen und rx und ry des Rahmens

            // Bemerkungstext zeichnen
            if (showNote && !noteText.equals("")) {
                if (showNoteText) {
                    mypaint.setStrokeWidth(0);
                    mypaint.setTextAlign(Paint.Align.LEFT);
                    // Text size is a fifth of the tile height, and i estimates how many characters
                    // fit by allowing one font size of width per character.
                    int fontsize = h / 5;
                    mypaint.setTextSize(fontsize);
                    // nur text innerhalb Maximum ausgeben
                    int i = (int)Math.ceil((double)w/fontsize);
                    mypaint.setColor(fntclr);
                    // Longer notes are cut to i characters plus an ellipsis, and a note of up to i
                    // + 1 characters is drawn whole. Example: w 80 and h 100 give font size 20 and
                    // i 4, so a 10-character note shows its first 4 characters and ...; the
                    // baseline sits at 4 + 10 = 14 pixels.
                    if (noteText.length() > i + 1) {
                        canvas.drawText(noteText.substring(0, i) + "...", 4, 4 + fontsize / 2, mypaint);
                    } else {
                        canvas.drawText(noteText.substring(0, noteText.length()), 4, 4 + fontsize / 2, mypaint);
                    }
                } else {
                    // Dreieck links oben zeichnen
                    mypaint.setAntiAlias(true);
                    // Without note text, a filled triangle marks the note. Its legs run len pixels
                    // from (2, 2), with len = h / 5 + 3, which is 23 for h 100. pts holds three
                    // x,y pairs, and drawVertices takes the number of floats, 6, as its vertex
                    // count.
                    int len = ((h/5)+3);
                    Point a = new Point(2, 2);
                    Point b = new Point(len, 2);
                    Point c = new Point(2, len);
                    int[] colors = {fntclr, fntclr, fntclr, fntclr, fntclr, fntclr};
                    float[] pts = {a.x, a.y, b.x, b.y, c.x, c.y};
                    canvas.drawVertices(Canvas.VertexMode.TRIANGLES, pts.length, pts, 0, null, 0, colors, 0, null, 0, 0, mypaint);
                }
            }

            // Kurztext zeichnen
            if (showShort && !shortText.equals("")) {
                // The shift short name is drawn right-aligned with its baseline 4 pixels inside
                // the bottom right corner, at the same size as the note text.
                mypaint.setStrokeWidth(0);
                mypaint.setTextAlign(Paint.Align.RIGHT);
                mypaint.setTextSize(h / 5);
                mypaint.setColor(fntclr);
                // Text rechts unten zeichnen
                canvas.drawText(shortText, w-4, h-4, mypaint);
            }

            // Datum schreiben
            int fontSize2 = (w / 2) - r;
            // The day number is sized to half the tile width minus the border and centered
            // horizontally. Its baseline is moved down by half the font size and up by r. Example:
            // w 80, h 100 and r 4 give size 36 and baseline 50 + 18 - 4 = 64.
            mypaint.setAntiAlias(true);
            mypaint.setStrokeWidth(0);
            mypaint.setTextAlign(Paint.Align.CENTER);
            mypaint.setTextSize(fontSize2);
            int readableClr;
            // The date color is checked against the shift background so the two stay
            // distinguishable.
            readableClr = pickReadableColor(boxclr, textclr);
            mypaint.setColor(readableClr);
            // font mittig zeichnen
            canvas.drawText(Integer.toString(currentDay.get(Calendar.DATE)), w / 2, (h / 2) + (fontSize2 / 2) - r, mypaint);  // Rand wegrechnen Schrift zentriert zeichnen

            return bMap;
        }

        /**
         * Builds the yyyy.MM.dd key of currentDay once and compares it with the toString of each
         * list entry; the loop keeps going after a match. A null list yields false.
         */
        private boolean hasStateHoliday(List stateHolidays) {
            boolean isHoliday = false;
            String jetzt = formatDate(currentDay.get(Calendar.DATE), currentDay.get(Calendar.MONTH) + 1, currentDay.get(Calendar.YEAR));
            if (stateHolidays != null) {
                for (int i = 0; i < stateHolidays.size(); i++) {
                    if (jetzt.toString().equals(stateHolidays.get(i).toString())) {
                        isHoliday = true;
                    }
                }
            }
            return isHoliday;
        }

        /**
         * Same comparison as hasStateHoliday, except that formatDate is called again for every
         * entry.
         */
        private boolean hasSchoolHoliday(List schoolHolidays) {
            boolean isHoliday = false;
            if (schoolHolidays != null) {
                for (int i = 0; i < schoolHolidays.size(); i++) {
                    if (formatDate(currentDay.get(Calendar.DATE), currentDay.get(Calendar.MONTH) + 1, currentDay.get(Calendar.YEAR)).toString().equals(schoolHolidays.get(i).toString())) {
                        isHoliday = true;
                    }
                }
            }
            return isHoliday;
        }

        /**
         * widgetId stays from the previous job when the intent carries no extras, and getInt
         * yields 0 when extras exist but lack the key. The size values are read before drawing so
         * renderDay can scale the tiles, and the finished views replace the widget content in one
         * updateAppWidget call.
         */
        @Override
        protected void onHandleWork(Intent intent) {
            if (debug) Log.d("MDplan Widget", "onHandleIntent");
            if (intent != null) {
                if (intent.getExtras() != null) {
                    widgetId = intent.getExtras().getInt("myAppWidgetId");
                }
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            maxWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            maxHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            appWidgetManager.updateAppWidget(widgetId, buildRemoteViews(this));
        }

        /**
         * Looks up the duty for currentDay and the current user id and returns its group color, or
         * noShiftColor when there is none. As side effects, noteText and shortText are reset and
         * then filled from the duty's label and group short name, and shiftColorHex receives the
         * color as a hex string.
         */
        public int getShiftColor() {
            int dbShift;
            RosterDatabase trnDb;
            PlanRecord trnShift = new PlanRecord();
            trnDb = new RosterDatabase(this);
            noteText = "";
            shortText = "";

            String formattedDate = formatDate(currentDay.get(Calendar.DATE), currentDay.get(Calendar.MONTH) + 1, currentDay.get(Calendar.YEAR));
            try {
                // A null result means there is no entry for that date. Exceptions from the lookup,
                // a null group and an unparsable color string all end in the catch block, which
                // also falls back to noShiftColor. There shiftColorHex keeps its earlier value,
                // and noteText and shortText stay empty because the color is parsed before they
                // are set.
                if ((trnShift = trnDb.getDutyByDate(formattedDate, AppWidget_2x1.getUserId())) == null) {
                    // no duty found; use default color for empty duty
                    dbShift = noShiftColor;
                    // Integer.toHexString of an opaque color gives eight digits, and dropping the
                    // first two removes the alpha byte: 0xFFFFF8DD becomes #fff8dd.
                    shiftColorHex = "#" + Integer.toHexString(noShiftColor).substring(2);
                } else {
                    // found duty
                    dbShift = Color.parseColor(trnShift.getGroup().getColor());
                    shiftColorHex = trnShift.getGroup().getColor();
                    if (trnShift.getLabel() != null && !trnShift.getLabel().equals("")) {
                        noteText = trnShift.getLabel();
                    }
                    if (trnShift.getGroup() != null && trnShift.getGroup().getShortName() != null && !trnShift.getGroup().getShortName().equals("")) {
                        shortText = trnShift.getGroup().getShortName();
                    }
                }
            } catch (Exception e) {
                if (debug) Log.d("MDplan", "getschicht Fehler" + e.toString());
                // no duty found; use default color for empty duty
                dbShift = noShiftColor;
            }
            // The database is closed on every path, because the catch block does not return early.
            trnDb.close();
            if (debug) Log.d("MDplan", "getschicht " + dbShift);
            return dbShift;
        }

        /**
         * Builds the date key for database and holiday lookups as year.month.day, with month and
         * day padded to two digits. month is 1-based, so callers add 1 to Calendar.MONTH. Example:
         * formatDate(5, 3, y) yields y followed by .03.05.
         */
        public String formatDate(int day, int month, int year) { // zum Datenbankzugriff
            return Integer.toString(year) + "." + (month < 10 ? "0" : "") + Integer.toString(month) + "." + (day < 10 ? "0" : "") + Integer.toString(day);
        }

        /**
         * Loads the first weekday for the user stored with this widget. It then sets currentDay to
         * today and moves it back to the most recent occurrence of that weekday, today included.
         */
        public void setCalendar() {
            if (debug) Log.d("Dienstplan Widget", "setcalendar");
            RosterDatabase trnDb = new RosterDatabase(this);
            String tmpval = trnDb.getSetting("firstday", AppWidget_2x1ConfigureActivity.loadUserId(this, widgetId));
            // son selects Sunday and sam Saturday; any other stored value selects Monday, and a
            // missing setting leaves firstDayOfWeek as it was.
            if (tmpval != null) {
                if (tmpval.toString().equals("son")) {
                    firstDayOfWeek = Calendar.SUNDAY;
                } else if (tmpval.toString().equals("sam")) {
                    firstDayOfWeek = Calendar.SATURDAY;
                } else {
                    firstDayOfWeek = Calendar.MONDAY;
                }
            }
            trnDb.close();

            // Both calendars use the Europe/Berlin zone, so their day fields follow that zone
            // whatever the device zone is. Both also get the chosen first weekday, so WEEK_OF_YEAR
            // matches the header layout.
            today.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            today.setFirstDayOfWeek(firstDayOfWeek);

            currentDay.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            currentDay.setFirstDayOfWeek(firstDayOfWeek);
            // Calendar.set keeps the time of day and replaces only the date fields.
            currentDay.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
            if (debug)
                Log.d("Dienstplan Widget", "temp " + today.get(Calendar.DAY_OF_WEEK) + " -- " + today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DATE));

            // Each case subtracts the days since the week start. set is lenient, so a day of month
            // of zero or below rolls into the previous month. Example with Monday as first day: a
            // Wednesday falling on the 2nd sets day 0, which resolves to the last day of the
            // previous month, a Monday.
            if (firstDayOfWeek == Calendar.SUNDAY) {
                switch (currentDay.get(Calendar.DAY_OF_WEEK)) {
                    case 1: // Sonntag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE));
                        break;
                    case 2: // Montag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 1);
                        break;
                    case 3: // Dienstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 2);
                        break;
                    case 4: // Mittwoch
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 3);
                        break;
                    case 5: // Donnerstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 4);
                        break;
                    case 6: // Freitag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 5);
                        break;
                    case 7: // Samstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 6);
                        break;
                }
            } else if (firstDayOfWeek == Calendar.SATURDAY) {
                // Saturday start: Saturday stays, Sunday goes back 1 day and Friday goes back the
                // most, 6 days.
                switch (currentDay.get(Calendar.DAY_OF_WEEK)) {
                    case 1: // Sonntag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 1);
                        break;
                    case 2: // Montag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 2);
                        break;
                    case 3: // Dienstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 3);
                        break;
                    case 4: // Mittwoch
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 4);
                        break;
                    case 5: // Donnerstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 5);
                        break;
                    case 6: // Freitag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 6);
                        break;
                    case 7: // Samstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE));
                        break;
                }
            } else { //Montag
                // Monday start: Sunday goes back 6 days, Monday stays, and each later weekday goes
                // back one day more than the one before.
                switch (currentDay.get(Calendar.DAY_OF_WEEK)) {
                    case 1: // Sonntag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 6);
                        break;
                    case 2: // Montag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE));
                        break;
                    case 3: // Dienstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 1);
                        break;
                    case 4: // Mittwoch
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 2);
                        break;
                    case 5: // Donnerstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 3);
                        break;
                    case 6: // Freitag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 4);
                        break;
                    case 7: // Samstag
                        currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) - 5);
                        break;
                }
            }
            if (debug)
                Log.d("Dienstplan Widget", "widcal " + currentDay.get(Calendar.DAY_OF_WEEK) + " -- " + currentDay.get(Calendar.YEAR) + "-" + currentDay.get(Calendar.MONTH) + "-" + currentDay.get(Calendar.DATE));
        }

        /**
         * Plain text color, except when the day of month equals today's, which wins, or when the
         * day is a Sunday, which gets the color_son_feier resource. renderDay overrides the result
         * with holidayColor on state holidays.
         */
        public int getTextColor() {
            int normalColor = getResources().getColor(R.color.color_text);
            int textclr = normalColor;
            if (currentDay.get(Calendar.DATE) == today.get(Calendar.DATE)) {
                if (debug) Log.d("Dienstplan Widget", "textcolor = heute");
                textclr = todayColor;
            } else {
                if (currentDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    if (debug) Log.d("Dienstplan Widget", "textcolor = sonntag");
                    textclr = getResources().getColor(R.color.color_son_feier);
                }
            }
            return textclr;
        }

        /**
         * Loads all per-user settings, fills the weekday header and then renders fourteen tiles:
         * seven for the week starting at currentDay and seven for the following week, each week
         * with its number.
         */
        public void paintWidget(RemoteViews layoutRemoteView) {
            if (debug) Log.d("Dienstplan Widget", "widgetpaint");
            // The aktueller_user setting stored for user 1 is applied first, and a non-zero id
            // saved for this widget overrides it. The result goes into the shared static field
            // that every later lookup reads.
            int val = AppWidget_2x1ConfigureActivity.loadUserId(WidgetKlick.this, widgetId);
            RosterDatabase trnDB = new RosterDatabase(WidgetKlick.this);
            String tmpval = trnDB.getSetting("aktueller_user", 1);
            if (tmpval != null) {
                AppWidget_2x1.setUserId(Integer.parseInt(tmpval));
            }
            if (val != 0) {
                AppWidget_2x1.setUserId(val);
            }

            // Both holiday lists are built for the year of currentDay at this point, the first
            // rendered day. If the bundesland or ferien setting is missing, the field keeps its
            // earlier value.
            HolidayCalendar holidays = new HolidayCalendar(this, currentDay.get(Calendar.YEAR));
            String aktuellesBl = trnDB.getSetting("bundesland", AppWidget_2x1.getUserId());
            if (aktuellesBl != null) {
                stateHolidays = holidays.holidaysForRegion(aktuellesBl);
            }
            HolidayLoader load = new HolidayLoader(this, currentDay.get(Calendar.YEAR));
            String schoolliste = trnDB.getSetting("ferien", AppWidget_2x1.getUserId());
            if (schoolliste != null) {
                schoolHolidays = load.getHolidays(schoolliste);
            }
            // ftag_color is applied only when it is present and non-empty. The other three colors
            // fall back to their color resources when the setting is missing, so they are set
            // fresh on every run.
            String tmpcol = trnDB.getSetting("ftag_color", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                if (!tmpcol.equals("")) {
                    holidayColor = Color.parseColor(tmpcol);
                }
            }
            tmpcol = trnDB.getSetting("heute_color", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                todayColor = Color.parseColor(tmpcol);
            } else {
                todayColor = getResources().getColor(R.color.color_heute);
            }

            tmpcol = trnDB.getSetting("urlaub_color", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                vacationColor = Color.parseColor(tmpcol);
            } else {
                vacationColor = getResources().getColor(R.color.color_g);
            }

            tmpcol = trnDB.getSetting("keinDienst_color", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                noShiftColor = Color.parseColor(tmpcol);
            } else {
                noShiftColor = getResources().getColor(R.color.color_x);
            }
            // Each flag is true only for the exact value yes, and false for any other or missing
            // value.
            tmpcol = trnDB.getSetting("showBem", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                if (tmpcol.toString().equals("yes")) {
                    showNote = true;
                } else {
                    showNote = false;
                }
            } else {
                showNote = false;
            }
            tmpcol = trnDB.getSetting("showBemText", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                if (tmpcol.toString().equals("yes")) {
                    showNoteText = true;
                } else {
                    showNoteText = false;
                }
            } else {
                showNoteText = false;
            }
            tmpcol = trnDB.getSetting("showShort", AppWidget_2x1.getUserId());
            if (tmpcol != null) {
                if (tmpcol.toString().equals("yes")) {
                    showShort = true;
                } else {
                    showShort = false;
                }
            } else {
                showShort = false;
            }
            trnDB.close();
            // The header labels follow firstDayOfWeek. Only the first, second and last label
            // colors are set: the slot holding Sunday gets color_son_feier, and the slots that
            // hold Sunday in other layouts are set to color_text.
            if (firstDayOfWeek == Calendar.SUNDAY) {
                layoutRemoteView.setTextViewText(R.id.widtiteld1, getResources().getString(R.string.son));
                layoutRemoteView.setTextColor(R.id.widtiteld1, getResources().getColor(R.color.color_son_feier));
                layoutRemoteView.setTextViewText(R.id.widtiteld2, getResources().getString(R.string.mon));
                layoutRemoteView.setTextColor(R.id.widtiteld2, getResources().getColor(R.color.color_text));
                layoutRemoteView.setTextViewText(R.id.widtiteld3, getResources().getString(R.string.din));
                layoutRemoteView.setTextViewText(R.id.widtiteld4, getResources().getString(R.string.mit));
                layoutRemoteView.setTextViewText(R.id.widtiteld5, getResources().getString(R.string.don));
                layoutRemoteView.setTextViewText(R.id.widtiteld6, getResources().getString(R.string.fre));
                layoutRemoteView.setTextViewText(R.id.widtiteld7, getResources().getString(R.string.sam));
                layoutRemoteView.setTextColor(R.id.widtiteld7, getResources().getColor(R.color.color_text));
            } else if (firstDayOfWeek == Calendar.SATURDAY) {
                layoutRemoteView.setTextViewText(R.id.widtiteld1, getResources().getString(R.string.sam));
                layoutRemoteView.setTextColor(R.id.widtiteld1, getResources().getColor(R.color.color_text));
                layoutRemoteView.setTextViewText(R.id.widtiteld2, getResources().getString(R.string.son));
                layoutRemoteView.setTextColor(R.id.widtiteld2, getResources().getColor(R.color.color_son_feier));
                layoutRemoteView.setTextViewText(R.id.widtiteld3, getResources().getString(R.string.mon));
                layoutRemoteView.setTextViewText(R.id.widtiteld4, getResources().getString(R.string.din));
                layoutRemoteView.setTextViewText(R.id.widtiteld5, getResources().getString(R.string.mit));
                layoutRemoteView.setTextViewText(R.id.widtiteld6, getResources().getString(R.string.don));
                layoutRemoteView.setTextViewText(R.id.widtiteld7, getResources().getString(R.string.fre));
                layoutRemoteView.setTextColor(R.id.widtiteld7, getResources().getColor(R.color.color_text));
            } else {
                layoutRemoteView.setTextViewText(R.id.widtiteld1, getResources().getString(R.string.mon));
                layoutRemoteView.setTextColor(R.id.widtiteld1, getResources().getColor(R.color.color_text));
                layoutRemoteView.setTextViewText(R.id.widtiteld2, getResources().getString(R.string.din));
                layoutRemoteView.setTextColor(R.id.widtiteld2, getResources().getColor(R.color.color_text));
                layoutRemoteView.setTextViewText(R.id.widtiteld3, getResources().getString(R.string.mit));
                layoutRemoteView.setTextViewText(R.id.widtiteld4, getResources().getString(R.string.don));
                layoutRemoteView.setTextViewText(R.id.widtiteld5, getResources().getString(R.string.fre));
                layoutRemoteView.setTextViewText(R.id.widtiteld6, getResources().getString(R.string.sam));
                layoutRemoteView.setTextViewText(R.id.widtiteld7, getResources().getString(R.string.son));
                layoutRemoteView.setTextColor(R.id.widtiteld7, getResources().getColor(R.color.color_son_feier));
            }
            // The week number is read while currentDay is still the first day. After each tile the
            // date advances by one, and lenient set carries it across month and year ends.
            layoutRemoteView.setTextViewText(R.id.widkw, Integer.toString(currentDay.get(Calendar.WEEK_OF_YEAR)));
            layoutRemoteView.setImageViewBitmap(R.id.widmo, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.widdi, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.widmi, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.widdo, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.widfr, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.widsa, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.widso, renderDay());
            // This eighth advance moves currentDay to the first day of the following week before
            // its week number is read for wid0.
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);

            // next week
            layoutRemoteView.setTextViewText(R.id.wid0, Integer.toString(currentDay.get(Calendar.WEEK_OF_YEAR)));
            layoutRemoteView.setImageViewBitmap(R.id.wid1, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.wid2, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.wid3, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.wid4, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.wid5, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            layoutRemoteView.setImageViewBitmap(R.id.wid6, renderDay());
            currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DATE) + 1);
            // No advance follows the last tile, so currentDay ends on the fourteenth day until
            // setCalendar resets it on the next render.
            layoutRemoteView.setImageViewBitmap(R.id.wid7, renderDay());
        }
    }
}
