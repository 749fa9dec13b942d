/*
 * Mutable bean for one scanned image, holding an identifier, an encoding string, a size and a
 * quality flag taken from the QUALITY_ constants. Values come in through the three-argument
 * constructor or the setters and are read back through the getters; PTCScanResult keeps a list of
 * these.
 */
package com.vellaria.transflodocscan.api.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PTCImageData {

    /**
     * Marker for int fields and parameters meant to hold QUALITY_QUESTIONABLE (1) or QUALITY_GOOD
     * (2). Its retention is SOURCE, so it is discarded at compile time and adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PTCScanImageQuality {
    }

    public static final int QUALITY_QUESTIONABLE = 1;
    public static final int QUALITY_GOOD = 2;

    private String uniqueID;
    private String encoding;
    @PTCScanImageQuality
    private int quality;
    private long size;

    public PTCImageData() {
    }

    public PTCImageData(String uniqueID, String encoding, long size) {
        this.uniqueID = uniqueID;
        this.encoding = encoding;
        this.size = size;
        this.quality = quality;
    }

    public String getEncoding() {
        return encoding;
    }

    @PTCScanImageQuality
    public int getQuality() {
        return quality;
    }

    public long getSize() {
        return size;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setQuality(@PTCScanImageQuality int quality) {
        this.quality = quality;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

}
