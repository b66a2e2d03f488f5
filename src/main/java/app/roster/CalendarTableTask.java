/*
 * Builds one month's roster grid and its CSV text on an AsyncTask. doInBackground runs
 * buildTables, which reads the user's settings from RosterDatabase, builds the shift legend, then
 * builds one row of day cells per team member, coloured by that member's duty entries. The same
 * pass appends matching lines to output. onPostExecute hands the tables, legend and CSV to
 * UserViewActivity and dismisses the progress dialog. The currentDay and monthCalendar fields are
 * shared cursors: the day loop moves both to the same date before the date helpers and the entry
 * search read them.
 */
package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.mivarix.MeinDienstplan.HolidayLoader;
import de.mivarix.MeinDienstplan.R;
import de.mivarix.MeinDienstplan.UserViewActivity;

import ui.shift.ShiftCellView;
import ui.shift.ShiftTimeView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Its result is always null; the built views and the CSV travel to showResult through fields, so
 * showResult must only run after buildTables has finished.
 */
public class CalendarTableTask extends AsyncTask<Void, Float, String> {

    /**
     * Dismissed at the end of showResult, after the views have been handed to the activity.
     */
    private Dialog progressDialog;
    private UserViewActivity activity;

    private Context context;
    /**
     * settingsId selects whose settings and shift list are loaded. The cell size is applied to
     * every day cell and name cell, and the screen size picks the orientation and the legend
     * sizes.
     */
    private int settingsId, screenWidth, screenHeight, cellWidth, cellHeight, holidayColor = 0;
    private TableLayout dayTable, entryTable, nameTable;
    /**
     * Built only in landscape, where it takes the place of entryTable as the legend container;
     * entryTable stays null then.
     */
    private LinearLayout landscapeRow;
    private boolean landscape = false;
    private boolean showHeader = false;
    /**
     * True only when the matching setting exists; the cell highlighting checks these flags before
     * searching the lists.
     */
    private boolean hasFerien = false;
    private boolean hasBundesland = false;
    private boolean showRemark = false;
    private boolean showRemarkText = false;
    /**
     * Each of these flags turns on only when its setting is exactly "yes"; a missing setting or
     * any other text leaves it false.
     */
    private boolean showShort = false, showTime = false;
    /**
     * CSV text built row by row: a weekday line and a date line first, then one line per team
     * member. It stays empty when there are no users.
     */
    private String output = "";

    private Calendar selectedMonth, today = Calendar.getInstance();

    // Feiertage und Ferien
    private List bundesland = null;
    /**
     * Date lists for the displayed year. isTodayIn* compares each element's toString with a
     * formatDate string, so only elements in yyyy.MM.dd form can ever match. They stay null when
     * the region or vacation setting is missing.
     */
    private List ferien = null;

    /**
     * Only stores its arguments. The month calendar is kept as given; buildTables reads its year
     * and month and copies its instant into monthCalendar.
     */
    public CalendarTableTask(Context context, int userID, int width, int height, int cellWidth2,
                             int cellHeight2, Calendar displaySelectedMonth, Dialog dialog,
                             UserViewActivity activity) {
        this.context = context;
        this.settingsId = userID;
        this.screenWidth = width;
        this.screenHeight = height;
        this.cellWidth = cellWidth2;
        this.cellHeight = cellHeight2;
        this.progressDialog = dialog;
        this.activity = activity;
        this.selectedMonth = displaySelectedMonth;
    }

    /**
     * 2 is Calendar.MONDAY. The "firstday" setting may replace it inside buildTables.
     */
    private int firstDay = 2;
    /**
     * currentDay is read by isTodayInBundesland and isTodayInFerien; monthCalendar is used for
     * weekday names, labels and entry matching. Both are set to the same day in each loop step.
     */
    private Calendar currentDay = Calendar.getInstance();
    private Calendar monthCalendar = Calendar.getInstance();

