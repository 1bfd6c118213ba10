/*
 * Turns a list of RolJuego records into schedule rows for a list view. The constructor reads the
 * active team id, its key and a data-segment string from default SharedPreferences, opens an
 * EquiposDataSource and sets up the shared ImageLoader. getView then fills each recycled row from
 * the record at that position: it loads the opponent's crest, sets the text fields, adds a
 * first-leg or second-leg suffix and picks text colors from the record's numeric status. The data
 * source stays open for the adapter's lifetime because getView queries it for every row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.RolJuego;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.Ou;

public class RolJuegosAdapter extends ArrayAdapter<RolJuego> {
    /**
     * The same list object handed to super, so indexing it in getView follows the adapter's own
     * data and size.
     */
    List<RolJuego> ArrayListResultados;
    Typeface osb, osl;
    /**
     * Resource is the row layout inflated in getView; eid is the active team id from the "activo"
     * preference, 0 when unset.
     */
    int Resource, eid;
    /**
     * Read from the "clave_act" preference, "" when the key is missing.
     */
    String clave;
    LayoutInflater vi;
    String imgName = "";
    String dts = "";
    int bigCount = 0;
    Context context;

    /**
     * Shows the browse_no_icon drawable while loading, for an empty URI and on failure, and caches
     * crests in memory and on disk.
     */
    private DisplayImageOptions options;

    /**
     * Opened in the constructor and queried twice per row in getView through getEquipo(eid).
     */
    private EquiposDataSource datasource;

    public RolJuegosAdapter(Context context, int textViewResourceId, List<RolJuego> objects) {
        super(context, textViewResourceId, objects);

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // LIFO order loads the most recently requested crests first, which favours rows that just
        // scrolled into view. Disk entries are named by MD5 of the URL, and the cache is capped at
        // 50 * 1024 * 1024 bytes.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // The configuration is applied to the process-wide ImageLoader singleton, which every
        // adapter in the app shares.
        ImageLoader.getInstance().init(config.build());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        //instanciar datasources
        datasource = new EquiposDataSource(getContext().getApplicationContext());
        // The data source must be open before getView runs, because each row reads the active
        // team's dts through it.
        datasource.open();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        eid = sharedPref.getInt("activo", 0);
        clave = sharedPref.getString("clave_act", "");
        // Data-segment string for the image path, "" when the preference is missing.
        dts = sharedPref.getString("dts", "");

        ArrayListResultados = objects;
        Resource = textViewResourceId;
        this.context = context;
        // Inflater kept for getView, which only inflates when no recycled view is offered.
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both fonts are loaded once per adapter instead of once per row; osb is applied to the
        // time field.
        osl = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    /**
     * Holds one row's child views so findViewById runs only when a row is first inflated. The
     * plain fields hold data for the position the row was last bound to.
     */
    static class ViewHolder {
        public TextView equipovs;
        public TextView fecha;
        public TextView hora;
        public TextView jornada;
        public TextView cancha;
        public TextView estatus;
        public TextView idavuelta;
        public CircleImageView img;
        public String url;
        public int id;
        public int pos;
        public int numstatus;
        public RelativeLayout cnt;
    }

    /**
     * Sets the baseline palette: dark text for team, date and time, grey for round, field and
     * status, and the secondary color for the leg label. It also resets estatus, so a caller that
     * wants another status color has to set it after this call.
     */
    private void setAllBlack(ViewHolder holder) {
        holder.equipovs.setTextColor(getContext().getResources().getColor(R.color.black_text_new));
        holder.fecha.setTextColor(getContext().getResources().getColor(R.color.black_text_new));
        holder.hora.setTextColor(getContext().getResources().getColor(R.color.black_text_new));
        holder.jornada.setTextColor(getContext().getResources().getColor(R.color.gris_new));
        holder.cancha.setTextColor(getContext().getResources().getColor(R.color.gris_new));
        holder.estatus.setTextColor(getContext().getResources().getColor(R.color.gris_new));
        holder.idavuelta.setTextColor(getContext().getResources().getColor(R.color.secundario));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when the list has no view to recycle; the holder is then
            // stored as the view's tag for later reuse.
            convertView = vi.inflate(Resource, null);

            holder = new ViewHolder();

            holder.equipovs = (TextView) convertView.findViewById(R.id.rjeq);
            holder.fecha = (TextView) convertView.findViewById(R.id.rjfe);
            holder.hora = (TextView) convertView.findViewById(R.id.rjhor);
            holder.jornada = (TextView) convertView.findViewById(R.id.rjjor);
            holder.cancha = (TextView) convertView.findViewById(R.id.rjcan);
            holder.estatus = (TextView) convertView.findViewById(R.id.rjes);
            holder.idavuelta = (TextView) convertView.findViewById(R.id.rjiv);
            holder.cnt = (RelativeLayout) convertView.findViewById(R.id.cnt_rol);
            holder.img = (CircleImageView) convertView.findViewById(R.id.rjimg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The divider is hidden only on the last row. Every other row sets it back to VISIBLE so a
        // recycled former last row shows it again; for example, with 5 items, position 4 hides it
        // and positions 0 to 3 show it.
        if(position==(ArrayListResultados.size()-1)){
            convertView.findViewById(R.id.rol_div).setVisibility(View.GONE);
        }
        else{
            convertView.findViewById(R.id.rol_div).setVisibility(View.VISIBLE);
        }

        holder.pos = position;
        imgName = "pic_" + clave + "_" + ArrayListResultados.get(position).getIdEquipoVs() + ".jpg";
        holder.url = ("http://api.sportsapp.example/img/" + dts + "/equipos/eq_es_" + ArrayListResultados.get(position).getIdEquipoVs() + ".jpg");
        holder.id = ArrayListResultados.get(position).getIdEquipoVs();
        holder.numstatus = ArrayListResultados.get(position).getNumStatus();


        // Resetting to the placeholder before the async load keeps a recycled row from briefly
        // showing the previous team's crest.
        holder.img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.browse_no_icon));
        // The path uses the dts of the team found by eid plus the opponent id; for opponent 7 it
        // ends in "/equipos/eq_es_7.jpg".
        ImageLoader.getInstance().displayImage("http://api.sportsapp.example/img/" + datasource.getEquipo(eid).getDts() + "/equipos/eq_es_" + ArrayListResultados.get(position).getIdEquipoVs() + ".jpg", holder.img, options);
        Ou.t("icono", "http://api.sportsapp.example/img/" + datasource.getEquipo(eid).getDts() + "/equipos/eq_es_" + ArrayListResultados.get(position).getIdEquipoVs() + ".jpg");

        // Typefaces are reapplied on every bind because recycled rows keep whatever styling they
        // last had.
        holder.hora.setTypeface(osb);

        holder.jornada.setTypeface(null, Typeface.BOLD);
        holder.idavuelta.setTypeface(null, Typeface.BOLD);

        holder.equipovs.setText(ArrayListResultados.get(position).getEquipovs());
        holder.fecha.setText(ArrayListResultados.get(position).getFecha());
        holder.hora.setText(ArrayListResultados.get(position).getHora());
        holder.jornada.setText(ArrayListResultados.get(position).getJornada());
        // The field name is wrapped in " | " separators so it sits between the round and the leg
        // label on one line.
        holder.cancha.setText(" | " + ArrayListResultados.get(position).getCancha() + " | ");
        holder.estatus.setText(ArrayListResultados.get(position).getEstatus());


        //setear mostrar idavuelta
        switch (ArrayListResultados.get(position).getIdaVuelta()) {
            // Leg label: 1 appends " | Ida", 2 appends " | Vuelta", and 0 or any other value
            // clears the text so a recycled row loses its old label.
            case 0:
                holder.idavuelta.setText("");
                break;
            case 1:
                holder.idavuelta.setText(" | Ida");
                break;
            case 2:
                holder.idavuelta.setText(" | Vuelta");
                break;
            default:
                holder.idavuelta.setText("");
                break;
        }

        // Status drives every text color on the row, and each branch sets all fields, so no color
        // carries over from a recycled row.
        switch (holder.numstatus) {
            case 0:
                // setAllBlack runs after this line and resets estatus, so status 0 ends with
                // estatus in gris_new.
                holder.estatus.setTextColor(getContext().getResources().getColor(R.color.black_text));
                setAllBlack(holder);
                break;
            case 1:
            {
                // Status 1 greys out every field with the light grey color and does not call
                // setAllBlack, because it already sets all seven fields.
                holder.estatus.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
                holder.equipovs.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
                holder.fecha.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
                holder.hora.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
                holder.jornada.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
                holder.cancha.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
                holder.idavuelta.setTextColor(getContext().getResources().getColor(R.color.gristextoclaro));
            }
            break;
            case 2:
                // For statuses 2 and 3 the baseline is applied first and only the status text is
                // then turned red. Reversing the order would overwrite the red.
                setAllBlack(holder);
                holder.estatus.setTextColor(getContext().getResources().getColor(R.color.red));
                break;
            case 3:
                setAllBlack(holder);
                holder.estatus.setTextColor(getContext().getResources().getColor(R.color.red));
                break;
            default:
                // Unknown status values use the same path as status 0, so estatus ends grey.
                holder.estatus.setTextColor(getContext().getResources().getColor(R.color.black_text));
                setAllBlack(holder);
                break;
        }


        return convertView;
    }


}
