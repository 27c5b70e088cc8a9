/*
 * Edits a WorkMode in a form of rows: name, TT, DT in minutes, a default schedule time and the IB
 * and IKW toggles. setMode copies the mode into the rows and applies the rules that tie rows
 * together. Tapping a row opens a number or time dialog, and the result is written back into the
 * row text. saveMode parses the rows, checks the name and writes everything into the same WorkMode
 * instance, so setMode must come first. For group modes only the name row stays visible.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.base.Preconditions;
import com.bellazo.common.ui.dialog.NumberDialog;
import com.bellazo.common.ui.dialog.TimeDialog;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ModeEditPanel extends FrameLayout implements TextLine.OnClickCallback, CheckLine.OnCheckedChangeCallback {


	/**
	 * The caller's instance, changed in place by saveMode; null until setMode.
	 */
	private WorkMode mode;

	private EditLine elName;
	private TextLine tlTT;
	private TextLine tlDT;
	private TextLine tlTime;
	private CheckLine clIB;
	private CheckLine clIKW;

	/**
	 * Pending schedule time, kept apart from the mode until saveMode writes it back; the time
	 * dialog changes only this.
	 */
	private Date defTime;

	private Context cx;

	/**
	 * Text shown for a DT of zero; getDT maps it back to 0, so the row's text is the only store of
	 * the chosen DT.
	 */
	private String NO_PURGE;

	final static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public ModeEditPanel(Context context) {
		super(context);
	}

	public ModeEditPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ModeEditPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context cx, AttributeSet attrs) {
		this.cx = cx;
		NO_PURGE = cx.getResources().getString(R.string.mode_no_purge);
		LayoutInflater.from(cx).inflate(R.layout.view_mode_edit, this, true);
		elName = (EditLine) findViewById(R.id.elName);
		tlTT = (TextLine) findViewById(R.id.tlTT);
		tlDT = (TextLine) findViewById(R.id.tlDT);
		tlTime = (TextLine) findViewById(R.id.tlTime);
		clIB = (CheckLine) findViewById(R.id.clIB);
		clIKW = (CheckLine) findViewById(R.id.clIKW);
		// The panel is the callback for every row and tells the rows apart by view id in onClick
		// and onCheckedChange.
		tlTT.setOnClickCallback(this);
		tlDT.setOnClickCallback(this);
		tlTime.setOnClickCallback(this);
		clIB.setOnCheckedChangeCallback(this);
		clIKW.setOnCheckedChangeCallback(this);
	}

	public void setMode(WorkMode mode) {
		this.mode = mode;
		defTime = mode.getDefaultSubcribeTime();
		showMode();
	}

	private void setIsGroup(boolean isGroup) {
		tlTT.setVisibility(isGroup ? GONE : View.VISIBLE);
		tlDT.setVisibility(isGroup ? GONE : View.VISIBLE);
		tlTime.setVisibility(isGroup ? GONE : View.VISIBLE);
		clIB.setVisibility(isGroup ? GONE : View.VISIBLE);
		clIKW.setVisibility(!isGroup ? View.VISIBLE : GONE);
	}

	public WorkMode saveMode() {
		String name = elName.getText();
		String strTT = tlTT.getText();
		Preconditions.checkNotNull(name, cx.getString(R.string.mode_edit_name_null));
		// A null or empty name throws with the localized message before the mode is touched; a TT
		// text that does not parse throws NumberFormatException after the name is already set.
		Preconditions.checkArgument(name.length() > 0, cx.getString(R.string.mode_edit_name_null));
		mode.setName(name);
		mode.setTT(Integer.parseInt(strTT));
		mode.setDT(getDT());
		mode.setIB(clIB.getChecked() ? 1 : 0);
		mode.setIKW(clIKW.getChecked() ? 1 : 0);
		mode.setDefaultSubcribeTime(defTime);
		return mode;
	}

	public void setNameEditable(boolean editable) {
		elName.setEditable(editable);
	}

	@Override
	public void onClick(View view, String value) {
		switch (view.getId()) {
		case R.id.tlTT:
			onClickTT();
			break;
		case R.id.tlDT:
			onClickDT();
			break;
		case R.id.tlTime:
			onClickTime();
			break;
		}
	}

	@Override
	public void onCheckedChange(View view, boolean checked) {
		switch (view.getId()) {
		case R.id.clIB:
			setDtByIB(checked);
			break;
		}

	}

	private void onClickTT() {
		int min = mode.getTtMin();
		int max = mode.getTtMax();
		int rawValue = mode.getTT();
		String title = cx.getString(R.string.mode_target);
		// A child mode uses its parent's range, but the dialog still opens at the stored TT, not
		// at a value picked earlier without saving.
		if (mode.getParentMode() != null) {
			min = mode.getParentMode().getTtMin();
			max = mode.getParentMode().getTtMax();
		}
		NumberDialog.show(cx, title, min, max, rawValue, new NumberDialog.NumberSeletedCallback() {
			@Override
			public void onNumberSeleted(int value) {
				tlTT.setText(Integer.toString(value));
				setIkwByTT(value);
			}
		});
	}

	private void onClickDT() {
		int min = 0;
		int max = 5;
		// Stored seconds become whole minutes, truncating: 180 gives 3, 150 gives 2.
		int rawValue = mode.getDT() / 60;
		String title = cx.getString(R.string.mode_purge_time);
		NumberDialog.show(cx, title, min, max, rawValue, new NumberDialog.NumberSeletedCallback() {
			@Override
			public void onNumberSeleted(int value) {
				int dt = Math.abs(value);
				setTextDT(dt);
			}
		});
	}

	private void onClickTime() {
		String title = cx.getString(R.string.mode_dialog_set_time);
		TimeDialog.show(cx, title, defTime, new TimeDialog.TimeSeletedCallback() {
			@Override
			public void onTimeSeleted(Date time) {
				defTime = time;
				tlTime.setText(sdf.format(defTime));
			}
		});
	}

	private void showMode() {
		// saveMode reads IB and IKW for groups too. They come before setIsGroup, so a group's rows
		// stay hidden whatever the IB callback shows.
		clIB.setChecked(mode.getIB() == 1);
		clIKW.setChecked(mode.getIKW() == 1);
		setIsGroup(mode.isGroup());
		elName.setText(mode.getName());
		// saveMode parses TT and DT for groups too.
		tlTT.setText(String.valueOf(mode.getTT()));
		// DT is stored in seconds: 120 shows as 2, and 0 shows as the no-purge text.
		setTextDT(mode.getDT() / 60);
		if (!mode.isGroup()) {
			setIkwByTT(mode.getTT());
			setDeftime(mode.getDefaultSubcribeTime());
			// Called directly because setChecked reaches onCheckedChange only when the state
			// changes, so the DT row must be synced here even when IB is unchanged.
			setDtByIB(mode.getIB() == 1);
		}
	}

	/**
	 * Turning IB off hides DT and resets it to the no-purge text, so a save stores 0; turning it
	 * back on shows the row without restoring the earlier value.
	 */
	private void setDtByIB(boolean ib) {
		tlDT.setVisibility(ib ? View.VISIBLE : View.GONE);
		if (!ib) {
			setTextDT(0);
		}
	}

	private void setIkwByTT(int tt) {
		boolean isTT100 = tt == 100;
		tlTT.setText(Integer.toString(tt));
		// At 100 IKW is unchecked and hidden, so a save stores 0; any other value shows it again
		// with its last state.
		if (isTT100) {
			clIKW.setChecked(false);
			clIKW.setVisibility(View.GONE);
		} else {
			clIKW.setVisibility(View.VISIBLE);
		}
	}

	private void setDeftime(Date defTime) {
		boolean hasDefTime = defTime != null;
		// Without a default time the row is hidden and keeps any earlier text, while defTime stays
		// null and saveMode writes null back.
		if (hasDefTime) {
			tlTime.setText(sdf.format(defTime));
			tlTime.setVisibility(View.VISIBLE);
		} else {
			tlTime.setVisibility(View.GONE);
		}
	}

	private void setTextDT(int dt) {
		if (dt == 0) {
			tlDT.setText(NO_PURGE);
		} else {
			tlDT.setText(String.valueOf(dt));
		}
	}

	// shown in minutes, stored in seconds
	private int getDT() {
		String strDT = tlDT.getText();
		// A null text or the no-purge text means 0; otherwise the minutes are multiplied by 60,
		// e.g. "3" gives 180.
		if (strDT == null || strDT.equals(NO_PURGE)) {
			return 0;
		} else {
			return Integer.parseInt(strDT) * 60;
		}
	}
}
