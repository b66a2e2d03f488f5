package app.roster;

/**
 * Holds a school-holiday period of one region. The constructor takes the year before the start and
 * end dates. The year has no getter.
 */
public class ShiftSlot {

    private String country;
    private String region;
    private int start = 0;
    private int end = 0;
    private int year = 0;

    public ShiftSlot(String country, String region, int year, int start, int end) {
        this.country = country;
        this.region = region;

        this.start = start;
        this.end = end;
        this.year = year;
    }

    public String getRegion() {
        return region;
    }

    public int getEnd() {
        return end;
    }

    public String getCountry() {
        return country;
    }

    public int getStart() {
        return start;
    }
}
