/*
 * A date row holds a fixed label and click handler plus a value that can be replaced. Type 2 picks
 * the date row in the list. After a new date is chosen, setValue replaces the shown text while the
 * click handler stays the same.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope;

import android.view.View;

import com.quanelio.drivewerner.recycler_view.DataSource;

/**
 * A date row: a label and the formatted date; tapping the value runs onClickListener.
 */
public class TripEnvelopeDateDataSource extends DataSource {

    private final String label;
    private String value;
    private final View.OnClickListener onClickListener;

    public TripEnvelopeDateDataSource(String label, String value, View.OnClickListener onClickListener) {
        this.label = label;
        this.value = value;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
