/*
 * Lets the user pick one sub-mode of a group mode and start it. The group is found by the mode
 * code under CM, and it comes with a guid and an optional start time in milliseconds, all read
 * from the arguments or from saved state. The list shows the group's sub-modes, narrowed by the
 * search box. Tapping a row marks it, then either posts SelectCustomMode for a custom mode,
 * passing the same guid and time and the row's code, or starts the mode directly through
 * UiHelper.startMode. When a search matches nothing, the adapter may offer one fallback mode whose
 * code is the group's code times 100.
 */
package com.bellazo.ikettle.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.widget.SearchEditView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectSubModePage extends BasePage {
        
        /**
         * Bundle keys with the same strings that SelectTopModePage and SelectCustomMode use, so
         * one bundle layout passes from page to page.
         */
        static final String GUID = "guid";
        static final String Time = "time";
        static final String CM = "CM";
        
        private ListView listView;
        
        private ModeAdapter adapter;
        private SearchEditView searchEditView;
        private WorkMode parentMode;
        private String guid;
        private Date date;
        
        private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // Row ids are mode codes, because ModeAdapter.getItemId returns getCM(), so
                       // the id maps straight back to a WorkMode; the cast assumes the code fits
                       // in an int.
                       int cm = (int)id;
                       WorkMode mode = WorkModeHelper.getWorkMode(cm);
                       
                       // The mark is set before any navigation, and the refresh redraws the check
                       // image of every row.
                       adapter.setSelectedItem(mode);
                       adapter.notifyDataSetChanged(); // 刷新选中状态

                       if (mode!=null) {
                               // A custom mode first opens SelectCustomMode so it can be adjusted,
                               // carrying the same guid and time; any other mode starts at once
                               // with the date as it is.
                               if (mode.isCustom()) {
                                       Bundle bd = new Bundle();
                                       bd.putString(GUID, guid);
                                       bd.putInt(CM, mode.getCM());
                                       
                                       // The time travels as a double of milliseconds, with 0
                                       // meaning no date, which matches how onCreateView decodes
                                       // it.
                                       double timeMills = date!=null? date.getTime():0;
                                       
                                       bd.putDouble(Time, timeMills);
                                       UIManager.getInstance().postPage(PageKey.SelectCustomMode.toString(), bd);
                               }else {
                                       UiHelper.startMode(cx, guid, mode, date,true);
                               }
                       }else {
                               // When no mode matches the code, a toast is shown instead of
                               // navigating.
                               ToastApi.showToast(getString(R.string.mode_select_unseleted));
                       }
                }
        };
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.frame_select_sub_mode, null);
                listView = (ListView) view.findViewById(R.id.listView);
                searchEditView = (SearchEditView)view.findViewById(R.id.editSearch);

                double mills;
                int cm;
                if (savedInstanceState != null) {
                        guid = savedInstanceState.getString(GUID);
                        mills = savedInstanceState.getDouble(Time);
                        cm = savedInstanceState.getInt(CM);
                }else {
                        guid = getArguments().getString(GUID);
                        mills = getArguments().getDouble(Time);
                        cm = getArguments().getInt(CM);
                }
                
                // A value of 0 means no start time; a saved state that omitted Time also reads
                // back as 0 and so gives a null date.
                if (mills==0) {
                        date = null;
                }else {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis((long) mills);
                        date = c.getTime();
                }
                
                // The code must resolve to a mode here, because its name sets the title straight
                // away.
                parentMode = WorkModeHelper.getWorkMode(cm);
                title = parentMode.getName();
                adapter = new ModeAdapter(parentMode);
                
                listView.setOnItemClickListener(listViewClickListener);
                listView.setAdapter(adapter);
                
                searchEditView.setOnTextChangedListener(new SearchEditView.OnTextChangedListener() {
                        
                        @Override
                        public void onTextChanged(String text) {
                                adapter.setFilter(text);
                        }
                });
                
                return view;
        }
        

        @Override
        public void onSaveInstanceState(Bundle outState) {
                // Each value is saved only when present; absent keys read back as null or 0 in
                // onCreateView.
                if (guid != null) {
                        outState.putString(GUID, guid);
                }
                
                if (parentMode != null) {
                        outState.putInt(CM, parentMode.getCM());
                }
                
                if (date != null) {
                        outState.putDouble(Time, date.getTime());
                }
                
                super.onSaveInstanceState(outState);
        }


        /**
         * Holds the rows shown and the marked mode; modes is replaced as a whole when the filter
         * changes.
         */
        class ModeAdapter extends BaseAdapter {
                
                List<WorkMode> modes;
                WorkMode selectedItem;
                
                String fromatDT;
                
                public ModeAdapter(WorkMode parentMode) {
                        modes = parentMode.getSubModes();
                        fromatDT = getString(R.string.mode_format_dt);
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
                        // The row id is the mode code here, not getId() as in the mode settings
                        // list, and the click listener depends on this.
                        return  modes.get(position).getCM();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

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
                        txtTarget.setText(String.format("%s°C", mode.getTT()));
                        // The duration is getDT() divided by 60, passed into the resource format
                        // string.
                        txtDT.setText(String.format(fromatDT, mode.getDT() / 60));
                        
                       View pnlDT = convertView.findViewById(R.id.pnlDT);
                       pnlDT.setVisibility(mode.getDT()==0?View.GONE:View.VISIBLE);

                        
                        
                        // Selection is compared by reference, so a row shows as selected only if
                        // it holds the same WorkMode instance that the click listener got from
                        // WorkModeHelper.
                        boolean isSelected = mode==selectedItem;
                        imgChecked.setImageResource(isSelected ?R.drawable.mode_selected:R.drawable.mode_unselected);

                        return convertView;
                }

                public void setSelectedItem(WorkMode selectedItem) {
                        this.selectedItem = selectedItem;
                }

                public WorkMode getSelectedItem() {
                        return selectedItem;
                }

                public void setFilter(String filter) {
                        // Null or empty text restores the full sub-mode list; otherwise the
                        // sub-modes that pass matchSearch are kept in their original order.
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
                                
                                // With no match, the code equal to the parent's code times 100 is
                                // tried; for example a group code of 5 gives 500. That mode is
                                // added only if WorkModeHelper.getModes() contains it, so the list
                                // can still end up empty.
                                if (modes.size()==0) {
                                        int cmOther = parentMode.getCM() * 100;
                                        WorkMode other = WorkModeHelper.getWorkMode(cmOther);
                                        if (WorkModeHelper.getModes().contains(other)) {
                                                modes.add(other);
                                        }
                                }
                        }
                        
                        notifyDataSetChanged();
                }
        }
}
