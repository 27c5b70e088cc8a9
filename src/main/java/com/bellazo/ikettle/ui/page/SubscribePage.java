/*
 * Lets the user pick a time for a scheduled boil on one kettle and hands that time to
 * SelectModePanel. The kettle's guid comes from saved state when the page is recreated and from
 * the arguments otherwise, and onSaveInstanceState stores it again. The picker starts ten minutes
 * ahead of now at creation and on resume. Every change turns the chosen hour and minute into the
 * next moment still in the future and pushes it through changeSubcribeTime.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.widget.SelectModePanel;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("InflateParams")
public class SubscribePage extends BasePage
{
	static final String GUID = "guid";

	private SelectModePanel pnlSelect;
	private TimePicker timePicker;

	private IKettle kettle;
	private String guid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frame_subscribe, null);
		pnlSelect = (SelectModePanel) view.findViewById(R.id.pnlSelectMode);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);

		// Saved state takes priority, so a recreated page keeps the same kettle.
		if (savedInstanceState != null)
		{
			guid = savedInstanceState.getString(GUID);
		} else
		{
			guid = (String) getArguments().get(GUID);
		}

		kettle = KettleHelper.getKettle(guid);
		pnlSelect.attachDevice(kettle);

		Calendar c = Calendar.getInstance();
		// Calendar rolls the date over, so at 23:55 the default is 00:05 on the next day.
		c.add(Calendar.MINUTE, 10);

		// Blocks focus from entering the picker's child fields.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

		// The picker values are set before the listener is attached, so the initial time is pushed
		// here directly.
		changeSubcribeTime(c.getTime());

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				// For example, at 14:00 choosing 09:30 means 09:30 tomorrow and choosing 15:00
				// means today. Seconds come from the moment c was built, which is before the
				// second getInstance, so choosing the current minute also lands on tomorrow.
				if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
				{
					c.add(Calendar.DATE, 1);
				}
				changeSubcribeTime(c.getTime());
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString(GUID, guid);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 10);

		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	private void changeSubcribeTime(Date date)
	{
		pnlSelect.setSubcribeTime(date);
	}
}
