/*
 * Renders ranking rows where each Rank is either a section header (non-null header) or a team row
 * with position, name, five value/label pairs and a team logo. The constructor configures the
 * shared ImageLoader, opens an EquiposDataSource, reads the active team id from default shared
 * preferences and loads two fonts. getView uses that id to highlight the active team's row and the
 * divider of the row just before it. Rows are recycled through a ViewHolder kept in the view's
 * tag, so every property a branch changes must be set again on each bind.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.db.EquiposDataSource;

public class RankAdapter extends ArrayAdapter<Rank> {
    int Resource;
    Context context;
    LayoutInflater li;
    Typeface osl, osb;
    List<Rank> ArrayListRank;
    private DisplayImageOptions options;
    /**
     * Active team id from preference "activo", defaulting to 0. It is compared with each Rank's
     * geteID.
     */
    int eid;
    String clave;
    String dts = "";
    private EquiposDataSource dataSource;


    public RankAdapter(Context context, int resource, List<Rank> objects) {

        super(context, resource, objects);

        // Image loading runs at reduced thread priority with one cached size per image and
        // MD5-named disk files. It uses a 50 MiB disk cache and LIFO order, so the most recently
        // requested logos, usually the rows just scrolled into view, load first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());


        // The same placeholder covers loading, an empty URI and a failed load. Images are cached
        // in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .showImageOnFail(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Kept open for the per-row lookup of the active team's record in getView.
        dataSource = new EquiposDataSource(getContext().getApplicationContext());
        dataSource.open();

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        eid = sharedPreferences.getInt("activo",0);
        clave = sharedPreferences.getString("clave_act", "");
        dts = sharedPreferences.getString("dts", "");


        ArrayListRank = objects;
        Resource = resource;
        this.context = context;
        // Inflater and typefaces are created once per adapter instead of per row. osl is OpenSans
        // Light and osb is OpenSans Semibold.
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        osl = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");


    }


    @NonNull
    @Override
    public View getView(int position, View rowView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        // recycle views
        if (rowView == null) {
            // Inflates the row layout the pager chose, either tocho or info.
            rowView = li.inflate(Resource, null);

            viewHolder = new ViewHolder();
            viewHolder.icon = (CircleImageView) rowView.findViewById(R.id.rankicon);

            viewHolder.rankhead = (LinearLayout) rowView.findViewById(R.id.rankhead);
            viewHolder.rankitem = (LinearLayout) rowView.findViewById(R.id.rankitem);
            viewHolder.rankline = rowView.findViewById(R.id.rankline);

            viewHolder.header = (TextView) rowView.findViewById(R.id.ranktitle);

            viewHolder.pos = (TextView) rowView.findViewById(R.id.rankpos);
            viewHolder.nom = (TextView) rowView.findViewById(R.id.ranknombre);

            viewHolder.dt1 = (TextView) rowView.findViewById(R.id.rank1);
            viewHolder.dt1label = (TextView) rowView.findViewById(R.id.rank1label);
            viewHolder.dt2 = (TextView) rowView.findViewById(R.id.rank2);
            viewHolder.dt2label = (TextView) rowView.findViewById(R.id.rank2label);
            viewHolder.dt3 = (TextView) rowView.findViewById(R.id.rank3);
            viewHolder.dt3label = (TextView) rowView.findViewById(R.id.rank3label);
            viewHolder.dt4 = (TextView) rowView.findViewById(R.id.rank4);
            viewHolder.dt4label = (TextView) rowView.findViewById(R.id.rank4label);
            viewHolder.dt5 = (TextView) rowView.findViewById(R.id.rank5);
            viewHolder.dt5label = (TextView) rowView.findViewById(R.id.rank5label);

            // Storing the holder lets recycled rows skip the findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // set views

        Rank r = ArrayListRank.get(position);


        if (r.getHeader() == null) {


            // Example with the active team at index 4. Row 4 gets a gray background, a primario
            // line and a semibold position. Row 3 gets only the primario line. Every other row
            // gets the grislineadiv line. The size check keeps index position+1 inside the list on
            // the last row.
            viewHolder.pos.setTypeface(osl);
            if(r.geteID()==eid){
                viewHolder.rankitem.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.list_highlight_gris));
                viewHolder.rankline.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.primario));
                viewHolder.pos.setTypeface(osb);
            }else if( position < ArrayListRank.size()-1 &&
                    ArrayListRank.get(position+1).geteID()==eid){
                viewHolder.rankline.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.primario));
            }else{
                viewHolder.rankline.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.grislineadiv));
            }

            // Resets the background and font a recycled row may still carry from displaying the
            // active team.
            if(r.geteID()!=eid){
                viewHolder.pos.setTypeface(osl);
                viewHolder.rankitem.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.white));
            }


            // The path combines the dts of the active team's record, fetched from the data source
            // on every bind, with this row's own team id.
            ImageLoader.getInstance().displayImage("http://api.teams.example/img/" + dataSource.getEquipo(eid).getDts()
                    + "/equipos/eq_es_" + ArrayListRank.get(position).geteID() + ".jpg", viewHolder.icon, options);

            // All values are semibold except dt4, which is light.
            viewHolder.dt1.setTypeface(osb);
            viewHolder.dt2.setTypeface(osb);
            viewHolder.dt3.setTypeface(osb);
            viewHolder.dt4.setTypeface(osl);
            viewHolder.dt5.setTypeface(osb);

            viewHolder.pos.setText(r.getPos());
            viewHolder.nom.setText(r.getNom());

            // dt1 and dt2 get a " | " separator after the value. Labels for dt1–dt3 get a trailing
            // space, while dt3–dt5 values and dt4–dt5 labels get nothing.
            viewHolder.dt1.setText(r.getDt1() + " | ");
            viewHolder.dt1label.setText(r.getDt1label() + " ");

            viewHolder.dt2.setText(r.getDt2()+ " | ");
            viewHolder.dt2label.setText(r.getDt2label() + " ");

            viewHolder.dt3.setText(r.getDt3());
            viewHolder.dt3label.setText(r.getDt3label() + " ");

            viewHolder.dt4.setText(r.getDt4());
            viewHolder.dt4label.setText(r.getDt4label());

            viewHolder.dt5.setText(r.getDt5());
            viewHolder.dt5label.setText(r.getDt5label());

            // Both visibilities are set so a row recycled from a header shows its item content
            // again.
            viewHolder.rankhead.setVisibility(View.GONE);
            viewHolder.rankitem.setVisibility(View.VISIBLE);

        } else {


            // Only the header text is set here. Item fields keep stale values from earlier use but
            // stay hidden.
            viewHolder.header.setText(r.getHeader());
            viewHolder.header.setTypeface(osb);
            viewHolder.rankhead.setVisibility(View.VISIBLE);
            viewHolder.rankitem.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Caches the row's child views. rankhead and rankitem are the two alternative sections toggled
     * per row.
     */
    static class ViewHolder {
        public CircleImageView icon;
        public TextView pos;
        public TextView nom;
        public TextView dt1;
        public TextView dt1label;
        public TextView dt2;
        public TextView dt2label;
        public TextView dt3;
        public TextView dt3label;
        public TextView dt4;
        public TextView dt4label;
        public TextView dt5;
        public TextView dt5label;

        public LinearLayout rankhead;
        public LinearLayout rankitem;

        public TextView header;
        public View rankline;
    }


}
