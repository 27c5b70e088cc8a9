/*
 * Base for the app's activities, which ties each one to the event bus, the application's activity
 * list and UIManager under a key from createFormKey. onCreate runs the subclass hooks in order
 * (window features, content view, then the form key), registers with UIManager, and calls
 * initOnCreate last. onDestroy undoes the registrations. Back and menu keys go through the form's
 * FormManager, and leaving the home form takes two back presses within two seconds.
 */
package com.bellazo.ikettle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.event.ActivityResultOnPageEvent;
import com.bellazo.common.event.AppExitEvent;
import com.bellazo.common.ui.FormManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.IForm;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.common.utils.MemoryUtils;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.KettleApp;
import com.bellazo.ikettle.R;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends SherlockFragmentActivity implements IForm {

    /**
     * Set in onCreate from createFormKey; it identifies this activity to UIManager.
     */
    protected String formKey;
    protected EventBus bus;
    protected KettleApp app;
    protected boolean isExit = false;

    public String getFormKey() {
        return formKey;
    }

    /**
     * This is the default EventBus; onCreate registers the activity, so subclasses receive onEvent
     * callbacks.
     */
    public BaseActivity() {
        this.bus = EventBus.getDefault();
    }

    /**
     * Called once in onCreate, after setContentView and before UIManager registration.
     */
    protected abstract String createFormKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("app", "Activity onCreate:" + this.getClass().getSimpleName());
        bus.register(this);
        // Window features must be requested before content is set, so this hook runs ahead of
        // setContentView.
        requestWindowFeature();
        setContentView();
        this.formKey = createFormKey();

        this.app = (KettleApp) getApplication();
        app.addActivity(this);
        // Every activity's onCreate calls init with the same config.
        UIManager.getInstance().init(R.xml.ui_config);
        UIManager.getInstance().attachActivity(formKey, this);
        initOnCreate();
    }

    /**
     * Subclass hook that does nothing by default, as do the two hooks below.
     */
    protected void requestWindowFeature() {

    }

    protected void setContentView() {

    }

    protected void initOnCreate() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        UIManager.getInstance().setTopActivity(formKey);// 切换新界面时会触发

    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        UIManager.getInstance().detachActivity(formKey);

        // Releases the content view tree before the activity is removed from the app.
        View rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        MemoryUtils.disposeView(rootView);

        app.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 底层键盘事件传递到这里
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are always consumed here, and other keys get the default handling.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onKeyDown_Back();
                break;
            case KeyEvent.KEYCODE_MENU:
                onKeyDown_Menu();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * Menu toggles the menu only while the form is on its home page.
     */
    protected void onKeyDown_Menu() {
        FormManager fm = UIManager.getInstance().getFormManager(formKey);
        if (null != fm) {
            if (fm.isHome()) {
                fm.toggleMenu();
            }
        }
    }

    /**
     * Pops the page stack when the form is not on home; with no form manager, or on home, it calls
     * exit().
     */
    protected void onKeyDown_Back() {
        FormManager fm = UIManager.getInstance().getFormManager(formKey);

        if (null == fm) {
//                    没有页面了，退出
            exit();
        } else {
            if (fm.isHome()) {
                exit();
            } else {
                UIManager.getInstance().popBack();
            }
        }
    }

    /**
     * On app exit, this activity stops receiving bus events without waiting for onDestroy.
     */
    public void onEvent(AppExitEvent event) {
        bus.unregister(this);
    }

    /**
     * The first call shows the exit toast and sets isExit, which resets after 2000 ms on the main
     * thread; a second call within that window finishes the activity and exits the app.
     */
    protected void exit() {
        //如果之前没有按过返回键
        if (!isExit) {
            isExit = true;
            ToastApi.showToast(AppTextMsg.Ts_ExitApp);
            AsyncUtils.postTaskOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            this.finish();
            AppConst.App.exit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Republishes the result as an ActivityResultOnPageEvent so that event bus subscribers
        // receive it.
        EventUtils.postEvent(new ActivityResultOnPageEvent(requestCode, resultCode, data));
    }
}
