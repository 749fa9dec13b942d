/*
 * Holds one row of a trip-picking list, where the row's ItemType decides which fields matter:
 * hint, button, header and empty rows use only a title, while trip rows carry origin, destination,
 * trip id and date. A row is built through one of two constructors and can then be changed through
 * setters, and a click listener is attached separately and stored as given.
 */
package com.quanelio.drivewerner.model.paperwork;

import android.view.View;

public class PaperworkChooseTripItem {

    /**
     * Row kinds; TRIP is the only one that a constructor sets by itself.
     */
    public enum ItemType {
        HINT, BUTTON, HEADER, TRIP, EMPTY
    }

    private String title;

    private String date;
    private String origin;
    private String destination;
    private String tripId;

    private ItemType rowType;

    private View.OnClickListener onClickListener;

    /**
     * Leaves every field null, rowType included, so the row has no type until setRowType is
     * called.
     */
    public PaperworkChooseTripItem() {
    }

    public PaperworkChooseTripItem(String title, ItemType rowType) {
        this.title = title;
        this.rowType = rowType;
    }

    /**
     * Always marks the row as TRIP and leaves title null.
     */
    public PaperworkChooseTripItem(String origin, String destination, String tripId, String date) {
        this.origin = origin;
        this.destination = destination;
        this.tripId = tripId;
        this.date = date;
        this.rowType = ItemType.TRIP;
    }


    public String getDate() {
        return date;
    }

    public String getDestination() {
        return destination;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getOrigin() {
        return origin;
    }

    public ItemType getRowType() {
        return rowType;
    }

    public String getTitle() {
        return title;
    }

    public String getTripId() {
        return tripId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setRowType(ItemType rowType) {
        this.rowType = rowType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }


}
