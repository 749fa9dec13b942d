package com.quanelio.drivewerner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.DeepLink;

public class SplashActivity extends BaseActivity {
  @SuppressWarnings("all")
  public static final String TAG = WLog.makeLogTag(SplashActivity.class);

    /**
     * In seconds. delayInMilliSeconds converts it, so 3.0f becomes 3000 ms.
     */
    private float delay = 3.0f; // Number of seconds to delay the finish of the splash screen
    private int layout; // Layout the splash is to use.
    private String nextActivity; // Name of the activity it should transition to after it finishes the splash screen
    private Handler finishHandler; // Handler holding the delayed finish
    private Runnable finishRunnable; // Delayed finish callback

    //Get the animation and add it onto the imageview after the certain amount of time
    private void addPulseAnimation(final ImageView imageView, int animationId, final long delayInMilliSeconds) {
        final Animation anim = AnimationUtils.loadAnimation(this, animationId);

        // A view missing from the layout gets no animation.
        if(imageView != null)
        {
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.startAnimation(anim);
                }
            },delayInMilliSeconds);
        }
    }
    private int delayInMilliSeconds()
    {
        // For example, 3.0 s × 1000 gives 3000 ms. Any fractional milliseconds are truncated.
        return ((int)(delay*1000f));
    }

    private void delayTheFinish() {
        // When AndroidUtils.appInDebug() is true, the splash finishes with no delay.
        finishHandler = new Handler();
        finishRunnable = new Runnable(){
            @Override
            public void run() {
                finishSplash();
            }
        };
        finishHandler.postDelayed(finishRunnable, AndroidUtils.appInDebug() ? 0: delayInMilliSeconds());
    }

    // Configure for the splash screen
    private void setup()
    {
        layout = R.layout.splash;
        nextActivity = LoginActivity.class.getName();
    }

    private void startAnimatedDots(){
        // The loading dots
        ImageView dotBlue = (ImageView) findViewById(R.id.ivLoadingDotBlue);
        ImageView dotGreen = (ImageView) findViewById(R.id.ivLoadingDotGreen);
        ImageView dotOrange = (ImageView) findViewById(R.id.ivLoadingDotOrange);

        addPulseAnimation(dotBlue, R.anim.dots_pulse_1, 0);
        // The three dots are staggered by thirds of loading_dots_speed using integer division. For
        // example, 1000 gives delays of 0, 333 and 666 ms.
        addPulseAnimation(dotGreen, R.anim.dots_pulse_1, getResources().getInteger(R.integer.loading_dots_speed)/3);
        addPulseAnimation(dotOrange, R.anim.dots_pulse_1, getResources().getInteger(R.integer.loading_dots_speed)/3*2);
    }

    // Call after the intial stage of the splash is finished.
    public void finishSplash()
    {
        // Run on UI thread
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // To continue on to the next activity
                if (nextActivity != null) {
                    try {

                        // nextActivity holds a class name and is loaded by reflection. A missing
                        // class is logged and the splash still finishes.
                        Class<?> activityClass = getApplicationContext().getClassLoader().loadClass(nextActivity);
                        Intent intent = new Intent(getApplicationContext(), activityClass);
                        startActivity(intent);
                        WLog.i(TAG, "Starting activity - " + nextActivity);
                    } catch (ClassNotFoundException e) {
                        WLog.e(TAG, "Unable to find next activity", e);
                    }
                }

                // This runs whether or not the next activity was started.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the layout for the splash screen
        setup();

        // setup() must run first because layout is 0 until it is assigned there.
        setContentView(layout);


        startAnimatedDots();


        //Receive the deep linking intent that comes from a notification click.
        Bundle extras = getIntent().getExtras();
        // A notification deep link skips the delay and goes straight to LoginActivity. The link is
        // held in the static BaseActivity.deepLink.
        if(extras != null && extras.containsKey("deeplink")) {

           Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class);
           BaseActivity.deepLink = new DeepLink(extras.getString("deeplink"));
           startActivity(intent1);
           finish();
        }
        else {
            //Delay if there's no intent to receive.
            delayTheFinish();
        }
    }

    @Override
    public void onDestroy() {
        if (finishHandler != null) {
            finishHandler.removeCallbacks(finishRunnable);
        }
        super.onDestroy();
    }
}
