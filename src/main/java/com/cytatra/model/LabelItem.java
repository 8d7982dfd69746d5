/*
 * Holds the state of one fast-print slot: its template plus two separate flags, filled and
 * checked, both false on a new slot. The setters store what they are given and keep nothing in
 * step, so callers set filled and the template together.
 */
package com.cytatra.model;

/**
 * One slot of the fast-print grid. A slot always holds a TemplateItem (empty when the slot is not
 * filled), so callers can read and clear its key and content without null checks.
 */
public class LabelItem {

    private TemplateItem template = new TemplateItem();
    private boolean filled = false;
    private boolean checked = false;

    public TemplateItem getTemplate() {
        return template;
    }

    public void setTemplate(TemplateItem template) {
        this.template = template;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
