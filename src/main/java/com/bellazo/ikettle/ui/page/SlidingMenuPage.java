/*
 * Drives the side menu: a list of entries from UIManager and a top panel that shows the signed-in
 * user, a prompt to exit the virtual kettle, or a login prompt. The onEventMainThread handlers
 * react to menu toggling, login, logout, profile changes and device selection by updating that
 * panel. Two flags, newVer and newChatMsg, are set by async checks (the version once per view
 * creation, chat messages each time the menu opens) and are read by MenuAdapter.getView to badge
 * the Upgrade and Feedback rows. Each check calls refreshAdapter so the rows redraw. Tapping the
 * panel picks a destination from the current state and then toggles the menu.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.auth.event.UserInfoChangedEvent;
import com.bellazo.common.auth.event.UserLoginEvent;
import com.bellazo.common.auth.event.UserLogoutEvent;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.DeviceSelectedEvent;
import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.service.AbsUpdateService;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.config.MenuInfo;
import com.bellazo.common.ui.event.MenuToggledEvent;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.service.AppUpdateService;
import com.bellazo.ikettle.service.ChatService;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.activity.UserActivity;

import java.util.List;

@SuppressLint("InflateParams")
public class SlidingMenuPage extends BasePage implements View.OnClickListener
{
	/**
	 * These keys are compared with MenuInfo.getKey in getView to decide which row gets a badge.
	 */
	static final String Upgrade = PageKey.Upgrade.toString();
	static final String Feedback = PageKey.Feedback.toString();

	private ListView menusView;

	private MenuAdapter menuAdapter;

	private View pnlUser;
	private ImageView imgUser;
	private TextView txtUser;
	private String userTitle;

	/**
	 * Written from async callbacks and read on each row redraw; both start false, so no badge
	 * shows until a check reports.
	 */
	private boolean newVer;
	private boolean newChatMsg;

	/**
	 * Each row delegates to the listener stored in its MenuInfo; any exception from it is printed
	 * and does not leave the click handler.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			MenuInfo menu = (MenuInfo) menuAdapter.getItem(position);

			try
			{
				menu.getMenuListener().onMenuClick(cx, menu.getKey());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.loader_sliding_menu, null);

		menusView = (ListView) view.findViewById(R.id.listViewMenus);
		menuAdapter = new MenuAdapter();
		menusView.setAdapter(menuAdapter);
		menusView.setOnItemClickListener(menuItemClickListener);

		pnlUser = view.findViewById(R.id.pnlUser);
		imgUser = (ImageView) view.findViewById(R.id.imgUser);
		txtUser = (TextView) view.findViewById(R.id.txtUserTitle);
		pnlUser.setOnClickListener(this);

		// Kept in a field because showUser(null) reuses it as the logged-out text.
		userTitle = getString(R.string.user_loginNow);
		// The result reaches the list only through refreshAdapter, after the async check answers.
		checkVersion();
		return view;
	}

	/**
	 * Only opening the menu triggers work: the panel is refreshed and unread chat is checked on
	 * every open. On failure a toast shows the message and newChatMsg keeps its old value.
	 */
	public void onEventMainThread(MenuToggledEvent event)
	{
		if (event.isShown())
		{
			refreshTopPanel();
			
			ChatService.getInstance().checkNewMsg(new AsyncCallback<Boolean>()
			{
				@Override
				public void onSuccess(Boolean result)
				{
					newChatMsg = result;	
					refreshAdapter(); 
				}		
				@Override
				public void onFailure(Exception e)
				{
					ToastApi.showToast(e.getMessage());
				}
			});
		}
	}

	public void onEventMainThread(UserLoginEvent event)
	{
		User user = event.getUser();
		showUser(user);
	}

	/**
	 * While a virtual kettle exists, logging out keeps the exit prompt instead of the login
	 * prompt.
	 */
	public void onEventMainThread(UserLogoutEvent event)
	{
		if (VirtualKettle.existed())
		{
			showExitVirtual();
		} else
		{
			showUser(null);
		}
	}

	public void onEventMainThread(UserInfoChangedEvent event)
	{
		User user = event.getUser();
		showUser(user);
	}

	/**
	 * Only the virtual kettle changes the panel text; selecting any other device leaves the panel
	 * as it is, and the picture is not touched here.
	 */
	public void onEventMainThread(DeviceSelectedEvent event)
	{
		IDevice dev = event.getDevice();
		if (dev != null && dev.getKey().equals(VirtualKettle.GUID))
		{
			txtUser.setText(getString(R.string.device_virtual_exit));
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// The virtual kettle is checked first, so even a signed-in user with a virtual kettle gets
		// it removed and is sent to the login screen.
		case R.id.pnlUser:

			if (VirtualKettle.existed())
			{
				DeviceHelper.removeDevice(DeviceHelper.getDevice(VirtualKettle.GUID));
				startActivity(new Intent(cx, UserActivity.class));
			} else if (AuthManager.getInstance().isAuth())
			{
				UIManager.getInstance().postPage(PageKey.UserConfig.toString());
			} else
			{
				startActivity(new Intent(cx, UserActivity.class));
			}
			// Refreshing after the removal makes the panel match the new state before the menu is
			// toggled.
			refreshTopPanel();
			UIManager.getInstance().toggleMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * The panel ends visible in either branch. Its text depends first on the virtual kettle and
	 * then on the current user, where a null user gives the login prompt.
	 */
	private void refreshTopPanel()
	{
		if (VirtualKettle.existed())
		{
			pnlUser.setVisibility(View.VISIBLE);
		} else
		{
			pnlUser.setVisibility(View.VISIBLE);
		}

		if (VirtualKettle.existed())
		{
			showExitVirtual();
		} else
		{
			showUser(AuthManager.getInstance().getCurrentUser());
		}
	}

	private void showExitVirtual()
	{
		txtUser.setText(getString(R.string.device_virtual_exit));
		imgUser.setImageResource(R.drawable.user_face);
	}

	/**
	 * A null user resets the text and the default face. Otherwise the nickname is shown at once
	 * and the face loads asynchronously; on a null image or an error the previous picture stays.
	 */
	private void showUser(User user)
	{
		if (user == null)
		{
			txtUser.setText(userTitle);
			imgUser.setImageResource(R.drawable.user_face);
		} else
		{
			txtUser.setText(user.getNickname());
			user.getFaceFromWeb(new HttpUtils.GetWebImageCallback()
			{
				@Override
				public void onGetImage(Bitmap image)
				{
					if (image != null)
					{
						// The downloaded image goes through GraphicUtils.createCircleImage with
						// 100 as its size argument before it is shown.
						Bitmap bitmap = GraphicUtils.createCircleImage(image, 100);
						imgUser.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onError(Exception e)
				{
				}
			});
		}
	}

	/**
	 * On failure the error is only printed, and newVer keeps its previous value.
	 */
	private void checkVersion()
	{

		AppUpdateService.getInstance().checkVersion(cx, new AbsUpdateService.CheckVersionListener()
		{
			@Override
			public void onWithoutNewest()
			{
				newVer = false;//通知更新
				refreshAdapter();
			}

			@Override
			public void onWithNewest(String downUrl)
			{
				newVer = true;//通知更新
				refreshAdapter();
			}

			@Override
			public void onCheckFailure(Exception ex)
			{
				ex.printStackTrace();
			}
		});
	}

	/**
	 * menuAdapter is null until onCreateView builds it, so a callback that arrives earlier does
	 * nothing.
	 */
	private void refreshAdapter()
	{
		if (menuAdapter != null)
		{
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The menu list is fetched from UIManager once, when the adapter is built.
	 */
	class MenuAdapter extends BaseAdapter
	{
		final String NAME = "NAME";
		final String ICON = "ICON";

		List<MenuInfo> menus;

		public MenuAdapter()
		{
			menus = UIManager.getInstance().getMenus();
		}

		@Override
		public int getCount()
		{
			return menus.size();
		}

		@Override
		public Object getItem(int position)
		{
			return menus.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.loader_sliding_menu_item, null);
			}

			MenuInfo menu = menus.get(position);

			ImageView imgIcon;
			TextView txtMenu;
			ImageView imgRight;

			imgIcon = (ImageView) convertView.findViewById(R.id.imgMenuIcon);
			txtMenu = (TextView) convertView.findViewById(R.id.txtMenuItem);
			imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
			// A recycled row may still carry another row's badge, so the badge is cleared before
			// the key checks.
			imgRight.setImageBitmap(null);
			if (menu.getKey().equals(Upgrade) && newVer)
			{

				imgRight.setImageResource(R.drawable.app_new);
			}

			if (menu.getKey().equals(Feedback) && newChatMsg)
			{
				imgRight.setImageResource(R.drawable.app_new);
			}

			txtMenu.setText(menu.getName());
			imgIcon.setImageResource(menu.getIconResId(cx));
			return convertView;
		}
	}
}
