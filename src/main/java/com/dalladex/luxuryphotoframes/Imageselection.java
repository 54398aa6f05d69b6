/*
 * Places a photo, passed as a URI string in the intent, under a decorative frame and lets the user
 * pan, pinch-zoom and rotate it, mirror it, apply one of the Filter1 to Filter20 effects and pick
 * one of thirty-two frames. It then captures the framed view as a PNG and passes its URI to
 * ShareImage. The methods share public fields: baseBitmap is the unfiltered photo in its current
 * orientation that every filter starts from, activeFilter lets a flip reapply the last effect, and
 * the focus, scale and rotation fields feed one image matrix. Sixteen frames start locked; a
 * rewarded video unlocks one by writing a "frames"+number flag into the LuxuryPref preferences.
 * Interstitials come from an app-wide instance at start-up or from one this activity loads for the
 * save step.
 */
package com.dalladex.luxuryphotoframes;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

/**
 * The activity registers itself as the rewarded-video listener in onCreate and as the touch
 * listener of botImage, so reward callbacks and photo gestures both arrive here and share the
 * fields below.
 */
public class Imageselection extends AppCompatActivity implements RewardedVideoAdListener, View.OnTouchListener {
    /**
     * Set by saveBitmap to a file URI of the last saved PNG; read when ShareImage is started,
     * either directly in saveImage or from onAdClosed, and when the file is deleted after a save
     * that finished in the background.
     */
    public Uri shareUri;
    /**
     * botImage draws the photo through mMatrix; topFrame draws the frame over it at the same size,
     * so the photo shows through the frame's transparent parts.
     */
    public ImageView topFrame, botImage;
    public RelativeLayout rootLayout;
    public LinearLayout buttonLayout;
    public HorizontalScrollView framesScroll;
    public HorizontalScrollView effectsScroll;
    /**
     * sourceBitmap is the decoded photo fitted to the screen; unflippedBitmap keeps its original
     * orientation; baseBitmap is the unfiltered photo as currently mirrored or not; drawnBitmap
     * and processedBitmap hold a flip's redraw and its filtered result; originalBitmap and
     * filteredBitmap do the same for applyFilter; frameBitmap is the fitted first frame;
     * screenShot is the last capture.
     */
    public Bitmap baseBitmap, unflippedBitmap, drawnBitmap, processedBitmap, sourceBitmap,
            frameBitmap, originalBitmap, screenShot, filteredBitmap;
    public DisplayMetrics displayMetrics;
    public TextView flipText, framesText, doneText, effectsText;
    /**
     * Display size in pixels minus 10 dp on each axis, set in onCreate and used as the box the
     * photo is fitted into.
     */
    public int screenWidth, screenHeight;
    public ImageButton effectsButton, framesButton, doneButton, flipButton, selectedFilterButton, selectedFrameButton;
    public RelativeLayout exitLayout;
    public Button yesButton, noButton;
    /**
     * Size of the fitted photo; onTouch halves these, times the scale, to find the centre that
     * rotation and placement use.
     */
    public int mImageWidth;
    public int mImageHeight;
    /**
     * Rebuilt from scratch on every touch event, so it holds no history beyond the scale, rotation
     * and focus fields.
     */
    public Matrix mMatrix = new Matrix();
    public ScaleGestureDetector mScaleDetector;
    public MoveGestureDetector mMoveDetector;
    public RotateGestureDetector mRotateDetector;

    /**
     * Pinch scale kept between 0.1 and 10 by ScaleListener; start value 1 means the photo first
     * shows at its fitted size.
     */
    public float mScaleFactor = 1f;
    public float mRotationDegrees = 0.f;
    /**
     * Screen point where the photo's centre is placed; MoveListener shifts it by each drag delta.
     */
    public float mFocusX = 0.f;
    public float mFocusY = 0.f;
    /**
     * Stays 255 in the shown code, so onTouch always sets the photo fully opaque.
     */
    public int mAlpha = 255;
    /**
     * Set when the activity's own interstitial is clicked; onAdClosed reads and clears it.
     */
    public boolean adClicked = false;
    /**
     * Becomes true once the app-wide interstitial has been shown, which stops the broadcast
     * receiver from showing it again.
     */
    public boolean interstitialLoaded = false;
    public ProgressDialog progressDialog;
    /**
     * The last effect chosen in applyFilter; null means no effect, and applyActiveFilter then
     * passes the redrawn image through unchanged.
     */
    public Filter activeFilter;
    /**
     * True while the photo is shown in its original orientation; the flip button toggles it.
     */
    public Boolean unflipped = true;


    public InterstitialAd interstitialAd;
    public RelativeLayout adDialog;
    public Button watchLaterButton, watchNowButton;
    /**
     * Number of the locked frame tapped last; after a reward it completes the preference key, e.g.
     * 7 gives "frames7".
     */
    public int currentCategory = 0;
    /**
     * Button of that locked frame; the reward callbacks clear its lock icon, so a frame must have
     * been tapped before a reward arrives.
     */
    public ImageButton lockedButton;
    public String unlockKeyPrefix = "frames";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Loaded in onCreate and again after a show attempt finds it not ready; its callbacks come to
     * the onRewarded* methods below.
     */
    public RewardedVideoAd rewardedVideoAd;
    public ImageButton lockIconButton;

