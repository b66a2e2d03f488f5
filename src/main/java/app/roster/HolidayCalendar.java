/*
 * Computes public holiday dates for one stored year as midnight GregorianCalendar values, collects
 * the dates that a region code selects as "yyyy.MM.dd" strings, and turns a day into a localized
 * holiday name. Every date method reads the shared _year field and returns a new calendar. The
 * movable feasts are day offsets from easterSunday, and several observed-day methods move a date
 * off a weekend. holidaysForRegion briefly raises _year by one to append some dates of the
 * following year. holidayName first picks a name by comparing the day against a fixed sequence of
 * date methods, then returns that name only if the same day is in the region's list, and otherwise
 * returns an empty string.
 */
package app.roster;

import android.content.Context;

import de.mivarix.MeinDienstplan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One instance is bound to one year and one Android Context. The only state is those two fields,
 * and every public date method derives its result from _year at the time of the call.
 */
public class HolidayCalendar {
	
	/**
	 * Year that every date method reads. holidaysForRegion changes it to _year + 1 for a few
	 * statements and then sets it back, so each +1 must be followed by the matching -1 before any
	 * other date method is expected to see the original year.
	 */
	private int _year;
	/**
	 * Used only to look up the localized holiday name strings in holidayName.
	 */
	private Context _context;
	
	/**
	 * Stores both arguments as given, with no check. A null context causes a failure only later,
	 * when holidayName matches a date and looks up a string resource.
	 */
	public HolidayCalendar(Context context, int year) {
		_context = context; 
		_year = year;
	}
	
	/**
	 * Builds the key that holidaysForRegion stores and that holidayName compares against. It
	 * expects a one-based month, so callers that hold a Calendar month add one first.
	 */
	private String formatDate(int day, int month, int year) {
		String prefixMonth = "";
		String prefixDay = "";
		// Pads the month and the day to two digits. For example, formatDate(6, 1, 2024) gives
		// "2024.01.06". Without the padding it would give "2024.1.6", which would never equal the
		// padded keys that the lists hold.
		if (month < 10)
			prefixMonth = "0";
		if (day < 10)
			prefixDay = "0";
		// The year is not padded, so a year below 1000 gives a shorter key. Matching still works
		// as long as both sides are built by this same method.
		return Integer.toString(year) + "." + prefixMonth + Integer.toString(month) + "." + prefixDay + Integer.toString(day);
	}
	
	/**
	 * Fixed on July 5 with no weekend shift. Only the ENIM branch of holidaysForRegion adds this
	 * date.
	 */
	public Calendar tynwaldDay() {
		return new GregorianCalendar(_year, Calendar.JULY, 5, 0, 0, 0);
	}
	
