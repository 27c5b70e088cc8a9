/*
 * Shows the home screen's mode tabs and turns a tap into either a page change or a mode start.
 * Each tab's tag holds the WorkMode it runs. The fixed tabs are tagged once the mode list is
 * loaded, two tabs follow the kettle's sorted work log, and the menu tab stays untagged. While
 * attached, the panel listens on the default EventBus and rebinds the tabs on each preference
 * event; attachDevice also rebinds them. onClick reads the tag together with the stored kettle and
 * subscribe time.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.event.KetPreferenceEvent;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkLogHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 工作模式选择面板
 */

public class SelectModePanel extends LinearLayout implements View.OnClickListener {
	static final String GUID = "guid", CM = "CM", Time = "time";
	View btnBoilup, btnWarmup, btnMode1, btnMode2, btnMode3, btnMode4;
	Context cx;
	Resources r;
	public SelectModePanel(Context context) {
		super(context);
		init(context);
	}

	public SelectModePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectModePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * The event arrives on the main thread, but the refresh is posted so it runs after the current
	 * message.
	 */
	public void onEventMainThread(KetPreferenceEvent event) {
		post(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}
	private void init(Context cx) {
		this.cx = cx;
		r = cx.getResources();
		LayoutInflater.from(cx).inflate(R.layout.home_panel_select_mode, this, true);

		btnBoilup = findViewById(R.id.btnBoilup);
		btnWarmup = findViewById(R.id.btnWarmup);
		btnMode1 = findViewById(R.id.btnMode1);
		btnMode2 = findViewById(R.id.btnMode2);
		btnMode3 = findViewById(R.id.btnMode3);
		btnMode4 = findViewById(R.id.btnMode4); // 菜单

		btnBoilup.setOnClickListener(this);
		btnWarmup.setOnClickListener(this);
		btnMode1.setOnClickListener(this);
		btnMode2.setOnClickListener(this);
		btnMode3.setOnClickListener(this);
		btnMode4.setOnClickListener(this);
		
		// The menu tab gets a null tag, which is how onClick tells it apart.
		bindWorkMode(btnMode4, R.drawable.home_tab_button_4_selector, r.getString(R.string.home_mode_tab_4), null);
	}

	public void attachDevice(IKettle kettle) {
		this.kettle = kettle;
		refresh();
	}

	/**
	 * The date is only stored here. The next click reads it, both for the bundle and for starting
	 * a mode.
	 */
	public void setSubcribeTime(Date date) {
		time = date;
	}
	Date time = null;
	private void refresh() {
		// The boil, warm and custom tabs are bound only the first time modes are available, and
		// later refreshes skip them. Until then their tags stay null, so taps on them do nothing.
		if (WorkModeHelper.getModes().size() > 0) {
			if (!isInit) {
				btnBoilup.setTag(WorkModeHelper.getWorkMode(WorkModeHelper.Usual_BoilUp));
				btnWarmup.setTag(WorkModeHelper.getWorkMode(WorkModeHelper.Usual_WarmUp));
				WorkMode m = WorkModeHelper.getWorkMode(WorkModeHelper.CUSTOM_MODE_CODE);
				bindWorkMode(btnMode3, R.drawable.home_tab_button_3_selector, m.getName(), m);
				
				isInit = true;
			}
		}
		List<WorkMode> modes = WorkLogHelper.getSortedWorkMode(kettle);
		if (modes != null) {
			// Expects a list with at least two entries. Index 0 goes to the first tab and index 1
			// to the second.
			bindWorkMode(btnMode1, R.drawable.home_tab_button_1_selector, modes.get(0).getName(), modes.get(0));
			bindWorkMode(btnMode2, R.drawable.home_tab_button_2_selector, modes.get(1).getName(), modes.get(1));
		}
	}
	boolean isInit = false;
	IKettle kettle;
	@Override
	public void onClick(View v) {
		String guid = (kettle == null ? null : kettle.getKey().toString());
		// With no subscribe time the bundle carries 0. The time is stored as a double.
		double timeMills = (time != null ? time.getTime() : 0l); // 0
																			// for
																			// min
																			// time
		Bundle bd = new Bundle();
		bd.putString(GUID, guid);
		bd.putDouble(Time, timeMills);

		WorkMode mode = (WorkMode) v.getTag();
		// An untagged tab opens the top-mode page only when it is the menu tab; any other untagged
		// tab is ignored.
		if (mode == null) {
			if (v == btnMode4) {
				UIManager.getInstance().postPage(PageKey.SelectTopMode.toString(), bd);
			}
			return;
		}
		// Custom modes open a selection page that carries the mode's CM code. Other modes start
		// directly on the kettle with the stored time, which may be null.
		if (mode.isCustom()) {
			bd.putInt(CM, mode.getCM());
			UIManager.getInstance().postPage(PageKey.SelectCustomMode.toString(), bd);
		} 
		else {
			UiHelper.startMode(cx, kettle, mode, time, true);
		}
	}

	private void bindWorkMode(View modeTab, int imgResId, String tabText, Object tag) {
		ImageView img = (ImageView) modeTab.findViewById(R.id.imgMode);
		TextView txt = (TextView) modeTab.findViewById(R.id.txtMode);
		img.setImageResource(imgResId);
		txt.setText(tabText);
		modeTab.setTag(tag);
	}
}