    static {
        // Loads the native library the photofilters classes need; it runs when the class is
        // loaded, before any Filter.processFilter call in this activity.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Keeps only the text after the last '/', scans that name in a fixed folder, and when the scan
     * finishes deletes the media entry (if one was found) and then file.
     */
    private void deleteImages(final Context ctxt, String path, final File file) {

        // Keeps only the file name: "/storage/x/pic.png" gives "pic.png", and a path with no slash
        // is kept whole because lastIndexOf gives -1 and the start becomes 0.
        String fpath = path.substring(path.lastIndexOf("/") + 1);
        Log.i("fpath", "" + fpath);
        try {
            {
                String[] fpaths = new String[]{Environment.getExternalStorageDirectory().toString() + "/Police_Temp/" + fpath};
                // The scan runs asynchronously, so the deletions below happen in the callback
                // after this method has returned.
                MediaScannerConnection.scanFile(ctxt, fpaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The URI is null when the scan produced no media entry; the file itself
                        // is deleted either way.
                        if (uri != null) {
                            ctxt.getContentResolver().delete(uri, null, null);
                        }
                        file.delete();
                    }
                });
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties and removes the app's cache directory, ignoring both exceptions and the result of
     * deleteDir.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes depth first: each child, recursively, before the directory itself, because a
     * directory can only be deleted once it is empty.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // The first child that cannot be deleted stops the walk and returns false, leaving
                // the remaining entries in place.
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or one that is neither a directory nor a file, such as a missing path,
            // yields false.
            return false;
        }
    }


