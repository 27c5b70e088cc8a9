/*
 * Passes a callback a fresh ArrayList copy of a collection; with a null callback nothing is
 * copied.
 */
package com.bellazo.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

	public interface CollectionCallback<T> {
		void onIterate(Collection<T> items);
	}
	
	/*
	 * 将collection中的数据拷贝到一个list中，并使用callback响应
	 * 原因是在iterate时，不能操作collection（增删改）
	 */
	public static <T> void iterate(Collection<T> src, CollectionCallback<T> callback) {
		if(callback!=null) {
			List<T> list = new ArrayList<T>(src);
			callback.onIterate(list);
			// Empties the copy, so a callback that keeps the list later sees it empty.
			list.clear();
		}
	}
}
