/*
 * Checks a kettle's firmware version against a version file and, after the user confirms, sends
 * the newer firmware image to the kettle over its local channel. start fetches ota.xml from the
 * update server into the cache. If that download fails, it falls back to the copy kept in the
 * app's private files directory, which the constructor seeds from bundled assets when no copy
 * exists. onXmlFile compares version codes and shows either a yes/no dialog or an up-to-date
 * notice. A confirmed update downloads the named binary, or reuses the saved one in the fallback
 * case, and UpgradeTask then sends it and waits for the kettle's reply.
 */
package com.bellazo.ikettle.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.bellazo.common.OemSetting;
import com.bellazo.common.api.ResourcesApi;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.channel.IChannelWatcher;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.rest.DownloadCallback2;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.common.ui.dialog.JunProgress;
import com.bellazo.common.utils.FileUtils;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.VerInfo;
import com.bellazo.ikettle.io.msg.ArmRequestMsg;
import com.bellazo.ikettle.io.msg.MsgKey;
import com.bellazo.ikettle.io.msg.ResponseMsg;

import java.io.File;
import java.io.IOException;

public class OtaUpdateService_Russian {
    /**
     * These names are used for the cache downloads and for the private backups, so the cached
     * ota.xml can be found by name after the binary download.
     */
    static final String XmlFile = "ota.xml";
    static final String BinFile = "ota.bin";
    private String bakXmlPath;// 复制到私有目录,最后的备份文件
    private String bakBinPath;// 复制到私有目录,最后的备份文件

    /**
     * Every download appends a file name to this base, so it must keep its trailing slash; the
     * constructor replaces it for the Russian OEM build.
     */
    static String UpdateXmlUrl = String.format("http://%s/update/", AppConst.SIP);
    /**
     * 5 * 1000 = 5000 ms, the time waitSelf is given for the kettle's ArmUpdate reply.
     */
    private final static int Timeout_UpgradeArm = 5 * 1000;//固件升级的超时处理

    /**
     * Chinese defaults, which the constructor replaces with localized resource strings.
     */
    private String Info_Success = "固件更新成功，水壶即将重启";
    private String Info_Failure = "固件更新失败";
    private String Info_Loading = "正在更新水壶固件...";
    private String Dlg_Title = "水壶固件更新";
    private String Dlg_Info_Question = "发现可用的水壶固件版本，是否更新？";
    private String Dlg_Info_Newest = "当前已是最新版!";

    /**
     * Built eagerly when the class loads, so AppConst.AppContext must already be set, because the
     * constructor calls cx.getResources().
     */
    public static final OtaUpdateService_Russian instance = new OtaUpdateService_Russian();
    private IDevice device;
    private JunProgress progress;// 等待更新中UI
    private Resources r;
    /**
     * The application context is used until start replaces it with the caller's context, which the
     * dialogs then use.
     */
    private Context cx = AppConst.AppContext;


    public static synchronized OtaUpdateService_Russian getInstance() {
        return instance;
    }

    private OtaUpdateService_Russian() {
        Resources r = cx.getResources();

        Info_Success = r.getString(R.string.device_arm_update_success);
        Info_Failure = r.getString(R.string.device_arm_update_failure);
        Info_Loading = r.getString(R.string.device_arm_update_loading);
        Dlg_Title = r.getString(R.string.device_arm_update_dlg_title);
        Dlg_Info_Question = r.getString(R.string.device_arm_update_dlg_info);
        Dlg_Info_Newest = r.getString(R.string.update_newest);

        if (OemSetting.getVer() == OemSetting.Russian) {// 该OEM版本使用独立的更新服务器
            UpdateXmlUrl = String.format("http://%s/update/", "oem-update.example");
        }
        // The backup pair lives under getFilesDir(), while downloads go under AppConst.CachePath.
        bakXmlPath = String.format("%s/%s", cx.getFilesDir(), XmlFile);
        bakBinPath = String.format("%s/%s", cx.getFilesDir(), BinFile);
        initInnerOta();
    }