    /**
     * Receives the local "AdLoadedNotification_share" broadcast, registered in onCreate, so an
     * app-wide interstitial that finishes loading after start-up can still be shown.
     */
    public BroadcastReceiver mMessageReceiver_share = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A missing "adLoaded" extra reads as false, so such a broadcast does nothing.
            boolean loaded = extras.getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");
            if (loaded) {
                // Only retries while the app-wide ad has not been shown; showFullscreenAd_Share
                // also unregisters this receiver once it shows the ad.
                if (interstitialLoaded == false)
                    showFullscreenAd_Share();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call precedes the
        // layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_imageselection);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Tries the app-wide interstitial first; if it is not ready yet, the receiver registered
        // next retries when the load broadcast arrives.
        showFullscreenAd_Share();

        LocalBroadcastManager.getInstance(Imageselection.this).registerReceiver(mMessageReceiver_share,
                new IntentFilter("AdLoadedNotification_share"));

        framesScroll = (HorizontalScrollView) findViewById(R.id.scrollViewImages);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.FilterEffectView);
        effectsButton = (ImageButton) findViewById(R.id.efeectsVutton);
        flipButton = (ImageButton) findViewById(R.id.flipview);
        framesButton = (ImageButton) findViewById(R.id.frames);
        doneButton = (ImageButton) findViewById(R.id.done);
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout1);
        botImage = (ImageView) findViewById(R.id.bot_img);
        topFrame = (ImageView) findViewById(R.id.top_frame);
        flipText = (TextView) findViewById(R.id.flipview_text);
        framesText = (TextView) findViewById(R.id.frames_text);
        doneText = (TextView) findViewById(R.id.done_text);
        effectsText = (TextView) findViewById(R.id.effects_text);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        // The first filter and first frame buttons start as the selection, each marked with the
        // transparent_bg background.
        selectedFilterButton = (ImageButton) findViewById(R.id.Filter1);
        selectedFrameButton = (ImageButton) findViewById(R.id.imgButton1);
        selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);
        // Frames is the highlighted tool at start, the same colours applyFrame uses when it opens
        // the frames panel.
        framesText.setTextColor(this.getResources().getColor(R.color.selected));
        framesButton.setColorFilter(this.getResources().getColor(R.color.selected));
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Leaves a 10 dp margin: at density 3 on a 1080 by 1920 screen the box becomes 1050 by
        // 1890.
        screenWidth = (int) (screenWidth - displayMetrics.density * 10.0f);
        screenHeight = (int) (screenHeight - displayMetrics.density * 10.0f);

        Uri originalUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(originalUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The photo comes from the "image_Uri" extra. If resizing throws, the error is ignored and
        // the decoded bitmap is kept. A photo that cannot be opened or decoded closes the editor.
        sourceBitmap = BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (Exception e) {
        }
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "This image could not be opened", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // Fits the photo inside the box keeping its aspect ratio: a 4000 by 3000 photo becomes
            // 1050 by 787. If resizing throws, the unresized bitmap stays.
            sourceBitmap = resizeImageToNewSize(sourceBitmap, screenWidth, screenHeight);
        } catch (Exception e) {
        }
        botImage.setImageBitmap(sourceBitmap);
        baseBitmap = sourceBitmap;
        // Both fields point at the same bitmap until a flip assigns baseBitmap a mirrored copy.
        unflippedBitmap = baseBitmap;
        try {
            // The frame is fitted to a box 80 dp narrower than the photo box; at density 3 that is
            // 810 by 1890, so a 1000 by 1500 frame scales by 0.81 to 810 by 1215.
            frameBitmap = resizeImageToNewSize(BitmapFactory.decodeResource(getResources(), R.drawable.frame_1),
                    (int) (screenWidth - displayMetrics.density * 80.0f), screenHeight);
        } catch (Exception e) {
        }
        // The container, frame view and photo view all take the fitted size of frame_1, so the
        // photo is clipped to the frame area and the capture in getScreenShot has this size.
        // Frames picked later keep these dimensions.
        rootLayout.getLayoutParams().width = frameBitmap.getWidth();
        rootLayout.getLayoutParams().height = frameBitmap.getHeight();
        topFrame.getLayoutParams().width = frameBitmap.getWidth();
        topFrame.getLayoutParams().height = frameBitmap.getHeight();
        botImage.getLayoutParams().width = frameBitmap.getWidth();
        botImage.getLayoutParams().height = frameBitmap.getHeight();
        // Places the button column to the right of the framed area and centred, in place of its
        // layout parameters from the XML.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.rootRelative_parent);
        buttonLayout.setLayoutParams(params);
        topFrame.setImageBitmap(frameBitmap);

        // Taken from the fitted photo; flipping keeps the same size, so these stay valid after a
        // mirror.
        mImageWidth = sourceBitmap.getWidth();
        mImageHeight = sourceBitmap.getHeight();
        // Get screen width and height

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These locals hide the margin-reduced fields of the same name, so the bounds check below
        // uses the full display size.
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        Display display = getWindowManager().getDefaultDisplay();
        // Starts the photo centre at the middle of the display.
        mFocusX = (display.getWidth()) / 2f;
        mFocusY = (display.getHeight()) / 2f;
        botImage.setOnTouchListener(this);

        // With mScaleFactor still 1 this scale changes nothing; it keeps the matrix built in the
        // same order as onTouch.
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        System.out.println(" focus_x " + mFocusX + " Focus_y " + mFocusY);


        // Translate the matrix to the new focus point
        float newX = mFocusX - (mImageWidth * mScaleFactor / 2f);
        float newY = mFocusY - (mImageHeight * mScaleFactor / 2f);
        System.out.println(" newX " + newX + " newY " + newY);

        // If the corner would fall off the left or beyond the right or bottom edge, e.g. a 1200
        // wide photo giving newX = -60, the corner and the focus both move to the display centre.
        // The first touch then places the photo by the focus again, as onTouch does.
        if (newX < 0 || newX > screenWidth || newY > screenHeight) {
            newX = (screenWidth / 2f);
            newY = (screenHeight / 2f);
            System.out.println(" new__X " + newX + " new__Y " + newY);
            mFocusX = newX;
            mFocusY = newY;
        }

        System.out.println(" newX_new " + newX + " newY_new" + newY);
        mMatrix.postTranslate(newX, newY);
        botImage.setImageMatrix(mMatrix);

        // Setup Scale Detector
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());


        adDialog = (RelativeLayout) findViewById(R.id.rel_ad_Dialog);
        watchLaterButton = (Button) findViewById(R.id.but_watchlater);
        watchNowButton = (Button) findViewById(R.id.but_watchnow);

        // Yes and No belong to the exit prompt that onBackPressed shows; only Yes leaves the
        // activity.
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Starts loading early so a video may be ready when the user taps a locked frame.
        loadRewardedVideoAd();

        prefs = getSharedPreferences("LuxuryPref", MODE_PRIVATE);
        // This editor is kept in prefsEditor and reused by editSharedPreferences and the reward
        // callbacks; nothing has been put on it yet at this point.
        prefsEditor = prefs.edit();
        prefsEditor.apply();
        prefsEditor.commit();

        // Watch now hides the unlock prompt and tries to play the rewarded video; watch later only
        // hides it.
        watchNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                adDialog.setVisibility(View.INVISIBLE);
                showRewardedVideo();
            }
        });
        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                adDialog.setVisibility(View.INVISIBLE);
            }
        });
        // Clear the lock icon of every frame that was already unlocked
        for (int i = 1; i <= 32; i++) {
            // Inside this switch, continue skips to the next frame number without touching a view,
            // while break leaves the switch with resID set and falls through to clearing that
            // button's image. Boolean.parseBoolean(null) is false, so a frame with no stored flag
            // stays locked.
            int resID = 0;
            switch (i) {
                case 2:
                    // Only the sixteen numbers with a case are lockable; any other number takes
                    // the default branch and is skipped.
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton2;
                        break;
                    } else
                        continue;
                case 3:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton3;
                        break;
                    } else
                        continue;
                case 4:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton4;
                        break;
                    } else
                        continue;
                case 7:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton7;
                        break;
                    } else
                        continue;
                case 12:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton12;
                        break;
                    } else
                        continue;
                case 14:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton14;
                        break;
                    } else
                        continue;
                case 16:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton16;
                        break;
                    } else
                        continue;
                case 17:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton17;
                        break;
                    } else
                        continue;
                case 19:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton19;
                        break;
                    } else
                        continue;
                case 21:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton21;
                        break;
                    } else
                        continue;
                case 22:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton22;
                        break;
                    } else
                        continue;
                case 25:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton25;
                        break;
                    } else
                        continue;
                case 26:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton26;
                        break;
                    } else
                        continue;
                case 27:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton27;
                        break;
                    } else
                        continue;
                case 31:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton31;
                        break;
                    } else
                        continue;

                case 32:
                    if (prefs.getBoolean(unlockKeyPrefix + i, Boolean.parseBoolean(null))) {
                        resID = R.id.imgButton32;
                        break;
                    } else
                        continue;

                default:
                    continue;
            }
            // Reached only through a break, so resID always names a button whose flag is true
            // here.
            lockIconButton = (ImageButton) findViewById(resID);
            lockIconButton.setImageResource(0);
        }

        // Flashes the flip button in the selected colour, then mirrors the photo or restores it
        // while keeping the current filter.
        flipButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                flipText.setTextColor(getResources().getColor(R.color.selected));
                flipButton.setColorFilter(getResources().getColor(R.color.selected));
                // Returns the button to the unselected colour 300 ms later, so the highlight is
                // only a brief tap feedback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipText.setTextColor(getResources().getColor(R.color.unselected));
                        flipButton.setColorFilter(getResources().getColor(R.color.unselected));
                    }
                }, 300);


                // Nothing to flip when the photo view shows no image.
                if (botImage.getDrawable() == null)
                    return;
                // Each branch first re-filters the unflipped image through filterUnflippedImage().
                if (unflipped) {
                    unflipped = false;
                    filterUnflippedImage();
                    // baseBitmap becomes the mirrored unfiltered photo, so filters chosen
                    // afterwards start from the flipped orientation.
                    baseBitmap = flip(unflippedBitmap, 2);
                    // Shows the filtered redraw mirrored, so the active effect survives the flip
                    // instead of being lost.
                    botImage.setImageBitmap(flip(processedBitmap, 2));
                    flipButton.setImageResource(R.drawable.flip_2);
                } else {
                    unflipped = true;
                    filterUnflippedImage();
                    // Returning to the original orientation restores baseBitmap to the unmirrored
                    // photo.
                    baseBitmap = unflippedBitmap;
                    botImage.setImageBitmap(processedBitmap);
                    flipButton.setImageResource(R.drawable.flip_1);
                }
                // Makes sure the photo is fully opaque after the bitmap swap.
                botImage.setImageAlpha(255);

            }
        });


    }

    //Redraw the unflipped image and reapply the current filter to it
    public void filterUnflippedImage() {
        // Shows the unmirrored photo so that its drawable, not the bitmap itself, can be painted
        // into a new bitmap of the drawable's intrinsic size.
        botImage.setImageBitmap(unflippedBitmap);
        botImage.setImageAlpha(255);
        Drawable drawableZoomIn = botImage.getDrawable();
        // A fresh ARGB_8888 bitmap gives the filter its own writable copy, so whatever the filter
        // does to drawnBitmap leaves unflippedBitmap untouched.
        drawnBitmap = Bitmap.createBitmap(drawableZoomIn.getIntrinsicWidth(), drawableZoomIn.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(drawnBitmap);
        drawableZoomIn.draw(canvas);
        // The result lands in processedBitmap, which the flip handler shows mirrored or not.
        applyActiveFilter();
    }

    public void applyActiveFilter() {
        // With no effect chosen, processedBitmap is simply the unfiltered redraw; otherwise the
        // same Filter object chosen in applyFilter is run again on the new redraw.
        processedBitmap = activeFilter == null ? drawnBitmap : activeFilter.processFilter(drawnBitmap);
    }

    //Flip the image
    public static Bitmap flip(Bitmap src, int type) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();
        // if vertical
        if (type == 1) {
            // y = y * -1
            matrix.preScale(1.0f, -1.0f);
        }
        // if horizonal
        else if (type == 2) {
            // x = x * -1
            matrix.preScale(-1.0f, 1.0f);
            // unknown type
        } else {
            // Any other type gives null rather than a bitmap.
            return null;
        }
        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    /**
     * Toggles the frames panel and always hides the effects panel; changeButColor first dims every
     * tool, so closing the panel leaves no tool highlighted and opening it highlights Frames.
     */
    public void applyFrame(View v) {
        changeButColor();
        effectsScroll.setVisibility(View.INVISIBLE);
        if (framesScroll.getVisibility() == View.VISIBLE) {
            framesScroll.setVisibility(View.INVISIBLE);
        } else {
            framesScroll.setVisibility(View.VISIBLE);
            framesText.setTextColor(this.getResources().getColor(R.color.selected));
            framesButton.setColorFilter(this.getResources().getColor(R.color.selected));
        }
    }

    /**
     * Sets all four tool icons and labels to the unselected colour, the common first step before
     * one tool is highlighted.
     */
    public void changeButColor() {
        framesButton.setColorFilter(this.getResources().getColor(R.color.unselected));
        effectsButton.setColorFilter(this.getResources().getColor(R.color.unselected));
        doneButton.setColorFilter(this.getResources().getColor(R.color.unselected));
        flipButton.setColorFilter(this.getResources().getColor(R.color.unselected));

        framesText.setTextColor(this.getResources().getColor(R.color.unselected));
        flipText.setTextColor(this.getResources().getColor(R.color.unselected));
        doneText.setTextColor(this.getResources().getColor(R.color.unselected));
        effectsText.setTextColor(this.getResources().getColor(R.color.unselected));

    }

    /**
     * Mirror of applyFrame for the effects panel: it always hides frames, toggles effects, and
     * highlights Effects only when opening.
     */
    public void applyEffects(View v) {
        changeButColor();
        framesScroll.setVisibility(View.INVISIBLE);
        if (effectsScroll.getVisibility() == View.VISIBLE) {
            effectsScroll.setVisibility(View.INVISIBLE);
        } else {
            effectsScroll.setVisibility(View.VISIBLE);
            effectsText.setTextColor(this.getResources().getColor(R.color.selected));
            effectsButton.setColorFilter(this.getResources().getColor(R.color.selected));
        }
    }

    @Override
    public void onBackPressed() {
        if (adDialog.getVisibility() == View.VISIBLE) {
            adDialog.setVisibility(View.INVISIBLE);
        } else {
            exitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler that only forwards to saveImage.
     */
    public void save(View v) {
        saveImage(v);
    }


    /**
     * Writes the bitmap as a PNG under a LuxuryPhotoFrames folder on external storage, adds a
     * media entry for it and records its file URI in shareUri. A null or recycled bitmap returns
     * before anything is written.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/LuxuryPhotoFrames");
        dir.mkdirs();
        Random generator = new Random();
        // The file number is drawn from 0 to 999, so a save that draws a number already used
        // writes over that earlier file, e.g. two saves both drawing 42 both write
        // LuxuryPhotoFrames_42.png.
        int n = generator.nextInt(1000);
        String fname = String.format("%s_%d.png", "LuxuryPhotoFrames", n);
        File file = new File(dir, fname);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect on the output. A write
            // failure is swallowed and the media entry is still added.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
        }
        // The DATA column gives the media store the absolute file path of the new image.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, "LuxuryPhotoFrames");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        shareUri = Uri.fromFile(file.getAbsoluteFile());
        Imageselection.this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Shows a progress dialog, hides both tool panels and highlights Done, then captures and saves
     * after a delay and either shows an interstitial or opens ShareImage.
     */
    public void saveImage(View v) {
        progressDialog = ProgressDialog.show(this, "Please Wait",
                "Image is saving");
        changeButColor();
        effectsScroll.setVisibility(View.INVISIBLE);
        framesScroll.setVisibility(View.INVISIBLE);
        doneText.setTextColor(this.getResources().getColor(R.color.selected));
        doneButton.setColorFilter(this.getResources().getColor(R.color.selected));
        // The capture runs 1000 ms later on the main thread, after the hidden panels and button
        // colours have been redrawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screenShot = getScreenShot();
                saveBitmap(screenShot);

                // Only when the app is still in front does it continue to an ad or the share
                // screen; an app that moved to the background keeps no saved file.
                if (!isApplicationSentToBackground(Imageselection.this)) {
                    Intent i;
                    // If the activity's own interstitial is ready it is shown, and its onAdClosed
                    // callback opens ShareImage afterwards; otherwise ShareImage opens at once
                    // with the saved file's URI.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        i = new Intent(Imageselection.this, ShareImage.class);
                        // REORDER_TO_FRONT brings an existing ShareImage instance forward instead
                        // of stacking a second one.
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("imageToShare-uri", shareUri.toString());
                        startActivity(i);
                    }

                } else {
                    // In the background case the just-saved file is deleted off the main thread
                    // and its path rescanned so the media store can drop the entry.
                    final File imageFile = new File(shareUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground (Void...params){
                            String deletePath = shareUri.getPath();
                            //use imagefile to get the file
                            imageFile.delete();
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            MediaScannerConnection.scanFile(Imageselection.this.getApplicationContext(),
                                    new String[]{deletePath}, null,
                                    null);
                            return null;
                        }

                    }.execute();

                }

                // The dialog is dismissed on every path, after the ad or share screen has been
                // started.
                progressDialog.dismiss();


                doneText.setTextColor(Imageselection.this.getResources().getColor(R.color.unselected));
                doneButton.setColorFilter(Imageselection.this.getResources().getColor(R.color.unselected));
            }
        }, 1000);

    }


    /**
     * Multiplies in each pinch step's scale change; the result is read on the next onTouch
     * rebuild.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Example: at 8 a further 1.5 times pinch would give 12 and is held at 10; at 0.12 a
            // 0.5 step would give 0.06 and is held at 0.1.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }

    }

    /**
     * Accumulates twist into mRotationDegrees, subtracting the detector's delta so the stored
     * angle runs opposite in sign to that value.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Adds each drag's focus movement to the point where the photo centre is drawn.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Handle touch events here...
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        // Half the scaled photo size: a 1050 by 787 photo at scale 2 gives a centre of (1050,
        // 787).
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        // Rotates about the scaled centre, so the photo turns in place rather than around its
        // top-left corner.
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        // Moves that centre onto the focus: with focus (540, 960) and centre (1050, 787) the shift
        // is (-510, 173).
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);

        ImageView imageView = (ImageView) view;
        imageView.setImageMatrix(mMatrix);
        imageView.setAlpha(mAlpha);

        // Returning true claims the gesture from its first down event, which is what lets the
        // detectors receive the move and up events that follow.
        return true;
    }

    /**
     * Scales bm to fit within newWidth by newHeight keeping its aspect ratio; the bitmap may grow
     * as well as shrink.
     */
    public Bitmap resizeImageToNewSize(Bitmap bm, int newWidth,
                                       int newHeight) {
        // Get the size or properties of the bitmap
        int width = bm.getWidth();
        int height = bm.getHeight();

        float newSizeWidth = newWidth;
        float newSizeHeight = newHeight;

        // When bm already has exactly the target size, the target size is used unchanged.
        if (height != newHeight || width != newWidth) {
            float scaleWidth = ((float) newWidth / (float) width);
            float scaleHeight = ((float) newHeight / (float) height);
            // The smaller of the two ratios wins so neither side exceeds the box: 4000 by 3000
            // into 1050 by 1890 gives 0.2625 against 0.63, so both use 0.2625.
            if (scaleWidth < scaleHeight) {
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = scaleHeight;
            }
            newSizeWidth = width * scaleWidth;
            newSizeHeight = height * scaleHeight;

        }

        // Casting to int truncates, so 787.5 becomes 787.
        return Bitmap.createScaledBitmap(bm, (int) newSizeWidth,
                (int) newSizeHeight, true);
    }

    /**
     * Each button redraws baseBitmap into originalBitmap, builds a new Filter, and shows the
     * result. Effects never stack: choosing contrast then brightness shows brightness only,
     * because each run starts from baseBitmap. The chosen Filter is kept in activeFilter so a
     * later flip can reapply it.
     */
    public void applyFilter(View v) {

        int id = 0;

        switch (v.getId()) {

            // The no-effect choice clears activeFilter and shows the unfiltered redraw.
            case R.id.Filter1:
                drawOriginalBitmap();
                activeFilter = null;
                filteredBitmap = originalBitmap;
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter1;
                break;

            case R.id.Filter2:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // The first argument is the overlay depth and the three fractions are its red,
                // green and blue parts; the other overlay buttons differ only in these fractions.
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, 1f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter2;
                break;

            case R.id.Filter3:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, 0f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter3;
                break;

            case R.id.Filter4:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // Raises contrast by a factor of 1.2.
                activeFilter.addSubFilter(new ContrastSubfilter(1.2f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter4;

                break;

            case R.id.Filter5:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // Raises brightness by 30.
                activeFilter.addSubFilter(new BrightnessSubfilter(30));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter5;

                break;

            case R.id.Filter6:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter6;

                break;

            case R.id.Filter7:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter7;

                break;

            case R.id.Filter8:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1.0f, .8f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter8;

                break;

            case R.id.Filter9:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, .0f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter9;

                break;

            case R.id.Filter10:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .5f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter10;

                break;

            case R.id.Filter11:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter11;

                break;

            case R.id.Filter12:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .0f, 1f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter12;

                break;

            case R.id.Filter13:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, 1f, .5f, .0f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter13;
                break;

            case R.id.Filter14:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .0f, .8f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter14;
                break;

            case R.id.Filter15:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // Darkens the edges with a vignette of strength 200; this subfilter also takes the
                // application context.
                activeFilter.addSubFilter(new VignetteSubfilter(getApplicationContext(), 200));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter15;

                break;

            case R.id.Filter16:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // A tone curve through (0,0), (100,159) and (255,255) lifts the mid-tones, e.g. an
                // input level of 100 comes out as 159, while black and white stay fixed.
                Point rgb[] = {new Point(0, 0),
                        new Point(100, 159), new Point(255, 255)};
                // The curve is passed as the combined RGB curve; the separate red, green and blue
                // curves are null.
                activeFilter.addSubFilter(new ToneCurveSubfilter(rgb, null, null, null));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter16;
                break;

            case R.id.Filter17:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .0f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter17;

                break;

            case R.id.Filter18:
                drawOriginalBitmap();
                activeFilter = new Filter();
                activeFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .6f, .0f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter18;

                break;

            case R.id.Filter19:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // A steeper lift than Filter16: input level 100 maps to 200.
                Point rgb1[] = {new Point(0, 0),
                        new Point(100, 200), new Point(255, 255)};
                activeFilter.addSubFilter(new ToneCurveSubfilter(rgb1, null, null, null));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter19;
                break;

            case R.id.Filter20:
                drawOriginalBitmap();
                activeFilter = new Filter();
                // Boosts saturation by a factor of 4.3.
                activeFilter.addSubFilter(new SaturationSubfilter(4.3f));
                filteredBitmap = activeFilter.processFilter(originalBitmap);
                // unsets any action on this image view
                selectedFilterButton.setBackgroundColor(Color.TRANSPARENT);
                id = R.id.Filter20;

                break;

            default:
                // A view id without a case shows the last filteredBitmap again and returns before
                // the selected button changes.
                botImage.setImageBitmap(filteredBitmap);
                selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                return;

        }
        // Only the new selection is looked up here; each case has already cleared the old button's
        // background.
        selectedFilterButton = (ImageButton) findViewById(id);
        botImage.setImageBitmap(filteredBitmap);
        selectedFilterButton.setBackgroundResource(R.drawable.transparent_bg);
    }

    /**
     * Paints baseBitmap through its drawable into a new ARGB_8888 bitmap, giving the filter a
     * writable copy so baseBitmap itself is never altered by applyFilter.
     */
    public void drawOriginalBitmap() {
        botImage.setImageBitmap(baseBitmap);
        Drawable drawableZoomIn = botImage.getDrawable();
        originalBitmap = Bitmap.createBitmap(drawableZoomIn.getIntrinsicWidth(), drawableZoomIn.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(originalBitmap);
        drawableZoomIn.draw(canvas);
    }

    /**
     * Renders the framed area, photo and frame together, into a bitmap of its measured size, which
     * is what gets saved.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootRelative);
            // The white background fills any area not covered by the photo or frame in the
            // capture.
            rl.setBackgroundColor(Color.WHITE);

            // A view with zero measured size makes createBitmap throw; the exception is logged and
            // null is returned, and saveBitmap then writes nothing.
            bitmap = Bitmap.createBitmap(rl.getMeasuredWidth(),
                    rl.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            rl.draw(c);
        } catch (Exception e) {
            Log.d("ScreenShotActivity",
                    "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    // Frame buttons click code
    public void onClick1(View v) {
        // Unlocked frames replace the frame image and move the selection. Locked ones apply only
        // if their "frames"+number flag is set; otherwise they open the unlock prompt when online
        // or show a toast.
        switch (v.getId()) {

            case R.id.imgButton1:
                topFrame.setImageResource(R.drawable.frame_1);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton1);
                break;
            case R.id.imgButton2:
                // Records which locked frame was tapped so the reward callbacks know which flag to
                // set and which lock icon to clear.
                currentCategory = 2;
                lockedButton = (ImageButton) findViewById(R.id.imgButton2);
                // A missing flag reads as false, so the frame is locked until a reward has stored
                // true under its key.
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_2);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img1);
                } else {
                    // Offers the rewarded video only with a network connection; offline the user
                    // just sees the toast.
                    if (isConnectingToInternet()){
                        adDialog.setVisibility(View.VISIBLE);
                    } else 
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
                
            case R.id.imgButton3:
                currentCategory = 3;
                lockedButton = (ImageButton) findViewById(R.id.imgButton3);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_3);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img2);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton4:
                currentCategory = 4;
                lockedButton = (ImageButton) findViewById(R.id.imgButton4);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_4);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img3);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton5:
                topFrame.setImageResource(R.drawable.frame_5);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton5);
                break;

            case R.id.imgButton6:
                topFrame.setImageResource(R.drawable.frame_6);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton6);
                break;
            case R.id.imgButton7:
                currentCategory = 7;
                lockedButton = (ImageButton) findViewById(R.id.imgButton7);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_7);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img4);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imgButton8:
                topFrame.setImageResource(R.drawable.frame_8);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton8);
                break;
            case R.id.imgButton9:
                topFrame.setImageResource(R.drawable.frame_9);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton9);
                break;
            case R.id.imgButton10:
                topFrame.setImageResource(R.drawable.frame_10);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton10);
                break;
            case R.id.imgButton11:
                topFrame.setImageResource(R.drawable.frame_11);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton11);
                break;
            case R.id.imgButton12:
                currentCategory = 12;
                lockedButton = (ImageButton) findViewById(R.id.imgButton12);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_12);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img5);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton13:
                topFrame.setImageResource(R.drawable.frame_13);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton13);
                break;
            case R.id.imgButton14:
                currentCategory = 14;
                lockedButton = (ImageButton) findViewById(R.id.imgButton14);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_14);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img6);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton15:
                topFrame.setImageResource(R.drawable.frame_15);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton15);
                break;
            case R.id.imgButton16:
                currentCategory = 16;
                lockedButton = (ImageButton) findViewById(R.id.imgButton16);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_16);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img7);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton17:
                currentCategory = 17;
                lockedButton = (ImageButton) findViewById(R.id.imgButton17);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_17);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img8);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton18:
                topFrame.setImageResource(R.drawable.frame_18);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton18);
                break;
            case R.id.imgButton19:
                currentCategory = 19;
                lockedButton = (ImageButton) findViewById(R.id.imgButton19);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_19);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img9);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton20:
                topFrame.setImageResource(R.drawable.frame_20);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton20);
                break;
            case R.id.imgButton21:
                currentCategory = 21;
                lockedButton = (ImageButton) findViewById(R.id.imgButton21);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_21);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img10);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton22:
                currentCategory = 22;
                lockedButton = (ImageButton) findViewById(R.id.imgButton22);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_22);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img11);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton23:
                topFrame.setImageResource(R.drawable.frame_23);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton23);
                break;
            case R.id.imgButton24:
                topFrame.setImageResource(R.drawable.frame_24);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton24);
                break;
            case R.id.imgButton25:
                currentCategory = 25;
                lockedButton = (ImageButton) findViewById(R.id.imgButton25);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_25);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img12);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton26:
                currentCategory = 26;
                lockedButton = (ImageButton) findViewById(R.id.imgButton26);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_26);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img13);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton27:
                currentCategory = 27;
                lockedButton = (ImageButton) findViewById(R.id.imgButton27);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_27);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img14);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton28:
                topFrame.setImageResource(R.drawable.frame_28);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton28);
                break;

            case R.id.imgButton29:
                topFrame.setImageResource(R.drawable.frame_29);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton29);
                break;

            case R.id.imgButton30:
                topFrame.setImageResource(R.drawable.frame_30);
                selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                selectedFrameButton = (ImageButton) findViewById(R.id.imgButton30);
                break;
            case R.id.imgButton31:
                currentCategory = 31;
                lockedButton = (ImageButton) findViewById(R.id.imgButton31);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_31);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img15);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgButton32:
                currentCategory = 32;
                lockedButton = (ImageButton) findViewById(R.id.imgButton32);
                if (prefs.getBoolean(unlockKeyPrefix + currentCategory, Boolean.parseBoolean(null))) {
                    topFrame.setImageResource(R.drawable.frame_32);
                    selectedFrameButton.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrameButton = (ImageButton) findViewById(R.id.img16);
                } else {
                    if (isConnectingToInternet())
                        adDialog.setVisibility(View.VISIBLE);
                    else
                        Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
                }
                break;
        }

        // Runs after every case, including a locked frame that stayed locked, so the current
        // selection always carries the transparent_bg background.
        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Imageselection.this).unregisterReceiver(mMessageReceiver_share);
        if (originalBitmap != null)
            originalBitmap.recycle();
        if (unflippedBitmap != null)
            unflippedBitmap.recycle();
        if (drawnBitmap != null)
            drawnBitmap.recycle();
        if (processedBitmap != null)
            processedBitmap.recycle();
        if (sourceBitmap != null)
            sourceBitmap.recycle();
        if (baseBitmap != null)
            baseBitmap.recycle();
        if (frameBitmap != null)
            frameBitmap.recycle();

        Runtime.getRuntime().gc();
        // Clears the app's cache directory each time this screen is destroyed.
        deleteCache(Imageselection.this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // Removing all child views from the main layout detaches them from this activity as it is
        // destroyed.
        RelativeLayout main_rel_layout = (RelativeLayout) findViewById(R.id.main_rel);
        main_rel_layout.removeAllViews();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does or the
     * connectivity service is missing.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Returns true only when the top running task's top activity belongs to another package. An
     * empty list or any exception gives false, so ads and the share screen then proceed as if the
     * app were in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    private void loadRewardedVideoAd() {
        // Called in onCreate and again whenever showRewardedVideo finds no video ready, so a later
        // tap can find one loaded.
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    public void showFullscreenAd_Share() {

        // Uses the app-wide interstitial if it is ready. When there is none, this activity loads
        // its own, which saveImage shows later; appInterstitial stays null, so interstitialLoaded
        // is false.
        InterstitialAd appInterstitial = MyApplicationClass.interstitialAd_admob;

        if (appInterstitial == null)
            loadAdmobFullScreenAd();

        if (appInterstitial == null || !appInterstitial.isLoaded()) {

            interstitialLoaded = false;
            System.out.println("######################################");
        } else {
            interstitialLoaded = true;
            // Once the app-wide ad is available the receiver is no longer needed, so it is removed
            // and later broadcasts cannot show the ad a second time.
            LocalBroadcastManager.getInstance(Imageselection.this).unregisterReceiver(mMessageReceiver_share);
            // The ad is only shown while the app is in front.
            if (!isApplicationSentToBackground(this)) {
                appInterstitial.show();
            }
        }
    }

    /**
     * Creates and loads the activity's own interstitial, which saveImage shows and whose closing
     * opens ShareImage.
     */
    public void loadAdmobFullScreenAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            // On a failed load another load starts at once, using a request that also names a test
            // device.
            public void onAdFailedToLoad(int errorCode) {
                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                        .build();
                interstitialAd.loadAd(request);
            }

            public void onAdOpened() {

            }

            // The flag makes the next close skip opening the share screen.
            public void onAdClicked() {
                adClicked = true;
            }

            public void onAdLeftApplication() {
            }

            // Starts loading a fresh ad so the next save can show one.
            public void onAdClosed() {
                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                        .build();
                interstitialAd.loadAd(request);
                // After a click, closing the ad does not open the share screen; the click counts for
                // this ad only.
                if (adClicked) {
                    adClicked = false;
                    return;
                }
                // Otherwise opens ShareImage with the file saved just before the ad was shown,
                // unless the app has moved to the background.
                if (!isApplicationSentToBackground(Imageselection.this)) {
                    Intent i = new Intent(Imageselection.this, ShareImage.class);
                    i.putExtra("imageToShare-uri", shareUri.toString());
                    startActivity(i);
                }
            }
        });
    }


    @Override
    public void onRewarded(RewardItem reward) {
        // This value is only staged on the shared editor; the apply inside editSharedPreferences
        // is what writes it along with the frame flag.
        prefsEditor.putBoolean("isFirstTime", true);
        lockedButton.setImageResource(0);
        editSharedPreferences(unlockKeyPrefix + currentCategory);
    }

    /**
     * Plays the rewarded video only when online, loaded and in front; an unloaded video triggers a
     * new load and a try-later toast, and offline shows the connect toast.
     */
    public void showRewardedVideo() {
        if (isConnectingToInternet()) {


            if (rewardedVideoAd.isLoaded()) {
                if (!isApplicationSentToBackground(this))
                    rewardedVideoAd.show();
            } else {
                loadRewardedVideoAd();
                Toast.makeText(getApplicationContext(), "There is no ad, Please try later ", Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(getApplicationContext(), "Please connect to internet to unlock this category ", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores true under the given key, e.g. "frames12", writing the editor's pending values with
     * apply and then again with commit.
     */
    public void editSharedPreferences(String category) {
        prefsEditor.putBoolean(category, true);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
        prefsEditor.putBoolean("isFirstTime", true);
        lockedButton.setImageResource(0);
        editSharedPreferences(unlockKeyPrefix + currentCategory);
    }
}
