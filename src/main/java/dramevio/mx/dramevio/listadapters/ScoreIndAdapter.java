/*
 * Binds a list of individual score rows to recycled views for a standings list. Each row is either
 * a section header or a player entry. Player entries get a highlight when their eID matches the
 * "activo" id, which is read once from the default shared preferences when the adapter is built.
 * Optional percentage and at-bat blocks are shown only when the entry has those values. Fonts are
 * loaded once and set on every bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.ScoreIndividual;

public class ScoreIndAdapter extends ArrayAdapter<ScoreIndividual> {

    List<ScoreIndividual> scores;
    LayoutInflater inflater;
    Context context;
    int layoutResource;
    /**
     * Read only in the constructor, with a default of 0, so a later change to the "activo"
     * preference is not reflected until a new adapter is created.
     */
    int activeId;
    /**
     * Both fonts are loaded from assets once per adapter and shared by every row, instead of being
     * loaded again for each view.
     */
    Typeface openSansLight,openSansBold;



    public ScoreIndAdapter(Context context, int layoutResource, List<ScoreIndividual> data) {
        super(context, layoutResource, data);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        activeId = prefs.getInt("activo", 0);
        scores=data;
        this.layoutResource=layoutResource;
        this.context=context;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        openSansLight = Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        openSansBold = Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. Its child lookups are
        // cached in a ViewHolder stored as the view's tag, so a recycled view gets them back from
        // the tag without searching again.
        if(convertView==null){
            convertView=inflater.inflate(layoutResource,null);
            holder=new ViewHolder();
            holder.pos=(TextView)convertView.findViewById(R.id.scoreindpos);
            holder.nombre=(TextView)convertView.findViewById(R.id.scoreindjugador);
            holder.equipo=(TextView)convertView.findViewById(R.id.scoreindequipo);
            holder.score=(TextView)convertView.findViewById(R.id.scoreindscore);
            holder.labelscore=(TextView)convertView.findViewById(R.id.scoreindlabelscore);
            holder.juegos=(TextView)convertView.findViewById(R.id.scoreindjuegos);
            holder.labeljuegos=(TextView)convertView.findViewById(R.id.scoreindlabeljuegos);
            holder.header=(TextView) convertView.findViewById(R.id.scoreindtitle);
            holder.layhead=(LinearLayout)convertView.findViewById(R.id.scoreindhead);
            holder.layitem=(LinearLayout)convertView.findViewById(R.id.scoreinditem);
            holder.div=convertView.findViewById(R.id.div);

            holder.laypor=(LinearLayout)convertView.findViewById(R.id.cntPrbeis);
            holder.layvb=(LinearLayout)convertView.findViewById(R.id.cntVBbeis);
            holder.vb=(TextView)convertView.findViewById(R.id.vbBeis);
            holder.por=(TextView)convertView.findViewById(R.id.prBeis);
            holder.labelvb=(TextView)convertView.findViewById(R.id.label_vbBeis);
            holder.labelpor=(TextView)convertView.findViewById(R.id.label_prBeis);
            convertView.setTag(holder);
        }else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }
        // Both optional blocks are hidden first because a recycled view may still show them from a
        // previous row. Each one is made visible again only if the current entry has that value.
        holder.laypor.setVisibility(View.GONE);
        holder.layvb.setVisibility(View.GONE);
        ScoreIndividual si=scores.get(position);
        if(si.getPorcentaje()!=null) {
            holder.laypor.setVisibility(View.VISIBLE);
            holder.por.setText(si.getPorcentaje());
            holder.labelpor.setText(si.getLabelPorcentaje());
        }
        if(si.getVecesAlBat()!=null) {
            holder.layvb.setVisibility(View.VISIBLE);
            holder.vb.setText(si.getVecesAlBat());
            holder.labelvb.setText(si.getLabelVecesalbat());
        }



        // A null description marks a player row. A non-null description turns the row into a
        // section header that shows only that text.
        if(si.getDescripcion()==null){
            // The row whose eID equals activeId gets the highlight background and a divider in the
            // primary color.
            if(si.geteID()==activeId){
                holder.layitem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_highlight_gris));
                holder.div.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primario));
            }else{
                // A non-active row also gets a primary divider when the row after it is the active
                // one, so the active row is set off on both sides. For example, with activeId 7
                // and eIDs 3, 7, 9, row 0 gets the primary divider, row 1 is highlighted and row 2
                // stays gray. The position check keeps the last row from reading past the end of
                // the list.
                if(position<(scores.size()-1)&&scores.get(position+1).geteID()==activeId){
                    holder.div.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primario));
                }else{
                    holder.div.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grislineadiv));
                }

                holder.layitem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }


            holder.pos.setTypeface(openSansBold);
            holder.score.setTypeface(openSansBold);
            holder.juegos.setTypeface(openSansLight);
            holder.por.setTypeface(openSansLight);
            holder.vb.setTypeface(openSansLight);
            holder.pos.setText(si.getPos());
            holder.nombre.setText(si.getNombre());
            holder.equipo.setText(si.getEquipo());
            holder.score.setText(si.getScore());
            holder.labelscore.setText(si.getLabelScore());
            holder.juegos.setText(si.getJuegos());
            holder.labeljuegos.setText(si.getLabelJuegos());
            holder.layhead.setVisibility(View.GONE);
            holder.layitem.setVisibility(View.VISIBLE);
        }else{
            // Only the header text is updated here. The item fields keep the values from the
            // view's last use, but they are hidden along with the item layout.
            holder.header.setText(si.getDescripcion());
            holder.layhead.setVisibility(View.VISIBLE);
            holder.layitem.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Holds the child views of one inflated row, so that getView can reuse them without calling
     * findViewById again.
     */
    static class ViewHolder{
        public TextView pos;
        public TextView nombre;
        public TextView equipo;
        public TextView score;
        public TextView labelscore;
        public TextView juegos;
        public TextView labeljuegos;
        public TextView header;
        public LinearLayout layhead;
        public LinearLayout layitem;
        public View div;

        public TextView vb;
        public TextView por;

        public LinearLayout laypor;
        public LinearLayout layvb;
        public TextView labelvb;
        public TextView labelpor;

    }


}
