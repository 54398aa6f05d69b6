/*
 * Sends a successful pick on to the editor as an explicit intent, with the picked Uri turned into
 * a string under "image_Uri". The editor test builds its own launch intent with the same key.
 */
package com.dalladex.luxuryphotoframes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: its one button opens the system's photo picker, and the picked photo opens in the
 * editor. A cancelled pick leaves this screen as it was.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The request code is the only thing that ties a result in onActivityResult to this picker.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void pick(View v) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold; another request code, a cancel, a missing intent or a result
        // without a Uri starts nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent i = new Intent(MainActivity.this, Imageselection.class);
            i.putExtra("image_Uri", data.getData().toString());
            startActivity(i);
        }
    }
}
