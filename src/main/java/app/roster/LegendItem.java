/*
 * Holds one legend entry's position, label, colour and weight.
 */
package app.roster;

public class LegendItem {

    private int position = 0;
    private String label = null;
    private String color = null;
    /**
     * The weight starts at 1, while the position starts at 0.
     */
    private int weight = 1;

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public int getWeight() {
        return weight;
    }

    public String getColor() {
        return color;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
