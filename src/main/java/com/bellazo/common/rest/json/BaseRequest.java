/*
 * Base for requests that turns its own public fields into either form parameters or a JSON body.
 */
package com.bellazo.common.rest.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 请求基类
 * 
 */
public abstract class BaseRequest implements IRestRequest {

	protected static final String ChartSet = "UTF-8";

	protected static final String ContentType = "application/json";

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();

		Class<?> c = getClass();
		// getFields returns only public fields, inherited ones included, so subclass fields are
		// picked up; fields without @JsonProperty are skipped.
		Field[] fields = c.getFields();

		for (Field f : fields) {
			JsonProperty jp = f.getAnnotation(JsonProperty.class);
			if (jp != null) {
				try {
					Object v = f.get(this);
					// A null field makes toString throw, which is caught, so that field is left
					// out of the parameters.
					params.put(jp.value(), v.toString());
				} catch (Exception e) {
				}
			}
		}

		return params;
	}

	@Override
	public HttpEntity getHttpEntity() {
		StringEntity entity = null;
		try {
			ObjectMapper om = new ObjectMapper();
			// The accessors are marked @JsonIgnore in IRestRequest, so the JSON holds only the
			// data fields.
			String json = om.writeValueAsString(this);
			entity = new StringEntity(json, ChartSet);
		} catch (Exception e) {
		}
		// Returns null if serializing or building the entity fails.
		return entity;
	}
}
