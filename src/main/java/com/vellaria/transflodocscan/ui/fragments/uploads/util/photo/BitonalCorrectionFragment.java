package com.vellaria.transflodocscan.ui.fragments.uploads.util.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.ui.activities.photo.BitonalCorrectionActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.photoscan.PhotoScanDocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.fragments.BaseFragment;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflodocscan.ui.widgets.photo.ImageViewTouch;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.images.CreateThumbAsyncTask;
import com.vellaria.transflodocscan.util.images.ImageLoader;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that provides the view for completing the Bitonal Correction as a part of the
 * DocScan process.
 *
 * This control will optimize the image, set the default contrast/threshold level,
 * and allow for manipulation of the image rotation, contrast/threshold.  Once
 * satisfied, the user can move on in the process.
 *
 */
public class BitonalCorrectionFragment extends BaseFragment {

    private Button mRotateRightButton;

    private Button mLighterButton;

    private Button mDarkerButton;

    private Button mDiscard;

	private UploadHelper mUploadHelper;

    private RecipientHelper mRecipientHelper;

	private BatchHelper mBatchHelper;

    protected String mUploadFor;

    private ImageViewTouch mPhotoView;

    private Bitmap mBitmap;

    private Handler mHandler;

	private int mTopLeftX;

	private int mTopLefty;

	private int mTopRightx;

	private int mTopRighty;

	private int mBottomLeftx;

	private int mBottomLefty;

	private int mBottomRightx;

	private int mBottomRighty;

	private int mAngleBefore;

	private String mPhotoPath;

    private String mCroppedPath;

	private String mBitonalPath;

    private CreateThumbTask createThumbTask;

    private DocTypeModel mDoctype;

    private int mCurrentDarknessValue;

    private int mSharpness;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    	initActionListener();

