/*
 * Binds a list of Resultado match results into rows, and the layout resource id passed in decides
 * whether the rows also show volleyball set scores. The constructor sets up the process-wide
 * ImageLoader, opens the team data source and reads the active team id and the "dts" path segment
 * from default shared preferences. getView then inflates or reuses a row through ViewHolder and
 * fills it with scores, tiebreak figures, arrows, status color, leg label, date and time. Both
 * datasource.open and the ImageLoader init happen in the constructor, and every getView call
 * relies on both.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Resultado;
import dramevio.mx.dramevio.db.EquiposDataSource;

public class ResultadosAdapter extends ArrayAdapter<Resultado> {
    /**
     * Same list handed to super, kept so getView can index it directly and compare the position
     * with its size.
     */
    private List<Resultado> ArrayListResultados;
    private int Resource;
    private LayoutInflater vi;
    /**
     * Light and semibold Open Sans faces, loaded once per adapter and shared by every row:
     * semibold marks the higher or level score and light the lower one.
     */
    private Typeface osl, osb;
    /**
     * Built in the constructor: one placeholder drawable for loading, empty URI and failure, with
     * memory and disk caching on.
     */
    private DisplayImageOptions options;
    /**
     * Opened in the constructor; getView asks it for the active team's path segment each time a
     * row is bound.
     */
    private EquiposDataSource datasource;
    /**
     * Active team id from the "activo" preference, 0 when unset; passed to datasource.getEquipo
     * when building the image path.
     */
    private int eid;
    /**
     * Path segment from the "dts" preference, empty when unset; used only to build holder.url.
     */
    private String dts = "";
    /**
     * True only when the layout is R.layout.row_res_volley; gates both the lookup and the filling
     * of the set views.
     */
    private boolean volley=false;

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById; the set fields stay null unless volley is true.
     */
    static class ViewHolder {
        CircleImageView img;
        TextView fecha, hora, idavuelta;
        ImageView arrowa, arrowb;
        TextView scorea, scoread, scoreb, scorebd, jornada, estatus, equipovs;
        String url;

        TextView set1score, set2score, set3score, set4score, set5score;
        TextView set1label, set2label, set3label, set4label, set5label;

    }

    public ResultadosAdapter(Context context, int resource, List<Resultado> objects) {
        super(context, resource, objects);
        // Mode is fixed once per adapter; any other layout is treated as a plain result row with
        // no set views.
        if (resource==R.layout.row_res_volley)
            volley=true;


        // Global image loader setup: lower thread priority, one cached size per image in memory,
        // MD5-named disk files capped at 50 MiB, and LIFO order so the most recently requested
        // images load first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Applies the configuration to the process-wide ImageLoader singleton that getView calls.
        ImageLoader.getInstance().init(config.build());
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon) // resource or
                        // drawable
                .showImageForEmptyUri(R.drawable.browse_no_icon) // resource or
                        // drawable
                .showImageOnFail(R.drawable.browse_no_icon) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        // Opened here, before any row is bound, because getView calls getEquipo on it for every
        // row.
        datasource = new EquiposDataSource(getContext().getApplicationContext());
        datasource.open();
        SharedPreferences sharedPref = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context
                        .getApplicationContext());
        eid = sharedPref.getInt("activo", 0);
        dts = sharedPref.getString("dts", "");
        ArrayListResultados = objects;
        Resource = resource;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        osl = Typeface.createFromAsset(getContext().getApplicationContext()
                .getAssets(), "fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(getContext().getApplicationContext()
                .getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    /**
     * Rows are recycled, so each view touched below is set in both of its states, or a reused row
     * would keep values from its previous position.
     */
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available: inflate a new one, look up its
        // children once and store the holder in the tag; otherwise take the holder back from the
        // tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder=new ViewHolder();
            holder.equipovs = (TextView) convertView.findViewById(R.id.resnomeq);
            holder.fecha = (TextView) convertView.findViewById(R.id.resfecha);
            holder.hora = (TextView) convertView.findViewById(R.id.reshora);

            holder.scorea = (TextView) convertView.findViewById(R.id.resscorea);
            holder.scoreb = (TextView) convertView.findViewById(R.id.resscoreb);

            holder.scoread = (TextView) convertView
                    .findViewById(R.id.resscoread);
            holder.scorebd = (TextView) convertView
                    .findViewById(R.id.resscorebd);

            holder.jornada = (TextView) convertView.findViewById(R.id.resjornada);
            holder.estatus = (TextView) convertView.findViewById(R.id.resestatus);
            holder.idavuelta = (TextView) convertView.findViewById(R.id.resiv);
            holder.img = (CircleImageView) convertView.findViewById(R.id.resimg);
            holder.arrowa = (ImageView) convertView.findViewById(R.id.resarrowa);
            holder.arrowb = (ImageView) convertView.findViewById(R.id.resarrowb);
            // Set views are looked up only in the volleyball layout; in other layouts these fields
            // stay null and getView checks volley again before using them.
            if (volley){
                holder.set1score = (TextView) convertView.findViewById(R.id.row_res_volley_s1_score);
                holder.set1label = (TextView) convertView.findViewById(R.id.row_res_volley_s1_label);
                holder.set2score = (TextView) convertView.findViewById(R.id.row_res_volley_s2_score);
                holder.set2label = (TextView) convertView.findViewById(R.id.row_res_volley_s2_label);
                holder.set3score = (TextView) convertView.findViewById(R.id.row_res_volley_s3_score);
                holder.set3label = (TextView) convertView.findViewById(R.id.row_res_volley_s3_label);
                holder.set4score = (TextView) convertView.findViewById(R.id.row_res_volley_s4_score);
                holder.set4label = (TextView) convertView.findViewById(R.id.row_res_volley_s4_label);
                holder.set5score = (TextView) convertView.findViewById(R.id.row_res_volley_s5_score);
                holder.set5label = (TextView) convertView.findViewById(R.id.row_res_volley_s5_label);
            }
            convertView.setTag(holder);
        }
        else
            holder=(ViewHolder)convertView.getTag();

        // Hides the divider under the last row only; the else branch restores it when a row that
        // was once last is reused at another position.
        if (position == ArrayListResultados.size() - 1)
            convertView.findViewById(R.id.resdiv).setVisibility(View.GONE);
        else
            convertView.findViewById(R.id.resdiv).setVisibility(View.VISIBLE);

        // Tiebreak suffix views appear only when regular points are level and the two tiebreak
        // values add up to more than zero. For example 2-2 with tiebreaks 4 and 3 sums to 7, so
        // both show, while 3-1 hides them whatever the tiebreak values are.
        if (ArrayListResultados.get(position).getPuntos() == ArrayListResultados.get(position).getPuntosvs()){
            int dpuntos = ArrayListResultados.get(position).getPdesempate();
            dpuntos = dpuntos + ArrayListResultados.get(position).getPdesempatevs();
            if (dpuntos > 0){
                holder.scoread.setVisibility(View.VISIBLE);
                holder.scorebd.setVisibility(View.VISIBLE);
            }
            else{
                holder.scoread.setVisibility(View.GONE);
                holder.scorebd.setVisibility(View.GONE);
            }
        }
        else{
            holder.scoread.setVisibility(View.GONE);
            holder.scorebd.setVisibility(View.GONE);
        }

        // URL built from the "dts" preference and the opponent id; the image loaded below builds
        // its own URL from the active team's stored segment instead.
        holder.url = "http://api.league-results.example/img/" + dts + "/equipos/eq" + "_es_"
                + ArrayListResultados.get(position).getEquipovsID()
                + ".jpg";

        // Loads the opponent image into the circular view with the shared options, so the
        // placeholder shows while loading, for an empty URI or on failure; getEquipo(eid) is
        // called on every bind.
        ImageLoader.getInstance().displayImage(
                "http://api.league-results.example/img/"
                        + datasource.getEquipo(eid).getDts()
                        + "/equipos/eq" + "_es_"
                        + ArrayListResultados.get(position).getEquipovsID()
                        + ".jpg", holder.img, options);

        holder.jornada.setTypeface(null, Typeface.BOLD);

        // With no tiebreak points on either side, regular points decide; otherwise tiebreak points
        // decide. The arrow and semibold face go to the a views when the first value is higher and
        // to the b views when the vs value is higher, and a draw makes both semibold with both
        // arrows hidden.
        if (ArrayListResultados.get(position).getPdesempate() == 0&& ArrayListResultados.get(position).getPdesempatevs() == 0){

            // Draw, e.g. 1-1: both scores semibold, both arrows INVISIBLE so the row keeps its
            // width.
            if (ArrayListResultados.get(position).getPuntos() == ArrayListResultados.get(position).getPuntosvs()) {
                holder.scorea.setTypeface(osb);
                holder.scorea.setText(ArrayListResultados.get(position)
                        .getPuntos() + "");
                holder.arrowa.setVisibility(View.INVISIBLE);

                holder.scoreb.setTypeface(osb);
                holder.scoreb.setText(ArrayListResultados.get(position)
                        .getPuntosvs() + "");
                holder.arrowb.setVisibility(View.INVISIBLE);

            }
            else if (ArrayListResultados.get(position).getPuntos() > ArrayListResultados.get(position).getPuntosvs()){
                holder.scorea.setTypeface(osb);
                holder.scorea.setText(ArrayListResultados.get(position)
                        .getPuntos() + "");
                holder.arrowa.setVisibility(View.VISIBLE);

                holder.scoreb.setTypeface(osl);
                holder.scoreb.setText(ArrayListResultados.get(position)
                        .getPuntosvs() + "");
                holder.arrowb.setVisibility(View.INVISIBLE);

            }
            else{
                holder.scorea.setTypeface(osl);
                holder.scorea.setText(ArrayListResultados.get(position)
                        .getPuntosvs() + "");
                holder.arrowa.setVisibility(View.INVISIBLE);

                holder.scoreb.setTypeface(osb);
                holder.scoreb.setText(ArrayListResultados.get(position)
                        .getPuntos() + "");
                holder.arrowb.setVisibility(View.VISIBLE);

            }
        }
        else {
            // Reached when either side has tiebreak points. The d views get "/n" text, but the
            // visibility block above shows them only when regular points are level. Example: 2-2
            // with tiebreaks 5 and 4 takes the next branch, so scoread reads "/5", arrowa is
            // visible and the b side is light.
            if(ArrayListResultados.get(position).getPdesempate() == ArrayListResultados.get(position).getPdesempatevs()){
                holder.scorea.setTypeface(osb);
                holder.scorea.setText(ArrayListResultados.get(position).getPuntos() + "");
                holder.scoread.setText("/" + ArrayListResultados.get(position).getPdesempate());
                holder.arrowa.setVisibility(View.INVISIBLE);

                holder.scoreb.setTypeface(osb);
                holder.scoreb.setText(ArrayListResultados.get(position).getPuntosvs() + "");
                holder.scorebd.setText("/" + ArrayListResultados.get(position).getPdesempatevs());
                holder.arrowb.setVisibility(View.INVISIBLE);

            } else if (ArrayListResultados.get(position).getPdesempate() > ArrayListResultados.get(position).getPdesempatevs()){

                holder.scorea.setTypeface(osb);
                holder.scorea.setText(ArrayListResultados.get(position).getPuntos() + "");
                holder.scoread.setText("/" + ArrayListResultados.get(position).getPdesempate());
                holder.arrowa.setVisibility(View.VISIBLE);

                holder.scoreb.setTypeface(osl);
                holder.scoreb.setText(ArrayListResultados.get(position).getPuntosvs() + "");
                holder.scorebd.setText("/" + ArrayListResultados.get(position).getPdesempatevs());
                holder.arrowb.setVisibility(View.INVISIBLE);

            } else {

                holder.scorea.setTypeface(osl);
                holder.scorea.setText(ArrayListResultados.get(position).getPuntosvs() + "");
                holder.scoread.setText("/" + ArrayListResultados.get(position).getPdesempatevs());
                holder.arrowa.setVisibility(View.INVISIBLE);

                holder.scoreb.setTypeface(osb);
                holder.scoreb.setText(ArrayListResultados.get(position).getPuntos() + "");
                holder.scorebd.setText("/" + ArrayListResultados.get(position).getPdesempate());
                holder.arrowb.setVisibility(View.VISIBLE);

            }
        }


        // Jornada text is bold through the style argument of setTypeface, with no custom face.
        holder.jornada
                .setText(ArrayListResultados.get(position).getJornada());
        // Status text is padded with one space on each side.
        holder.estatus.setText(" "
                + ArrayListResultados.get(position).getEstatus() + " ");
        // Status code picks the text color: 0, 3, 5 and 6 use R.color.red, 1 and 4 R.color.green,
        // 2 R.color.naranja_oscuro, 7 R.color.e7, and any other code falls back to
        // R.color.black_text.
        switch (ArrayListResultados.get(position).getEstatuscve()) {
            case 0:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.red));
                break;
            case 1:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.green));
                break;
            case 2:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.naranja_oscuro));
                break;
            case 3:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.red));
                break;
            case 4:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.green));
                break;
            case 5:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.red));
                break;
            case 6:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.red));
                break;
            case 7:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.e7));
                break;
            default:
                holder.estatus.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(),R.color.black_text));
                break;
        }
        holder.equipovs
                .setText(ArrayListResultados.get(position).getEquipovs());
        // Leg code 1 appends " - Ida" and 2 appends " - Vuelta"; 0 and every other value clear the
        // text so a reused row drops its old label.
        switch(ArrayListResultados.get(position).getIdavuelta()){
            case 0:
                holder.idavuelta.setText("");
                break;
            case 1:
                holder.idavuelta.setText(" - Ida");
                break;
            case 2:
                holder.idavuelta.setText(" - Vuelta");
                break;
            default:
                holder.idavuelta.setText("");
                break;
        }
        // Date and time render as " - fecha " followed by "/ hora".
        holder.fecha.setText(" - "
                + ArrayListResultados.get(position).getFecha() + " ");
        holder.hora.setText("/ " + ArrayListResultados.get(position).getHora());


        // All ten set views are hidden first, so a reused row that once showed more sets keeps
        // none of them; the switch below reveals sets 1 up to getSetCount.
        if (volley){
            // Volleyball sets version
            holder.set5label.setVisibility(View.GONE);
            holder.set5score.setVisibility(View.GONE);
            holder.set4label.setVisibility(View.GONE);
            holder.set4score.setVisibility(View.GONE);
            holder.set3label.setVisibility(View.GONE);
            holder.set3score.setVisibility(View.GONE);
            holder.set2label.setVisibility(View.GONE);
            holder.set2score.setVisibility(View.GONE);
            holder.set1label.setVisibility(View.GONE);
            holder.set1score.setVisibility(View.GONE);

            // Falls through so every set up to the count is shown
            switch (ArrayListResultados.get(position).getSetCount()){
                // Set n reads index n-1 of getSetScore, so a count of 3 shows sets 3, 2 and 1 from
                // indexes 2, 1 and 0, and the list must hold at least as many entries as the
                // count. A count outside 1 to 5 leaves every set hidden.
                case 5:
                    holder.set5score.setText(ArrayListResultados.get(position).getSetScore().get(4));
                    holder.set5score.setTypeface(osb);
                    holder.set5label.setTypeface(osl);
                    holder.set5label.setVisibility(View.VISIBLE);
                    holder.set5score.setVisibility(View.VISIBLE);
                case 4:
                    holder.set4score.setText(ArrayListResultados.get(position).getSetScore().get(3));
                    holder.set4score.setTypeface(osb);
                    holder.set4label.setTypeface(osl);
                    holder.set4label.setVisibility(View.VISIBLE);
                    holder.set4score.setVisibility(View.VISIBLE);
                case 3:
                    holder.set3score.setText(ArrayListResultados.get(position).getSetScore().get(2));
                    holder.set3score.setTypeface(osb);
                    holder.set3label.setTypeface(osl);
                    holder.set3label.setVisibility(View.VISIBLE);
                    holder.set3score.setVisibility(View.VISIBLE);
                case 2:
                    holder.set2score.setText(ArrayListResultados.get(position).getSetScore().get(1));
                    holder.set2score.setTypeface(osb);
                    holder.set2label.setTypeface(osl);
                    holder.set2label.setVisibility(View.VISIBLE);
                    holder.set2score.setVisibility(View.VISIBLE);
                case 1:
                    holder.set1score.setText(ArrayListResultados.get(position).getSetScore().get(0));
                    holder.set1score.setTypeface(osb);
                    holder.set1label.setTypeface(osl);
                    holder.set1label.setVisibility(View.VISIBLE);
                    holder.set1score.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }


        return convertView;
    }

}
