/*
 * Holds four string constants, each a category label such as UX or Error.
 */
package com.quanelio.drivewerner.model.analytics;

public class Category {
    public static final String UX = "UX";
    public static final String ERROR = "Error";
    public static final String DOC_SCAN = "Doc Scan";
    public static final String API_EVENT = "API Event";
}