    	addLabeledButton(R.string.action_accept);
    }

    /**
     * Lets the user choose a doctype, or falls back to a generic "Document" doctype
     * when none are configured.
     */
    @Override
    public void onLabeledButtonClicked(){

    	//look up doctypes
		UploadHelper helper = null;
		String uploadFor = mUploadFor;
		switch (uploadFor){
			case "doc_scan":
				if(mRecipientHelper != null) {
					helper = mRecipientHelper.getDocuments();
				}
				break;
			case "photo_scan":
				if(mUploadHelper != null){
					helper = mUploadHelper;
				}
				break;

		}

		// Any other upload-for value, a missing helper, or an empty doctype list falls back to the
		// generic "Document" doctype.
		if(helper != null && helper.getDocTypes() != null && helper.getDocTypes().size() != 0) {
			List<DocTypeModel> docTypes = helper.getDocTypes();

			if (docTypes.size() > 0) {
				DialogFragment chooseDoctypeDialog = getDialogFragment(docTypes);

				chooseDoctypeDialog.show(getFragmentManager(), "chooseDoctypeDialog");
			}
		} else {
			// This cast requires the fragment to be hosted by BitonalCorrectionActivity; any other
			// host throws ClassCastException.
			DocTypeModel doctype = new DocTypeModel("Document", "");
			((BitonalCorrectionActivity)getActivity()).onDoctypeChosen(doctype);
		}
    }

    private DialogFragment getDialogFragment(List<DocTypeModel> docTypes){

		DialogFragment chooseDoctypeDialog;

		// mBatchHelper is dereferenced here, so "upload_model_extra" must be present whenever
		// doctypes exist.
		if(mBatchHelper.getmRequiredDocuments().size() > 0) {
			List<DocTypeModel> newDocTypes = new ArrayList<>();

			// Marks doctypes whose id is in the batch's required list on the results of clone().
			// With no required documents, the helper's list is passed as is.
			for (DocTypeModel doc : docTypes) {
				DocTypeModel newDoc = doc.clone();

				if(mBatchHelper.getmRequiredDocuments().contains(doc.getId())) {
					newDoc.setRequired(true);
				}

				newDocTypes.add(newDoc);
			}

			chooseDoctypeDialog = ChooseDoctypeDialogFragment.getInstance(newDocTypes);

		} else {
			chooseDoctypeDialog = ChooseDoctypeDialogFragment.getInstance(docTypes);
		}

		return chooseDoctypeDialog;
	}

    /**
     * Reads the helpers from the arguments and the image state from either the arguments
     * or the saved instance state.
     *
     * @param savedInstanceState The bundle of the current instance state.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

		// The default keeps mUploadFor non-null, so the switch and equals calls on it cannot throw
		// for a missing extra.
		mUploadFor = args.getString("uploads_for_extra", "doc_scan");

		mRecipientHelper = args.getParcelable("recipient_model_extra");
		mUploadHelper = args.getParcelable("upload_helper_extra");
		mBatchHelper = args.getParcelable("upload_model_extra");

        // A fresh start reads the arguments and uses the default darkness. A restore reads the
        // same keys from saved state, and darkness falls back to 0 if absent.
        if (savedInstanceState == null) {
			// Unpack parameters passed in the arguments
        	mTopLeftX     = args.getInt("topLeftx", 0);
        	mTopLefty     = args.getInt("topLefty", 0);
        	mTopRightx    = args.getInt("topRightx", 0);
        	mTopRighty    = args.getInt("topRighty", 0);
        	mBottomLeftx  = args.getInt("bottomLeftx", 0);
        	mBottomLefty  = args.getInt("bottomLefty", 0);
        	mBottomRightx = args.getInt("bottomRightx", 0);
        	mBottomRighty = args.getInt("bottomRighty", 0);
        	mAngleBefore  = args.getInt("anglebefore", 0);
        	mPhotoPath    = args.getString("uri");
        	mBitonalPath  = args.getString("bitonal");
        	mCroppedPath  = args.getString("croppedPath");
        	mCurrentDarknessValue = BehaviorHelper.getDefaultDarkerValue();
        } else {
            // Restore the image paths, the corner points and the darkness level
            mTopLeftX     = savedInstanceState.getInt("topLeftx", 0);
            mTopLefty     = savedInstanceState.getInt("topLefty", 0);
            mTopRightx    = savedInstanceState.getInt("topRightx", 0);
            mTopRighty    = savedInstanceState.getInt("topRighty", 0);
            mBottomLeftx  = savedInstanceState.getInt("bottomLeftx", 0);
            mBottomLefty  = savedInstanceState.getInt("bottomLefty", 0);
            mBottomRightx = savedInstanceState.getInt("bottomRightx", 0);
            mBottomRighty = savedInstanceState.getInt("bottomRighty", 0);
            mAngleBefore  = savedInstanceState.getInt("anglebefore", 0);
            mPhotoPath    = savedInstanceState.getString("uri");
            mBitonalPath  = savedInstanceState.getString("bitonal");
            mCroppedPath  = savedInstanceState.getString("croppedPath");
            mCurrentDarknessValue = savedInstanceState.getInt("darkness");
        }

        // Created on the main thread, so posted Runnables may touch views.
        mHandler = new Handler();
    }

    /**
     * Inflates the layout, shows the cropped image, wires the buttons and checks the
     * image sharpness.
     *
     * @param inflater           An inflater to inflate the layout from XML
     * @param container          The parent viewGroup for this control.
     * @param savedInstanceState The saved instance state of the calling activity.
     *
     * @return View The inflated view.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_bitonal_correction, container, false);

        mPhotoView = (ImageViewTouch) view.findViewById(R.id.iv_photo_touch);

        // The cropped image is shown until optimization replaces it with the bitonal result.
        displayCroppedImageOnZoomView();

        // Must run before the threshold check below. It measures the cropped image, not the
        // bitonal one. If detection throws on first creation, mSharpness keeps its default of 0.
        getImageSharpness();

        mDiscard = (Button)view.findViewById(R.id.btn_discard);

        mDiscard.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.title_discard_scanned_image);
				builder.setMessage(R.string.label_discard_scanned_image);
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.label_btn_discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if(mUploadFor.equals("photo_scan")) {
							intent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
						} else {
							intent = new Intent(getActivity(), DocScanUploadsListActivity.class);
						}

						// CLEAR_TOP with SINGLE_TOP returns to an existing list activity instance.
						// It finishes everything above it rather than stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}

				});

				builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();

			}
		});

        mRotateRightButton = (Button) view.findViewById(R.id.btn_correction_rotate_right);
        mRotateRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showProgressDialog(R.string.dialog_progress_rotating);

            	new Thread(new Runnable() {

                    public void run() {
                        //Rotate bitonal image by -90 degrees and overwrite it
                        try {
                        	GeniusScanLibrary.rotateImage(mBitonalPath, mBitonalPath, -90);
                        	hideProgressDialog();
                        } catch (final Exception e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // The preview was already turned; it is shown again from the unturned file.
                                    displayOptimizedImageOnZoomView();
                                    showError(e);
                                }
                            });
                        }

                    }

                }).start();

            	new Thread(new Runnable() {
                @Override
                public void run() {
                    //Rotate cropped image by -90 degrees and overwrite it
                    try {
                        GeniusScanLibrary.rotateImage(mCroppedPath, mCroppedPath, -90);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                  }
                }).start();

            	//also, we need to rotate the bitmap on the viewer.
				Matrix matrix = new Matrix();

				matrix.postRotate(90);

				// createBitmap with a rotation matrix returns a new bitmap with width and height
				// swapped. For example, 1200x1600 becomes 1600x1200.
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

				mPhotoView.clear();

				mPhotoView.setImageBitmapReset(mBitmap, 0, true);

            }
        });

        mLighterButton = (Button) view.findViewById(R.id.btn_correction_lighter);

        mLighterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showProgressDialog(R.string.dialog_progress_lightening);
            	new Thread(new Runnable() {
                    public void run() {
                    	lightenImage();
                    	hideProgressDialog();
                    }
                }).start();
            }
        });

        mDarkerButton = (Button) view.findViewById(R.id.btn_correction_darker);
        mDarkerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showProgressDialog(R.string.dialog_progress_darkening);
            	new Thread(new Runnable() {
                    public void run() {
                    	darkenImage();
                    	hideProgressDialog();
                    }
                }).start();
            }
        });

        String badImageMessage = getString(R.string.dialog_message_bad_image);
        String questionableImageMessage = getString(R.string.dialog_message_questionable_image);

        // Sharpness at or below the bad threshold allows only a retake. At or above the good
        // threshold the image is optimized without asking. In between, the user may retake or
        // review anyway.
        if (mSharpness <= BehaviorHelper.getBadFocusThreshold()) {
        	showImageFocusMessage(badImageMessage, getString(R.string.dialog_title_bad_image), false);
        } else if (mSharpness >= BehaviorHelper.getGoodFocusThreshold()) {
            new OptimizeImageAsyncTask().execute();
        } else {
        	showImageFocusMessage(questionableImageMessage, getString(R.string.dialog_title_questionable_image), true);
        }

        return view;
        
        }

    /**
     * Saves the corner points, angle, darkness level and image paths.
     *
     * @param outState The bundle to hold the instance states during saving.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or a restore silently yields zeros and
        // nulls.
        outState.putInt("topLeftx", mTopLeftX);
        outState.putInt("topLefty", mTopLefty);
        outState.putInt("topRightx", mTopRightx);
        outState.putInt("topRighty", mTopRighty);
        outState.putInt("bottomLeftx", mBottomLeftx);
        outState.putInt("bottomLefty", mBottomLefty);
        outState.putInt("bottomRightx", mBottomRightx);
        outState.putInt("bottomRighty", mBottomRighty);
        outState.putInt("anglebefore", mAngleBefore);
        outState.putInt("darkness", mCurrentDarknessValue);
        outState.putString("uri", mPhotoPath);
        outState.putString("bitonal", mBitonalPath);
        outState.putString("croppedPath", mCroppedPath);
    }

    @Override
    public void onDestroy() {

    	super.onDestroy();

    	// Stops thumbnail creation once the fragment is going away.
    	if(createThumbTask != null) {
            createThumbTask.cancel(true);
        }
    }

    private void getImageSharpness() {

        try {
            mSharpness = GeniusScanLibrary.detectImageSharpness(mCroppedPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableDarknessButtons() {

    	mLighterButton.setEnabled(true);
    	mDarkerButton.setEnabled(true);
    }

    private void disableLightenButton() {

    	mLighterButton.setEnabled(false);
    }

    private void disableDarkenButton() {

    	mDarkerButton.setEnabled(false);
    }

    /**
     * This method displays the cropped image within the zoom view.
     */
    private void displayCroppedImageOnZoomView() {

        try {

            // The first attempt is capped at 2048x2048; smaller sizes are tried only after an
            // OutOfMemoryError.
            mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mCroppedPath)).toString(),
                    2048, 2048);

            mPhotoView.setImageBitmapReset(mBitmap, 0, true);
            
        } catch(OutOfMemoryError oom) {
        	// The assignment never finished, so mBitmap still holds the previously loaded bitmap,
        	// if any. Recycling it frees memory before the smaller retry.
        	if(mBitmap != null){
        		mBitmap.recycle();
        	}

        	// if we hit an OOM error with large image sizes, then iteratively
        	// reduce the size of the image until it works
        	displayCroppedImageOnZoomView(1024, 1024);
        } catch(Exception e) {
        	
        	showError(e);
        }

    }

    /**
     * This method displays the cropped image within the zoom view at a reduced size.
     *
     * @param width The width to resize the image to after an OOM error.
     * @param height The height to resize the image to after an OOM error.
     */
    private void displayCroppedImageOnZoomView(int width, int height) {

    	Log.w("REDUCING PREVIEW IMAGE RESOLUTION", "New Size: " + width + "/" + height);
        
    	// Each OutOfMemoryError halves both sizes. After the 2048 attempt the tries are 1024, 512,
    	// 256 and 128. At 64 the check fails and the out-of-memory error is shown instead.
    	if( (width > 100) && height > 100 ){        
	        try {
	
	            mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mCroppedPath)).toString(), width, height);
	
	            mPhotoView.setImageBitmapReset(mBitmap, 0, true);
	            
	        } catch(OutOfMemoryError oom){
	        	// As above, this frees the earlier bitmap before retrying at half the size.
	        	if(mBitmap != null){
	        		mBitmap.recycle();
	        	}
	
	        	displayCroppedImageOnZoomView((width / 2), (height / 2));
	        } catch(Exception e) {
	        	
	        	showError(e);
	        }
    	} else {
    		showError(R.string.error_cannot_load_image_no_memory);
    	}

    }

    /**
     * displayOptimizedImageOnZoomView gets a Bitmap view of the optimized image and adds
     * it to the ImageViewTouch control.
     */
    private void displayOptimizedImageOnZoomView() {

        try {

            mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mBitonalPath)).toString(),
                    2048, 2048);

            mPhotoView.setImageBitmapReset(mBitmap, 0, true);

            mPhotoView.zoomToUpperLeft(2, 650);
            
        } catch(OutOfMemoryError oom) {
        	if(mBitmap != null){
        		mBitmap.recycle();
        	}

        	displayOptimizedImageOnZoomView(1024, 1024);
        } catch(Exception e) {
        	
        	showError(e);
        }

    }

    /**
     * displayOptimizedImageOnZoomView gets a Bitmap view of the optimized image and adds
     * it to the ImageViewTouch control.
     *
     * @param width int The resized width of the image when view gave an OOM error. 
     * @param height int The resized height of the image when view gave an OOM error
     */
    private void displayOptimizedImageOnZoomView(int width, int height) {

        Log.w("REDUCING PREVIEW IMAGE RESOLUTION", "New Size: " + width + "/" + height);
        // Same halving rule as the cropped-image path: it stops once either side would not exceed
        // 100.
        if( (width > 100) && height > 100 ){
	        try {
	
	            mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mBitonalPath)).toString(),
	                    width, height);
	
	            mPhotoView.setImageBitmapReset(mBitmap, 0, true);
	
	            mPhotoView.zoomToUpperLeft(2, 350);
	            
	        } catch(OutOfMemoryError oom) {
	        	// Frees the earlier bitmap before retrying the bitonal image at half the size.
	        	if(mBitmap != null){
	        		mBitmap.recycle();
	        	}
	        	
	        	displayOptimizedImageOnZoomView( (width / 2), (height / 2));
	        } catch(Exception e) {
	        	
	        	showError(e);
	        }
        } else {
        	showError(R.string.error_cannot_load_image_no_memory);
        }

    }

    /**
     * showImageFocusMessage explains to the user the problem with the image focus
     * and allows them to reshoot the photo that was deemed imperfect.
     *
     * @param imageFocusMessage The message to show the user about the image quality/focus.
     * @param imageTitle The image title.
     * @param showProceedWithQuestionableImage If true, then I will add a negative button that
     *                                         optimizes the image anyway.
     */
    private void showImageFocusMessage(String imageFocusMessage, String imageTitle, boolean showProceedWithQuestionableImage) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(imageTitle);
		builder.setMessage(imageFocusMessage);
		builder.setCancelable(false);
		
		builder.setPositiveButton(R.string.label_retake_image, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int id) {
				Intent intent;
				if(mUploadFor.equals("photo_scan")) {
		    		intent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
				} else {
					intent = new Intent(getActivity(), DocScanUploadsListActivity.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The action is the only difference from a plain discard. It lets the list
				// activity tell a retake apart.
				intent.setAction("action_force_camera");
		    	startActivity(intent);
		    }
		});
		
		if(showProceedWithQuestionableImage){
			// The review choice appears only for questionable images; bad images offer only a
			// retake.
			builder.setNegativeButton(R.string.label_review_image, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	
			    	new OptimizeImageAsyncTask().execute();
			    	
			    }
			});
		}
		
		AlertDialog dialog = builder.create();
		
		dialog.show(); 
    }
    

    /**
     * lightenImage...
     * new_darkness = currentDarkness - BehaviorHelper.getChangeDarkerValueBy() <br>
     * optimizeImageWithDarknessLevel <br>
     */
    private void lightenImage(){

    	optimizeImageWithDarknessLevel(getNewDarknessValue(Chest.Constants.LIGHTEN));

    }

    /**
     * darkenImage...
     * new_darkness = currentDarkness + BehaviorHelper.getChangeDarkerValueBy() <br>
     * optimizeImageWithDarknessLevel <br>
     */
    private void darkenImage(){

    	optimizeImageWithDarknessLevel(getNewDarknessValue(Chest.Constants.DARKEN));

    }

    private int getNewDarknessValue(int multiplier){
    	int darknessChange = BehaviorHelper.getChangeDarkerValueBy();
    	// The level is not clamped here; only the button states keep it in range. With a level of
    	// 10 and a step of 5, lightening gives 5 and darkening gives 15.
    	return mCurrentDarknessValue + (darknessChange * multiplier);
    }

    /**
     * optimizeImageWithDarknessLevel OCR-optimizes the image based on brightness/darkness of the image.
     *
     * @param brightness The darkness level to apply to the image.
     */
    private void optimizeImageWithDarknessLevel(int brightness) {
     
        try {

            // OCR-optimize the image
            GeniusScanLibrary.enhanceImage(mCroppedPath, mBitonalPath, GeniusScanLibrary.ImageType.BLACK_WHITE, brightness);
        	mCurrentDarknessValue = brightness;
            
            // enhanceImage runs on a worker thread (a button thread or OptimizeImageAsyncTask), so
            // the view update is posted through mHandler. That Handler was created in onCreate on
            // the main thread, so the Runnable runs there.
            mHandler.post(updateUiForChangeDarkness(mCurrentDarknessValue));

        } catch (final IOException e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showError(e);
                }
            });
        }

    }
    
    /**
     * Builds a task that updates the darkness buttons and shows the optimized image.
     * 
     * @param newDarkness The new darkness value of this image.
     *
     * @return Runnable The UI update task.
     */
    private Runnable updateUiForChangeDarkness(int newDarkness){
    	
    	// The level is copied when the Runnable is built, so the UI shows the value from that
    	// moment, not a later one.
    	final int value = newDarkness;
    	
    	return new Runnable(){
			@Override
			public void run() {
				// Both buttons are enabled first and then disabled at a bound. This way a button
				// turned off at a limit works again once the level moves back inside the range.
				enableDarknessButtons();
				// Uses >= and <= rather than equality, so a step that jumps past a bound still
				// disables the button.
				if(value >= BehaviorHelper.getMaxDarkerValue()){
					disableDarkenButton();
				}
				if(value <= BehaviorHelper.getMinDarkerValue()) {
					disableLightenButton();
				}
				
				displayOptimizedImageOnZoomView();
			}
    	};
    }

    /**
     * Stores the chosen doctype for the result intent, then builds the thumbnail from the bitonal
     * image.
     */
    public void onDoctypeChosen(DocTypeModel doc){
    	mDoctype = doc;
		createThumbTask = new CreateThumbTask();
		createThumbTask.execute(mBitonalPath);
	}

    /**
     * Generates the thumbnail image in the background, then returns to the uploads list.
     */
    private class CreateThumbTask extends CreateThumbAsyncTask {

        @Override
		protected void onPreExecute() {

			// The context is taken on the main thread before background work begins.
			mContext = getActivity();

			showProgressDialog(R.string.dialog_progress_creating_preview);
		}

        @Override
		protected void onPostExecute(Uri uri) {

			hideProgressDialog();

			FragmentActivity callingActivity = getActivity();

			// The task can finish after the activity is gone; in that case no navigation happens.
			if(callingActivity != null) {

				Intent intent;

				switch (mUploadFor) {
					case "photo_scan":
						intent = new Intent(callingActivity, PhotoScanDocScanUploadsListActivity.class);
						break;
					case "doc_scan":
						intent = new Intent(callingActivity, DocScanUploadsListActivity.class);
						break;
					// Any value other than photo_scan goes to the document list, the same as
					// doc_scan.
					default:
						intent = new Intent(callingActivity, DocScanUploadsListActivity.class);
						break;
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("recipient_model_extra", mRecipientHelper);
				intent.putExtra("photo_image_extra", mPhotoPath);
                intent.putExtra("cropped_image_extra", mCroppedPath);
				intent.putExtra("bitonal_image_extra", mBitonalPath);
				intent.putExtra("bitonal_sharpness_extra", mSharpness);
				intent.putExtra("chosen_doctype_extra", mDoctype);
				intent.putExtra("thumb_extra", uri);

				startActivity(intent);
			}
		}

		protected Bitmap correctThumbColor(Bitmap thumb){

			int width = thumb.getWidth();
			int height = thumb.getHeight();

			Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 maps every pixel to gray. The result is drawn into a new ARGB_8888
			// bitmap of the same size.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(thumb, 0, 0, paint);

			return bmpGrayscale;

		}
    }

    /**
     * OptimizeImageAsyncTask takes care of doing the image optimizing process in a background
     * thread, and turning the progress dialog off when complete.
     */
    private class OptimizeImageAsyncTask extends AsyncTask<Void, String, String> {

        @Override
		protected void onPreExecute() {

        	showProgressDialog(R.string.dialog_progress_optimizing_image);
        }

        @Override
		protected String doInBackground(Void... args) {

        	try{
        		// Each optimization starts from the default level. This resets
        		// mCurrentDarknessValue, including a value restored from saved state.
        		int defaultDarkerValue = BehaviorHelper.getDefaultDarkerValue();
	        	optimizeImageWithDarknessLevel(defaultDarkerValue);
	        	return null;
        	} catch(Exception e){
        		e.printStackTrace();
        		// A non-null return means failure; null means success.
        		return e.getLocalizedMessage();
        	}

        }

        @Override
		protected void onPostExecute(String errorMessage){

        	hideProgressDialog();

			// Only a failure message produces an error; success just closes the progress dialog.
			if (errorMessage != null) {
				showError(new Throwable(errorMessage));
			}

        }
    }
}
