/*
 * Base activity for forms that ties each instance to the shared event bus, the App's activity list
 * and UIManager under formKey. It registers with the bus and App in onCreate, attaches to
 * UIManager in onStart and marks itself top in onResume, then undoes all three in onDestroy. The
 * back and menu keys are always consumed and routed through the FormManager for formKey. Exiting
 * needs two back presses within 2000 ms. Activity results are reposted on the bus as
 * ActivityResultOnPageEvent, so listeners other than this activity receive them.
 */
package com.bellazo.common.ui.abs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.bellazo.common.App;
import com.bellazo.common.Const;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.event.ActivityResultOnPageEvent;
import com.bellazo.common.event.AppExitEvent;
import com.bellazo.common.ui.FormManager;
import com.bellazo.common.ui.R;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.common.utils.MemoryUtils;

import de.greenrobot.event.EventBus;

public abstract class AbsActivity extends FragmentActivity implements IForm
{
    protected EventBus bus = EventBus.getDefault();

    /**
     * Not assigned in this class; the UIManager calls in onStart, onResume, onDestroy and the key
     * handlers all use whatever value it holds at that moment.
     */
    protected String formKey;

    @Override
    public String getFormKey()
    {
        return this.formKey;
    }

    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent(AppExitEvent) receive exit broadcasts; onDestroy unregisters
        // to match.
        this.bus.register(this);

        this.app = (App)this.getApplication();
        // Paired with removeActivity in onDestroy, so App's list holds this activity only while it
        // exists.
        this.app.addActivity(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Attached on every start but detached only in onDestroy, so a stopped activity stays
        // known to UIManager.
        UIManager.getInstance().attachActivity(this.formKey, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UIManager.getInstance().setTopActivity(this.formKey);
    }

    @Override
    protected void onDestroy()
    {
        this.bus.unregister(this);

        // UIManager lets go of the form before its views are disposed below.
        UIManager.getInstance().detachActivity(this.formKey);

        // Clear this memory
        View rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        MemoryUtils.disposeView(rootView);

        this.app.removeActivity(this);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true for back and menu stops the default handling, so back never finishes the
        // activity directly; only exit() does.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                this.onKeyDown_Back();
                return true;
            case KeyEvent.KEYCODE_MENU:
                this.onKeyDown_Menu();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * True during the 2000 ms after a first exit() call; a second call inside that window really
     * exits.
     */
    protected boolean isExit = false;

    public void onEvent(AppExitEvent event)
    {
        this.bus.unregister(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reposted on the bus after the framework call, so pages subscribed to
        // ActivityResultOnPageEvent see every result that reaches this activity.
        EventUtils.postEvent(new ActivityResultOnPageEvent(requestCode, resultCode, data));
    }

    protected void onKeyDown_Menu()
    {
        FormManager fm = UIManager.getInstance().getFormManager(this.formKey);
        if (fm != null)
        {
            // The menu toggles only on the home form; elsewhere, and when no FormManager exists,
            // the key does nothing.
            if (fm.isHome())
                fm.toggleMenu();
        }
    }

    protected void onKeyDown_Back()
    {
        FormManager fm = UIManager.getInstance().getFormManager(this.formKey);
        // With no FormManager, back is treated as if on the home form.
        if (fm == null)
            this.exit();
        else
        {
            if (fm.isHome())
                this.exit();
            else
                UIManager.getInstance().popBack();
        }
    }

    protected void exit()
    {
        // Example: a press at 0 ms shows the toast and sets the flag. A press at 1500 ms finishes
        // the activity and calls Const.App.exit(). With no second press, the task clears the flag
        // at 2000 ms and the next press shows the toast again.
        if (!this.isExit)
        {
            this.isExit = true;
            ToastApi.showToast(this.getString(R.string.app_exit));

            AsyncUtils.postTaskOnMainThread(new Runnable() {
                @Override
                public void run()
                {
                    AbsActivity.this.isExit = false;
                }
            } , 2000);
        }
        else
        {
            this.finish();
            Const.App.exit();
        }
    }
}
