/*
 * Wraps either a MessageThread or a text row for an inbox list, and viewType tells which one it
 * is: 0 for thread items, 1 for text items, or any value passed to the third constructor.
 */
package com.quanelio.drivewerner.model.messages;

import java.util.Date;

public class MessagesInboxItem {
    /**
     * No constructor sets sortDate, so it stays null until setSortDate is called.
     */
    private Date sortDate;
    private String text;
    private int viewType;
    private MessageThread messageThread;

    public MessagesInboxItem(MessageThread messageThread) {
        this.messageThread = messageThread;
        viewType = 0;
    }

    /**
     * messageThread stays null for text rows, so callers need to check viewType before using it.
     */
    public MessagesInboxItem(String text) {
        this.text = text;
        viewType = 1;
    }

    public MessagesInboxItem(String text, int viewType) {
        this.text = text;
        this.viewType = viewType;
    }

    public MessageThread getMessageThread() {
        return messageThread;
    }

    public Date getSortDate() {
        return sortDate;
    }

    public String getText() {
        return text;
    }

    public int getViewType() {
        return viewType;
    }

    public void setMessageThread(MessageThread messageThread) {
        this.messageThread = messageThread;
    }

    public void setSortDate(Date sortDate) {
        this.sortDate = sortDate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
