/*
 * Orders details by descending sort value, taking the difference cast to int.
 */
package com.galnovik.android.melridex.components;

import com.galnovik.android.melridex.model.Details;

import java.util.Comparator;

public class MiniComparator implements Comparator<Details>{

	public int compare(Details lhs, Details rhs) {
		return (int)(rhs.getSort() - lhs.getSort());
	}
	
}
