package com.bellazo.common.rest.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a Date as a string of year-month-day and 24-hour time instead of a number.
 */
public class JsonDateSerializer extends JsonSerializer<Date> {

	/**
	 * One formatter shared by every call, using the device's default locale; calls take turns on
	 * it, as it is not thread-safe.
	 */
	public static final SimpleDateFormat SDF_DATE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	public void serialize(Date value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		String formattedDate;
		synchronized (SDF_DATE) {
			formattedDate = SDF_DATE.format(value);
		}
		jgen.writeString(formattedDate);
	}
}
