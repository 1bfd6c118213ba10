/*
 * Saves a team as the app's active one by copying its fields into SharedPreferences, one key per
 * field, through a single editor committed with apply. The two overloads write the same fields:
 * one takes the default preferences and key names from string resources, the other takes any
 * preferences object with fixed literal keys. The two flags add optional entries: the team's clave
 * as the recently added team, and the current time as the last refresh.
 */
package dramevio.mx.dramevio.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;

public class EquipoActivo {

    public static void cambiar(Context applicationcontext, Equipo eq, boolean refreshed, boolean agregarOtroShow) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(applicationcontext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Both flags are checked before the fields are written, but everything lands in one apply,
        // so readers see all the changes together.
        if(agregarOtroShow) editor.putString(applicationcontext.getResources().getString(R.string.pref_add_reciente), eq.getClave());
        if(refreshed) editor.putLong(applicationcontext.getResources().getString(R.string.pref_last_team_refresh), System.currentTimeMillis());

        editor.putInt(applicationcontext.getResources().getString(R.string.pref_act_eid), eq.geteID());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_clave), eq.getClave());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_menu), eq.getMenu());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_dts), eq.getDts());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_nombre), eq.getNombre());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_deporte), eq.getIdDeporte());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_grupo), eq.getGrupo());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_division), eq.getDiv());
        editor.putString(applicationcontext.getResources().getString(R.string.pref_act_torneo), eq.getTor());
        // apply updates the in-memory preferences at once and writes to disk in the background; it
        // reports no failure.
        editor.apply();

    }

    /**
     * FragOfDef reads these same literal keys ("activo", "clave_act", "dep_act", "nom_act",
     * "div_act", "grp_act") from the default preferences.
     */
    public static void cambiar(SharedPreferences sharedPreferences, Equipo eq, boolean refreshed, boolean agregarOtroShow) {

        SharedPreferences.Editor editor = sharedPreferences.edit();


        if(agregarOtroShow) editor.putString("add_reciente", eq.getClave());
        if(refreshed) editor.putLong("lastrefresh", System.currentTimeMillis());

        editor.putInt("activo", eq.geteID());
        editor.putString("clave_act", eq.getClave());
        editor.putString("menu_act", eq.getMenu());
        editor.putString("dts", eq.getDts());
        editor.putString("nom_act", eq.getNombre());
        editor.putString("dep_act", eq.getIdDeporte());
        editor.putString("grp_act", eq.getGrupo());
        editor.putString("div_act", eq.getDiv());
        editor.putString("tor_act", eq.getTor());
        editor.apply();
    }
}
