/*
 * Binds a list of Resumen standings summaries into rows of the given layout, one summary per row.
 * getView inflates a row or reuses a recycled one through ViewHolder, then shows or hides groups
 * of fields according to the summary's flags and copies its values into the text views. Each
 * optional container and the bottom margin are set visible in one branch and gone in the other, so
 * a reused row does not carry over the previous summary's state.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Resumen;

public class ResumenAdapter extends ArrayAdapter<Resumen> {

    /**
     * Same list given to super; getView indexes it directly and compares the position with its
     * size.
     */
    List<Resumen> lista;
    int Resource;
    Context context;
    LayoutInflater vi;

    /**
     * Holds a row's views and is stored as the row's tag; the cnt fields are containers that are
     * hidden as a whole when their data does not apply.
     */
    static class ViewHolder {
        public TextView etapaGrupo, pts, ptsreg, ptsadm, ptsTag, racha, jj, jg, je, eg, ep, jp, af, ac, afTag, acTag;
        public LinearLayout cntEG, cntEP, cntJE, cntPtsAdm, cntPtsReg;
    }

    public ResumenAdapter(Context context, int resource, List<Resumen> objects) {
        super(context, resource, objects);
        lista = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        // Fetched before the inflate branch, so the position must be within lista.
        Resumen res = lista.get(position);
        ViewHolder holder;
        // With no recycled row, inflate one and look up every child once; otherwise reuse the
        // holder from the tag.
        if (convertView == null) {

            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();
            holder.etapaGrupo =(TextView)convertView.findViewById(R.id.rretgr);
            holder.ptsreg = (TextView) convertView.findViewById(R.id.rrptsregval);
            holder.ptsadm = (TextView) convertView.findViewById(R.id.rrptsadmval);
            holder.pts = (TextView) convertView.findViewById(R.id.rrptsval);
            holder.ptsTag = (TextView) convertView.findViewById(R.id.rrptstag);
            holder.racha = (TextView) convertView.findViewById(R.id.rrrachval);
            holder.jj=(TextView)convertView.findViewById(R.id.rrjjval);
            holder.jg=(TextView)convertView.findViewById(R.id.rrjgval);
            holder.je=(TextView)convertView.findViewById(R.id.rrjeval);
            holder.eg=(TextView)convertView.findViewById(R.id.rregval);
            holder.ep=(TextView)convertView.findViewById(R.id.rrepval);
            holder.jp=(TextView)convertView.findViewById(R.id.rrjpval);
            holder.af=(TextView)convertView.findViewById(R.id.rrafval);
            holder.ac=(TextView)convertView.findViewById(R.id.rracval);
            holder.afTag=(TextView)convertView.findViewById(R.id.rraftag);
            holder.acTag=(TextView)convertView.findViewById(R.id.rractag);
            holder.cntEG=(LinearLayout)convertView.findViewById(R.id.rrcnteg);
            holder.cntEP=(LinearLayout)convertView.findViewById(R.id.rrcntep);
            holder.cntJE=(LinearLayout)convertView.findViewById(R.id.row_resumen_cntJE);
            holder.cntPtsAdm =(LinearLayout)convertView.findViewById(R.id.rrcntptsadm);
            holder.cntPtsReg =(LinearLayout)convertView.findViewById(R.id.rrcntptsreg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hides the bottom margin on the last row only; the else branch restores it on rows that
        // are reused elsewhere.
        if (position == lista.size() - 1)
            convertView.findViewById(R.id.rrmarginbot).setVisibility(View.GONE);
        else
            convertView.findViewById(R.id.rrmarginbot).setVisibility(View.VISIBLE);

        holder.etapaGrupo.setText("Etapa: " + res.getEtapa() + " - " + res.getGrupo());

        // Regular and adm points show only when getFlagAdm is exactly 1; any other value hides
        // both containers and leaves their earlier text unseen.
        if (res.getFlagAdm() == 1){
            holder.cntPtsReg.setVisibility(View.VISIBLE);
            holder.cntPtsAdm.setVisibility(View.VISIBLE);
            holder.ptsreg.setText(res.getPtsreg());
            holder.ptsadm.setText(res.getPtsadm());
        }
        else{
            holder.cntPtsReg.setVisibility(View.GONE);
            holder.cntPtsAdm.setVisibility(View.GONE);
        }
        // Same rule for the eg and ep pair, driven by getFlagEmp.
        if (res.getFlagEmp() == 1){
            holder.cntEG.setVisibility(View.VISIBLE);
            holder.cntEP.setVisibility(View.VISIBLE);
            holder.eg.setText(res.getEg());
            holder.ep.setText(res.getEp());
        }
        else{
            holder.cntEG.setVisibility(View.GONE);
            holder.cntEP.setVisibility(View.GONE);
        }

        // Streak text is green only when getColorRacha equals "G" exactly; every other value turns
        // it red, and a null value would throw here.
        if(res.getColorRacha().equals("G"))
            holder.racha.setTextColor(getContext().getResources().getColor(R.color.green));
        else
            holder.racha.setTextColor(getContext().getResources().getColor(R.color.red));

        holder.racha.setText(res.getRacha());
        holder.pts.setText(res.getPts());
        holder.ptsTag.setText(res.getPtsTag());
        holder.jj.setText(res.getJj());
        holder.jg.setText(res.getJg());
        // The value "na" marks je as not applying and hides its container; a null je would throw
        // on equals.
        if (!res.getJe().equals("na")) {
            holder.cntJE.setVisibility(View.VISIBLE);
            holder.je.setText(res.getJe());
        } else
            holder.cntJE.setVisibility(View.GONE);
        holder.jp.setText(res.getJp());
        holder.af.setText(res.getAf());
        holder.ac.setText(res.getAc());
        holder.afTag.setText(res.getAfTag());
        holder.acTag.setText(res.getAcTag());

        return convertView;
    }
}
