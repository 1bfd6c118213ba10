/*
 * Lists GrupoCroquis entries. Each row shows a label, a count and the singular or plural word for
 * "location", chosen by that count. Rows are recycled through a ViewHolder kept in the tag.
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
import dramevio.mx.dramevio.classes.GrupoCroquis;

public class CroquisGruposAdapter extends ArrayAdapter<GrupoCroquis> {
    int eID=0;
    List<GrupoCroquis> ALGCroquis;
    int Resource;
    Context context;
    LayoutInflater vi;
    public CroquisGruposAdapter(Context context, int resource, List<GrupoCroquis> objects) {
        super(context,resource, objects);
        ALGCroquis = objects;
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
            holder.tvNombre=(TextView)convertView2.findViewById(R.id.grName);
            holder.tvNum=(TextView)convertView2.findViewById(R.id.crGrNum);
            holder.tvLbl=(TextView)convertView2.findViewById(R.id.crGrLbl);
            convertView2.setTag(holder);
        } else {
            // The tag can be any Object, this just happens to be the ViewHolder
            holder = (ViewHolder) convertView.getTag();
            convertView2=convertView;
        }
        GrupoCroquis grupo=ALGCroquis.get(position);
        holder.tvNombre.setText(grupo.getLabel());
        // Concatenating with "" turns the int into text. Passing the int straight to setText would
        // be read as a string resource id.
        holder.tvNum.setText(""+grupo.getCnt());
        // Only a count of exactly 1 gets the padded singular; 0 and every count above 1 get the
        // plural.
        if(grupo.getCnt()==1){
            holder.tvLbl.setText(" ubicación ");
        }else {
            holder.tvLbl.setText("ubicaciones");
        }


        return convertView2;
    }
    static class ViewHolder
    {
        public TextView tvNombre;
        public TextView tvNum;
        public TextView tvLbl;
    }
}
