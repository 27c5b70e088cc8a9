/*
 * Checks a server for newer kettle firmware, asks the user whether to install it, downloads the
 * binary and sends it to the kettle over its channel. checkVersion must run first: it stores the
 * context, resources and target device that the later steps read. The flow is checkByJson to the
 * listener, then onNewest with a confirm dialog, then download, then startUpdate, which runs
 * UpgradeTask. UpgradeTask sends the file, waits for the kettle's ArmUpdate reply, and shows a
 * progress dialog for the whole wait.
 */
package com.bellazo.ikettle.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.bellazo.common.Const;
import com.bellazo.common.api.DownloadApi;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.channel.IChannelWatcher;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.rest.DownloadCallback2;
import com.bellazo.common.rest.RestCallback;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.common.service.AbsUpdateService;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.common.ui.dialog.JunProgress;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.RestUrl;
import com.bellazo.ikettle.entity.OtaVerReponse;
import com.bellazo.ikettle.entity.OtaVerRequest;
import com.bellazo.ikettle.io.msg.ArmRequestMsg;
import com.bellazo.ikettle.io.msg.MsgKey;
import com.bellazo.ikettle.io.msg.ResponseMsg;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;

public class OtaUpdateService extends AbsUpdateService {

    private static OtaUpdateService instance = new OtaUpdateService();

    public synchronized static OtaUpdateService getInstance() {
        return instance;
    }

    /**
     * The file name used for the downloaded firmware by both the primary and the fallback download
     * path.
     */
    static final String Bin_Name = "ota.bin";


    // backup text msg
    private String Info_Success = "固件更新成功，水壶即将重启";
    private String Info_Failure = "固件更新失败";
    private String Info_Loading = "正在更新水壶固件...";


    private String Dlg_Title = "水壶固件更新";
    private String Dlg_Info_Question = "发现可用的水壶固件版本，是否更新？";
    private String Dlg_Info_Newest = "当前已是最新版!";

    /**
     * Set by checkVersion and read later by checkByJson, startUpdate and the version comparison,
     * so none of them may run before checkVersion.
     */
    IDevice device;
    JunProgress progress;
    Resources r;

    Context cx = AppConst.AppContext;

    /**
     * Runs when the class is initialised, because instance is a static initialiser, so
     * AppConst.AppContext must already be set then; it replaces the built-in default texts with
     * localised resource strings.
     */
    private OtaUpdateService() {
        Resources r = cx.getResources();

        Info_Success = r.getString(R.string.device_arm_update_success);
        Info_Failure = r.getString(R.string.device_arm_update_failure);
        Info_Loading = r.getString(R.string.device_arm_update_loading);

        Dlg_Title = r.getString(R.string.device_arm_update_dlg_title);
        Dlg_Info_Question = r.getString(R.string.device_arm_update_dlg_info);
        Dlg_Info_Newest = r.getString(R.string.update_newest);
    }

    /**
     * Replaces cx with the caller's context, which is then used for every dialog, and sets r for
     * onFailure; params must be non-null and non-empty, with a non-null IDevice as its first
     * element, or Preconditions throws before any request is sent.
     */
    @Override
    public void checkVersion(Context cx, CheckVersionListener listener) {

        this.cx = cx;
        r = cx.getResources();

        Preconditions.checkNotNull(params);
        Preconditions.checkState(params.length > 0);

        device = (IDevice) params[0];
        Preconditions.checkNotNull(device);

        checkByJson(listener);
    }

