/*
 * Drives a home-screen widget that shows today's and tomorrow's date with the duty assigned to
 * each, coloured by its duty group. Updates arrive from the system update broadcast, from the
 * configuration screen through updateWidget, or from a tap on the reload rows, and all of them
 * reach WidgetKlick.startUpdate, which queues the intent as background work. That work finds out
 * which user to show, reads both days from RosterDatabase, fills a RemoteViews and pushes it for
 * the widget id carried in the "myAppWidgetId" extra. The user id is a process-wide static that
 * each paint rewrites before any database lookup reads it.
 */
package de.mivarix.MeinDienstplan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.TimeZone;

import app.roster.PlanRecord;
import app.roster.RosterDatabase;

public class AppWidget_1x1 extends AppWidgetProvider {
    /**
     * Shared by every widget instance in the process. It starts at 1 and paintWidget overwrites it
     * on each paint, so it holds the user of the widget painted most recently.
     */
    private static int userId = 1;

    static int getUserId() {
        return userId;
    }

    static void setUserId(int thisUserId) {
        userId = thisUserId;
    }

    /**
     * Marks a reload tap. The PendingIntents for the zeile3 and zeile4 rows carry this action, and
     * onReceive matches it to queue a fresh update.
     */
    public static String clickAction = "de.mivarix.MeinDienstplan.WIDGET_KLICK_RELOAD";

    private boolean debugLog = false;

    /**
     * Background work that renders one widget. Its fields carry state between its own methods
     * during a run: setupCalendars fills the calendars, getShiftColor sets colorHex for
     * getTextColor to read, and paintWidget moves displayedDay from today to tomorrow between the
     * two halves.
     */
    public static class WidgetKlick extends JobIntentService {
        /**
         * Holds the #RRGGBB form of the colour last chosen by getShiftColor. getTextColor reads it
         * through isLightColor, so getShiftColor must run before any getTextColor call.
         */
        private String colorHex;
        /**
         * The widget being drawn. It is also the PendingIntent request code, which keeps taps on
         * different widgets apart.
         */
        private int widgetId;
        /**
         * Holds the current time as of when this service instance was created. setupCalendars
         * changes only its time zone, not its instant.
         */
        private Calendar today = Calendar.getInstance();
        private Calendar displayedDay = Calendar.getInstance();
        boolean debugLog = false;

        /**
         * Order matters here. setupCalendars must run before paintWidget, and paintWidget sets the
         * static user id that the open-app intents below then copy.
         */
        private RemoteViews buildUpdate(Context context) {
            if (debugLog)
                Log.d("Dienstplan Widget","buildUpdate");

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);

            setupCalendars();
            paintWidget(updateViews);

