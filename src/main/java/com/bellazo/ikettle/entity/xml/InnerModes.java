/*
 * Reads the device_modes XML resource as text and binds it with XStream into an InnerModes object
 * whose list holds WorkMode entries, using the innerModes and modes aliases as element names.
 * Every parsed mode is then flagged as inner. An exception while building XStream or parsing is
 * printed and the current result is returned, null if parsing had not finished.
 */
package com.bellazo.ikettle.entity.xml;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.bellazo.common.api.ResourcesApi;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.List;

@XStreamAlias("innerModes")
public class InnerModes {

	static final int XML_RES = R.xml.device_modes;
	
	public List<WorkMode> getModes() {
		return modes;
	}
	@XStreamAlias("modes")
	private List<WorkMode> modes;

	public static InnerModes loadXml(Context cx){
		String xml = ResourcesApi.getTextFromXml(cx, XML_RES);
		// Text that comes back null throws here, before the try blocks, so that failure is not
		// caught.
		Preconditions.checkNotNull(xml);
		InnerModes res = null;
		XStream xstream;
		try {
			xstream = new XStream(new DomDriver());
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}

		try {
			// Both classes' aliases must be registered before fromXML, or the element names would
			// not map to these types.
			xstream.processAnnotations(WorkMode.class);
			xstream.processAnnotations(InnerModes.class);
			res = (InnerModes) xstream.fromXML(xml);
			//把所有模式标记成inner
			for (WorkMode mode : res.modes) {
				mode.setAsInner(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}
		return res;
	}
	
}
