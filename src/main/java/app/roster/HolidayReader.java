/*
 * Reads holiday entries from a UTF-8 JSON stream: an array of objects, each turned into a
 * ShiftSlot from its "land", "bland", "jahr", "start" and "ende" members. readHolidays wraps the
 * stream, readHolidayList walks the array, and readHoliday consumes one object.
 */
package app.roster;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class HolidayReader {
	
	
	
	public List readHolidays(InputStream in) throws IOException {
        // The reader is closed in the finally block, which also closes the wrapped stream, whether
        // parsing succeeds or throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readHolidayList(reader);
        } finally {
            reader.close();
        }
    }

	
	public ShiftSlot readHoliday(JsonReader reader) throws IOException {
		
        // Members missing from the object keep these defaults: null for the strings and 0 for the
        // numbers.
        String land = null;
        String bland = null;
        int jahr = 0;
        int start = 0;
        int ende = 0;
		String NAME = null;
		
		
		
		reader.beginObject();
        while (reader.hasNext()) {
        	
        	// A name token is stored, and the following value token is read according to the last
        	// stored name.
        	if (reader.peek().toString() == "NAME"){                		
        		NAME = reader.nextName();        
        	} else {
        		if (NAME.equals("land")) {
        			land = reader.nextString();
        		} else if (NAME.equals("bland")) {
        			bland = reader.nextString();
        		} else if (NAME.equals("jahr")) {
        			jahr = reader.nextInt();
        		} else if (NAME.equals("start")) {
        			start = reader.nextInt();     
        		} else if (NAME.equals("ende")) {
        			ende = reader.nextInt();             
        		} else {
        	        // Values of unknown members are skipped, so extra fields do not break parsing.
        	        reader.skipValue();
        		}
        	}
        	
        }
        reader.endObject();
		
        // The constructor argument order is land, bland, jahr, start, ende.
        return new ShiftSlot(land, bland, jahr, start, ende);
        
		
	}
	
	
	
	public List readHolidayList(JsonReader reader) throws IOException {
        // Holidays are kept in array order; an empty JSON array gives an empty list.
        List<ShiftSlot> holidays = new ArrayList();
        
        reader.beginArray();
        while (reader.hasNext()) {
            holidays.add(readHoliday(reader));
        }
        reader.endArray();
        return holidays;
    
	}
	
	
}
