package com.brasanex.byetuo.util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtil {

	/** One map per model object, holding the values of the named fields under their names. */
	public static List<Map<String, Object>> dataToList(List<?> data, String[] fields) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object item : data) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String name : fields) {
				Field field = item.getClass().getDeclaredField(name);
				field.setAccessible(true);
				map.put(name, field.get(item));
			}
			list.add(map);
		}
		return list;
	}

	/** Milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the device's time zone. */
	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
