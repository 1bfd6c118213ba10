/*
 * Shows a team's account statement: balance, charges, payments, discounts, overdue amount, last
 * payment and a list of detail movements. onCreateView and onStart read the active team and the
 * user's access token from the default shared preferences and hand them to AsyncCxC. Its
 * doInBackground makes an HTTPS GET, fills a Saldo and a set of error flags, and onPostExecute
 * fills the views or shows one error layout. The fields showlist, haydetalle and escapitan are
 * written by the task and the menu handler and read by onCreateOptionsMenu, which each
 * invalidateOptionsMenu call makes run again. The two menu items switch between the summary block
 * and the detail ListView.
 */
package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * Pantalla de estado de cuenta
 */
public class FragSaldos extends Fragment {

    //Instancias de shared prefs
    SharedPreferences sharedPreferences; // preferencias

    /**
     * Inflated layout; every view lookup in the menu handler and the task goes through it, so it
     * is assigned before the first task is started.
     */
    View rootView;

    /**
     * True while the detail list is visible; onCreateOptionsMenu then offers the opposite toggle,
     * and every finished load sets it back to false.
     */
    Boolean showlist = false; // auxiliar que indica si se muestra lista o
    // solo ultimo cargo en cliente
    Boolean haydetalle = false; // detecta si hay detalle de estado de cuenta
    // para mostrar
    // menu en toolbar

    boolean created = false;

    /**
     * Set true only when a balance was parsed and false on every other outcome; while false,
     * onCreateOptionsMenu hides both toggle items.
     */
    boolean escapitan = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Agregar menu de toolbar
        setHasOptionsMenu(true);
        // Inflated before the task starts, because onPreExecute already looks up cxc_ll_content in
        // rootView.
        rootView = inflater.inflate(R.layout.lay_cxc, container, false);

        // Obtener instancia de sharedprefs
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Missing preferences fall back to "" or 0; an empty auth token makes the task skip the
        // request and show the captain-login layout instead.
        new AsyncCxC(
                sharedPreferences.getString(getString(R.string.pref_act_clave), ""),
                sharedPreferences.getInt(getString(R.string.pref_act_eid), 0),
                sharedPreferences.getString(getString(R.string.pref_act_nombre), ""),
                sharedPreferences.getString(getString(R.string.pref_act_torneo), ""),
                sharedPreferences.getString(getString(R.string.pref_act_division), ""),
                sharedPreferences.getString(getString(R.string.pref_auth_tkn), "")).execute();