	/**
	 * Takes a zero-based month (Calendar.JANUARY is 0) together with the day of the month, and
	 * needs a non-null regionCode. The first pass finds a name from the date alone. The second
	 * pass keeps that name only if the day is in the region's list, so a date like Jan 6 gets a
	 * name and is then dropped for a region that does not list it.
	 */
	public String holidayName(int day, int month, String regionCode) {
		String holidayName = null;
		// Each test builds a midnight calendar for the given day and compares it with a date
		// method's result. Both sides use the same constructor and default time zone, so equal
		// dates compare as the same instant. The first match wins, which is why the order matters.
		// earlyMayBankHoliday is tested before labourDay only for codes starting with "EN", so a
		// first Monday that falls on May 1 gets the bank holiday name there. The "BE" exclusions
		// let Nov 11 and Nov 15 reach armisticeDay and germanCommunityDay for Belgian codes.
		if (newYearsDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_neujahr);
		
		else if (newYearsDayObserved().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_neujahr);

		else if (scottishNewYearTwo().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_neujahr);

		else if (scottishNewYearOne().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_neujahr);
		
		else if (regionCode.toString().startsWith("EN") && earlyMayBankHoliday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnEarlyMayBankHoliday);

		else if (labourDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_tagderarbeit);
		
		else if (goodFriday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_karfreitag);
		
		else if (holySaturday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_karsamstag);

		else if (easterSunday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_ostern);

		else if (easterMonday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_ostermontag);

		else if (ascensionDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_himmelfahrt);
		
		else if (pentecost().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_pfingsten);

		else if (whitMonday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_pfingstmontag);
		
		else if (corpusChristi().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_fronleichnam);
		
		else if (germanUnityDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_tagdereinheit);
		
		else if (allSaintsDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_allerheiligen);

		else if (christmasEve().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_heiligabend);

		else if (firstChristmasDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_1weihnachtstag);

		else if (christmasDayShifted().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_1weihnachtstag);

		else if (secondChristmasDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_2weihnachtstag);

		else if (secondChristmasDayShifted().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_2weihnachtstag);

		else if (sylvesterDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_sylvester);
		
		else if (epiphany().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_hl3koenige);

		else if (reformationDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_reformationstag);

		else if (assumptionDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_mariahimmelfahrt);
		
		else if (bussBettag().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_bussbettag);

		else if (newYearsEve().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_silvester);
		
		else if (austrianStateHoliday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oestaatsfeiertag);

		else if (austrianNationalDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oenationalfeiertag);

		else if (immaculateConception().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oemariaempfaengnis);

		else if (stJosephDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oestjosef);

		else if (stFlorianDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oestflorian);

		else if (stRupertDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oestrupert);
		
		else if (plebisciteDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oetagdervolksabstimmung);

		else if (!regionCode.toString().startsWith("BE") && stMartinDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oestmartin);
		
		else if (!regionCode.toString().startsWith("BE") && stLeopoldDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_oestleopold);

		else if (kingsDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_hokoeniginnentag);

		else if (dutchLiberationDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_hobefreiungstag);
		
		else if (australiaDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_australiaday);
		
		else if (anzacDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_auanzacday);
		
		else if (earlyMayBankHoliday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnEarlyMayBankHoliday);
			
		else if (springBankHoliday().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnSpringBankHoliday);
		
		else if (homecomingDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnHomecomingDay);
		
		else if (liberationDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnLiberationDay);
		
		else if (seniorRaceDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnSeniorRaceDay);
		
		else if (tynwaldDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnTynwaldDay);
		
		else if (stPatrickDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnStPatric);
		
		else if (battleOfTheBoyne().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnBattleOfTheBoyne);
		
		else if (firstMondayAugust().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnAugustBankHoliday);
		
		else if (lastMondayJuly().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_EnAugustBankHoliday);

		else if (belgianNationalDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_BeNationalfeiertag);
		
		else if (armisticeDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_BeWaffenstillstand);
		
		else if (germanCommunityDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_BeDeutscheGem);
		
		else if (flemishCommunityDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_BeFlaemischeGem);

		else if (frenchCommunityDay().equals(new GregorianCalendar(_year, month, day, 0, 0, 0)))
			holidayName = _context.getResources().getString(R.string.ftag_BeFranzoesischeGem);
		
		// Rebuilds the whole region list on every call, so the cost grows with each lookup. The
		// name found above is not used until the membership check below has passed.
		List<String> _holidays = holidaysForRegion(regionCode);
		// Stays false unless the formatted day equals one of the list entries. This includes the
		// case where the region code is unknown and the list comes back empty.
		boolean _correctHoliday = false;

		// Nur Feiertage anzeigen, die in der gewählten Region gelten
		if (_holidays != null) {
			// Adds one to turn the zero-based month into the one-based month that formatDate
			// expects, giving the same key format as the stored entries. For example, day 6 with
			// month 0 in 2024 becomes "2024.01.06".
			String _dateString = formatDate(day, month+1, _year);
			// Uses a linear scan with string equality. Duplicate entries in the list do no harm,
			// because a single match is enough to set the flag.
			for (int _i = 0; _i < _holidays.size(); _i++)
				if (_dateString.toString().equals(_holidays.get(_i).toString())) _correctHoliday = true;
		}
		
		// Returns an empty string rather than null when the day is not a holiday in this region,
		// even if a name was found above.
		if (!_correctHoliday) return "";
		
		// Reached only when the day is in the region's list. The value is whatever name the first
		// matching date test chose.
		return holidayName;
	}

