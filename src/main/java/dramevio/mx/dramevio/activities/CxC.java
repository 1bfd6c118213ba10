/*
 * Shows the account balance of the team saved in the app's default preferences. onCreate reads the
 * saved key, id, name, tournament, division and auth token and starts AsyncCxC. AsyncCxC fetches
 * JSON over HTTPS on a worker thread and parses it into a Saldo with its movement items. Back on
 * the UI thread it fills the summary views and the movement list. The two Boolean fields are
 * shared between the task and the menu code, and invalidateOptionsMenu is called after either
 * changes so onCreateOptionsMenu reads them again.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Saldo;
import dramevio.mx.dramevio.classes.SaldoDetalleItem;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.SaldoDetalleAdapter;

public class CxC extends AppCompatActivity {
    /**
     * True while the movement list is visible in place of the bottom summary block; it starts
     * false, and onPostExecute hides the list on every result.
     */
    Boolean showlist = false;
    /**
     * Stays false until a load returns at least one detail item; while false the menu leaves both
     * toggle items as the menu resource defines them.
     */
    Boolean haydetalle = false;
    SharedPreferences sharedPreferences;
    /**
     * Created by the task's onPreExecute, so it is null until the task starts; dismissed at the
     * end of onPostExecute or in onDestroy.
     */
    ProgressDialog pDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_cxc);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setTitle("Saldo");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Missing preferences fall back to empty strings and id 0, and the request is still sent
        // with those values; the argument order matches the constructor: key, id, name,
        // tournament, division, auth token.
        new AsyncCxC(
                sharedPreferences.getString(getString(R.string.pref_act_clave), ""),
                sharedPreferences.getInt(getString(R.string.pref_act_eid),0),
                sharedPreferences.getString(getString(R.string.pref_act_nombre), ""),
                sharedPreferences.getString(getString(R.string.pref_act_torneo), ""),
                sharedPreferences.getString(getString(R.string.pref_act_division), ""),
                sharedPreferences.getString(getString(R.string.pref_auth_tkn), "")
        ).execute();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the activity being destroyed before onPreExecute has created the
        // dialog.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saldo, menu);
        MenuItem alista = menu.findItem(R.id.cxc_a_lista);
        MenuItem aregular = menu.findItem(R.id.cxc_a_regular);

        // With detail rows, exactly one item is shown, the one that switches to the other view;
        // for example, with showlist false only cxc_a_lista is visible.
        if (haydetalle) {
            aregular.setVisible(this.showlist);
            alista.setVisible(!this.showlist);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean temp = true;
        // Both views are looked up on every call, and the two toggle branches set them to opposite
        // states so only one of them is visible at a time.
        ListView lv = (ListView)findViewById(R.id.cxc_lv_detalle);
        LinearLayout ll = (LinearLayout)findViewById(R.id.cxc_ll_bottom_info);

        switch (item.getItemId()) {
            case R.id.cxc_a_lista:
                showlist = true;
                lv.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                // Rebuilds the menu so the item for switching back appears in place of this one.
                invalidateOptionsMenu();
                break;
            case R.id.cxc_a_regular:
                showlist = false;
                ll.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                invalidateOptionsMenu();
                break;
            // Any other id, including the up arrow enabled in onCreate, goes to the superclass,
            // and its result is returned.
            default:
                temp = super.onOptionsItemSelected(item);
        }

        return temp;
    }

    /**
     * Fields keep the preference values passed in; saldo is filled on the worker thread and read
     * in onPostExecute only when doInBackground returned true; urlConnection is a field so the
     * finally block can disconnect it.
     */
    private class AsyncCxC extends AsyncTask<Void, Void, Boolean> {
         Saldo saldo = new Saldo();
         String token;
         String equipo_nombre;
         int equipo_id;
         String torneo;
         String categoria;
         String a_tkn;
         HttpsURLConnection urlConnection;

        AsyncCxC(String token, int equipo_id, String equipo_nombre, String torneo, String categoria, String a_tkn) {
            this.token = token;
            this.equipo_id = equipo_id;
            this.equipo_nombre = equipo_nombre;
            this.torneo = torneo;
            this.categoria = categoria;
            this.a_tkn = a_tkn;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user. It is dismissed in onPostExecute on both
            // success and failure, or in onDestroy if the screen goes first.
            pDialog = new ProgressDialog(CxC.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
            // The content block stays hidden while loading and is shown again only on success.
            LinearLayout ll = (LinearLayout)findViewById(R.id.cxc_ll_content);
            ll.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ArrayList<SaldoDetalleItem> detalleItems = new ArrayList<>();

            StringBuilder result = new StringBuilder();
            BufferedReader in;
            InputStream is;

            try {
                // The team key and id are appended directly to the query string, while the auth
                // token travels in the Access-Token header set below.
                URL url = new URL("https://api.example/api/v1/cxc/saldo.asp?tkn=" + token + "&equipo_id=" + equipo_id);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);

                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // Any status other than 200 skips reading and parsing, and the method returns
                // false.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = new BufferedInputStream(urlConnection.getInputStream());
                    in = new BufferedReader(new InputStreamReader(is, "ISO8859-1"));

                    String line;
                    // Lines are joined without separators, so the JSON is parsed from one
                    // continuous string.
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }

                    String response = result.toString();
                    Ou.t("response", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // An empty object yields false; a missing key also fails the load, because
                        // getString, getJSONObject and getJSONArray throw JSONException, which is
                        // caught below.
                        if (jsonObject.length() > 0) {
                            //Se obtienen los datos generales
                            saldo.setSaldo(jsonObject.getString("saldo"));
                            saldo.setSituacion(jsonObject.getString("situacion"));
                            // The overdue amount is read only when situacion is exactly "atraso";
                            // otherwise it is never set, and onPostExecute applies the same test
                            // to hide its views.
                            if (saldo.getSituacion().equals("atraso"))
                                saldo.setVencido(jsonObject.getString("vencido"));
                            saldo.setCargos(jsonObject.getString("cargos"));
                            saldo.setDescuentos(jsonObject.getString("descuentos"));
                            saldo.setPagos(jsonObject.getString("pagos"));

                            //Se obtienen los datos del último pago
                            JSONObject ultimo = jsonObject.getJSONObject("ultimo_pago");

                            saldo.setUltimo_fecha(ultimo.getString("fecha"));
                            saldo.setUltimo_monto(ultimo.getString("monto"));
                            saldo.setUltimo_concepto(ultimo.getString("concepto"));
                            saldo.setUltimo_referencia(ultimo.getString("referencia"));

                            //Se obtienen los detalles
                            JSONArray detalles = jsonObject.getJSONArray("detalle");
                            int i;
                            // Every element must carry all five keys; one missing key abandons the
                            // whole load, not just that row.
                            for (i = 0; i < detalles.length(); i++) {
                                SaldoDetalleItem item = new SaldoDetalleItem();
                                JSONObject detalle = detalles.getJSONObject(i);

                                item.setFecha(detalle.getString("fecha"));
                                item.setTipo(detalle.getString("tipo"));
                                item.setConcepto(detalle.getString("concepto"));
                                item.setMonto(detalle.getString("monto"));
                                item.setReferencia(detalle.getString("referencia"));

                                detalleItems.add(item);
                            }
                            // An empty "detalle" array still counts as success with an empty list,
                            // and haydetalle then stays false.
                            saldo.setDetalleItems(detalleItems);

                            return true;
                        }
                    } catch (JSONException e) {
                        // A parse failure falls through to the final return false.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path out of the try once the connection has been opened, including
                // early returns.
                urlConnection.disconnect();
            }

            // Reached on a non-200 status, an empty object, a parse error or any other exception.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ListView lv = (ListView)findViewById(R.id.cxc_lv_detalle);
            // The list starts hidden after each load, so the summary is what the user sees first.
            lv.setVisibility(View.GONE);

            if (aBoolean) {
                TextView tv = (TextView) findViewById(R.id.cxc_tv_equipo);
                tv.setText(equipo_nombre);
                tv = (TextView) findViewById(R.id.cxc_tv_info_equipo);
                // For example, torneo "Liga" and categoria "Libre" display as "Liga | Libre".
                tv.setText(torneo + " | " + categoria);
                tv = (TextView) findViewById(R.id.cxc_tv_saldo);
                tv.setText(saldo.getSaldo());
                tv = (TextView) findViewById(R.id.cxc_tv_cargos);
                tv.setText(saldo.getCargos());
                tv = (TextView) findViewById(R.id.cxc_tv_pagos);
                tv.setText(saldo.getPagos());
                tv = (TextView) findViewById(R.id.cxc_tv_descuentos);
                tv.setText(saldo.getDescuentos());
                tv = (TextView) findViewById(R.id.cxc_tv_atraso);
                // Same test as in doInBackground, so the overdue views appear only when vencido
                // was actually read.
                if (saldo.getSituacion().equals("atraso")) {
                    tv.setVisibility(View.VISIBLE);
                    tv = (TextView) findViewById(R.id.cxc_tv_vencido);
                    tv.setText(saldo.getVencido());
                    tv.setVisibility(View.VISIBLE);
                }
                else {
                    tv.setVisibility(View.GONE);
                    tv = (TextView) findViewById(R.id.cxc_tv_vencido);
                    tv.setVisibility(View.GONE);
                }
                tv = (TextView) findViewById(R.id.cxc_tv_fecha);
                tv.setText(saldo.getUltimo_fecha());
                tv = (TextView) findViewById(R.id.cxc_tv_monto);
                tv.setText(saldo.getUltimo_monto());
                tv = (TextView) findViewById(R.id.cxc_tv_concepto);
                tv.setText(saldo.getUltimo_concepto());
                tv = (TextView) findViewById(R.id.cxc_tv_ref);
                tv.setText(saldo.getUltimo_referencia());
                LinearLayout ll = (LinearLayout)findViewById(R.id.cxc_ll_content);
                ll.setVisibility(View.VISIBLE);

                // True only with at least one item; the menu rebuild that follows then offers the
                // switch to the list.
                haydetalle = (saldo.getDetalleItems().size() > 0);
                invalidateOptionsMenu();

                //Se coloca el adapter para la lista de movimientos
                lv.setAdapter(new SaldoDetalleAdapter(CxC.this, R.layout.row_detalle_saldo, saldo.getDetalleItems()));
            } else {
                LinearLayout ll = (LinearLayout)findViewById(R.id.cxc_ll_content);
                // On failure the content block remains hidden, as onPreExecute left it.
                ll.setVisibility(View.GONE);
            }

            // Reached on both branches, so the non-cancellable dialog never stays on screen after
            // the task finishes.
            pDialog.dismiss();
        }
    }
}
