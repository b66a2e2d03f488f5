/*
 * Draws a home-screen calendar widget that compares the duty rosters of two users month by month.
 * The provider turns update requests and its own button broadcasts into work for the nested
 * WidgetKlick service, passing the shown month, year and widget id as extras. In onHandleWork the
 * service turns the action into a month step. buildUpdate then calls configureCalendars and
 * paintWidget, which render one bitmap grid of week numbers and 42 day cells, each split into the
 * shift colours of the two users. The cells sit over today, state-holiday or vacation backgrounds.
 * buildUpdate finally wires the reload, next, previous and main-screen taps back to the provider
 * or the app, which closes the loop.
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
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

import app.roster.HolidayCalendar;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Suppresses the warnings for the single-argument BitmapDrawable constructor and for
 * Resources.getColor(int), both of which the nested service calls many times while drawing.
 */
@SuppressWarnings("deprecation")
public class AppWidget_4x4_vergleich extends AppWidgetProvider {

    /**
     * Shared by the provider and the nested service through getLogTag, so every debug line of both
     * classes appears under one tag.
     */
    private static String logTag = "MeinDienstplanWidget";
    /**
     * Custom broadcast actions for the widget buttons. buildUpdate puts them on the button
     * intents, onReceive copies them onto the work intent, and onHandleWork maps next and previous
     * to a month step, while reload and any other action get a step of 0.
     */
    public static String actionNext = "de.mivarix.MeinDienstplan.WIDGET_V_KLICK_WEITER";
    public static String actionPrevious = "de.mivarix.MeinDienstplan.WIDGET_V_KLICK_ZURUECK";
    public static String actionMonth = "de.mivarix.MeinDienstplan.WIDGET_V_KLICK_MONAT";
    public static String actionReload = "de.mivarix.MeinDienstplan.WIDGET_KLICK_RELOAD";

    /**
     * Guards only the provider's own Log.d calls; the nested service has a separate flag of the
     * same name.
     */
    private boolean debug = false;

    static String getLogTag() {
        return logTag;
    }

    /**
     * Asks WidgetKlick to redraw one widget. The work intent carries only the widget id and no
     * action, so onHandleWork takes the id but leaves the step, month and year fields as they are.
     * On a fresh service instance (changeMode 0, month and year -1) that means the current month.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        Intent intent = new Intent(context, WidgetKlick.class);
        intent.putExtra("myAppWidgetId", appWidgetId);
        WidgetKlick.enqueueWork(context, intent);

    }

    @Override
    public void onDeleted(Context context, int[] myAppWidgetIds) {
        for (int appWidgetId : myAppWidgetIds) {
            // Benutzerzuordnung des Widgets entfernen
            AppWidget_4x4_vergleichConfigureActivity.clearWidgetEmployee(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Routes the widget's own broadcasts to WidgetKlick and hands every other action to the
     * AppWidgetProvider base class, which dispatches the standard widget broadcasts to onUpdate,
     * onDeleted, onEnabled and onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            // irgendwas passiert, eigentlich nicht, dann alles zum aktuellen Monat
            Intent workIntent = new Intent(context, WidgetKlick.class);
            WidgetKlick.enqueueWork(context, workIntent);

        } else if (actionNext.equals(intent.getAction())) {

            Intent workIntent = new Intent(context, WidgetKlick.class);
            workIntent.setAction(actionNext);
            // The month and year are forwarded unchanged; onHandleWork applies the +1 step later,
            // so these extras hold the month currently shown, not the target month.
            workIntent.putExtra("aktMonat", intent.getExtras().getInt("aktMonat"));
            workIntent.putExtra("aktJahr", intent.getExtras().getInt("aktJahr"));
            workIntent.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            WidgetKlick.enqueueWork(context, workIntent);

        } else if (actionPrevious.equals(intent.getAction())) {

            Intent workIntent = new Intent(context, WidgetKlick.class);
            workIntent.setAction(actionPrevious);
            // Without extras the work keeps only the action, and onHandleWork then leaves month,
            // year and widget id at the service's current field values.
            if (intent.getExtras() != null) {
                workIntent.putExtra("aktMonat", intent.getExtras().getInt("aktMonat"));
                workIntent.putExtra("aktJahr", intent.getExtras().getInt("aktJahr"));
                workIntent.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            }
            WidgetKlick.enqueueWork(context, workIntent);

        } else if (actionReload.equals(intent.getAction())) {
            if (debug) Log.d(getLogTag(), "intent.getAction().equals(WIDGET_KLICK_RELOAD), changeMonth = 2");
            // The reload button stores today's month and year in its extras, so forwarding them
            // with a step of 0 returns the widget to the current month.
            Intent workIntent = new Intent(context, WidgetKlick.class);
            workIntent.setAction(actionReload);
            if (intent.getExtras() != null) {
                workIntent.putExtra("aktMonat", intent.getExtras().getInt("aktMonat"));
                workIntent.putExtra("aktJahr", intent.getExtras().getInt("aktJahr"));
                workIntent.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            }
            WidgetKlick.enqueueWork(context, workIntent);
        } else if (actionMonth.equals(intent.getAction())) {
            intent.getStringExtra("user_id");
            intent.getStringExtra("monat");
            intent.getStringExtra("jahr");
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (debug) Log.d(getLogTag(), "onUpdate");
        Intent workIntent = new Intent(context, WidgetKlick.class);
        // Each widget id is queued as its own work item, so several placed widgets are redrawn one
        // after another by the same service class.
        for (int widgetId : appWidgetIds) {
            if (debug) Log.d(getLogTag(), "onUpdate myAppWidgetId for " + Integer.toString(widgetId));
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    /**
     * Background service that renders one widget per work item. Its fields carry the shown month,
     * step mode, colours, holiday lists and chosen users from configureCalendars and paintWidget
     * into the per-cell drawing methods, so these fields must be set before any cell is drawn.
     */
    public static class WidgetKlick extends JobIntentService {
        // variablen für den widgetmonat
        private Calendar calendar = Calendar.getInstance();         // kalender für den aktuellen widgetmonat
        /**
         * Walks the visible cells: configureCalendars moves it to the first cell of the grid, and
         * paintWidget advances it one day after each day cell. createDayBitmap, getShiftColor,
         * getTextColor and both holiday checks all read its current day.
         */
        private Calendar gridCalendar = Calendar.getInstance();         // kalender für das widgetraster
        /**
         * Captured when the service instance is created; configureCalendars only changes its time
         * zone and week start, never the instant it holds.
         */
        private Calendar todayCalendar = Calendar.getInstance();        // kalender für heute
        /**
         * Calendar constant that configureCalendars replaces from the firstday setting and keeps
         * when that setting is absent; it decides both header labels and where the grid starts.
         */
        private int firstDayOfWeek = Calendar.MONDAY;        // Montag = Grundeinstellung
        /**
         * Target widget, taken from the myAppWidgetId extra. It also serves as the request code of
         * every PendingIntent, so each placed widget keeps its own button intents.
         */
        private int appWidgetId;
        private String colorHex;

