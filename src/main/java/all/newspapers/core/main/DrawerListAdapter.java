/*
 * Adapter for an expandable list in which each group is a Catalog, shown by its country name, and
 * each child is one of that catalog's sites, shown by name. Group and child lookups index straight
 * into the groups list, so positions must be in range. The adapter keeps the caller's list, so
 * changes to it show up on the next refresh. Row views are reused when Android passes a
 * convertView and are inflated from layout only when it is null.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.model.Catalog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

public class DrawerListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Same list object the constructor received; the adapter keeps no copy.
     */
    private List<Catalog> groups;

    public DrawerListAdapter(Context context, List<Catalog> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the site name, which getChildView casts back to String.
        return this.groups.get(groupPosition)
                .getSites().get(childPosition).getName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent here.
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).getSites().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition).getCountry().getName();
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_group, parent, false);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Bold is set again on every bind, reused views included.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