	/**
	 * Builds a new list of date keys for one region code, matched by exact string equality. Each
	 * branch adds the dates of its own region. German state codes set one flag and Austrian state
	 * codes set another, and each flag pulls in the matching country-wide block further down. "BU"
	 * and "OE" select only those country-wide blocks. An unknown code yields an empty list, never
	 * null.
	 */
	public List holidaysForRegion(String regionCode) {
		// Bundesland in Deutschland gewählt: bundesweite Feiertage kommen hinzu
		boolean _testSuccessful = false;
		// Bundesland in Österreich gewählt: österreichweite Feiertage kommen hinzu
		boolean _austrianRegion = false;
		// A fresh list is made on each call. Entries can repeat, for example Good Friday when an
		// Austrian state and another block both add it, and callers only test for membership.
		List<String> _holidays = new ArrayList<String>();
		
		// The German state blocks only append the dates that are specific to that state. New Year,
		// Easter, Christmas and the other dates shared by all states come from the block guarded
		// by _testSuccessful.
		if (regionCode.toString().equals("BW")) { // Baden-Württemberg
			// Marks the code as a German state, so the nationwide block below also runs for it.
			_testSuccessful = true;
			Calendar _holiday = epiphany();
			// Calendar.MONTH is zero-based, so +1 converts it to the one-based month that
			// formatDate expects. For example, Jan 6 becomes "yyyy.01.06".
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = allSaintsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			// _year was just raised by one, so this call returns Jan 6 of the following year, and
			// the key carries that later year.
			_holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Puts _year back before any later block runs. Without this step, every date added
			// afterwards would fall a year late.
			_year -= 1;
		}
		
		// Same pattern as BW, with Assumption Day (Aug 15) added. The following year's Jan 6 is
		// again added while _year is raised by one.
		if (regionCode.toString().equals("BY")) { // Bayern
			_testSuccessful = true;
			Calendar _holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = assumptionDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = allSaintsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;
		}

		// Adds only Oct 31 beyond the nationwide block. MV, SN, TH, HB, HH, NI and SH use the same
		// form, and SN also adds bussBettag.
		if (regionCode.toString().equals("BB")) { // Brandenburg
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Adds only Corpus Christi, which is Easter Sunday plus 60 days.
		if (regionCode.toString().equals("HE")) { // Hessen
			_testSuccessful = true;
			Calendar _holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("MV")) { // Mecklenburg-Vorpommern
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Adds Corpus Christi and All Saints' Day (Nov 1). RP is built the same way, and SL also
		// adds Aug 15.
		if (regionCode.toString().equals("NW")) { // Nordrhein-Westfalen
			_testSuccessful = true;
			Calendar _holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = allSaintsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("RP")) { // Rheinland-Pfalz
			_testSuccessful = true;
			Calendar _holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = allSaintsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("SL")) { // Saarland
			_testSuccessful = true;
			Calendar _holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = assumptionDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = allSaintsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("SN")) { // Sachsen
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Buß- und Bettag is derived from firstAdventSunday and is needed only for this state.
			_holiday = bussBettag();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Adds Jan 6 and Oct 31, plus the following year's Jan 6 while _year is raised by one.
		if (regionCode.toString().equals("ST")) { // Sachsen-Anhalt
			_testSuccessful = true;
			Calendar _holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;
		}

		if (regionCode.toString().equals("TH")) { // Thüringen
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}
		
		// Sets the flag and adds nothing else, so Berlin gets exactly the nationwide dates.
		if (regionCode.toString().equals("BE")) { // Berlin
			_testSuccessful = true;
		}
		
		if (regionCode.toString().equals("HB")) { // Hansestadt Bremen
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("HH")) { // Hansestadt Hamburg
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("NI")) { // Niedersachen
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("SH")) { // Schleswig-Holstein
			_testSuccessful = true;
			Calendar _holiday = reformationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Austrian state blocks set _austrianRegion instead of _testSuccessful, so the
		// Austria-wide block runs and the German one does not. Every Austrian state adds Good
		// Friday, Dec 24 and Dec 31, plus its own patron day.
		if (regionCode.toString().equals("OEBU")) { // Burgenland (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stMartinDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Only this state adds plebisciteDay (Oct 10), together with St. Joseph's Day (Mar 19).
		if (regionCode.toString().equals("OEKA")) { // Kärnten (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stJosephDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = plebisciteDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Niederösterreich and Wien both add stLeopoldDay (Nov 15).
		if (regionCode.toString().equals("OENI")) { // Niederösterreich (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stLeopoldDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Adds stFlorianDay (May 4) as the state's own day.
		if (regionCode.toString().equals("OEOB")) { // Oberösterreich (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stFlorianDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Adds stRupertDay (Sep 24) as the state's own day.
		if (regionCode.toString().equals("OESA")) { // Salzburg (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stRupertDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Steiermark, Tirol and Vorarlberg add the same four dates, with St. Joseph's Day (Mar 19)
		// as the state day.
		if (regionCode.toString().equals("OEST")) { // Steiermark (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stJosephDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("OETI")) { // Tirol (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stJosephDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("OEVO")) { // Vorarlberg (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stJosephDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		if (regionCode.toString().equals("OEWI")) { // Wien (AT)
			_austrianRegion = true;
			Calendar _holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = christmasEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = newYearsEve();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stLeopoldDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}

		// Runs for "BU" or for any German state code above. It adds New Year, the Easter dates,
		// Labour Day, Ascension, Pentecost, Whit Monday, Oct 3 and both Christmas days.
		if (regionCode.toString().equals("BU") || _testSuccessful) {
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterSunday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = labourDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = ascensionDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = pentecost();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = whitMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = germanUnityDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = firstChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = secondChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Oct 31 is added for every German code only when _year is 2017. In other years it
			// comes only from the state blocks that add it themselves.
			if (_year == 2017) {
				_holiday = reformationDay();
				_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			}			
			// Nächtes Jahr
			_year += 1;
			// Adds Jan 1 of the following year, computed while _year is raised by one.
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Restores the original year. The Austria, NL and later blocks rely on this.
			_year -= 1;
		}
		
		// Runs for "OE" or when an Austrian state code set the flag. May 1 comes from
		// austrianStateHoliday. The following year's Jan 1 and Jan 6 are appended as well.
		if (regionCode.toString().equals("OE") || _austrianRegion) { // Österreich
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = austrianStateHoliday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = ascensionDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = whitMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = corpusChristi();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = assumptionDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = austrianNationalDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = allSaintsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = immaculateConception();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = firstChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = secondChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			// With _year raised by one, these two calls give Jan 1 and Jan 6 of the next year.
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = epiphany();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;
		}
		
		// Netherlands dates, including kingsDay, which moves to April 26 when April 27 is a
		// Sunday, and May 5.
		if (regionCode.toString().equals("NL")) { // Niederlande
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterSunday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = kingsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = dutchLiberationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = ascensionDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = pentecost();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = whitMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = firstChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = secondChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;
		}

		// Australia-wide dates. australiaDay and holySaturday appear only here.
		if (regionCode.toString().equals("AU")) { // Australien
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = australiaDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Holy Saturday is Easter Sunday minus one day.
			_holiday = holySaturday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = anzacDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = firstChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = secondChristmasDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// With _year raised by one, this adds the following year's shifted Australia Day as
			// well as its Jan 1.
			_holiday = australiaDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;
		}
		
		// Each "EN..." code adds its own regional dates here. Christmas, Good Friday and the May
		// bank holidays come from the shared block further down.
		if (regionCode.toString().equals("ENAL")) {
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = homecomingDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;			
		}
		
		// Uses the weekend-shifted New Year instead of Jan 1. The same is done for the following
		// year.
		if (regionCode.toString().equals("ENEN")) {
			Calendar _holiday = newYearsDayObserved();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// lastMondayJuly searches backward from Aug 31, so this is the last Monday of August,
			// for example Aug 26 in 2024.
			_holiday = lastMondayJuly(); // Summer Bank Holiday
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDayObserved();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}
		
		// ENGU and ENJE add the same set of dates, both using liberationDay (May 9).
		if (regionCode.toString().equals("ENGU")) {
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = liberationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächstes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}

		// Adds seniorRaceDay (the first Friday on or after June 8) and tynwaldDay (July 5).
		if (regionCode.toString().equals("ENIM")) {
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = seniorRaceDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = tynwaldDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächstes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}
		
		if (regionCode.toString().equals("ENJE")) {
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = liberationDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}
		
		// Adds stPatrickDay and battleOfTheBoyne. Both move to the following Monday when they fall
		// on a weekend.
		if (regionCode.toString().equals("ENNI")) {
			Calendar _holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = stPatrickDay(); // St Patricks Day
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = battleOfTheBoyne(); // Battle of the Boyne / Orangemens´Day
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}
		
		// Adds two new-year days instead of one. These are shifted so that both land on weekdays,
		// for example Jan 3 and Jan 4 in 2022. Both are also added for the following year.
		if (regionCode.toString().equals("ENSC")) {
			Calendar _holiday = scottishNewYearOne();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = scottishNewYearTwo();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = firstMondayAugust(); // August Bank Holiday
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = scottishNewYearOne();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = scottishNewYearTwo();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}
		
		// Same dates as ENEN.
		if (regionCode.toString().equals("ENWA")) {
			Calendar _holiday = newYearsDayObserved();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = easterMonday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = lastMondayJuly(); // Summer Bank Holiday
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			// Nächtes Jahr
			_year += 1;
			_holiday = newYearsDayObserved();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_year -= 1;		
		}
				
		// Gemeinsame Feiertage aller EN-Regionen
		if (regionCode.toString().equals("ENAL") || regionCode.toString().equals("ENEN") || regionCode.toString().equals("ENEN") || regionCode.toString().equals("ENGU") ||
			regionCode.toString().equals("ENIM") || regionCode.toString().equals("ENJE") || regionCode.toString().equals("ENNI") || regionCode.toString().equals("ENSC") ||
			regionCode.toString().equals("ENWA")) {
			
			// Adds the shared dates for every EN code. The shifted Christmas days replace Dec 25
			// and 26 when those fall on a weekend, for example Dec 28 and Dec 27 in 2021.
			Calendar _holiday = christmasDayShifted();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = secondChristmasDayShifted();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = goodFriday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = earlyMayBankHoliday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
			_holiday = springBankHoliday();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		}
		
		// Belgien
		if (regionCode.toString().equals("BEDE")) { // Belgien mit autonomer Region Deutschsprachige Gemeinschaft
			// Each Belgian community code adds its own day and then falls through to the
			// Belgium-wide block.
			Calendar _holiday = germanCommunityDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		} else if (regionCode.toString().equals("BEFL")) { // Belgien mit autonomer Region Flamische Gemeinschaft
			// Flemish Community Day, fixed on July 11.
			Calendar _holiday = flemishCommunityDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		} else if (regionCode.toString().equals("BEFR")) { // Belgien mit autonomer Region Französischsprachige Gemeinschaft
			// French Community Day, fixed on September 27.
			Calendar _holiday = frenchCommunityDay();
			_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		} else
			if (!regionCode.toString().equals("BEBE")) return _holidays;
		
		// Belgienweite Feiertage
		Calendar _holiday = newYearsDay();
		// Reached only for BEDE, BEFL, BEFR or BEBE. Any other code has already returned in the
		// else branch above, which is how German, Austrian and other codes skip this Belgian part.
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = easterSunday();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = easterMonday();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = labourDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = ascensionDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = pentecost();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = whitMonday();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = belgianNationalDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = assumptionDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = allSaintsDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = armisticeDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		_holiday = firstChristmasDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		// Nächtes Jahr
		_year += 1;
		// Adds the following year's Jan 1, computed while _year is raised by one.
		_holiday = newYearsDay();
		_holidays.add(formatDate(_holiday.get(Calendar.DAY_OF_MONTH), _holiday.get(Calendar.MONTH)+1, _holiday.get(Calendar.YEAR)));
		// Restores _year before returning, so the instance keeps its original year for later
		// calls.
		_year -= 1;
		
		// Belgian codes reach this point with their community day, if any, plus the Belgium-wide
		// dates.
		return _holidays;
	}

	/**
	 * Easter Sunday plus 60 days. Setting DAY_OF_MONTH past the end of the month relies on the
	 * lenient calendar rolling it over. For example, in 2024 Easter is Mar 31, so day 91 of March
	 * rolls over to May 30.
	 */
	public Calendar corpusChristi() {
		Calendar corpusChristi = easterSunday();
		int addSundays = 60; 
		// The calendar from easterSunday is a new instance, so changing it here does not affect
		// any other result.
		corpusChristi.set(Calendar.DAY_OF_MONTH, corpusChristi.get(Calendar.DAY_OF_MONTH) + addSundays);
		return corpusChristi;
	}

	/**
	 * Fixed on Dec 24. The Austrian state blocks add it, and holidayName labels it.
	 */
	public Calendar christmasEve() {
		return new GregorianCalendar(_year, Calendar.DECEMBER, 24, 0, 0, 0);
	}

	/**
	 * Easter Sunday plus 39 days, which is always a Thursday. For 2024, day 70 of March becomes
	 * May 9.
	 */
	public Calendar ascensionDay() {
		Calendar ascensionDay = easterSunday();
		int addSundays = 39;
		ascensionDay.set(Calendar.DAY_OF_MONTH, ascensionDay.get(Calendar.DAY_OF_MONTH) + addSundays);
		return ascensionDay;
	}

	/**
	 * Fixed on January 6. Several blocks also add it for the following year by raising _year
	 * around this call.
	 */
	public Calendar epiphany() {
		return new GregorianCalendar(_year, Calendar.JANUARY, 6, 0, 0, 0);
	}

	public Calendar dutchLiberationDay() {
		return new GregorianCalendar(_year, Calendar.MAY, 5, 0, 0, 0);
	}

	/**
	 * April 27, or April 26 when the 27th is a Sunday. For example, April 27, 2025 is a Sunday, so
	 * the result is April 26, 2025.
	 */
	public Calendar kingsDay() {
		Calendar kingsDay = new GregorianCalendar(_year, Calendar.APRIL, 27, 0, 0, 0);
		if (kingsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { kingsDay = new GregorianCalendar(_year, Calendar.APRIL, 26, 0, 0, 0); };
		return kingsDay;
	}
	
	/**
	 * Easter Sunday minus two days. A day below 1 rolls back into the previous month, so Easter on
	 * April 1, 2018 gives March 30.
	 */
	public Calendar goodFriday() {
		Calendar goodFriday = easterSunday();
		goodFriday.set(Calendar.DAY_OF_MONTH, goodFriday.get(Calendar.DAY_OF_MONTH) - 2);
		return goodFriday;
	}

	/**
	 * Easter Sunday minus one day. Only the AU block adds it.
	 */
	public Calendar holySaturday() {
		Calendar holySaturday = easterSunday();
		holySaturday.set(Calendar.DAY_OF_MONTH, holySaturday.get(Calendar.DAY_OF_MONTH) - 1);
		return holySaturday;
	}

	public Calendar assumptionDay() {
		return new GregorianCalendar(_year, Calendar.AUGUST, 15, 0, 0, 0);
	}

	/**
	 * Returns a new calendar on each call, so callers may change the result without affecting
	 * later calls.
	 */
	public Calendar newYearsDay() {
		return new GregorianCalendar(_year, Calendar.JANUARY, 1, 0, 0, 0);
	}

	public Calendar immaculateConception() {
		return new GregorianCalendar(_year, Calendar.DECEMBER, 8, 0, 0, 0);
	}

	public Calendar austrianNationalDay() {
		return new GregorianCalendar(_year, Calendar.OCTOBER, 26, 0, 0, 0);
	}

	public Calendar stFlorianDay() {
		return new GregorianCalendar(_year, Calendar.MAY, 4, 0, 0, 0);
	}

	public Calendar stJosephDay() {
		return new GregorianCalendar(_year, Calendar.MARCH, 19, 0, 0, 0);
	}

	public Calendar stLeopoldDay() {
		return new GregorianCalendar(_year, Calendar.NOVEMBER, 15, 0, 0, 0);
	}

	public Calendar stMartinDay() {
		return new GregorianCalendar(_year, Calendar.NOVEMBER, 11, 0, 0, 0);
	}

	public Calendar stRupertDay() {
		return new GregorianCalendar(_year, Calendar.SEPTEMBER, 24, 0, 0, 0);
	}

	/**
	 * Same date as labourDay. Because labourDay is tested first in holidayName, May 1 gets that
	 * name even for Austrian codes.
	 */
	public Calendar austrianStateHoliday() {
		return new GregorianCalendar(_year, Calendar.MAY, 1, 0, 0, 0);
	}

	/* Tag der Volksabstimmung wird nur in Kärnten feiertäglich begangen. */
	public Calendar plebisciteDay() {
		// Added only by the OEKA branch.
		return new GregorianCalendar(_year, Calendar.OCTOBER, 10, 0, 0, 0);
	}
	
	/**
	 * Easter Sunday plus one day. Easter on March 31 rolls over to April 1.
	 */
	public Calendar easterMonday() {
		Calendar easterMonday = easterSunday();
		easterMonday.set(Calendar.DAY_OF_MONTH, easterMonday.get(Calendar.DAY_OF_MONTH) + 1);
		return easterMonday;
	}

	// Ostersonntag nach der gregorianischen Osterformel
	public Calendar easterSunday() {
		// Integer formula for Gregorian Easter Sunday. All divisions truncate. For y = 2024: a =
		// 214 % 30 = 4, b = 40 % 7 = 5, the correction term is 0, c = 123 / 31 = 3 and d = 1 + 123
		// % 31 = 31, which gives March 31.
		int y = _year;
		// a depends on the year's position in the 19-year cycle (y % 19), corrected by the century
		// terms y/100.
		int a = ((19*(y % 19)) + y/100-((y/100)/4)-(((y/100)-((y/100+8)/25)+1)/3)+15) % 30;
		// b depends on the century (y/100 % 4) and the year within the century (y % 100). This
		// folds the weekday correction into a remainder from 0 to 6.
		int b = ((2*((y/100) % 4)) + 32 + (2*((y % 100)/4)) - a - (y % 100 % 4)) % 7;
		// c is the one-based month, either 3 or 4. The / 451 term subtracts 7 days in the rare
		// cases where it is nonzero.
		int c = (a + b - (((y % 19) + (11*a) + (22*b)) / 451)*7 + 114)/31;
		// d is the day of the month, taken from the same sum modulo 31, plus one.
		int d = 1 + ((a + b - (((y % 19) + (11*a) + (22*b)) / 451)*7 + 114) % 31);
		// Subtracts one from c because GregorianCalendar months are zero-based, so 3 becomes
		// Calendar.MARCH.
		return new GregorianCalendar(_year, c-1, d, 0, 0, 0);
	}

	/**
	 * Easter Sunday plus 50 days, one day after pentecost. For 2024 this is May 20. The local
	 * variable is named pentecost, but the result is the Monday.
	 */
	public Calendar whitMonday() {
		Calendar pentecost = easterSunday();
		int addSundays = 50; 
		pentecost.set(Calendar.DAY_OF_MONTH, pentecost.get(Calendar.DAY_OF_MONTH) + addSundays);
		return pentecost;
	}
	
	/**
	 * Easter Sunday plus 49 days. For 2024, day 80 of March becomes May 19.
	 */
	public Calendar pentecost() {
		Calendar pentecost = easterSunday();
		int addSundays = 49; 
		pentecost.set(Calendar.DAY_OF_MONTH, pentecost.get(Calendar.DAY_OF_MONTH) + addSundays);
		return pentecost;
	}

	/**
	 * Steps forward from November 27 to the first Sunday, so the result falls between Nov 27 and
	 * Dec 3. The loop ends within seven steps.
	 */
	public Calendar firstAdventSunday() {
		Calendar test = new GregorianCalendar(_year, Calendar.NOVEMBER, 27, 0, 0, 0);
		while (test.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			test.set(Calendar.DAY_OF_MONTH, test.get(Calendar.DAY_OF_MONTH) + 1);
		// Used only by bussBettag.
		return test;
	}
	
	/**
	 * Fixed on Oct 31. German states add it, and for 2017 the nationwide block also adds it for
	 * every German code.
	 */
	public Calendar reformationDay() {
		return new GregorianCalendar(_year, Calendar.OCTOBER, 31, 0, 0, 0);
	}

	public Calendar firstChristmasDay() {
		return new GregorianCalendar(_year, Calendar.DECEMBER, 25, 0, 0, 0);
	}

	/**
	 * Same date as sylvesterDay. In holidayName, sylvesterDay is tested first, so Dec 31 gets that
	 * name.
	 */
	public Calendar newYearsEve() {
		return new GregorianCalendar(_year, Calendar.DECEMBER, 31, 0, 0, 0);
	}

	public Calendar secondChristmasDay() {
		return new GregorianCalendar(_year, Calendar.DECEMBER, 26, 0, 0, 0);
	}

	public Calendar sylvesterDay() {
		return new GregorianCalendar(_year, Calendar.DECEMBER, 31, 0, 0, 0);
	}

	public Calendar allSaintsDay() {
		return new GregorianCalendar(_year, Calendar.NOVEMBER, 1, 0, 0, 0);
	}

	/**
	 * Fixed on May 1. It is tested in holidayName before the Austrian and UK May dates.
	 */
	public Calendar labourDay() {
		return new GregorianCalendar(_year, Calendar.MAY, 1, 0, 0, 0);
	}

	public Calendar anzacDay() {
		return new GregorianCalendar(_year, Calendar.APRIL, 25, 0, 0, 0);
	}

	/**
	 * Fixed on Oct 3. Only the German nationwide block adds it.
	 */
	public Calendar germanUnityDay() {
		return new GregorianCalendar(_year, Calendar.OCTOBER, 3, 0, 0, 0);
	}

	/**
	 * Moves a weekend Jan 26 to the following Monday. For example, 2025's Jan 26 is a Sunday, so
	 * the result is Jan 27.
	 */
	public Calendar australiaDay() {
		Calendar australiaDay = new GregorianCalendar(_year, Calendar.JANUARY, 26, 0, 0, 0);
		// A Sunday moves one day to Monday. The Saturday test below then looks at the Monday, so
		// it cannot trigger a second shift.
		if (australiaDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { australiaDay = new GregorianCalendar(_year, Calendar.JANUARY, 27, 0, 0, 0); };
		// A Saturday moves two days, from Jan 26 to Jan 28, which is a Monday.
		if (australiaDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { australiaDay = new GregorianCalendar(_year, Calendar.JANUARY, 28, 0, 0, 0); };
		return australiaDay;
	}
	
	public Calendar germanCommunityDay() {		// Tag der Deutschsprachigen Gemeinschaft (15. November)
		return new GregorianCalendar(_year, Calendar.NOVEMBER, 15, 0, 0, 0);
	}

	public Calendar flemishCommunityDay() {		// Tag der Flämischen Gemeinschaft (11. Juli)
		return new GregorianCalendar(_year, Calendar.JULY, 11, 0, 0, 0);
	}

	public Calendar frenchCommunityDay() { 		// Tag der Französischsprachigen Gemeinschaft (27. September)
		return new GregorianCalendar(_year, Calendar.SEPTEMBER, 27, 0, 0, 0);
	}

	public Calendar belgianNationalDay() { 		// Nationalfeiertag Belgiens (21. Juli)
		return new GregorianCalendar(_year, Calendar.JULY, 21, 0, 0, 0);
	}

	/**
	 * Shares Nov 11 with stMartinDay. holidayName skips stMartinDay for codes starting with "BE",
	 * so Belgian lookups reach this name.
	 */
	public Calendar armisticeDay() {			// Waffenstillstand 1918 (11. November)
		return new GregorianCalendar(_year, Calendar.NOVEMBER, 11, 0, 0, 0);
	}
	
	/**
	 * Eleven days before firstAdventSunday, which is always a Wednesday between Nov 16 and Nov 22.
	 * For 2024 the first Sunday from Nov 27 is Dec 1, giving Nov 20.
	 */
	public Calendar bussBettag() {
		Calendar buss_und_bettag = firstAdventSunday();
		// For 2017 it returns Nov 22 directly, without using the Advent result.
		if (_year == 2017) return new GregorianCalendar(_year, Calendar.NOVEMBER, 22, 0, 0, 0);
		// The subtraction stays within November, because the Advent Sunday is between Nov 27 and
		// Dec 3.
		buss_und_bettag.set(Calendar.DAY_OF_MONTH, buss_und_bettag.get(Calendar.DAY_OF_MONTH) - 11);
		return buss_und_bettag;
	}
	
	// Weihnachten am richtigen Tag + Nachholtage je nach Wochentag
	public Calendar christmasDayShifted() { 
		// Dec 25 on a Sunday moves to Tuesday Dec 27, and on a Saturday to Tuesday Dec 28. This
		// leaves Monday free for the shifted second day. For 2021 (Saturday) the result is Dec 28.
		Calendar shiftedChristmasDay = new GregorianCalendar(_year, Calendar.DECEMBER, 25, 0, 0, 0);
		if (shiftedChristmasDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { shiftedChristmasDay = new GregorianCalendar(_year, Calendar.DECEMBER, 27, 0, 0, 0); };
		if (shiftedChristmasDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { shiftedChristmasDay = new GregorianCalendar(_year, Calendar.DECEMBER, 28, 0, 0, 0); };
		return shiftedChristmasDay;
	}
	
	// Zweiter Weihnachtstag + Nachholtage
	public Calendar secondChristmasDayShifted() {
		// Dec 26 on a Sunday moves to Monday Dec 27, and on a Saturday to Monday Dec 28. For 2021,
		// Dec 26 is a Sunday, so the result is Dec 27.
		Calendar secondChristmasDayShifted = new GregorianCalendar(_year, Calendar.DECEMBER, 26, 0, 0, 0);
		if (secondChristmasDayShifted.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { secondChristmasDayShifted = new GregorianCalendar(_year, Calendar.DECEMBER, 27, 0, 0, 0); };
		if (secondChristmasDayShifted.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { secondChristmasDayShifted = new GregorianCalendar(_year, Calendar.DECEMBER, 28, 0, 0, 0); };
		return secondChristmasDayShifted;
	}
	
	public Calendar firstMondayAugust() {
		// Steps forward from Aug 1 to the first Monday, which falls between Aug 1 and Aug 7, for
		// example Aug 5 in 2024.
		Calendar find = new GregorianCalendar(_year, Calendar.AUGUST, 1, 0, 0, 0);
		while (find.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			find.set(Calendar.DAY_OF_MONTH, find.get(Calendar.DAY_OF_MONTH) + 1);
		return find;
	}	

	public Calendar lastMondayJuly() {
		// Starts at Aug 31, not July 31, and steps backward to a Monday. The result is therefore
		// the last Monday of August, between Aug 25 and Aug 31.
		Calendar find = new GregorianCalendar(_year, Calendar.AUGUST, 31, 0, 0, 0);
		while (find.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			find.set(Calendar.DAY_OF_MONTH, find.get(Calendar.DAY_OF_MONTH) - 1);
		return find;
	}	

	public Calendar battleOfTheBoyne() {
		// July 12, moved to Monday July 13 when it is a Sunday or to Monday July 14 when it is a
		// Saturday. For example, 2025's July 12 is a Saturday, so the result is July 14.
		Calendar battleOfTheBoyne = new GregorianCalendar(_year, Calendar.JULY, 12, 0, 0, 0);
		if (battleOfTheBoyne.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { battleOfTheBoyne = new GregorianCalendar(_year, Calendar.JULY, 13, 0, 0, 0); };
		if (battleOfTheBoyne.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { battleOfTheBoyne = new GregorianCalendar(_year, Calendar.JULY, 14, 0, 0, 0); };
		return battleOfTheBoyne;
	}
	
	public Calendar earlyMayBankHoliday() {
		// First Monday on or after May 1, so May 1 to May 7. For 2024 (May 1 is a Wednesday) the
		// result is May 6.
		Calendar find = new GregorianCalendar(_year, Calendar.MAY, 1, 0, 0, 0);
		while (find.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			find.set(Calendar.DAY_OF_MONTH, find.get(Calendar.DAY_OF_MONTH) + 1);
		return find;
	}	
	
	public Calendar homecomingDay() {
		// Fixed on Dec 15. Only the ENAL branch adds it.
		return new GregorianCalendar(_year, Calendar.DECEMBER, 15, 0, 0, 0);
	}
	
	public Calendar liberationDay() {
		// Fixed on May 9. The ENGU and ENJE branches add it.
		return new GregorianCalendar(_year, Calendar.MAY, 9, 0, 0, 0);
	}
	
	public Calendar newYearsDayObserved() {
		// A Sunday Jan 1 moves to Monday Jan 2, and a Saturday Jan 1 moves to Monday Jan 3. For
		// example, 2022 gives Jan 3 and 2023 gives Jan 2.
		Calendar newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 1, 0, 0, 0);
		if (newYearsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 2, 0, 0, 0); };
		if (newYearsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 3, 0, 0, 0); };

		return newYearsDay;
	}
	
	public Calendar scottishNewYearOne() {
		// Like newYearsDayObserved, but a Sunday moves to Jan 3 and a Saturday to Jan 4. This
		// leaves the Monday for scottishNewYearTwo. For 2022 (Saturday) the result is Jan 4.
		Calendar newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 1, 0, 0, 0);
		if (newYearsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 3, 0, 0, 0); };
		if (newYearsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 4, 0, 0, 0); };
		return newYearsDay;
	}	
	
	public Calendar scottishNewYearTwo() {
		// Jan 2 on a Sunday moves to Monday Jan 3, and on a Saturday to Monday Jan 4. For 2022,
		// Jan 2 is a Sunday, so the result is Jan 3. Together with the day above, this gives Jan 3
		// and Jan 4.
		Calendar newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 2, 0, 0, 0);
		if (newYearsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 3, 0, 0, 0); };
		if (newYearsDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { newYearsDay = new GregorianCalendar(_year, Calendar.JANUARY, 4, 0, 0, 0); };
		return newYearsDay;
	}

	public Calendar seniorRaceDay() {				// Erster Freitag ab dem 8. Juni
		// Steps forward to the first Friday between June 8 and June 14. For 2024, June 8 is a
		// Saturday, so the result is June 14.
		Calendar test = new GregorianCalendar(_year, Calendar.JUNE, 8, 0, 0, 0);
		while (test.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
			test.set(Calendar.DAY_OF_MONTH, test.get(Calendar.DAY_OF_MONTH) + 1);
		return test;
	}
	
	public Calendar springBankHoliday() {
		// Steps backward from May 31 to the last Monday of May, between May 25 and May 31. For
		// 2024 the result is May 27.
		Calendar test = new GregorianCalendar(_year, Calendar.MAY, 31, 0, 0, 0);
		while (test.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			test.set(Calendar.DAY_OF_MONTH, test.get(Calendar.DAY_OF_MONTH) - 1);
		return test;
	}	
	
	public Calendar stPatrickDay() {			// March 17, 18 OR 19
		// A Sunday moves to Monday March 18, and a Saturday moves to Monday March 19. For 2024,
		// March 17 is a Sunday, so the result is March 18.
		Calendar stPatrickDay = new GregorianCalendar(_year, Calendar.MARCH, 17, 0, 0, 0);
		if (stPatrickDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { stPatrickDay = new GregorianCalendar(_year, Calendar.MARCH, 18, 0, 0, 0); };
		if (stPatrickDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { stPatrickDay = new GregorianCalendar(_year, Calendar.MARCH, 19, 0, 0, 0); };
		return stPatrickDay;
	}	
	
}
