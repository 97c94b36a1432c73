/*
 * Holds a badge's display data as plain mutable properties, each with a getter and setter; nothing
 * is validated or derived, so a field reads null or 0 until its setter runs.
 */
package com.quatador.stardrive.Data.Model;

/**
 * One achievement of the logged user as the badge screens show it. Label and description are
 * locale keys; the icons are drawable ids.
 */
public class Badge {

    private String label;
    private int value;
    private String category;
    /**
     * Both icon ids are stored side by side; nothing in this class picks which one is shown.
     */
    private int iconEmpty;
    private int iconFilled;
    private String description;
    /**
     * Only stored here: this class neither sorts nor compares badges by order, and value has no
     * range check.
     */
    private int order;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIconEmpty() {
        return iconEmpty;
    }

    public void setIconEmpty(int iconEmpty) {
        this.iconEmpty = iconEmpty;
    }

    public int getIconFilled() {
        return iconFilled;
    }

    public void setIconFilled(int iconFilled) {
        this.iconFilled = iconFilled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