    // Methode um zu bestimmen wie lang der aktuelle Monat ist
    private int countDaysInMonth(Calendar today) {
        // Gets the month's length by setting the day to -1 of the next month. The lenient Calendar
        // resolves this to the second-to-last day of this month, and one is added to that.
        // Example, February 2024: (2024, MARCH, -1) becomes Feb 28, so the result is 29. December
        // rolls into January of the next year and back again, so it also works. As a side effect,
        // the passed calendar is left on day 1 of its month.
        int result = 0;
        int month = today.get(Calendar.MONTH);

        today.set(today.get(Calendar.YEAR), (today.get(Calendar.MONTH) + 1), -1);

        result = today.get(Calendar.DAY_OF_MONTH);
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        result++;

        return result;
    }

    /**
     * Reads the currentDay field rather than a parameter, so the day loop must set currentDay
     * first. It returns true if any element matches the formatted date and false for a null list.
     * The loop does not stop at the first match.
     */
    private boolean isTodayInBundesland(List bundesland) {
        boolean result = false;
        if (bundesland != null) {
            for (int n = 0; n < bundesland.size(); n++) {

                if (formatDate(currentDay.get(Calendar.DAY_OF_MONTH),
                        (currentDay.get(Calendar.MONTH) + 1),
                        currentDay.get(Calendar.YEAR))
                        .toString()
                        .equals(bundesland
                                .get(n)
                                .toString())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same matching as isTodayInBundesland, against the vacation list.
     */
    private boolean isTodayInFerien(List ferien) {
        boolean result = false;
        if (ferien != null) {
            for (int n = 0; n < ferien.size(); n++) {
                if (formatDate(currentDay.get(Calendar.DAY_OF_MONTH),
                        (currentDay.get(Calendar.MONTH) + 1),
                        currentDay.get(Calendar.YEAR)).toString()
                        .equals(ferien.get(n).toString())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Set from settings in buildTables, with resource colours as fallbacks.
     */
    private int todayColor, vacationColor, noShiftColor;

    // Methode zur generierung der Tabelle
    private void buildTables() {
        // A screen wider than it is tall counts as landscape. Both branches create dayTable and
        // nameTable; the legend goes into landscapeRow or entryTable.
        if (screenHeight < screenWidth) {
            landscapeRow = new LinearLayout(context);
            landscapeRow.setOrientation(LinearLayout.HORIZONTAL);
            dayTable = new TableLayout(context);
            nameTable = new TableLayout(context);
            landscape = true;
        } else {
            dayTable = new TableLayout(context);
            entryTable = new TableLayout(context);
            nameTable = new TableLayout(context);
        }

        // setze zeitzone auf Deutschland
        currentDay.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        // At this point firstDay still holds its initial 2. Changing the first day of the week
        // does not change the DAY_OF_WEEK values used below.
        currentDay.setFirstDayOfWeek(firstDay);
        monthCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        monthCalendar.setFirstDayOfWeek(firstDay);
        // setze das anzuzeigende Datum
        monthCalendar.setTimeInMillis(selectedMonth.getTimeInMillis());

        // Closed at the end of this method.
        RosterDatabase shiftDatabase = new RosterDatabase(context);

        /*  Einstellungen holen */
        String settingsText = "";

        // "son" maps to Sunday and "sam" to Saturday. Any other stored text maps to Monday, and a
        // missing setting keeps the initial 2, which is also Monday. The result only reaches the
        // per-user wochenVon calendars.
        settingsText = shiftDatabase.getSetting("firstday", settingsId);
        if (settingsText != null) {
            if (settingsText.toString().equals("son")) {
                firstDay = Calendar.SUNDAY;
            } else if (settingsText.toString().equals("sam")) {
                firstDay = Calendar.SATURDAY;
            } else { // wenn alle falsch sind mo zuweisen
                firstDay = Calendar.MONDAY;
            }
        }

        // Color.parseColor throws IllegalArgumentException on text it cannot parse. The resource
        // colour is only used when the setting is absent; the same holds for the three colours
        // below.
        settingsText = shiftDatabase.getSetting("ftag_color", settingsId);
        if (settingsText != null) {
            holidayColor = Color.parseColor(settingsText);
        } else {
            holidayColor = context.getResources().getColor(R.color.color_son_feier);
        }

        settingsText = shiftDatabase.getSetting("heute_color", settingsId);
        if (settingsText != null) {
            todayColor = Color.parseColor(settingsText);
        } else {
            todayColor = context.getResources().getColor(R.color.color_heute);
        }

        settingsText = shiftDatabase.getSetting("urlaub_color", settingsId);
        if (settingsText != null) {
            vacationColor = Color.parseColor(settingsText);
        } else {
            vacationColor = context.getResources().getColor(R.color.color_g);
        }

        settingsText = shiftDatabase.getSetting("keinDienst_color", settingsId);
        if (settingsText != null) {
            noShiftColor = Color.parseColor(settingsText);
        } else {
            noShiftColor = context.getResources().getColor(R.color.color_x);
        }

        // Loaded only for the year of the displayed month, so holidays of other years never match.
        HolidayCalendar bundeslandFerienJahr = new HolidayCalendar(context,
                monthCalendar.get(Calendar.YEAR));
        settingsText = shiftDatabase.getSetting("bundesland", settingsId);
        if (settingsText != null) {
            bundesland = bundeslandFerienJahr.holidaysForRegion(settingsText);
            hasBundesland = true;
        }

        HolidayLoader ferienjahr = new HolidayLoader(context, monthCalendar.get(Calendar.YEAR));
        settingsText = shiftDatabase.getSetting("ferien", settingsId);
        if (settingsText != null) {
            ferien = ferienjahr.getHolidays(settingsText);
            hasFerien = true;
        }
        
        // The setting must be exactly "yes"; otherwise remark markers stay off for every cell.
        settingsText = shiftDatabase.getSetting("showBem", settingsId);
        if (settingsText != null && settingsText.toString().equals("yes")) {
            showRemark = true;
        }
        settingsText = shiftDatabase.getSetting("showBemText", settingsId);
        if (settingsText != null && settingsText.toString().equals("yes")) {
            showRemarkText = true;
        }
        settingsText = shiftDatabase.getSetting("showShort", settingsId);
        if (settingsText != null && settingsText.toString().equals("yes")) {
            showShort = true;
        }

        settingsText = shiftDatabase.getSetting("show_time", settingsId);
        if (settingsText != null && settingsText.toString().equals("yes")) {
            showTime = true;
        }

        /* Anzahl der Legendeneinträge, Standard 12 */
        int maxEntries = 12;
        // Integer.parseInt throws NumberFormatException on non-numeric text.
        settingsText = shiftDatabase.getSetting("legende_count", settingsId);
        if (settingsText != null) {
            maxEntries = Integer.parseInt(settingsText);
        }

        // Schichtliste holen
        List shiftList = shiftDatabase.getOrderedShiftsForUser(settingsId);
        // Capping by the list size keeps the loop index in range. Example: a setting of 12 with 5
        // shift types gives 5 legend entries.
        maxEntries = Math.min(maxEntries, shiftList.size());
        ShiftData shiftData; // temporärer shift
        TableRow shift_row = new TableRow(context);
        ShiftTimeView shiftTimeView;
        // Counts the entries already placed in the current portrait legend row, from 0 to 2.
        int line_count = 0;

        // Schichtarten erstellen
        for (int n = 0; n < maxEntries; n++) {
            // Each element of the shift list is cast to ShiftData; the first maxEntries of the
            // ordered list are shown.
            shiftData = (ShiftData) shiftList.get(n);
            shiftTimeView = new ShiftTimeView(this.context);
            shiftTimeView.setText(shiftData.getName());
            if (showTime) {
                shiftTimeView.setTimeText(shiftData.getStartTimeDisplay() + " - " +
                        shiftData.getEndTimeDisplay());
                shiftTimeView.setShowTimeText(showTime);
            }
            if (landscape) {
                shiftTimeView.setWidth(screenWidth / 4);
                shiftTimeView.setHeight(cellHeight * 2);
                // The integer divisions truncate before the final division by 2.5. Example: 720
                // gives 720/3 = 240, times 2 = 480, divided by 8 = 60, divided by 2.5 = 24.0, so
                // the size is 24. The portrait branch applies the same formula to the width.
                shiftTimeView.setTextSize((int) (screenHeight / 3 * 2 / 8 / 2.5));
            } else {
                shiftTimeView.setWidth(screenWidth / 3);
                shiftTimeView.setHeight(cellHeight);
                shiftTimeView.setTextSize((int) (screenWidth / 3 * 2 / 8 / 2.5));
            }
            shiftTimeView.setMainColor(Color.parseColor(shiftData.getColor()));
            shiftTimeView.setTextColor(this.context.getResources().getColor(R.color.color_text));
            shiftTimeView.setRahmenColor(this.context.getResources().getColor(R.color.color_text));
            shiftTimeView.setShowFrame(true);
            if (screenHeight > screenWidth) {
                // nach drei Einträgen neue Zeile beginnen
                if (line_count == 2) {
                    // Portrait legend rows hold three entries. The third entry commits the row to
                    // entryTable and starts a fresh one.
                    shift_row.addView(shiftTimeView);
                    entryTable.addView(shift_row);
                    shift_row = new TableRow(context);
                    line_count = 0;
                } else {
                    shift_row.addView(shiftTimeView);
                    line_count++;
                }
            } else {
                landscapeRow.addView(shiftTimeView);
            }
        }

        // unvollständige letzte Zeile hinzufügen
        if (maxEntries % 3 != 0) {
            // Adds a partly filled last row. Example: 5 entries give one committed row of 3, and
            // this adds the row of 2. With a multiple of 3, the fresh row is empty and is dropped.
            if (!landscape) {
                entryTable.addView(shift_row);
            }
        }

        // Parsed as an int and stored in frameSize, replacing its default of 3. Non-numeric text
        // throws NumberFormatException.
        settingsText = shiftDatabase.getSetting("viewRahmenSize", settingsId);
        if (settingsText != null) {
            frameSize = Integer.parseInt(settingsText);
        }

        // Parsed as an int and stored in textSize, replacing its default of 0. Non-numeric text
        // throws NumberFormatException.
        settingsText = shiftDatabase.getSetting("viewTextSize", settingsId);
        if (settingsText != null) {
            textSize = Integer.parseInt(settingsText);
        }

        // Teammitgliederliste aus datenbank holen
        List users = shiftDatabase.getUsers();
        TeamEntry user;

        // This call also moves monthCalendar back to day 1 of the displayed month.
        int days = countDaysInMonth(monthCalendar);

        PlanRecord tempEntry = null;

        ShiftCellView tempShiftView;
        TableRow tempRow, headerRow, nameRow, nameHeadRow;
        String csvTemp;

        boolean isencoded = false;

        /*
         *  Ausgabe als CSV
         *  Länder mit Semikolon als Trennzeichen
         */
        String listen = context.getResources().getConfiguration().locale.getDisplayCountry();
        // getDisplayCountry names the country in the default display language. So the semicolon
        // delimiter is chosen only when the name comes out as exactly one of these strings; for
        // example, an English-language device shows "Germany" and gets commas.
        if (listen.toString().equals("Deutschland") ||
                listen.toString().equals("\u00d6sterreich") ||
                listen.toString().equals("Nederland") ||
                listen.toString().equals("Belgien")) {
            isencoded = true;
        }

        //Namensliste füllen
        for (int i = 0; i < users.size(); i++) {
            // Fresh rows are made for every user, but headerRow and nameHeadRow are only filled
            // and added on the first pass.
            tempRow = new TableRow(this.context);
            headerRow = new TableRow(this.context);
            nameRow = new TableRow(this.context);
            nameHeadRow = new TableRow(this.context);

            // The users list is cast element by element; the same index i is used again in the
            // entry search.
            user = (TeamEntry) users.get(i);

            TextView tempNameView = new TextView(this.context);
            tempNameView.setText(" " + user.getName() + " ");
            tempNameView.setHeight(cellHeight);
            tempNameView.setGravity(Gravity.CENTER_VERTICAL);
            tempNameView.setTextColor(context.getResources().getColor(R.color.color_text));

            nameRow.addView(tempNameView);

            // Name für CSV Ausgabe
            if (isencoded) {
                // Starts this user's CSV line with the quoted name followed by the chosen
                // delimiter.
                csvTemp = "\"" + user.getName() + "\";";
            } else {
                csvTemp = "\"" + user.getName() + "\",";
            }

            // Datensatz für Zeile mit den Namen laden
            Calendar wochenVon = Calendar.getInstance();
            // Built anew for each user from the selected month, on day 1.
            wochenVon.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            wochenVon.setFirstDayOfWeek(firstDay);
            wochenVon.set(selectedMonth.get(Calendar.YEAR),
                    selectedMonth.get(Calendar.MONTH),
                    1);

            // First day of the month, e.g. "2024.03.01".
            String start = formatDate(1,
                    (wochenVon.get(Calendar.MONTH) + 1),
                    wochenVon.get(Calendar.YEAR));
            // Same -1 day trick as countDaysInMonth. For March 2024, this lands on March 30, and
            // the added day turns it into "2024.03.31" for the end of the range.
            wochenVon.set(Calendar.DAY_OF_MONTH, 1);
            wochenVon.set(Calendar.MONTH, (wochenVon.get(Calendar.MONTH) + 1));
            wochenVon.set(Calendar.DAY_OF_MONTH, -1);
            String ende = formatDate((wochenVon.get(Calendar.DAY_OF_MONTH) + 1),
                    (wochenVon.get(Calendar.MONTH) + 1),
                    wochenVon.get(Calendar.YEAR));
            // The range does not depend on the user, so entries are matched to the member by user
            // id in the search below.
            List entries = shiftDatabase.getDutiesInRange(start, ende);

            // anzeigeTage collects the CSV weekday line and anzeigeDaten the date line; both are
            // only filled while i is 0.
            String anzeigeTage, anzeigeDaten;
            anzeigeTage = "";
            anzeigeDaten = "";
            // Tabelleninhalt erzeugen
            for (int n = 1; n <= days; n++) {
                // setze das anzuzeigende Datum
                currentDay.set(Calendar.YEAR, selectedMonth.get(Calendar.YEAR));
                // All three fields are set before the next get, so Calendar resolves them as one
                // date.
                currentDay.set(Calendar.MONTH, selectedMonth.get(Calendar.MONTH));
                currentDay.set(Calendar.DAY_OF_MONTH, n);

                // Kept on the same date as currentDay. Its weekday, day and month feed the labels,
                // the CSV and the entry match.
                monthCalendar.set(Calendar.YEAR, selectedMonth.get(Calendar.YEAR));
                monthCalendar.set(Calendar.MONTH, selectedMonth.get(Calendar.MONTH));
                monthCalendar.set(Calendar.DAY_OF_MONTH, n);

                // Wochenelement
                if (i == 0) {
                    // Headline erzeugen Mo Di usw.
                    tempShiftView = new ShiftCellView(this.context);
                    // Header cell for this day. The header is built only once, during the first
                    // user's pass.
                    tempShiftView.setHeight(cellHeight);
                    tempShiftView.setWidth(cellWidth);
                    tempShiftView.setText(getWeekdayName(monthCalendar));
                    // The header uses plain red for both Sundays and region holidays. A null list
                    // returns false, so no hasBundesland check is needed here.
                    if (monthCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                            isTodayInBundesland(bundesland)) {
                        tempShiftView.setTextColor(Color.RED);
                    }

                    // leeres Feld über der Namensspalte
                    if (n == 1) {
                        // Empty cell above the name column, so the name table lines up with the
                        // weekday header; the CSV lines get a matching empty first field.
                        TextView emptyView = new TextView(this.context);
                        emptyView.setText(" ");
                        emptyView.setHeight(cellHeight);
                        nameHeadRow.addView(emptyView);
                        if (isencoded) {
                            anzeigeTage += "\"\";";
                            anzeigeDaten += "\"\";";
                        } else {
                            anzeigeTage += "\"\",";
                            anzeigeDaten += "\"\",";
                        }
                    } // if n == 1

                    // Added in day order, so header cell n sits above day cell n of every member
                    // row.
                    headerRow.addView(tempShiftView);

                    // Wochentag und Datum für CSV Ausgabe
                    if (isencoded) {
                        // The date is written without padding as day.month, e.g. "5.3" for 5
                        // March.
                        anzeigeTage += "\"" + getWeekdayName(monthCalendar) + "\";";
                        anzeigeDaten += "\"" + Integer.toString(monthCalendar.get(Calendar.DAY_OF_MONTH)) + "."
                                + Integer.toString(monthCalendar.get(Calendar.MONTH) + 1) + "\";";
                    } else {
                        anzeigeTage += "\"" + getWeekdayName(monthCalendar) + "\",";
                        anzeigeDaten += "\"" + Integer.toString(monthCalendar.get(Calendar.DAY_OF_MONTH)) + "."
                                + Integer.toString(monthCalendar.get(Calendar.MONTH) + 1) + "\",";
                    }

                }    // if i == 0 Wochen Zeile erstellen

                // Tabellenfelder erzeugen und ausfüllen
                tempShiftView = new ShiftCellView(this.context);
                // Each cell starts as a no-duty cell showing the day number; a matching entry
                // recolours it below.
                tempShiftView.setHeight(cellHeight);
                tempShiftView.setWidth(cellWidth);

                // This colour stays when no entry matches the member and the day.
                tempShiftView.setMainColor(noShiftColor);
                tempShiftView.setText(Integer.toString(monthCalendar.get(Calendar.DAY_OF_MONTH)));

                // Sonn- und Feiertage anzeigen alle Sonntage rot
                if (monthCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    // Plain red on Sundays. A region holiday further down replaces it with
                    // holidayColor.
                    tempShiftView.setTextColor(Color.RED);
                }

                // zeige rahmen wenn in Ferien
                if (hasFerien && isTodayInFerien(ferien)) {
                    // The vacation frame is applied first, so on a day that is both a vacation day
                    // and a holiday the holiday colour wins.
                    tempShiftView.setRahmenColor(vacationColor);
                    tempShiftView.setShowFrame(true);
                }
                // Feiertage des Bundeslandes hervorheben
                if (hasBundesland && isTodayInBundesland(bundesland)) {
                    // The holiday colour replaces both the text colour and the frame colour.
                    tempShiftView.setTextColor(holidayColor);
                    tempShiftView.setRahmenColor(holidayColor);
                    tempShiftView.setShowFrame(true);
                }

                // Short text display is switched on for every cell here; the text itself is only
                // set when an entry matches.
                if (showShort) {
                    tempShiftView.setShowShortText(true);
                }

                // Nach eintrag suchen
                for (int l = 0; l < entries.size(); l++) {
                    // Null elements are skipped.
                    if (entries.get(l) != null) {
                        tempEntry = (PlanRecord) entries.get(l);
                        // An entry matches when its user id equals this member's id and its date
                        // string equals this day in yyyy.MM.dd form.
                        if ((tempEntry.getUserId() == ((TeamEntry) users.get(i)).getId())
                                && (tempEntry.getDate().toString().equals(formatDate(
                                monthCalendar.get(Calendar.DAY_OF_MONTH),
                                (monthCalendar.get(Calendar.MONTH) + 1),
                                monthCalendar.get(Calendar.YEAR)).toString()))) {
                            // The cell takes the shift group's id and colour. Color.parseColor
                            // throws on a colour it cannot read.
                            tempShiftView.setDienstID(tempEntry.getGroup().getId());
                            tempShiftView.setMainColor(Color.parseColor(tempEntry.getGroup().getColor()));
                            // The remark display flags and the remark text are set only when the
                            // label is not the empty string.
                            if (!tempEntry.getLabel().toString().equals("")) {
                                tempShiftView.setShowRemarkInfo(showRemark);
                                tempShiftView.setShowRemarkText(showRemarkText);

                                String tmpText = tempEntry.getLabel().toString();

                                tempShiftView.setBemerkung(tmpText);
                            }

                            // Uses the group's subtitle, which is also what the CSV line picks up
                            // through getShortText.
                            if (showShort) {
                                tempShiftView.setShortText(tempEntry.getGroup().getSubtitle());
                            }

                            // Only the first matching entry is used; later duplicates for the same
                            // member and day are ignored.
                            break;
                        }
                    }

                }
                // Day cells are appended in date order to this member's row.
                tempRow.addView(tempShiftView);

                // Kurztext für CSV Ausgabe
                if (isencoded) {
                    // Adds whatever short text the cell holds. The shown code sets it only when
                    // showShort is on and an entry matched.
                    csvTemp += "\"" + tempShiftView.getShortText() + "\";";
                } else {
                    csvTemp += "\"" + tempShiftView.getShortText() + "\",";
                }

            } //	for n tag des monats

            // The header rows and the two CSV header lines go in before the first member's row, so
            // they sit on top.
            if (i == 0) {
                // tabellen zusammen setzen
                dayTable.addView(headerRow);
                nameTable.addView(nameHeadRow);

                // The CSV weekday line comes first, then the date line.
                output += anzeigeTage + "\n" + anzeigeDaten + "\n";
            }
            // Added for every user. With no users, both tables stay empty and output stays "".
            dayTable.addView(tempRow);
            nameTable.addView(nameRow);
            output += csvTemp + "\n";
        } // for i Namen

        // Reached only if nothing above threw.
        shiftDatabase.close();

    } // Ende der table erzeugen Methode

    // Wochentags Anzeige je nach eingestelleter sprache
    public String getWeekdayName(Calendar cal) {
        // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY). Each value maps to its
        // localised string resource; any other value returns null.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1: {
                return context.getResources().getString(R.string.son);
            }
            case 2: {
                return context.getResources().getString(R.string.mon);
            }
            case 3: {
                return context.getResources().getString(R.string.din);
            }
            case 4: {
                return context.getResources().getString(R.string.mit);
            }
            case 5: {
                return context.getResources().getString(R.string.don);
            }
            case 6: {
                return context.getResources().getString(R.string.fre);
            }
            case 7: {
                return context.getResources().getString(R.string.sam);
            }
            default: {
                return null;
            }
        }
    }

    // Datumstring im Format yyyy.MM.dd generieren
    public String formatDate(int p_day, int p_month, int p_year) {
        // Pads only values below 10. Example: formatDate(5, 3, 2024) gives "2024.03.05".
        String month = "";
        String day = "";
        if (p_month < 10) {
            month = "0";
        }
        if (p_day < 10) {
            day = "0";
        }
        // This string is the key used when matching holidays, vacation days and duty entries, so
        // every date string compared here must use the same form.
        return Integer.toString(p_year) + "." + month + Integer.toString(p_month) + "." + day
                + Integer.toString(p_day);
    }

    /**
     * Defaults used when the viewRahmenSize and viewTextSize settings are absent.
     */
    private int frameSize = 3;
    private int textSize = 0;

    /**
     * Runs buildTables off the UI thread.
     */
    @Override
    protected String doInBackground(Void... params) {
        // Fills all the fields that showResult reads.
        buildTables();
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground, which makes the built tables ready here.
     */
    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * The result argument is not read; the tables and the CSV come from fields.
     */
    protected void showResult(String result) {
        // In landscape the legend is landscapeRow; in portrait it is entryTable, because only that
        // one exists in each case.
        if (landscape) {
            activity.showPlanHorizontal(dayTable, landscapeRow, nameTable, output);
        } else {
            activity.showPlanVertical(dayTable, entryTable, nameTable, output);
        }
        // Dismissed after the views are handed over, so the dialog covers the whole build.
        progressDialog.dismiss();
    }
}
