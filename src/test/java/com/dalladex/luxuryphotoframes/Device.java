/*
 * Runs the app as a scripted session outside the suite. A stack of activity controllers stands in
 * for the back stack, and every step acts on its top. After each step, settle() repeats until the
 * main looper is drained and no started or finishing activity is left to handle. Output goes only
 * to -Dout and stdout.
 */
package com.dalladex.luxuryphotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The device's part for the README's start command; not part of the test suite. Robolectric starts
 * the application class from the manifest, then this starts the launcher, answers the photo picker
 * with -Dphoto, follows each activity that the app starts or finishes, and does -Dsteps in order: a
 * view id name taps that view in the activity in front, "back" presses back, "shot" writes the
 * screen in front as a numbered PNG into -Dout. At the end the pictures that the app saved, if any,
 * are copied into -Dout too.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    /**
     * The top of the deque is the activity in front; a started screen is pushed and a finished one
     * popped.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("out", "out")).getAbsoluteFile();
        out.mkdirs();
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        int shots = 0;
        // Splits on runs of whitespace; with no -Dsteps the trimmed empty string gives one empty
        // step, which ends the loop at once.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            // The loop also stops as soon as the last screen has closed.
            if (screens.isEmpty() || step.isEmpty()) {
                break;
            }
            Activity front = front();
            if (step.equals("back")) {
                front.onBackPressed();
            } else if (step.equals("shot")) {
                // Pre-increment numbers the shots from 1: shot1.png, shot2.png and so on.
                shot(front.getWindow().getDecorView(), new File(out, "shot" + ++shots + ".png"));
            } else {
                // The step is looked up by name as an id resource of the app's own package.
                front.findViewById(front.getResources().getIdentifier(step, "id", front.getPackageName())).performClick();
            }
            settle();
            // Each step prints one line: the step, the class in front or "(closed)", and the text
            // of the latest toast.
            System.out.println(step + " | " + (screens.isEmpty() ? "(closed)" : front().getClass().getSimpleName())
                    + " | " + ShadowToast.getTextOfLatestToast());
        }
        // listFiles gives null when the folder does not exist, so a session that saved nothing
        // copies nothing.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "LuxuryPhotoFrames").listFiles();
        for (File picture : saved == null ? new File[0] : saved) {
            Files.copy(picture.toPath(), new File(out, picture.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private Activity front() {
        return screens.peek().get();
    }

    /** Runs the main looper past its delays, then does what the device would with what the app asked. */
    @SuppressWarnings("unchecked")
    private void settle() throws ClassNotFoundException {
        // runToEndOfTasks moves the looper clock past delayed tasks too, so work the app posted
        // for later runs now.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        Activity front = front();
        // getNextStartedActivity consumes the intent, so each start is handled exactly once.
        Intent started = shadowOf(front).getNextStartedActivity();
        if (started != null && Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
            // -Dphoto must be set by the time the picker opens; the answer is a file Uri to it, as
            // a picker would return.
            Uri photo = Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile());
            shadowOf(front).receiveResult(started, Activity.RESULT_OK, new Intent().setData(photo));
        } else if (started != null && started.getComponent() != null) {
            // The front screen is paused and stopped before the new one is pushed, as the platform
            // would do.
            screens.peek().pause().stop();
            // The class comes from the component name of the explicit intent; the cast is
            // unchecked.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            screens.push(Robolectric.buildActivity(type, started).setup());
        } else if (front.isFinishing()) {
            // A finishing screen is fully destroyed; if it was the last one, the session is over.
            screens.pop().pause().stop().destroy();
            if (screens.isEmpty()) {
                return;
            }
            // The screen beneath comes back through restart and resume.
            screens.peek().restart().resume();
        } else {
            return;
        }
        // Each pass may have posted new work or started something, so settle repeats until a pass
        // finds nothing to do.
        settle();
    }

    private static void shot(View screen, File file) throws IOException {
        // The decor view is drawn at its laid-out size; createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