        /**
         * userId is the user whose settings apply and is resolved in paintWidget. user1Id and
         * user2Id are the compared users whose shifts fill the top and bottom half of each day
         * cell.
         */
        private int userId = 1;                            // aktuelle userId
        private int user1Id = 1;                            // User 1
        private int user2Id = 1;                            // User 2 zum Vergleich

        /**
         * Defaults that paintWidget overwrites from settings. holidayColor is only replaced by a
         * non-empty setting, while the other three fall back to resource colours when their
         * setting is missing.
         */
        private int holidayColor = Color.parseColor("#FF0000");
        private int todayColor = Color.parseColor("#0000FF");
        private int vacationColor = Color.parseColor("#009900");
        private int noServiceColor = Color.parseColor("#FFF8DD");
        /**
         * A day matches only when an entry's toString equals formatDate's year.month.day text for
         * that day; a null list marks no day at all.
         */
        private List bundeslandDays = null;
        private List ferienDays = null;

        boolean debug = false;

        /**
         * Month step applied by configureCalendars after the stored month and year are set on
         * calendar.
         */
        private int changeMode = 0; // 0 = normal, 1 = minus, 2 = plus
        /**
         * -1 in either field means no month was passed, and configureCalendars then stays on the
         * current month.
         */
        private int aktMonat = -1;
        private int aktJahr = -1;

        /**
         * All work for this service is queued under one fixed job id, as JobIntentService requires
         * the same id for every item enqueued for a given service class.
         */
        static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
            JobIntentService.enqueueWork(context, WidgetKlick.class, 1005, work);
        }

        /**
         * configureCalendars must run before paintWidget, because paintWidget reads firstDayOfWeek
         * for the header labels and starts drawing from gridCalendar. Painting only moves
         * gridCalendar, so calendar afterwards still holds the first of the shown month, which the
         * next and previous intents send back as the base for their step.
         */
        private RemoteViews buildUpdate(Context context) {
            if (debug) Log.d(getLogTag(), "buildUpdate");
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);

            // Kalender einrichten
            configureCalendars();

            // Head mit aktuellem Datum bestücken
            paintWidget(updateViews);

