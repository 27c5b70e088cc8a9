/*
 * Shows a three-page help pager of full-screen images that the user steps through by tapping. The
 * last tap or the back key closes the screen. Creating the screen clears the IsFirst setting at
 * once, whether or not every page is viewed. The inner adapter builds its three image views up
 * front and reuses the same objects each time the pager adds or removes a page.
 */
package com.bellazo.ikettle.ui.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BaseActivity;
import com.bellazo.ikettle.ui.FormKey;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	private ViewPager pager;
	private View imgExit;

	@Override
	protected String createFormKey() {
		return FormKey.HelpForm;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void initOnCreate() {
		super.initOnCreate();

		imgExit = findViewById(R.id.imgExit);
		pager = (ViewPager) findViewById(R.id.pager);
		Adapter adapter = new Adapter(this);
		pager.setAdapter(adapter);
		// The exit view starts hidden, so its click listener only matters if something later makes
		// it visible.
		imgExit.setVisibility(View.GONE);
		imgExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		AppSetting.setBool(AppSetting.SettingKey.IsFirst, false);
	}

	@Override
	protected void onKeyDown_Back() {
		finish();
	}

	class Adapter extends PagerAdapter {

		/**
		 * Filled once in the constructor and never changed, so getCount stays at three and each
		 * position always maps to the same view.
		 */
		private List<ImageView> views = new ArrayList<ImageView>();

		public Adapter(Context cx) {
			ImageView img1 = new ImageView(cx);
			ImageView img2 = new ImageView(cx);
			ImageView img3 = new ImageView(cx);

			img1.setImageResource(R.drawable.help_1);
			img2.setImageResource(R.drawable.help_2);
			img3.setImageResource(R.drawable.help_3);
			views.add(img1);
			views.add(img2);
			views.add(img3);
			for (ImageView img : views) {
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is the match
			// the pager needs.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = views.get(position);

			((ViewPager) container).addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on any page but the last moves one page forward; a tap on the last
					// page (index 2 of 3) finishes the activity.
					if (position < getCount() - 1) {
						pager.setCurrentItem(position + 1);
					} else {
						finish();
					}
				}
			});
			return views.get(position);
		}
	}

}
