/*
 * Base fragment for pages, holding a key and title and wiring each page to the event bus, a
 * message handler and one progress dialog. initHandler, called from onCreate and again from
 * onResume when needed, caches the host activity, its context and resources, sets
 * Const.AppContext, and builds a handler that passes every message to processMessage. onResume
 * makes the root view swallow touches and onPause removes that. onDestroy and onDetach drop the
 * handler, and the dialog is created on first show and reused until dismissed.
 */
package com.bellazo.common.ui.abs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.bellazo.common.Const;
import com.bellazo.common.api.MiscApi;
import com.bellazo.common.event.AppExitEvent;
import com.bellazo.common.ui.dialog.JunProgress;
import com.bellazo.common.utils.MemoryUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class AbsPage extends Fragment implements IPage
{

    protected EventBus bus = EventBus.getDefault();

    /**
     * activity, cx and r are set only in initHandler and stay null if it fails.
     */
    protected FragmentActivity activity;

    protected Context cx;

    protected Resources r;

    protected JunProgress progress;

    @Override
    public String getPageKey()
    {
        return this.pageKey;
    }

    @Override
    public void setPageKey(String pageKey)
    {
        this.pageKey = pageKey;
    }

    protected String pageKey;

    @Override
    public String getPageTitle()
    {
        return this.title;
    }

    @Override
    public void setPageTitle(String pageTitle)
    {
        this.title = pageTitle;
    }

    protected String title;

    /**
     * Empty hooks that subclasses override to react to activation changes.
     */
    @Override
    public void onPageActivated()
    {
    }

    @Override
    public void onPageInActivated()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.bus.register(this);
        this.initHandler();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.bus.unregister(this);
        // Queued messages go too: the handler made in initHandler holds the page and its activity.
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);
        // After this, sendMessage and sendEmptyMessage do nothing.
        this.handler = null;

        if (this.progress != null)
        {
            this.progress.dismiss();
            this.progress = null;
        }

    }

    @Override
    public void onDestroyView()
    {
        // Clear this memory
        MemoryUtils.disposeView(this.getView());
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The touch listener set in onResume is removed, and the soft keyboard is hidden for the
        // host activity.
        this.getView().setOnTouchListener(null);
        MiscApi.autoHideSoftInput(this.activity);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The handler is nulled in onDestroy and onDetach, so a page that resumes after either
        // gets a fresh one here.
        if (this.handler == null)
            this.initHandler();

        // Returning true makes the root view consume touches that no child handles, so they stop
        // at this page rather than reaching views behind it.
        this.getView().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({
                "ClickableViewAccessibility"
            })
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
    }

    // Clear the child fragment manager so it is not reused after detaching
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.handler = null;
        try
        {
            // The fragment's child manager field is read and nulled by reflection; any reflection
            // failure is rethrown as RuntimeException from onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            if (childFragmentManager != null)
            {
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void onEvent(AppExitEvent event)
    {
        this.bus.unregister(this);
    }

    private void initHandler()
    {
        // If getActivity() returns null, the NullPointerException from getApplicationContext is
        // printed and handler stays null. Messages are then dropped until a later onResume
        // retries.
        try
        {
            this.activity = this.getActivity();
            this.cx = this.activity;
            // Side effect: every page creation overwrites the global application context.
            Const.AppContext = this.cx.getApplicationContext();

            this.r = this.cx.getResources();
            this.handler = new MyHandler(this.activity) {
                @Override
                public void handleMessage(Message msg)
                {
                    AbsPage.this.processMessage(msg);
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private MyHandler handler;

    /**
     * Silently drops the message when there is no handler.
     */
    protected void sendEmptyMessage(int what)
    {
        if (this.handler != null)
            this.handler.sendEmptyMessage(what);
    }

    protected void sendMessage(Message msg)
    {
        if (this.handler != null)
            this.handler.sendMessage(msg);
    }

    public static class MyHandler extends Handler
    {
        /**
         * Held weakly; a subclass that holds its page, as initHandler's does, keeps the activity
         * until its messages are removed, which onDestroy does.
         */
        WeakReference<FragmentActivity> activity;

        MyHandler(FragmentActivity activity)
        {
            this.activity = new WeakReference<FragmentActivity>(activity);
        }
    }

    /**
     * Default does nothing; subclasses override it to handle messages sent through sendMessage or
     * sendEmptyMessage.
     */
    protected void processMessage(Message msg)
    {

    }

    protected JunProgress showDialog()
    {
        // Example: showDialog() shows "Loading..." and can be neither cancelled nor dismissed by
        // an outside touch.
        return this.showDialog("Loading...");
    }

    protected JunProgress showDialog(String msg)
    {
        return this.showDialog(msg, false);
    }

    protected JunProgress showDialog(String msg, boolean cancelable)
    {
        return this.showDialog(msg, cancelable, false);
    }

    protected JunProgress showDialog(String msg, boolean cancelable, boolean canceledOnTouchOutside)
    {
        // One dialog is reused, so a second call while it is showing only updates its text and
        // flags.
        if (this.progress == null)
        {
            this.progress = new JunProgress(this.cx);
        }

        this.progress.setMsg(msg);
        this.progress.setCancelable(cancelable);
        this.progress.setCanceledOnTouchOutside(canceledOnTouchOutside);
        this.progress.show();
        return this.progress;
    }

    protected void hideDialog()
    {
        if (this.progress != null)
        {
            this.progress.dismiss();
            // Nulled so the next showDialog builds a new dialog.
            this.progress = null;
        }
    }
}
