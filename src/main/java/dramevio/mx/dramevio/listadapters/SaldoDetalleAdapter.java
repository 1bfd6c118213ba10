/*
 * Shows balance detail entries as rows with date, type, concept, reference and amount, all taken
 * from SaldoDetalleItem getters. Rows are recycled through a ViewHolder kept as each view's tag.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.SaldoDetalleItem;

public class SaldoDetalleAdapter extends ArrayAdapter<SaldoDetalleItem> {
    private List<SaldoDetalleItem> detalles;
    private LayoutInflater vi;
    private int Resource;
    private Context context;

    static class ViewHolder {
        TextView fecha;
        TextView tipo;
        TextView concepto;
        TextView referencia;
        TextView monto;
    }

    /**
     * Keeps the same list passed to super, so positions in getView match the adapter's count.
     */
    public SaldoDetalleAdapter(Context context, int resource, List<SaldoDetalleItem> objects) {
        super(context, resource, objects);

        detalles = objects;
        Resource = resource;
        this.context = context;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // from the tag.
        if (convertView == null) {
            convertView = vi.inflate(Resource, null);
            holder = new ViewHolder();

            holder.fecha = (TextView) convertView.findViewById(R.id.saldo_detalle_fecha);
            holder.tipo = (TextView) convertView.findViewById(R.id.saldo_detalle_tipo);
            holder.concepto = (TextView) convertView.findViewById(R.id.saldo_detalle_concepto);
            holder.referencia = (TextView) convertView.findViewById(R.id.saldo_detalle_referencia);
            holder.monto = (TextView) convertView.findViewById(R.id.saldo_detalle_monto);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // All five fields are overwritten on every bind, so no text carries over from a recycled
        // row.
        holder.fecha.setText(detalles.get(position).getFecha());
        holder.tipo.setText(detalles.get(position).getTipo());
        holder.concepto.setText((detalles.get(position).getConcepto()));
        holder.referencia.setText(detalles.get(position).getReferencia());
        holder.monto.setText(detalles.get(position).getMonto());

        return convertView;
    }
}
