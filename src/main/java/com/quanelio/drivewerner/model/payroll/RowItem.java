/*
 * Describes one display row: a label, up to four text values, whether an expander shows, value
 * alignment, an expanded flag and, for deposit rows, a list of split items. The shorter
 * constructors chain down to the five-argument one, filling blanks with empty strings,
 * Expander.HIDE and Align.LEFT. Only the four-value constructor sets value3 and value4, so rows
 * built by any other constructor leave those null.
 */
package com.quanelio.drivewerner.model.payroll;

import com.quanelio.drivewerner.model.Align;
import com.quanelio.drivewerner.model.Expander;

import java.util.List;

public class RowItem {
	private GroupType rowType;
	/**
	 * Starts false under every constructor, and only setIsExpanded changes it. rowType, by
	 * contrast, stays null until setRowType is called.
	 */
	private Boolean isExpanded = false;
	private String label;
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	private Expander showExpander;
	private Align rightAlignValues;
	private List<DirectDepositSplitItem> directDepositSplitItems;

	/**
	 * A label-only row; for example RowItem("Net") gets "" for value1 and value2, with HIDE and
	 * LEFT.
	 */
	public RowItem(String label) {
		this(label, "", "", Expander.HIDE, Align.LEFT);
	}

	/**
	 * value1 comes from directDepositItem.getDirectDeposit(), and the split list is taken from
	 * getAccountDetail(). A null directDepositItem throws NullPointerException.
	 */
	public RowItem(String label, DirectDepositItem directDepositItem) {
		this(label, directDepositItem.getDirectDeposit());
		this.directDepositSplitItems = directDepositItem.getAccountDetail();
	}

	public RowItem(String label, String value1) {
		this(label, value1, "", Expander.HIDE, Align.LEFT);
	}

	// 2 values only
	public RowItem(String label, String value1, String value2, Expander expander, Align align) {
		super();
		this.label = label;
		this.value1 = value1;
		this.value2 = value2;
		this.showExpander = expander;
		this.rightAlignValues = align;
	}

	// 4 values
	public RowItem(String label, String value1, String value2, String value3, String value4) {
		super();
		this.label = label;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.showExpander = Expander.HIDE;
		this.rightAlignValues = Align.LEFT;
	}

	public List<DirectDepositSplitItem> getDirectDepositSplitItems() {
		return directDepositSplitItems;
	}

	public Boolean getIsExpanded() {
		return isExpanded;
	}

	public String getLabel() {
		return label;
	}

	public Align getRightAlignValues() {
		return rightAlignValues;
	}

	public GroupType getRowType() {
		return rowType;
	}

	public Expander getShowExpander() {
		return showExpander;
	}

	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}

	public String getValue3() {
		return value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setDirectDepositSplitItems(List<DirectDepositSplitItem> directDepositSplitItems) {
		this.directDepositSplitItems = directDepositSplitItems;
	}

	public void setIsExpanded(Boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setRightAlignValues(Align rightAlignValues) {
		this.rightAlignValues = rightAlignValues;
	}

	public void setRowType(GroupType GroupType) {
		this.rowType = GroupType;
	}

	public void setShowExpander(Expander showExpander) {
		this.showExpander = showExpander;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}
}
