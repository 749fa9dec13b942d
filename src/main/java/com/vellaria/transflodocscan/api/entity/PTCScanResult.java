/*
 * Mutable record of one finished scan: total size, the list of PTCImageData with a separate image
 * count, a timestamp, a duration, and the confirmation number and viewer string. Every field is
 * set only through its setter and read back unchanged. The count is stored on its own rather than
 * derived from the list, so callers must keep the two in step.
 */
package com.vellaria.transflodocscan.api.entity;

import java.util.List;

/**
 * This class maintains information for a completed scan
 */
public class PTCScanResult {

    private long size;
    private List<PTCImageData> imageData;
    private int numberOfImages;
    private long timestamp;
    /**
     * Held as a double, unlike the long timestamp, so fractional durations are kept.
     */
    private double duration;

    private String confirmationViewer;
    private String confirmationNumber;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public String getConfirmationViewer() {
        return confirmationViewer;
    }

    public double getDuration() {
        return duration;
    }

    public List<PTCImageData> getImageData() {
        return imageData;
    }

    public int getNumberOfImages() {
        return numberOfImages;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public void setConfirmationViewer(String confirmationViewer) {
        this.confirmationViewer = confirmationViewer;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setImageData(List<PTCImageData> imageData) {
        this.imageData = imageData;
    }

    public void setNumberOfImages(int numberOfImages) {
        this.numberOfImages = numberOfImages;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
