/*
 * Loads and shows the active team's roster. onCreateView inflates the layout and reads the team id
 * and key from default shared preferences. onStart then calls init, which reads the access token
 * and launches RosterAsync. RosterAsync POSTs the team id over HTTPS and parses the JSON reply
 * into lists of active and inactive Jugador objects plus a captain flag. The err500, err_susp and
 * is_capitan fields are written on the background thread and read in onPostExecute on the UI
 * thread, which then shows exactly one of the empty, suspended, no-connection or tabbed roster
 * panels and sets what the add button does.
 */
package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.RosterViewPagerAdapter;

public class FragRoster extends Fragment {

    //flags
    boolean err500=false,err_susp=false;

    //bundle temp
    Bundle mSavedState;

    //layoutinflaters
    ViewGroup mContainer;
    LayoutInflater mInflater;

    View rootView;   //vista para este objeto
    /**
     * Defaults to 0 when the "activo" preference is missing; it is sent as the equipo_id form
     * field of the roster request.
     */
    int eID;    //id del equipo activo

    /**
     * Set by doInBackground from the reply's is_capitan integer (1 means true); init does not
     * reset it, so it keeps its last value until a reply is parsed.
     */
    boolean is_capitan=false;   // si la persona es capitan/entrenador

    /**
     * Read again on every init and sent as the Access-Token request header; it is an empty string
     * when the preference is absent.
     */
    String auth_tkn;    //token de acceso
    SharedPreferences sharedPreferences;

    /**
     * Sent unencoded as the tkn query parameter of the roster URL; it is empty when "clave_act" is
     * unset.
     */
    String clave;   //clave de equipo

    //onCreateView de este fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mInflater=inflater;
        mContainer=container;
        mSavedState=savedInstanceState;

        //inicializar vista
        rootView = inflater.inflate(R.layout.lay_roster, container,false); //frame

        //obtener sharedpre
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        //id de equipo activo
        eID=sharedPreferences.getInt("activo",0);
        clave=sharedPreferences.getString("clave_act","");

