package app.roster;

/**
 * A team member. CalendarTableTask shows its name and matches its id against each PlanRecord's
 * user id.
 */
public class TeamEntry {

    private String name;
    private int id, sortOrder;

    public TeamEntry() {
        id = 0;
        name = null;
        sortOrder = 0;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TeamEntry(int id, String name) {
        sortOrder = 0;
        this.id = id;
        this.name = name;

    }
}
