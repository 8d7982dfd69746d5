/*
 * Base for tool-grid cells: a subclass supplies onClick, and the grid reads the icon and text.
 * These stay changeable after construction, so a cell's look can be updated in place.
 */
package com.cytatra.model;

import android.graphics.Bitmap;

/**
 * One cell of the editor's tool grids (insert tools and file actions): an icon, a text, and the
 * action run when the cell is tapped. The icon may be null, which shows an empty image.
 */
public abstract class ToolItem {
    private Bitmap icon;
    private String text;

    public ToolItem(Bitmap icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The action of this cell.
     */
    public abstract void onClick();
}
