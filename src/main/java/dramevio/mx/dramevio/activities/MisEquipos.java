/*
 * Lists the teams stored in the local database and lets the user open, activate or delete one.
 * onCreate and onResume both load every team from EquiposDataSource into values and bind a new
 * EquiposAdapter to the list. A tap opens the detail screen with the team's id. A long press opens
 * a menu whose options depend on whether the row matches the "activo" id in default shared
 * preferences. Deleting goes through a confirmation dialog into eliminar, which removes the team's
 * picture, tells the server in the background, deletes the row and reassigns or clears the
 * active-team preferences. The data source is opened in onResume and closed in onPause, so
 * database calls from the dialogs depend on the activity being resumed.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.EquiposAdapter;

public class MisEquipos extends AppCompatActivity {

    /**
     * Set in onCreate to the instance being created; eliminar finishes through it alongside
     * MyActivity.fa.
     */
    public static Activity fa;
    private EquiposDataSource datasource;
    /**
     * Rows currently shown. The click listeners map a list position straight to values.get(i), so
     * this list must be replaced together with the adapter, as onResume does.
     */
    List<Equipo> values = new ArrayList<Equipo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // enable the caret on the action bar so we can go "back"
            ab.setDisplayHomeAsUpEnabled(true);
        }
        fa = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mis_eqs);

        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        values = datasource.getAllEquipos();
        ListView lv = (ListView) findViewById(R.id.listView);

        EquiposAdapter adapter = new EquiposAdapter(getApplicationContext(), R.layout.row_equipo, values);
        lv.setAdapter(adapter);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                longClickEquipo(values.get(i));
                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                clickEquipo(values.get(position));
            }
        });

    }

    /**
     * The menu index meaning depends on the branch. For the active team only "Eliminar" is shown,
     * at index 0. Otherwise index 0 activates and index 1 deletes. For example, with active id 5,
     * a long press on team 7 offers both options.
     */
    private void longClickEquipo(Equipo e) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int idAct = sharedPref.getInt("activo", 0);
        final int eID = e.geteID();

        final AlertDialog.Builder alertDialogb = new AlertDialog.Builder(this);
        alertDialogb.setTitle(e.getNombre());

        if (eID == idAct) {
            CharSequence arr[] = new CharSequence[]{"Eliminar"};
            alertDialogb.setItems(arr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            eliminaEquipo(eID);
                            break;
                    }
                }
            });
        } else {
            CharSequence arr[] = new CharSequence[]{"Activar", "Eliminar"};
            alertDialogb.setItems(arr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            setActivo(eID);
                            break;

                        case 1:
                            eliminaEquipo(eID);
                            break;

                    }
                }
            });
        }

        AlertDialog alertDialog = alertDialogb.create();
        alertDialog.show();
        // Runs after show() because the title and divider views are only in the dialog's decor
        // view once it is shown.
        brandAlertDialog(alertDialog);
    }

    /**
     * Finds the framework's title and divider views by id name in the "android" package. If a name
     * is absent, getIdentifier returns 0, findViewById yields null and the NullPointerException is
     * caught and printed, which leaves the default dialog look.
     */
    private static void brandAlertDialog(AlertDialog dialog) {
        try {
            // Get resources
            Resources resources = dialog.getContext().getResources();

            // Look up the framework's dialog title view by its id name
            int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
            alertTitle.setTextColor(resources.getColor(R.color.black_text));

            // Look up the framework's title divider view by its id name
            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
            titleDivider.setBackgroundColor(resources.getColor(R.color.primario));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clickEquipo(Equipo e) {
        // Opens the detail screen through an implicit action string and passes the team id in the
        // extra "eID".
        Intent me = new Intent("dramevio.mx.dramevio.EQUIPODETAIL");
        me.putExtra("eID", e.geteID());
        startActivity(me);
    }

    public void agregaEquipo(View view) {
        // The new team appears in the list on return because onResume reloads it.
        Intent me = new Intent("dramevio.mx.dramevio.AGREGAREQUIPO");
        me.putExtra("refresh", true);
        startActivity(me);
    }

    @Override
    protected void onResume() {
        // Reopens the data source that onPause closed. It then rebinds a fresh adapter, so teams
        // added or changed on other screens show up. values is reassigned before the adapter is
        // built, so click positions stay aligned.
        datasource.open();
        values = datasource.getAllEquipos();
        EquiposAdapter adapter = new EquiposAdapter(getApplicationContext(), R.layout.row_equipo, values);
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    private void eliminaEquipo(final int eID) {
        // eliminar only runs from the dialog's confirm listener; dismissing the dialog deletes
        // nothing.
        new DialogAlerta().eliminarDialog(this, "Eliminar equipo?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eliminar(eID);
            }
        });
    }


    public void eliminar(final int eID) {
        // getEquipo must find this id, because the returned team's key and id build the file name,
        // the requests and the preference values below.
        Equipo equipo = datasource.getEquipo(eID);

        // The picture lives in an "app_images" folder beside the files directory, named
        // pic_<clave>_<id>.jpg. For example, key "abc" with id 7 gives pic_abc_7.jpg. If the file
        // is absent, delete() simply returns false.
        File f = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
        boolean deleted = f.delete();

        try {
            URL url = new URL("http://api.teamhub.example/push_notifications_delete.asp?eq=" + equipo.geteID());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("DELETE");
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Key and id are passed as strings; deleteFirebase reads them as info[0] and info[1] off
        // the UI thread.
        new deleteFirebase().execute(equipo.getClave(), "" + equipo.geteID());

        datasource.deleteEquipo(equipo);
        // Fetched after the delete, so the list holds only the remaining teams.
        List<Equipo> list = datasource.getAllEquipos();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int idAct = sharedPreferences.getInt("activo", 0);

        // Preferences change only when the deleted team was the active one.
        if (idAct == equipo.geteID()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // With no teams left, the active id is reset to 0 and the text keys to empty. The
            // first-team screen is started with flags that clear the back stack into a new task,
            // and both this screen and MyActivity are finished. The return skips the toast and
            // restart below.
            if (list.size() == 0) {
                editor.putInt("activo", 0);
                editor.putString("menu_act", "");
                editor.putString("clave_act", "");
                editor.putString("dts", "");
                editor.putString("nom_act", "");
                editor.putString("dep_act", "");
                editor.apply();
                Intent me = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
                me.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(me);
                fa.finish();
                MyActivity.fa.finish();

                finish();
                return;
            } else {
                // Otherwise the first remaining team becomes active, and each of its fields is
                // copied into the preference keys used for the active team.
                editor.putString("nom_act", list.get(0).getNombre());
                editor.putString("dep_act", list.get(0).getIdDeporte());
                editor.putInt("activo", list.get(0).geteID());
                editor.putString("menu_act", list.get(0).getMenu());
                editor.putString("clave_act", list.get(0).getClave());
                editor.putString("dts", list.get(0).getDts());
                editor.putString("grp_act", list.get(0).getGrupo());
                editor.putString("div_act", list.get(0).getDiv());
                editor.putString("tor_act", list.get(0).getTor());
                finish();
                MyActivity.fa.finish();
                Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                startActivity(me);
                editor.apply();
            }
        }

        // Reached after deleting a non-active team, and also after the reassign branch. finish
        // plus starting its own intent recreates this screen so the list reloads.
        Toast.makeText(MisEquipos.this, "Se eliminó el equipo: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();

        finish();
        startActivity(getIntent());
    }

    public void setActivo(final int eID) {
        Equipo equipo = datasource.getEquipo(eID);

        // The switch of the active team itself is delegated to EquipoActivo.cambiar.
        EquipoActivo.cambiar(getApplicationContext(), equipo, false, false);

        Toast.makeText(MisEquipos.this, "Cambio de equipo activo a: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();

        postcnt(equipo.getClave());

        // Both this screen and MyActivity are finished. MYACTIVITY is then started with "refresh"
        // true, so the main screen is rebuilt for the new active team.
        finish();
        MyActivity.fa.finish();
        Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
        me.putExtra("refresh", true);
        startActivity(me);
    }

    protected void postcnt(String token) {
        // Runs logger in the background. Nothing reads its Boolean result because logger has no
        // onPostExecute.
        logger asyncTask = new logger();
        asyncTask.execute(token);
    }

    /**
     * Expects the team key in info[0] and the team id in info[1]. The stored "uuid" falls back to
     * "error_uuid" when unset. The preferences field is initialized when the task is constructed
     * on the UI thread, before doInBackground runs.
     */
    public class deleteFirebase extends AsyncTask<String, Void, Boolean> {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        @Override
        protected Boolean doInBackground(String... info) {
            try {
                URL url = new URL("https://api.teamhub.example/push_notifications_delete.asp?tkn=" + info[0] + "&eid=" + info[1] + "&uuid=" + sharedPreferences.getString("uuid", "error_uuid"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                int code = conn.getResponseCode();
                conn.disconnect();
                // Only HTTP 200 counts as success. An IOException while connecting or reading the
                // code returns false.
                return code == 200;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread; the outcome is only logged and the screen does not change.
            if (aBoolean) {
                Ou.t("firebase", "equipo eliminado");
            } else {
                Ou.e("firebase", "error eliminando equipo");
            }
        }
    }

    public class logger extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... info) {
            // No request method is set, so the default GET is used, and getResponseCode opens the
            // connection itself. Any status other than 200, or an IOException, ends in false.
            try {
                URL url = new URL("https://api.teamhub.example/log.activity.asp?tkn=" + info[0] + "&tso=1&ta=2");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code == HttpURLConnection.HTTP_OK)
                    return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