        // Loading is not started here but in onStart, because init needs rootView and
        // sharedPreferences, which are assigned just above.
        return rootView;
    }

    /**
     * Opens the player edit screen through an implicit action string; the captain's add-button
     * listener in onPostExecute builds the same intent inline.
     */
    private void agregaJugador(){

        Intent me=new Intent("dramevio.mx.dramevio.JUGADOREDIT");
        startActivity(me);

    }


    /**
     * Prepares one roster load: it clears both error flags and starts a new task, then fills the
     * team header from preferences. The task runs asynchronously, so the header text is set before
     * any roster data arrives.
     */
    private void init(){
        Ou.t("init","here");

        auth_tkn=sharedPreferences.getString(getResources().getString(R.string.pref_auth_tkn),"");

        // Each load reports only its own errors.
        err500=false;err_susp=false;

        RosterAsync rsa=new RosterAsync();
        // The order matters: doInBackground reads params[0] as the URL key, params[1] as the team
        // id and params[2] as the token.
        String[] params=new String[]{clave,eID+"",auth_tkn};
        rsa.execute(params);

        //nombre equipo
        TextView eq=(TextView)rootView.findViewById(R.id.nombreEquipo);
        // Falls back to "nope" when no active team name is stored.
        eq.setText(sharedPreferences.getString("nom_act","nope"));

        TextView eq2=(TextView)rootView.findViewById(R.id.infoEquipo);
        // For example, division "Primera" and group "A" give the text "Primera - A".
        eq2.setText(sharedPreferences.getString("div_act","nope")+ " - " + sharedPreferences.getString("grp_act","nope"));

        //ocultar error suspendido
        rootView.findViewById(R.id.susp).setVisibility(View.GONE);

    }

    //desuspender todas los errores al iniciar
    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this fragment from another screen fetches the
        // roster and header again.
        init();
    }


    //RosterAsync - query de roster
    public class RosterAsync extends AsyncTask<String,Void,Boolean> {

        /**
         * Created in onPreExecute and dismissed in either onPostExecute or onCancelled.
         */
        ProgressDialog pDialog;
        /**
         * Held as a field so the finally block can disconnect it whichever path the request takes.
         */
        HttpsURLConnection urlConnection;

        //arreglos de activos/inactivos
        ArrayList<Jugador> activostemp=new ArrayList<>();
        /**
         * These lists belong to one task instance; an AsyncTask can execute only once, so each
         * init builds a new task with empty lists.
         */
        ArrayList<Jugador> inactivostemp=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            // Non-cancelable, so the screen stays blocked until the task reports back.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try{

                String surl="https://consola.ligas.example/api/v1/roster/roster_list.asp?tkn="+params[0];
                URL url=new URL(surl);

                Ou.t("request roster",surl);

                urlConnection=(HttpsURLConnection)url.openConnection();
                urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token",params[2]);
                // The body is form-encoded; setDoOutput must be called before getOutputStream or
                // the write fails.
                urlConnection.setRequestMethod("POST");
                Ou.t("request method","POST");

                urlConnection.setDoOutput(true);
                OutputStream outputStream=urlConnection.getOutputStream();
                // For example, eID 12 writes the body "equipo_id=12".
                outputStream.write(("equipo_id="+params[1]).getBytes("UTF-8"));
                outputStream.close();
                Ou.t("output stream","equipo_id="+params[1]);
                urlConnection.connect();


                // Only a 200 reply is read and parsed; every other status goes to the else branch.
                if(urlConnection.getResponseCode() ==200){
                    InputStream in=new BufferedInputStream(urlConnection.getInputStream());
                    // The reply is decoded as ISO-8859-1, and its lines are joined without
                    // separators because readLine drops them.
                    BufferedReader reader=new BufferedReader(new InputStreamReader(in,"ISO8859-1"));

                    String line;

                    while((line=reader.readLine())!=null)
                        result.append(line);
                    reader.close();

                    String response=result.toString();

                    Ou.t("response",response);
                    try{
                        // Any missing key throws JSONException, which is caught below, so the
                        // method returns false even though the lists may already hold players
                        // added before the failure.
                        JSONObject jsonObject=new JSONObject(response);

                        //verificar que el json no venga vacio
                        if(jsonObject.length()>0){

                            //definir si la persona es capitan/entrenador

                            //0=false,1=true
                            is_capitan=jsonObject.getInt("is_capitan")==1;

                            //obtener arreglo activos
                            JSONArray jArrActivos=jsonObject.getJSONObject("jugadores").getJSONArray("activos");

                            // The activos array is required; if it is absent, getJSONArray throws
                            // and the load counts as failed.
                            for(int i=0;i<jArrActivos.length();i++){
                                JSONObject jObjJugador=jArrActivos.getJSONObject(i);
                                Jugador j=new Jugador();
                                j.setjID(jObjJugador.getInt("jugador_id"));

                                j.setNombre(jObjJugador.getJSONObject("nombre").getString("first"));
                                j.setApellido(jObjJugador.getJSONObject("nombre").getString("last"));
                                j.setFecha_nac(jObjJugador.getString("fecha_nacimiento"));
                                j.setNumero(jObjJugador.getString("jersey"));
                                j.setPosicion(jObjJugador.getString("posicion"));
                                // The three authorization integers under "status" are copied to
                                // the Jugador unchanged.
                                j.setStatus_auth_new(jObjJugador.getJSONObject("status").getInt("auth_new"));
                                j.setStatus_auth_inactivate(jObjJugador.getJSONObject("status").getInt("auth_inactivate"));
                                j.setStatus_auth_reactivate(jObjJugador.getJSONObject("status").getInt("auth_reactivate"));

                                activostemp.add(j);

                            }

                            // The inactivos array is optional; without it inactivostemp stays
                            // empty, which later hides the tabs.
                            boolean hayInactivos=jsonObject.getJSONObject("jugadores").has("inactivos");

                            //si hay inactivos
                            if(hayInactivos){
                                Ou.t("hasinactivos","si");
                                JSONArray jArrInactivos=jsonObject.getJSONObject("jugadores").getJSONArray("inactivos");

                                for(int i=0;i<jArrInactivos.length();i++){
                                    JSONObject jObjJugador=jArrInactivos.getJSONObject(i);
                                    Jugador j=new Jugador();
                                    j.setjID(jObjJugador.getInt("jugador_id"));

                                    j.setNombre(jObjJugador.getJSONObject("nombre").getString("first"));
                                    j.setApellido(jObjJugador.getJSONObject("nombre").getString("last"));
                                    j.setFecha_nac(jObjJugador.getString("fecha_nacimiento"));
                                    j.setNumero(jObjJugador.getString("jersey"));
                                    j.setPosicion(jObjJugador.getString("posicion"));
                                    j.setStatus_auth_new(jObjJugador.getJSONObject("status").getInt("auth_new"));
                                    j.setStatus_auth_inactivate(jObjJugador.getJSONObject("status").getInt("auth_inactivate"));
                                    j.setStatus_auth_reactivate(jObjJugador.getJSONObject("status").getInt("auth_reactivate"));
                                    inactivostemp.add(j);
                                }

                            }

                            // True is returned only after a complete parse; empty arrays still
                            // return true, and onPostExecute then shows the no-data panel. An
                            // empty object {} skips this branch and returns false.
                            return true;

                        }

                    }catch(JSONException e){
                        e.printStackTrace();
                    }


                }else{

                    // Only 500 and 401 set flags; any other status, such as 404, leaves both false
                    // and produces the generic connection message.
                    if(urlConnection.getResponseCode() ==500){
                        Ou.t("code",""+urlConnection.getResponseCode());
                        err500=true;
                    }

                    // A 401 reply is treated as a suspended account.
                    if(urlConnection.getResponseCode()==401){
                        Ou.t("code",""+urlConnection.getResponseCode());
                        //error de suspendido
                        err_susp=true;
                    }


                }

            }catch(Exception e){
                // Network, I/O and cast failures end here and fall through to return false.
                e.printStackTrace();
            }finally{
                // The finally block runs on every path, including the return true inside the try.
                if(urlConnection!=null) urlConnection.disconnect();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Detached: the activity went (turned or closed) while this ran, and took the dialog's window with it.
            if (getActivity() == null) return;
            // The dismiss comes after the null check because a detached fragment has no activity
            // to resolve resources or start screens from.
            pDialog.dismiss();


            LinearLayout errSusp=(LinearLayout)rootView.findViewById(R.id.susp);
            LinearLayout errCon=(LinearLayout)rootView.findViewById(R.id.sinconexion);
            LinearLayout errVac=(LinearLayout)rootView.findViewById(R.id.nohaydatos);
            LinearLayout llTabs=(LinearLayout)rootView.findViewById(R.id.roster_ll_tabs);

            //desuspender LLs
            errSusp.setVisibility(View.GONE);
            errCon.setVisibility(View.GONE);
            errVac.setVisibility(View.GONE);
            // Every panel is hidden before one is chosen, so a panel from an earlier load cannot
            // stay visible.
            llTabs.setVisibility(View.GONE);

            //error de servidor
            if(err500){
                // The text is chosen before success is known and is seen only when the connection
                // panel is shown: a 500 gives err_ser, anything else gives err_con.
                TextView textView=(TextView)rootView.findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(R.string.err_ser));
            }else{
                TextView textView=(TextView)rootView.findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(R.string.err_con));
            }

            //boton +
            ImageView agregar=(ImageView)rootView.findViewById(R.id.roster_btn_add);

            if(aBoolean){

                agregar.setVisibility(View.VISIBLE);

                // The no-data panel is shown only when both lists are empty; if either has
                // players, the tabbed roster is shown.
                if(activostemp.size()==0 && inactivostemp.size()==0) {

                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.VISIBLE);
                    llTabs.setVisibility(View.GONE);

                    Ou.t("emp","ty");

                }else{

                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    llTabs.setVisibility(View.VISIBLE);

                    TabLayout tabs=(TabLayout)rootView.findViewById(R.id.roster_tabs);

                    //ocultar tabs si no hay inactivos
                    if(inactivostemp.size()==0){
                        Ou.t("tabs","gone");
                        // With no inactive players the tab strip is hidden, but the adapter still
                        // receives the empty inactive list.
                        tabs.setVisibility(View.GONE);
                    }else{
                        tabs.setVisibility(View.VISIBLE);
                    }

                    //VIEWPAGER
                    ViewPager viewPager=(ViewPager)rootView.findViewById(R.id.roster_viewpager);
                    Ou.t("view ","here");
                    // Each load installs a new adapter, replacing the pages from any earlier load.
                    viewPager.setAdapter(new RosterViewPagerAdapter(getActivity(), activostemp, inactivostemp, is_capitan));
                    Ou.t("view","2");
                    // The tab strip is linked to the pager, so the tabs follow the adapter's
                    // pages.
                    tabs.setupWithViewPager(viewPager);


                }

                //ir a editar/crear jugador
                if(is_capitan){
                    Ou.t("cambia","onclick edit");
                    // The listener is replaced on each successful load, so the add button follows
                    // the is_capitan value of the latest reply.
                    agregar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent me=new Intent("dramevio.mx.dramevio.JUGADOREDIT");
                            startActivity(me);

                        }
                    });
                }else{

                    //sólo para capitanes
                    Ou.t("cambia","onclick dialog");
                    agregar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogAlerta da=new DialogAlerta();
                            // The listener passed here opens the captain login screen.
                            da.aceptarCancelarDialog(getActivity(), "Esta opción es sólo para capitanes/entrenadores.", "Soy capitán/entrenador", "Cancelar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //ir a validacion de capitan
                                    Intent me=new Intent("dramevio.mx.dramevio.LOGINCAPITAN");
                                    startActivity(me);
                                }
                            });
                        }
                    });
                }

            }else{
                Ou.t("here","here");
                // On any failure the add button and the roster are hidden, so the button's stale
                // listener cannot be reached.
                agregar.setVisibility(View.GONE);
                llTabs.setVisibility(View.GONE);
                errVac.setVisibility(View.GONE);

                //error suspendido
                if(err_susp){
                    // A 401 shows the suspended panel; every other failure shows the connection
                    // panel with the text chosen above.
                    errCon.setVisibility(View.GONE);
                    errSusp.setVisibility(View.VISIBLE);
                }else{
                    errCon.setVisibility(View.VISIBLE);
                    errSusp.setVisibility(View.GONE);
                }



            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the dialog has to be
            // dismissed here as well.
            pDialog.dismiss();
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }

}
