/*
 * Binds Jugador records to roster rows: a photo loaded by player id, full name, position, number
 * and a clock icon for a pending authorization. RosterViewPagerAdapter creates one instance per
 * roster page. Each constructor call applies a configuration to the shared ImageLoader, and
 * getView reuses rows through the ViewHolder tag.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.Ou;

class RosterAdapter extends ArrayAdapter<Jugador> {
    private List<Jugador> ArrayListJugadores;
    Typeface osl;

    private LayoutInflater li;
    Context context;
    int Resource;
    /**
     * Photos fall back to the usuario drawable and are cached neither in memory nor on disk, so
     * every bind requests the image again.
     */
    private DisplayImageOptions options;

    /**
     * Child views of one roster row, looked up once when the row is inflated and kept as its tag.
     */
    static class ViewHolder {
        CircleImageView image, image_info;
        TextView nombre;
        TextView posicion;
        TextView numero;
        View spacer;

    }

    RosterAdapter(Context context, int Resource, List<Jugador> values) {
        super(context, Resource, values);

        // Only thread priority and LIFO order are set here; every other setting keeps the library
        // default.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usuario)
                .showImageForEmptyUri(R.drawable.usuario)
                .showImageOnFail(R.drawable.usuario)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        this.ArrayListJugadores = values;
        this.Resource = Resource;
        this.context = context;

        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        osl = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
    }


    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = li.inflate(Resource, null);

            holder = new ViewHolder();
            holder.image = (CircleImageView) convertView.findViewById(R.id.roster_image);
            holder.image_info = (CircleImageView) convertView.findViewById(R.id.roster_image_info);
            holder.nombre = (TextView) convertView.findViewById(R.id.roster_nombre);
            holder.posicion = (TextView) convertView.findViewById(R.id.roster_posicion);
            holder.numero = (TextView) convertView.findViewById(R.id.roster_numero);
            holder.spacer = convertView.findViewById(R.id.roster_spacer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fetched once per bind and used for the text fields; the image and prefix code below
        // still index the list directly.
        Jugador j = ArrayListJugadores.get(position);

        holder.numero.setTypeface(osl);
        holder.posicion.setTypeface(osl);

        // The spacer appears only under the last player; other rows hide it again, which resets
        // recycled rows.
        if (position == ArrayListJugadores.size() - 1) {
            holder.spacer.setVisibility(View.VISIBLE);
        } else {
            holder.spacer.setVisibility(View.GONE);
        }

        // Players with status_auth_new exactly 1 use the "usrt_" prefix. For jID 15 that gives
        // "usrt_15.jpg", otherwise "usr_15.jpg".
        String prefix = "usr_";
        if (ArrayListJugadores.get(position).getStatus_auth_new() == 1) {
            prefix = "usrt_";
        }
        ImageLoader.getInstance().displayImage("http://api.sportsapp.example/img/usuarios/" + (prefix + ArrayListJugadores.get(position).getjID() + ".jpg"), holder.image, options);
        holder.nombre.setText(j.getNombre() + " " + j.getApellido());
        holder.posicion.setText(j.getPosicion());
        holder.numero.setText(j.getNumero());

        // The icon is made visible first because a recycled row may have hidden it in an earlier
        // bind.
        holder.image_info.setVisibility(View.VISIBLE);
        Ou.t("jugador", j.getNombre() + " " + j.getStatus_auth_reactivate() + " " + j.getStatus_auth_inactivate());
        // Checks run in order, so the first match wins: a new request shows the grey clock, else
        // an inactivation the red one, else a reactivation the green one. A player with new and
        // inactivate both above 0 therefore shows grey, and a player with none hides the icon.
        if (j.getStatus_auth_new() > 0) {
            holder.image_info.setImageResource(R.drawable.reloj_gris);
        } else if (j.getStatus_auth_inactivate() > 0) {
            holder.image_info.setImageResource(R.drawable.reloj_rojo);
        } else if (j.getStatus_auth_reactivate() > 0) {
            Ou.t("aqui", "aqui");
            holder.image_info.setImageResource(R.drawable.reloj_verde);
        } else {
            holder.image_info.setVisibility(View.GONE);
        }

        return convertView;
    }
}
