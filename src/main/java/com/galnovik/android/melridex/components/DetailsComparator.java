/*
 * Orders file detail entries for display. Entries of different file types are grouped with the
 * higher type number first. Within a type, entries are ordered by path ignoring case, or by modify
 * time, and that order can be reversed.
 */
package com.galnovik.android.melridex.components;

import com.galnovik.android.melridex.model.Details;

import java.util.Comparator;

public class DetailsComparator implements Comparator<Details> {
		/**
	    type of sort, 0 = name(path), 1 = time(mtime)
	    */
	int sort = 0;
	/**
	    type of order, 0 = from a to z, 1 = form z to a
	    */
	int mode = 0;

	/**
	 * A null on either side compares as equal. mode flips only the same-type result, so the type
	 * grouping stays fixed in both orders. For example, types 0 and 1 give 1, which places the
	 * type-1 entry first.
	 */
	public int compare(Details lhs, Details rhs) {
		if (lhs == null || rhs == null)
			return 0;
		int retval = 0;

		if (lhs.getFileType() == rhs.getFileType()) {
			// Any sort value other than 0 selects time, and any mode value other than 0 reverses
			// the order.
			if (sort == 0)
				retval = compareByPath(lhs, rhs);
			else
				retval = compareByTime(lhs, rhs);
			retval = mode == 0 ? retval : -retval;
		} else
			retval = lhs.getFileType() < rhs.getFileType() ? 1 : -1;

		return retval;
	}

	private int compareByPath(Details lhs, Details rhs) {
		return lhs.getPath().compareToIgnoreCase(rhs.getPath());
	}

	private int compareByTime(Details lhs, Details rhs) {
		long retval = lhs.getModifyTime() - rhs.getModifyTime();
		return (int) retval;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
