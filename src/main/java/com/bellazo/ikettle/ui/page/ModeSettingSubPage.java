/*
 * Lists the sub-modes of one parent WorkMode so the user can manage them. Tapping a row opens the
 * ModeEdit page for that mode, the title-bar add tool opens ModeEdit with only the parent, and a
 * long-press context menu deletes a mode through WorkModeHelper. The parent is read from the page
 * arguments on first creation and from saved state afterwards, both under the PARENT key, and
 * onSaveInstanceState writes it back. The inner ModeAdapter holds the rows currently shown, which
 * are either all of the parent's sub-modes or those passing the search filter, and it reloads them
 * each time the page becomes active so that edits made on ModeEdit appear on return. The add tool
 * is registered on the sliding loader on activation and removed on deactivation, so it shows only
 * while this page is in front.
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

import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.loader.SlidingLoader;
import com.bellazo.ikettle.ui.widget.SearchEditView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ModeSettingSubPage extends BasePage {
        
        /**
         * Bundle key for the parent WorkMode, used for incoming arguments and saved state, and
         * also passed on to ModeEdit.
         */
        static final String PARENT = "PARENT";
        /**
         * Bundle key under which the mode being edited goes to ModeEdit; addMode leaves it out.
         */
        static final String CM = "CM";
        /**
         * Item id of the delete entry in the row context menu, matched again in
         * onContextItemSelected.
         */
        static final int MenuID_Delete = 3;
        
        private ListView listView;
        
        private ModeAdapter adapter;
        private SlidingLoader loader;
        private SearchEditView searchEditView;
        private WorkMode parentMode;
        
        /**
         * Handler for the title-bar add tool, which onPageActivated registers on the loader.
         */
        private SlidingLoader.OnDynamicToolClickedListener dynamicToolClickedListener = new SlidingLoader.OnDynamicToolClickedListener() {
                
                @Override
                public void onDynamicToolClicked() {
                        addMode();
                }
        };
        
        private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // The id comes from ModeAdapter.getItemId, which returns the mode's
                       // getId(), so the mode is looked up through WorkModeHelper instead of by
                       // position in a list that may be filtered.
                       WorkMode mode = adapter.getItemById(id);
                       editMode(mode);
                }
        };
        
        /**
         * Runs for each long-pressed row; the entry the user picks arrives in
         * onContextItemSelected.
         */
        private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu cxMenu, View view, ContextMenu.ContextMenuInfo info) {
                        
                        
                        cxMenu.setHeaderTitle(getString(R.string.mode_menu_title));
                        cxMenu.add(0, MenuID_Delete, 0, getString(R.string.mode_menu_delete));
                        
                }
                
        };
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.frame_select_sub_mode, null);
                listView = (ListView) view.findViewById(R.id.listView);
                searchEditView = (SearchEditView)view.findViewById(R.id.editSearch);

                // A restored page takes the parent from its own saved state; otherwise the
                // arguments must carry it, because parentMode is dereferenced right after to set
                // the title.
                if (savedInstanceState != null) {
                        parentMode = (WorkMode)savedInstanceState.getSerializable(PARENT);
                }else {
                        parentMode = (WorkMode)getArguments().getSerializable(PARENT);
                }
                
                title = parentMode.getName();
                
                listView.setOnItemClickListener(listViewClickListener);
                listView.setOnCreateContextMenuListener(contextMenuListener);
                
                // The adapter is created here, before the search listener is attached, because
                // that listener calls setFilter on it.
                adapter = new ModeAdapter(parentMode);
                listView.setAdapter(adapter);
                
                searchEditView.setOnTextChangedListener(new SearchEditView.OnTextChangedListener() {
                        
                        @Override
                        public void onTextChanged(String text) {
                                adapter.setFilter(text);
                        }
                });
                
                // Kept for onPageActivated and onPageInActivated, which add and remove the add
                // tool; the cast assumes that the current loader is a SlidingLoader.
                loader = (SlidingLoader) UIManager.getInstance().getLoader();
                
                return view;
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState) {
                // Saved under the same key that onCreateView reads back on restore.
                if (parentMode != null) {
                        outState.putSerializable(PARENT, parentMode);
                }
                super.onSaveInstanceState(outState);
        }
        
        @Override
        public void onPageActivated() {
                super.onPageActivated();
                // Reloads on every activation so that modes added, edited or deleted on other
                // pages appear; the null check covers activation before the view has been created.
                if (adapter!=null) {
                        adapter.reload();
                }
                
                loader.regsiteDynamicTool(R.drawable.titlebar_add, dynamicToolClickedListener);
        }
        
        @Override
        public void onPageInActivated() {
                super.onPageInActivated();
                loader.unregsiteDynamicTool();
        }
        
        @Override
        public boolean onContextItemSelected(MenuItem item) {
                boolean ret = true;
                
                // The menu info's id is the row's item id, that is the mode's getId(), resolved
                // the same way as in the click listener.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                WorkMode mode = adapter.getItemById(info.id);
                
                switch (item.getItemId()) {
                case MenuID_Delete:
                        deleteMode(mode);
                        break;

                default:
                        // Any other menu entry goes to the base class, and its answer is returned.
                        ret = super.onContextItemSelected(item);
                        break;
                }
                
                return ret;
        }

        /**
         * After the removal the adapter reloads the parent's full sub-mode list, which also drops
         * any active search filter.
         */
        private void deleteMode(WorkMode mode) {
                WorkModeHelper.removeMode(mode);
                adapter.reload();
        }
        
        /**
         * Sends both the chosen mode and its parent to ModeEdit; addMode sends only the parent,
         * which is how an add differs from an edit in the bundle.
         */
        private void editMode(WorkMode mode) {
                Bundle bd = new Bundle();
                bd.putSerializable(CM, mode);
                bd.putSerializable(PARENT, parentMode);
                UIManager.getInstance().postPage(PageKey.ModeEdit.toString(), bd);
        }
        
        private void addMode() {
                Bundle bd = new Bundle();
                bd.putSerializable(PARENT, parentMode);
                UIManager.getInstance().postPage(PageKey.ModeEdit.toString(), bd);
        }
        
        /**
         * Backs the list with either the parent's full sub-mode list or a filtered copy; modes is
         * replaced as a whole and each replacement is followed by notifyDataSetChanged.
         */
        class ModeAdapter extends BaseAdapter {
                
                List<WorkMode> modes;
                WorkMode selectedItem;
                
                /**
                 * Format string from resources for the duration line; getView fills it with
                 * getDT() divided by 60.
                 */
                String fromatDT;
                
                public ModeAdapter(WorkMode parentMode) {
                        modes = parentMode.getSubModes();
                        fromatDT = getString(R.string.mode_format_dt);
                        
                        initFilterMatch();
                }
                
                private void initFilterMatch() {
                        // Calls matchSearch once for each of the parent's sub-modes on a
                        // background task through AsyncUtils, passing the parent's name; the
                        // boolean results are not kept.
                        AsyncUtils.postAsyncTask(new AsyncCallable<Void>() {

                                @Override
                                protected Void doInBackground(Object... params) throws Exception {
                                        List<WorkMode> all = parentMode.getSubModes();
                                        for (WorkMode mode : all) {
                                                mode.matchSearch(parentMode.getName());
                                        }
                                        return null;
                                }
                        });
                }
                
                public void reload() {
                        
                        // Resets to the full sub-mode list, so text left in the search box stops
                        // filtering until it changes again.
                        modes = parentMode.getSubModes();
                        notifyDataSetChanged();
                }

                @Override
                public int getCount() {
                        return modes.size();
                }

                public WorkMode getItemById(long id) {
                        // Looks the mode up by id through WorkModeHelper, independent of the
                        // current row order or filter.
                        return WorkModeHelper.getWorkModeById(id);
                }
                
                @Override
                public Object getItem(int position) {
                        return modes.get(position);
                }

                @Override
                public long getItemId(int position) {
                        // Row ids are mode ids, which the click listener and the context menu turn
                        // back into modes through getItemById.
                        return  modes.get(position).getId();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                        // Reuses a recycled row when the list passes one, and inflates a new row
                        // otherwise.
                        if (convertView == null) {
                                LayoutInflater inflater = (LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                convertView = inflater.inflate(R.layout.frame_select_sub_mode_item, null);
                        }
                        
                        WorkMode mode = modes.get(position);
                        
                        ImageView imgMode = (ImageView) convertView.findViewById(R.id.imgMode);
                        ImageView imgChecked = (ImageView) convertView.findViewById(R.id.imgChecked);
                        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
                        TextView txtSubName = (TextView) convertView.findViewById(R.id.txtSubName);
                        TextView txtTarget = (TextView) convertView.findViewById(R.id.txtTarget);
                        TextView txtDT = (TextView) convertView.findViewById(R.id.txtDT);
                        
                        imgMode.setImageResource(mode.getIconResId(cx));
                        txtName.setText(mode.getName());
                        txtSubName.setText(mode.getSubName());
                        // Target temperature with a Celsius suffix; for example a getTT() of 90
                        // shows as "90°C".
                        txtTarget.setText(String.format("%s°C", mode.getTT()));
                        // getDT() divided by 60 fills the format; for example a getDT() of 120
                        // gives 2.
                        txtDT.setText(String.format(fromatDT, mode.getDT() / 60));
                        
                        // Rows here always show the arrow because tapping opens an editor;
                        // selectedItem does not affect how a row looks.
                        imgChecked.setImageResource(R.drawable.ic_arrow_right);
                        
                       View pnlDT = convertView.findViewById(R.id.pnlDT);
                       // The duration panel is hidden when getDT() is 0 and shown otherwise.
                       pnlDT.setVisibility(mode.getDT()==0?View.GONE:View.VISIBLE);

                        return convertView;
                }

                public void setSelectedItem(WorkMode selectedItem) {
                        this.selectedItem = selectedItem;
                }

                public WorkMode getSelectedItem() {
                        return selectedItem;
                }

                public void setFilter(String filter) {
                        // Null or empty text restores the full list; otherwise a new list keeps
                        // each sub-mode whose matchSearch accepts the text, in the parent's order,
                        // and that list may be empty.
                        List<WorkMode> all = parentMode.getSubModes();
                        
                        if (filter==null || filter.length()==0) {
                                modes = all;
                        }else {
                                modes = new ArrayList<WorkMode>();
                                for (WorkMode mode : all) {
                                        if (mode.matchSearch(filter)) {
                                                modes.add(mode);
                                        }
                                }
                        }
                        
                        notifyDataSetChanged();
                }
        }
}