    /**
     * Seeds the backup pair from the assets ota/ota.xml and ota/ota.bin only when the backup XML
     * is absent, so a backup saved from the web is not overwritten here. Only the XML's existence
     * is checked, so the binary is written or skipped along with it, and any failure is just
     * printed.
     */
    private void initInnerOta() {
        String innerXml = String.format("ota/%s", XmlFile);
        String innerBin = String.format("ota/%s", BinFile);
        File xmlFile = new File(bakXmlPath);
        File binFile = new File(bakBinPath);
        if (!xmlFile.exists()) {
            try {
                Files.write(ResourcesApi.getBytesFromAsset(cx, innerXml), xmlFile);
                Files.write(ResourcesApi.getBytesFromAsset(cx, innerBin), binFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a freshly downloaded xml/bin pair over the backup paths; an IOException is printed
     * and the caller goes on with the update.
     */
    private void backupOta(File xmlFile, File binFile) {
        File toXml = new File(bakXmlPath);
        File toBin = new File(bakBinPath);
        try {
            Files.copy(xmlFile, toXml);
            Files.copy(binFile, toBin);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关键流程入口
     * 1. 使用设备，连接升级
     * 2. 使用通道，发送升级流程
     * 3. 发送过程中，中途出现的各种ui提示
     *
     * @param cx
     * @param device
     */
    public void start(Context cx, IDevice device) {
        // Kept in fields because the download callbacks and dialogs run later and read them.
        this.device = device;
        this.cx = cx;
        this.r = cx.getResources();
        try {
            // 前置提示
            Preconditions.checkArgument(device.isConnected(), r.getString(R.string.device_arm_update_tip_offline));
            Preconditions.checkArgument(device.getChannelType() == ChannelType.Local, r.getString(R.string.device_arm_update_tip_local));

            String downFileName = XmlFile;
            downFile(downFileName, new DownloadCallback2() {
                @Override
                public void onSuccess(File file) {
                    // true marks the XML as fresh from the server, so a confirmed update downloads
                    // the binary instead of using the backup.
                    onXmlFile(file, true);
                }

                @Override
                public void onFailure(Throwable t) {
                    // Offline fallback to the backup XML; if it does not exist, nothing is shown.
                    File xmlFile = new File(bakXmlPath);
                    if (xmlFile.exists()) {
                        onXmlFile(xmlFile, false);
                    }
                }
            });
        } catch (Exception e) {
            ToastApi.showToast(e.getMessage());
        }
    }

    private void onXmlFile(File xmlFile, boolean fromWeb) {
        // Example: the XML lists version code 12 and the kettle reports 10, so the update dialog
        // appears; an equal or lower code shows the up-to-date notice.
        VerInfo ver = VerInfo.getVerInfo(xmlFile);
        int currentVercode = device.getDeviceParams().getVerCode();
        if (ver.getVerCode() > currentVercode) {
            showDialogWithNewest(cx, ver, fromWeb);
        } else {
            showDialogWithoutNewest(cx);
        }
    }

    /**
     * 显示新版提示对话框
     *
     * @param cx
     * @param armVer
     * @param fromWeb
     */
    private void showDialogWithNewest(Context cx, final VerInfo armVer, final boolean fromWeb) {
        String title = Dlg_Title;
        String msg = Dlg_Info_Question;
        AlertDialog dialog = DialogHelper.newDialog_YesNo(cx, title, msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; any other button just closes the dialog.
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    if (fromWeb) {
                        downBin(armVer);
                    } else {
                        // Fallback path: the saved binary that matches the backup XML is sent
                        // directly, with no download.
                        File bakBin = new File(bakBinPath);
                        if (bakBin.exists()) {
                            startUpdate(bakBin);
                        }
                    }
                }
            }
        });
        // Touching outside does not close it, so the user has to answer.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDialogWithoutNewest(Context cx) {
        String title = Dlg_Title;
        String msg = Dlg_Info_Newest;
        AlertDialog dialog = DialogHelper.newOKDialog(cx, title, msg, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void downBin(final VerInfo armVer) {
        downFile(armVer.getFileName(), new DownloadCallback2() {
            @Override
            public void onSuccess(File file) {
                // 备份ota
                File xmlFile = new File(String.format("%s/%s", AppConst.CachePath, XmlFile));
                backupOta(xmlFile, file);
                startUpdate(file);
            }

            @Override
            public void onFailure(Throwable t) {
                ToastApi.showToast(t.getMessage());
            }
        });
    }

    private void downFile(String downFileName, final DownloadCallback2 callback) {
        // Example: for ota.xml the URL is UpdateXmlUrl + "ota.xml" and the target is
        // CachePath/ota.xml; failures are wrapped in a new Exception before reaching the caller.
        String url = UpdateXmlUrl.concat(downFileName);
        String localFileName = String.format("%s/%s", AppConst.CachePath, downFileName);
        File file = FileUtils.getTargetFile(localFileName);
        RestHelper.getFile(url, file, new DownloadCallback2() {
            @Override
            public void onSuccess(File file) {
                callback.onSuccess(file);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailure(new Exception(e));
            }
        });
    }

    private void startUpdate(File file) {
        // Uses the device's current channel, which the task disposes of when it finishes.
        IChannel channel = device.getChannel();
        new UpgradeTask(channel, file).execute();
    }

    /**
     * Runs the firmware transfer off the UI thread, showing a non-cancelable progress dialog from
     * onPreExecute until onSuccess or onFailure.
     */
    class UpgradeTask extends AsyncCallable<Void> {
        IChannel channel;
        File binFile;

        public UpgradeTask(IChannel channel, File binFile) {
            this.channel = channel;
            this.binFile = binFile;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected void onSuccess(Void result) {
            hideDialog();
            ToastApi.showToast(Info_Success);
        }

        @Override
        protected void onFailure(Throwable r) {
            hideDialog();
            ToastApi.showToast(r.getMessage());
        }

        @Override
        protected Void doInBackground(Object... params) throws Exception {
            try {
                // Registered before sending so that a quick ArmUpdate reply is not missed.
                channel.registWatcher(watcher);
                // no reply within the wait counts as a failure
                e = new Exception(Info_Failure);
                ArmRequestMsg reqMsg = new ArmRequestMsg(binFile);
                channel.send(reqMsg, new IOCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A send failure sets the error and wakes the wait early instead of
                        // letting the timeout run out.
                        UpgradeTask.this.e = new Exception(Info_Failure);
                        notifySelf();
                    }
                });
                // 等待设备的应答
                waitSelf(Timeout_UpgradeArm);
                // Only an ArmUpdate reply with RC 0 clears e, so a timeout or a send failure
                // throws here.
                if (e != null) {
                    throw e;
                }
            } finally {
                // Runs on every exit path, whether the upgrade succeeds or fails.
                channel.dispose();
                channel = null;
            }
            return null;
        }

        private void showDialog() {
            // Kept in the outer progress field so that hideDialog can dismiss it from either
            // callback.
            progress = new JunProgress(cx);
            progress.setMsg(Info_Loading);
            progress.setCancelable(false);
            progress.show();
        }

        private void hideDialog() {
            // The null check makes a second hide harmless.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }

        /**
         * Only ResponseMsg replies with key ArmUpdate count; RC 0 means success, and any other
         * code is reported as a failure with the generic message.
         */
        private IChannelWatcher watcher = new IChannelWatcher() {
            @Override
            public void onConnectionChanged(IChannel channel, boolean isConnected) {

            }

            @Override
            public void onMsgReceived(IChannel channel, IMsg msg) {
                if (msg instanceof ResponseMsg) {
                    ResponseMsg resMsg = (ResponseMsg) msg;
                    if (resMsg != null && resMsg.getKetMsgKey() == MsgKey.ArmUpdate) {
                        Log.d("arm", resMsg.toString());
                        int rc = resMsg.getInt("RC");
                        if (rc == 0) {
                            // Clears the preset error before waking the task so that
                            // doInBackground returns normally.
                            e = null;
                            notifySelfOnSuccess(null);
                        } else {
                            notifySelfonFailure(new Exception(Info_Failure));
                        }
                    }
                }
            }
        };
    }
}
