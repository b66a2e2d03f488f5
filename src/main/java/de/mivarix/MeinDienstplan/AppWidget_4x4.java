/*
 * Draws a month roster calendar as a home-screen widget and handles its navigation taps. The
 * provider turns system updates and its own tap broadcasts into work items for the nested
 * WidgetKlick service, passing the widget id, the displayed month and year, and the tap action as
 * extras. For each work item the service reads the user's settings from the roster database,
 * places its calendars on the month to show, paints a header row plus six weeks of day cells into
 * one bitmap, and pushes it with fresh tap intents through AppWidgetManager. The tap intents carry
 * the month just drawn, so the next tap moves forward or back from it. The static user id is
 * shared by the provider and the service within the process.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
 * Provider for the 4x4 widget; it paints nothing itself and forwards every redraw request to
 * WidgetKlick through startWidgetService, so all rendering runs as queued work.
 */
public class AppWidget_4x4 extends AppWidgetProvider {

    /**
     * Gates every Log.d call in this file; with false nothing is logged.
     */
    private static boolean debugEnabled = false;
    /**
     * User whose roster is drawn; static, so the provider, the service and the app-opening intent
     * all read one value in the process. Starts at 1 and is replaced in populateViews from the
     * settings and the widget's prefs.
     */
    private static int userId = 1;
    private static String logTag = "MeinDienstplanWidget";

    /**
     * Actions for the widget's buttons: buildViews sets them on the tap broadcasts, and onReceive
     * and onHandleWork compare against them with equals, so each string must stay identical in all
     * three places.
     */
    public static String actionNext = "de.mivarix.MeinDienstplan.WIDGET_KLICK_WEITER";
    public static String actionPrevious = "de.mivarix.MeinDienstplan.WIDGET_KLICK_ZURUECK";
    public static String actionMonth = "de.mivarix.MeinDienstplan.WIDGET_KLICK_MONAT";
    public static String actionReload = "de.mivarix.MeinDienstplan.WIDGET_KLICK_RELOAD";

