/*
 * Hosts the app's main screen: a navigation drawer whose entries come from the active team's JSON
 * menu in shared preferences, and a content area where drawer choices swap in fragments or start
 * other activities through action strings. CargaNavDrawer builds the drawer and SelectItem acts on
 * a choice. Both share the selection triple ppos/cclave/oopcion, which is saved across recreation
 * and replayed when the drawer is rebuilt. The drawer also switches between the menu and a list of
 * the user's other teams. Picking a team rewrites the active-team preferences, and the menu is
 * rebuilt for it when the drawer closes.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.fragments.FragDashboard;
import dramevio.mx.dramevio.fragments.FragOfDef;
import dramevio.mx.dramevio.fragments.FragResultados;
import dramevio.mx.dramevio.fragments.FragRolJuegos;
import dramevio.mx.dramevio.fragments.FragRoster;
import dramevio.mx.dramevio.fragments.FragSaldos;
import dramevio.mx.dramevio.fragments.FragScoreInd;
import dramevio.mx.dramevio.fragments.FragTablaPos;
import dramevio.mx.dramevio.listadapters.EquiposAdapter;
import dramevio.mx.dramevio.navdrawer.CustomDrawerAdapter;
import dramevio.mx.dramevio.navdrawer.DrawerItem;

public class MyActivity extends AppCompatActivity {
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity fa;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * While true, CargaNavDrawer ends by selecting the dashboard. onCreate keeps it true only on
     * the default path's first build.
     */
    private boolean firstopen;
    private LinearLayout mDrawerLinear;
    private ListView mDrawerList;
    /**
     * True while the drawer shows the team list instead of the menu. onBackPressed and
     * cambiarEquipo read it to decide which view to restore.
     */
    private Boolean listaEquipos = false;
    /**
     * Set only while cambiarEquipo rebuilds the drawer, so CargaNavDrawer leaves the action bar
     * title alone during that rebuild.
     */
    private boolean comesfrombanner;
    /**
     * Defaults for the selection triple: position 0 with key "Z" and option 0, which SelectItem
     * maps to the dashboard.
     */
    private static int defpos=0;
    private static int defopcion=0;
    private static  String defclave="Z";
    List<DrawerItem> dataList;
    /**
     * Current selection: drawer position, sport/section key and option number. SelectItem updates
     * it, and onSaveInstanceState and onResume replay it.
     */
    private int ppos=defpos;
    private int oopcion=defopcion;
    private String cclave=defclave;
    private int idAct;
    CustomDrawerAdapter adapter;
    EquiposDataSource datasource;
    private ActionBar actionBar;
    List<Equipo> values;
    /**
     * Initialized true and never reassigned in this class, so the roster, balance and captain
     * entries are always added.
     */
    boolean isPremium = true;
    private String intent_text="";
    private String intent_body="";
    private int intent_priority=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.nav_drawer_icon);
        }
        fa=this;
        setContentView(R.layout.activity_my);

        comesfrombanner = false;

        firstopen = true;
        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();

        boolean openedFragFromIntent = false;
        // An "openFrag" extra of "roster" or "saldo" skips the default dashboard and opens that
        // screen directly. Any other value falls through to the normal path.
        if (getIntent().getStringExtra("openFrag") != null && ! getIntent().getStringExtra("openFrag").isEmpty()) {
            switch (getIntent().getStringExtra("openFrag")) {
                case "roster":
                    // firstopen is cleared before building the drawer so CargaNavDrawer does not
                    // select the dashboard over the requested screen.
                    firstopen = false;
                    ppos = 7;
                    cclave = "A";
                    // toRoster then calls SelectItem(7, "A", 11), and SelectItem overwrites
                    // oopcion with 11. The 6 set here does not survive.
                    oopcion = 6;
                    CargaNavDrawer(ppos, cclave, oopcion);
                    toRoster();
                    openedFragFromIntent = true;
                    break;
                case "saldo":
                    firstopen = false;
                    ppos = 8;
                    cclave = "A";
                    oopcion = 7;
                    CargaNavDrawer(ppos, cclave, oopcion);
                    toSaldo();
                    openedFragFromIntent = true;
                    break;
            }
        }

        if (openedFragFromIntent == false) {
            if (savedInstanceState != null) {
                // On recreation the saved triple only marks the drawer row and title; with
                // firstopen cleared, CargaNavDrawer does not run SelectItem.
                firstopen = false;
                ppos = savedInstanceState.getInt("pos", defpos);
                cclave = savedInstanceState.getString("clave", defclave);
                oopcion = savedInstanceState.getInt("opcion", defopcion);
                CargaNavDrawer(ppos, cclave, oopcion);
            } else {
                // firstopen is still true during this call, so the drawer build ends by loading
                // the dashboard; it is cleared afterwards.
                CargaNavDrawer(defpos, defclave, defopcion);
                firstopen = false;
            }
        }
        showNotification(getIntent());

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back: "pos", "opcion" and "clave".
        outState.putInt("pos", ppos);
        outState.putInt("opcion", oopcion);
        outState.putString("clave", cclave);
    }

    /**
     * Rebuilds the whole drawer. With clave "!" and more than one stored team, it shows the other
     * teams. Otherwise it shows the active team's menu and marks row pos. Every call installs a
     * fresh ActionBarDrawerToggle and list adapter.
     */
    protected void CargaNavDrawer(int pos, String clave, int opcion) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // idAct is the active team id. 0 means no team is active, so the banner and the
        // Inicio/ESTADÍSTICAS rows are skipped.
        idAct = sharedPreferences.getInt(getResources().getString(R.string.pref_act_eid), 0);

        TextView bannerinfo = (TextView) findViewById(R.id.bannerSub);
        TextView bannereq = (TextView) findViewById(R.id.bannerTxt);
        TextView masinfo = (TextView) findViewById(R.id.masinfo);
        masinfo.setText("Cambiar equipo");
        LinearLayout masinfocnt = (LinearLayout) findViewById(R.id.masinfocnt);
        ImageView iv = (ImageView) findViewById(R.id.ic_cambiareq);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.cambio_eq));
        View masinfoempty = findViewById(R.id.masinfoempty);

        mTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigation_drawer_list);
        mDrawerLinear = (LinearLayout) findViewById(R.id.navigation_drawer);

        // Team-list mode needs at least two teams. With one team, "!" falls through to the menu
        // branch and is reset to the defaults there.
        if (clave.equals("!") && datasource.getAllEquipos().size() > 1) {
            listaEquipos = true;
            values = datasource.getAllEquipos();
            // Drops the active team from the list, so the user only sees teams they can switch to.
            for (int i = 0 ; i < values.size(); i++) {
                if (values.get(i).geteID()== idAct) {
                    values.remove(i);
                }
            }
            EquiposAdapter adapter = new EquiposAdapter(getApplicationContext(), R.layout.row_equipo, values);
            mDrawerList.setAdapter(adapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the filtered values list, which is the same list given
                    // to the adapter.
                    clickEquipo(values.get(position), position);
                }
            });

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.nav_drawer_icon, R.string.drawer_open, R.string.drawer_close) {
                // Closing the drawer in team-list mode rebuilds the menu with the saved selection.
                // That is how a team picked in clickEquipo gets its own menu.
                public void onDrawerClosed(View view) {
                    CargaNavDrawer(ppos, cclave, oopcion);
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } else {
            int draw = R.drawable.listselectoricon;
            if (clave.equals("!") ) {
                pos=defpos;
                clave=defclave;
                opcion=defopcion;
            }
            listaEquipos = false;
            dataList = new ArrayList<>();
            String menuAct = sharedPreferences.getString(getString(R.string.pref_act_menu), "");
            Ou.t("menuact",menuAct);

            String depAct = sharedPreferences.getString(getString(R.string.pref_act_deporte), " ");
            if (idAct != 0) {
                Equipo equipo = datasource.getEquipo(idAct);
                CircleImageView bannerimg = (CircleImageView) findViewById(R.id.bannerIcon);
                try {
                    // The banner picture is read from app_images beside the files directory, named
                    // pic_<clave>_<eID>.jpg. A missing file throws FileNotFoundException, an
                    // IOException, so the launcher icon is shown instead.
                    File f = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
                    FileInputStream fis = new FileInputStream(f);
                    Bitmap b = BitmapFactory.decodeStream(fis);
                    fis.close();
                    bannerimg.setImageBitmap(b);
                } catch (IOException e) {
                    bannerimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                    e.printStackTrace();
                }
                bannereq.setText(equipo.getNombre());
                bannerinfo.setText(equipo.getDiv() + " - " + equipo.getGrupo());
                // The "Cambiar equipo" control is hidden when only one team is stored, since there
                // is nothing to switch to.
                if (datasource.getAllEquipos().size() == 1) {
                    masinfocnt.setVisibility(View.GONE);
                    masinfoempty.setVisibility(View.VISIBLE);
                } else {
                    masinfocnt.setVisibility(View.VISIBLE);
                    masinfoempty.setVisibility(View.GONE);
                }

                // Position 0 is Inicio with option 0, so SelectItem loads the dashboard from it.
                // Position 1 is a section header.
                dataList.add(new DrawerItem("Inicio", R.drawable.listselectoricon, depAct, 0));
                dataList.add(new DrawerItem("ESTADÍSTICAS"));
            }

            boolean write=false;
            boolean tieneCroquis=false;
            String tagCroquis = "";
            // Starts as an empty array, so unparseable or empty menu JSON yields no sport entries
            // and the drawer keeps only the fixed MÁS rows.
            JSONArray jsonArray = new JSONArray();

            try {
                jsonArray = new JSONArray(menuAct);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Defaults survive a malformed entry: an empty label is skipped by the check
                // below.
                String m = "";
                int op = 0;
                try {
                    m = jsonArray.getJSONObject(i).getString("etiqueta");
                    op = jsonArray.getJSONObject(i).getInt("op");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                draw = R.drawable.listselectoricon;
                // Entries labelled blank, empty or "na" are hidden whatever their op.
                if (!m.equals(" ") && !m.equals("") && !m.equals("na")) {
                    write=true;
                    // The op number picks the icon and later becomes SelectItem's option, together
                    // with depAct as key. For example, depAct "A" with op 3 shows the standings
                    // icon and opens FragTablaPos.
                    switch (op) {
                        case 1:
                            draw = R.drawable.lsi_rol_juegos;
                            break;
                        case 2:
                            draw = R.drawable.lsi_resultados;
                            break;
                        case 3:
                            draw = R.drawable.lsi_tabla_posiciones;
                            break;
                        case 4:
                            draw = R.drawable.lsi_tabla_goleo;
                            break;
                        case 5:
                            draw = R.drawable.lsi_of_def;
                            break;
                        case 20:
                            // Op 20 is not listed among the statistics. Its label is kept for a
                            // map row added under MÁS with key "Z", option 6.
                            tieneCroquis = true;
                            write=false;
                            tagCroquis = m;
                            break;
                        case 11:
                            if (isPremium) {
                                draw = R.drawable.lsi_roster;
                            } else {
                                write = false;
                            }
                            break;
                        case 12:
                            if (isPremium) {
                                draw = R.drawable.lsi_cxc;
                            } else {
                                write = false;
                            }
                            break;
                        // Unknown op numbers are dropped, so the menu never shows an entry
                        // SelectItem has no case for.
                        default:
                            write=false;
                            break;
                    }

                    if (write) {
                        dataList.add(new DrawerItem(m, draw, depAct, op));
                    }
                }
            }

            // Fixed rows use key "Z", which SelectItem routes to other activities by option
            // number: 1 teams, 7 captain login, 6 map, 2 contact, 5 about.
            dataList.add(new DrawerItem("MÁS"));
            dataList.add(new DrawerItem("Mis Equipos", R.drawable.lsi_mis_eqs, "Z", 1));

            if (isPremium) {
                dataList.add(new DrawerItem("Soy Capitán/Entrenador", R.drawable.lsi_capitanes, "Z", 7));
            }
            if (tieneCroquis) {
                dataList.add(new DrawerItem(tagCroquis, R.drawable.lsi_mapas, "Z", 6));
            }
            dataList.add(new DrawerItem("Contacto Liga", R.drawable.lsi_contacto, "Z", 2));
            dataList.add(new DrawerItem("Acerca de ligaplay", R.drawable.z_icon_smallgray, "Z", 5));

            adapter = new CustomDrawerAdapter(this, R.layout.row_drawer_item, dataList);
            mDrawerList.setAdapter(adapter);
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.nav_drawer_icon, R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // pos must index an existing row of dataList, or the dataList.get calls below and in
            // SelectItem throw.
            mDrawerList.setItemChecked(pos, true);

            if (!firstopen && !comesfrombanner) {
                // The title changes only after the first build, outside a banner-triggered
                // rebuild, and when the row has no getTitle value.
                if (dataList.get(pos).getTitle() == null) {
                    setTitle(dataList.get(pos).getItemName());
                }
            }

            if (firstopen) {
                // Dashboard is loaded only on the first build from onCreate's default path. Later
                // rebuilds keep whatever fragment is shown.
                SelectItem(defpos, defclave, defopcion);
            }
        }
    }

    /**
     * Banner button handler. With several teams it toggles the drawer between team list and menu.
     * With one team it restores the label and icon and goes to the dashboard.
     */
    public void cambiarEquipo(View v) {
        TextView tv = (TextView) findViewById(R.id.masinfo);
        ImageView iv = (ImageView) findViewById(R.id.ic_cambiareq);
        if (datasource.getAllEquipos().size() > 1) {
            comesfrombanner=true;
            if (listaEquipos == false) {
                // Opening the team list passes "!" without touching ppos/cclave/oopcion, so going
                // back rebuilds the menu at the old selection.
                CargaNavDrawer(0, "!", 0);
                listaEquipos = true;
                tv.setText("Menu");
                iv.setImageDrawable(getResources().getDrawable(R.drawable.go_back));
            } else {
                CargaNavDrawer(ppos, cclave, oopcion);
                listaEquipos = false;
            }
            comesfrombanner=false;
        } else {
            tv.setText("Cambiar equipo");
            iv.setImageDrawable(getResources().getDrawable(R.drawable.cambio_eq));
            SelectItem(defpos, defclave, defopcion);
        }
    }

    /**
     * Makes e the active team by copying all its fields into the active-team preferences that
     * CargaNavDrawer and other screens read. It then resets the selection to the dashboard.
     */
    private void clickEquipo(Equipo e,int pos) {
        //simular click en el equipo
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getString(R.string.pref_act_eid), e.geteID());
        editor.putString(getString(R.string.pref_act_clave), e.getClave());
        editor.putString(getString(R.string.pref_act_menu), e.getMenu());
        editor.putString(getString(R.string.pref_act_deporte), e.getIdDeporte());
        editor.putString(getString(R.string.pref_act_nombre), e.getNombre());
        editor.putString(getString(R.string.pref_act_dts), e.getDts());
        editor.putString(getString(R.string.pref_act_grupo), e.getGrupo());
        editor.putString(getString(R.string.pref_act_division), e.getDiv());
        editor.putString(getString(R.string.pref_act_torneo), e.getTor());
        editor.apply();
        // Sends the team key to the remote activity log in the background. The switch goes ahead
        // without waiting for the request.
        postcnt(e.getClave());
        Toast.makeText(this, "Cambio de equipo activo a: " + e.getNombre(), Toast.LENGTH_SHORT).show();
        mDrawerList.setItemChecked(pos, true);
        listaEquipos=false;
        ppos=defpos;
        cclave=defclave;
        oopcion=defopcion;
        // SelectItem closes the drawer. The team-list toggle's onDrawerClosed then rebuilds the
        // menu from the newly written preferences.
        SelectItem(defpos,defclave,defopcion);
    }

    protected void postcnt(String token) {
        logger log = new logger();
        log.execute(token);
    }

    /**
     * Issues one GET to the activity-log endpoint with the token in the query. It reports true
     * only for HTTP 200, and false for other codes or an IOException.
     */
    public class logger extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The token goes into the query string as given, without encoding.
                URL url = new URL("https://api.ligaplay.example/log.activity.asp?tkn=" + strings[0] + "&tso=1&ta=2");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code == 200) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Opens the team detail screen through SelectItem's "Z"/3 case. That case reads the team id
     * from the "activo" preference key.
     */
    public void infoEquipo(View v) {
        SelectItem(0, "Z", 3);

    }

    /**
     * Acts on a drawer choice by the first character of clave. Keys A, E, B and C show statistics
     * fragments, and "Z" opens the dashboard or another activity. clave must be non-empty for
     * charAt(0).
     */
    public void SelectItem(int pos, String clave, int opcion) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Fragment fragment = null;
        boolean check=true;
        // The sport keys differ in what they offer: A and E accept options 0-5, 11 and 12; B lacks
        // 5; C accepts only 0-3.
        switch (clave.charAt(0)) {
            case 'A':
                // Stored only for fragment choices, so the saved selection always points at
                // content shown in this activity.
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 1:
                        fragment = new FragRolJuegos();
                        break;
                    case 2:
                        fragment = new FragResultados();
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        break;
                    case 4:
                        fragment = new FragScoreInd();
                        break;
                    case 5:
                        fragment = new FragOfDef();
                        break;
                    case 0:
                        fragment = new FragDashboard();
                        break;
                    case 11:
                        fragment = new FragRoster();
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        break;
                }
                break;
            case 'E':
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 1:
                        fragment = new FragRolJuegos();
                        break;
                    case 2:
                        fragment = new FragResultados();
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        break;
                    case 4:
                        fragment = new FragScoreInd();
                        break;
                    case 5:
                        fragment = new FragOfDef();
                        break;
                    case 0:
                        fragment = new FragDashboard();
                        break;
                    case 11:
                        fragment = new FragRoster();
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        break;
                }
                break;
            case 'B':
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 1:
                        fragment = new FragRolJuegos();
                        break;
                    case 2:
                        fragment = new FragResultados();
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        break;
                    case 4:
                        fragment = new FragScoreInd();
                        break;
                    case 0:
                        fragment = new FragDashboard();
                        break;
                    case 11:
                        fragment = new FragRoster();
                        break;
                    case 12:
                        fragment = new FragSaldos();
                        break;
                }
                break;
            case 'C':
                ppos = pos;
                cclave = clave;
                oopcion = opcion;
                switch (opcion) {
                    case 1:
                        fragment = new FragRolJuegos();
                        break;
                    case 2:
                        fragment = new FragResultados();
                        break;
                    case 3:
                        fragment = new FragTablaPos();
                        break;
                    case 0:
                        fragment = new FragDashboard();
                        break;
                }
                break;

            case 'Z':
                switch (opcion) {
                    // Option 0 resets the selection to the defaults. Options 1-7 only start an
                    // activity and leave ppos/cclave/oopcion and the current fragment as they
                    // were.
                    case 0:
                        ppos = defpos;
                        oopcion = defopcion;
                        cclave = defclave;
                        fragment = new FragDashboard();
                        break;
                    case 1:
                        // check false skips the fragment transaction, since no fragment was built
                        // for this option.
                        check=false;
                        Intent me = new Intent("dramevio.mx.dramevio.MISEQUIPOS");
                        startActivity(me);
                        break;
                    case 2:
                        check=false;
                        Intent pr = new Intent("dramevio.mx.dramevio.CONTACTO");
                        startActivity(pr);
                        break;
                    case 3:
                        check=false;
                        Intent ed = new Intent("dramevio.mx.dramevio.EQUIPODETAIL");
                        // The detail screen gets the id stored under "activo", not the
                        // pref_act_eid key that clickEquipo writes.
                        ed.putExtra("eID", sharedPreferences.getInt("activo", 0));
                        ed.putExtra("viewOnly", 1);
                        startActivity(ed);
                        break;
                    case 4:
                        check=false;
                        Intent fb = new Intent("dramevio.mx.dramevio.FEEDBACK");
                        startActivity(fb);
                        break;
                    case 5:
                        check=false;
                        Intent ab = new Intent("dramevio.mx.dramevio.ABOUT");
                        startActivity(ab);
                        break;
                    case 6:
                        check=false;
                        Intent cr = new Intent("dramevio.mx.dramevio.CROQUIS");
                        startActivity(cr);
                        break;
                    case 7:
                        check=false;
                        Intent lc = new Intent("dramevio.mx.dramevio.LOGINCAPITAN");
                        startActivity(lc);
                        break;
                }
            break;
            }

        if (check) {
            FragmentManager frgManager = getFragmentManager();
            // replace swaps out whatever fragment sits in the container, and the transaction is
            // not put on the back stack. Back is handled by onBackPressed.
            frgManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
        // The row and title follow pos even for "Z" options that launch another activity. For
        // example, choosing "Acerca de" marks that row while the old fragment stays.
        mDrawerList.setItemChecked(pos, true);
        setTitle(dataList.get(pos).getItemName());
        mDrawerLayout.closeDrawer(mDrawerLinear);
    }

    public void agregaOtro(View v) {
        Intent me = new Intent("dramevio.mx.dramevio.AGREGAREQUIPO");
        startActivity(me);
    }

    /**
     * Each shortcut's position assumes the menu rows sit at that drawer index. Rows 2-4 are the
     * first JSON entries after Inicio and the header, so they match when the JSON lists ops 1, 2
     * and 3 first.
     */
    public void toDashboard(View v) { SelectItem( defpos, defclave,defopcion); }

    public void toRolJuegos(View v) {
        SelectItem(2, "A", 1);
    }

    public void toResultados(View v) {
        SelectItem(3, "A", 2);
    }

    public void toTablaPosiciones(View v) {
        SelectItem(4, "A", 3);
    }

    /**
     * Position 7 only holds the roster row if earlier JSON entries fill positions 2-6.
     */
    public void toRoster() {
        SelectItem(7, "A", 11);
    }

    public void toSaldo() {
        SelectItem(8, "A", 12);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Ignores null titles. "Inicio" is replaced by the active team's name, so the dashboard
        // shows the team instead of a generic word.
        if(title == null) return;
        if(title.equals("Inicio")) {
            // Buscar el equipo !
            mTitle = datasource.getEquipo(idAct).getNombre();
        } else {
            mTitle = title;
        }
        if(mTitle != null && actionBar != null) {
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on onCreate having run CargaNavDrawer, which creates mDrawerToggle on every path.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the drawer toggle handles menu items here. Anything it does not handle returns
        // false.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the team list first, then closes an open drawer, then returns to the
        // dashboard from any other screen. Only from the dashboard does it leave the activity.
        if(listaEquipos) {
            CargaNavDrawer(ppos,cclave,oopcion);
        } else {
            if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
                mDrawerLayout.closeDrawer(mDrawerLinear);
            } else if (ppos != defpos) {
                SelectItem(defpos,defclave,defopcion);
            } else {
                super.onBackPressed();
            }
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Ou.t("beis", String.valueOf(position)+" "+dataList.get(position).getDeporte() + " " + dataList.get(position).getOpID());
            // The row's sport key and op number become SelectItem's clave and opcion. Fixed rows
            // carry "Z", so they reach the activity-launching cases.
            SelectItem(position, dataList.get(position).getDeporte(), dataList.get(position).getOpID());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the data source closed in onPause before CargaNavDrawer queries teams.
        datasource.open();
        Ou.t("myactivity","resume");
        // Also runs right after onCreate, so the drawer is built twice on first start. firstopen
        // is false by now, so no fragment is reselected.
        CargaNavDrawer(ppos, cclave,oopcion);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Ou.t("myactivity","newintent");
        // Only notification extras are handled for a reused activity. An "openFrag" extra is read
        // only in onCreate.
        showNotification(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    /**
     * Shows a DialogAlerta when the intent has "title", "message" and "priority" as non-null
     * strings. The priority must parse as an int, or parseInt throws when the dialog runs.
     */
    private void showNotification(Intent intent) {
        if (intent.hasExtra("title") && intent.hasExtra("message") && intent.hasExtra("priority")) {
            final String[] strings = {intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("priority")};
            if (strings[0] != null && strings[1] != null && strings[2] != null) {
                android.os.Handler handler = new android.os.Handler();
                // Delayed 400 ms through a Handler on the calling thread, so the dialog opens
                // after the activity has finished starting. The values are captured in a final
                // array for the Runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogAlerta alerta = new DialogAlerta();
                        alerta.showDialog(MyActivity.this, strings[0], strings[1], Integer.parseInt(strings[2]));
                    }
                }, 400);
            }
        }
    }
}
