/*
 * Shows a full-screen interstitial whose intent supplies a toast text, a display time in
 * milliseconds and an image file name inside the app_images directory. A background thread counts
 * that time down and then opens the MYACTIVITY screen. closeAd and onPause clear the shared
 * ongoing flag, which stops the countdown so the timer does not launch the screen a second time.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.extras.Ou;

public class Ad extends Activity {

    String msg = "";
    /**
     * This default is overwritten in onCreate. Bundle.getInt yields 0 when the extra is absent, so
     * the loop is skipped and the next screen opens at once.
     */
    int time = 1500;
    /**
     * Shared with the timer thread: it stays true while the countdown may still open the next
     * screen.
     */
    boolean ongoing = true;
    String image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Ou.t("ad", "oncreate");
        ongoing = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_ad);

        msg = getIntent().getExtras().getString("txt");
        time = getIntent().getExtras().getInt("time");
        image = getIntent().getExtras().getString("img");



        ImageView adimg = (ImageView) findViewById(R.id.ad_img);
        try {
            // The path is the parent of the files directory plus /app_images/<image>. A missing
            // file raises FileNotFoundException, an IOException, so the launcher icon is shown
            // instead.
            File f = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", image);
            Ou.t("imgloc", f.getPath());
            FileInputStream fis = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(fis);
            fis.close();
            adimg.setImageBitmap(b);
        } catch (IOException e) {
            adimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            e.printStackTrace();
        }

        if (!msg.isEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

        Thread timer = new Thread() {
            public void run() {
                try {
                    Ou.t("time", "" + time);
                    // The countdown runs in 50 ms steps, so a time of 1500 gives at most 30
                    // iterations, about 1.5 s. It ends early once ongoing turns false.
                    while (time > 0 && ongoing) {
                        time -= 50;
                        sleep(50);
                        Ou.t("timer", "" + time);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs after an interruption; the ongoing check
                    // prevents a second launch after closeAd or onPause.
                    Intent intent = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                    if (ongoing) {
                        try {
                            Ou.t("exiting", "ad");
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        } catch (Exception e) {
                            Ou.e("errortransition", e.toString());
                            startActivity(intent);
                        }
                    }

                }
            }
        };
        timer.start();

    }

    public void closeAd(View v) {
        ongoing = false;
        Intent intent = new Intent("dramevio.mx.dramevio.MYACTIVITY");
        try {
            Ou.t("exiting", "ad");
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception e) {
            Ou.e("errortransition", e.toString());
            startActivity(intent);
        }
    }

    /**
     * Leaving the screen stops the countdown and finishes the activity, so back navigation does
     * not return to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ongoing = false;
        finish();

    }
}
