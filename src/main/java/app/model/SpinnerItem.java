package app.model;

/**
 * A row of a spinner; SpinnerItemAdapter shows its label.
 */
public class SpinnerItem {

    public int id;
    public int order;
    public int optionId;
    public String label;
    public String value;
    public String key;
    public String title;
    public String name;
    public String text;
    public String description;
    public String subtitle;

    public SpinnerItem() {
    }

    public SpinnerItem(int id, String label, String value) {
        this.id = id;
        this.label = label;
        this.value = value;
    }
}
