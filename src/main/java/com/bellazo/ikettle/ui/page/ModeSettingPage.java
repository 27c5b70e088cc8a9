/*
 * Lists the top-level work modes returned by WorkModeHelper.getTopModesWithoutUsual. Tapping a
 * group opens the SubModeSetting page with the group as PARENT, and tapping a plain mode opens
 * ModeEdit with it as CM. A long press offers edit or delete through a context menu. While the
 * page is active, an add tool on the sliding loader opens ModeEdit with no arguments, which
 * creates a new mode. The list is reloaded on every activation so that changes made on the other
 * pages appear on return.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.loader.SlidingLoader;

import java.util.List;

/**
 * 模式列表管理界面
 * 
 * 
 */
@SuppressLint("InflateParams")
public class ModeSettingPage extends BasePage {
	final static String CM = "CM";
	final static String PARENT = "PARENT";
	/**
	 * The degree Celsius unit is appended to each plain mode's temperature.
	 */
	final static String UNIT = "\u00b0C";
	/**
	 * Context menu item ids, added in contextMenuListener and matched in onContextItemSelected.
	 */
	final static int MenuID_Edit = 101;
	final static int MenuID_Delete = 102;
	private ListView listView;
	private ModeAdapter adapter;
	private SlidingLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_mode_setting, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(listViewClickListener);
		listView.setOnCreateContextMenuListener(contextMenuListener);

		adapter = new ModeAdapter();
		listView.setAdapter(adapter);
		loader = (SlidingLoader) UIManager.getInstance().getLoader();
		return view;
	}

	@Override
	public void onPageActivated() {
		super.onPageActivated();
		// adapter is null until onCreateView has run.
		if (adapter != null)
			adapter.reload();
		// Registered on each activation and removed in onPageInActivated, so the add tool exists
		// only while this page is active.
		loader.regsiteDynamicTool(R.drawable.titlebar_add, dynamicToolClickedListener);
	}

	@Override
	public void onPageInActivated() {
		super.onPageInActivated();
		loader.unregsiteDynamicTool();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// info.id is the row id from getItemId, which is the mode's getId(), so the mode is looked
		// up fresh through WorkModeHelper rather than taken from the list.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		WorkMode mode = adapter.getItemById(info.id);

		switch (item.getItemId()) {
		case MenuID_Edit:
			editMode(mode);
			break;
		case MenuID_Delete:
			deleteMode(mode);
			break;
		default: {
			// Menu ids other than edit and delete go to the base handler.
			result = super.onContextItemSelected(item);
			break;
		}
		}
		return result;
	}

	private void showChildren(WorkMode mode) {
		Bundle bd = new Bundle();
		bd.putSerializable(PARENT, mode);
		UIManager.getInstance().postPage(PageKey.SubModeSetting.toString(), bd);
	}

	private void addMode() {
		// With null arguments, ModeEditPage creates a new top-level mode and shows its type
		// chooser.
		UIManager.getInstance().postPage(PageKey.ModeEdit.toString(), null);
	}

	private void deleteMode(WorkMode mode) {
		WorkModeHelper.removeMode(mode);
		// The list is reloaded from WorkModeHelper so the removed mode disappears at once.
		adapter.reload();
	}

	private void editMode(WorkMode mode) {
		Bundle bd = new Bundle();
		bd.putSerializable(CM, mode);
		UIManager.getInstance().postPage(PageKey.ModeEdit.toString(), bd);
	}

	private SlidingLoader.OnDynamicToolClickedListener dynamicToolClickedListener = new SlidingLoader.OnDynamicToolClickedListener() {

		@Override
		public void onDynamicToolClicked() {
			addMode();
		}
	};

	private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu cxMenu, View view, ContextMenu.ContextMenuInfo info) {
			cxMenu.setHeaderTitle(getString(R.string.mode_menu_title));
			cxMenu.add(0, MenuID_Edit, 0, getString(R.string.mode_menu_edit));
			cxMenu.add(0, MenuID_Delete, 0, getString(R.string.mode_menu_delete));
		}
	};

	private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The mode is looked up by row id rather than by position. Groups open their sub-mode
			// list instead of the editor.
			WorkMode mode = adapter.getItemById(id);
			if (mode.isGroup()) {
				showChildren(mode);
			} else {
				editMode(mode);
			}
		}
	};

	/**
	 * Adapts the current list of top-level modes; reload replaces that list and redraws the rows.
	 */
	class ModeAdapter extends BaseAdapter {
		List<WorkMode> modes;
		WorkMode selectedItem;

		String fromatDT = getString(R.string.mode_format_dt);
		/**
		 * This format string is read once, when the adapter is constructed.
		 */
		String formatGroup = getString(R.string.mode_format_desc_isGroup);

		public ModeAdapter() {
			modes = WorkModeHelper.getTopModesWithoutUsual();
		}

		public void reload() {
			modes = WorkModeHelper.getTopModesWithoutUsual();
			notifyDataSetChanged();
		}

		public WorkMode getItemById(long id) {
			// The lookup goes through WorkModeHelper by id, not through the modes list.
			return WorkModeHelper.getWorkModeById(id);
		}

		@Override
		public int getCount() {
			return modes.size();
		}

		@Override
		public Object getItem(int position) {
			return modes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are mode ids, which makes the ids from the item click and the context menu
			// usable with getItemById.
			return modes.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled and inflated only when there is no view to reuse. Because of this,
			// every field's visibility is set on each call.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.frame_mode_setting_item, null);
			}
			WorkMode mode = (WorkMode) getItem(position);

			ImageView imgMode = (ImageView) convertView.findViewById(R.id.imgMode);
			TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
			TextView txtTT = (TextView) convertView.findViewById(R.id.txtTT);
			TextView txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);

			imgMode.setImageResource(mode.getIconResId(cx));
			txtName.setText(mode.getName());

			boolean isGroup = mode.isGroup();
			if (isGroup) {
				// For example, a group with 3 sub-modes shows formatGroup filled with 3.
				String desc = String.format(formatGroup, mode.getSubModes().size());
				txtDesc.setText(desc);
			} else {
				// For example, a target temperature of 85 is shown as "85 °C".
				txtTT.setText(String.format("%s %s", mode.getTT(), UNIT));
			}
			// A reused row may keep old temperature text when it shows a group, but that text is
			// hidden here.
			txtTT.setVisibility(!isGroup ? View.VISIBLE : View.GONE);
			txtDesc.setVisibility(isGroup ? View.VISIBLE : View.GONE);

			return convertView;
		}

		public void setSelectedItem(WorkMode selectedItem) {
			this.selectedItem = selectedItem;
		}

		public WorkMode getSelectedItem() {
			return this.selectedItem;
		}
	}
}
