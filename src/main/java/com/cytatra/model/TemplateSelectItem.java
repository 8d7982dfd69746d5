/*
 * Per-tab state for a group tab bar: the name is fixed at construction and only the selected flag
 * changes, so callers switching tabs clear it on the old item and set it on the new one.
 */
package com.cytatra.model;

/**
 * One group tab of a template page: the group name and whether it is the tab shown.
 */
public class TemplateSelectItem {
    private final String name;
    private boolean selected;

    public TemplateSelectItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
