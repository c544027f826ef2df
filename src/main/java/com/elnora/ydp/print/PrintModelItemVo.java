package com.elnora.ydp.print;

/**
 * One receipt template in the print model list; only one is selected at a time.
 */
public class PrintModelItemVo {
    private Long id;
    private String name;
    private boolean selected;

    public Long getId() {
        return id;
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