    static String getLogTag() {
        return logTag;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    static int getUserId() {
        return userId;
    }

    static void setUserId(int userId) {
        AppWidget_4x4.userId = userId;
    }

    /**
     * Queues a redraw for one widget. The intent has no action, so onHandleWork only takes the
     * widget id from it and keeps the month, year and offset it already holds.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int myAppWidgetId) {
        if (debugEnabled)
            Log.d(logTag, "updateAppWidget myAppWidgetId: " + Integer.toString(myAppWidgetId));
        // Construct the Intent
        Intent intentService = new Intent(context, WidgetKlick.class);
        intentService.putExtra("myAppWidgetId", myAppWidgetId);
        WidgetKlick.startWidgetService(context, intentService);
    }


    /**
     * Called with the ids of removed widgets; clears the saved settings of each one through the
     * configure activity.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            AppWidget_4x4ConfigureActivity.removeWidgetPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Routes broadcasts: no action means a plain redraw, the next, previous and reload actions are
     * forwarded to the service with their extras, and any other action, including the system's
     * widget update and delete broadcasts, goes to the superclass, which dispatches to onUpdate,
     * onDeleted, onEnabled or onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (debugEnabled) Log.d(logTag, "onReceive ");
        if (intent.getAction() == null) {
            if (debugEnabled) Log.d(logTag, "intent.getAction()==null");
            //Eigene Update Aktion -> Neuladen des Plans
            Intent intentService = new Intent(context, WidgetKlick.class);
            // Without extras the service intent gets no widget id and the service falls back to
            // the id it last handled, 0 on a fresh instance.
            if (intent.getExtras() != null) {
                intentService.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
            }
            WidgetKlick.startWidgetService(context, intentService);

        } else {
            if (debugEnabled) Log.d(logTag, "intent.getAction()!=null");

            // Next and previous only copy the displayed month and year; the shift by one month
            // happens later in setupCalendar, chosen by the forwarded action.
            if (actionNext.equals(intent.getAction())) {
                if (debugEnabled) Log.d(logTag, "intent.getAction().equals(WIDGET_KLICK_WEITER), changeMonth = 1");
                Intent intentService = new Intent(context, WidgetKlick.class);
                // The action must stay on the service intent, because onHandleWork derives
                // monthOffset from it.
                intentService.setAction(actionNext);
                intentService.putExtra("aktMonat", intent.getExtras().getInt("aktMonat"));
                intentService.putExtra("aktJahr", intent.getExtras().getInt("aktJahr"));
                intentService.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));

                if (debugEnabled) Log.d(logTag, "aktMonat: " + intent.getExtras().getInt("aktMonat"));
                WidgetKlick.startWidgetService(context, intentService);

            } else if (actionPrevious.equals(intent.getAction())) {
                if (debugEnabled) Log.d(logTag, "intent.getAction().equals(WIDGET_KLICK_ZURUECK), changeMonth = 2");
                Intent intentService = new Intent(context, WidgetKlick.class);
                intentService.setAction(actionPrevious);
                //Angezeigtes Datum übergeben
                if (intent.getExtras() != null) {
                    intentService.putExtra("aktMonat", intent.getExtras().getInt("aktMonat"));
                    intentService.putExtra("aktJahr", intent.getExtras().getInt("aktJahr"));
                    intentService.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
                }
                WidgetKlick.startWidgetService(context, intentService);

            } else if (actionReload.equals(intent.getAction())) {
                // The reload button carries today's month and year, and its action maps to offset
                // 0 in onHandleWork, so the widget returns to the month of todayCal.
                if (debugEnabled) Log.d(logTag, "intent.getAction().equals(WIDGET_KLICK_RELOAD), changeMonth = 2");
                Intent intentService = new Intent(context, WidgetKlick.class);
                intentService.setAction(actionReload);
                //Übergebenes Datum weiterreichen
                if (intent.getExtras() != null) {
                    intentService.putExtra("aktMonat", intent.getExtras().getInt("aktMonat"));
                    intentService.putExtra("aktJahr", intent.getExtras().getInt("aktJahr"));
                    intentService.putExtra("myAppWidgetId", intent.getExtras().getInt("myAppWidgetId"));
                }
                WidgetKlick.startWidgetService(context, intentService);

            } else if (actionMonth.equals(intent.getAction())) {
                @SuppressWarnings("unused") String benutzerId = intent.getStringExtra("user_id");
                @SuppressWarnings("unused") String monat = intent.getStringExtra("monat");
                @SuppressWarnings("unused") String jahr = intent.getStringExtra("jahr");
            } else {
                // Standard provider broadcasts end up here.
                if (debugEnabled) Log.d(logTag, "intent.getAction() - else, changeMonth = 0");
                //Call Super
                super.onReceive(context, intent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own work item, because the service renders exactly one widget
        // per item, taken from the extras.
        if (debugEnabled) Log.d(logTag, "onUpdate");
        // There may be multiple widgets active, so update all of them
        if (debugEnabled) Log.d(logTag, "ID.size: " + Integer.toString(appWidgetIds.length));

        for (int appWidgetId : appWidgetIds) {
            if (debugEnabled)
                Log.d(logTag, "onUpdate myAppWidgetId for " + Integer.toString(appWidgetId));
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Job service that renders the widget. JobIntentService hands work items one after another to
     * the same instance while it lives, and all fields below are instance state that carries over
     * between items, which is why setupCalendar re-derives the calendars and populateViews reloads
     * the settings on every run.
     */
    public static class WidgetKlick extends JobIntentService {

        /**
         * Widget being drawn; set from the "myAppWidgetId" extra and kept when an item has no
         * extras.
         */
        private int widgetId;
        /**
         * Cursor that walks the 42 day cells of the grid, starting at the first day of the week
         * that contains the 1st of the displayed month.
         */
        private Calendar dayCal = Calendar.getInstance();
        /**
         * Month being shown; setupCalendar pins it to its 1st.
         */
        private Calendar displayCal = Calendar.getInstance();
        /**
         * Today as of the moment this service instance was created; setupCalendar only changes its
         * time zone and week start.
         */
        private Calendar todayCal = Calendar.getInstance();
        /**
         * Calendar.SUNDAY, SATURDAY or MONDAY from the "firstday" setting; decides the order of
         * the header labels and the first day of each grid row.
         */
        private int firstDayOfWeek = Calendar.MONDAY;
        /**
         * Default colours; populateViews replaces them from the user's settings on each run.
         */
        private int holidayColor = Color.parseColor("#FF0000");
        private int todayColor = Color.parseColor("#0000FF");
        private int vacationColor = Color.parseColor("#009900");
        private int noDutyColor = Color.parseColor("#FFF8DD");
        private String colorHex;
        /**
         * Date strings in the yyyy.MM.dd form that formatDate builds, for the year of the
         * displayed month; while null, every lookup returns false.
         */
        private List holidayList = null;
        private List schoolHolidayList = null;
        private int backgroundColor = Color.parseColor("#EEEEEE");

        /**
         * Display switches read in populateViews; createDayBitmap checks them per cell to decide
         * on the note marker or note text, the short name and the drawing of days outside the
         * month.
         */
        private boolean showNote = false;
        private boolean showNoteText = false;
        private boolean showShort = false;
        private boolean showOnlyMonth = false;

        /**
         * 0 keeps the month, 1 moves one back, 2 one forward; set in onHandleWork from the action
         * and applied in setupCalendar.
         */
        private int monthOffset = 0;
        /**
         * Month (0-based, as in Calendar) and year from the last intent with an action; -1 means
         * none, and then the displayed month is the current one.
         */
        private int requestedMonth = -1;
        private int requestedYear = -1;

        /**
         * Builds the complete widget view. setupCalendar must run before populateViews because the
         * grid reads displayCal and dayCal, and the tap intents below are built after both so they
         * carry the month that was just drawn.
         */
        private RemoteViews buildViews(Context context) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_4x4);

            setupCalendar();
            populateViews(views);

            // A tap on the calendar image opens the app; user, month and year travel as strings.
            Intent intentOffen = new Intent(this, MainActivity.class);
            intentOffen.putExtra("myAppWidgetId", widgetId);
            intentOffen.putExtra("user_id", "" + AppWidget_4x4.getUserId());
            intentOffen.putExtra("monat", "" + displayCal.get(Calendar.MONTH));
            intentOffen.putExtra("jahr", "" + (displayCal.get(Calendar.YEAR) + 1));

            // Request code widgetId keeps the intents of different widgets apart, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the values
            // drawn now.
            PendingIntent pendingIntentOffen = PendingIntent.getActivity(context, widgetId, intentOffen, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.wid1, pendingIntentOffen);

            //Neu laden mit dem heutigen Datum
            Intent intentJetzt = new Intent(this, AppWidget_4x4.class);
            // todayCal, not displayCal, supplies month and year, so this button leads back to the
            // month of todayCal whatever is shown.
            intentJetzt.setAction(actionReload);

            intentJetzt.putExtra("aktMonat", todayCal.get(Calendar.MONTH));
            intentJetzt.putExtra("aktJahr", todayCal.get(Calendar.YEAR));
            intentJetzt.putExtra("myAppWidgetId", widgetId);

            // The three broadcast intents share widgetId as request code but differ in action, and
            // Android compares the action when matching PendingIntents, so they do not overwrite
            // one another.
            PendingIntent pendingIntentJetzt = PendingIntent.getBroadcast(context, widgetId, intentJetzt, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widBtn1, pendingIntentJetzt);

            //Nächster Monat
            Intent intentVor = new Intent(this, AppWidget_4x4.class);
            intentVor.setAction(actionNext);
            // Next and previous both carry the displayed month unchanged; for example month index
            // 4 with next comes back as requestedMonth 4 with monthOffset 2, and setupCalendar
            // then shows index 5.
            intentVor.putExtra("aktMonat", displayCal.get(Calendar.MONTH));
            intentVor.putExtra("aktJahr", displayCal.get(Calendar.YEAR));
            intentVor.putExtra("myAppWidgetId", widgetId);

            PendingIntent pendingIntentVor = PendingIntent.getBroadcast(context, widgetId, intentVor, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widBtn3, pendingIntentVor);

            //Vorheriger Monat
            Intent intentZurueck = new Intent(this, AppWidget_4x4.class);
            intentZurueck.setAction(actionPrevious);
            intentZurueck.putExtra("aktMonat", displayCal.get(Calendar.MONTH));
            intentZurueck.putExtra("aktJahr", displayCal.get(Calendar.YEAR));
            intentZurueck.putExtra("myAppWidgetId", widgetId);

            PendingIntent pendingIntentZurueck = PendingIntent.getBroadcast(context, widgetId, intentZurueck, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widBtn2, pendingIntentZurueck);

            return views;
        }

