/*
 * Holds one holiday period with a name, start, end, id and priority.
 */
package app.roster;

public class Holiday {

    /**
     * The priority starts at 1 and the id at 0.
     */
    private int id = 0, priority = 1;
    private String start = null, end = null, name = null;

    public String getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

    public String getStart() {
        return start;
    }

    public int getPriority() {
        return priority;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
