/*
 * Models a work mode that ORMLite stores as a table row and XStream maps to a "mode" XML element,
 * along with runtime fields that carry neither annotation. Modes form a tree: addSubMode links a
 * child to its parent, and the getters for tt, ttMin, ttMax and the icon fall back to the parent
 * when the child's own value is 0 or does not resolve. setSubscribeTime keeps subscribeTime, oat
 * and ort consistent, while isSubscribing reads only oat. getDT and getIKW can reset a field and
 * pass the mode to WorkModeHelper.updateWorkMode as a side effect of a read.
 */
package com.bellazo.ikettle.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.bellazo.common.api.ResourcesApi;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.entity.helper.WorkStateHelper;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@XStreamAlias("mode")
public class WorkMode implements Cloneable, Comparable<WorkMode>, Serializable
{
	/**
	 * Static, so every instance parses and formats the time field through this one "HH:mm"
	 * formatter.
	 */
	protected final static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Marker oat value meaning no subscription; isSubscribing treats it like null or empty, and
	 * getOAT substitutes it for any value that is not five characters long.
	 */
	protected static final String OAT_INVALID = "-----";
	/**
	 * Subtracted from the remaining time, and used as ort when the subscribe time has already
	 * passed; with the value 0, neither use changes the result.
	 */
	protected static final int BOLING_TIME = 0;

	@DatabaseField(generatedId = true)
	private long id;
	@XStreamAlias("isFixed")
	@XStreamAsAttribute
	@DatabaseField
	private boolean isFixed;
	@XStreamAlias("isGroup")
	@XStreamAsAttribute
	@DatabaseField
	private boolean isGroup;
	@XStreamAlias("isInner")
	@XStreamAsAttribute
	@DatabaseField
	private boolean isInner;
	@XStreamAlias("name")
	@XStreamAsAttribute
	@DatabaseField
	private String name;
	private String nameByLang;
	@XStreamAlias("subName")
	@XStreamAsAttribute
	@DatabaseField
	private String subName;
	@XStreamAlias("order")
	@XStreamAsAttribute
	@DatabaseField
	private int order = Integer.MAX_VALUE;
	@XStreamAlias("defTime")
	@XStreamAsAttribute
	@DatabaseField
	private String time;
	@XStreamAlias("cm")
	@XStreamAsAttribute
	@DatabaseField
	private int cm = -1;
	@XStreamAlias("paraneCM")
	@XStreamAsAttribute
	@DatabaseField
	private int parentCode;
	@XStreamAlias("tt")
	@XStreamAsAttribute
	@DatabaseField
	private int tt = 85;
	@XStreamAlias("ttMin")
	@XStreamAsAttribute
	@DatabaseField
	private int ttMin = 30;
	@XStreamAlias("ttMax")
	@XStreamAsAttribute
	@DatabaseField
	private int ttMax = 100;
	@XStreamAlias("ib")
	@XStreamAsAttribute
	@DatabaseField
	private int ib = 1;
	@XStreamAlias("ikw")
	@XStreamAsAttribute
	@DatabaseField
	private int ikw = 0;
	@XStreamAlias("dt")
	@XStreamAsAttribute
	@DatabaseField
	private int dt = 0;

	@XStreamAlias("icon")
	@XStreamAsAttribute
	@DatabaseField
	private String icon;
	@XStreamAlias("background")
	@XStreamAsAttribute
	@DatabaseField
	private String background;

	/**
	 * Cached results of StringUtils.converterToFirstSpell for the lowercased name and subName,
	 * filled by matchSearch the first time a plain substring check misses.
	 */
	private String spellName;
	private String spellSubName;
	/**
	 * Runtime subscription and state fields with no ORMLite columns; setSubscribeTime derives oat
	 * and ort.
	 */
	protected Date subscribeTime = null;
	protected int ort = 0;
	protected String oat = OAT_INVALID;
	protected WorkState state = WorkStateHelper.getFreeState();

