/*
 * Drives the photo editor end to end under Robolectric. Each test opens Imageselection on a
 * generated 200x150 two-colour PNG, taps its views by id, feeds it synthetic multi-touch events,
 * and checks what it shows, stores, broadcasts and starts. The helpers read state back through
 * shadows: the resource a drawable came from, the activity that was started, the latest toast.
 * Delayed work runs only as the tests advance the main looper with idleFor, which the save tests
 * rely on.
 */
package com.dalladex.luxuryphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageselectionTest {
    /** The photo's halves, left and right. */
    private static final int LEFT = Color.rgb(100, 100, 100);
    private static final int RIGHT = Color.rgb(40, 160, 220);

    private Context app;
    private Uri photo;
    /**
     * touch() advances this by 10 ms per event so the times keep increasing; JUnit builds a new
     * instance for each test, so every test starts from 0.
     */
    private long eventTime;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps one instance in a static field, with the receivers of earlier
        // tests' editors; each test starts with a new one, as a new process would.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Clearing the private static makes the next getInstance build a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
        // The left half (x 0 to 99) is LEFT and the right half (x 100 to 199) is RIGHT, so any
        // pixel the editor scales can be checked against the side it came from.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(LEFT);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                bitmap.setPixel(x, y, RIGHT);
            }
        }
        // PNG is lossless, so the editor loads exact colours through a file Uri to the app's files
        // directory.
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(file);
    }

    /**
     * Opens the editor the way MainActivity does, with the Uri string under "image_Uri". setup
     * runs it through create and resume, and the idle afterwards runs whatever the editor posted
     * while opening.
     */
    private ActivityController<Imageselection> editorController() {
        Intent i = new Intent(app, Imageselection.class);
        i.putExtra("image_Uri", photo.toString());
        ActivityController<Imageselection> controller = Robolectric.buildActivity(Imageselection.class, i).setup();
        idle();
        return controller;
    }

    private Imageselection open() {
        return editorController().get();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock; delayed tasks need
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performClick calls the click listener directly, with no touch events involved.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Throws ClassCastException when the view's drawable is not a BitmapDrawable, which fails the
     * test.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The id the drawable was created from, as recorded by Robolectric's drawable shadow.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Colour backgrounds are ruled out first because they carry no resource id; a view counts as
     * highlighted only when its background came from transparent_bg.
     */
    private static boolean highlighted(Activity activity, int id) {
        Drawable background = activity.findViewById(id).getBackground();
        return !(background instanceof ColorDrawable) && resId(background) == R.drawable.transparent_bg;
    }

    private static int textColor(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    /**
     * The top-left pixel of the frame artwork, used to recognise which frame is drawn at the
     * corner of an overlay or a saved picture.
     */
    private int frameColor(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast().trim();
    }

    /**
     * Marks the default network inactive; the editor's online checks then fail for the rest of the
     * test.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    @Test
    public void pickedPhotoOpensTheEditorWithFrameOne() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        tap(launcher, R.id.pick);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        tap(launcher, R.id.pick);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Imageselection.class.getName(), started.getComponent().getClassName());
        // The editor is built from the very intent the launcher started, so it gets the extra that
        // MainActivity wrote.
        Imageselection editor = Robolectric.buildActivity(Imageselection.class, started).setup().get();

        // 200x150 fitted into the 320x470 screen less 10 dp.
        Bitmap shown = shown(editor.botImage);
        // 310 / 200 = 1.55, so the height is 150 × 1.55 = 232.5, kept as 232.
        assertEquals(310, shown.getWidth());
        assertEquals(232, shown.getHeight());
        // Shown x 50 and 260 map back to about x 32 and 168 of the photo, one in each half; y 116
        // is the middle row.
        assertEquals(LEFT, shown.getPixel(50, 116));
        assertEquals(RIGHT, shown.getPixel(260, 116));
        Bitmap frame = shown(editor.topFrame);
        assertEquals(frameColor(R.drawable.frame_1), frame.getPixel(0, 0));
        // The middle of the frame overlay is fully transparent, so the photo shows through it.
        assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollViewImages).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.FilterEffectView).getVisibility());
        assertEquals(color(R.color.selected), textColor(editor, R.id.frames_text));
        assertTrue(highlighted(editor, R.id.imgButton1));
        // A drawable on a frame button marks the frame as locked; rewardUnlocksTheFrameForGood
        // sees it go null once the frame is unlocked.
        assertNotNull(((ImageView) editor.findViewById(R.id.imgButton2)).getDrawable());
    }

    @Test
    public void framesAndEffectsButtonsToggleOneStripAtATime() {
        Imageselection editor = open();
        View frames = editor.findViewById(R.id.scrollViewImages);
        View effects = editor.findViewById(R.id.FilterEffectView);

        tap(editor, R.id.efeectsVutton);
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.INVISIBLE, frames.getVisibility());
        assertEquals(color(R.color.selected), textColor(editor, R.id.effects_text));
        assertEquals(color(R.color.unselected), textColor(editor, R.id.frames_text));

        tap(editor, R.id.frames);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(View.INVISIBLE, effects.getVisibility());
        assertEquals(color(R.color.selected), textColor(editor, R.id.frames_text));
        assertEquals(color(R.color.unselected), textColor(editor, R.id.effects_text));

        // A second tap on the open strip's button hides it, leaving neither strip showing.
        tap(editor, R.id.frames);
        assertEquals(View.INVISIBLE, frames.getVisibility());
        assertEquals(color(R.color.unselected), textColor(editor, R.id.frames_text));
    }

    @Test
    public void freeFramesBecomeTheOverlayAndAreHighlighted() {
        // Frames 5 and 30 need no unlock: a tap swaps the overlay at once and moves the highlight,
        // so only one frame button is ever highlighted.
        Imageselection editor = open();
        tap(editor, R.id.imgButton5);
        assertEquals(R.drawable.frame_5, resId(editor.topFrame.getDrawable()));
        assertTrue(highlighted(editor, R.id.imgButton5));
        assertFalse(highlighted(editor, R.id.imgButton1));

        tap(editor, R.id.imgButton30);
        assertEquals(R.drawable.frame_30, resId(editor.topFrame.getDrawable()));
        assertTrue(highlighted(editor, R.id.imgButton30));
        assertFalse(highlighted(editor, R.id.imgButton5));
    }

    @Test
    public void lockedFrameOpensTheRewardDialogOnlineAndToastsOffline() {
        Imageselection editor = open();
        Drawable overlay = editor.topFrame.getDrawable();
        // Online, a locked frame opens the reward dialog and leaves both the overlay and the
        // highlight on frame 1.
        tap(editor, R.id.imgButton2);
        assertEquals(View.VISIBLE, editor.adDialog.getVisibility());
        assertEquals(overlay, editor.topFrame.getDrawable());
        assertTrue(highlighted(editor, R.id.imgButton1));

        // but_watchlater dismisses the dialog before going offline, so the next check starts with
        // the dialog hidden.
        tap(editor, R.id.but_watchlater);
        goOffline();
        // Offline, the same kind of tap shows no dialog, only a toast.
        tap(editor, R.id.imgButton3);
        assertEquals(View.INVISIBLE, editor.adDialog.getVisibility());
        assertEquals("Please connect to internet to unlock this category", latestToast());
        assertEquals(overlay, editor.topFrame.getDrawable());
    }

    @Test
    public void rewardDialogShowsAVideoOnlyWhenOneIsLoaded() {
        Imageselection editor = open();
        tap(editor, R.id.imgButton2);
        // With no video loaded, watching now closes the dialog and shows a toast instead.
        tap(editor, R.id.but_watchnow);
        assertEquals(View.INVISIBLE, editor.adDialog.getVisibility());
        assertEquals("There is no ad, Please try later", latestToast());

        // fill() makes the video loaded; isLoaded turning false afterwards is how the test sees
        // that it was shown.
        editor.rewardedVideoAd.fill();
        tap(editor, R.id.imgButton2);
        tap(editor, R.id.but_watchnow);
        assertFalse("the video was shown", editor.rewardedVideoAd.isLoaded());

        tap(editor, R.id.imgButton2);
        tap(editor, R.id.but_watchlater);
        assertEquals(View.INVISIBLE, editor.adDialog.getVisibility());

        tap(editor, R.id.imgButton2);
        // Going offline while the dialog is open still blocks at watch-now time, so connectivity
        // is checked on both taps.
        goOffline();
        tap(editor, R.id.but_watchnow);
        assertEquals("Please connect to internet to unlock this category", latestToast());
    }

    @Test
    public void rewardUnlocksTheFrameForGood() {
        Imageselection editor = open();
        tap(editor, R.id.imgButton7);
        editor.rewardedVideoAd.fill();
        tap(editor, R.id.but_watchnow);
        // reward() grants the reward: the lock drawable goes, and the unlock is saved as the
        // boolean "frames7" in the "LuxuryPref" preferences.
        editor.rewardedVideoAd.reward();
        assertNull(((ImageView) editor.findViewById(R.id.imgButton7)).getDrawable());
        assertTrue(app.getSharedPreferences("LuxuryPref", Context.MODE_PRIVATE).getBoolean("frames7", false));

        tap(editor, R.id.imgButton7);
        assertEquals(R.drawable.frame_7, resId(editor.topFrame.getDrawable()));
        // For this unlocked frame the highlight lands on the view img4, not on imgButton7.
        assertTrue(highlighted(editor, R.id.img4));

        // A new editor reads the stored flag: frame 7 opens unlocked, while frame 2, never
        // rewarded, keeps its lock.
        Imageselection next = open();
        assertNull(((ImageView) next.findViewById(R.id.imgButton7)).getDrawable());
        assertNotNull(((ImageView) next.findViewById(R.id.imgButton2)).getDrawable());
    }

    @Test
    public void effectsFilterThePlainPhotoAndNeverStack() {
        Imageselection editor = open();
        tap(editor, R.id.efeectsVutton);
        // Filter16's tone curve passes through (100, 159).
        tap(editor, R.id.Filter16);
        // The left grey is 100 on every channel, so the curve's output reads straight off as 159.
        assertEquals(Color.rgb(159, 159, 159), shown(editor.botImage).getPixel(50, 116));
        // Filter19's passes through (100, 200): applied to the plain photo, not to Filter16's.
        tap(editor, R.id.Filter19);
        assertEquals(Color.rgb(200, 200, 200), shown(editor.botImage).getPixel(50, 116));
        assertTrue(highlighted(editor, R.id.Filter19));
        assertFalse(highlighted(editor, R.id.Filter16));

        // Filter2 overlays violet (0.7, 0, 1): red and blue rise, green falls.
        tap(editor, R.id.Filter2);
        int violet = shown(editor.botImage).getPixel(50, 116);
        assertTrue(Color.red(violet) > 100 && Color.green(violet) < 100 && Color.blue(violet) > 100);

        // Filter15's vignette darkens the corners and leaves the middle.
        tap(editor, R.id.Filter15);
        Bitmap vignette = shown(editor.botImage);
        // (0, 0) is the shown corner. (145, 116) lies near the centre of the 310x232 image and
        // still in the left half, whose grey was 100, so at most one level is lost there.
        assertTrue(Color.red(vignette.getPixel(0, 0)) < 50);
        assertTrue(Color.red(vignette.getPixel(145, 116)) >= 99);

        // Filter1 gives back the untouched photo, with both halves exact.
        tap(editor, R.id.Filter1);
        assertEquals(LEFT, shown(editor.botImage).getPixel(50, 116));
        assertEquals(RIGHT, shown(editor.botImage).getPixel(260, 116));
        assertTrue(highlighted(editor, R.id.Filter1));
    }

    @Test
    public void flipMirrorsThePhotoKeepingTheEffect() {
        Imageselection editor = open();
        // The effect is applied first, so the flip must keep the filtered colours rather than go
        // back to the plain photo.
        tap(editor, R.id.Filter16);
        Bitmap filtered = shown(editor.botImage);
        // x 50 and 259 mirror each other across the 310-pixel width: 310 - 1 - 50 = 259.
        int left = filtered.getPixel(50, 116);
        int right = filtered.getPixel(259, 116);

        tap(editor, R.id.flipview);
        assertEquals(right, shown(editor.botImage).getPixel(50, 116));
        assertEquals(left, shown(editor.botImage).getPixel(259, 116));
        // The flip button's image switches between flip_2 and flip_1 to show the current state.
        assertEquals(R.drawable.flip_2, resId(editor.flipButton.getDrawable()));
        assertEquals(color(R.color.selected), textColor(editor, R.id.flipview_text));
        // The flip label keeps its selected colour only briefly; after 300 ms of looper time it is
        // unselected again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(color(R.color.unselected), textColor(editor, R.id.flipview_text));

        // A second flip restores the original order exactly.
        tap(editor, R.id.flipview);
        assertEquals(left, shown(editor.botImage).getPixel(50, 116));
        assertEquals(right, shown(editor.botImage).getPixel(259, 116));
        assertEquals(R.drawable.flip_1, resId(editor.flipButton.getDrawable()));
    }

    /**
     * Builds one MotionEvent from x, y pairs, with pointer ids 0, 1, … in order, and dispatches it
     * through the view's normal touch path. downTime is always 0 and eventTime grows by 10 ms per
     * call. An odd trailing value is dropped, since count halves the length.
     */
    private void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        eventTime += 10;
        view.dispatchTouchEvent(MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * For a matrix of scale s and angle a, MSCALE_X is s cos a and MSKEW_Y is s sin a, so the
     * tests get s from hypot and a from atan2.
     */
    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /** A two-finger gesture along the x axis about x = 1000, its span going through the given widths. */
    private void pinch(View view, float... spans) {
        // ACTION_POINTER_DOWN with pointer index 1 packed into the index bits, as the system
        // encodes it.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, 1000 - spans[0] / 2, 500);
        touch(view, secondDown, 1000 - spans[0] / 2, 500, 1000 + spans[0] / 2, 500);
        // The first move repeats the starting span, so the scale changes only from the second
        // width on; each later width scales by its ratio to the width before it.
        for (float span : spans) {
            touch(view, MotionEvent.ACTION_MOVE, 1000 - span / 2, 500, 1000 + span / 2, 500);
        }
        float last = spans[spans.length - 1];
        // The second finger lifts before the first, mirroring the downs, so each detector sees the
        // gesture close.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                1000 - last / 2, 500, 1000 + last / 2, 500);
        touch(view, MotionEvent.ACTION_UP, 1000 - last / 2, 500);
    }

    @Test
    public void dragMovesTwistTurnsAndPinchZoomsThePhoto() {
        Imageselection editor = open();
        ImageView photoView = editor.botImage;
        // One finger is a pure drag: the matrix translation moves by exactly the finger's 30 and
        // -10.
        touch(photoView, MotionEvent.ACTION_DOWN, 100, 100);
        float[] before = matrix(photoView);
        touch(photoView, MotionEvent.ACTION_MOVE, 130, 90);
        float[] after = matrix(photoView);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(-10, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
        touch(photoView, MotionEvent.ACTION_UP, 130, 90);

        // The second finger turns 30 degrees clockwise about the first; so does the photo.
        touch(photoView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photoView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 300, 100);
        // (100 + 200 cos 30°, 100 + 200 sin 30°) keeps the distance at 200 px and turns the line
        // from 0 to 30 degrees; with y growing downwards that is clockwise, and the matrix angle
        // reads +30.
        touch(photoView, MotionEvent.ACTION_MOVE, 100, 100, 100 + 200 * (float) Math.cos(Math.PI / 6),
                100 + 200 * (float) Math.sin(Math.PI / 6));
        float[] turned = matrix(photoView);
        assertEquals(30, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.1);
        // The distance between the fingers is unchanged, so the turn leaves the scale at 1.
        assertEquals(1, Math.hypot(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X]), 0.001);

        // Spreading from 300 to 6000 would be 20x: held at 10x. Then back to 300: a twentieth of that.
        pinch(photoView, 200, 300, 6000, 300);
        float[] zoomed = matrix(photoView);
        // The step from 200 to 300 already gives 1.5x, so unchecked the spread would reach 30x;
        // the cap clips it to 10, and 300 / 6000 of 10 is 0.5.
        assertEquals(0.5, Math.hypot(zoomed[Matrix.MSKEW_Y], zoomed[Matrix.MSCALE_X]), 0.001);
        // 0.5x pinched by a twentieth would be 0.025x: held at 0.1x.
        pinch(photoView, 6000, 5000, 250);
        float[] shrunk = matrix(photoView);
        // Counting the 6000 to 5000 step as well, 0.5 × 5/6 ≈ 0.417, then ÷ 20 ≈ 0.021, which is
        // below the floor.
        assertEquals(0.1, Math.hypot(shrunk[Matrix.MSKEW_Y], shrunk[Matrix.MSCALE_X]), 0.001);
    }

    /**
     * shareUri holds a file Uri, so its path is the saved file on disk.
     */
    private static File savedPicture(Imageselection editor) {
        return new File(editor.shareUri.getPath());
    }

    @Test
    public void saveWritesTheFramedPhotoAndOpensTheShareScreen() {
        Imageselection editor = open();
        tap(editor, R.id.done);
        // Right after the tap only the progress dialog shows and the strip is hidden; nothing is
        // started until the delayed save runs.
        assertTrue(editor.progressDialog.isShowing());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.scrollViewImages).getVisibility());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // One second of looper time is enough for the save to finish and hand over to the share
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(editor.progressDialog.isShowing());
        File first = savedPicture(editor);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "LuxuryPhotoFrames"), first.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(first.getPath());
        // The picture matches rootLayout in size, so it captures the editing area with the frame
        // included.
        assertEquals(editor.rootLayout.getWidth(), saved.getWidth());
        assertEquals(editor.rootLayout.getHeight(), saved.getHeight());
        assertEquals(frameColor(R.drawable.frame_1), saved.getPixel(0, 0));
        // Inside the frame: white above the photo, which starts 119 px down, and the photo below.
        assertEquals(Color.WHITE, saved.getPixel(60, 60));
        assertEquals(LEFT, saved.getPixel(60, 200));
        // The first insert the shadow resolver recorded carries the file's path in the DATA
        // column, adding it to the media store.
        assertEquals(first.getPath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        // The share screen receives the file Uri as a string under "imageToShare-uri", the key
        // ShareImage parses.
        assertEquals(Uri.fromFile(first).toString(), share.getStringExtra("imageToShare-uri"));

        // A second save makes a new file and keeps the first.
        tap(editor, R.id.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each save writes to a new file name, so earlier pictures survive.
        assertFalse(first.equals(savedPicture(editor)));
        assertTrue(first.exists() && savedPicture(editor).exists());
    }

    @Test
    public void saveWithAnotherAppInFrontDeletesThePictureInstead() throws InterruptedException {
        Imageselection editor = open();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        // The shadow task list puts another app's activity on top, as if the user had left during
        // the save.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        tap(editor, R.id.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The file goes on a background thread.
        for (int i = 0; i < 100 && savedPicture(editor).exists(); i++) {
            // Up to 100 waits of 20 ms, about two seconds in all, ending early once the file is
            // gone.
            Thread.sleep(20);
        }
        assertFalse(savedPicture(editor).exists());
        // A deleted save opens no share screen.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void loadedInterstitialShowsOnSaveAndItsCloseOpensTheShareScreen() {
        // With no app-wide interstitial, the editor loads its own.
        MyApplicationClass.interstitialAd_admob = null;
        Imageselection editor = open();
        // fill() marks the editor's own interstitial as loaded, so the save shows it instead of
        // opening the share screen at once.
        editor.interstitialAd.fill();
        tap(editor, R.id.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the interstitial was shown", editor.interstitialAd.isLoaded());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Closing the ad is what starts the share screen, with the saved Uri.
        editor.interstitialAd.close();
        assertEquals(editor.shareUri.toString(),
                shadowOf(editor).getNextStartedActivity().getStringExtra("imageToShare-uri"));

        editor.interstitialAd.fill();
        tap(editor, R.id.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A click before the close means no share screen follows.
        editor.interstitialAd.click();
        editor.interstitialAd.close();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backShowsTheExitPromptOrClosesTheRewardDialog() {
        Imageselection editor = open();
        // Back with nothing open shows the exit prompt; "no" hides it again.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.exitLayout.getVisibility());
        tap(editor, R.id.no);
        assertEquals(View.INVISIBLE, editor.exitLayout.getVisibility());

        tap(editor, R.id.imgButton2);
        // With the reward dialog open, back closes only the dialog and does not bring up the exit
        // prompt.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.adDialog.getVisibility());
        assertEquals(View.INVISIBLE, editor.exitLayout.getVisibility());

        editor.onBackPressed();
        // "yes" finishes the editor.
        tap(editor, R.id.yes);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void appWideInterstitialIsShownOnceAtOpenOrWhenItLoads() {
        // An editor that was opened and then destroyed must not react to the later load broadcast;
        // the fresh LocalBroadcastManager from setUp keeps earlier tests' receivers out.
        editorController().pause().stop().destroy();
        MyApplicationClass.interstitialAd_admob.fill();
        idle();
        assertTrue("not shown by a closed editor", MyApplicationClass.interstitialAd_admob.isLoaded());
        // An interstitial that is already loaded is shown as the editor opens.
        open();
        assertFalse("shown at open", MyApplicationClass.interstitialAd_admob.isLoaded());

        Imageselection second = open();
        // This editor opened with nothing loaded, so it shows the ad once idle delivers the load
        // broadcast, and records interstitialLoaded.
        MyApplicationClass.interstitialAd_admob.fill();
        idle();
        assertFalse("shown when it loaded", MyApplicationClass.interstitialAd_admob.isLoaded());
        assertTrue(second.interstitialLoaded);

        // Once an editor has shown it, a further load is left unshown.
        MyApplicationClass.interstitialAd_admob.fill();
        idle();
        assertTrue("not shown again", MyApplicationClass.interstitialAd_admob.isLoaded());
    }

    @Test
    public void leavingTheEditorEmptiesTheCache() throws IOException {
        ActivityController<Imageselection> controller = editorController();
        // A file inside a subfolder shows that the cache is emptied recursively, not only at its
        // top level.
        File nested = new File(app.getCacheDir(), "filtered/tmp.png");
        nested.getParentFile().mkdirs();
        nested.createNewFile();
        Imageselection editor = controller.get();
        // Destroying the editor clears the cache, recycles the source bitmap and removes every
        // child of main_rel.
        controller.pause().stop().destroy();
        assertFalse(nested.exists());
        assertTrue(editor.sourceBitmap.isRecycled());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.main_rel)).getChildCount());
    }
}
