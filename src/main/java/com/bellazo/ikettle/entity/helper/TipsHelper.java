/*
 * Fetches tips from the server that are newer than the newest stored tip. It stores them locally,
 * stamped with the download time, and posts a NewTipsEvent with their count. Stored tips are read
 * back in pages by date or one at a time by id. Dates are written to requests and read from the
 * table through the shared SDF_DATE pattern.
 */
package com.bellazo.ikettle.entity.helper;

import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.rest.RestCallback;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.RestUrl;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.dao.collection.TipsDao;
import com.bellazo.ikettle.entity.Tips;
import com.bellazo.ikettle.entity.TipsRequest;
import com.bellazo.ikettle.event.NewTipsEvent;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class TipsHelper {
	/**
	 * The request date and the stored date strings are formatted and parsed with this one pattern,
	 * so both must stay in this format.
	 */
	public final static SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	static final int MAX_COUNT = 100;
	
	private static TipsDao dao = DaoFactory.getInstance().getTipsDao();
	
	
	/**
	 * 启动下载最新的Tips
	 */
	public static void beginUpdate(){
		// Posts update() to the main thread instead of running it right away.
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			public void run() {
				update();
			}
		});
	}
	
	/**
	 * 本地最后一条数据的时间
	 * @return 无数据时为null
	 */
	public static Date getLastUpdateTime(){
		// Any failure returns null, including an empty table where get(0) throws, or a date string
		// that fails to parse.
		String sql = String.format("select date from tips order by date desc limit 1");
		Date time = null;
		try {
			String strDate = dao.getDao()
					.queryRaw(sql).getResults().get(0)[0];
			time = SDF_DATE.parse(strDate);
		} catch (Exception e) {
		}
		return time;
	}
	
	
	/**
	 *  获取 指定时间的 前count条 Tips
	 * @param beforTime 早于指定时间 的tips，null为现在的
	 * @param count 条数
	 */
	public static List<Tips> getLast(Date beforTime, int count){
		if (beforTime == null) {
			beforTime = Calendar.getInstance().getTime();
		}
		
		List<Tips> res = new ArrayList<Tips>();
		// Selects ids strictly earlier than beforTime, newest first, up to count rows, then loads
		// each tip by id. An SQL error yields an empty or partial list.
		String sql = String.format("select id from tips where date < '%s' order by date desc limit %s",
				SDF_DATE.format(beforTime), count);
		try {
			List<String[]> list = dao.getDao().queryRaw(sql).getResults();
			for (String[] ss : list) {
				long id = Long.valueOf(ss[0]);
				res.add(dao.queryForId(id));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * 获取指定Id的Tips
	 */
	public static Tips getTips(long id){
		return dao.queryForId(id);
	}
	
	/**
	 * 获取Tips的图片(大图)
	 */
	public static void getTipsImage(Tips tips, HttpUtils.GetWebImageCallback callback){
		HttpUtils.getWebImage(tips.getImgUrl(), callback);
	}
	
	/**
	 * 从服务器获取新的Tips
	 */
	private static void update(){
		// With no local data the start point is three days before now.
		Date last = getLastUpdateTime();
		if (last == null) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -3);  //首次抓取最近3天
			last = c.getTime();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(last);
		// Example: if the newest stored tip is 10:00:00, the request asks for tips from 10:00:01.
		c.add(Calendar.SECOND, 1); //加1s，避免重复获取本地最后一条记录
		last = c.getTime();
		
		TipsRequest request = new TipsRequest();
		request.date = SDF_DATE.format(last);
		RequestParams params = request.getParams();
		String url = RestUrl.Url_GetTips;
		RestHelper.getString(url, params, new RestCallback<String>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String pojoResult) {
				// A null or empty parse result stores nothing and posts no event.
				List<Tips> list = RestHelper.json2List(pojoResult, Tips.class);
				if (list == null) return;
				int count = list.size();
				if (count == 0) return;
				
				//处理新的tips
				Calendar c = Calendar.getInstance();
				// Every tip in one batch gets the same download time, taken once before the loop.
				for (Tips tips : list) {
					tips.setDownTime(c.getTime());
					 //添加到本地
					dao.create(tips);
				}
				
				//通知用户
				EventUtils.postEvent(new NewTipsEvent(count));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e) {
				// A failed request is only printed; nothing is retried.
				e.printStackTrace();
			}
		});
	}
	  
}
