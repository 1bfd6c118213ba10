/*
 * Shows an about screen that reads the installed version name from the package manager and labels
 * it in the layout. Its button handler opens the feedback screen through an implicit intent
 * action.
 */
package dramevio.mx.dramevio.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import dramevio.mx.dramevio.R;

public class About extends AppCompatActivity {
    String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Acerca de la aplicación");
        setContentView(R.layout.lay_about);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Flag 0 asks for no extra package details, since only versionName is read. A failed
        // lookup shows "?" as the version.
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }

        TextView tv = (TextView) findViewById(R.id.about_ver);
        String ver = "Versión: ";
        tv.setText(ver + version);
    }

    /**
     * Starts whichever activity declares the FEEDBACK action, with no extras.
     */
    public void toFeedback(View v) {
        Intent fb = new Intent("dramevio.mx.dramevio.FEEDBACK");
        startActivity(fb);
    }
}
