/*
 * Builds the drawer menu's rows from DrawerItems, using one layout that holds both a header part
 * and an option part. isEnabled and getView decide the row's kind the same way, by whether the
 * item has a title. With a title, the row is a section header that cannot be selected and shows
 * that text. Without one, it is a selectable option showing the drawable of its resource id and
 * its name. Views are looked up once per new row and kept in a ViewHolder tag.
 */
package dramevio.mx.dramevio.navdrawer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dramevio.mx.dramevio.R;

/**
 * Rows of the drawer menu. A DrawerItem with a title is a section header; the others are options
 * with their icon and name.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;
    LayoutInflater inflater;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Section headers cannot be selected.
     */
    @Override
    public boolean isEnabled(int position) {
        // Any non-null title, even an empty one, makes the row a header, so the ListView ignores
        // taps on it.
        return drawerItemList.get(position).getTitle() == null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the row root's layout
            // params from the XML without adding the row to the list.
            convertView = inflater.inflate(layoutResID, parent, false);
            holder = new ViewHolder();
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.drawer_header);
            holder.title = (TextView) convertView.findViewById(R.id.drawer_title);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.drawer_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.drawer_itemName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DrawerItem dItem = drawerItemList.get(position);
        // Both parts are set on every bind, because a recycled row may have shown the other kind.
        if (dItem.getTitle() != null) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.title.setText(dItem.getTitle());
        } else {
            holder.headerLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            // getImgResID must be a drawable resource id; ContextCompat.getDrawable throws
            // Resources.NotFoundException for an id that does not exist.
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, dItem.getImgResID()));
            holder.itemName.setText(dItem.getItemName());
        }
        return convertView;
    }

    /**
     * Holds all five views because either part may be shown when the row is bound again.
     */
    static class ViewHolder {
        public LinearLayout headerLayout;
        public TextView title;
        public LinearLayout itemLayout;
        public ImageView icon;
        public TextView itemName;
    }
}
