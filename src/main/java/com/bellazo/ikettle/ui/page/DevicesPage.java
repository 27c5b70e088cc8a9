/*
 * Lists the saved devices with their network state and lets the user pick, configure, add or
 * delete them. DeviceAdapter holds a list from DeviceHelper.getDevices() and rebuilds it when
 * device collection or connectivity events arrive through onEventMainThread. Picking a row returns
 * home and posts a DeviceSelectedEvent for its kettle, and a row's settings icon opens the
 * DeviceSetting page with the device guid. The title-bar add tool is registered while the page is
 * active and removed when it goes inactive. Add and delete are both ignored in virtual mode.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.device.event.DeviceCollectionChangedEvent;
import com.bellazo.common.device.event.DeviceConnectivtyChangedEvent;
import com.bellazo.common.device.event.DeviceSelectedEvent;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.Utils;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.loader.SlidingLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class DevicesPage extends BasePage {

    ListView listView;
    DeviceAdapter adapter;

    private SlidingLoader loader;

    static final int Menu_Del = 1;
    static final int Menu_DelAll = 2;
    /**
     * Builds the long-press menu; the item ids Menu_Del and Menu_DelAll are what
     * onContextItemSelected switches on.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu cxMenu, View view, ContextMenu.ContextMenuInfo info) {
            cxMenu.setHeaderTitle(r.getString(R.string.device_menu_title));
            cxMenu.add(0, Menu_Del, 0, getString(R.string.device_menu_delete));
            cxMenu.add(0, Menu_DelAll, 0, getString(R.string.device_menu_deleteAll));
        }
    };

    private SlidingLoader.OnDynamicToolClickedListener dynamicToolClickedListener = new SlidingLoader.OnDynamicToolClickedListener() {
        @Override
        public void onDynamicToolClicked() {
            // In virtual mode the add tool does nothing.
            if (!UiHelper.isVirtual()) {
                addDevice();
            }
        }
    };

    private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The id comes from getItemId, which is the Device id, so the device is fetched by id
            // through DeviceHelper rather than by list position.
            Device device = adapter.getItemById(id);

            UiHelper.returnHome(getActivity());

            // The posted kettle is whatever KettleHelper returns for the guid, which the other
            // pages treat as possibly null.
            IKettle kettle = KettleHelper.getKettle(device.getGuid());

            EventUtils.postEvent(new DeviceSelectedEvent(kettle));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_devices, null);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        listView.setOnItemClickListener(listViewClickListener);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);

        this.loader = (SlidingLoader) UIManager.getInstance().getLoader();
        return view;
    }

    @Override
    public void onPageActivated() {
        super.onPageActivated();
        // Redraws the current list without reloading it, so the status flags refresh for the same
        // devices; added or removed devices arrive through the events.
        adapter.notifyDataSetChanged();
        // Paired with the unregister in onPageInActivated so the add icon shows only while this
        // page is active.
        loader.regsiteDynamicTool(R.drawable.titlebar_add, dynamicToolClickedListener);
    }

    @Override
    public void onPageInActivated() {
        super.onPageInActivated();
        loader.unregsiteDynamicTool();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // In virtual mode, and for unknown item ids, the selection falls through to the
        // superclass.
        if (!UiHelper.isVirtual()) {
            switch (item.getItemId()) {
                case Menu_Del:
                    // The pressed row's position indexes the adapter's current list.
                    int index = info.position;
                    Device device = (Device) adapter.getItem(index);

                    DeviceHelper.removeDevice(device);
                    return true;
                case Menu_DelAll:
                    DeviceHelper.removeAllDevice();
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    public void onEventMainThread(DeviceConnectivtyChangedEvent event) {
        // Both events rebuild the list from DeviceHelper and redraw the rows.
        adapter.reload();
    }

    public void onEventMainThread(DeviceCollectionChangedEvent event) {
        adapter.reload();
    }

    private void addDevice() {
        String ssid = Utils.getCurrentSsid();
        // A null SSID is taken as no Wi-Fi, and only with one does the add wizard open.
        if (ssid == null) {
            ToastApi.showToast(AppTextMsg.Ex_NoWifi);
        } else {
            UIManager.getInstance().postPage(PageKey.Wizard.toString(), null);
        }
    }

    class DeviceAdapter extends BaseAdapter {

        /**
         * List of devices shown; it is replaced only by the constructor and reload.
         */
        List<Device> list;

        public DeviceAdapter() {
            list = DeviceHelper.getDevices();
        }

        public void reload() {
            list = DeviceHelper.getDevices();
            this.notifyDataSetChanged();
        }

        public Device getItemById(long id) {
            return DeviceHelper.getDeviceById(id);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int position) {
            Device model = list.get(position);
            return model.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are inflated once and then reused, so every field below is set again on each
            // call to show the new position's device.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.frame_devices_list_item, null);
            }

            final Device device = (Device) getItem(position);
            final IKettle kettle = KettleHelper.getKettle(device.getGuid());

            // Without a kettle the row still shows this device, with the broken-network flag.
            TextView txtDevice = (TextView) convertView.findViewById(R.id.txtDevice);
            TextView txtGuid = (TextView) convertView.findViewById(R.id.txtGuid);
            ImageView imgFlag = (ImageView) convertView.findViewById(R.id.imgIcon);

            txtDevice.setText(device.getName());
            txtGuid.setText("ID: " + device.getMAC());

            int imgResId = kettle != null ? UiHelper.getNetFlagResId(kettle) : R.drawable.net_broken;
            imgFlag.setImageResource(imgResId);

            // The listener captures this row's device and is replaced on each bind, so a reused
            // row opens settings for its current guid.
            convertView.findViewById(R.id.imgSet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bd = new Bundle();
                    bd.putString("guid", device.getGuid());
                    UIManager.getInstance().postPage(PageKey.DeviceSetting.toString(), bd);
                }
            });

            return convertView;
        }
    }
}
