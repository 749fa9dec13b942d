/*
 * Shows a captured photo, lets the user drag its four corners, and hands the crop on to
 * BitonalCorrectionActivity. On start, setImage shows the photo and measures its sharpness, then
 * either asks for a retake or runs LoadOriginalImageAsyncTask, which rotates the file in place by
 * its EXIF angle, optionally detects the document frame, and records the photo size and on-screen
 * geometry through handDraw. onTouch moves per-quadrant corner coordinates inside that geometry.
 * The next button runs CropPhotoAsyncTask, which scales the corners, writes a copied or warped
 * image through cropImage, and starts the next activity with corners, paths and the helper models.
 * mX, mY and mIsFirstTime are static, so every instance shares them.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.util.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.ui.activities.photo.BitonalCorrectionActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.photoscan.PhotoScanDocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.fragments.BaseFragment;
import com.vellaria.transflodocscan.ui.widgets.photo.ImageEditView;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.vellaria.transflodocscan.util.image.path.ImagePathHelper;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.Quadrangle;

import java.io.File;
import java.io.IOException;

public class CropPhotoFragment extends BaseFragment implements View.OnTouchListener {

    private static final String  TAG = Log.getNormalizedTag(CropPhotoFragment.class);
    /**
     * Argument key holding the photo path, read in onCreate only when there is no saved state.
     */
    public static final  String  EXTRA_PHOTO_PATH = "photo_uri_extra";

    /**
     * Result of GeniusScanLibrary.detectImageSharpness, compared with
     * BehaviorHelper.getBadFocusThreshold in setImage; it keeps its previous value if detection
     * throws.
     */
    private int              mSharpness;
    /**
     * File in the external photo dir named by ImagePathHelper.getBitonalImagePath; set by
     * cropImage and only passed on as a path.
     */
    private File             mBitonalPath;
    private CropPhotoAsyncTask cropPhotoAsyncTask;
    /**
     * Bounding box of the four corner positions in layout pixels, filled in
     * CropPhotoAsyncTask.onPreExecute; whichever of width and height is larger picks the layout
     * dimension used for scaling.
     */
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    /**
     * Decoded size of the photo file after its EXIF rotation has been applied.
     */
    private int mPhotoWidth;
    private int mPhotoHeight;
    private String mPhotoPath;
    /**
     * Position of the last in-bounds touch, used to measure drag deltas between events.
     */
    private static float mX = 0.0f;
    private static float mY = 0.0f;
    /**
     * Reset to true in onCreate; the first touch or crop then recomputes the on-screen geometry
     * through handDraw.
     */
    private static boolean mIsFirstTime = true;
    /**
     * Twice the photo dimensions; used as the far-edge coordinate for corners that were never
     * dragged, matching the factor 2.0 applied to scaled corner positions.
     */
    private int mOriginalMaxHeight;
    private int mOriginalMaxWidth;
    /**
     * Right and bottom limits of the area where the fitted photo is drawn; touches at or past them
     * are ignored.
     */
    private int mMaxX;
    private int mMaxY;
    /**
     * Left and top limits of the drawn photo area, set by handDraw.
     */
    private int mStartX;
    private int mStartY;
    /**
     * Displayed size of the photo after fitting it into imagelayout with its aspect ratio kept.
     */
    private float sc_width;
    private float sc_height;
    /**
     * Set by any touch event; if still false when cropping, all four corners take full-image
     * defaults.
     */
    private boolean mIsOnTouch = false;
    private RelativeLayout mLayoutContainer;
    private ImageEditView mPhotoView;
    /**
     * Starts as the unit square (0,0),(1,0),(0,1),(1,1) or the saved value, is replaced by
     * detectFrame or by the quad built in cropImage, and is saved in onSaveInstanceState.
     */
    private Quadrangle mImageQuad;
    private LinearLayout imagelayout;
    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Each flag turns true once a MOVE lands in its quadrant and is never cleared here; the crop
     * task swaps in a default for any corner whose flag is false.
     */
    private boolean mIsTopLeftTouch = false;
    private boolean mIsTopRightTouch = false;
    private boolean mIsBottomLeftTouch = false;
    private boolean mIsBottomRightTouch = false;
    /**
     * Corner positions in touch coordinates for upper-left, upper-right, lower-left and
     * lower-right; they start at 0 and change only by drag deltas in onTouch.
     */
    private float xUL;
    private float yUL;
    private float xUR;
    private float yUR;
    private float xLL;
    private float yLL;
    private float xLR;
    private float yLR;
    /**
     * Models received in the arguments and passed unchanged to BitonalCorrectionActivity.
     */
    private BatchHelper     mBatchHelper;
    private RecipientHelper mRecipientHelper;
    private UploadHelper    mUploadHelper;
    /**
     * "photo_scan" sends a retake to PhotoScanDocScanUploadsListActivity; any other value sends it
     * to DocScanUploadsListActivity.
     */
    private String          mUploadFor;

    /**
     * Maps the EXIF orientation tag of the file at the URI path to degrees: "6" gives 90, "8"
     * gives 270, "3" gives 180; any other value, a missing tag or an IOException gives 0.
     */
    private int getImageExifOrientation(Uri imageUri) {
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(imageUri.getPath());
            // Returning here keeps the following equalsIgnoreCase calls from running on a null
            // attribute.
            if(ei.getAttribute(ExifInterface.TAG_ORIENTATION) == null) {
                return orientation;
            }
            if(ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                orientation = 90;
            } else if(ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                orientation = 270;
            } else if(ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                orientation = 180;
            }
        } catch(IOException e) {
            // After a read failure the orientation stays 0, so the caller applies no rotation.
            System.out.println(e.getLocalizedMessage());
            e.printStackTrace();
        }
        return orientation;
    }

    private void getImageSharpness() {
        try {
            Log.d(TAG, "mPhotoPath " + (mPhotoPath == null ? "==" : "!=") + " null");
            // If detection throws, the exception is only printed and mSharpness is left as it was.
            mSharpness = GeniusScanLibrary.detectImageSharpness(this.mPhotoPath);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fits the photo into imagelayout keeping its aspect ratio, centering it along the spare axis,
     * and stores the drawn bounds. A square photo takes the landscape branch. Landscape example:
     * layout 1080x1800, photo 4000x3000 gives sc_height = 3000/(4000/1080) = 810, mStartX 0, mMaxX
     * 1080, and mStartY = top + 495, mMaxY = top + 1305.
     */
    private void handDraw(){
        mLayoutWidth = imagelayout.getWidth();
        mLayoutHeight = imagelayout.getHeight();

        sc_width = mLayoutWidth;
        sc_height = mLayoutHeight;

        //When image is rotated to portrait
        if(mPhotoHeight > mPhotoWidth){

            //To get scaled size
            sc_width = (float) mPhotoWidth/((float) mPhotoHeight/(float) mLayoutHeight);

            //To get the empty space beside the drawing
            mStartX = (int) ((mLayoutWidth - sc_width) / 2.0f);
            // Offsets by imagelayout's top within its parent view rather than starting at 0.
            mStartY = imagelayout.getTop();

            //Limit of the drawing len
            mMaxX = (int) (mStartX + sc_width);
            mMaxY = (int) (mStartY + sc_height);

        }else{
            sc_height = (float) mPhotoHeight/((float) mPhotoWidth/(float) mLayoutWidth);

            mStartX = 0;
            mStartY = (int) (imagelayout.getTop() + ((mLayoutHeight - sc_height) / 2.0f));

            mMaxX = (int) (mStartX + sc_width);
            mMaxY = (int) (mStartY + sc_height);
        }

    }

    private void setImage() {
        // The preview is decoded for the screen size; the full-size file is handled later by
        // LoadOriginalImageAsyncTask.
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        final int px = dm.widthPixels;
        final int py = dm.heightPixels;

        this.mPhotoView.setImageFromUrl(this.mPhotoPath, px, py);

        getImageSharpness();

        // Test to confirm if the photo must be retaken
        if (!BehaviorHelper.useFocusThreshold() || mSharpness > BehaviorHelper.getBadFocusThreshold()) {
            new LoadOriginalImageAsyncTask().execute();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_title_bad_image);
            builder.setMessage(R.string.dialog_message_bad_image);
            // The dialog cannot be dismissed and offers only the retake button, so the user cannot
            // continue with this photo from it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.label_retake_image, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Go back to the uploads list and force the camera to retake the photo.
                    Intent intent;
                    if (mUploadFor.equals("photo_scan")) {
                        intent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
                    } else intent = new Intent(getActivity(), DocScanUploadsListActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing list activity in the task
                    // and removes the activities above it; the action string is what that activity
                    // receives to open the camera.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("action_force_camera");

                    startActivity(intent);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Derives the cropped and bitonal file names from the photo's name inside the external photo
     * dir. It copies the photo unchanged when no crop is needed, otherwise warps it with the
     * view's current corner points, and returns the cropped file's absolute path, or null if
     * warping throws an IOException.
     */
    public String cropImage(boolean isCroppingNecessary) {
        final File origFile = new File(this.mPhotoPath);
        final String name = origFile.getName();
        final String croppedFileName = ImagePathHelper.getCroppedImagePath(name);

        final String bitonalFileName = ImagePathHelper.getBitonalImagePath(name);
        final File externalPhotoDir = StorageUtil.getExternalPhotoDir(getActivity());

        final File croppedFile = new File(externalPhotoDir, croppedFileName);
        // Set before any work, so it holds a path even when warping then fails.
        this.mBitonalPath = new File(externalPhotoDir, bitonalFileName);
        if (!isCroppingNecessary) { //This condition will copy file if quadrangle is not changed
            StorageUtil.copyFile(origFile, croppedFile);
        } else { //Now we apply geniusscan to this new image
            final float[][] quadPoints = this.mPhotoView.getOffsetPoints();
            // The argument order matches the unit quad in onCreate: top-left, top-right,
            // bottom-left, bottom-right, so points 3 and 2 fill the last two slots in that order.
            // The new quad also becomes what onSaveInstanceState stores.
            this.mImageQuad = new Quadrangle(quadPoints[0][0], quadPoints[0][1],
                    quadPoints[1][0], quadPoints[1][1],
                    quadPoints[3][0], quadPoints[3][1],
                    quadPoints[2][0], quadPoints[2][1]);
             try {
                 // If warping fails, the error is printed and null is returned instead of a path.
                 GeniusScanLibrary.warpImage(this.mPhotoPath, croppedFile.getAbsolutePath(), this.mImageQuad);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return croppedFile.getAbsolutePath();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The labeled button's clicks come back through onLabeledButtonClicked.
        super.onActivityCreated(savedInstanceState);

        // Set listener to know when next button is clicked.
        initActionListener();

        // Set a button label and a listener to give behavior over click and touch actions.
        this.addLabeledButton(R.string.action_next);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present, because they are read without a null check.
        final Bundle arguments = this.getArguments();

        // Set received Recipient, UploadHelper and BatchHelper models.
        this.mUploadFor = arguments.getString("uploads_for_extra");
        this.mRecipientHelper = arguments.getParcelable("recipient_model_extra");
        this.mUploadHelper = arguments.getParcelable("upload_helper_extra");
        this.mBatchHelper = arguments.getParcelable("upload_model_extra");

        // Set photo path depending of the status of the saved instance.
        Quadrangle image;
        // A fresh start takes the path from the arguments and uses the unit square; a restored one
        // takes the path and quad saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.mPhotoPath = arguments.getString(CropPhotoFragment.EXTRA_PHOTO_PATH);
            image = new Quadrangle(0, 0, 1, 0, 0, 1, 1, 1);

        } else {
            this.mPhotoPath = savedInstanceState.getString("photoPath");
            image = savedInstanceState.getParcelable("quad");
        }

        this.mImageQuad = image;
        // The flag is static, so it is reset here so that this instance's geometry is recomputed
        // on first use.
        mIsFirstTime = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_prepare_photo, container, false);

        this.mPhotoView = (ImageEditView) view.findViewById(R.id.iv_photo_edit_view);

        this.mLayoutContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
        // Touches are taken on the container, so the bounds from handDraw are compared with
        // coordinates relative to it.
        this.mLayoutContainer.setOnTouchListener (this);

        this.imagelayout = (LinearLayout) view.findViewById(R.id.photo_linearlayout);
        // Read before layout these sizes are normally 0; handDraw reads them again later.
        this.mLayoutWidth = imagelayout.getWidth();
        this.mLayoutHeight = imagelayout.getHeight();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.cropPhotoAsyncTask != null){
            // Cancels the crop with interruption so a running task does not go on to start the
            // next activity.
            this.cropPhotoAsyncTask.cancel(true);
        }
    }

    @Override
    public void onLabeledButtonClicked() {
        // Each click creates and runs a new task and overwrites the stored reference.
        this.cropPhotoAsyncTask = new CropPhotoAsyncTask();
        this.cropPhotoAsyncTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate when the fragment is recreated.
        outState.putParcelable("quad", this.mImageQuad);
        outState.putString("photoPath", this.mPhotoPath);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this fragment repeats the sharpness check and the
        // loading task.
        this.setImage();
    }

    /**
     * Splits the drawn area into quadrants at its integer midlines and moves only the corner of
     * the quadrant under the finger, by the absolute distance since the last event, in the
     * direction of motion, only while the result stays within that quadrant. Example: bounds
     * 90..990 give midX 540; a move from x 310 to 300 has difX 10 and lowers xUL by 10 if xUL - 10
     * stays above 90. Points on a midline count as right or bottom.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Set for every event, even one outside the drawn area.
        mIsOnTouch = true;

        // If it is for first time need to predraw based on cropping parameters
        if(mIsFirstTime) {
            handDraw();
            mIsFirstTime = false;
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //If Touch is in the draw limit
                if(event.getX() > mStartX && event.getY() > mStartY
                        && event.getX() < mMaxX && event.getY() < mMaxY) {

                    //With help of the selected Point then store the selected part of the rectangle in factor
                    int factorX = 0;
                    int factorY = 0;

                    //Correpsonding X of Point
                    if(event.getX() < (mStartX+mMaxX)/2 ){
                        factorX = -1;
                    }else if(event.getX() == (mStartX+mMaxX)/2 ){
                        factorX = 0;
                    }else {
                        factorX = 1;
                    }

                    //Correpsonding Y of Point
                    if( event.getY() < (mStartY+mMaxY)/2 ){
                        factorY = -1;
                    }else if(event.getY() == (mStartY+mMaxY)/2 ){
                        factorY = 0;
                    }else {
                        factorY = 1;
                    }

                    // Record the event
                    mX = event.getX();
                    mY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                //If move touch is in the limit
                if(event.getX() > mStartX && event.getY() > mStartY
                        && event.getX() < mMaxX && event.getY() < mMaxY) {

                    //Finding out which part of the four sided rectangle is selected
                    if(event.getX() < (mMaxX + mStartX)/2){
                        if( event.getY() < (mMaxY + mStartY)/2 ){
                            //Top left
                            mIsTopLeftTouch = true;
                            // Here the allowed range is above mStartX and below midX for x, and
                            // above mStartY and below midY for y.
                            float difX = Math.abs(mX - event.getX());
                            float difY = Math.abs(mY - event.getY());

                            // A step that would leave the range is dropped whole rather than
                            // clamped, so the corner stays where it was.
                            if( event.getX() > mX && xUL + difX < (mMaxX + mStartX)/2 ){
                                xUL = xUL + difX;
                            }else if ( event.getX() < mX && xUL - difX > mStartX ){
                                xUL = xUL - difX;
                            }

                            if( event.getY() > mY && yUL + difY < (mMaxY + mStartY)/2){
                                yUL = yUL + difY;
                            }else if ( event.getY() < mY && yUL - difY > mStartY ){
                                yUL = yUL - difY;
                            }

                        }else {

                            //Bottom left
                            float difX = Math.abs(mX - event.getX());
                            float difY = Math.abs(mY - event.getY());

                            mIsBottomLeftTouch = true;
                            if( event.getX() > mX && xLL + difX < (mMaxX + mStartX)/2 ){
                                xLL = xLL + difX;
                            }else if ( event.getX() < mX && xLL - difX > mStartX ){
                                xLL = xLL - difX;
                            }

                            // The bottom-left corner's y range runs from the vertical midline up
                            // to mMaxY.
                            if( event.getY() > mY && yLL + difY < mMaxY ){
                                yLL = yLL + difY;
                            }else if ( event.getY() < mY && yLL - difY > (mMaxY + mStartY)/2 ){
                                yLL = yLL - difY;
                            }

                        }
                    }else{

                        if( event.getY() < (mMaxY + mStartY)/2){

                            //Top Right
                            float difX = Math.abs(mX - event.getX());
                            float difY = Math.abs(mY - event.getY());

                            mIsTopRightTouch = true;
                            if( event.getX() > mX && xUR + difX < mMaxX){
                                xUR = xUR + difX;
                            }else if ( event.getX() < mX && xUR - difX > (mMaxX + mStartX)/2  ){
                                xUR = xUR - difX;
                            }

                            if( event.getY() > mY && yUR + difY < (mMaxY + mStartY)/2){
                                yUR = yUR + difY;
                            }else if ( event.getY() < mY && yUR - difY > mStartY ){
                                yUR = yUR - difY;
                            }

                        }else {

                            // The bottom-right corner is confined to the lower-right quadrant for
                            // both axes.
                            mIsBottomRightTouch = true;

                            //Bottom Right
                            float difX = Math.abs(mX - event.getX());
                            float difY = Math.abs(mY - event.getY());

                            if( event.getX() > mX && xLR + difX < mMaxX){
                                xLR = xLR + difX;
                            }else if ( event.getX() < mX && xLR - difX > (mMaxX + mStartX)/2  ){
                                xLR = xLR - difX;
                            }

                            if( event.getY() > mY && yLR + difY < mMaxY){
                                yLR = yLR + difY;
                            }else if ( event.getY() < mY && yLR - difY > (mMaxY + mStartY)/2 ){
                                yLR = yLR - difY;
                            }
                        }
                    }

                    //Record the event
                    mX = event.getX();
                    mY = event.getY();
                }

                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Invalidating the dragging
        v.invalidate();

        // Returning true consumes the DOWN event so that the later MOVE events reach this
        // listener.
        return true;
    }

    /**
     * onPreExecute, on the UI thread, decides whether cropping is needed and measures the corner
     * bounding box; doInBackground converts the corners to image scale and calls cropImage;
     * onPostExecute starts BitonalCorrectionActivity. The result string is an error message, or
     * null on success.
     */
    private class CropPhotoAsyncTask extends AsyncTask<Void, String, String> {

        /**
         * Corner coordinates at twice the photo's pixel scale, matching the mOriginalMax defaults.
         */
        private int topLeftX;
        private int topLeftY;
        private int topRightX;
        private int topRightY;
        private int bottomLeftX;
        private int bottomLeftY;
        private int bottomRightX;
        private int bottomRightY;

        /**
         * Decided on the UI thread in onPreExecute and read later by doInBackground.
         */
        private boolean mCroppingNeeded;
        private String  mCroppedPath;

        @Override
        protected String doInBackground(Void ... params) {
            try {
                float xScalingFactor, yScalingFactor, scalingRatio;

                // Example: cropWidth 800, cropHeight 600 and mLayoutWidth 1080 give a ratio of
                // about 0.7407; with xUL 200 and mStartX 0, topLeftX = (int)(0.7407 * 200 * 2) =
                // 296.
                if (cropHeight > cropWidth) {
                    yScalingFactor = (float) cropHeight / mLayoutHeight;
                    scalingRatio = yScalingFactor;
                } else {
                    xScalingFactor = (float) cropWidth / mLayoutWidth;
                    scalingRatio = xScalingFactor;
                }

                topLeftX = (int) (scalingRatio * (xUL-mStartX) * 2.0f);
                topLeftY = (int) (scalingRatio * (yUL-mStartY) * 2.0f);
                topRightX = (int) (scalingRatio * (xUR-mStartX) * 2.0f);
                topRightY = (int) (scalingRatio * (yUR-mStartY) * 2.0f);
                bottomLeftX = (int) (scalingRatio * (xLL-mStartX) * 2.0f);
                bottomLeftY = (int) (scalingRatio * (yLL-mStartY) * 2.0f);
                bottomRightX = (int) (scalingRatio * (xLR-mStartX) * 2.0f);
                bottomRightY = (int) (scalingRatio * (yLR-mStartY) * 2.0f);

                // With no touch at all, all four corners become the full doubled image.
                if (!mIsOnTouch) {
                    topLeftX = 0;
                    topLeftY = 0;
                    topRightX = mOriginalMaxWidth;
                    topRightY = 0;

                    bottomLeftX = 0;
                    bottomLeftY = mOriginalMaxHeight;
                    bottomRightX = mOriginalMaxWidth;
                    bottomRightY = mOriginalMaxHeight;
                }

                // Each corner is also reset on its own if its quadrant never received a MOVE, so
                // its untouched coordinates are not used.
                if (!mIsTopLeftTouch) {
                    topLeftX = 0;
                    topLeftY = 0;
                }

                if (!mIsTopRightTouch) {
                    topRightX = mOriginalMaxWidth;
                    topRightY = 0;
                }

                if (!mIsBottomLeftTouch) {
                    bottomLeftX = 0;
                    bottomLeftY = mOriginalMaxHeight;
                }

                if (!mIsBottomRightTouch) {
                    bottomRightX = mOriginalMaxWidth;
                    bottomRightY = mOriginalMaxHeight;
                }

            } catch (Exception e) {
                e.printStackTrace();
                
                // Any exception during scaling returns its message and skips cropImage.
                return e.getLocalizedMessage();
            }

            // The file copy or warp runs here, off the UI thread.
            this.mCroppedPath = cropImage(this.mCroppingNeeded);
            if (this.mCroppedPath == null) {
                return "Unable to crop the image.";
            }

            // Null tells onPostExecute to continue to the next activity.
            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // The dialog is hidden in both outcomes.
            hideProgressDialog();
            if (errorMessage != null) {
                showError(new Throwable(errorMessage));
                
            } else {
                FragmentActivity context = getActivity();

                // If the fragment is no longer attached, nothing is started.
                if (context != null) {
                    final Intent intent = new Intent(context, BitonalCorrectionActivity.class);

                    // Rectangle to be cropped.
                    intent.putExtra("topLeftx", topLeftX);
                    intent.putExtra("topLefty", topLeftY);
                    intent.putExtra("topRightx", topRightX);
                    intent.putExtra("topRighty", topRightY);
                    intent.putExtra("bottomLeftx", bottomLeftX);
                    intent.putExtra("bottomLefty", bottomLeftY);
                    intent.putExtra("bottomRighty", bottomRightY);
                    intent.putExtra("bottomRightx", bottomRightX);
                    // The angle is passed as 0 whatever EXIF angle LoadOriginalImageAsyncTask
                    // applied to the file.
                    intent.putExtra("anglebefore", 0);

                    //URI of the document
                    intent.putExtra("uri", mPhotoPath);
                    // On the success path cropImage has set both values, so these extras come with
                    // every launch; each absolute path is parsed as a Uri and only its encoded
                    // path part is sent.
                    if (mBitonalPath!=null && mCroppedPath != null) {

                        // Paths of the bitonal and cropped images.
                        intent.putExtra("bitonal", Uri.parse(mBitonalPath.getAbsolutePath()).getEncodedPath());
                        intent.putExtra("croppedPath", Uri.parse(this.mCroppedPath).getEncodedPath());
                    }

                    intent.putExtra("recipient_model_extra", mRecipientHelper);
                    intent.putExtra("upload_helper_extra", mUploadHelper);
                    intent.putExtra("upload_model_extra", mBatchHelper);
                    intent.putExtra("uploads_for_extra", mUploadFor);

                    startActivity(intent);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog shown here is hidden in onPostExecute.
            showProgressDialog(R.string.dialog_progress_cropping);

            this.mCroppingNeeded = this.isCroppingNecessary();

            // Computes the geometry if no touch did so, so cropping works without any drag.
            if (mIsFirstTime) {
                handDraw();
                mIsFirstTime = false;
            }

            // Left edge is the smaller left x and top edge the smaller top y; example: xUL 100,
            // xLL 120, xUR 900, xLR 880 give cropX 100 and cropWidth 800.
            cropX = (int)(xUL < xLL ? xUL : xLL);
            cropY = (int)(yUL < yUR ? yUL : yUR);
            cropWidth = (int)(xUR > xLR ? xUR - cropX : xLR - cropX);
            cropHeight = (int)(yLL > yLR ? yLL - cropY : yLR - cropY);
        }

        private boolean isCroppingNecessary() {
            // Border auto-detection, true when the setting is absent, always counts as needing a
            // crop; otherwise the crop is needed only if the view reports moved corners.
            if (Chest.getBoolean(Chest.Configs.AUTODETECT_BORDERS, true)) {
                //If we are detecting borders we should always crop image
                return true;
            } else {
                //If we are not detecting borders we process image only if it moved
                return mPhotoView.getCornerPointsMoved();
            }
        }
    }

    /**
     * Class to load image for view and DETECT ORIGINAL BORDER
     */
    private class LoadOriginalImageAsyncTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Applies the EXIF rotation to the file in place, detects the frame if enabled, posts
            // the image and corners to the view, then decodes the rotated file's size and computes
            // the geometry. An IOException from rotation or detection is only printed and the
            // earlier quad is kept; any other exception returns its message.
            try {
                try {
                    int angle2 = getImageExifOrientation(Uri.parse(mPhotoPath));
                    // Only 90, 180 and 270 come back from getImageExifOrientation, so an
                    // orientation of 0 leaves the file untouched.
                    if(angle2 > 0 && angle2 < 360){
                        GeniusScanLibrary.rotateImage(mPhotoPath, mPhotoPath, angle2 * -1);
                    }

                    if (Chest.getBoolean(Chest.Configs.AUTODETECT_BORDERS, true)) {
                        // With detection off, the quad stays as set in onCreate.
                        mImageQuad = GeniusScanLibrary.detectFrame(mPhotoPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // View changes are posted to the UI thread, since this method runs on a background
                // thread.
                mPhotoView.post(new Runnable() {
                    @Override
                    public void run() {
                        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                        final int px = dm.widthPixels;
                        final int py = dm.heightPixels;

                        mPhotoView.setImageFromUrl(mPhotoPath, px, py);
                        mPhotoView.setOffsetPoints(mImageQuad.getPoints());
                    }
                });

                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Only the dimensions are decoded, with no pixel memory; the file is read after
                // rotation, so its width and height follow the rotated image.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPhotoPath, bounds);
                mPhotoWidth = bounds.outWidth;
                mPhotoHeight = bounds.outHeight;

                // Doubled to match the scale of the corner coordinates computed in
                // CropPhotoAsyncTask.
                mOriginalMaxHeight = mPhotoHeight * 2;
                mOriginalMaxWidth = mPhotoWidth * 2;

                // Sets the geometry so cropping can run before any touch; mIsFirstTime stays true,
                // so the first touch or crop computes it again.
                handDraw();
            } catch(Exception e) {
                e.printStackTrace();
                
                return e.getLocalizedMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // Hides the dialog from onPreExecute and shows any error message returned by
            // doInBackground.
            hideProgressDialog();
            if (errorMessage != null) {
                showError(new Throwable(errorMessage));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.dialog_progress_detecting_border);
        }
    }
}