        // Marks that the view and sharedPreferences exist, which onStart needs before it can build
        // a request.
        created = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Preferences are read again on each start, so values stored while the fragment was
        // stopped, such as a new access token, go into the next request.
        if (created) {
            // ejecutar solicitud en backend
            new AsyncCxC(
                    sharedPreferences.getString(getString(R.string.pref_act_clave), ""),
                    sharedPreferences.getInt(getString(R.string.pref_act_eid), 0),
                    sharedPreferences.getString(getString(R.string.pref_act_nombre), ""),
                    sharedPreferences.getString(getString(R.string.pref_act_torneo), ""),
                    sharedPreferences.getString(getString(R.string.pref_act_division), ""),
                    sharedPreferences.getString(getString(R.string.pref_auth_tkn), "")).execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // crear menu
        inflater.inflate(R.menu.saldo, menu);

        // Both items come from the saldo menu resource and are shown or hidden below; neither
        // lookup is checked for null.
        MenuItem alista = menu.findItem(R.id.cxc_a_lista);
        MenuItem aregular = menu.findItem(R.id.cxc_a_regular);

        // alternar entre vistas de estado de cuenta
        if (haydetalle) {
            // With detail present exactly one toggle is visible: if the list is showing, only
            // "regular" is offered, otherwise only "lista"; without detail the items keep their
            // inflated visibility.
            aregular.setVisible(showlist);
            alista.setVisible(!showlist);
        }
        // esconder botones si no son capitan
        if (escapitan == false) {
            // Runs after the detail check, so a load that did not parse a balance hides both items
            // whatever haydetalle holds.
            aregular.setVisible(false);
            alista.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the two toggle items; any other item's result comes from the superclass.
        boolean bandera = true;

        // referencia a vistas a mostrar/esconder
        ListView lv = rootView.findViewById(R.id.cxc_lv_detalle);
        // The summary block with the last payment; it and the ListView are always set to opposite
        // visibilities.
        LinearLayout ll = rootView.findViewById(R.id.cxc_ll_bottom_info);

        switch (item.getItemId()) {
            case R.id.cxc_a_lista:
                showlist = true;

                // mostrar lista y esconde ultimo cargo del cliente
                lv.setVisibility(View.VISIBLE);
                // GONE rather than INVISIBLE, so the list can take the space the summary used.
                ll.setVisibility(View.GONE);

                // refrescar menu
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.cxc_a_regular:
                showlist = false;

                // mostrar ultimo cargo del cliente y esconde lista
                ll.setVisibility(View.VISIBLE);
                // Mirror of the list case; invalidateOptionsMenu then swaps which toggle is
                // visible.
                lv.setVisibility(View.GONE);

                // refrescar menu
                getActivity().invalidateOptionsMenu();
                break;
            default:
                bandera = super.onOptionsItemSelected(item);
                break;
        }
        return bandera;
    }

    /**
     * Loads the statement for one team. The constructor decides whether a request is made at all;
     * doInBackground only sets fields, and onPostExecute reads them on the UI thread to pick one
     * of four outcomes: data, no captain, suspended (401), no data (empty object) or connection
     * error.
     */
    private class AsyncCxC extends AsyncTask<Void, Void, Boolean> {

        // Conexion
        ProgressDialog pDialog; // Dialogo de espera
        /**
         * Kept as a field so the finally block can disconnect it after any exit from the try.
         */
        HttpsURLConnection urlConnection; // Objeto de conexion
        /**
         * Set only for HTTP 500; it changes the error text, not which layout is shown.
         */
        boolean err500 = false; // auxiliar de estatus de servicio
        /**
         * Set only for HTTP 401; onPostExecute gives it priority over the other errors.
         */
        boolean err_susp = false; // auxiliar de estatus de servicio
        /**
         * Set when the 200 response is an empty JSON object.
         */
        boolean err_vac = false; // hubo error al regresar dato
        /**
         * Cleared here for an empty access token, or in doInBackground when the service answers
         * code 10; while false onPostExecute shows the captain layout.
         */
        boolean capitan = true; // auxiliar que chequea si es capitan
        /**
         * Filled only on the success path; onPostExecute reads it only when the task returned
         * true.
         */
        Saldo saldo = new Saldo(); // objeto de saldo
        String token, equipo_nombre, torneo, categoria, a_tkn;

        int equipo_id;

        /**
         * Constructor de async task
         *
         * @param token        autenticacion del backend
         * @param equipo_id    identificador del equipo
         * @param equipo_nombre nombre del equipo
         * @param torneo       nombre del torneo
         * @param categoria    nombre de categoria
         * @param a_tkn        autenticacion del usuario/capitan
         */

        AsyncCxC(String token, int equipo_id, String equipo_nombre, String torneo, String categoria, String a_tkn) {
            this.token = token;
            this.equipo_id = equipo_id;
            this.equipo_nombre = equipo_nombre;
            this.torneo = torneo;
            this.categoria = categoria;
            this.a_tkn = a_tkn;
            // si access token es vacio no se es capitan
            if (a_tkn.equals("")) capitan = false;

        }

        // Dialogo de espera
        @Override
        protected void onPreExecute() {
            // Non-cancelable dialog shown for the whole request; onPostExecute dismisses it at its
            // end.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
            // MENSAJE DE CARGA
            LinearLayout ll = rootView.findViewById(R.id.cxc_ll_content);
            // The content block stays hidden until a successful load makes it visible again.
            ll.setVisibility(View.GONE);
        }

        // Llamada a servicio
        @Override
        protected Boolean doInBackground(Void... params) {

            ArrayList<SaldoDetalleItem> detalleItems = new ArrayList<>(); //lista de detalles de saldos
            String response; // cadena de respuesta
            JSONObject jObject;
            StringBuilder result = new StringBuilder();// objeto resultado de respuesta
            // Without a captain token no connection is opened; control falls to the final return
            // false with capitan already false.
            if (capitan) { // solo si es capitan intentar leer request
                try {
                    // The league key goes in as tkn and the team id as equipo_id; the user's token
                    // is sent as the Access-Token header instead.
                    URL url = new URL("https://consola.ligas.example/api/v1/cxc/saldo.asp?tkn=" + token + "&equipo_id=" + equipo_id);
                    Ou.t("request", url.toString());
                    urlConnection = (HttpsURLConnection) url.openConnection();

                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Access-Token", a_tkn);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    Ou.t("saldos response", "" + urlConnection.getResponseCode() + " - " + urlConnection.getResponseMessage());

                    // Only a 200 body is parsed; 500 and 401 set their flags, and any other code
                    // sets none, which onPostExecute shows as a connection error.
                    if (urlConnection.getResponseCode() == 200) {
                        // leer respuesta del servicio
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        // The body is decoded as ISO-8859-1 and lines are joined without
                        // separators, which JSON parsing does not need.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        response = result.toString();
                        Ou.t("response", response);
                        try {
                            jObject = new JSONObject(response);
                            // An empty object such as {} counts as "no data" rather than as a
                            // failure.
                            if (jObject.length() > 0) {
                                // The "saldo" key marks a full statement; every other key read
                                // below is then required, and a missing one throws JSONException,
                                // leaving all flags clear, so the connection error layout appears.
                                if (jObject.has("saldo")){
                                    // guardar valores en objeto de saldo
                                    saldo.setSaldo(jObject.getString("saldo"));
                                    saldo.setSituacion(jObject.getString("situacion"));

                                    // Si saldo esta vencido recuperar monto
                                    if (saldo.getSituacion().equals("atraso"))
                                        saldo.setVencido(jObject.getString("vencido"));

                                    saldo.setCargos(jObject.getString("cargos"));
                                    saldo.setDescuentos(jObject.getString("descuentos"));
                                    saldo.setPagos(jObject.getString("pagos"));
                                    JSONObject ultimopago = jObject.getJSONObject("ultimo_pago");
                                    saldo.setUltimo_fecha(ultimopago.getString("fecha"));
                                    saldo.setUltimo_monto(ultimopago.getString("monto"));
                                    saldo.setUltimo_concepto(ultimopago.getString("concepto"));
                                    saldo.setUltimo_referencia(ultimopago.getString("referencia"));
                                    // Each detail entry needs all five string fields; the list may
                                    // be empty, which later leaves haydetalle false.
                                    JSONArray jArray = jObject.getJSONArray("detalle");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        SaldoDetalleItem item = new SaldoDetalleItem();
                                        JSONObject dObj = jArray.getJSONObject(i);
                                        item.setFecha(dObj.getString("fecha"));
                                        item.setTipo(dObj.getString("tipo"));
                                        item.setConcepto(dObj.getString("concepto"));
                                        item.setMonto(dObj.getString("monto"));
                                        item.setReferencia(dObj.getString("referencia"));
                                        detalleItems.add(item);
                                    }
                                    saldo.setDetalleItems(detalleItems);
                                    // Set before returning so the menu refresh in onPostExecute
                                    // shows the toggles.
                                    escapitan=true;
                                    return true;
                                } else if (jObject.has("code")){
                                    // Only code 10 is handled: it clears capitan so the login
                                    // prompt is shown; any other code leaves every flag clear and
                                    // ends as a connection error.
                                    int id=jObject.getInt("code");
                                    /*
                                    ID VALOR
                                    10 NO ES CAPITAN
                                     */
                                    if (id==10) {
                                        // el usuario no esta en la lista de capitanes
                                        capitan=false;
                                    }
                                }
                            } else {
                                // Lets onPostExecute show the "no data" layout instead of the
                                // connection error.
                                err_vac = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (urlConnection.getResponseCode() == 500) {
                        err500 = true;
                    } else if (urlConnection.getResponseCode() == 401) {
                        err_susp = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on the successful return as well as after any exception.
                    urlConnection.disconnect();
                }


            }
            // Reached by every path that did not return true, including the skipped request for
            // non-captains.
            escapitan = false;
            return false;
        }

        // Poblar vista
        @Override
        protected void onPostExecute(Boolean bandera) {
            // Detached: the activity went (turned or closed) while this ran, and took the dialog's window with it.
            if (getActivity() == null) return;
            // Rebuilds the menu so it reflects the escapitan value just written by doInBackground.
            getActivity().invalidateOptionsMenu(); //refrescar menu

            // lista
            ListView lv = rootView.findViewById(R.id.cxc_lv_detalle);
            // Every load starts on the summary: the list hidden, the last payment shown.
            lv.setVisibility(View.GONE);
            // Every load starts on the summary: list hidden, last payment visible, showlist false.
            rootView.findViewById(R.id.cxc_ll_bottom_info).setVisibility(View.VISIBLE);
            showlist = false;

            // Layouts de error
            LinearLayout errSusp = rootView.findViewById(R.id.susp);
            // These four layouts are the error views; at most one is made visible per load.
            LinearLayout errCon = rootView.findViewById(R.id.sinconexion);
            LinearLayout errVac = rootView.findViewById(R.id.nohaydatos);
            LinearLayout laysincapitan = rootView.findViewById(R.id.sincapitan);

            // On success, the captain, suspension, connection and "no data" layouts are hidden.
            if (bandera) { // datos recibidos

                //ocultar layout de error
                laysincapitan.setVisibility(View.GONE);
                errSusp.setVisibility(View.GONE);
                errCon.setVisibility(View.GONE);
                errVac.setVisibility(View.GONE);

                // poblar nombre y datos del equipo
                TextView tv = rootView.findViewById(R.id.cxc_tv_equipo);
                tv.setText(equipo_nombre);
                TextView tv1 = rootView.findViewById(R.id.cxc_tv_info_equipo);
                // Example: torneo "Apertura" and categoria "Libre" show as "Apertura - Libre".
                tv1.setText(torneo + " - " + categoria);

                // Datos del estado de cuenta
                TextView tv2 = rootView.findViewById(R.id.cxc_tv_saldo);
                tv2.setText(saldo.getSaldo());
                TextView tv3 = rootView.findViewById(R.id.cxc_tv_cargos);
                tv3.setText(saldo.getCargos());
                TextView tv4 = rootView.findViewById(R.id.cxc_tv_pagos);
                tv4.setText(saldo.getPagos());
                TextView tv5 = rootView.findViewById(R.id.cxc_tv_descuentos);
                tv5.setText(saldo.getDescuentos());

                // mostrar/esconder saldo vencido
                TextView tv6 = rootView.findViewById(R.id.cxc_tv_atraso);
                // Overdue label and amount appear only for situacion "atraso", the only case in
                // which "vencido" was read.
                if (saldo.getSituacion().equals("atraso")) {
                    tv6.setVisibility(View.VISIBLE);
                    TextView tv7 = rootView.findViewById(R.id.cxc_tv_vencido);
                    tv7.setText("Saldo vencido: " + saldo.getVencido());
                    tv7.setVisibility(View.VISIBLE);
                } else {
                    tv6.setVisibility(View.GONE);
                    TextView tv7 = rootView.findViewById(R.id.cxc_tv_vencido);
                    tv7.setVisibility(View.GONE);
                }

                // Poblar ultimo pago
                TextView tv8 = rootView.findViewById(R.id.cxc_tv_fecha);
                tv8.setText(saldo.getUltimo_fecha());
                TextView tv9 = rootView.findViewById(R.id.cxc_tv_monto);
                tv9.setText(saldo.getUltimo_monto());
                TextView tv10 = rootView.findViewById(R.id.cxc_tv_concepto);
                tv10.setText(saldo.getUltimo_concepto());
                TextView tv11 = rootView.findViewById(R.id.cxc_tv_ref);
                tv11.setText(saldo.getUltimo_referencia());

                // Reveals the content hidden in onPreExecute.
                LinearLayout ll = rootView.findViewById(R.id.cxc_ll_content);
                ll.setVisibility(View.VISIBLE);

                // aviso de que existe lista para mostrar
                haydetalle = saldo.getDetalleItems().size() > 0;

                // redibujar menu
                getActivity().invalidateOptionsMenu();

                // Poblar lista
                lv.setAdapter(new SaldoDetalleAdapter(getActivity(),
                        R.layout.row_detalle_saldo, saldo.getDetalleItems())); // adaptador de lista

            } else { // no hay datos
                // Content stays hidden on every failed outcome.
                LinearLayout ll = rootView.findViewById(R.id.cxc_ll_content);
                ll.setVisibility(View.GONE);

                // NO HAY CAPITAN
                // El usuario no esta marcado como capitan
                if (!capitan) {
                    //mostrar layout de sin capitan
                    laysincapitan.setVisibility(View.VISIBLE);
                    // Opens the captain login through its intent action; when the user returns,
                    // onStart reloads with the preference values stored by then.
                    Button but = rootView.findViewById(R.id.saldo_btn_soycapitan);
                    but.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent tent = new Intent("dramevio.mx.dramevio.LOGINCAPITAN");
                            startActivity(tent);
                        }
                    });
                } else {
                    // Existe un error de conexion
                    // cambiar texto segun error
                    if (err500) {
                        // The error text is set on both branches: err_ser for HTTP 500, err_con
                        // otherwise.
                        TextView tv = rootView.findViewById(R.id.err_conexion);
                        tv.setText(getActivity().getResources().getString(R.string.err_ser));
                    } else {
                        TextView tv = rootView.findViewById(R.id.err_conexion);
                        tv.setText(getActivity().getResources().getString(R.string.err_con));
                    }
                    // Priority is 401, then empty object, then connection; e.g. an HTTP 404 sets
                    // no flag and shows the connection layout with the err_con text.
                    if (err_susp) {
                        errVac.setVisibility(View.GONE);
                        errSusp.setVisibility(View.VISIBLE);
                        errCon.setVisibility(View.GONE);
                    } else if (err_vac) {
                        errVac.setVisibility(View.VISIBLE);
                        errCon.setVisibility(View.GONE);
                        errSusp.setVisibility(View.GONE);
                    } else {
                        errVac.setVisibility(View.GONE);
                        errCon.setVisibility(View.VISIBLE);
                        errSusp.setVisibility(View.GONE);
                    }
                }
            }
            // Dismissed after the views are updated, so the dialog covers the whole refresh.
            pDialog.dismiss();  // cerrar dialogo de progreso
        }
    }
}
