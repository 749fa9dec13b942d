/*
 * Handles each batch document that has neither a cropped nor a bitonal path yet, along with its
 * thumbnail. For each one it copies the original photo into the external photo folder as the
 * cropped file. It then makes a black-and-white bitonal copy of that with GeniusScan and records
 * both paths and a thumbnail. Null entries and documents already processed are skipped. On a
 * failure, the list passed in is cut back to the documents before the failing one, and a
 * JustThrowable is raised. On success the same list object is returned.
 */
package com.vellaria.transflodocscan.processor.operations.impl;

import android.content.Context;
import android.text.TextUtils;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.operations.Operation;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.vellaria.transflodocscan.util.image.path.ImagePathHelper;
import com.vellaria.transflodocscan.util.images.ImageThumbHelper;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageProcessingOperation extends Operation<List<BatchDocHelper>> {

    private String TAG = Log.getNormalizedTag(ImageProcessingOperation.class);

    /**
     * This is null when the one-argument constructor is used, in which case doWork does nothing
     * and returns null.
     */
    private List<BatchDocHelper> batchDocHelpers;

    public ImageProcessingOperation(Context context) {
        super(context);
    }

    public ImageProcessingOperation(Context context, List<BatchDocHelper> batchDocs) {
        super(context);
        batchDocHelpers = batchDocs;
    }

    @Override
    protected List<BatchDocHelper> doWork() throws JustThrowable {

        if (batchDocHelpers != null && !batchDocHelpers.isEmpty()) {
            for (BatchDocHelper batchDocHelper : batchDocHelpers)
                if (batchDocHelper != null && TextUtils.isEmpty(batchDocHelper.getCroppedPath())
                        && TextUtils.isEmpty(batchDocHelper.getBitonalPath())) {

                    File original = new File(batchDocHelper.getOriginalPath());
                    final String original_name = original.getName();
                    final File destDir = StorageUtil.getExternalPhotoDir(mContext);

                    final File cropped = new File(destDir, ImagePathHelper.getCroppedImagePath(original_name));
                    final File bitonal = new File(destDir, ImagePathHelper.getBitonalImagePath(original_name));

                    final String cropped_path = cropped.getAbsolutePath();
                    final String bitonal_path = bitonal.getAbsolutePath();

                    // Enhancement reads the cropped copy, not the original, so the copy must be
                    // made first.
                    StorageUtil.copyFile(original, cropped);

                    try {
                        if (!original.exists()) {
                            throw new IOException(mContext.getString(R.string.file_not_exist) + original.getAbsolutePath());
                        }
                        // A document's paths and thumbnail are set only after enhancement returns,
                        // so a failed document keeps empty paths.
                        GeniusScanLibrary.enhanceImage(cropped_path, bitonal_path, GeniusScanLibrary.ImageType.BLACK_WHITE, BehaviorHelper.getDefaultDarkerValue());
                    } catch (IOException e) {
                        Log.d(TAG, "Make bitonal image " + e.toString());
                        // Drops this document and every one after it from the shared list, so what
                        // remains holds only the documents finished before the failure.
                        removeUnproceedDocuments(batchDocHelper);
                        throw new JustThrowable(e.getMessage());
                    }

                    batchDocHelper.setCroppedPath(cropped_path);
                    batchDocHelper.setBitonalPath(bitonal_path);
                    batchDocHelper.setThumbUri(ImageThumbHelper.createThumbnail(mContext, bitonal_path));
                }
        }

        return batchDocHelpers;
    }

    private void removeUnproceedDocuments(BatchDocHelper batchDocHelper) {
        // For example, with five documents and a failure at index 2, the sublist of indices 2 to 4
        // is removed, leaving indices 0 and 1. A failure at index 0 clears the list.
        int indexlastProceed = batchDocHelpers.indexOf(batchDocHelper);
        if (indexlastProceed == 0) {
            batchDocHelpers.clear();
        } else {
            int size = batchDocHelpers.size();
            List<BatchDocHelper> subString = batchDocHelpers.subList(indexlastProceed, size);
            batchDocHelpers.removeAll(subString);
        }
    }
}
