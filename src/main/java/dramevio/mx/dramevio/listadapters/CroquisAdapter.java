/*
 * Lists places as rows, each showing the place's description and its location text. getView reuses
 * a row the list hands back by reading the row's two TextViews from the ViewHolder kept in its
 * tag. It inflates the layout and looks up the views only when no row is passed in.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Croquis;

/**
 * One row per place of a group: its name and the text that tells where it is.
 */
public class CroquisAdapter extends ArrayAdapter<Croquis> {
    /**
     * The same list passed to the ArrayAdapter superclass; getView reads the item for each
     * position from it.
     */
    List<Croquis> ALCroquis;
    int Resource;
    Context context;
    LayoutInflater vi;
    public CroquisAdapter(Context context, int resource, List<Croquis> objects) {
        super(context,resource, objects);
        ALCroquis = objects;
        Resource = resource;
        this.context = context;
        // Fetched once so that each new row can be inflated without asking the context again.
        vi = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View convertView2;
        if (convertView == null) {
            convertView2=vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.tvNombre=(TextView)convertView2.findViewById(R.id.crName);
            holder.tvUbicacion=(TextView)convertView2.findViewById(R.id.crUbicacion);
            // Keeping the holder in the tag lets a reused row skip both findViewById lookups.
            convertView2.setTag(holder);
        } else {
            // A row passed back for reuse was built by the branch above, so its tag is a
            // ViewHolder with both views set.
            holder = (ViewHolder) convertView.getTag();
            convertView2=convertView;
        }
        Croquis croquis=ALCroquis.get(position);
        holder.tvNombre.setText(croquis.getDescripcion());
        holder.tvUbicacion.setText(croquis.getDatos_ubicacion());

        return convertView2;
    }
    static class ViewHolder
    {
        public TextView tvNombre;
        public TextView tvUbicacion;
    }
}
