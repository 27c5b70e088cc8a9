/*
 * Reads the device_states XML resource as text and binds it with XStream into an InnerStates
 * object holding a list of WorkState entries, using the innerStates and states aliases. Unlike the
 * modes loader, it marks nothing after parsing. Any exception while building XStream or parsing is
 * printed and null is returned.
 */
package com.bellazo.ikettle.entity.xml;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.bellazo.common.api.ResourcesApi;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkState;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.List;

@XStreamAlias("innerStates")
public class InnerStates {

	static final int XML_RES = R.xml.device_states;
	
	public List<WorkState> getState() {
		return states;
	}
	@XStreamAlias("states")
	private List<WorkState> states;

	/**
	 * Loads the device_states resource the same way.
	 */
	public static InnerStates loadXml(Context cx){
		String xml = ResourcesApi.getTextFromXml(cx, XML_RES);
		// Null text fails here, outside the try blocks, and is not caught.
		Preconditions.checkNotNull(xml);
		InnerStates res = null;
		XStream xstream;
		try {
			xstream = new XStream(new DomDriver());
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}

		try {
			xstream.processAnnotations(WorkState.class);
			xstream.processAnnotations(InnerStates.class);
			res = (InnerStates) xstream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}
		return res;
	}
}
