/*
 * Holds a row for a stop details list: an icon resource id, label, value text, a new flag and a
 * terminal flag. It can also carry an optional click callback that callers set and later read
 * back.
 */
package com.quanelio.drivewerner.model.map;

public class StopItem {
    public int icon;
    public String label;
    public String value;
    public boolean isNew;
    /**
     * Starts false; no constructor sets it, so callers must assign it directly.
     */
    public boolean isTerminal = false;
    private StopItemClickListener onClickListener;

    public StopItem(int icon, String label, String value, boolean isNew) {
        this.icon = icon;
        this.label = label;
        this.value = value;
        this.isNew = isNew;
    }

    public StopItemClickListener getOnClickListener() {
        return this.onClickListener;
    }

    public void setOnClickListener(StopItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callback with no arguments; getOnClickListener returns null until one is set.
     */
    public interface StopItemClickListener {
        void onClick();
    }

}
