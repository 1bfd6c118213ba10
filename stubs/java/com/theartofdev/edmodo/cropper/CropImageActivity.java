// Replacement for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImageActivity):
// the library is served by no public Maven registry. This screen (its view built in code, no layout
// resource) shows the picked picture in a CropImageView with the options that CropImage.activity()
// set, and on "Recortar" saves the cropped part as a JPEG in the cache directory and returns its
// Uri. A picture that cannot be read or saved returns RESULT_OK with the error in the result.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    /** Pictures are read at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Recortar imagen");
        Intent in = getIntent();
        Bitmap bitmap;
        try {
            bitmap = load((Uri) in.getParcelableExtra(CropImage.EXTRA_SOURCE));
        } catch (Exception e) {
            finishWith(null, e);
            return;
        }

        cropView = new CropImageView(this);
        cropView.setImage(bitmap, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0), in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false));

        Button cancel = new Button(this);
        cancel.setText("Cancelar");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button crop = new Button(this);
        crop.setText("Recortar");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream s = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(s, null, o);
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
        Bitmap b;
        try (InputStream s = getContentResolver().openInputStream(uri)) {
            b = BitmapFactory.decodeStream(s, null, o);
        }
        if (b == null) throw new IOException("not a picture: " + uri);
        return b;
    }

    private void crop() {
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            finishWith(null, e);
            return;
        }
        finishWith(Uri.fromFile(out), null);
    }

    private void finishWith(Uri uri, Exception error) {
        Intent data = new Intent();
        data.setData(uri);
        if (error != null) data.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(RESULT_OK, data);
        finish();
    }
}