            // activity starten
            Intent intentMain = new Intent(this, MainActivity.class);
            intentMain.putExtra("myAppWidgetId", appWidgetId);
            intentMain.putExtra("user_id", "" + userId);
            intentMain.putExtra("monat", "" + calendar.get(Calendar.MONTH));
            intentMain.putExtra("jahr", "" + (calendar.get(Calendar.YEAR) + 1));
            // The request code appWidgetId keeps widgets apart, and the four intents differ in
            // target or action. FLAG_UPDATE_CURRENT therefore only refreshes the extras of the
            // same button on the same widget.
            PendingIntent pendingIntentMain = PendingIntent.getActivity(context, appWidgetId, intentMain, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            updateViews.setOnClickPendingIntent(R.id.wid1, pendingIntentMain);

            // reload starten
            Intent intentRL = new Intent(this, AppWidget_4x4_vergleich.class);
            intentRL.setAction(actionReload);
            // Reload sends today's month rather than the shown one, which is what makes a tap jump
            // back to the current month.
            intentRL.putExtra("aktMonat", todayCalendar.get(Calendar.MONTH));
            intentRL.putExtra("aktJahr", todayCalendar.get(Calendar.YEAR));
            intentRL.putExtra("myAppWidgetId", appWidgetId);
            PendingIntent pendingIntentRL = PendingIntent.getBroadcast(context, appWidgetId, intentRL, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            updateViews.setOnClickPendingIntent(R.id.widBtn1, pendingIntentRL);

            // next starten
            Intent intentNE = new Intent(this, AppWidget_4x4_vergleich.class);
            intentNE.setAction(actionNext);
            // Next and previous both send the shown month; the direction comes only from the
            // action, which onHandleWork turns into a step of +1 or -1.
            intentNE.putExtra("aktMonat", calendar.get(Calendar.MONTH));
            intentNE.putExtra("aktJahr", calendar.get(Calendar.YEAR));
            intentNE.putExtra("myAppWidgetId", appWidgetId);
            PendingIntent pendingIntentNE = PendingIntent.getBroadcast(context, appWidgetId, intentNE, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            updateViews.setOnClickPendingIntent(R.id.widBtn3, pendingIntentNE);

            // previous starten
            Intent intentPRE = new Intent(this, AppWidget_4x4_vergleich.class);
            intentPRE.setAction(actionPrevious);
            intentPRE.putExtra("aktMonat", calendar.get(Calendar.MONTH));
            intentPRE.putExtra("aktJahr", calendar.get(Calendar.YEAR));
            intentPRE.putExtra("myAppWidgetId", appWidgetId);
            PendingIntent pendingIntentPRE = PendingIntent.getBroadcast(context, appWidgetId, intentPRE, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            updateViews.setOnClickPendingIntent(R.id.widBtn2, pendingIntentPRE);

            return updateViews;
        }

        /**
         * Picks the day-number colour against the top half's shift colour. A background with every
         * channel at most 50 gets the dark grey text colour. Otherwise the foreground becomes
         * white when it shares a strong channel with the background and is not already the dark
         * grey. For red this means both red values above 150 with background green below 150;
         * green and blue need both other background channels below 150. Example: #FF0000 text on a
         * #FF0000 shift gives white.
         */
        private int contrastColor(int colorBG, int colorVG) {
            int ergebnis = colorVG;
            int colorDunkelgrau = getResources().getColor(R.color.color_text_grau);
            int colorWeiss = getResources().getColor(R.color.color_w);

            int bgRed = Color.red(colorBG);
            int bgGreen = Color.green(colorBG);
            int bgBlue = Color.blue(colorBG);

            int vgRed = Color.red(colorVG);
            int vgGreen = Color.green(colorVG);
            int vgBlue = Color.blue(colorVG);

            // Farben ermitteln
            if (bgRed > 50 || bgGreen > 50 || bgBlue > 50) {
                if (
                        (bgRed > 150 && vgRed > 150 && bgGreen < 150 && colorVG != colorDunkelgrau) // R
                                ||
                                (bgGreen > 150 && vgGreen > 150 && bgRed < 150 && bgBlue < 150 && colorVG != colorDunkelgrau) // G
                                ||
                                (bgBlue > 150 && vgBlue > 150 && bgRed < 150 && bgGreen < 150 && colorVG != colorDunkelgrau) // BL
                ) {
                    ergebnis = colorWeiss;
                }
            } else {
                ergebnis = colorDunkelgrau;
            }

            return ergebnis;
        }

        /**
         * Draws the cell for gridCalendar's current day as a square, with both sides taken from
         * the widdget_4x4_heigth dimension. The background fills the whole square and stays
         * visible as a border of width rahmen around two rounded halves, with user1's shift colour
         * on top and user2's below.
         */
        private Bitmap createDayBitmap(String day) {
            Bitmap bitmap;

            int dayHeight;
            int dayWidth;

            dayHeight = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
            dayWidth = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);

            int rahmen = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_rahmen);
            int c1 = getShiftColor(user1Id);
            int c2 = getShiftColor(user2Id);
            int colorText = getTextColor();
            int colorBg = Color.parseColor("#EEEEEE");

            Paint paint = new Paint();
            // RGB_565 has no alpha channel, so every cell bitmap is fully opaque.
            bitmap = Bitmap.createBitmap(dayWidth, dayHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);

            // Background priority: today wins over a state holiday, which wins over a vacation
            // day. A holiday also switches the text colour, but a holiday that is today keeps
            // today's text colour.
            if (
                    gridCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)
                            && gridCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                            && gridCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
            ) {
                colorBg = todayColor;
            } else if (isBundeslandHoliday(bundeslandDays)) {
                colorText = holidayColor;
                colorBg = holidayColor;
            } else if (isFerienDay(ferienDays)) {
                colorBg = vacationColor;
            }

            paint.setAntiAlias(true);
            paint.setColor(colorBg);
            paint.setStrokeWidth(3);

            canvas.drawRoundRect(new RectF(0, 0, dayWidth, dayHeight), 0, 0, paint);

            paint.setColor(c1);
            paint.setStrokeWidth(3);
            canvas.drawRoundRect(new RectF(rahmen, rahmen, dayWidth - rahmen, (dayHeight / 2)), rahmen * 2, rahmen * 2, paint);
            paint.setColor(c2);
            paint.setStrokeWidth(3);
            canvas.drawRoundRect(new RectF(rahmen, (dayHeight / 2), dayWidth - rahmen, dayHeight - rahmen), rahmen * 2, rahmen * 2, paint);

            // Example: a 60 px cell with rahmen 4 gives a 26 px font, and the baseline sits at 30
            // + 13 - 2 = 41, so the number straddles the line between the two halves.
            int fontSize = (dayWidth / 2) - rahmen;
            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(fontSize);

            // Contrast is checked only against the top half's colour c1, even though the number
            // overlaps both halves.
            paint.setColor(contrastColor(c1, colorText));

            canvas.drawText(Integer.toString(gridCalendar.get(Calendar.DAY_OF_MONTH)), (dayWidth / 2), (dayHeight / 2) + (fontSize / 2) - 2, paint);

            return bitmap;
        }