    /**
     * Tries the DownloadApi task first; only if building or starting that task throws does it fall
     * back to RestHelper.getFile. A failure reported later by the fallback only shows a toast.
     */
    @Override
    protected void download(String downUrl) {

        try {
            String title = Dlg_Title;
            DownloadApi.newFileDownloadTask(this.getClass().getSimpleName(), downUrl,
                    new DownloadApi.DownloadListener() {
                        @Override
                        public void onDownloadCompleted(Uri uri) {
                            try {
                                // Turns the completed download's URI into a File; the upgrade
                                // starts only if the file exists, and a malformed URI is printed
                                // and the upgrade is dropped.
                                File file = new File(new URI(uri.toString()));
                                if (file.exists()) {
                                    startUpdate(file);
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }).download(Bin_Name, title);


        } catch (Exception e) {
            RestHelper.getFile(downUrl, Bin_Name, new DownloadCallback2() {

                @Override
                public void onSuccess(File file) {

                    startUpdate(file);

                }


                @Override
                public void onFailure(Throwable e) {

                    ToastApi.showToast(e.getMessage());

                }

            });
        }


    }

    /**
     * Shows a yes/no dialog that cannot be closed by touching outside it; only the positive button
     * starts the download of downUrl.
     */
    @Override
    protected void onNewest(final String downUrl) {

        String title = Dlg_Title;
        String msg = Dlg_Info_Question;

        AlertDialog dialog = DialogHelper.newDialog_YesNo(cx, title, msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            download(downUrl);
                        }

                    }
                });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Shows an OK dialog saying the firmware is up to date; touching outside the dialog closes it.
     */
    @Override
    protected void onWithout() {

        String title = Dlg_Title;
        String msg = Dlg_Info_Newest;

        AlertDialog dialog = DialogHelper.newOKDialog(cx, title, msg, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


    }

    /**
     * Uses r, which only checkVersion sets, so this must not run before checkVersion.
     */
    @Override
    protected void onFailure(Exception e) {

        String msg = r.getString(R.string.update_check_failure);
        ToastApi.showToast(msg);
    }

    /**
     * Sends the device key as guid and compares the server's verCode with the device's own
     * version; for example, server 12 against device 11 reports a newer version, while 11 against
     * 11 reports none.
     */
    private void checkByJson(final CheckVersionListener listener) {

        String url = RestUrl.Url_OtaUpdate;

        OtaVerRequest req = new OtaVerRequest();
        req.guid = device.getKey().toString();

        RestHelper.getPojo(url, req.getParams(), OtaVerReponse.class, new RestCallback<OtaVerReponse>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, OtaVerReponse pojo) {
                if (listener != null) {
                    int currentVercode = device.getDeviceParams().getVerCode();
                    if (pojo.verCode > currentVercode) {
                        listener.onWithNewest(pojo.downUrl);
                    } else {
                        listener.onWithoutNewest();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e) {
                if (listener != null) {
                    listener.onCheckFailure(new Exception(e));
                }
            }
        });

    }

    /**
     * Sends the firmware on the channel of the device stored by checkVersion.
     */
    private void startUpdate(File file) {
        IChannel channel = device.getChannel();
        new UpgradeTask(channel, file).execute();
    }


    /**
     * Runs the upgrade: the progress dialog is shown before the work starts and hidden on both
     * success and failure, and a failure is shown as a toast with the exception's message.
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

        /**
         * Registers the watcher before sending, so a fast reply cannot be missed, then blocks
         * until the watcher or the send callback signals or the wait runs out.
         */
        @Override
        protected Void doInBackground(Object... params) throws Exception {

            try {
                // regist wait msg
                channel.registWatcher(watcher);

                // no reply within the wait counts as a failure
                e = new Exception(Info_Failure);
                // write file
                ArmRequestMsg reqMsg = new ArmRequestMsg(binFile);
                channel.send(reqMsg, new IOCallback() {

                    // A send that succeeds does not finish the task; only the kettle's ArmUpdate
                    // reply, handled by the watcher, clears e.
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        UpgradeTask.this.e = new Exception(Info_Failure);
                        notifySelf();
                    }

                });

                // start to wait
                waitSelf(Timeout_UpgradeArm);

                // e is still the preset failure unless a reply with RC 0 cleared it, so a timeout
                // and a failed send both end here as an exception.
                if (e != null) {
                    throw e;
                }

            } finally {
                // Disposes the channel on every exit (success, failure or timeout) and drops the
                // reference.
                channel.dispose();
                channel = null;
            }
            return null;
        }


        /**
         * Passed to waitSelf as the limit on how long to wait for the kettle's reply.
         */
        static final int Timeout_UpgradeArm = 5000;
        /**
         * Reacts only to ResponseMsg with key ArmUpdate; any other message is ignored, and the
         * task keeps waiting.
         */
        private IChannelWatcher watcher = new IChannelWatcher() {

            @Override
            public void onMsgReceived(IChannel channel, IMsg msg) {

                if (msg instanceof ResponseMsg) {

                    ResponseMsg resMsg = (ResponseMsg) msg;
                    if (resMsg != null && resMsg.getKetMsgKey() == MsgKey.ArmUpdate) {
                        Log.d("arm", resMsg.toString());
                        int rc = resMsg.getInt("RC");

                        // RC 0 means the kettle accepted the firmware; any other RC, for example
                        // 1, fails the task with Info_Failure.
                        if (rc == 0) {
                            e = null;
                            notifySelfOnSuccess(null);
                        } else {
                            notifySelfonFailure(new Exception(Info_Failure));
                        }
                    }

                }

            }

            @Override
            public void onConnectionChanged(IChannel channel, boolean isConnected) {
            }

        };

        /**
         * Stores the dialog in the outer field progress; it cannot be cancelled, so the user
         * cannot leave while the firmware is being sent.
         */
        private void showDialog() {

            progress = new JunProgress(cx);
            progress.setMsg(Info_Loading);
            progress.setCancelable(false);
            progress.show();

        }

        /**
         * Checks for null and then clears the field, so calling it a second time does nothing.
         */
        private void hideDialog() {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }

    }


}