	/**
	 * Back-link set by addSubMode and cleared by removeSubMode; the inheriting getters and
	 * getIconResId walk it upward.
	 */
	protected WorkMode parentMode = null;
	protected List<WorkMode> subModes = new ArrayList<WorkMode>();

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return nameByLang == null ? name : nameByLang;
	}

	public void setName(String value)
	{
		name = value;
		// Writes both fields so that an earlier localized name does not keep hiding the new value
		// in getName.
		nameByLang = value;
	}

	public void setNameByLang(String value)
	{
		nameByLang = value;
	}

	public String getSubName()
	{
		return subName;
	}

	public void setSubName(String value)
	{
		subName = value;
	}

	public int getCM()
	{
		return cm;
	}

	public void setCM(int value)
	{
		cm = value;
	}

	public int getParent()
	{
		return parentCode;
	}

	public void setParent(int value)
	{
		parentCode = value;
	}

	/**
	 * When tt is 0 and a parent exists, this copies the parent's value, recursing up the chain,
	 * and stores it in tt. Later calls keep that copy even if the parent changes; with no parent,
	 * 0 is returned.
	 */
	public int getTT()
	{
		if (tt == 0 && parentMode != null)
		{
			tt = parentMode.getTT();
		}
		return tt;
	}

	public void setTT(int value)
	{
		tt = value;
	}
	
	/**
	 * Same inheritance and caching as getTT, applied to ttMin.
	 */
	public int getTtMin()
	{
		if(ttMin == 0 && parentMode != null)
			ttMin = parentMode.getTtMin();
		
		return ttMin;
	}

	public void setTtMin(int ttMin)
	{
		this.ttMin = ttMin;
	}

	/**
	 * Same inheritance as getTT, applied to ttMax; the cached value stays even if the parent later
	 * changes.
	 */
	public int getTtMax()
	{
		if(ttMax == 0 && parentMode != null)
			ttMax = parentMode.getTtMax();
		
		return ttMax;
	}

	public void setTtMax(int ttMax)
	{
		this.ttMax = ttMax;
	}

	/**
	 * Reading has a side effect: whenever ib is 0, dt is forced to 0 and the mode is passed to
	 * WorkModeHelper.updateWorkMode, even if dt was already 0.
	 */
	public int getDT()
	{
		if (ib == 0)
		{
			dt = 0;
			WorkModeHelper.updateWorkMode(this);
		}
		return dt;
	}

	public void setDT(int value)
	{
		dt = value;
	}

	public int getIB()
	{
		return ib;
	}

	public void setIB(int value)
	{
		ib = value;
	}

	/**
	 * Checks the tt field directly, not the inherited getTT value, so a child whose tt is 0 is not
	 * reset even if its parent has 100. When tt is 100, ikw becomes 0 and
	 * WorkModeHelper.updateWorkMode is called.
	 */
	public int getIKW()
	{
		if (tt == 100)
		{
			ikw = 0;
			WorkModeHelper.updateWorkMode(this);
		}
		return ikw;
	}

	public void setIKW(int value)
	{
		ikw = value;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String value)
	{
		icon = value;
	}

	/**
	 * ResourcesApi.getResIdByString returns -1 when icon resolves to nothing. The lookup then
	 * repeats on each ancestor, and only the root falls back to R.drawable.mode_other.
	 */
	public int getIconResId(Context cx)
	{
		int resId = ResourcesApi.getResIdByString(cx, icon);
		if (resId == -1)
		{
			if (parentMode != null)
				resId = parentMode.getIconResId(cx);
			else
				resId = R.drawable.mode_other;
		}
		return resId;
	}

	/**
	 * Backgrounds are not inherited the way icons are; an unresolved name goes straight to
	 * R.color.main_background.
	 */
	public int getBackgroundResId(Context cx)
	{
		int resId = ResourcesApi.getResIdByString(cx, background);
		if (resId == -1)
			resId = R.color.main_background;
		return resId;
	}

	/**
	 * Builds the next occurrence of the stored "HH:mm" time: today's date with that hour and
	 * minute, keeping the current seconds and milliseconds, moved one day later if that instant
	 * has already passed. Example: time "07:30" read at 09:00 gives tomorrow at 07:30, and read at
	 * 06:00 gives today at 07:30. Returns null for null, empty or unparsable text.
	 */
	public Date getDefaultSubcribeTime()
	{
		Date ret = null;
		if (time != null && time.length() != 0)
		{
			try
			{
				Calendar cal = Calendar.getInstance();
				Date del = sdf.parse(time);
				cal.set(Calendar.HOUR_OF_DAY, del.getHours());
				cal.set(Calendar.MINUTE, del.getMinutes());
				if (cal.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
					cal.add(Calendar.DAY_OF_MONTH, 1);
				ret = cal.getTime();
			}
			catch (Exception ex)
			{
			}
		}
		return ret;
	}

	/**
	 * Only the hour and minute of defTime are kept; null clears the default.
	 */
	public void setDefaultSubcribeTime(Date defTime)
	{
		if (defTime != null)
			time = sdf.format(defTime);
		else
			time = null;
	}

	public boolean isFixed()
	{
		return isFixed;
	}

	/**
	 * Any mode with at least one child counts as a group, whatever value setAsGroup stored.
	 */
	public boolean isGroup()
	{
		return subModes.size() > 0 ? true : isGroup;
	}

	public void setAsGroup(boolean value)
	{
		isGroup = value;
	}

	public boolean isInner()
	{
		return isInner;
	}

	public void setAsInner(boolean value)
	{
		isInner = value;
	}

	/**
	 * Linear scan of the direct children only, matching on getCM(); grandchildren are not
	 * searched.
	 */
	public boolean containsChild(int CM)
	{
		boolean found = false;
		for (WorkMode sub : subModes)
		{
			if (sub.getCM() == CM)
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * subModes.contains relies on equals, which WorkMode does not override, so this skips only the
	 * very same instance. It also sets the child's back-link to this mode.
	 */
	public void addSubMode(WorkMode mode)
	{
		if (!subModes.contains(mode))
		{
			subModes.add(mode);
			mode.parentMode = this;
		}
	}

	/**
	 * Clears the back-link before removal, even when mode is not a child of this one.
	 */
	public void removeSubMode(WorkMode mode)
	{
		mode.parentMode = null;
		if (subModes.contains(mode))
			subModes.remove(mode);
	}

	public boolean isTopMode()
	{
		return parentCode == 0;
	}

	public WorkMode getParentMode()
	{
		return parentMode;
	}

	/**
	 * Sorts the live list in place by order and returns it, so callers see, and can change, this
	 * mode's own children.
	 */
	public List<WorkMode> getSubModes()
	{
		Collections.sort(subModes);
		return subModes;
	}

	public boolean isFreeMode()
	{
		return cm == WorkModeHelper.FREE_MODE_CODE;
	}

	public boolean isUsual()
	{
		return cm == WorkModeHelper.Usual_BoilUp || cm == WorkModeHelper.Usual_WarmUp;
	}

	/**
	 * True for the custom code or for any cm whose decimal text ends in "00": 1500 and 300 match,
	 * while 150 and 0 do not.
	 */
	public boolean isCustom()
	{
		return cm == WorkModeHelper.CUSTOM_MODE_CODE || String.valueOf(cm).endsWith("00");
	}

	/**
	 * Returns false for a null or empty filter. Otherwise it looks for the lowercased filter as a
	 * substring of the name from getName, then of its converterToFirstSpell form, then repeats
	 * both steps on subName; the first hit returns true. Example: filter "Te" matches the name
	 * "Green tea" through the plain lowercase check.
	 */
	public boolean matchSearch(String filter)
	{
		boolean ret = true;
		if (filter != null && filter.length() != 0)
		{
			String search = filter.toLowerCase(Locale.getDefault());
			String source = getName();
			if (source != null)
			{
				source = source.toLowerCase(Locale.getDefault());
				if (source.indexOf(search) > -1)
				{
					ret = true;
				}
				else
				{
					if (spellName == null)
						spellName = StringUtils.converterToFirstSpell(source);
					if (spellName.indexOf(search) > -1)
						ret = true;
					else
						ret = false;
				}
			}
			else
			{
				ret = false;
			}
			// subName is tried only when the name checks failed, including when the name is null.
			if (ret == false && subName != null)
			{
				source = subName;
				source = source.toLowerCase(Locale.getDefault());
				if (source.indexOf(search) > -1)
				{
					ret = true;
				}
				else
				{
					if (spellSubName == null)
						spellSubName = StringUtils.converterToFirstSpell(source);
					if (spellSubName.indexOf(search) > -1)
						ret = true;
					else
						ret = false;
				}
			}
		}
		else
			ret = false;
		return ret;
	}

	/**
	 * Reads only oat, so a subscription counts as active exactly while setSubscribeTime or setOAT
	 * has left a real value there.
	 */
	public boolean isSubscribing()
	{
		return (oat != null && oat.length() != 0 && !OAT_INVALID.equals(oat));
	}

	public int getORT()
	{
		return ort;
	}

	public void setORT(int oRT)
	{
		ort = oRT;
	}

	/**
	 * Normalizes on read: any value other than a five-character string is replaced by the marker
	 * and stored back.
	 */
	public String getOAT()
	{
		if (oat == null || oat.length() != 5)
			oat = OAT_INVALID;
		return oat;
	}

	public void setOAT(String oAT)
	{
		oat = oAT;
	}

	public WorkState getWorkState()
	{
		return state;
	}

	public void setWorkState(WorkState state)
	{
		this.state = state;
	}

	public Date getSubscribeTime()
	{
		return subscribeTime;
	}

	/**
	 * Keeps oat and ort in step with subscribeTime. Null resets both to their idle values;
	 * otherwise oat becomes the time as "HH-mm", and ort becomes the whole minutes until then, or
	 * BOLING_TIME if that time has passed. Example: a time 10 minutes 30 seconds ahead gives rm
	 * 630000 and ort 10.
	 */
	public void setSubscribeTime(Date subscribeTime)
	{
		this.subscribeTime = subscribeTime;
		if (subscribeTime == null)
		{
			oat = OAT_INVALID;
			ort = 0;
		}
		else
		{
			DateFormat sdf = new SimpleDateFormat("HH-mm", Locale.CHINA);
			oat = sdf.format(subscribeTime);

			long rm = subscribeTime.getTime() - new Date().getTime();
			if (rm < 0)
			{
				ort = BOLING_TIME;
			}
			else
			{
				ort = (int) (rm - BOLING_TIME) / 60000;
			}
		}
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Object.clone copies the fields shallowly, then state and subscribeTime get their own copies;
	 * subModes and parentMode still refer to the same objects as the original. Returns null if
	 * cloning throws.
	 */
	@Override
	public Object clone()
	{
		WorkMode mode = null;
		try
		{
			mode = (WorkMode) super.clone();
			if (state != null)
				mode.setWorkState((WorkState) state.clone());
			if (subscribeTime != null)
				mode.subscribeTime = (Date) subscribeTime.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return mode;
	}

	/**
	 * Ascending by order, the key used by the sort in getSubModes.
	 */
	@Override
	public int compareTo(WorkMode another)
	{
		return order - another.order;
	}
}