            //Klick auf Widget
            Intent startIntent1 = new Intent(this, MainActivity.class);
            // The extras are passed as strings, and the month is Calendar's zero-based value.
            startIntent1.putExtra("user_id", "" + AppWidget_1x1.getUserId());
            startIntent1.putExtra("monat", "" + today.get(Calendar.MONTH));
            startIntent1.putExtra("jahr", "" + (today.get(Calendar.YEAR) + 1));
            // Rows 1 and 2 get equal intents with the same request code, so FLAG_UPDATE_CURRENT
            // makes them share one PendingIntent whose extras are refreshed on each paint. Extras
            // play no part in PendingIntent matching, so only the request code separates different
            // widgets.
            PendingIntent startPending1 = PendingIntent.getActivity(context, widgetId, startIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            updateViews.setOnClickPendingIntent(R.id.zeile1, startPending1);

            Intent startIntent2 = new Intent(this, MainActivity.class);
            startIntent2.putExtra("user_id", "" + AppWidget_1x1.getUserId());
            startIntent2.putExtra("monat", "" + today.get(Calendar.MONTH));
            startIntent2.putExtra("jahr", "" + (today.get(Calendar.YEAR) + 1));
            PendingIntent startPending2 = PendingIntent.getActivity(context, widgetId, startIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            updateViews.setOnClickPendingIntent(R.id.zeile2, startPending2);

            //Klick lädt das Widget neu
            Intent startIntent3 = new Intent(this, AppWidget_1x1.class);
            startIntent3.setAction(clickAction);
            startIntent3.putExtra("myAppWidgetId", widgetId);
            // Broadcasts back to this provider with clickAction and the widget id. onReceive turns
            // that broadcast into a new update job for just this widget.
            PendingIntent startPending3 = PendingIntent.getBroadcast(context, widgetId, startIntent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            updateViews.setOnClickPendingIntent(R.id.zeile3, startPending3);

            Intent startIntent4 = new Intent(this, AppWidget_1x1.class);
            startIntent4.setAction(clickAction);
            startIntent4.putExtra("myAppWidgetId", widgetId);
            PendingIntent startPending4 = PendingIntent.getBroadcast(context, widgetId, startIntent4, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            updateViews.setOnClickPendingIntent(R.id.zeile4, startPending4);

            return updateViews;
        }

        /**
         * Replaces a text colour that would clash with the duty background. A background with
         * every channel at or below 50 returns color_text_grau whatever the text is. Otherwise
         * white is returned when one background channel is above 150 with the others below 150
         * (the red test checks only green), the text is also above 150 in that channel, and the
         * text is not color_text_grau. Example: background (224,32,32) with text red 200 gives
         * br>150, tr>150 and bg<150, so the result is white.
         */
        private int adjustTextColor(int backgroundColor, int textColor) {
            int colorBlack = (getResources().getColor(R.color.color_text_grau));
            int colorWhite = (getResources().getColor(R.color.color_w));

            int br = Color.red(backgroundColor);
            int bg = Color.green(backgroundColor);
            int bb = Color.blue(backgroundColor);

            int tr = Color.red(textColor);
            int tg = Color.green(textColor);
            int tb = Color.blue(textColor);

            if (br <= 50 && bg <= 50 && bb <= 50) {
                return colorBlack;
            }

            if ((br > 150 && tr > 150 && bg < 150 && textColor != colorBlack) || (bg > 150 && tg > 150 && br < 150 && bb < 150 && textColor != colorBlack) || (bb > 150 && tb > 150 && br < 150 && bg < 150 && textColor != colorBlack)) {
                return colorWhite;
            } else {
                return textColor;
            }
        }

        /**
         * Expects '#' followed by six hex digits and counts a colour as light when any channel
         * exceeds 50. "#102030" gives 16, 32 and 48, so it is dark; "#102040" has blue 64, so it
         * is light. A shorter string makes substring throw.
         */
        private boolean isLightColor(String hexColor) {
            String r = hexColor.substring(1, 3);
            String g = hexColor.substring(3, 5);
            String b = hexColor.substring(5, 7);

            int rd = Integer.valueOf(r, 16);
            int gn = Integer.valueOf(g, 16);
            int bl = Integer.valueOf(b, 16);

            return rd > 50 || gn > 50 || bl > 50;
        }

        /**
         * All work for this service is queued under job id 1001. JobIntentService needs one id per
         * service class and runs the queued items one at a time on a background thread.
         */
        static void startUpdate(Context context, Intent intent) {
            enqueueWork(context, WidgetKlick.class, 1001, intent);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            if (debugLog)
                Log.d("Dienstplan Widget","onHandleIntent");

            if (intent != null) {
                // getInt returns 0 when the extra is absent. With no extras at all, widgetId keeps
                // its value from an earlier run on this instance.
                if (intent.getExtras() != null) widgetId = intent.getExtras().getInt("myAppWidgetId");
            }
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            RemoteViews view = buildUpdate(this);
            widgetManager.updateAppWidget(widgetId, view);
        }

        /**
         * Looks up displayedDay for the current static user and returns the name of the duty
         * group. It returns an empty string when there is no record or the record has no group.
         */
        public String getDutyText() {
            String dutyText = "";
            RosterDatabase db = new RosterDatabase(this);
            PlanRecord day = db.getDutyByDate(formatDate(displayedDay.get(Calendar.DAY_OF_MONTH), displayedDay.get(Calendar.MONTH) + 1, displayedDay.get(Calendar.YEAR)), AppWidget_1x1.getUserId());
            if (day != null) if (day.getGroup() != null) dutyText = day.getGroup().getName();
            db.close();
            if (debugLog)
                Log.d("Dienstplan Widget","dienstlang Output: " + dutyText);
            return dutyText;
        }

        /**
         * Chooses the background colour for displayedDay and, as a side effect, stores its hex
         * form in colorHex. It starts from color_x, which the user's "keinDienst_color" setting
         * replaces when present, and a record's group colour replaces it again. If the group is
         * null or its colour does not parse, the catch keeps the earlier colour.
         */
        public int getShiftColor()
        {
            int shiftColor;
            PlanRecord day = new PlanRecord();
            RosterDatabase db = new RosterDatabase(this);
            shiftColor = getResources().getColor(R.color.color_x);
            String constShiftColor = db.getSetting("keinDienst_color", AppWidget_1x1.getUserId());
            if (constShiftColor != null)
            {
                shiftColor = Color.parseColor(constShiftColor);
            }
            String dtext = formatDate(displayedDay.get(Calendar.DAY_OF_MONTH), displayedDay.get(Calendar.MONTH) + 1, displayedDay.get(Calendar.YEAR));
            try {
                day = db.getDutyByDate(dtext, AppWidget_1x1.getUserId());
                if (day == null) {
                    // toHexString of an opaque colour gives eight digits with alpha first, and
                    // dropping two leaves RRGGBB. For example, 0xFF336699 becomes "#336699".
                    colorHex = "#" + Integer.toHexString(shiftColor).substring(2);
                }
                else
                {
                    shiftColor = Color.parseColor(day.getGroup().getColor());
                    colorHex = day.getGroup().getColor();
                }
            } catch (Exception e) {
                if (debugLog)
                    Log.d("Dienstplan Widget","getschicht Fehler");
                colorHex = "#" + Integer.toHexString(shiftColor).substring(2);
            }
            db.close();
            if (debugLog)
                Log.d("Dienstplan Widget","getschicht " + shiftColor);

            return shiftColor;
        }

        public String getWeekdayName() {
            switch (displayedDay.get(Calendar.DAY_OF_WEEK))
            {
                case Calendar.SUNDAY: return getResources().getString(R.string.son);
                case Calendar.MONDAY: return getResources().getString(R.string.mon);
                case Calendar.TUESDAY: return getResources().getString(R.string.din);
                case Calendar.WEDNESDAY: return getResources().getString(R.string.mit);
                case Calendar.THURSDAY: return getResources().getString(R.string.don);
                case Calendar.FRIDAY: return getResources().getString(R.string.fre);
                case Calendar.SATURDAY: return getResources().getString(R.string.sam);
            }
            return null;
        }

        /**
         * Builds the year.month.day key used for the database lookups and pads month and day to
         * two digits. For day 5 and month 3 the key ends in ".03.05". The month argument is
         * 1-based, which is why the callers add 1.
         */
        public String formatDate(int day, int month, int year) {
            String pMonth = "";
            String pDay = "";
            if (month < 10) pMonth = "0";
            if (day < 10) pDay = "0";
            return Integer.toString(year) + "." + pMonth + Integer.toString(month) + "." + pDay + Integer.toString(day);
        }

        /**
         * Switches both calendars to Berlin time with Monday as the first weekday, then copies
         * today's date into displayedDay. set(year, month, day) leaves the time of day unchanged.
         */
        public void setupCalendars() {
            if (debugLog)
                Log.d("Dienstplan Widget","setcalendar");
            today.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            today.setFirstDayOfWeek(Calendar.MONDAY);
            displayedDay.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            displayedDay.setFirstDayOfWeek(Calendar.MONDAY);
            displayedDay.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            if (debugLog)
                Log.d("Dienstplan Widget","temp " + today.get(Calendar.DAY_OF_WEEK) + " -- " + today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH));
            if (debugLog)
                Log.d("Dienstplan Widget","widcal " + displayedDay.get(Calendar.DAY_OF_WEEK) + " -- " + displayedDay.get(Calendar.YEAR) + "-" + displayedDay.get(Calendar.MONTH) + "-" + displayedDay.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Picks the text colour for displayedDay. is is 0 for the date line and nonzero for the
         * duty line, so only the duty line can turn white on a dark background. The today test
         * compares only the day of month and comes first, so today never gets the Sunday colour,
         * while other Sundays get color_son_feier on both lines.
         */
        public int getTextColor(int is) {
            int textColor;
            if (displayedDay.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                if (!isLightColor(colorHex) && is != 0) {
                    if (debugLog)
                        Log.d("Dienstplan Widget","textcolor = weiß");
                    textColor = (getResources().getColor(R.color.color_w));
                }
                else {
                    if (debugLog)
                        Log.d("Dienstplan Widget","textcolor = schwarz");
                    textColor = (getResources().getColor(R.color.color_text));
                }
            } else if (displayedDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (debugLog)
                    Log.d("Dienstplan Widget","textcolor = sonntag");
                textColor = (getResources().getColor(R.color.color_son_feier));
            } else if (!isLightColor(colorHex) && is != 0) {
                if (debugLog)
                    Log.d("Dienstplan Widget","textcolor = weiß");
                textColor = (getResources().getColor(R.color.color_w));
            } else {
                if (debugLog)
                    Log.d("Dienstplan Widget","textcolor = schwarz");
                textColor = (getResources().getColor(R.color.color_text));
            }
            return textColor;
        }

        /**
         * Fills both halves of the layout: first today, then it moves displayedDay to tomorrow and
         * repeats the same steps. In each half getShiftColor runs before getTextColor because it
         * sets colorHex.
         */
        public void paintWidget(RemoteViews updateViews)
        {
            if (debugLog)
                Log.d("Dienstplan Widget","widgetpaint");

            //userID aus Preferences laden
            int uid = AppWidget_1x1ConfigureActivity.loadUserId(this,widgetId);

            //aktuellen User aus der Datenbank laden
            RosterDatabase db = new RosterDatabase(this);
            // The app-wide current user is stored as a setting under user 1. It sets the static
            // user id first, and a nonzero per-widget choice overrides it just below.
            String uStr = db.getSetting("aktueller_user", 1);
            if (uStr != null) {
                AppWidget_1x1.setUserId(Integer.parseInt(uStr));
            }
            db.close();

            //Wenn widgetspezifischer USER --> überschreiben
            if (uid != 0) AppWidget_1x1.setUserId(uid);

            int widgetColor = getShiftColor();
            updateViews.setTextViewText(R.id.widheute, getWeekdayName() + " " + Integer.toString(displayedDay.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(displayedDay.get(Calendar.MONTH) + 1) + "." + Integer.toString(displayedDay.get(Calendar.YEAR)));
            updateViews.setTextColor(R.id.widheute, getTextColor(0));
            updateViews.setTextViewText(R.id.widheutedienst, getDutyText());
            // After getTextColor makes its light or dark choice, adjustTextColor corrects clashes
            // using the raw background colour.
            updateViews.setTextColor(R.id.widheutedienst, adjustTextColor(widgetColor, getTextColor(1)));
            updateViews.setInt(R.id.widheutedienst, "setBackgroundColor", widgetColor);

            // Adding one to the day relies on Calendar's default lenient mode to roll over the end
            // of a month or year. For example, day 32 becomes the 1st of the next month.
            displayedDay.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 1);
            widgetColor = getShiftColor();
            updateViews.setTextViewText(R.id.widmorgen, getWeekdayName() + " " + Integer.toString(displayedDay.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(displayedDay.get(Calendar.MONTH) + 1) + "." + Integer.toString(displayedDay.get(Calendar.YEAR)));
            updateViews.setTextColor(R.id.widmorgen, getTextColor(0));
            updateViews.setTextViewText(R.id.widmorgendienst, getDutyText());
            updateViews.setTextColor(R.id.widmorgendienst, adjustTextColor(widgetColor, getTextColor(1)));
            updateViews.setInt(R.id.widmorgendienst, "setBackgroundColor", widgetColor);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds)
    {
        if (debugLog)
            Log.d("Dienstplan Widget","onUpdate");
        // Each id gets its own queued job, and nothing is drawn on the broadcast thread.
        for (int widgetId : widgetIds)
        {
            updateWidget(context, widgetManager, widgetId);
        }
    }

    /**
     * The configuration screen calls this too. It only queues work, so the widget changes once the
     * job runs.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId)
    {
        Intent intent = new Intent(context, WidgetKlick.class);
        intent.putExtra("myAppWidgetId", widgetId);
        WidgetKlick.startUpdate(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (debugLog)
            Log.d("Dienstplan Widget","onReceive");
        // super dispatches the standard widget broadcasts to onUpdate and onDeleted. The branches
        // below add handling for intents with no action and for reload taps.
        super.onReceive(context,intent);
        if (intent.getAction() == null)
        {
            Intent serviceIntent = new Intent(context, WidgetKlick.class);
            if (intent.getExtras()!=null) {
                serviceIntent.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            }
            WidgetKlick.startUpdate(context, serviceIntent);
        }
        else if (clickAction.equals(intent.getAction()))
        {
            Intent serviceIntent = new Intent(context, WidgetKlick.class);
            // The action is copied, but onHandleWork reads only the widget id extra, so both
            // branches lead to the same redraw.
            serviceIntent.setAction(clickAction);
            if (intent.getExtras()!=null) {
                serviceIntent.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            }
            WidgetKlick.startUpdate(context, serviceIntent);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Einträge löschen
        for (int appWidgetId : appWidgetIds) {
            // Drops the per-widget user choice for each removed widget.
            AppWidget_1x1ConfigureActivity.removeWidgetPrefs(context, appWidgetId);
        }
    }
}
