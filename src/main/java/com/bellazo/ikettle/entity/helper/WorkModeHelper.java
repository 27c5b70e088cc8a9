/*
 * Loads the built-in modes from XML, seeds the database with them on first use, then reads every
 * mode from the database into modeList. modeList is arranged into a tree: topModes holds the root
 * modes, and each other mode is attached to its parent by code. Lookups, inserts and removals keep
 * modeList, topModes and the database in step. The class also hands out free codes for new custom
 * modes and estimates a mode's running time.
 */
package com.bellazo.ikettle.entity.helper;

import android.content.Context;

import com.bellazo.ikettle.AppBuild;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.dao.collection.WorkModeDao;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.xml.InnerModes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkModeHelper {
	public final static int Default_Perference = 1403;  //默认偏好

	/**
	 * Custom top-level codes run from 100 to 199; the upper bound is exclusive in getWorkMode and
	 * in createNewCM.
	 */
	public final static int CustomModeCode_Min = 100;
	public final static int CustomModeCode_Max = 200;
	
	public final static int FREE_MODE_CODE = 10;  //自由模式工作模式代码
	public final static int Usual_BoilUp = 11;
	public final static int Usual_WarmUp = 12;
	public final static int Morning_Drink = 13;
	public final static int CUSTOM_MODE_CODE = 99;  //自定义模式，新建的用户模式code在 100~199之间

	/**
	 * The XML copy is used only to supply display names by code.
	 */
	private static List<WorkMode> innerModes;
	private static List<WorkMode> modeList;  //所有工作模式
	private static List<WorkMode> topModes;  //最高等级模式集合，不含自由模式
	
	private static WorkModeDao dao = DaoFactory.getInstance().getWorkModeDao();
	

	/**
	 * 初始化工作模式
	 */
	public static void init(Context cx){
		//加载内置的工作模式数据
		InnerModes xml = InnerModes.loadXml(cx);
		innerModes = xml.getModes();
		// The database is seeded only when the table is empty, so later runs keep the user's
		// edits.
		if (dao.countOf() == 0 && innerModes != null) {
			//添加本地工作模式表，首次使用
			dao.batchCreate(innerModes);
		}
		//获取本地工作模式
		modeList = dao.queryAll();
		
		// Levels are built before init returns, so the pages never see them half built.
		initModesLevel();
	}
	
	private static void initInBackground(){
		new Thread(){
			public void run() {
				initModesLevel();
			}
		}.start();
	}
	
	/**
	 * 根据parent将modeList分成children, 并获取顶级模式集合
	 */
	private static void initModesLevel(){
		// Nothing is built when modeList is empty, and topModes then stays null.
		if (modeList == null || modeList.size() == 0)
			return;
		
		topModes = new ArrayList<WorkMode>();
		for (WorkMode mode : modeList) {
			//加载名称
			WorkMode innerMode = WorkModeHelper.getInnerWorkMode(mode.getCM());
			if (innerMode != null) {
				mode.setNameByLang(innerMode.getName());
			}
			
			//加载层级
			if (mode.isFreeMode()) 
				continue; //自由模式不参与层级
			
			if (mode.isTopMode()) {
				topModes.add(mode);  //添加顶级工作模式
			} else {
				// The parent is searched for in the whole modeList, so list order does not matter.
				// If its code is missing, getWorkMode returns a new placeholder, and the sub mode
				// is attached to that placeholder.
				WorkMode parent = WorkModeHelper.getWorkMode(mode.getParent());
				//添加到其父模式中
				parent.addSubMode(mode);
			}
		}
	}
	
	/**
	 * 获取工作模式集合
	 */
	public static List<WorkMode> getModes() {
		if (modeList == null) {
			modeList = DaoFactory.getInstance().getWorkModeDao().queryAll();
		}
		return modeList;
	}
	
	
	/**
	 * 获取一级模式集合
	 */
	public static List<WorkMode> getTopModes(){
		return topModes;
	}
	
	/**
	 * 获取一级模式集合, 除常用模式和自定义模式
	 */
	public static List<WorkMode> getTopModesWithoutUsual(){
		// Works on a copy, so topModes itself is not changed; the removals rely on WorkMode
		// equality, and the sort uses WorkMode's natural order.
		List<WorkMode> list = new ArrayList<WorkMode>(topModes);
		list.remove(getWorkMode(WorkModeHelper.Usual_BoilUp));
		list.remove(getWorkMode(WorkModeHelper.Usual_WarmUp));
		list.remove(getWorkMode(WorkModeHelper.CUSTOM_MODE_CODE));
		Collections.sort(list);
		return list;
	}

	/**
	 * 返回自由模式
	 */
	public static WorkMode getFreeMode(){
		return getWorkMode(FREE_MODE_CODE);
	}

	
	/**
	 * 根据Id获取工作模式
	 */
	public static WorkMode getWorkModeById(long id){
		for (WorkMode wm : modeList) {
			if (wm.getId() == id) {
				return wm;
			}
		}
		return null;
	}

	/**
	 * 获取工作模式对象, 没有则返回一个未知模式
	 */
	public static WorkMode getWorkMode(int CM){
		WorkMode res = null;
		if (modeList != null) {
			for (WorkMode wm : modeList) {
				if (wm.getCM() == CM) {
					res = wm;
					break;
				}
			}
		}
		// A code that is not found gives a new mode that is not stored. It is named Custome for
		// codes 100 to 199 and Unknown otherwise.
		if (res == null){
			res = new WorkMode();
			res.setCM(CM);
			String strName = "Unknown";
			if (CM >= CustomModeCode_Min && CM < CustomModeCode_Max)
				strName = "Custome";
			res.setName(strName);
		}
		return res;
	}

	/**
	 * 根据模式代码返回内置工作模式
	 */
	public static WorkMode getInnerWorkMode(int CM){
		WorkMode res = null;
		if (innerModes != null) {
			for (WorkMode wm : innerModes) {
				if (wm.getCM() == CM) {
					res = wm;
					break;
				}
			}
		}
		
		return res;
	}

	public static WorkMode pickWorkMode(int CM){
		WorkMode res = getWorkMode(CM);
		// Returns a clone, so the caller's edits do not touch the shared instance.
		return (WorkMode) res.clone();
	}

	/**
	 * 修改模式
	 */
	public static void updateWorkMode(WorkMode mode){
		dao.update(mode);
	}

	/**
	 * 新增模式
	 */
	public static void addWorkMode(WorkMode mode){
		// A new sub mode is stored and cached but not attached to its parent here.
		dao.create(mode);

		modeList.add(mode);

		if (mode.isTopMode()){
			topModes.add(mode);  //加入到顶级
		}
	}

	/**
	 * 移除模式
	 */
	public static void removeMode(WorkMode mode){
		if (modeList.contains(mode)) {
			//递归移除所有子模式
			if (mode.isGroup()) {
				// The children are copied first because each recursive call removes that child
				// from this mode's own sub list. Children are removed before their parent.
				List<WorkMode> subModes = new ArrayList<WorkMode>(mode.getSubModes());
				for (WorkMode m : subModes) {
					removeMode(m);
				}
			} 
			
			if (mode.isTopMode()) {
				//删除顶级模式
				topModes.remove(mode);
			} else {
				//删除子模式
				mode.getParentMode().removeSubMode(mode);
			}
			
			//移除工作记录
			WorkLogHelper.removeByMode(mode);
			
			//移除本地数据库
			modeList.remove(mode);
			dao.delete(mode);
		}  
	}
	
	/**
	 *  生成新模式代码, 顶级模式为 (100~199)
	 * @param parent  父模式null，为顶级模式
	 * @return 最小合法的模式代码, 无可用代码为-1
	 */
	public static int createNewCM(WorkMode parent){
		if (parent != null) {
			//生成子模式的新模式代码
			int pCode = parent.getCM();
			// Sub codes are parent * 100 + 1 to 99. Example: for parent 105 the first free one
			// from 10501 is returned.
			for (int i = 1; i < 100; i++) {
				int code = pCode * 100 + i;
				if (!parent.containsChild(code))  //不存在的子模式
					return code;
			}
		} else {
			//顶级模式
			for (int i = CustomModeCode_Min; i < CustomModeCode_Max; i++) {
				if(! containsTop(i))
					return i;
			}	
		}
		return -1;
	}
	
	/**
	 * 判断是否包含顶级模式
	 */
	public static boolean containsTop(int CM){
		for(WorkMode m : topModes){
			if (m.getCM() == CM) 
				return true;
		}
		return false;
	}
	
	/**
	 * 获取选择的序号
	 * @return -1为不存在
	 */
	public static int indexOf(List<WorkMode> modes, WorkMode mode){
		if (modes == null || mode == null) return -1;
		for (int i = 0; i < modes.size(); i++) {
			if (modes.get(i).getCM() == mode.getCM()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 计算模式预估时间
	 * @param roomTemperature  室内温度
	 */
	public static int calcPresetTime(WorkMode mode, int roomTemperature){
		// Example: with IB set, tt 95 and dt 120 / 60 = 2, the result is 6 + 2 + 5 * 2 = 18. With
		// tt 60 and dt 0 it is 6 + 30 * 3 + 5 = 101.
		int t0;
		if (AppBuild.IsDebugWithoutSubcribe) {
			t0 = 6;
		} else {
			t0 = 6;   //排空时间s
			int tt = mode.getTT();
			int dt = mode.getDT() / 60;
			if (mode.getIB() == 0) {
				//不支持煮沸, 只计排空时间
			} else { 
				if (tt >= 90) {
					t0 = t0 + dt + (100 - tt) * 2;
				} else if (tt < 90 && tt >= 50) {
						t0 = t0 + dt + (100 - tt - 10) * 3 + 5;  //煮沸时间
				} else if (tt < 50){
					t0 = t0 + dt + (100 - tt) * 4;
				} 
			}
		}
		return t0 ;
	}
	
	public interface OnLoadPresetModesListener {
		public void onLoadPresetModes(List<WorkMode> modes); 
	}
	
}
