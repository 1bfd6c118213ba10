/*
 * Loads grouped location sketches ("croquis") from a JSON endpoint on a background task, then
 * shows a no-data panel, the items of a single group, or a list of groups, depending on how many
 * non-empty groups came back. Tapping a group calls setGrupo to list its items, and tapping an
 * item calls verCroquis to show its detail with a remote image. The activity's fields hold shared
 * state: croquises is filled by the task and read by every list handler, and enUnCroquis and
 * activo track the open detail. onBackPressed leaves the detail by rebuilding the top-level list
 * rather than closing the activity. verCroquis and onBackPressed use linkGoogleMaps, so the
 * options menu must already have been created when they run.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.GrupoCroquis;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.CroquisAdapter;
import dramevio.mx.dramevio.listadapters.CroquisGruposAdapter;

public class Croquis extends AppCompatActivity {

    /**
     * Outer list has one entry per group in the response and each inner list holds that group's
     * items; empty groups are never added, so every inner list has at least one element, which the
     * get(0) calls that read a group name rely on.
     */
    ArrayList<ArrayList<dramevio.mx.dramevio.classes.Croquis>> croquises;

    /**
     * Assigned in onCreateOptionsMenu; made visible only while a detail with non-empty coordinates
     * is shown, and hidden again on back.
     */
    MenuItem linkGoogleMaps;
    /**
     * Read from preferences and used as a path segment in every image URL built in verCroquis.
     */
    String dts;
    /**
     * Item whose detail is currently open; the map menu action reads its coordinates and labels.
     */
    dramevio.mx.dramevio.classes.Croquis activo;
    /**
     * HTTP status of the last request, written on the background thread.
     */
    int status;

    /**
     * True while the detail view is showing; onBackPressed uses it to decide between returning to
     * the list and closing the activity.
     */
    boolean enUnCroquis=false;
    /**
     * Timeouts in milliseconds: 10 s to connect and 5 s socket read timeout for the response.
     */
    int connTO=10000;
    int resTO=5000;
    /**
     * Set when the server answers 500, so onPostExecute shows the server error text instead of the
     * connection error text.
     */
    boolean err500=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_croquis);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The saved token is sent as the tkn query parameter; an absent preference yields an empty
        // string.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tkn = sharedPreferences.getString("clave_act","");
        dts = sharedPreferences.getString("dts", "");
        croquises = new ArrayList<>();

        // The task gets this activity so its progress dialog is attached to this screen.
        CroquisAsync croquisAsync=new CroquisAsync(this);
        croquisAsync.execute("https://api.service.example/get.json.asp?tr=7&tkn=" + tkn);

    }

    /**
     * Shows the items of the group at index pos of croquises, with the header showing that group's
     * name taken from its first item.
     */
    private void setGrupo(int pos){

        ListView lv = (ListView) findViewById(R.id.lvCroquis);
        LinearLayout headCr = (LinearLayout) findViewById(R.id.head_croquis);
        TextView tv = (TextView) findViewById(R.id.nombreCroquis);

        tv.setText(croquises.get(pos).get(0).getGrupo());
        headCr.setVisibility(View.VISIBLE);

        CroquisAdapter croquisAdapter = new CroquisAdapter(getApplicationContext(), R.layout.row_croquis, croquises.get(pos));
        lv.setAdapter(croquisAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from this same inner list, so the clicked row position
                // indexes the matching item.
                verCroquis(croquises.get(pos).get(position));

            }
        });
    }

    /**
     * Switches from the list to the detail view of one item and records it in activo for the map
     * action.
     */
    private void verCroquis(dramevio.mx.dramevio.classes.Croquis croquis){

        enUnCroquis=true;
        activo=croquis;
        ((ListView) findViewById(R.id.lvCroquis)).setVisibility(View.GONE);
        ScrollView sv = (ScrollView) findViewById(R.id.cnt_croquis);
        sv.setVisibility(View.VISIBLE);

        // The map action is offered only when the coordinates string is non-empty.
        if(!croquis.getCoordenadas().isEmpty()){
            linkGoogleMaps.setVisible(true);
        }

        TextView tv = (TextView) findViewById(R.id.desc_croquis);
        tv.setText(croquis.getDatos_ubicacion());

        LinearLayout headCr = (LinearLayout) findViewById(R.id.head_croquis);
        headCr.setVisibility(View.VISIBLE);
        TextView labelNombre = (TextView) findViewById(R.id.nombreCroquis);
        labelNombre.setText(croquis.getDescripcion());
        labelNombre.setVisibility(View.VISIBLE);
        TextView labelGrupo = (TextView) findViewById(R.id.grupoCroquis);
        labelGrupo.setText(croquis.getGrupo());
        labelGrupo.setVisibility(View.VISIBLE);

        final ImageView iv = (ImageView) findViewById(R.id.ivCroquis);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheInMemory(true)
                .build();
        // init runs on every detail display, on the ImageLoader singleton.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The image URL is built from the dts preference and the item's thumbnail name; the
        // browse_no_icon drawable shows while loading, for an empty URI and on failure.
        imageLoader.displayImage("http://api.service.example/img/" + dts + "/General/" + croquis.getThumbnail(), iv, options);

        // Long press saves the displayed image to external storage
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The file name is fixed, so each long press writes to the same path in a
                // "croquis" folder on external storage and replaces the earlier image.
                String filename = "prueba.png";
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "croquis" + File.separator, filename);
                // Creates the folder when absent; the false returned when it already exists is
                // ignored.
                file.getParentFile().mkdirs();
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The drawing cache captures the view as drawn, so the saved PNG is what is on
                // screen, the placeholder too if the image has not arrived yet.
                iv.setDrawingCacheEnabled(true);
                Bitmap bmp = iv.getDrawingCache();
                if (bmp != null && fOut != null) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Leaving the detail restores the same three layouts onPostExecute builds, so an item
        // opened from inside a group returns to the group list, not to that group's items.
        if(enUnCroquis){
            enUnCroquis=false;
            linkGoogleMaps.setVisible(false);
            ScrollView sv = (ScrollView) findViewById(R.id.cnt_croquis);
            sv.setVisibility(View.GONE);
            ListView lv = (ListView) findViewById(R.id.lvCroquis);
            LinearLayout errCon = (LinearLayout) findViewById(R.id.sinconexion);
            LinearLayout errVac = (LinearLayout) findViewById(R.id.nohaydatos);
            LinearLayout headCr = (LinearLayout) findViewById(R.id.head_croquis);
            TextView labelNombre = (TextView) findViewById(R.id.nombreCroquis);
            TextView labelGrupo = (TextView) findViewById(R.id.grupoCroquis);

            // No groups: only the no-data panel is shown.
            if(croquises.size()==0) {
                errCon.setVisibility(View.GONE);
                errVac.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                headCr.setVisibility(View.GONE);
            }else if(croquises.size()==1){
                // Exactly one group: its items are listed directly, with the group name in the
                // header and the separate group label hidden.
                lv.setVisibility(View.VISIBLE);
                errCon.setVisibility(View.GONE);
                errVac.setVisibility(View.GONE);
                headCr.setVisibility(View.VISIBLE);
                labelNombre.setText(croquises.get(0).get(0).getGrupo());
                labelGrupo.setVisibility(View.GONE);
                CroquisAdapter adapter=new CroquisAdapter(getApplicationContext(), R.layout.row_croquis, croquises.get(0));
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        verCroquis(croquises.get(0).get(position));
                    }
                });
            }else{
                // Several groups: one row per group with its name and item count, for example
                // groups of 3 and 5 items give two rows, and a tap on one opens it through
                // setGrupo.
                lv.setVisibility(View.VISIBLE);
                headCr.setVisibility(View.GONE);
                labelGrupo.setVisibility(View.GONE);
                ArrayList<GrupoCroquis> arrayList=new ArrayList<>();
                for(int i=0; i<croquises.size(); i++){
                    // Each group's name is read from its first item, which exists because empty
                    // groups are never stored.
                    arrayList.add(new GrupoCroquis(croquises.get(i).get(0).getGrupo(), croquises.get(i).size()));
                }
                errCon.setVisibility(View.GONE);
                errVac.setVisibility(View.GONE);
                CroquisGruposAdapter adapter=new CroquisGruposAdapter(getApplicationContext(), R.layout.row_grupos_croquis, arrayList);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setGrupo(position);

                    }
                });
            }
        }else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.croquis_menu, menu);

        // Kept in a field so detail and back handling can toggle it; it starts hidden until an
        // item with coordinates is opened.
        linkGoogleMaps = menu.findItem(R.id.gotoGoogleMap);
        linkGoogleMaps.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // Starts the map screen through an implicit intent action, passing activo's latitude,
        // longitude, description and group; activo is set whenever this item is visible.
        if (item.getItemId() == R.id.gotoGoogleMap) {
            Intent mapa=new Intent("dramevio.mx.dramevio.GOOGLEMAP");
            mapa.putExtra("lat",activo.getLat());
            mapa.putExtra("lng",activo.getLng());
            mapa.putExtra("desc",activo.getDescripcion());
            mapa.putExtra("grupo", activo.getGrupo());
            startActivity(mapa);
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Fetches and parses the groups in doInBackground, filling croquises, then onPostExecute picks
     * the layout on the UI thread from the Boolean result.
     */
    public class CroquisAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;

        public CroquisAsync(Croquis activity){
            pDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("Conectando...");
            // Not cancelable, so the user cannot dismiss the dialog while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Cleared first so croquises holds only the groups from this response.
                croquises.clear();

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(params[0]);
                HttpResponse response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();

                // Only a 200 body is parsed; every other status falls through to shut down the
                // connection and return false.
                if(status == 200){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    httpclient.getConnectionManager().shutdown();
                    JSONObject jObj = new JSONObject(data);
                    // Expects an object whose "croquis" array holds objects with "grupo" and an
                    // "items" array; a missing key or wrong type throws JSONException and the task
                    // returns false, leaving any groups parsed so far in croquises.
                    JSONArray jArr = jObj.getJSONArray("croquis");

                    for(int i=0; i<jArr.length(); i++) {
                        String grupo = jArr.getJSONObject(i).getString("grupo");
                        JSONArray jArr2 = jArr.getJSONObject(i).getJSONArray("items");
                        ArrayList<dramevio.mx.dramevio.classes.Croquis> tempALC = new ArrayList<>();

                        for (int j = 0; j < jArr2.length(); j++) {
                            JSONObject jRealObj = jArr2.getJSONObject(j);

                            dramevio.mx.dramevio.classes.Croquis croquis = new dramevio.mx.dramevio.classes.Croquis();

                            croquis.setId(jRealObj.getInt("croquis_id"));
                            croquis.setDescripcion(jRealObj.getString("descripcion"));
                            croquis.setDatos_ubicacion(jRealObj.getString("datos_ubicacion"));
                            croquis.setThumbnail(jRealObj.getString("thumbnail"));
                            croquis.setCoordenadas(jRealObj.getString("coordenadas"));
                            // The group name comes from the enclosing group object, copied onto
                            // each item so getGrupo works on any item alone.
                            croquis.setGrupo(grupo);

                            tempALC.add(croquis);
                        }

                        // Groups with no items are dropped, keeping the non-empty invariant of
                        // croquises.
                        if(!tempALC.isEmpty()){
                            croquises.add(tempALC);
                        }

                    }

                    // True even when no groups were kept; onPostExecute then shows the no-data
                    // panel.
                    return true;
                }else if(status == 500){
                    // A 500 only sets the flag for the error text; the result stays false.
                    err500=true;
                }
                httpclient.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The error text is set before looking at the result; it is only seen when the
            // connection panel is shown for a false result.
            pDialog.dismiss();
            ListView lv = (ListView) findViewById(R.id.lvCroquis);
            if(err500){
                TextView textView=(TextView)findViewById(R.id.err_conexion);
                textView.setText(getResources().getString(R.string.err_ser));
            }else{
                TextView textView=(TextView)findViewById(R.id.err_conexion);
                textView.setText(getResources().getString(R.string.err_con));
            }
            LinearLayout errCon = (LinearLayout) findViewById(R.id.sinconexion);
            LinearLayout errVac = (LinearLayout) findViewById(R.id.nohaydatos);

            if(result) {
                LinearLayout headCr = (LinearLayout) findViewById(R.id.head_croquis);
                TextView labelNombre = (TextView) findViewById(R.id.nombreCroquis);
                TextView labelGrupo = (TextView) findViewById(R.id.grupoCroquis);

                // Same three cases as in onBackPressed: no groups, one group listed directly, or
                // several groups listed by name and item count.
                if(croquises.size()==0) {
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                    headCr.setVisibility(View.GONE);
                }else if(croquises.size()==1){
                    Ou.t("croquiserr size", ""+croquises.size());
                    Ou.t("croquiserr get_0_size", "" + croquises.get(0).size());
                    Ou.t("croquiserr get_0_tostring", croquises.get(0).toString());
                    Ou.t("croquiserr tostring", croquises.toString());
                    Ou.t("croquiserr get_0_get_0_tostring", croquises.get(0).get(0).toString());
                    lv.setVisibility(View.VISIBLE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    headCr.setVisibility(View.VISIBLE);
                    labelNombre.setText(croquises.get(0).get(0).getGrupo());
                    labelGrupo.setVisibility(View.GONE);
                    CroquisAdapter adapter = new CroquisAdapter(getApplicationContext(), R.layout.row_croquis, croquises.get(0));
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            verCroquis(croquises.get(0).get(position));
                        }
                    });
                }else{
                    lv.setVisibility(View.VISIBLE);
                    headCr.setVisibility(View.GONE);
                    labelGrupo.setVisibility(View.GONE);
                    ArrayList<GrupoCroquis> arrayList=new ArrayList<>();
                    for(int i=0; i<croquises.size(); i++){
                        arrayList.add(new GrupoCroquis(croquises.get(i).get(0).getGrupo(), croquises.get(i).size()));
                    }
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    CroquisGruposAdapter adapter=new CroquisGruposAdapter(getApplicationContext(), R.layout.row_grupos_croquis, arrayList);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setGrupo(position);

                        }
                    });
                }
            }else{
                // A failed load shows the connection panel, whose text was picked above from
                // err500.
                errCon.setVisibility(View.VISIBLE);
                errVac.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            Toast.makeText(getParent(), "Error de Conexion", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }
}
