/*
 * Reads a typed-array resource into an int array of resource IDs, using 0 for entries that are not
 * resources, and recycles the TypedArray before returning.
 */
package com.jaltatec.library.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class ResourceUtil {
	public static int[] getDrawableIds(Context context, int drawableArrayId) {
		TypedArray ar = context.getResources().obtainTypedArray(drawableArrayId);
		int len = ar.length();
		int[] imageRes = new int[len];
		for (int i = 0; i < len; i++) {
			imageRes[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		return imageRes;
	}
}