        /**
         * Renders a text label on the fixed #EEEEEE background. headmode 1 makes the wide header
         * variant using the widdget_4x4_top width; any other value gives a single-cell label using
         * widdget_4x4_width.
         */
        private Bitmap createLabelBitmap(String headtext, int colorText, int headmode) {
            Bitmap bitmap;

            int labelHeight;
            int labelWidth;

            labelHeight = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
            labelWidth = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_width);

            if (headmode == 1) {
                labelWidth = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_top);
            }

            Paint paint = new Paint();
            bitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);

            int colorBg = Color.parseColor("#EEEEEE");

            paint.setAntiAlias(true);
            paint.setColor(colorBg);
            paint.setStrokeWidth(3);

            canvas.drawRoundRect(new RectF(0, 0, labelWidth, labelHeight), 0, 0, paint);

            int fontSize = labelWidth / 3;

            if (headmode == 1) {
                // Example: a top width of 210 px gives 210 / 7 / 3 = 10 px, a third of one seventh
                // of the width instead of a third of the full width.
                fontSize = (labelWidth / 7) / 3;
            }

            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(fontSize);

            paint.setColor(colorText);

            // The baseline is lowered by half the font size, so the text sits roughly centred
            // vertically.
            canvas.drawText(headtext, (labelWidth / 2), (labelHeight / 2) + (fontSize / 2), paint);

            return bitmap;
        }

        // prüfen, ob der Tag ein bundesland feiertag ist
        private boolean isBundeslandHoliday(List monthList) {

            // Returns true if any entry's text equals the current grid day in formatDate form; for
            // example, day 5 of month index 2 becomes the year followed by ".03.05". A null or
            // empty list yields false, and duplicate entries change nothing.
            boolean result = false;
            String formattedDay = formatDate(gridCalendar.get(Calendar.DAY_OF_MONTH), gridCalendar.get(Calendar.MONTH) + 1, gridCalendar.get(Calendar.YEAR));

            if (monthList != null) {
                for (int i = 0; i < monthList.size(); i++) {
                    if (formattedDay.toString().equals(monthList.get(i).toString())) {
                        result = true;
                    }
                }

            }
            return result;
        }

        // prüfen, ob der Tag ein Ferientag ist
        private boolean isFerienDay(List monthList) {

            // Same matching rule as isBundeslandHoliday, applied to the vacation days; null or
            // empty lists give false.
            boolean result = false;

            if (monthList != null) {
                for (int i = 0; i < monthList.size(); i++) {
                    String formattedDay = formatDate(gridCalendar.get(Calendar.DAY_OF_MONTH), gridCalendar.get(Calendar.MONTH) + 1, gridCalendar.get(Calendar.YEAR));
                    if (formattedDay.toString().equals(monthList.get(i).toString())) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * Only work that has an action changes the month: next gives step 2 (+1 month), previous
         * gives 1 (-1), and any other action such as reload gives 0. Month, year and id extras are
         * read along with it, and getInt returns 0 for a missing key. Work without an action keeps
         * step, month and year unchanged.
         */
        @Override
        protected void onHandleWork(@NonNull Intent intent) {

            if (intent != null) {
                if (intent.getAction() != null) {
                    if (actionNext.equals(intent.getAction())) {
                        changeMode = 2;
                    } else if (actionPrevious.equals(intent.getAction())) {
                        changeMode = 1;
                    } else {
                        changeMode = 0;
                    }
                    if (intent.getExtras() != null) {
                        aktMonat = intent.getExtras().getInt("aktMonat");
                        aktJahr = intent.getExtras().getInt("aktJahr");
                        appWidgetId = intent.getExtras().getInt("myAppWidgetId");
                    }
                }
                // Read again outside the action test, so plain update work from updateWidget,
                // which has no action, still targets the right widget.
                if (intent.getExtras() != null) {
                    appWidgetId = intent.getExtras().getInt("myAppWidgetId");
                }

            }

            AppWidgetManager manager = AppWidgetManager.getInstance(this);

            // updateAppWidget replaces the widget's whole view, including the click intents that
            // buildUpdate set.
            manager.updateAppWidget(appWidgetId, buildUpdate(this));
        }

        /**
         * Takes the 0-based Calendar.MONTH value, so 0 maps to January and 11 to December;
         * anything outside 0 to 11 yields an empty string.
         */
        public String getMonthName(int position) {
            String monatsname = "";
            switch (position + 1) {
                case 1:
                    monatsname = getResources().getString(R.string.monat_januar);
                    break;
                case 2:
                    monatsname = getResources().getString(R.string.monat_februar);
                    break;
                case 3:
                    monatsname = getResources().getString(R.string.monat_maerz);
                    break;
                case 4:
                    monatsname = getResources().getString(R.string.monat_april);
                    break;
                case 5:
                    monatsname = getResources().getString(R.string.monat_mai);
                    break;
                case 6:
                    monatsname = getResources().getString(R.string.monat_juni);
                    break;
                case 7:
                    monatsname = getResources().getString(R.string.monat_juli);
                    break;
                case 8:
                    monatsname = getResources().getString(R.string.monat_august);
                    break;
                case 9:
                    monatsname = getResources().getString(R.string.monat_september);
                    break;
                case 10:
                    monatsname = getResources().getString(R.string.monat_oktober);
                    break;
                case 11:
                    monatsname = getResources().getString(R.string.monat_november);
                    break;
                case 12:
                    monatsname = getResources().getString(R.string.monat_dezember);
                    break;
                default:
                    monatsname = "";
            }
            return monatsname;
        }

        /**
         * Looks up the given user's duty on gridCalendar's day and returns its group colour. No
         * duty gives noServiceColor, and so does any exception, including a colour string that
         * parseColor rejects. Each call opens and closes its own RosterDatabase, so every drawn
         * day cell opens it twice, once per compared user.
         */
        public int getShiftColor(int getUserId) {
            PlanRecord dutyData = new PlanRecord();
            int retColor;
            String myDate = formatDate(gridCalendar.get(Calendar.DAY_OF_MONTH), gridCalendar.get(Calendar.MONTH) + 1, gridCalendar.get(Calendar.YEAR));

            try {
                RosterDatabase myDb = new RosterDatabase(this);
                dutyData = myDb.getDutyByDate(myDate, getUserId);
                myDb.close();

                if (dutyData == null) {
                    retColor = noServiceColor;
                    // The opaque default noServiceColor gives fffff8dd from toHexString, and
                    // substring(2) drops the alpha byte, leaving fff8dd.
                    colorHex = "#" + Integer.toHexString(noServiceColor).substring(2);
                } else {
                    retColor = Color.parseColor(dutyData.getGroup().getColorHex());
                    colorHex = dutyData.getGroup().getColorHex();
                }
            } catch (Exception e) {
                if (debug) Log.d(getLogTag(), "getschicht Fehler");
                retColor = noServiceColor;
            }

            if (debug) Log.d(getLogTag(), "getschicht " + Integer.toString(getUserId) + ": " + Integer.toString(retColor));

            return retColor;
        }

        /**
         * Builds year.month.day with month and day padded to two digits and the year unpadded.
         * month is 1-based, so callers add 1 to Calendar.MONTH. Example: formatDate(5, 3, y) gives
         * y followed by ".03.05".
         */
        public String formatDate(int day, int month, int year) {
            String tag = "";
            String monat = "";
            if (month < 10) monat = "0";
            if (day < 10) tag = "0";
            return Integer.toString(year) + "." + monat + Integer.toString(month) + "." + tag + Integer.toString(day);
        }

        /**
         * Sets the week start from the widget employee's firstday setting: son means Sunday, sam
         * means Saturday, any other value Monday, and an absent setting keeps the current value.
         * It then puts all three calendars into the Europe/Berlin zone and moves calendar to the
         * first of the requested month plus the step. Finally it rolls gridCalendar back to the
         * first grid cell on or before that day.
         */
        public void configureCalendars() {
            if (debug) Log.d(getLogTag(), "setcalendar");
            // Konfiguration holen
            // ersterTag der Woche
            RosterDatabase myDb = new RosterDatabase(this);

            String userSetting = myDb.getSetting("firstday", AppWidget_4x4_vergleichConfigureActivity.getWidgetEmployee(this, appWidgetId));
            if (userSetting != null) {
                if (userSetting.toString().equals("son")) {
                    firstDayOfWeek = Calendar.SUNDAY;
                } else if (userSetting.toString().equals("sam")) {
                    firstDayOfWeek = Calendar.SATURDAY;
                } else {
                    firstDayOfWeek = Calendar.MONDAY;
                }
            }
            myDb.close();

            // todayCalendar einrichten
            todayCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
            // akt month
            calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            calendar.setFirstDayOfWeek(firstDayOfWeek);
            // grid
            gridCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            gridCalendar.setFirstDayOfWeek(firstDayOfWeek);

            // auf den Monatsersten stellen, damit beim Monatswechsel kein Monat übersprungen wird
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            // kein monat vorgegeben == heute
            if (aktJahr != -1 && aktMonat != -1) {
                calendar.set(Calendar.MONTH, aktMonat);
                calendar.set(Calendar.YEAR, aktJahr);
            }

            // The lenient Calendar normalises out-of-range months. Stepping back from month index
            // 0 gives -1, which becomes December of the previous year, and stepping forward from
            // 11 gives January of the next year.
            if (changeMode == 1) {
                calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) - 1));
                if (debug) Log.d(getLogTag(), Integer.toString(Thread.currentThread().getStackTrace()[2].getLineNumber()) + " changeMonth -1");
            } else if (changeMode == 2) {
                calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) + 1));
                if (debug) Log.d(getLogTag(), Integer.toString(Thread.currentThread().getStackTrace()[2].getLineNumber()) + " changeMonth +1");
            }

            // The grid starts from the first of the shown month, and each switch below subtracts
            // how many days that first lies after the configured week start.
            gridCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            if (debug) Log.d(getLogTag(), "temp " + calendar.get(Calendar.DAY_OF_WEEK) + " -- " + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            // firstDayOfWeek 1 is Calendar.SUNDAY and 7 is Calendar.SATURDAY, and the else branch
            // covers Monday. A day of 0 or below rolls into the previous month. For example, if a
            // Monday-start month begins on a Wednesday, day 1 - 2 = -1 is the second-last day of
            // the previous month, the Monday before.
            if (firstDayOfWeek == 1) {
                switch (gridCalendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        // The first already falls on the week start, so the date is kept as it is;
                        // the same holds for Saturday in the next switch and Monday in the last.
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    case Calendar.MONDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                        break;
                    case Calendar.TUESDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 2);
                        break;
                    case Calendar.WEDNESDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 3);
                        break;
                    case Calendar.THURSDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 4);
                        break;
                    case Calendar.FRIDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 5);
                        break;
                    case Calendar.SATURDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 6);
                        break;
                }
            } else if (firstDayOfWeek == 7) {
                switch (gridCalendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                        break;
                    case Calendar.MONDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 2);
                        break;
                    case Calendar.TUESDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 3);
                        break;
                    case Calendar.WEDNESDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 4);
                        break;
                    case Calendar.THURSDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 5);
                        break;
                    case Calendar.FRIDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 6);
                        break;
                    case Calendar.SATURDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                }
            } else {
                switch (gridCalendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 6);
                        break;
                    case Calendar.MONDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    case Calendar.TUESDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                        break;
                    case Calendar.WEDNESDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 2);
                        break;
                    case Calendar.THURSDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 3);
                        break;
                    case Calendar.FRIDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 4);
                        break;
                    case Calendar.SATURDAY:
                        gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) - 5);
                        break;
                }
            }
            if (debug)
                Log.d(getLogTag(), "widcal " + gridCalendar.get(Calendar.DAY_OF_WEEK) + " -- " + gridCalendar.get(Calendar.YEAR) + "-" + gridCalendar.get(Calendar.MONTH) + "-" + gridCalendar.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Gives the text colour for gridCalendar's day before any holiday handling. Today's colour
         * comes first, then grey for leading and trailing days outside the shown month, then the
         * Sunday colour for Sundays, and otherwise the normal text colour. Comparing only the
         * month field suffices for the grey case, because the grid only reaches into the two
         * neighbouring months.
         */
        public int getTextColor() {
            // Standard-Textfarbe
            int ausgabe = getResources().getColor(R.color.color_text);

            // bestimmen ob heute oder in Grau
            if (gridCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH) &&
                    gridCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH) &&
                    gridCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                if (debug) Log.d(getLogTag(), "textcolor = heute");
                ausgabe = todayColor;
            } else if (gridCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
                if (debug) Log.d(getLogTag(), "textcolor = grau");
                ausgabe = getResources().getColor(R.color.color_text_grau);
            } else if (gridCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (debug) Log.d(getLogTag(), "textcolor = sonntag");
                ausgabe = getResources().getColor(R.color.color_son_feier);
            }
            return ausgabe;
        }

        /**
         * Resolves the users and colour settings, then draws a bitmap of 7 rows by 8 columns. Row
         * 1 holds the week-number caption and seven weekday labels, and six week rows each start
         * with the week number followed by seven day cells. The bitmap goes into wid1 and the
         * month title into widText. All 42 days advance gridCalendar, so configureCalendars must
         * run again before the next paint.
         */
        public void paintWidget(RemoteViews updateViews) {

            Drawable kwDrawable;
            Drawable sundayDrawable;
            Drawable mondayDrawable;
            Drawable tuesdayDrawable;
            Drawable wednesdayDrawable;
            Drawable thursdayDrawable;
            Drawable fridayDrawable;
            Drawable saturdayDrawable;

            if (debug) Log.d(getLogTag(), "widgetpaint");

            // Benutzer des Widgets ermitteln
            int widgetUser = AppWidget_4x4_vergleichConfigureActivity.getWidgetEmployee(this, appWidgetId);

            if (debug)
                Log.d(getLogTag(), "ID: " + Integer.toString(appWidgetId) + " User: " + Integer.toString(widgetUser));

            // The global aktueller_user setting, read under user 1, is the default. A non-zero
            // widget employee overrides it, and the resulting userId then scopes the compared
            // users, regions and colours below.
            RosterDatabase myDb = new RosterDatabase(this);
            String dbuser = myDb.getSetting("aktueller_user", 1);
            if (dbuser != null) {
                userId = Integer.parseInt(dbuser);
            }

            if (widgetUser != 0) {
                userId = widgetUser;
            }

            // Each compared user keeps its previous value when its setting is missing, which is 1
            // on a fresh instance; a non-numeric value makes parseInt throw NumberFormatException.
            dbuser = myDb.getSetting("vergleich_user1", userId);
            if (dbuser != null) {
                user1Id = Integer.parseInt(dbuser);
            }

            dbuser = myDb.getSetting("vergleich_user2", userId);
            if (dbuser != null) {
                user2Id = Integer.parseInt(dbuser);
            }

            // holen färbt den holiday am übergebenen Datum
            HolidayCalendar holidayCalendar = new HolidayCalendar(this, calendar.get(Calendar.YEAR));
            // load bundesland code
            String bundesland = myDb.getSetting("bundesland", userId);
            // holidayCalendar and holidayLoader are built for the year of the shown month, even
            // when the first grid cell of a January view lies in December of the previous year.
            if (bundesland != null) {
                // When no region is set, the list keeps its previous value, which is null on a
                // fresh instance, so no day is marked; the vacation list below follows the same
                // rule.
                bundeslandDays = holidayCalendar.holidaysForRegion(bundesland);
            }

            // holen färbt den vacation am übergebenen Datum
            HolidayLoader holidayLoader = new HolidayLoader(this, calendar.get(Calendar.YEAR));
            // load ferien code
            String ferien = myDb.getSetting("ferien", userId);
            if (ferien != null) {
                ferienDays = holidayLoader.getHolidays(ferien);
            }

            // Persönliche Farbeinstellungen
            String color = myDb.getSetting("ftag_color", userId);
            // An empty holiday colour is skipped, so holidayColor keeps its previous value; the
            // other colour settings are passed to parseColor whenever they are non-null.
            if (color != null) {
                if (!color.equals("")) {
                    holidayColor = Color.parseColor(color);
                }
            }
            color = myDb.getSetting("heute_color", userId);
            if (color != null) {
                todayColor = Color.parseColor(color);
            } else {
                todayColor = getResources().getColor(R.color.color_heute);
            }
            color = myDb.getSetting("urlaub_color", userId);
            if (color != null) {
                vacationColor = Color.parseColor(color);
            } else {
                vacationColor = getResources().getColor(R.color.color_g);
            }
            color = myDb.getSetting("keinDienst_color", userId);
            if (color != null) {
                noServiceColor = Color.parseColor(color);
            } else {
                noServiceColor = getResources().getColor(R.color.color_x);
            }

            myDb.close();

            // The Drawable names match the columns of a Sunday-first layout. The other branches
            // rotate the labels so column 1 shows the configured first day; for a Monday start,
            // sundayDrawable holds the mon label and saturdayDrawable the son label. The Sunday
            // label always uses color_son_feier.
            if (firstDayOfWeek == 1) {
                kwDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.kw), getResources().getColor(R.color.color_text), 0));
                sundayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.son), getResources().getColor(R.color.color_son_feier), 0));
                mondayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.mon), getResources().getColor(R.color.color_text), 0));
                tuesdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.din), getResources().getColor(R.color.color_text), 0));
                wednesdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.mit), getResources().getColor(R.color.color_text), 0));
                thursdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.don), getResources().getColor(R.color.color_text), 0));
                fridayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.fre), getResources().getColor(R.color.color_text), 0));
                saturdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.sam), getResources().getColor(R.color.color_text), 0));
            } else if (firstDayOfWeek == 7) {
                kwDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.kw), getResources().getColor(R.color.color_text), 0));
                sundayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.sam), getResources().getColor(R.color.color_text), 0));
                mondayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.son), getResources().getColor(R.color.color_son_feier), 0));
                tuesdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.mon), getResources().getColor(R.color.color_text), 0));
                wednesdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.din), getResources().getColor(R.color.color_text), 0));
                thursdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.mit), getResources().getColor(R.color.color_text), 0));
                fridayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.don), getResources().getColor(R.color.color_text), 0));
                saturdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.fre), getResources().getColor(R.color.color_text), 0));
            } else {
                kwDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.kw), getResources().getColor(R.color.color_text), 0));
                sundayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.mon), getResources().getColor(R.color.color_text), 0));
                mondayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.din), getResources().getColor(R.color.color_text), 0));
                tuesdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.mit), getResources().getColor(R.color.color_text), 0));
                wednesdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.don), getResources().getColor(R.color.color_text), 0));
                thursdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.fre), getResources().getColor(R.color.color_text), 0));
                fridayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.sam), getResources().getColor(R.color.color_text), 0));
                saturdayDrawable = new BitmapDrawable(createLabelBitmap(getResources().getString(R.string.son), getResources().getColor(R.color.color_son_feier), 0));
            }

            /* Raster */

            int cellHeight;
            int cellWidth;
            // One week-number column plus seven day columns, and one header row plus six week
            // rows, which gives the 42 day cells drawn below.
            int numCols = 8;
            int numROws = 7;

            // Tag für die Tabelle
            Bitmap dayBitmap = createDayBitmap("4x4_01"); // wir nehmen einfach den ersten Tag um die maße zu ermitteln
            // Because createDayBitmap draws a full cell, this measuring call also queries both
            // users' shifts for the grid's first day.
            cellHeight = dayBitmap.getHeight();
            cellWidth = dayBitmap.getWidth();

            // Example: a 60 px cell makes the grid 480 by 420 px.
            Bitmap bitmapGrid = Bitmap.createBitmap(cellWidth * numCols, cellHeight * numROws, Bitmap.Config.RGB_565);
            Canvas canvasGrid = new Canvas(bitmapGrid);

            String headString = "";

            // headstring mit datum
            headString = getMonthName(calendar.get(Calendar.MONTH)) + " " + Integer.toString(calendar.get(Calendar.YEAR));

            // erste Zeile Namen
            Drawable blank = new BitmapDrawable(createLabelBitmap("", getResources().getColor(R.color.color_text), 1));

            // Hintergrund zeichnen
            blank.setBounds(0, 0, cellWidth * numCols, cellHeight);
            // The wide header label is stretched over the whole first row as its background before
            // the eight captions are drawn on top.
            blank.draw(canvasGrid);

            // setBounds scales each label bitmap into its cell, so labels created at the
            // widdget_4x4_width size still fit a square cell of the day height.
            kwDrawable.setBounds(0, 0, cellWidth, cellHeight);
            sundayDrawable.setBounds(cellWidth, 0, cellWidth * 2, cellHeight);
            mondayDrawable.setBounds(cellWidth * 2, 0, cellWidth * 3, cellHeight);
            tuesdayDrawable.setBounds(cellWidth * 3, 0, cellWidth * 4, cellHeight);
            wednesdayDrawable.setBounds(cellWidth * 4, 0, cellWidth * 5, cellHeight);
            thursdayDrawable.setBounds(cellWidth * 5, 0, cellWidth * 6, cellHeight);
            fridayDrawable.setBounds(cellWidth * 6, 0, cellWidth * 7, cellHeight);
            saturdayDrawable.setBounds(cellWidth * 7, 0, cellWidth * 8, cellHeight);

            // Zeile zeichnen
            kwDrawable.draw(canvasGrid);
            sundayDrawable.draw(canvasGrid);
            mondayDrawable.draw(canvasGrid);
            tuesdayDrawable.draw(canvasGrid);
            wednesdayDrawable.draw(canvasGrid);
            thursdayDrawable.draw(canvasGrid);
            fridayDrawable.draw(canvasGrid);
            saturdayDrawable.draw(canvasGrid);

            // 42 Tage ab ersterTag der Woche zeichnen, je Zeile vorne die Kalenderwoche
            String tagesString = "4x4v_";
            Drawable dDay;
            int dayInCalendar = 1;
            int weekInCalendar = 0;
            int posLeft;
            int posRight;
            // The loop body runs 48 times. w counts only day cells, and each week-number cell
            // undoes its increment with w--, so six week-number cells and 42 day cells are drawn.
            for (int w = 1; w <= 42; w++) {

                // counter zweistellig (01, 02, ab 10 normal)
                String counter = w < 10 ? "0" + Integer.toString(w) : Integer.toString(w);

                // dayInCalendar is the column, from 1 to 8. Column 1 starts a new row, so
                // weekInCalendar moves down one row and the first week lands in row 1 below the
                // header; the cell shows the week of the row's first day.
                if (dayInCalendar == 1) {
                    // Kalenderwoche in der ersten Spalte, zählt nicht als Tag
                    dDay = new BitmapDrawable(createLabelBitmap(Integer.toString(gridCalendar.get(Calendar.WEEK_OF_YEAR)), getResources().getColor(R.color.color_text), 0));
                    w--;
                    weekInCalendar++;
                    posRight = cellWidth;
                    posLeft = 0;
                } else { // Tage in Calendar
                    dDay = new BitmapDrawable(createDayBitmap(tagesString + counter));
                    // Column n spans (n - 1) * cellWidth to n * cellWidth, so day columns 2 to 8
                    // follow the week-number column.
                    posRight = cellWidth * dayInCalendar;
                    posLeft = (dayInCalendar - 1) * cellWidth;
                }
                dDay.setBounds(posLeft, cellHeight * weekInCalendar, posRight, (weekInCalendar + 1) * cellHeight);
                dDay.draw(canvasGrid);

                if (dayInCalendar != 1) {
                    // Only day cells advance the date, and the lenient set rolls an out-of-range
                    // day such as 31 + 1 into the next month or year.
                    gridCalendar.set(gridCalendar.get(Calendar.YEAR), gridCalendar.get(Calendar.MONTH), gridCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                }

                // After the eighth column the counter wraps to 1, which makes the next pass draw a
                // week number and open a new row.
                if (dayInCalendar == 8) {
                    dayInCalendar = 1;
                } else {
                    dayInCalendar++;
                }
            }
            // wid1 receives the finished grid and also carries the MainActivity click intent set
            // in buildUpdate.
            updateViews.setImageViewBitmap(R.id.wid1, bitmapGrid);
            // ende Raster

            updateViews.setTextViewText(R.id.widText, headString);

        }
    }
}
