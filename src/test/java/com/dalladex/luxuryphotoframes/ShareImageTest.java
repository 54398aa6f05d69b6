/*
 * Checks, under Robolectric, that the share screen shows the picture named in its start intent and
 * passes it on through a chooser. The test writes a solid magenta 40 by 30 PNG into the app's
 * files folder and hands over its file URI as a string extra. It then reads back the bitmap in the
 * image view and, after a tap on the share button, unwraps the ACTION_SEND intent that the chooser
 * carries.
 */
package com.dalladex.luxuryphotoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    @Test
    public void showsTheSavedPictureAndSharesIt() throws IOException {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        // The stream is closed before the activity is built, so the whole PNG is on disk when the
        // activity reads it during setup.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareImage.class);
        i.putExtra("imageToShare-uri", uri.toString());
        // setup() runs the activity through create, start and resume, so the picture is already in
        // the view when it returns.
        ShareImage share = Robolectric.buildActivity(ShareImage.class, i).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shared_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // (20, 15) is the middle of the 40 by 30 picture, which eraseColor filled entirely with
        // magenta.
        assertEquals(Color.MAGENTA, shown.getPixel(20, 15));

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream extra must equal the URI built above, so the activity passes on the very URI
        // it was given.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
