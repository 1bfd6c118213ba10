/*
 * Binds Aviso items to rows that show a summary, a posted time, and a priority strip colour and
 * icon chosen by the item's priority. getView reuses recycled rows through a ViewHolder kept in
 * the row tag. Every field is therefore set on each call, so a recycled row never keeps another
 * item's values.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Aviso;

public class AvisosAdapter extends ArrayAdapter<Aviso> {
    Context context;
    LayoutInflater layoutInflater;

    List<Aviso> ArrayListAvisos;
    int Resource;

    public AvisosAdapter(Context context, int resource, List<Aviso> objects) {
        super(context,resource, objects);
        this.context = context;
        ArrayListAvisos = objects;
        Resource = resource;
        layoutInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View convertView2;
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the row layout's root are ignored.
            convertView2=layoutInflater.inflate(Resource, null);
            holder = new ViewHolder();
            holder.titulo=(TextView)convertView2.findViewById(R.id.aviso_titulo);
            holder.prioridad=convertView2.findViewById(R.id.aviso_prioridad);
            holder.fecha=(TextView)convertView2.findViewById(R.id.aviso_fecha);
            holder.prioridad_img=(ImageView)convertView2.findViewById(R.id.aviso_prioridad_img);
            convertView2.setTag(holder);
        } else {
            // The tag can be any Object, this just happens to be the ViewHolder
            holder = (ViewHolder) convertView.getTag();
            convertView2=convertView;
        }
        holder.titulo.setText(ArrayListAvisos.get(position).getResumen());
        holder.fecha.setText(ArrayListAvisos.get(position).getPosted());
        // The divider is hidden only on the last row. The VISIBLE branch is needed because a
        // recycled former last row would otherwise stay GONE.
        if(position==(ArrayListAvisos.size()-1)){
            convertView2.findViewById(R.id.aviso_div).setVisibility(View.GONE);
        }else{
            convertView2.findViewById(R.id.aviso_div).setVisibility(View.VISIBLE);
        }
        // These defaults apply to any priority other than 1, 2 or 3. Priority 0 gets the primario
        // colour with the priority-2 icon, while priority 2 gets naranja.
        int color= ContextCompat.getColor(getContext().getApplicationContext(),R.color.primario);
        Drawable img=ContextCompat.getDrawable(getContext().getApplicationContext(),R.drawable.aviso_prioridad_2);
        switch (ArrayListAvisos.get(position).getPrioridad()){
            case 1:
                img=ContextCompat.getDrawable(getContext().getApplicationContext(),R.drawable.aviso_prioridad_1);
                color= ContextCompat.getColor(getContext().getApplicationContext(),R.color.blue1);
                break;
            case 2:
                img=ContextCompat.getDrawable(getContext().getApplicationContext(),R.drawable.aviso_prioridad_2);
                color= ContextCompat.getColor(getContext().getApplicationContext(),R.color.naranja);
                break;
            case 3:
                img = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.aviso_prioridad_3);
                color= ContextCompat.getColor(getContext().getApplicationContext(),R.color.red);
                break;
        }
        holder.prioridad.setBackgroundColor(color);
        holder.prioridad_img.setImageDrawable(img);
        return convertView2;
    }



    /**
     * Caches the child lookups of one inflated row so that reuse skips findViewById.
     */
    static class ViewHolder {
        public TextView titulo;
        public TextView fecha;
        public View prioridad;
        public ImageView prioridad_img;
    }
}
