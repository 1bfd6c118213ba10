/*
 * Lists teams with a locally stored picture, name, club, division and group, and highlights the
 * active team. The active team's id is read from preferences once, at construction, so a change
 * needs a new adapter. The constructor also initializes the shared ImageLoader singleton with a
 * disk-cache configuration. getView reads the picture from a file synchronously. Its divider
 * colour also depends on the next item's id.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;

public class EquiposAdapter extends ArrayAdapter<Equipo> {
    int eID=0;
    List<Equipo> ArrayListEquipos;
    int Resource;
    Context context;
    LayoutInflater vi;
    private DisplayImageOptions options;
    public EquiposAdapter(Context context, int resource, List<Equipo> objects) {
        super(context,resource, objects);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        eID = settings.getInt("activo", 0);
        ArrayListEquipos = objects;
        Resource = resource;
        this.context = context;
        vi = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loader settings: lower thread priority, one size per image in the memory cache, MD5
        // cache file names, a 50 MiB disk cache and last-in-first-out task order.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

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
            holder.nomLiga=(TextView)convertView2.findViewById(R.id.renomliga);
            holder.div=convertView2.findViewById(R.id.lineadiv);
            holder.bg=(RelativeLayout)convertView2.findViewById(R.id.eqbg);
            convertView2.setTag(holder);
        } else {
            // The tag can be any Object, this just happens to be the ViewHolder
            holder = (ViewHolder) convertView.getTag();
            convertView2=convertView;
        }
        try {
            // The file sits next to the files directory, in app_images. Example: clave "ABC" and
            // id 12 give pic_ABC_12.jpg.
            File f = new File(getContext().getApplicationContext().getFilesDir().getParent()+"/app_images", "pic_"+ArrayListEquipos.get(position).getClave()+"_"+ ArrayListEquipos.get(position).geteID()+".jpg");
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            holder.imageView.setImageBitmap(b);
        }catch (IOException e) {
            Bitmap b= BitmapFactory.decodeResource(getContext().getResources(), R.drawable.browse_no_icon);
            holder.imageView.setImageBitmap(b);
            e.printStackTrace();
        }
        holder.tvNombre.setText(ArrayListEquipos.get(position).getNombre());
        holder.nomLiga.setText(ArrayListEquipos.get(position).getClub());
        holder.tvCat.setText(ArrayListEquipos.get(position).getDiv()+" - "+ArrayListEquipos.get(position).getGrupo());
        // The active team's row gets the primario divider and a grey background.
        if(eID== ArrayListEquipos.get(position).geteID()){
            holder.div.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primario));
            holder.bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_highlight_gris));
        }else {
            // The row just before the active team also gets the primario divider. The position <
            // size-1 check keeps position+1 in range on the last row.
            if(position<ArrayListEquipos.size()-1 && eID==ArrayListEquipos.get(position+1).geteID()){
                holder.div.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primario));
            }else{
                holder.div.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.grislineadiv));
            }
            // The background is reset to white because a recycled row may have been the
            // highlighted one.
            holder.bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        return convertView2;
    }


    static class ViewHolder
    {
        public CircleImageView imageView;
        public TextView tvNombre;
        public TextView tvCat;
        public TextView nomLiga;
        public View div;
        public RelativeLayout bg;
    }
}
