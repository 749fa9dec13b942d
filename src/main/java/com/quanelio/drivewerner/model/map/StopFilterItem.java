/*
 * Holds a row for a filter list: an icon resource id, a label and a nullable on/off value.
 */
package com.quanelio.drivewerner.model.map;

public class StopFilterItem {
    public int icon;
    public String label;
    public Boolean value;

    public StopFilterItem(int icon, String label, Boolean value) {
        this.icon = icon;
        this.label = label;
        this.value = value;
    }
}
