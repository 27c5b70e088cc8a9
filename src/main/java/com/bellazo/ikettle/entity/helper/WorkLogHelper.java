/*
 * Records which work mode each device ran. It keeps at most MAX_COUNT_BY_GUID entries per guid by
 * deleting the oldest after every insert. It also ranks a kettle's modes by how often they were
 * used, puts the kettle's default mode first and appends a fixed set of popular modes.
 * WorkModeHelper supplies the mode codes and the WorkMode objects.
 */
package com.bellazo.ikettle.entity.helper;

import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.dao.collection.WorkLogDao;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.entity.WorkLog;
import com.bellazo.ikettle.entity.WorkMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkLogHelper {
	/**
	 * The cap is applied per device guid, not across the whole table.
	 */
	private static final int MAX_COUNT_BY_GUID = 5;
	
	private static WorkLogDao dao = DaoFactory.getInstance().getWorkLogDao();
	
	
	/**
	 * 获取该guid的历史记录日志条数
	 */
	public static int countOfHistory(String guid){
		int count = 0;
		String sql = "select count(*) from worklog where guid = ?";
		try {
			// count(*) always returns one row, so get(0) holds; an SQL error leaves the count at
			// 0.
			String[] ss = dao.getDao().queryRaw(sql, guid)
					.getResults().get(0);
			count = Integer.parseInt(ss[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return count;
	}

	/**
	 * 查询最近的count条历史日志
	 * @param count 条数
	 */
	public static List<WorkLog> queryLast(String guid, int count){
		List<WorkLog> logs = new ArrayList<WorkLog>();
		
		// Rows come newest first; fewer than count rows yields a shorter list.
		String sql = String.format("select id from worklog where guid = ? order by date desc limit %s", 
				count);
		try {
			List<String[]> list = dao.getDao().queryRaw(sql, guid).getResults();
			for (String[] ss : list) {
				long id = Long.valueOf(ss[0]);
				logs.add(dao.queryForId(id));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return logs;
	}
	
	/**
	 * 删除溢出最大量的的历史日志记录
	 */
	public static void deleteLog(String guid){
		// Example: 7 logs for a guid gives 7 - 5 = 2, so the two oldest rows are removed.
		int count = countOfHistory(guid);
		if (count > MAX_COUNT_BY_GUID) {
			count = count - MAX_COUNT_BY_GUID;
			
			//查出超出部分的记录，并删除
			String sql = String.format("select id,cm,date from worklog where guid = ? order by date limit %s",
					count);
			List<WorkLog> logs = new ArrayList<WorkLog>();
			try {
				List<String[]> list = dao.getDao().queryRaw(sql, guid).getResults();
				for (String[] ss : list) {
					long id = Long.valueOf(ss[0]);
					logs.add(getLog(id));
				}
				
				dao.delete(logs);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取电水壶按使用次数排序的工作模式
	 */
	public static List<WorkMode> getSortedWorkMode(IKettle kettle){
		List<WorkMode> modes = new ArrayList<WorkMode>();
		if (kettle != null){
			String guid = kettle.getKey().toString();
			
			// Groups by cm and orders by frequency; the code reads cm from the second column.
			String sql = "select id,cm,count(*) as num from worklog where guid = ? group by cm order by num desc";
			try {
				List<String[]> list = dao.getDao().queryRaw(sql, guid).getResults();
				for (String[] ss : list) {
					int cm = Integer.valueOf(ss[1]);
					// Free, usual boil, usual warm and custom codes are skipped, and so are group
					// modes.
					if (cm != WorkModeHelper.FREE_MODE_CODE 
							&& cm != WorkModeHelper.Usual_BoilUp
							&& cm != WorkModeHelper.Usual_WarmUp
							&& cm != WorkModeHelper.CUSTOM_MODE_CODE){
						
						WorkMode mode = WorkModeHelper.getWorkMode(cm);
						if (!mode.isGroup())
							modes.add(mode);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			//将设备默认的工作模式放到最前面
			WorkMode mode = kettle.getDefaultMode();
			// A default mode that is not the free mode moves to index 0. It is first removed by
			// equality against the shared instance that getWorkMode returns for its code.
			if (!mode.isFreeMode()) {  //is Temp Preference
				modes.remove(WorkModeHelper.getWorkMode(mode.getCM()));
				modes.add(0, mode);
			}
		} 
		
		//追加 饮用频率高的模式
		WorkMode m1 = WorkModeHelper.getWorkMode(1403);  //急速开水
		WorkMode m2 = WorkModeHelper.getWorkMode(1701);  //纯煮模式
		WorkMode m3 = WorkModeHelper.getWorkMode(WorkModeHelper.Morning_Drink);    //晨光醒饮
		modes.add(m1);
		modes.add(m2);
		modes.add(m3);
		
		//去重
		for (int i = 0; i < modes.size() -1; i++) {
			// j runs downward, so removing index j never shifts an index that is still to be
			// compared.
			for (int j = modes.size() - 1; j > i; j--) {
				if (modes.get(j).getCM() == modes.get(i).getCM()) {
					modes.remove(j);
				}
			}
		}
		return modes;
	}
	
	
	/**
	 * 添加记录
	 */
	public static void addLog(String guid, WorkMode mode){
		int cm = mode.getCM();
		// Free mode and group modes are never logged.
		if(cm == WorkModeHelper.FREE_MODE_CODE || mode.isGroup())return;
		
		WorkLog log = new WorkLog();
		log.setGuid(guid);
		log.setCM(cm);
		log.setDate(Calendar.getInstance().getTime());
		dao.create(log);
		//删除超出的记录
		deleteLog(guid);
	}

	//根据工作模式删除记录
	public static void removeByMode(WorkMode mode){
		// Deletes the logs for this cm across every device guid.
		String sql = String.format("delete from worklog where cm = %s", mode.getCM());
		try {
			dao.getDao()
				.executeRawNoArgs(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取指定Id的log
	 */
	public static WorkLog getLog(long id){
		return dao.queryForId(id);
	}

}
