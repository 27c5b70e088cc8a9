package com.bellazo.common.emw;

import android.util.Log;

import com.bellazo.common.api.PreferenceApi;
import com.bellazo.common.io.bus.collections.OioBoradcast;

import java.nio.charset.Charset;

/**
 * EasyLink 配网：把 Wi-Fi 名称和密码以水壶的 306 帧 {CMD:Q306,WS:&lt;ssid&gt;,WP:&lt;pwd&gt;} 通过 UDP 反复发到
 * 发现广播地址（偏好 BoradcastHost / BoradcastPort，与 DiscoverSender 相同），直到 stop。
 */
public class EasyLinkService2 {

	public static final String TAG = "easylink";

	static final int SEND_PERIOD = 500;

	private static EasyLinkService2 instance = new EasyLinkService2();

	public static synchronized EasyLinkService2 getInstance() {
		return instance;
	}

	private Thread thSend;

	private EasyLinkService2() {
	}

	/**
	 * Returns at once; a background thread sends until stop. gatewayIp is only logged: the frame
	 * goes to the discovery broadcast host.
	 */
	public synchronized void start(String ssid, String pwd, String gatewayIp) {
		stop();

		final String host = PreferenceApi.getString("BoradcastHost", "255.255.255.255");
		final int port = PreferenceApi.getInt("BoradcastPort", 8090);
		final byte[] frame = String.format("{CMD:Q306,WS:%s,WP:%s}", ssid, pwd).getBytes(
				Charset.forName("US-ASCII"));
		Log.i(TAG, String.format("start ssid:%s gateway:%s -> %s:%s", ssid, gatewayIp, host, port));

		thSend = new Thread("EasyLink SendThread") {
			@Override
			public void run() {
				OioBoradcast bus = new OioBoradcast();
				try {
					bus.init(host, port);
					bus.open(null);
					while (!isInterrupted()) {
						bus.write(frame, null);
						Thread.sleep(SEND_PERIOD);
					}
				} catch (Exception e) {
					Log.i(TAG, "stopped: " + e);
				} finally {
					bus.dispose();
				}
			}
		};
		thSend.start();
	}

	/**
	 * 停止发送；未启动时无作用
	 */
	public synchronized void stop() {
		if (thSend != null) {
			thSend.interrupt();
			thSend = null;
		}
	}
}
