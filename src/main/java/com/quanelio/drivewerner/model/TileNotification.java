/*
 * Holds four private fields: a title, a message, and visible and viewed flags.
 */
package com.quanelio.drivewerner.model;

public class TileNotification {

    private String title;
    private String message;
    private boolean visible;
    private boolean hasViewed;

}
