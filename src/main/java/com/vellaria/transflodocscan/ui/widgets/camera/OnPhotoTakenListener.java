package com.vellaria.transflodocscan.ui.widgets.camera;

/**
 * Called when camera have made a snapshot and image data is available
 * 
 * Callback occur <b>after</b> picture has been taken and <b>before</b> next start preview has been initiated. 
 *
 */
public interface OnPhotoTakenListener {

    /**
     * method fires when image make shut
     * 
     * @param data - byte array of photo
     * @param exifRotation - the exif orientation value for the image
     */
    void onPhotoTaken(byte[] data, int exifRotation);
}
