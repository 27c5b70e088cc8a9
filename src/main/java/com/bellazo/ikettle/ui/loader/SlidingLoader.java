/*
 * Builds the activity's frame as a left sliding menu plus a custom action-bar title bar, then
 * loads pages into the main content frame. layout must run before every other method, because it
 * creates the menu and finds the title-bar views that they all use. switchContent adds a page and
 * closes the menu. onPageActivated sets the left icon and title for the active page and turns
 * edge-swipe on only for the home page. Pages can put one clickable tool into the title bar's
 * right panel through the regsiteDynamicTool methods and remove it with unregsiteDynamicTool.
 */
package com.bellazo.ikettle.ui.loader;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.AbsLoader;
import com.bellazo.common.ui.abs.IPage;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.page.SlidingMenuPage;

public class SlidingLoader extends AbsLoader {

	public static interface OnDynamicToolClickedListener {
		void onDynamicToolClicked();
	}

	private SlidingMenu sm;

	// 标题栏
	private View titleView;
	private ActionBar bar;

	private View pnlLeft;
	private View pnlRight;
	private TextView txtTitle;
	private ImageView imgLeft;
	private ImageView imgRight;
	private ImageView imgNet;

	private OnDynamicToolClickedListener listener;

	public SlidingLoader() {

	}

	@Override
	public boolean toggleMenu() {
		// The returned value is the open state read right after toggling, so true means the menu
		// is now shown.
		sm.toggle();
		return sm.isOpen();
	}

	@Override
	public IPage switchContent(String pageKey, Bundle args) {
		// The page goes into the main content frame, and showContent slides the menu away so that
		// the new page is visible.
		IPage page = addFragment(R.id.sliding_menu_main, pageKey, args);
		sm.showContent();
		return page;
	}

	@Override
	public void layout(FragmentActivity main) {
		super.layout(main);
		// The cast needs the activity to be a SherlockFragmentActivity, or this throws
		// ClassCastException.
		bar = ((SherlockFragmentActivity) main).getSupportActionBar();
		setActionBar();

		main.setContentView(R.layout.loader_sliding_main_frame);
		sm = new SlidingMenu(main);
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidth(0);
		// When the menu is open, 150 pixels of the content stay visible beside it.
		sm.setBehindOffset(150);
		sm.setFadeDegree(0.35f);
		sm.setBehindScrollScale(0.0f);
		// Margin mode lets the menu open only by a swipe from the screen edge. onPageActivated
		// later changes this for each page.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.attachToActivity(main, SlidingMenu.SLIDING_WINDOW);
		sm.setMenu(R.layout.loader_sliding_side_frame);
		SlidingMenuPage side = new SlidingMenuPage();
		// The side page is placed into the menu layout set on the line above, so that layout must
		// be set first.
		fm.beginTransaction().replace(R.id.sliding_menu_side, side).commit();
	}

	@Override
	public void onPageActivated(String pageKey) {
		setTitlebarIcon(pageKey);
		boolean isHome = UIManager.getInstance().getMain()
				.isHomePage(pageKey);
		// Swiping is allowed only on the home page. Other pages can open the menu only through
		// toggleMenu.
		sm.setTouchModeAbove(isHome ? SlidingMenu.TOUCHMODE_MARGIN : SlidingMenu.TOUCHMODE_NONE);
	}
	
	/**
	 * Registering replaces any earlier listener, so only one tool is live at a time. This needs
	 * layout to have run, because that is where imgRight and pnlRight are found.
	 */
	public void regsiteDynamicTool(int imgResId,
			OnDynamicToolClickedListener listener) {
		imgRight.setImageResource(imgResId);
		this.listener = listener;
		pnlRight.setVisibility(View.VISIBLE);
	}

	public void regsiteDynamicTool(Drawable drawable,
			OnDynamicToolClickedListener listener) {
		imgRight.setImageDrawable(drawable);
		this.listener = listener;
		pnlRight.setVisibility(View.VISIBLE);
	}

	public void unregsiteDynamicTool() {
		listener = null;
		// INVISIBLE rather than GONE keeps the panel's space, so the title does not shift when a
		// tool is removed.
		pnlRight.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setNetFlag(boolean visible, int imgResId) {
		// Hidden means GONE, so the net icon takes no space, and the image is changed only when
		// the icon is shown.
		imgNet.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			imgNet.setImageResource(imgResId);
		}
	}

	/**
	 * 设置标题栏
	 */
	private void setActionBar() {
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.view_main_titlebar);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		titleView = bar.getCustomView();
		txtTitle = (TextView) titleView.findViewById(R.id.txtTitle);
		pnlLeft = titleView.findViewById(R.id.pnLeft);
		pnlRight = titleView.findViewById(R.id.pnRight);
		imgLeft = (ImageView) titleView.findViewById(R.id.imgLeft);
		imgRight = (ImageView) titleView.findViewById(R.id.imgRight);
		imgNet = (ImageView) titleView.findViewById(R.id.imgNet);
		// The right panel stays hidden until a page registers a tool.
		pnlRight.setVisibility(View.INVISIBLE);
		imgNet.setVisibility(View.GONE);
		pnlLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the home page the left button toggles the menu, and on any other page it pops
				// back. This matches the menu or return icon chosen in setTitlebarIcon.
				boolean isHome = UIManager.getInstance().getMain()
						.isHome();
				if (isHome) {
					UIManager.getInstance().getMain()
							.toggleMenu();
				} else {
					UIManager.getInstance().popBack();
				}
			}
		});
		pnlRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is null after unregsiteDynamicTool or before any registration, and
				// then a click does nothing.
				if (listener != null) {
					listener.onDynamicToolClicked();
				}
			}
		});
	}

	private void setTitlebarIcon(String pageKey) {
		IPage page = UIManager.getInstance().getPage(pageKey);
		boolean isHome = UIManager.getInstance().getMain()
				.isHomePage(pageKey);
		// For example, when the home page is activated the menu icon is shown, and when a pushed
		// page is activated the return icon is shown.
		int imgResId = isHome ? R.drawable.titlebar_menu : R.drawable.titlebar_return;
		imgLeft.setImageResource(imgResId);
		txtTitle.setText(page.getPageTitle());
	}

}
