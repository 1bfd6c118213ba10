/*
 * Shows the roster as one or two ViewPager pages, each holding a ListView backed by its own
 * RosterAdapter. Page 0 lists the active players; page 1, which exists only when the inactive list
 * is non-empty, lists the inactive ones. Captain mode turns on row clicks that open the player
 * editor and keeps the roster footer visible.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.Ou;

public class RosterViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private Boolean iscap;
    private ArrayList<Jugador> activos, inactivos;

    public RosterViewPagerAdapter(Context context, ArrayList<Jugador> activos, ArrayList<Jugador> inactivos, Boolean iscap) {
        mContext = context;
        this.activos = activos; //lista de jugadores
        this.inactivos = inactivos; //lista de jugadores
        this.iscap = iscap;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Inflated with attachToRoot false and added to the pager explicitly near the end of this
        // method. The layout itself is returned as the page key.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.fragment_page_roster, collection, false);

        int resLayout = R.layout.row_roster;
        RosterAdapter adapter;

        // Any position other than 0 is treated as the inactive page.
        if (position == 0) {
            adapter = new RosterAdapter(layout.getContext(), resLayout, activos);
        } else {
            adapter = new RosterAdapter(layout.getContext(), resLayout, inactivos);
        }

        final ListView lv = (ListView) layout.findViewById(R.id.list);
        lv.setAdapter(adapter);


        // Rows are clickable only for captains. The final position captured here picks which list
        // the clicked index i refers to.
        if (iscap) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (position == 0) {
                        clickJugador(activos.get(i), lv.getContext());
                    } else {
                        clickJugador(inactivos.get(i), lv.getContext());
                    }
                }
            });
        }


        // Non-captains lose the roster footer, which holds the legend.
        if (!iscap) {
            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.footerroster);
            ll.setVisibility(View.GONE);
        }

        // On the inactive page the grey legend is hidden, and the red entry is reused to explain
        // the green clock, which marks a pending reactivation.
        if (position == 1) {
            ImageView iv = (ImageView) layout.findViewById(R.id.roster_legend_gray_img);
            TextView tv = (TextView) layout.findViewById(R.id.roster_legend_gray_text);
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);

            iv = (ImageView) layout.findViewById(R.id.roster_legend_red_img);
            tv = (TextView) layout.findViewById(R.id.roster_legend_red_text);

            iv.setImageResource(R.drawable.reloj_verde);
            tv.setText("Reactivación pendiente");

        }

        collection.addView(layout);
        return layout;
    }

    /**
     * Starts the activity registered for the JUGADOREDIT action, passing the player id and the
     * status_auth_new flag as "temp".
     */
    private void clickJugador(Jugador j, Context c) {
        //funcion para darle click a un jugador

        Intent me = new Intent("dramevio.mx.dramevio.JUGADOREDIT");
        me.putExtra("jID", j.getjID());
        me.putExtra("temp", j.getStatus_auth_new());

        c.startActivity(me);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        Ou.t("getcount", "" + inactivos.size());
        // One page when there are no inactive players, otherwise two. This count limits
        // instantiateItem to positions 0 and 1.
        return inactivos.size() == 0 ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Activos" : "Inactivos";
    }
}
