/*
 * Shows a full-screen advertisement image whose image address, link address and display time
 * arrive as intent extras; both addresses are decoded with StringUtils before use. onCreate runs
 * setup, which reads the duration first because setupTimer depends on it, then wires up the
 * background, image, close button and countdown. Tapping the image reports a page view when
 * tracking is available, opens the link and closes the screen; the close button and the finished
 * timer also close it. When the screen is paused without finishing, it relaunches itself with the
 * time that is left. The back button does nothing, so the advertisement stays up until one of
 * those exits.
 */
package com.brasavia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.MainApplication;
import com.lorsavan.activity.BaseActivity;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.squareup.picasso.Picasso;

public class SplashAdvActivity extends BaseActivity {
    /**
     * A duration of 0 means the splash never times out, and no timer is created.
     */
    static final int SPLASH_DURATION_INFINITY = 0;
    static final int SPLASH_DURATION_DEFAULT = 5000;
    private static final String TAG = "SPLASH_ADV_ACTIVITY";
    /**
     * Milliseconds still left to show. The timer lowers it on each tick, and onPause passes it on
     * to the relaunched instance.
     */
    private int splashDuration = SPLASH_DURATION_DEFAULT;
    /**
     * Stays null when the duration is infinite, which is why onPause checks it before cancelling.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_adv_splash);

        if (getIntent() == null) {
            // we need data to operate by, we are not allowed to continue without it. (this is a protective measure)
            finish();
        }

        setup();
    }

    private void setup() {
        setupDuration();
        setupParentBackgroundColor();
        setupAdvertisementSplashImageView();
        setupCloseButton();
        setupTimer();
    }

    private void setupDuration() {
        // A missing extra reads as 0, which means no timeout. A negative value is ignored and the
        // 5000 ms default is kept, so DURATION=-1 still closes after about five seconds.
        int duration = getIntent().getIntExtra("DURATION", SPLASH_DURATION_INFINITY);
        if (duration >= 0) {// we are accepting SPLASH_DURATION_INFINITY here
            splashDuration = duration;
        }
    }

    private void setupParentBackgroundColor() {
        // Each view lookup is null-checked, so a layout without that view just skips that part of
        // the setup.
        RelativeLayout rlyAdvParent = findViewById(R.id.rlyAdvParent);
        if (rlyAdvParent != null) {
            // semi-transparent black background
            rlyAdvParent.setBackgroundColor(Color.argb(230, 0, 0, 0));
        }
    }

    private void setupCloseButton() {
        ImageButton btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void setupTimer() {
        if (splashDuration != SPLASH_DURATION_INFINITY) {
            // Ticks every 100 ms. With DURATION=5000 the field steps down through values near
            // 5000, 4900 and so on, so a pause with about 3200 ms left relaunches with
            // DURATION=3200.
            timer = new CountDownTimer(this.splashDuration, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    SplashAdvActivity.this.splashDuration = (int) millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // tells the restart call (which is called as the activity pauses) that there is no splash duration left, therefore NO restart is needed.
                    SplashAdvActivity.this.splashDuration = SPLASH_DURATION_INFINITY;
                    SplashAdvActivity.this.finish();
                }
            };
            timer.start();
        }
    }

    private void setupAdvertisementSplashImageView() {
        ImageView img = findViewById(R.id.imgAdvSplash);
        if (img == null) {
            return;
        }
        img.setClickable(true);
        Picasso.get().load(getSplashImageUrl()).into(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BrasaVia.getInstance().UA != null) {
                    try {
                        String splashLinkUrl = getSplashLinkUrl().replaceAll("/", "|");
                        String constructedUrl = "/" + MainApplication.gaBreakout + "/clickThroughs/splashAd/" + splashLinkUrl;
                        BrasaVia.getInstance().tracker.trackPageView(constructedUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A link with no activity to handle it only prints a stack trace, and the screen
                // closes either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSplashLinkUrl()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    private String getSplashImageUrl() {
        // Returns the decoded IMAGETOLOAD extra, or an empty string when the extra is absent.
        if (getIntent() != null && getIntent().getStringExtra("IMAGETOLOAD") != null) {
            String imagetoload = getIntent().getStringExtra("IMAGETOLOAD");
            return StringUtils.decode(imagetoload);
        }
        return "";
    }

    private String getSplashLinkUrl() {
        if (getIntent() != null && getIntent().getStringExtra("URLTOLOAD") != null) {
            return StringUtils.decode(getIntent().getStringExtra("URLTOLOAD"));
        }
        return "";
    }

    // restarts the splash with the remaining duration when the activity is left while still showing.
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling first freezes splashDuration at the last ticked value before it is copied
        // into the relaunch intent.
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (restartActivity()) {
            beginRestartingActivity();
        }
    }

    /**
     * Decides from the original DURATION extra, not from the field. When not finishing, an intent
     * with a zero or missing DURATION asks for a relaunch as infinite; otherwise a relaunch
     * happens only while time remains. After the timer finishes, finish() has already run, so
     * isFinishing prevents the relaunch.
     */
    private boolean restartActivity() {
        // if the activity is finishing => it's not needed to restart it.
        if (!this.isFinishing()) {
            // if there is no duration set (infinite splash) => we recreate ourselves.
            if (getIntent() != null && getIntent().getIntExtra("DURATION", SPLASH_DURATION_INFINITY) == SPLASH_DURATION_INFINITY) {
                this.splashDuration = SPLASH_DURATION_INFINITY;
                return true;
            }

            // if some duration is left => we must recreate ourselves.
            if (this.splashDuration > SPLASH_DURATION_INFINITY) {
                return true;
            }
        }
        return false;
    }

    private void beginRestartingActivity() {
        Intent intent = new Intent(this, SplashAdvActivity.class);
        // The URL extras are copied still encoded, so the new instance decodes them the same way
        // this one did.
        intent.putExtra("URLTOLOAD", getIntent().getStringExtra("URLTOLOAD"));
        intent.putExtra("IMAGETOLOAD", getIntent().getStringExtra("IMAGETOLOAD"));
        intent.putExtra("DURATION", this.splashDuration);
        startActivity(intent);
        // Finishing right after startActivity removes this instance, so only the new one remains.
        finish();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // No way this is closing.
    }
}
