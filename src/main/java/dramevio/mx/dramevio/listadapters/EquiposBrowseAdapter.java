/*
 * Lists teams with a name and a division-group line, plus a picture that ImageLoader fetches from
 * a remote path built from the team's dts and id. Rows are recycled through a ViewHolder kept in
 * the tag, and the picture is requested again on each getView call.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;

public class EquiposBrowseAdapter extends ArrayAdapter<Equipo> {

    List<Equipo> ArrayListEquipos;
    int Resource;
    Context context;
    LayoutInflater vi;
    public EquiposBrowseAdapter(Context context, int resource, List<Equipo> objects) {
        super(context,resource, objects);
        ArrayListEquipos = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View convertView2;
        if (convertView == null) {
            convertView2=vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.imageView=(CircleImageView)convertView2.findViewById(R.id.ivImage);
            holder.tvNombre=(TextView)convertView2.findViewById(R.id.eqName);
            holder.tvCat=(TextView)convertView2.findViewById(R.id.eqCat);
            convertView2.setTag(holder);
        } else {
            // The tag can be any Object, this just happens to be the ViewHolder
            holder = (ViewHolder) convertView.getTag();
            convertView2=convertView;
        }
        // Shows the bundled icon while loading, for an empty URI and on failure. Images are cached
        // in memory only.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        // displayImage returns at once and shows the placeholder. The downloaded picture replaces
        // it when ready.
        imageLoader.displayImage("http://api.sportsdata.example/img/"+ArrayListEquipos.get(position).getDts()+"/equipos/eq_es_"+ArrayListEquipos.get(position).geteID()+".jpg", holder.imageView, options);
        holder.tvNombre.setText(ArrayListEquipos.get(position).getNombre());
        // Division and group are joined with " - ", as in the other team adapter.
        holder.tvCat.setText(ArrayListEquipos.get(position).getDiv()+" - "+ArrayListEquipos.get(position).getGrupo());
        return convertView2;
    }


    static class ViewHolder {
        public CircleImageView imageView;
        public TextView tvNombre;
        public TextView tvCat;
    }
}
