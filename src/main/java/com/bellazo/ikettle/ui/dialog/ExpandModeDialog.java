/*
 * Lets the user pick a work mode from a two-level list in an alert dialog and hands the pick to a
 * callback when OK is pressed. Top-level modes come from WorkModeHelper without the usual ones. A
 * group mode expands to show its sub-modes, while a plain top-level mode or any sub-mode becomes
 * the selection. The adapter keeps that one selection and redraws the list on each change so the
 * check marks follow it. Cancel, or a touch outside, closes the dialog without calling the
 * callback.
 */
package com.bellazo.ikettle.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;

import java.util.List;

/**
 * 模式展开列表对话框
 */
public class ExpandModeDialog {

	/**
	 * 显示 模式展开列表对话框
	 * 
	 * @param cx
	 * @param mode
	 * @param callback
	 */
	public static void show(Context cx, WorkMode mode,
			final ModeSelectedCallback callback) {
		ExpandableListView listView = new ExpandableListView(cx);
		final ModeAdapter adapter = new ModeAdapter(cx);
		listView.setAdapter(adapter);
		// Removes the default indicator; getGroupView draws its own arrows for group modes.
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				WorkMode mode = (WorkMode) adapter.getGroup(groupPosition);
				// 分组则展开，否则直接选中
				if (mode.isGroup()) {
					// Returning false lets the list expand or collapse the group; returning true
					// below consumes the click, so plain modes never expand.
					return false;
				} else {
					adapter.setSelctedItem(mode);
					return true;
				}
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				WorkMode mode = (WorkMode) adapter.getChild(groupPosition,
						childPosition);
				adapter.setSelctedItem(mode);
				return true;
			}
		});

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DialogHelper.setDialogShowField(dialog, true);
				if (which == DialogInterface.BUTTON_POSITIVE
						&& callback != null) {
					// Passes null if nothing was chosen, since selectedMode starts unset and only
					// clicks assign it.
					callback.onSelectedMode(adapter.getSelectedItem());
				}
			}
		};

		String title = cx.getResources().getString(R.string.mode_list_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		builder.setTitle(title);
		builder.setView(listView);
		builder.setCancelable(false);
		builder.setNegativeButton(AppTextMsg.Dlg_Cancel, clickListener);
		builder.setPositiveButton(AppTextMsg.Dlg_OK, clickListener);

		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * 模式选项回调
	 */
	public interface ModeSelectedCallback {
		public void onSelectedMode(WorkMode mode);
	}

	/**
	 * 模式展开适配器
	 */
	static class ModeAdapter extends BaseExpandableListAdapter {
		Context cx;
		/**
		 * Compared by reference in both view methods, so a row is checked only when it holds the
		 * very object that was clicked.
		 */
		WorkMode selectedMode;
		List<WorkMode> topModes;
		String formatGroup;

		public ModeAdapter(Context cx) {
			this.topModes = WorkModeHelper.getTopModesWithoutUsual();
			this.cx = cx;
			formatGroup = cx.getResources().getString(
					R.string.mode_format_desc_isGroup);
		}

		public void setSelctedItem(WorkMode mode) {
			selectedMode = mode;
			// Redraws the visible rows so the old check mark disappears and the new one shows.
			notifyDataSetChanged();
		}

		public WorkMode getSelectedItem() {
			return selectedMode;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return topModes.get(groupPosition).getSubModes().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The CM value serves as the item id; because hasStableIds returns true, the list
			// relies on that id staying with the same mode.
			return topModes.get(groupPosition).getSubModes().get(childPosition).getCM();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.frame_expand_mode_child,
						null);
			}

			TextView txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			ImageView imgChecked = (ImageView) convertView
					.findViewById(R.id.imgChecked);

			WorkMode mode = (WorkMode) getChild(groupPosition, childPosition);

			txtName.setText(mode.getName());
			imgChecked.setVisibility(mode == selectedMode ? View.VISIBLE
					: View.GONE);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(
						R.layout.frame_expand_mode_parent, null);
			}

			TextView txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			TextView txtSubName = (TextView) convertView
					.findViewById(R.id.txtSubName);
			ImageView imgChecked = (ImageView) convertView
					.findViewById(R.id.imgChecked);

			WorkMode mode = (WorkMode) getGroup(groupPosition);

			txtName.setText(mode.getName());
			// Rows are recycled, so the subtitle and icon state left by a previous mode are reset
			// before the row is filled.
			txtSubName.setText(null);
			imgChecked.setVisibility(View.VISIBLE);

			// 分组模式
			if (mode.isGroup()) {
				// The format receives the sub-mode count, so a group with three sub-modes shows
				// the format text filled with 3.
				txtSubName.setText(String.format(formatGroup, mode.getSubModes().size()));
				if (isExpanded) {
					imgChecked.setImageResource(R.drawable.ic_arrow_up);
				} else {
					imgChecked.setImageResource(R.drawable.ic_arrow_down);
				}
			}
			// 具体模式
			else {
				imgChecked.setImageResource(R.drawable.mode_selected);		
				// Plain modes show the check mark only when selected, while group rows always show
				// an arrow.
				imgChecked.setVisibility( mode == selectedMode ? View.VISIBLE: View.GONE  );
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must report selectable for the list to treat them as clickable, so
			// onChildClick can fire.
			return true;
		}

	}
}
