/*
 * Shows one mode in a ModeEditPanel with its name locked so the user can adjust it, then on OK
 * saves it through WorkModeHelper and starts it with UiHelper.startMode. Its inputs are a guid
 * string, a time in milliseconds stored as a double, and a mode code under the CM key, read from
 * the arguments or from saved state. SelectSubModePage posts this page with those keys for custom
 * modes. A time of 0 stands for no start date.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.widget.ModeEditPanel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("InflateParams")
public class SelectCustomMode extends BasePage implements View.OnClickListener{
        
        static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        static final String NO_PURGE = AppConst.AppContext.getResources().getString(R.string.mode_no_purge);
        static final String GUID = "guid";
        static final String Time = "time";
        static final String CM = "CM";
        
        private String guid;
        private Date date;
        private WorkMode mode;
        
        private Button btnOK;
        private ModeEditPanel modePanel;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view =  inflater.inflate(R.layout.frame_select_custom, null);
                modePanel = (ModeEditPanel)view.findViewById(R.id.modePanel);
                // The name field is made read-only on this page.
                modePanel.setNameEditable(false);
                
                btnOK = (Button) view.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(this);
                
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
                
                // A value of 0 means no start time and leaves date null; any other value is
                // truncated to a long and turned into a Date through Calendar.
                if (mills==0) {
                        date = null;
                }else {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis((long) mills);
                        date = c.getTime();
                }
                
                // The mode is looked up by its code; the panel shows it, and setTitle later uses
                // its name.
                mode = WorkModeHelper.getWorkMode(cm);
                modePanel.setMode(mode);
                
                return view;
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState) {
                // Under the argument keys, 0 for no date, so a recreated page starts the same mode.
                outState.putString(GUID, guid);
                outState.putDouble(Time, date != null ? date.getTime() : 0);
                outState.putInt(CM, mode != null ? mode.getCM() : 0);
                super.onSaveInstanceState(outState);
        }
        
        @Override
        public void onPageActivated() {
                super.onPageActivated();
                
                setTitle(mode);
        }
        
        @Override
        public void onClick(View view) {
                switch (view.getId()) {
                case R.id.btnOK:
                        // The panel's current values become the mode, which is stored and then
                        // started with the guid and date this page received.
                        mode = modePanel.saveMode();
                        WorkModeHelper.updateWorkMode(mode);
                        UiHelper.startMode(cx, guid, mode, date,true);
                        break;

                default:
                        break;
                }
        }
        
        private void setTitle(WorkMode mode) {
                // Falls back to the generic custom-mode title when no mode was found for the code.
                UiHelper.setTitle(mode!=null?mode.getName():getString(R.string.mode_custom_title) );
        }
}
