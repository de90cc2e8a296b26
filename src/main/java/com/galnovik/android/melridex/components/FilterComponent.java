/*
 * Maps a filter menu item id to a numeric filter type, from 0 for the "all" item through 7 for the
 * favorite item.
 */
package com.galnovik.android.melridex.components;

import com.galnovik.android.simiyunjsdx.R;

public class FilterComponent {

	public static int getFilterFromId(int id) {
		// An id not listed in the switch matches no case and returns -100.
		int type = -100;
		switch (id) {
		case R.id.pop_item_all:
				type = 0;
			break;

		case R.id.pop_item_image:
				type = 1;
			break;
			
		case R.id.pop_item_document:
				type = 2;
			break;
		case R.id.pop_item_video:
				type = 3;
			break;
			
		case R.id.pop_item_music:
				type = 4;
			break;
		case R.id.pop_item_application:
				type = 5;
			break;
		case R.id.pop_item_archive:
				type = 6;
			break;
		case R.id.pop_item_favorite:
				type = 7;
			break;
		}
		return type;
	}
}
