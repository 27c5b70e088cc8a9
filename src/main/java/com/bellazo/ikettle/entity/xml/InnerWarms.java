/*
 * Reads the device_warms XML resource as text and binds it with XStream into an InnerWarms object
 * holding a list of WorkWarm entries, using the innerWarms and warms aliases. The parsed entries
 * are returned as read, with nothing marked. Any exception while building XStream or parsing is
 * printed and null is returned.
 */
package com.bellazo.ikettle.entity.xml;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.bellazo.common.api.ResourcesApi;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkWarm;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.List;

@XStreamAlias("innerWarms")
public class InnerWarms {

	static final int XML_RES = R.xml.device_warms;
	
	public List<WorkWarm> getWarms() {
		return warms;
	}
	@XStreamAlias("warms")
	private List<WorkWarm> warms;

	public static InnerWarms loadXml(Context cx){
		String xml = ResourcesApi.getTextFromXml(cx, XML_RES);
		// Null text fails here, outside the try blocks, and is not caught.
		Preconditions.checkNotNull(xml);
		InnerWarms res = null;
		XStream xstream;
		try {
			xstream = new XStream(new DomDriver());
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}

		try {
			xstream.processAnnotations(WorkWarm.class);
			xstream.processAnnotations(InnerWarms.class);
			res = (InnerWarms) xstream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}
		return res;
	}
}
