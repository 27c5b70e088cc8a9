/*
 * Shows an alert dialog listing the given strings as radio buttons. The first check dismisses it
 * and reports the chosen item's position to the callback. A null or empty item array shows
 * nothing.
 */
package com.bellazo.common.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

public class RadioGroupDialog {

	public interface ItemSeletedCallback
	{
		void onItemSeleted(int seletedIndex);
	}
	
	public static void show(Context cx, String title, String[] items, final ItemSeletedCallback callback)
	{
		if(items == null || items.length == 0)
			return;
		
		RadioGroup group = new RadioGroup(cx);
		group.setGravity(Gravity.LEFT);
		group.setOrientation(RadioGroup.VERTICAL);
		for(int i=0;i<items.length;i++)
		{
			RadioButton btn = new RadioButton(cx);
			btn.setPadding(10, 10, 10, 10);
			btn.setTextSize(20f);
			btn.setText(items[i]);
			group.addView(btn);
		}
		
		Builder builder = new Builder(cx);
		builder.setTitle(title);
		// Created before the listener so the anonymous class can capture it as final and dismiss
		// it.
		final AlertDialog dlg = builder.create();
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				dlg.dismiss();
				View view = group.findViewById(checkedId);
				// The group holds only the buttons, added in item order, so the child index equals
				// the index into items; e.g. checking the third string gives 2.
				int index = group.indexOfChild(view);
				if(callback!=null)
					callback.onItemSeleted(index);
			}
		});
		dlg.setView(group);
		dlg.show();
	}
}