        /**
         * Returns the text colour to draw inside a day frame of colour rectColor. Very dark
         * frames, with every channel at most 50, get grey text; when frame and text share a strong
         * channel above 150 while the frame's other checked channels stay below 150 and the text
         * is not grey, white is used; otherwise the text colour is kept. Example: frame (200, 30,
         * 30) with text (255, 0, 0) gives white.
         */
        private int getContrastColor(int rectColor, int color) {
            int retColor;
            int greyTextColor = getResources().getColor(R.color.color_text_grau);
            int whiteTextColor = getResources().getColor(R.color.color_w);
            int red1 = Color.red(rectColor);
            int green1 = Color.green(rectColor);
            int blue1 = Color.blue(rectColor);
            int red2 = Color.red(color);
            int green2 = Color.green(color);
            int blue2 = Color.blue(color);

            //compare background and foreground rgb values
            if (red1 <= 50 && green1 <= 50 && blue1 <= 50) {
                retColor = greyTextColor;
            } else if ((red1 > 150 && red2 > 150 && green1 < 150 && color != greyTextColor)
                    || (green1 > 150 && green2 > 150 && red1 < 150 && blue1 < 150 && color != greyTextColor)
                    || (blue1 > 150 && blue2 > 150 && red1 < 150 && green1 < 150 && color != greyTextColor)) {
                retColor = whiteTextColor;
            } else {
                retColor = color;
            }
            return retColor;
        }

        /**
         * Every work item goes through enqueueWork with the fixed job id 1004; JobIntentService
         * expects one stable id per service class.
         */
        static void startWidgetService(Context context, Intent intentService) {
            enqueueWork(context, WidgetKlick.class, 1004, intentService);
        }

