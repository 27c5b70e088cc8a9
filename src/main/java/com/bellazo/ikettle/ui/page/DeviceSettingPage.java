/*
 * Edits one saved device, found by the "guid" argument: onCreateView looks up the Device and its
 * live IKettle, binds the widgets and calls showData to fill them. The mode field holds the chosen
 * default work mode between the mode dialog and save. On OK the name is stored and that mode is
 * sent to the kettle. A successful send posts MSG_OK, which processMessage turns into a toast and
 * a pop back. The OTA and password rows start other flows with the same kettle or guid, and
 * exceptions from any handler become toasts.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.bellazo.common.OemSetting;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.service.OtaUpdateService;
import com.bellazo.ikettle.service.OtaUpdateService_Russian;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.dialog.ExpandModeDialog;
import com.bellazo.ikettle.ui.widget.EditLine;
import com.bellazo.ikettle.ui.widget.LinkLine;
import com.bellazo.ikettle.ui.widget.TextLine;

@SuppressLint("InflateParams")
public class DeviceSettingPage extends BasePage implements View.OnClickListener, LinkLine.OnLinkClickCallback, TextLine.OnClickCallback {

    EditLine elName;
    TextLine tlPwd;
    TextLine tlMode;
    TextView txtGuid;
    LinkLine llOta;

    private Button btnOK;
    private IKettle kettle;
    private Device device;
    private WorkMode mode;

    private static final int MSG_OK = 10;

    @Override
    protected void processMessage(Message msg) {
        // Only MSG_OK is handled; it is the code the setDefaultMode success callback posts, so the
        // page closes only after the kettle confirms the mode.
        if (msg.what == MSG_OK) {
            ToastApi.showToast(AppTextMsg.Ts_Succes_Set);
            UIManager.getInstance().popBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_device_setting, null);

        // The caller must put "guid" in the arguments; DevicesPage does this from each row's
        // settings icon.
        String guid = getArguments().getString("guid");
        this.device = DeviceHelper.getDevice(guid);
        // kettle can be null when no live kettle exists for this guid; showData and save both
        // allow for that.
        this.kettle = KettleHelper.getKettle(device.getGuid());

        btnOK = (Button) view.findViewById(R.id.btnOK);

        txtGuid = (TextView) view.findViewById(R.id.txtGuid);

        elName = (EditLine) view.findViewById(R.id.elName);
        tlPwd = (TextLine) view.findViewById(R.id.tlPwd);
        tlMode = (TextLine) view.findViewById(R.id.tlMode);
        llOta = (LinkLine) view.findViewById(R.id.llOta);

        btnOK.setOnClickListener(this);
        tlPwd.setOnClickCallback(this);
        tlMode.setOnClickCallback(this);
        llOta.setOnClickCallback(this);

        showData();
        return view;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnOK:
                    save();
                    break;
            }
        } catch (Exception ex) {
            // Preconditions failures from save land here, so a null or empty name shows the
            // device_named_hint text as a toast.
            ToastApi.showToast(ex.getMessage());
        }
    }

    @Override
    public void onClick(View view, String value) {
        // One callback serves all three row widgets; the view id picks the flow, and errors become
        // toasts as in the button handler.
        try {
            switch (view.getId()) {
                case R.id.tlMode:
                    clickMode();
                    break;
                case R.id.llOta:
                    armUpdate();
                    break;
                case R.id.tlPwd:
                    modifyPwd();
                    break;
            }
        } catch (Exception ex) {
            ToastApi.showToast(ex.getMessage());
        }
    }

    private void showData() {
        txtGuid.setText(device.getMAC());
        elName.setText(device.getName());

        // kettle maybe is null.
        WorkMode defMode = kettle != null ? kettle.getDefaultMode() : WorkModeHelper.getFreeMode();
        // Resolves the mode again through WorkModeHelper by its CM code; with no kettle this is
        // the free mode.
        mode = WorkModeHelper.getWorkMode(defMode.getCM());
        // For the free mode the row text is left unset.
        if (!mode.isFreeMode()) {
            tlMode.setText(mode.toString());
        }

        // OTA is offered only for a real, connected kettle on the Local channel; in every other
        // case, including a null kettle, the row is hidden.
        boolean isEnableOta = kettle != null && kettle.isConnected() && !kettle.isVirtual()
                && kettle.getChannelType().equals(ChannelType.Local);

        llOta.setVisibility(isEnableOta ? View.VISIBLE : View.GONE);
        if (isEnableOta) {
            // The row shows the version code from the kettle's device parameters.
            llOta.setText(String.valueOf(kettle.getDeviceParams().getVerCode()));
        }
    }

    private void save() {
        String name = elName.getText();
        Preconditions.checkNotNull(name, getString(R.string.device_named_hint));
        // Both checks throw with the hint as message; onClick catches it and toasts it, and
        // nothing is saved.
        Preconditions.checkState(name.length() > 0, getString(R.string.device_named_hint));

        // The name is stored before the kettle check, so a rename sticks even without a live
        // kettle, while the mode change is then skipped.
        device.setName(name);
        DeviceHelper.updateDevice(device);

        // The mode is sent only when checkDevice accepts the kettle; success posts MSG_OK, while
        // failure is toasted through showShortInThread and the page stays open.
        if (UiHelper.checkDevice(cx, kettle)) {
            kettle.setDefaultMode(mode, new IMsgCallback() {
                @Override
                public void onSuccess(IMsg msg) {
                    sendEmptyMessage(MSG_OK);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastApi.showShortInThread(e.getMessage());
                }
            });
        }
    }

    private void armUpdate() {
        // Russian OEM builds use their own OTA service; both get the same context and kettle.
        if (OemSetting.getVer() == OemSetting.Russian) {
            OtaUpdateService_Russian.getInstance().start(cx, kettle);
        } else {
            OtaUpdateService.getInstance().start(cx, kettle);
        }
    }

    private void clickMode() {
        // The dialog opens on the current mode; a non-null choice replaces mode and the row text,
        // but nothing reaches the kettle until save.
        ExpandModeDialog.show(cx, mode, new ExpandModeDialog.ModeSelectedCallback() {
            @Override
            public void onSelectedMode(WorkMode mode) {
                if (mode != null) {
                    DeviceSettingPage.this.mode = mode;
                    tlMode.setText(mode.toString());
                }
            }
        });
    }

    private void modifyPwd() {
        Bundle bd = new Bundle();
        // Uses the same "guid" key that this page reads from its own arguments.
        bd.putString("guid", device.getGuid());
        UIManager.getInstance().postPage(PageKey.DeviceModifyPwd.toString(), bd);
    }
}
