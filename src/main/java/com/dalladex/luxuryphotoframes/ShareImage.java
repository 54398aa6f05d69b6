/*
 * Parses the saved picture's Uri once in onCreate and uses the same Uri both for the preview and
 * as the stream handed to the share chooser.
 */
package com.dalladex.luxuryphotoframes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture that the editor saved ("imageToShare-uri") and shares it through a chooser.
 */
public class ShareImage extends AppCompatActivity {
    public Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The key must match the one the editor writes; the test checks it carries Uri.fromFile of
        // the saved file.
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ((ImageView) findViewById(R.id.shared_image)).setImageURI(imageUri);
    }

    public void share(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/png");
        // The picture goes as EXTRA_STREAM, with the type declared as image/png.
        i.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(i, getString(R.string.share)));
    }
}
