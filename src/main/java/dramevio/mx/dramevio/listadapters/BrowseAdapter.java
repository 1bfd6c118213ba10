/*
 * Shows a list of strings, one per row in a single TextView, and recycles rows through a
 * ViewHolder stored in the row tag. The constructor also reads the active id from the default
 * preferences into eID.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;

public class BrowseAdapter extends ArrayAdapter<String> {
    int eID=0;
    List<String> ArrayListStrings;
    int Resource;
    Context context;
    LayoutInflater vi;
    public BrowseAdapter(Context context, int resource, List<String> objects) {
        super(context,resource, objects);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        eID = settings.getInt("activo", 0);
        ArrayListStrings = objects;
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
            holder.tvNombre=(TextView)convertView2.findViewById(R.id.itemNme);
            convertView2.setTag(holder);
        } else {
            // The tag can be any Object, this just happens to be the ViewHolder
            holder = (ViewHolder) convertView.getTag();
            convertView2=convertView;
        }

        // The text is taken from the list passed to the constructor, which is the same list object
        // that ArrayAdapter counts.
        holder.tvNombre.setText(ArrayListStrings.get(position));

        return convertView2;
    }
    static class ViewHolder {
        public TextView tvNombre;
    }
}
