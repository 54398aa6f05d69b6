package com.dalladex.luxuryphotoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageselectionTest {
    @Test
    public void smoke() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Imageselection.class);
        i.putExtra("image_Uri", Uri.fromFile(photo).toString());
        Imageselection editor = Robolectric.buildActivity(Imageselection.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("root " + editor.rootLayout.getMeasuredWidth() + "x" + editor.rootLayout.getMeasuredHeight()
            + " src " + editor.sourceBitmap.getWidth() + "x" + editor.sourceBitmap.getHeight());
    }
}
