/*
 * Shows a team's offensive and defensive rankings as two swipeable pages. Each page inflates a
 * layout holding a ListView backed by a RankAdapter. Page 0 uses the offensive list and page 1 the
 * defensive list. The row layout depends on the sport code, and each list scrolls so the team's
 * stored position is at the top.
 */
package dramevio.mx.dramevio.listadapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;

/**
 * Always has two pages. The returned page view doubles as the pager's key object, which
 * destroyItem and isViewFromObject depend on.
 */
public class OfDefViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Rank> ranksOf;
    private ArrayList<Rank> ranksDef;
    /**
     * 1-based rank positions of the team in each list. A value of 0 or less means no scroll is
     * applied.
     */
    private int teamPosOf;
    private int teamPosDef;
    /**
     * The sport code. "E" selects the row_rank_tocho layout and any other value selects
     * row_rank_info.
     */
    private String deporte;


    public OfDefViewPagerAdapter(final Context context,
                                 final ArrayList<Rank> rankOf,
                                 final ArrayList<Rank> rankDef,
                                 final int teamPosOf1,
                                 final int teamPosDef1,
                                 final String depor) {
        mContext = context;
        ranksOf = rankOf;
        ranksDef = rankDef;
        teamPosOf = teamPosOf1;
        teamPosDef = teamPosDef1;
        deporte = depor;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        RankAdapter rankAdapter;
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.fragment_page_layout, container, false);
        int resLayout;
        // Called on deporte, so the code must be non-null here.
        if(deporte.equals("E")){
            resLayout = R.layout.row_rank_tocho;
        }else{
            resLayout = R.layout.row_rank_info;
        }

        // Any position other than 0 falls to the defensive list. getCount limits positions to 0
        // and 1.
        if (position == 0) {
            rankAdapter = new RankAdapter(layout.getContext(), resLayout, ranksOf);
        } else {
            rankAdapter = new RankAdapter(layout.getContext(), resLayout, ranksDef);
        }
        ListView lv = (ListView) layout.findViewById(R.id.list);
        lv.setAdapter(rankAdapter);
        // Converts the 1-based position to a list index. For example, teamPosOf 3 selects row
        // index 2, scrolling it to the top of the list.
        if(position == 0 && teamPosOf>0){
            lv.setSelection(teamPosOf - 1);
        }else if(position == 1 && teamPosDef>0){
            lv.setSelection(teamPosDef - 1);
        }

        // The inflated layout is both added to the container and returned. This lets destroyItem
        // cast the object back to a View and lets isViewFromObject match by identity.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles follow the same 0/other split as instantiateItem.
        return position == 0 ? "Ofensiva" : "Defensiva";
    }
}
