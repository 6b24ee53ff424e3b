/*
 * Plays an intro video fullscreen, with a tinted spinner and a loading text laid over it, then
 * opens SplashActivity and finishes, whether playback completes or fails. onCreate builds the
 * whole view tree in code as a FrameLayout that stacks the video, the spinner and the text, then
 * starts playback. goToHome is the one exit path for both player listeners. The same immersive
 * system-UI flags are set on the root in onCreate and again on the decor view each time the window
 * regains focus. The nested FullScreenVideoView learns the video size once prepared and measures
 * itself past the screen on one axis so the picture covers it.
 */
package I.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.draralia.magicstv.ui.SplashActivity;

/**
 * Splash screen that plays the introduction video in fullscreen
 * before navigating to the main UI (SplashActivity).
 */
public class Splash extends Activity {

    /**
     * This is the only video source; its completion or its error is what moves the activity on.
     */
    private static final String VIDEO_URL = "https://intro.example/panel/app/index.php/api/intro_r.php";

    private FullScreenVideoView videoView;
    private ProgressBar spinner;
    private TextView loadingText;

    // Static/native fields
    private static Context context;
    public static String pendingText;
    public static String unusedText;

    static {
        try {
            // A failed load is printed and swallowed, so class initialization still finishes and
            // pendingText is still set below.
            System.loadLibrary("supremetv_rebrand");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        pendingText = "";
    }

    public static native String nativeDecrypt(String input);
    public static native String nativeDecryptName(String input);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Build the UI programmatically
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The same flag set is applied to the decor view in onWindowFocusChanged, so immersive
        // mode returns after focus comes back.
        root.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Full-screen video
        videoView = new FullScreenVideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoURI(Uri.parse(VIDEO_URL));
        videoView.setOnCompletionListener(mp -> goToHome());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the user goes straight on to SplashActivity.
        videoView.setOnErrorListener((mp, what, extra) -> {
            goToHome();
            return true;
        });
        root.addView(videoView);

        // Loading spinner
        spinner = new ProgressBar(this);
        spinner.getIndeterminateDrawable().setTint(0xFF5878FE);
        FrameLayout.LayoutParams spinLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        spinLp.gravity = Gravity.CENTER;
        // With CENTER gravity, FrameLayout adds topMargin to the centered position, so the spinner
        // sits 144 pixels (raw pixels, not dp) below the exact middle.
        spinLp.topMargin = 144;
        spinner.setLayoutParams(spinLp);
        root.addView(spinner);

        // Loading text
        loadingText = new TextView(this);
        loadingText.setText("CARGANDO...");
        loadingText.setTextColor(0xFFFFFFFF);
        loadingText.setTextSize(16);
        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        loadingText.setLayoutParams(textLp);
        root.addView(loadingText);

        setContentView(root);
        // VideoView keeps a start request made before the player is prepared and begins playback
        // once preparation finishes, so calling start right after setVideoURI is enough.
        videoView.start();
    }

    private void goToHome() {
        // Guards against a second SplashActivity launch if a listener fires after finish() has
        // already been called.
        if (!isFinishing()) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the media player so playback does not outlive the activity.
            videoView.stopPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Custom VideoView that scales video to fill the entire screen (crop if needed).
     */
    public static class FullScreenVideoView extends VideoView {

        /**
         * Both values stay 0 until the prepared listener runs, and onMeasure treats 0 as an
         * unknown size.
         */
        private int videoW;
        private int videoH;

        public FullScreenVideoView(Context ctx) {
            super(ctx);
            init();
        }

        public FullScreenVideoView(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
            init();
        }

        public FullScreenVideoView(Context ctx, AttributeSet attrs, int defStyleAttr) {
            super(ctx, attrs, defStyleAttr);
            init();
        }

        /**
         * All three constructors route here. VideoView holds a single OnPreparedListener, so a
         * later setOnPreparedListener call would replace this one and the size would never be
         * recorded.
         */
        private void init() {
            setOnPreparedListener(mp -> {
                videoW = mp.getVideoWidth();
                videoH = mp.getVideoHeight();
                try {
                    // A failure to set the scaling mode is ignored; the oversized measurement
                    // below still makes the video fill the screen.
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } catch (Exception e) {
                    // ignored
                }
                // Forces onMeasure to run again now that the video dimensions are known.
                requestLayout();
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int screenW = MeasureSpec.getSize(widthMeasureSpec);
            int screenH = MeasureSpec.getSize(heightMeasureSpec);

            // Before preparation, or for a video that reports a zero size, the view simply takes
            // the size it was offered.
            if (videoW == 0 || videoH == 0) {
                setMeasuredDimension(screenW, screenH);
                return;
            }

            float videoRatio = (float) videoW / videoH;
            float screenRatio = (float) screenW / screenH;

            // A 1920x1080 video (ratio 1.778) on a 1080x1920 portrait screen (ratio 0.5625) takes
            // this branch: it is measured 3413x1920, and the sides spill past the screen. A 4:3
            // video on a 2400x1080 screen takes the else branch and becomes 2400x1800.
            if (videoRatio > screenRatio) {
                setMeasuredDimension((int) (screenH * videoRatio), screenH);
            } else {
                setMeasuredDimension(screenW, (int) (screenW / videoRatio));
            }
        }
    }
}
