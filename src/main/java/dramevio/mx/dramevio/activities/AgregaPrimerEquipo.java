/*
 * Shows the screen prompting the user to add a first team and styles its title with a bundled
 * font. The button handler opens the add-team screen through an implicit intent.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dramevio.mx.dramevio.R;

public class AgregaPrimerEquipo extends Activity {

    /**
     * Holds the most recently created instance, assigned at the end of onCreate.
     */
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_agregar_primer_equipo);

        Typeface osl = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface osb = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        TextView tv = (TextView) findViewById(R.id.agregaEqTtl);
        tv.setTypeface(osl);
        fa = this;
    }

    public void clickBoton(View view) {
        Intent me = new Intent("dramevio.mx.dramevio.AGREGAREQUIPO");
        startActivity(me);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
