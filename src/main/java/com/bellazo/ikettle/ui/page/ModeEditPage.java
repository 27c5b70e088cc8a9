/*
 * Creates or edits a work mode. The mode and an optional parent mode arrive as serializable
 * arguments under CM and PARENT, or are restored together with the edit type from saved state.
 * ModeEditPanel displays the mode, and on OK it returns the edited mode, which saveMode stores
 * through WorkModeHelper and links to the parent if there is one. saveMode then pushes the mode to
 * connected kettles whose default mode has the same CM, and pops back. Exceptions raised while
 * saving are shown as a toast, and the page stays open.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.common.base.Preconditions;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.widget.ModeEditPanel;

import java.util.List;

/**
 * 模式的新增\编辑界面
 * 
 * 
 */
@SuppressLint("InflateParams")
public class ModeEditPage extends BasePage implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * The same key strings are used by ModeSettingPage when it opens this page.
	 */
	final static String CM = "CM";
	final static String PARENT = "PARENT";
	final static String TYPE = "TYPE";

	private RadioGroup pnlType;
	private RadioButton rdModeGroup;
	private Button btnOK;
	private ModeEditPanel pnlMode;
	private EditType editType;
	private WorkMode mode;
	private WorkMode parentMode;

	public ModeEditPage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_mode_edit, null);
		pnlType = (RadioGroup) view.findViewById(R.id.pnlType);
		rdModeGroup = (RadioButton) view.findViewById(R.id.rdGroup);
		pnlType.setOnCheckedChangeListener(this);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		pnlMode = (ModeEditPanel) view.findViewById(R.id.pnlMode);

		// Saved state takes precedence over arguments, so a recreated page restores its mode,
		// parent and type instead of re-reading the arguments.
		if (savedInstanceState != null) {
			mode = (WorkMode) savedInstanceState.getSerializable(CM);
			parentMode = (WorkMode) savedInstanceState.getSerializable(PARENT);
			editType = (EditType) savedInstanceState.getSerializable(TYPE);
		} else {
			Bundle bd = getArguments();
			if (bd != null) {
				mode = (WorkMode) getArguments().getSerializable(CM);
				parentMode = (WorkMode) getArguments().getSerializable(PARENT);
			}
		}

		if (mode != null) {
			// When an existing or restored mode is shown, the page title is the mode's name.
			title = mode.getName();
		}

		// With no CM argument the page creates a new mode. Otherwise it edits the passed one. A
		// recreated page keeps its type, and a new mode its restored draft.
		if (editType == null)
			editType = mode == null ? EditType.New : EditType.Edit;
		if (editType == EditType.New) {
			if (mode == null)
				mode = new WorkMode();
			// The group/plain chooser is offered only for a new top-level mode; a mode created
			// under a parent cannot choose its type.
			pnlType.setVisibility(parentMode == null ? View.VISIBLE : View.GONE);
		} else {
			pnlType.setVisibility(View.GONE);
			rdModeGroup.setChecked(mode.isGroup());
		}

		showMode();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mode != null)
			outState.putSerializable(CM, mode);
		if (parentMode != null)
			outState.putSerializable(PARENT, parentMode);
		outState.putSerializable(TYPE, editType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the group button makes the mode a plain mode.
		boolean isGroup = checkedId == rdModeGroup.getId();
		mode.setAsGroup(isGroup);
		showMode();
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnOK:
				saveMode();
				break;
			}
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
		}
	}

	private void showMode() {
		pnlMode.setMode(mode);
	}

	private void saveMode() {
		// The field is replaced with the mode the panel returns, and that object is what gets
		// stored and pushed.
		mode = pnlMode.saveMode();
		if (editType == EditType.New) {
			int cm = WorkModeHelper.createNewCM(parentMode);
			// createNewCM signals that no code is left with a non-positive value; the check then
			// throws "error: mode is too much" and nothing is stored.
			Preconditions.checkArgument(cm > 0, "error: mode is too much");

			mode.setCM(cm);
			if (parentMode != null) {
				mode.setParent(parentMode.getCM());
				// The parent's sub-mode list is updated in memory as well as being given the
				// parent's CM.
				parentMode.addSubMode(mode);
			}
			WorkModeHelper.addWorkMode(mode);
		} else {
			WorkModeHelper.updateWorkMode(mode);
		}

		List<IKettle> list = KettleHelper.getKettles();
		for (IKettle dc : list) {
			// Kettles are matched by CM, so every connected kettle using this mode as its default
			// receives the saved version.
			if (dc.isConnected() && dc.getDefaultMode().getCM() == mode.getCM()) {
				dc.setDefaultMode(mode, null);
			}
		}
		// Reached only after a successful save; an exception skips it and keeps the page open.
		UIManager.getInstance().popBack();
	}

	enum EditType {
		New, Edit
	}

}
