/*
 * Packs the current batch of scanned documents and photos into one zip, uploads it, and reports
 * the result as a BatchNotificationModel. doWork drives every step in order: prepare the batch
 * folder, get the batch model from the helper, stamp a completion date, add a meta field, clear
 * leftovers, downscale photos in place, copy each document under a numbered name, zip those copies
 * with a JSON dump of the model, upload, merge the server reply, and delete the local files.
 * mBatchModel is set at the start of doWork and read by every later step. renameUploadFiles fills
 * the file list and the item notifications in the same order, and createBatch relies on that order
 * when it matches files to items by index.
 */
package com.vellaria.transflodocscan.processor.operations.impl;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.notifications.BatchItemNotification;
import com.vellaria.transflodocscan.data.model.notifications.BatchNotificationModel;
import com.vellaria.transflodocscan.data.model.uploads.BatchModel;
import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;
import com.vellaria.transflodocscan.data.model.uploads.UploadDocModel;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.TransFloApi;
import com.vellaria.transflodocscan.processor.operations.Operation;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.BitmapUtils;
import com.vellaria.transflodocscan.util.DateFormatter;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.vellaria.transflodocscan.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadBatchOperation extends Operation<BatchNotificationModel> {
    private static final String TAG = Log.getNormalizedTag(UploadBatchOperation.class);

    /**
     * Projection holding only the row id, which is all removeAllForPaths needs to delete
     * MediaStore rows.
     */
    private static final String[] FIELDS = { MediaStore.Images.Media._ID };

    /**
     * Byte chunk size used both for the input buffers and for each read-and-write step while
     * copying file content into the zip.
     */
    private static final int BUFFER = 2048;

    private final BatchHelper mBatchHelper;

    /**
     * Holds batch.zip, and is itself cleared after a successful upload.
     */
    private final File mPhotosDir;

    /**
     * Subfolder "batch" that receives the numbered copies (1.jpg, 2.png, ...) and BatchInfo.json.
     */
    private final File mBatchDir;

    /**
     * Null until doWork creates it; every private helper below dereferences it, so none may run
     * before doWork sets it.
     */
    private BatchModel mBatchModel;

    public UploadBatchOperation(final Context context, final BatchHelper batchHelper) {
        super(context);
        mBatchHelper = batchHelper;
        mPhotosDir = StorageUtil.getExternalPhotoDir(context);
        mBatchDir = new File(mPhotosDir, "batch");
    }

    @Override
    protected BatchNotificationModel doWork() throws JustThrowable {
        final BatchNotificationModel notification = new BatchNotificationModel();
        
        // A missing folder that cannot be created is reported as an external storage error before
        // any model or file work starts.
        if(!mBatchDir.exists()) {
            if(!mBatchDir.mkdirs()) {
                throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
            }
        }

        mBatchModel = mBatchHelper.createBatchModel();
        
        // Sets the Completion Date to Now only if it hasn't been set already.
        String completionDate = mBatchModel.getCompletionDateTime();
        if(StringUtils.isEmpty(completionDate)) {
            completionDate = DateFormatter.formatUploadDate(new Date());
            mBatchModel.setCompletionDateTime(completionDate);
        }
        
        // The meta field must be on the model before createBatch serialises it into
        // BatchInfo.json.
        createMetaFields();
        
        // Remove any leftover files
        removeFiles(mBatchDir, true);
        
        // Filled by renameUploadFiles in document order and read by createBatch, which adds
        // BatchInfo.json as one extra entry after these files.
        final List<File> pathList = new ArrayList<File>();

        // Photos are rewritten at their original paths before renameUploadFiles copies them, so
        // the copies placed in the zip are already downscaled.
        scalePhotoDocumentsDown();
        renameUploadFiles(pathList, notification);

        final String batchPath = createBatch(pathList, notification);
        final File file = new File(batchPath);
        // The reported size is that of the whole zip; per-file sizes are set on each item inside
        // createBatch.
        if(file.exists()) {
            notification.setSize(file.length());
        }

        Log.i(TAG, "Batch.zip path: " + batchPath);

        // The server reply is parsed into a second notification model, and only its inner
        // notification is carried over into the one returned.
        final String json = TransFloApi.uploadBatch(mContext, batchPath);

        final BatchNotificationModel notificationAddition =
                new JsonHandler<BatchNotificationModel>().fromJsonString(json,
                    BatchNotificationModel.class);

        buildBatchNotification(notification, notificationAddition);

        // Cleanup after upload passes false, so a failed delete is logged and ignored. Clearing
        // mBatchDir first gives its folder, which is listed among mPhotosDir's entries, a chance
        // to be removed too, since File.delete only removes empty directories.
        removeFiles(mBatchDir, false);
        removeFiles(mPhotosDir, false);
        
        return notification;
    }

    private void buildBatchNotification(final BatchNotificationModel notification,
            final BatchNotificationModel notificationUploadResponse) {
        // Counts every document in the model, photos and scans alike, not only files of type
        // Photo.
        notification.setNumberOfImages(mBatchModel.getDocuments().size());
        notification.setNotification(notificationUploadResponse.getNotification());
        notification.setConfirmationViewer(buildBatchUrl(notificationUploadResponse
                .getNotification().getObjectId()));
        notification.setDuration(mBatchHelper.getProcessLengthInSeconds());
    }

    /**
     * Build the Batch Viewer Url.
     * 
     * @param objectId
     *            the ObjectId to use
     * @return the built Url
     */
    private String buildBatchUrl(final String objectId) {
        // Plain concatenation with no separator, so the viewer base must already end where the
        // object id begins.
        return BehaviorHelper.getViewerUri() + objectId;
    }

    /**
     * Create the zip file that will be uploaded to the server.
     * 
     * @param pathList
     *            the list of paths to the files
     * @param notification
     *            the notification receiver
     * @return the path to the zip file
     * @throws JustThrowable
     *             if there was an exception
     */
    private String createBatch(final List<File> pathList, final BatchNotificationModel notification) throws JustThrowable {
        // Set only after every entry has been written; every failure path throws instead, so a
        // returned path always points to a complete zip.
        String path = null;
        // The zip lives in mPhotosDir, not mBatchDir, so the start-of-run cleanup of mBatchDir
        // leaves it alone; any old copy is deleted here instead.
        final File photoPathFile = new File(mPhotosDir, "batch.zip");
        ZipOutputStream out = null;

        try {
            if(photoPathFile.exists()) {
                if(!photoPathFile.delete()) {
                    throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
                }
            }

            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(photoPathFile)));

            byte data[] = new byte[BUFFER];
            // Deflate level on the usual 0 to 9 scale.
            final int level = 8;
            final int jpegs = pathList.size();

            out.setLevel(level);

            // Runs one more time than there are files: indices 0 to jpegs-1 copy the numbered
            // files and index jpegs writes BatchInfo.json. For three files, indices 0, 1 and 2 are
            // images and 3 is the JSON, giving four entries.
            for(int index = 0; index <= jpegs; index++) {
                File file;
                BufferedInputStream inputStream = null;
                ZipEntry entry;
                int count;
                // Stays -1 on the JSON pass, where the entry size is taken from the written file
                // instead.
                long fileSize = -1;

                try {
                    if(index >= pathList.size()) {
                        file = new File(mBatchDir, "BatchInfo.json");
                        if(file.exists()) {
                            if(!file.delete()) {
                                throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
                            }
                        }
                        // Serialised at this point, after renameUploadFiles has replaced each
                        // document name with its numbered file name, so the JSON names match the
                        // zip entries.
                        final String batchInfo = new JsonHandler<BatchModel>().toJsonString(mBatchModel);
                        Log.d(TAG, "batchInfo = " + batchInfo);
                        StorageUtil.writeTextFile(file, batchInfo);

                        inputStream = new BufferedInputStream(new FileInputStream(file), BUFFER);
                        entry = new ZipEntry("BatchInfo.json");
                        entry.setSize(file.length());
                        // The JSON entry is opened here. Image entries are opened further down,
                        // after their item notification has been updated.
                        out.putNextEntry(entry);
                    } else {
                        file = pathList.get(index);
                        inputStream = new BufferedInputStream(new FileInputStream(file), BUFFER);
                        fileSize = file.length();
                    }
                } catch(final Exception exception) {
                    exception.printStackTrace();
                    throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
                }

                // The only time we would have an image index greater than length
                // of our list is to write the batch info json file
                if(index < pathList.size()) {
                    try {
                        // Items were appended by renameUploadFiles in the same order as pathList,
                        // so the same index selects the matching item; a missing item or failed
                        // cast simply leaves its size unset.
                        BatchItemNotification item = (BatchItemNotification) notification.getItemData().get(index);
                        item.setSize(fileSize);
                    } catch(final Exception exception) {
                        // ignore
                    }

                    try {
                        // Only the bare file name is used, e.g. "1.jpg", so the zip has no
                        // folders.
                        entry = new ZipEntry(file.getName());
                        entry.setSize(fileSize);
                        out.putNextEntry(entry);
                    } catch(final Exception exception) {
                        exception.printStackTrace();
                        throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
                    }
                }

                while((count = inputStream.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                // Each entry must be closed before putNextEntry is called for the next file or for
                // BatchInfo.json.
                out.closeEntry();
                try {
                    inputStream.close();
                } catch(final IOException exception) {
                    // do nothing
                }
            }

            path = photoPathFile.getAbsolutePath();
        } catch(final Exception exception) {
            exception.printStackTrace();
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
        } finally {
            // Closing writes the zip's central directory. Failures at this point are ignored, and
            // the path has already been assigned.
            if(out != null) {
                try {
                    out.close();
                } catch(final IOException exception) {
                    // do nothing
                }
            }
        }

        return path;
    }

    private void createMetaFields() {
        // An empty list is swapped for a fresh ArrayList before the flag is added. Each call
        // appends another IsMotionRestrictionEnabled entry whose value is "true" or "false".
        if(mBatchModel.getMetaFields().size() == 0) {
            mBatchModel.setMetaFields(new ArrayList<NameValueModel>());
        }

        NameValueModel extra = new NameValueModel("IsMotionRestrictionEnabled", String.valueOf(BehaviorHelper.isMotionSafeguardEnabled()));
        mBatchModel.addMetaField(extra);
    }

    /**
     * Build the Batch Item Notification for an item of the batch.
     * 
     * @param uid
     *            the new Unique Id for the item
     * @param path
     *            the path to the saved file
     * @param docEncoding
     *            the Encoding of the image
     * @param sharpness
     *            the Shapness of the image
     * @return the built BatchItemNotification
     */
    private BatchItemNotification getBatchItemNotification(final int uid, final File path,
            final String docEncoding, final int sharpness) {
        BatchItemNotification itemNotification = new BatchItemNotification();
        itemNotification.setEncoding(docEncoding);
        itemNotification.setSharpness(sharpness);
        // The id is the 1-based position as a string, e.g. "3" for the third document, matching
        // the numbered file name.
        itemNotification.setUniqueID(String.valueOf(uid));

        return itemNotification;
    }

    /**
     * Remove the MediaStore image entries for the given files.
     */
    private void removeAllForPaths(final File files[], final Context context) {
        // Null, from a failed listFiles, and empty arrays both skip the MediaStore work.
        if(files == null || files.length == 0) {
            return;
        }

        final String paths[] = new String[files.length];
        final String absolute[] = new String[files.length];
        String where = "";
        int index = 0;

        for(File file : files) {
            // Builds one "_data=?" placeholder per file joined by OR; two files give "_data=? OR
            // _data=?".
            if(!where.equals("")) {
                where += " OR ";
            }

            where += MediaStore.Images.Media.DATA + "=?";
            absolute[index] = file.getAbsolutePath();
            paths[index] = file.getPath();
            index++;
        }

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Queried once with each file's path as given and again, below, with its absolute path.
        // MediaStore matches the stored string exactly, so this catches rows recorded in either
        // form.
        Cursor c = context.getContentResolver().query(uri, FIELDS, where, paths, null);
        if(c == null) {
            return;
        }

        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            int rowId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId);
            context.getContentResolver().delete(uri, null, null);
            c.moveToNext();
        }
        c.close();

        // Same filter as above, now bound to the absolute paths; rows already deleted by the first
        // pass no longer match.
        c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FIELDS, where, absolute, null);
        if(c == null) {
            return;
        }

        c.moveToFirst();
        while(!c.isAfterLast()) {
            int rowId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId);
            context.getContentResolver().delete(uri, null, null);
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Delete all files in the designated folder.
     * 
     * @param folder
     *            the folder to delete files from
     * @param propogateException
     *            whether a failure to delete is reported
     * @throws JustThrowable
     *             if files could not be removed and propogateException is set
     */
    private void removeFiles(final File folder, boolean propogateException) throws JustThrowable {
        // A missing folder counts as already empty.
        if(!folder.exists()) {
            return;
        }

        try {
            final File[] files = folder.listFiles();

            // MediaStore rows are removed before the files themselves are deleted.
            removeAllForPaths(files, mContext);

            File file;
            if(files != null) {
                for(int index = 0; index < files.length; index++) {
                    file = files[index];
                    // With propogateException false, a failed delete is skipped and the loop
                    // continues. With it true, the first failure stops the loop, and the catch
                    // below rewraps it as the external storage error code.
                    if(!file.delete()) {
                        if(propogateException) {
                            throw new JustThrowable("Can't clean temp directory: " + mBatchDir.getPath());
                        }
                    }
                }
            }
        } catch(Throwable exception) {
            exception.printStackTrace();
            if(propogateException) {
                throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
            }            
        }
    }

    /**
     * Copy the files under new names for zip upload.
     * 
     * @param pathList
     *            the list that will be added to with paths for files upload
     * @param notification
     *            the notification receiver
     * @return list of new paths with the name changed
     * @throws JustThrowable
     *             if there was any problem with copying files
     */
    private List<File> renameUploadFiles(List<File> pathList, final BatchNotificationModel notification) throws JustThrowable {
        // Uses the same "Photo" test as scalePhotoDocumentsDown. For documents [Photo, Scan] this
        // yields 1.jpg with sharpness -1 and 2.png with the helper's sharpness for index 1.
        final List<UploadDocModel> documents = mBatchModel.getDocuments();
        UploadDocModel docModel;
        BatchItemNotification item;
        final int size = documents.size();
        File sourcePath;
        String docEncoding;
        int docUid;
        File docPath;

        for(int i = 0; i < size; i++) {
            docModel = documents.get(i);
            sourcePath = new File(docModel.getName());
            final int sharpness;

            if("Photo".equals(docModel.getType())) {
                docUid = i + 1;
                docPath = new File(mBatchDir, docUid + ".jpg");
                sharpness = -1;
                docEncoding = "JPG";
            } else {
                docUid = i + 1;
                docPath = new File(mBatchDir, docUid + ".png");
                // Assumes the helper's batch docs line up index for index with the model's
                // documents.
                sharpness = ((BatchDocHelper) mBatchHelper.getBatchDocs().get(i)).getmSharpness();
                docEncoding = "PNG";
            }
            
            item = getBatchItemNotification(docUid, docPath, docEncoding, sharpness);
            // The item is appended only after a successful copy; a failed copy aborts the whole
            // upload with the storage error code.
            if(!StorageUtil.copyFile(sourcePath, docPath)) {
                throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
            }
            
            // From here on the model holds only the bare numbered name, which BatchInfo.json will
            // carry.
            docModel.setName(docPath.getName());

            pathList.add(docPath);

            notification.getItemData().add(item);
        }

        // Returns the same list it was given; doWork relies on the list being filled in place.
        return pathList;
    }

    /**
     * Downscale the image and write it to file.
     * 
     * @param path
     *            the path to the image to downscale
     */
    private void scaleDownPictures(final String path)  {
        Bitmap bitmap = BitmapUtils.scaleDownPhotoBitmap(path);
        
        Bitmap largest = null;
        FileOutputStream out = null;
        try {
            // Preference fraction mapped to the 0 to 100 JPEG quality range, e.g. 0.8 gives 80.
            final int compression = (int)(BehaviorHelper.getPhotoJpegCompression() * 100);
            // have to adjust size again
            final int originalWidth = bitmap.getWidth();
            final int originalHeight = bitmap.getHeight();
            
            // The pixel limit is megapixels times one million; images at or under it are only
            // recompressed.
            if(originalWidth * originalHeight > BehaviorHelper.getPhotoSizeMP() * 1000000) {
                double scale = 1.0;

                // shrink in steps of 2% until the image fits the size limit
                while(originalWidth * scale * (originalHeight * scale) > BehaviorHelper.getPhotoSizeMP() * 1000000) {
                    scale -= .02;
                }

                // Steps back one increment from the first scale that fits. For 4000x3000 with an 8
                // MP limit, the loop stops near 0.80 (3200x2400) and the final scale is about
                // 0.82, or about 3280x2460.
                final double finalScale = scale + .02;
                largest = Bitmap.createScaledBitmap(bitmap, (int)(originalWidth * finalScale),
                        (int)(originalHeight * finalScale), false);
            }

            if(largest != null) {
                // Overwrites the source file in place with the JPEG output.
                out = new FileOutputStream(path);
                largest.compress(Bitmap.CompressFormat.JPEG, compression, out);
            } else {
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, compression, out);
            }
        } catch(FileNotFoundException exception) {
            exception.printStackTrace();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch(final IOException exception) {
                    exception.printStackTrace();
                }
            }
            // Both bitmaps are recycled here on every path to release their pixel memory.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if(largest != null && !largest.isRecycled()) {
                largest.recycle();
            }
        }
    }

    /**
     * Resize all the photos that were within the document list and recompress them.
     * 
     */
    private void scalePhotoDocumentsDown() {
        final List<UploadDocModel> documents = mBatchModel.getDocuments();
        String type;

        for(UploadDocModel doc : documents) {
            type = doc.getType();
            // Only "Photo" documents are rescaled; all other types are copied unchanged as PNG by
            // renameUploadFiles.
            if(type != null && "Photo".equals(type)) {
                scaleDownPictures(doc.getName());
            }
        }
    }
}