        /**
         * Paints one square day cell for the date in dayCal and returns it. The background shows
         * the today, holiday or school-holiday colour, a rounded frame in the shift colour is
         * drawn inset by the border size, and the day number, note and short name go on top. With
         * showOnlyMonth, days outside displayCal's month get only a plain background.
         */
        private Bitmap createDayBitmap(String widgetItemBezeichnung) {
            if (debugEnabled) Log.d("Mein Dienstplan Widget", "getBitmap");

            //Nutze aktuelle Zellgröße, die Zelle ist quadratisch
            int iRequestedHeight = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
            // Both sides use the height dimension, so the cell is square.
            int iRequestedWidth = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
            int rechteck = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_rahmen);
            int pad = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_rahmen);

            // Index 0 holds the frame colour as a decimal int string, 1 the shift short name and 2
            // the day's label, as filled by loadDayInfo.
            String savedData[] = loadDayInfo();
            int rectColor = Integer.parseInt(savedData[0]);

            int color = getTextColor();
            int color2 = backgroundColor;
            // Order of checks: today wins over a public holiday, which wins over a school holiday;
            // a public holiday sets both text and background to holidayColor.
            if ((dayCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH))
                    && (dayCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH))
                    && (dayCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR))) {
                //Heute besondere Form -> Ausfüllen der Zelle
                color2 = todayColor;
            } else if (isPublicHoliday(this.holidayList)) {
                //Feiertage werden immer mit dieser Farbe angezeigt
                color = holidayColor;
                color2 = color;
            } else if (isSchoolHoliday(this.schoolHolidayList)) {
                //Schulferien
                color2 = vacationColor;
            }

            //Handle for drawing
            Paint paint = new Paint();

            //Canvas mit Zellgröße
            Bitmap bitmap = Bitmap.createBitmap(iRequestedWidth, iRequestedHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);

            //Bestimme Farbe für Hintergrund des Widget
            if (((dayCal.get(Calendar.MONTH) != displayCal.get(Calendar.MONTH)) && (showOnlyMonth))) {
                // Runs after the colour choice above, so with showOnlyMonth even a holiday outside
                // the displayed month gets the plain background.
                color2 = getResources().getColor(R.color.color_bg);
            }

            //Hintergrund
            paint.setAntiAlias(true);
            paint.setColor(color2);
            paint.setStrokeWidth(3);
            // Corner radius 0 makes this a plain rectangle filling the whole cell.
            canvas.drawRoundRect(new RectF(0, 0, iRequestedWidth, iRequestedHeight), 0, 0, paint);

            //Dann Geschichten für die richtigen Tage im Monat zeichnen
            if ((!(dayCal.get(Calendar.MONTH) != displayCal.get(Calendar.MONTH)) || !(showOnlyMonth))) {

                //Zeichne Rahmen und Text
                paint.setColor(rectColor);
                paint.setStrokeWidth(3);
                // The frame is inset by rechteck on each side, so the background colour chosen
                // above shows only as a border; a 60 px cell with a 3 px border gives a 54 px
                // frame with corner radius 6.
                RectF rect = new RectF(rechteck,
                        rechteck,
                        iRequestedWidth - rechteck,
                        iRequestedHeight - rechteck);
                canvas.drawRoundRect(rect, (2 * rechteck), (2 * rechteck), paint);

                //Text
                int textSize = ((iRequestedWidth / 2) - rechteck);

                // The text size is half the cell minus the border, and the baseline at half height
                // plus half the size minus pad roughly centres the digits; 60 px and 3 px give
                // size 27 and baseline 40.
                paint.setAntiAlias(true);
                paint.setStrokeWidth(0);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(textSize);
                // The contrast is judged against the frame colour, not the background, because the
                // number sits inside the frame.
                paint.setColor(getContrastColor(rectColor, color));

                canvas.drawText(Integer.toString(dayCal.get(Calendar.DAY_OF_MONTH)), (iRequestedWidth / 2), ((iRequestedHeight / 2) + (textSize / 2) - pad), paint);

                // The contrast colour is kept in color so the note and short name below use the
                // same colour as the day number.
                color = paint.getColor();

                //Bemerkung eingetragen Dreieck zeichnen
                if ((savedData[2] != null) && (showNote) && !(savedData[2].toString().equals(""))) {
                    // A non-empty label is marked either by its text or, with showNoteText off, by
                    // a small triangle in the top-left corner.
                    if (showNoteText) {
                        //Zeichne echten Text
                        //Generelle Einstellungen für Text
                        paint.setStrokeWidth(0);
                        paint.setTextAlign(Paint.Align.LEFT);
                        // Note text is a fifth of the cell high, and iZeichen estimates how many
                        // characters fit by taking each as wide as the text is high. With a 60 px
                        // cell: size 12 and 5 characters, so labels longer than 6 characters are
                        // cut to 5 plus "...", while one of exactly 6 is drawn whole.
                        int iTextSize = (iRequestedHeight / 5);
                        paint.setTextSize(iTextSize);

                        int iZeichen = (int) Math.ceil((iRequestedWidth / (double) iTextSize));
                        paint.setColor(color);

                        if (savedData[2].toString().length() > iZeichen + 1) {
                            //Text gekürzt zeichnen
                            String myString = savedData[2].toString().substring(0, iZeichen);
                            myString = myString + "...";
                            canvas.drawText(myString, (2 * pad), ((2 * pad) + (iTextSize / 2)), paint);
                        } else {
                            //Abschneiden nicht notwendig
                            String myString = savedData[2].toString().substring(0, savedData[2].toString().length());
                            canvas.drawText(myString, (2 * pad), ((2 * pad) + (iTextSize / 2)), paint);
                        }
                    } else {
                        //Antialias
                        paint.setAntiAlias(true);
                        //Zeichne das Dreieck oben links
                        Point a = new Point(pad, pad);

                        // Triangle corners: a at (pad, pad), b along the top edge and c down the
                        // left edge, each h/5 + 1 pixels from a; every vertex gets the same
                        // colour.
                        Point b = new Point(pad + 1 + (iRequestedHeight / 5), pad);
                        Point c = new Point(pad, pad + 1 + (iRequestedHeight / 5));
                        int[] colors = new int[]{color, color, color, color, color, color};

                        float[] pos = new float[]{a.x, a.y, b.x, b.y, c.x, c.y};
                        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, pos.length / 2, pos, 0, null, 0, colors, 0, null, 0, 0, paint);
                    }
                }

                //Kurznachricht eingetragen
                if ((savedData[1] != null) && (showShort) && !(savedData[1].toString().equals(""))) {
                    paint.setStrokeWidth(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setTextSize(iRequestedHeight / 5);
                    paint.setColor(color);

                    // The short name is right-aligned in the bottom-right corner, 2 * pad from
                    // both edges.
                    canvas.drawText(savedData[1], (iRequestedWidth - (2 * pad)), (iRequestedHeight - (2 * pad)), paint);
                }
            }//Tage für den Monat
            return bitmap;
        }

        /**
         * Paints a header or week-number cell: background colour and centred text in the given
         * colour. With iWochennummer 1 it would use the top dimension as width and a third of a
         * seventh of it as text size; every call in this class passes 0, so the width dimension
         * and a third of it as text size apply.
         */
        private Bitmap createLabelBitmap(String bezeichnung, int color, int iWochennummer) {

            //Aktuelle Zellgröße
            int iRequestedHeight = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);

            int iRequestedWidth = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_width);

            if (iWochennummer == 1) {
                iRequestedWidth = getResources().getDimensionPixelSize(R.dimen.widdget_4x4_top);
            }

            //Handle for drawing
            Paint paint = new Paint();

            //Canvas mit Zellgröße
            Bitmap bitmap = Bitmap.createBitmap(iRequestedWidth, iRequestedHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);

            //Hintergrund
            int color2 = backgroundColor;
            paint.setAntiAlias(true);
            paint.setColor(color2);
            paint.setStrokeWidth(3);
            canvas.drawRoundRect(new RectF(0, 0, iRequestedWidth, iRequestedHeight), 0, 0, paint);

            int textSize = (iRequestedWidth / 3);

            if (iWochennummer == 1) {
                textSize = ((iRequestedWidth / 7) / 3);
            }

            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setColor(color);

            canvas.drawText(bezeichnung, (iRequestedWidth / 2), ((iRequestedHeight / 2) + (textSize / 2)), paint);

            return bitmap;
        }

        private boolean isPublicHoliday(List holidayList) {
            boolean holidayPublic = false;
            // The date is built in formatDate's form, with month + 1 because Calendar months start
            // at 0, and compared by exact string match; the scan does not stop at the first hit,
            // which leaves the result the same.
            String datumBezeichnung = formatDate(dayCal.get(Calendar.DAY_OF_MONTH), dayCal.get(Calendar.MONTH) + 1, dayCal.get(Calendar.YEAR));
            //Liste Feiertage abarbeiten
            if (holidayList != null) {
                for (int i = 0; i < holidayList.size(); i++) {
                    if (datumBezeichnung.toString().equals(((String) holidayList.get(i)).toString())) {
                        holidayPublic = true;
                    }
                }
            }
            return (holidayPublic);
        }

        /**
         * Same lookup as isPublicHoliday against the school holiday list, rebuilding the date
         * string on each pass.
         */
        private boolean isSchoolHoliday(List holidayList) {
            boolean holiday = false;

            //Liste Schulferien abarbeiten
            if (holidayList != null) {
                for (int i = 0; i < holidayList.size(); i++) {
                    if (formatDate(dayCal.get(Calendar.DAY_OF_MONTH), dayCal.get(Calendar.MONTH) + 1, dayCal.get(Calendar.YEAR)).toString().equals(((String) holidayList.get(i)).toString())) {
                        holiday = true;
                    }
                }
            }
            return (holiday);
        }

        /**
         * Turns one work intent into state for a redraw: the action sets monthOffset, the extras
         * set requested month, year and widget id. Then it builds the views and hands them to
         * AppWidgetManager for that widget.
         */
        @Override
        protected void onHandleWork(Intent intent) {
            //Service initiated by Intent, check bundle for myAppWidgetId and the passed date

            if (intent != null) {
                if (debugEnabled) Log.d(getLogTag(), "intent != null " + intent.toString());
                if (intent.getAction() != null) {
                    if (debugEnabled) Log.d(getLogTag(), "intent.getAction() != null");
                    if (actionNext.equals(intent.getAction())) {
                        if (debugEnabled) Log.d(getLogTag(), "intent.getAction().equals(WIDGET_KLICK_WEITER), changeMonth = 1");
                        monthOffset = 2;
                    } else if (actionPrevious.equals(intent.getAction())) {
                        if (debugEnabled) Log.d(getLogTag(), "intent.getAction().equals(WIDGET_KLICK_ZURUECK), changeMonth = 2");
                        monthOffset = 1;
                    } else if (actionMonth.equals(intent.getAction())) {

                        // Opening the app with a month leaves monthOffset as it was.
                        if (debugEnabled)
                            Log.d(getLogTag(), "intent.getAction().equals(WIDGET_KLICK_MONAT), oeffne App mit Monat Jahr...");

                    } else {
                        if (debugEnabled) Log.d(getLogTag(), "intent.getAction() - else, changeMonth = 0");
                        monthOffset = 0;
                    }

                    // Requested month and year change only for intents with an action; a plain
                    // redraw keeps the values held by this instance, -1 each on a fresh one.
                    if (intent.getExtras() != null) {
                        requestedMonth = intent.getExtras().getInt("aktMonat");
                        requestedYear = intent.getExtras().getInt("aktJahr");
                        widgetId = intent.getExtras().getInt("myAppWidgetId");
                    }
                }
                // The widget id is read from the extras whether or not an action is present.
                if (intent.getExtras() != null) {
                    widgetId = intent.getExtras().getInt("myAppWidgetId");
                }
            }

            if (debugEnabled)
                Log.d(getLogTag(), "onHandleWork intentMyAppWidgetId: " + Integer.toString(widgetId));

            RemoteViews views = buildViews(this);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // updateAppWidget replaces the widget's whole view set, so buildViews has to deliver
            // the full layout together with every click handler.
            appWidgetManager.updateAppWidget(widgetId, views);
        }

        /**
         * Takes a 0-based Calendar month, shifts it to 1..12 and returns the matching string
         * resource; an index outside 0..11 yields an empty string.
         */
        public String getMonthName(int iMonat) {
            iMonat += 1;

            String sMonat = "";
            switch (iMonat) {
                case 1:
                    sMonat = getResources().getString(R.string.monat_januar);
                    break;

                case 2:
                    sMonat = getResources().getString(R.string.monat_februar);
                    break;

                case 3:
                    sMonat = getResources().getString(R.string.monat_maerz);
                    break;

                case 4:
                    sMonat = getResources().getString(R.string.monat_april);
                    break;

                case 5:
                    sMonat = getResources().getString(R.string.monat_mai);
                    break;

                case 6:
                    sMonat = getResources().getString(R.string.monat_juni);
                    break;

                case 7:
                    sMonat = getResources().getString(R.string.monat_juli);
                    break;

                case 8:
                    sMonat = getResources().getString(R.string.monat_august);
                    break;

                case 9:
                    sMonat = getResources().getString(R.string.monat_september);
                    break;

                case 10:
                    sMonat = getResources().getString(R.string.monat_oktober);
                    break;

                case 11:
                    sMonat = getResources().getString(R.string.monat_november);
                    break;

                case 12:
                    sMonat = getResources().getString(R.string.monat_dezember);
                    break;
            }
            return sMonat;
        }

        /**
         * Reads the duty of the current user on dayCal's date from the roster database and returns
         * it as {frame colour, short name, label}. When no duty exists, or the lookup or colour
         * parsing throws, the frame gets noDutyColor and the label stays empty.
         */
        public String[] loadDayInfo() {
            String savedData[] = {"", "", ""};
            String selectData = "";
            String sShort = "";
            int rectColor;
            String sDate;

            //Objekt für die Tagesdaten
            PlanRecord dienst = new PlanRecord();
            RosterDatabase shiftRosterDatabase = new RosterDatabase(this);
            //Datum als String bauen und Dienst aus der Datenbank lesen
            selectData = formatDate(dayCal.get(Calendar.DAY_OF_MONTH), dayCal.get(Calendar.MONTH) + 1, dayCal.get(Calendar.YEAR));

            try {
                dienst = shiftRosterDatabase.getDutyByDate(selectData, AppWidget_4x4.getUserId());
                if (dienst == null) {
                    //Kein Dienst eingetragen
                    rectColor = noDutyColor;
                    // For an opaque colour toHexString gives eight hex digits and substring(2)
                    // drops the alpha pair; 0xFFFFF8DD becomes "#fff8dd".
                    colorHex = "#" + Integer.toHexString(noDutyColor).substring(2);
                    sDate = "";
                } else {
                    // The group's colour string goes through Color.parseColor; if that throws, the
                    // catch below supplies the default colour.
                    rectColor = Color.parseColor(dienst.getGroup().getColor());
                    colorHex = dienst.getGroup().getColor();
                    //Daten zusammensuchen
                    sShort = dienst.getGroup().getShortName();
                    sDate = dienst.getLabel();
                }
            } catch (Exception ex) {
                // No day, default settings
                rectColor = noDutyColor;
                sDate = "";
            }

            //Save Data
            savedData[0] = Integer.toString(rectColor);
            savedData[1] = sShort;
            savedData[2] = sDate;
            return savedData;
        }


        /**
         * Returns year.MM.dd with month and day zero-padded to two digits, e.g. day 5 and month 3
         * give year.03.05. Callers pass a 1-based month. The same string is handed to
         * getDutyByDate and compared with the holiday lists.
         */
        public String formatDate(int day, int month, int year) {
            // Datum im Format Jahr.MM.dd, MM und dd immer zweistellig
            String month_str = "";
            String day_str = "";

            // Monate 1 stellig nach 2-stellig fuehrende Null einsetzen
            if (month < 10) {
                month_str = month_str + "0";
            }
            month_str = month_str + Integer.toString(month);

            // Tage 1 stellig nach 2-stellig fuehrende Null einsetzen
            if (day < 10) {
                day_str = day_str + "0";
            }
            day_str = day_str + Integer.toString(day);

            return Integer.toString(year) + "." + month_str + "." + day_str;
        }

        /**
         * Reads the week start, sets displayCal to the 1st of the requested or current month
         * shifted by monthOffset, and moves dayCal back from that 1st to the first column of its
         * week. It must run before any day cell is painted.
         */
        public void setupCalendar() {
            RosterDatabase shiftRosterDatabase = new RosterDatabase(this);
            //Setting aus DB lesen
            String korrekt = shiftRosterDatabase.getSetting("firstday", AppWidget_4x4ConfigureActivity.loadWidgetSettings(this, widgetId)[1]);
            if (korrekt != null) {
                if (korrekt.toString().equals("son")) {
                    firstDayOfWeek = Calendar.SUNDAY;
                } else if (korrekt.toString().equals("sam")) {
                    firstDayOfWeek = Calendar.SATURDAY;
                } else {
                    firstDayOfWeek = Calendar.MONDAY;
                }
            }

            shiftRosterDatabase.close();

            //Beim aktuellen Datum bleiben
            todayCal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            todayCal.setFirstDayOfWeek(firstDayOfWeek);

            displayCal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            displayCal.setFirstDayOfWeek(firstDayOfWeek);

            // auf den Monatsersten stellen, damit beim Monatswechsel kein Monat übersprungen wird
            displayCal.set(Calendar.DAY_OF_MONTH, 1);

            //Check on passed month
            if ((requestedYear != -1) && (requestedMonth != -1)) {
                // For next and previous these are the displayed month and year, for reload
                // today's.
                displayCal.set(Calendar.MONTH, requestedMonth);
                displayCal.set(Calendar.YEAR, requestedYear);
            }

            //dann auf change Month entscheiden
            if (monthOffset == 1) {
                // Calendar is lenient, so month -1 or 12 rolls into the neighbouring year:
                // December with offset 2 becomes January of the next year. Because the day is
                // already 1, the 31st can never spill over into the month after.
                displayCal.set(Calendar.MONTH, displayCal.get(Calendar.MONTH) - 1);
            } else if (monthOffset == 2) {
                displayCal.set(Calendar.MONTH, displayCal.get(Calendar.MONTH) + 1);
            }

            dayCal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            dayCal.setFirstDayOfWeek(firstDayOfWeek);
            // dayCal restarts at the 1st on every run, which also undoes the 42-day advance left
            // by the previous populateViews.
            dayCal.set(displayCal.get(Calendar.YEAR), displayCal.get(Calendar.MONTH), 1);

            //Setze dayCal auf den ersten Tag der Woche
            if (firstDayOfWeek == 1) {
                switch (dayCal.get(Calendar.DAY_OF_WEEK)) {
                    case 1:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 2:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 1);
                        break;
                    case 3:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 2);
                        break;
                    case 4:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 3);
                        break;
                    case 5:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 4);
                        break;
                    case 6:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 5);
                        break;
                    case 7:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 6);
                        break;
                }
            } else if (firstDayOfWeek == 7) {
                // Saturday start: a Saturday 1st stays, Sunday goes back 1 day, up to Friday with
                // 6 days back.
                switch (dayCal.get(Calendar.DAY_OF_WEEK)) {
                    case 1:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 1);
                        break;
                    case 2:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 2);
                        break;
                    case 3:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 3);
                        break;
                    case 4:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 4);
                        break;
                    case 5:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 5);
                        break;
                    case 6:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 6);
                        break;
                    case 7:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH));
                        break;
                }
            } else {
                // Monday start: Sunday (1) belongs in the last column, hence 6 days back, while
                // Monday (2) stays.
                switch (dayCal.get(Calendar.DAY_OF_WEEK)) {
                    case 1:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 6);
                        break;
                    case 2:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 3:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 1);
                        break;
                    case 4:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 2);
                        break;
                    case 5:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 3);
                        break;
                    case 6:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 4);
                        break;
                    case 7:
                        dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) - 5);
                        break;
                }
            }
        }

        //Text Color for views
        public int getTextColor() {
            // Text colour for dayCal's cell: today's colour first, then grey for days outside the
            // displayed month, then the Sunday colour; public holidays override this later in
            // createDayBitmap.
            int color = getResources().getColor(R.color.color_text);
            if (dayCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH) &&
                    dayCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) &&
                    dayCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
                color = todayColor;
            } else if (dayCal.get(Calendar.MONTH) != displayCal.get(Calendar.MONTH)) {
                //nicht im Monat -> grau
                color = getResources().getColor(R.color.color_text_grau);
            } else if (dayCal.get(Calendar.DAY_OF_WEEK) ==
                    Calendar.SUNDAY) {
                color = getResources().getColor(R.color.color_son_feier);
            }
            return color;
        }

        //Liest die Einstellungen und zeichnet den Monat ins Widget
        public void populateViews(RemoteViews views) {
            //Check by widget id
            int[] myPrefs = AppWidget_4x4ConfigureActivity.loadWidgetSettings(this, widgetId);
            // Index 1 of the widget's saved settings is used as its user id, index 0 only in the
            // log below.
            int myUserID = myPrefs[1];
            int widgetIdDB = myPrefs[0];
            if (isDebugEnabled())
                Log.d(getLogTag(), "ID: " + Integer.toString(widgetId) + "==" + Integer.toString(widgetIdDB) + " User: " + Integer.toString(myUserID));

            RosterDatabase shiftRosterDatabase = new RosterDatabase(this);

            // The "aktueller_user" setting, read under user 1, replaces the static user unless
            // that is 0, and a non-zero user id from the widget's prefs then takes precedence over
            // both. All later settings and the day lookups use the result.
            String aktUser = shiftRosterDatabase.getSetting("aktueller_user", 1);
            //User geladen?
            if ((aktUser != null) && (AppWidget_4x4.getUserId() != 0)) {
                setUserId(Integer.parseInt(aktUser));
            }

            if (myUserID != 0) {
                setUserId(myUserID);
            }

            //Daten für Feiertage aus den Settings des Nutzers
            String bundesland = "";

            // Holidays are loaded for the year of the displayed month.
            HolidayCalendar ferienCal = new HolidayCalendar(this, displayCal.get(Calendar.YEAR));
            bundesland = (shiftRosterDatabase.getSetting("bundesland", AppWidget_4x4.getUserId()));
            if (bundesland != null) {
                holidayList = ferienCal.holidaysForRegion(bundesland);
            }

            //Schulferien aus den Settings des Nutzers
            String schoolRegionId = "";
            HolidayLoader schoolHoliday = new HolidayLoader(this, displayCal.get(Calendar.YEAR));
            schoolRegionId = (shiftRosterDatabase.getSetting("ferien", AppWidget_4x4.getUserId()));
            if (schoolRegionId != null) {
                schoolHolidayList = schoolHoliday.getHolidays(schoolRegionId.toString());
            }

            //Bemerkungen anzeigen
            String sBem = shiftRosterDatabase.getSetting("showBem", AppWidget_4x4.getUserId());
            // Only the exact string "yes" turns the note marker on; any other value or a missing
            // setting turns it off. The note text and short name flags below follow the same rule.
            if (sBem != null) {
                if (sBem.toString().equals("yes")) {
                    //Bemerkungen sollen angezeigt werden
                    showNote = true;
                } else {
                    showNote = false;
                }
            } else {
                //Defaultmäßig bleibt die Bemerkung aus
                showNote = false;
            }

            //Bemerkungstext anzeigen
            String sBemText = shiftRosterDatabase.getSetting("showBemText", AppWidget_4x4.getUserId());
            if (sBemText != null) {
                if (sBemText.toString().equals("yes")) {
                    //Bemerkungstext soll angezeigt werden
                    showNoteText = true;
                } else {
                    showNoteText = false;
                }
            } else {
                //Defaultmäßig bleibt der Bemerkungstext aus
                showNoteText = false;
            }

            //Kürzel anzeigen
            String sShort = shiftRosterDatabase.getSetting("showShort", AppWidget_4x4.getUserId());
            if (sShort != null) {
                if (sShort.toString().equals("yes")) {
                    //Kürzel sollen angezeigt werden
                    showShort = true;
                } else {
                    showShort = false;
                }
            } else {
                //Defaultmäßig bleibt das Kürzel aus
                showShort = false;
            }

            //Nur den angezeigten Monat zeichnen
            showOnlyMonth = false;
            // Reset first, and only the exact value "YES" in capitals turns it on.
            String sOnlyMonth = shiftRosterDatabase.getSetting("showOnlyMonth", AppWidget_4x4.getUserId());
            if (sOnlyMonth != null) {
                if (sOnlyMonth.toString().equals("YES")) {
                    //Monat anzeigen
                    showOnlyMonth = true;
                }
            }

            //Hole die Farbe fuer Feiertage
            String sColor = (shiftRosterDatabase.getSetting("ftag_color", AppWidget_4x4.getUserId()));
            // An empty holiday colour keeps the current holidayColor; the other three colours fall
            // back to resource defaults only when their setting is missing.
            if ((sColor != null) && (!sColor.equals(""))) {
                holidayColor = Color.parseColor(sColor);
            }

            //Hole die Farbe fuer Heute
            String sColor3 = (shiftRosterDatabase.getSetting("heute_color", AppWidget_4x4.getUserId()));
            if (sColor3 != null) {
                todayColor = Color.parseColor(sColor3);
            } else {
                //Standardfarbe aus Ressourcen
                todayColor = getResources().getColor(R.color.color_heute);
            }

            //Hole die Farbe fuer Urlaub
            String sColor2 = (shiftRosterDatabase.getSetting("urlaub_color", AppWidget_4x4.getUserId()));
            if (sColor2 != null) {
                vacationColor = Color.parseColor(sColor2);
            } else {
                //Standardfarbe aus Ressourcen
                vacationColor = getResources().getColor(R.color.color_g);
            }

            //Kein Dienst
            String sColor4 = (shiftRosterDatabase.getSetting("keinDienst_color", AppWidget_4x4.getUserId()));
            if (sColor4 != null) {
                noDutyColor = Color.parseColor(sColor4);
            } else {
                //Wenn gar nix angegeben, so nutze Standardfarbe
                noDutyColor = getResources().getColor(R.color.color_x);
            }

            //Datenbank schließen
            shiftRosterDatabase.close();

            // Setup Wochentage etc. Hintergrund, tag1 bis tag7 sind die Spalten von links nach rechts
            BitmapDrawable kalenderWoche = null;
            BitmapDrawable tag1 = null;
            BitmapDrawable tag2 = null;
            BitmapDrawable tag3 = null;
            BitmapDrawable tag4 = null;
            BitmapDrawable tag5 = null;
            BitmapDrawable tag6 = null;
            BitmapDrawable tag7 = null;

            // Header labels follow the week start so the columns line up with the days drawn
            // below; the Sunday label gets the Sunday colour in each branch.
            if (firstDayOfWeek == Calendar.SUNDAY) {
                kalenderWoche = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.kw), getResources().getColor(
                        R.color.color_text), 0));
                tag1 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.son), getResources().getColor(
                        R.color.color_son_feier), 0));
                tag2 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.mon), getResources().getColor(
                        R.color.color_text), 0));
                tag3 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.din), getResources().getColor(
                        R.color.color_text), 0));
                tag4 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.mit), getResources().getColor(
                        R.color.color_text), 0));
                tag5 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.don), getResources().getColor(
                        R.color.color_text), 0));
                tag6 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.fre), getResources().getColor(
                        R.color.color_text), 0));
                tag7 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.sam), getResources().getColor(
                        R.color.color_text), 0));
            } else if (firstDayOfWeek == Calendar.SATURDAY) {
                kalenderWoche = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.kw), getResources().getColor(
                        R.color.color_text), 0));
                tag1 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.sam), getResources().getColor(
                        R.color.color_text), 0));
                tag2 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.son), getResources().getColor(
                        R.color.color_son_feier), 0));
                tag3 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.mon), getResources().getColor(
                        R.color.color_text), 0));
                tag4 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.din), getResources().getColor(
                        R.color.color_text), 0));
                tag5 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.mit), getResources().getColor(
                        R.color.color_text), 0));
                tag6 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.don), getResources().getColor(
                        R.color.color_text), 0));
                tag7 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.fre), getResources().getColor(
                        R.color.color_text), 0));
            } else {
                kalenderWoche = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.kw), getResources().getColor(
                        R.color.color_text), 0));
                tag1 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.mon), getResources().getColor(
                        R.color.color_text), 0));
                tag2 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.din), getResources().getColor(
                        R.color.color_text), 0));
                tag3 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.mit), getResources().getColor(
                        R.color.color_text), 0));
                tag4 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.don), getResources().getColor(
                        R.color.color_text), 0));
                tag5 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.fre), getResources().getColor(
                        R.color.color_text), 0));
                tag6 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.sam), getResources().getColor(
                        R.color.color_text), 0));
                tag7 = new BitmapDrawable(createLabelBitmap(getResources()
                        .getString(R.string.son), getResources().getColor(
                        R.color.color_son_feier), 0));
            }

            //Create Canvas
            Bitmap bitmap = createDayBitmap("4x4_01");
            int zellHoehe = bitmap.getHeight();
            int zellBreite = bitmap.getWidth();
            // Eight columns (week number plus seven days) by seven rows (header plus six weeks);
            // 60 px cells give a 480 x 420 bitmap.
            int widgetBreite = zellBreite * 8;
            int widgetHoehe = zellHoehe * 7;

            Bitmap widget = Bitmap.createBitmap(widgetBreite, widgetHoehe, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(widget);

            //Methode für die Zellen -> Erstelle die Zelle, zeichne den Text hinzu
            String datumBez = "";
            //Bitmap für Datumszelle
            Drawable amount = null;
            BitmapDrawable wochenTag = null;
            String wochenNr = "";
            // m_col runs 1..8 with column 1 for the week number; row 0 is the header, so the first
            // week lands in row 1.
            int m_col = 1;
            int m_row = 0;

            // Title such as the March string followed by the year, taken from displayCal.
            String m_beschreibung = getMonthName(displayCal.get(Calendar.MONTH)) + " " + Integer.toString(displayCal.get(Calendar.YEAR));

            //Kopfzeile: Kalenderwoche und Wochentage
            kalenderWoche.setBounds(0, 0, zellBreite, zellHoehe);
            tag1.setBounds(zellBreite, 0, (2 * zellBreite), zellHoehe);
            tag2.setBounds((2 * zellBreite), 0, (3 * zellBreite), zellHoehe);
            tag3.setBounds((3 * zellBreite), 0, (4 * zellBreite), zellHoehe);
            tag4.setBounds((4 * zellBreite), 0, (5 * zellBreite), zellHoehe);
            tag5.setBounds((5 * zellBreite), 0, (6 * zellBreite), zellHoehe);
            tag6.setBounds((6 * zellBreite), 0, (7 * zellBreite), zellHoehe);
            tag7.setBounds((7 * zellBreite), 0, (8 * zellBreite), zellHoehe);

            kalenderWoche.draw(canvas);
            tag1.draw(canvas);
            tag2.draw(canvas);
            tag3.draw(canvas);
            tag4.draw(canvas);
            tag5.draw(canvas);
            tag6.draw(canvas);
            tag7.draw(canvas);

            //42 Tageszellen, jede Zeile beginnt mit der Kalenderwoche
            for (int i = 1; ((i - 1) < 42); i++) {
                // i counts day cells 1..42; the loop makes 48 passes because each week-number pass
                // takes back its own increment.
                String iWeek = "";
                // Zero-padded day-cell index, e.g. 7 gives "07", used in the name passed to
                // createDayBitmap.
                if (i < 10) {
                    iWeek = "0" + Integer.toString(i);
                } else iWeek = Integer.toString(i);

                // At column 1 of row r, i equals 7 * (r - 1) + 1, so i > 28 holds from the fifth
                // row on: a first row that starts in the previous month keeps its week number,
                // while trailing rows after the month show blank with showOnlyMonth.
                if (m_col == 1) {
                    if (((dayCal.get(Calendar.MONTH) != displayCal.get(Calendar.MONTH)) && (showOnlyMonth))
                            && (i > 28)) {
                        wochenNr = "";
                        wochenTag = new BitmapDrawable(createLabelBitmap(wochenNr, getResources().getColor(R.color.color_text), 0));
                    } else {
                        // Week of year of the row's first day, counted with the week start set on
                        // dayCal.
                        wochenNr = Integer.toString(dayCal.get(Calendar.WEEK_OF_YEAR));
                        wochenTag = new BitmapDrawable(createLabelBitmap(wochenNr, getResources().getColor(R.color.color_text), 0));
                    }

                    //Nur erste Spalte
                    i--;
                    // Each week-number cell starts a new row.
                    m_row += 1;
                    wochenTag.setBounds(0, zellHoehe * m_row, zellBreite, (zellHoehe * (m_row + 1)));
                    wochenTag.draw(canvas);

                } else {
                    datumBez = iWeek;

                    // Each call paints the date currently in dayCal and reads its duty from the
                    // database.
                    amount = new BitmapDrawable(createDayBitmap("4x4_" + datumBez));
                    //Add korrekte Bounds
                    amount.setBounds((m_col - 1) * zellBreite, zellHoehe * m_row, zellBreite * m_col, (zellHoehe * (m_row + 1)));
                    amount.draw(canvas);
                } //If m_col!=1

                // Only day cells advance dayCal, so a week number always belongs to the day to its
                // right; the lenient set rolls the last day of a month + 1 into the next month.
                if (m_col != 1) {
                    dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH) + 1);
                }
                //Next Col
                if (m_col == 8) {
                    m_col = 1;
                } else {
                    m_col++;
                }
            }

            // wid1 gets the whole grid as one bitmap, widText the month title.
            views.setImageViewBitmap(R.id.wid1, widget);
            views.setTextViewText(R.id.widText, m_beschreibung);
        }
    }
}
