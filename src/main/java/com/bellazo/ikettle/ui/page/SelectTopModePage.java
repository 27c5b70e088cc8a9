/*
 * Shows the top-level modes in a grid and sends a tap either to SelectSubModePage for a group or
 * to UiHelper.startMode for any other mode. The guid and the optional start time arrive in the
 * arguments or in saved state and are forwarded unchanged; the time is a double of milliseconds,
 * with 0 for no date. The grid's mode list is fetched once, when the adapter is created.
 */
package com.bellazo.ikettle.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectTopModePage extends BasePage {
        
        /**
         * Bundle keys with the same strings as in SelectSubModePage, which reads the bundle this
         * page posts.
         */
        static final String GUID = "guid";
        static final String Time = "time";
        static final String CM = "CM";
        
        private GridView grid;
        private ModeAdapter adapter;
        private String guid;
        private Date date;
        
        private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // The id is the mode code from ModeAdapter.getItemId, so the mode is looked
                       // up directly by it.
                       int cm = (int)id;
                       WorkMode mode = WorkModeHelper.getWorkMode(cm);
                       
                       // The bundle is built before the branch but posted only for groups; it
                       // carries the tapped code under CM so that the next page can load that
                       // group.
                       Bundle bd = new Bundle();
                       bd.putString(GUID, guid);
                       bd.putInt(CM, mode.getCM());
                       
                       double timeMills = date!=null? date.getTime():0;
                       
                       bd.putDouble(Time, timeMills);
                       // A group opens its sub-mode list; any other mode starts at once with this
                       // page's guid and date.
                       if (mode.isGroup()) {
                               UIManager.getInstance().postPage(PageKey.SelectSubMode.toString(), bd);
                       }else {
                               UiHelper.startMode(cx, guid, mode, date,true);
                       }
                }
        };
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.frame_select_top_mode, null);
                grid = (GridView) view.findViewById(R.id.gridMode);
                
                grid.setOnItemClickListener(gridListener);
                // The grid gets its adapter before guid and date are read, since both are needed
                // only when a tap arrives.
                adapter = new ModeAdapter();
                grid.setAdapter(adapter);
                
                
                double mills;
                if (savedInstanceState != null) {
                        guid = savedInstanceState.getString(GUID);
                        mills = savedInstanceState.getDouble(Time);
                }else {
                        guid = getArguments().getString(GUID);
                        mills = getArguments().getDouble(Time);
                }
                
                // A value of 0 means no start time and leaves date null; a saved state without
                // Time also reads back as 0.
                if (mills==0) {
                        date = null;
                }else {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis((long) mills);
                        date = c.getTime();
                }
                
                return view;
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState) {
                
                // Only non-null values are saved; missing keys come back as null and 0 when the
                // page is restored.
                if (guid != null) {
                        outState.putString(GUID, guid);
                }
                
                if (date != null) {
                        outState.putDouble(Time, date.getTime());
                }
                
                super.onSaveInstanceState(outState);
        }
        
        
        class ModeAdapter extends BaseAdapter {
                
                /**
                 * Fetched once from WorkModeHelper.getTopModesWithoutUsual() when the adapter is
                 * built; this class never refreshes it afterwards.
                 */
                List<WorkMode> modes = WorkModeHelper.getTopModesWithoutUsual();
                
                public ModeAdapter() {
                        super();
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
                        // Item ids are mode codes, which gridListener casts back to int to look
                        // the mode up.
                        return  modes.get(position).getCM();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                        // Reuses a recycled grid cell when one is given, and inflates a new cell
                        // otherwise.
                        if (convertView == null) {
                                LayoutInflater inflater = (LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                convertView = inflater.inflate(R.layout.frame_select_top_mode_item, null);
                        }
                        
                        WorkMode mode = modes.get(position);
                        
                        TextView txtMode = (TextView) convertView.findViewById(R.id.txtMode);
                        ImageView imgMode = (ImageView) convertView.findViewById(R.id.imgMode);
                        
                        txtMode.setText(mode.getName());
                        imgMode.setImageResource(mode.getIconResId(cx));
                        
                        return convertView;
                }
        }
}
