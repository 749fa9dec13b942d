/*
 * Row data for one confirmation entry, copied from a Document at construction: code, label, scan
 * date and page count as text. A click listener and a row type can be set later. The row type
 * starts as ROW_TYPE_CONFIRMATION.
 */
package com.quanelio.drivewerner.model.loads;

import android.view.View;

public class ConfirmationItem {
    private int rowType = ROW_TYPE_CONFIRMATION;
    private String confirmationCode;
    private String confirmationLabel;
    private String date;
    private View.OnClickListener onClickListener;
    private String pages;

    public ConfirmationItem(Document document) {
        this.confirmationCode = document.getConfirmationCode();
        this.confirmationLabel = document.getConfirmationLabel();
        this.date = document.getScanDatetime();
        // The page count becomes text through string concatenation, so a Document whose count is
        // -1 gives "-1" and a count of 3 gives "3".
        this.pages = document.getNumberOfPages() + "";
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getConfirmationLabel() {
        return confirmationLabel;
    }

    public String getDate() {
        return date;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getPages() {
        return pages;
    }

    public int getRowType() {
        return rowType;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void setConfirmationLabel(String confirmationLabel) {
        this.confirmationLabel = confirmationLabel;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    /**
     * Default row type value, 1, which getRowType returns until setRowType replaces it.
     */
    public static final int ROW_TYPE_CONFIRMATION = 1;
}
