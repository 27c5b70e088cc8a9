/*
 * Shows the work modes as a two-level expandable list. The groups are the top-level modes from
 * WorkModeHelper.getTopModesWithoutUsual(), and each group's children are that mode's sub-modes.
 * ModeAdapter reads the list once when it is created and serves counts, ids and row views from it,
 * with the modes' CM codes as ids. Group and child rows share one layout and the same binding
 * steps, differing only in which mode they read.
 */
package com.bellazo.ikettle.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;

import java.util.List;

public class ExpandModePage extends BasePage {

    ExpandableListView listView;
    ModeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_expand_mode, null);
        listView = (ExpandableListView) view.findViewById(R.id.listView);
        adapter = new ModeAdapter();
        listView.setAdapter(adapter);

        return view;
    }

    class ModeAdapter extends BaseExpandableListAdapter {

        /**
         * Read once when the adapter is built; nothing here reloads it.
         */
        List<WorkMode> topModes = WorkModeHelper.getTopModesWithoutUsual();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return topModes.get(groupPosition).getSubModes().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the sub-mode's CM code; hasStableIds returns true, which relies on
            // those codes staying fixed for each mode.
            return topModes.get(groupPosition).getSubModes().get(childPosition).getCM();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            // A reused row keeps its inflated layout; only the texts and check icon are bound
            // again below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.frame_expand_mode_parent, null);
            }

            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtSubName = (TextView) convertView.findViewById(R.id.txtSubName);
            ImageView imgChecked = (ImageView) convertView.findViewById(R.id.imgChecked);

            WorkMode mode = (WorkMode) getChild(groupPosition, childPosition);
            // Modes that are groups themselves hide the check icon, while leaf modes show it.
            imgChecked.setVisibility(mode.isGroup() ? View.GONE : View.VISIBLE);
            txtName.setText(mode.getName());
            txtSubName.setText(mode.getSubName());

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A top mode with an empty sub-mode list gives a group with no children.
            return topModes.get(groupPosition).getSubModes().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return topModes.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return topModes.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return topModes.get(groupPosition).getCM();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.frame_expand_mode_parent, null);
            }

            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtSubName = (TextView) convertView.findViewById(R.id.txtSubName);
            ImageView imgChecked = (ImageView) convertView.findViewById(R.id.imgChecked);

            WorkMode mode = (WorkMode) getGroup(groupPosition);
            imgChecked.setVisibility(mode.isGroup() ? View.GONE : View.VISIBLE);
            txtName.setText(mode.getName());
            txtSubName.setText(mode.getSubName());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // True because the ids come from the modes' CM codes, not from row positions.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
