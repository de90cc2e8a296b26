/*
 * Lists browsable files and folders, with a checkbox on file rows, and tracks which rows are
 * checked. Checking goes through doCheck, which flips the item's own click flag and keeps
 * checkArray in step, mapping each checked position to a ThumbnailItem built from the item's icon
 * and object path. getView reads only the item flag to draw the box, and callers read the checked
 * set from getCheckList.
 */
package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FileBrowserAdapter extends ArrayAdapter<Details>{
	
	private int RESOURCE;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Keyed by list position, so any entry is only valid while the list order stays the same.
	 */
	private Map<Integer, ThumbnailItem> checkArray = new HashMap<Integer, ThumbnailItem>();
	
	public FileBrowserAdapter(Context context, ArrayList<Details> _listFiles, int row ) {
		super(context, row, _listFiles);
		this.context = context;
		this.RESOURCE = row;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	@SuppressLint("Override")
	public void addAll (Collection<? extends Details> collection){
		// On SDK levels below Honeycomb, where the superclass addAll is not used, items are added
		// one at a time.
		if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.addAll(collection);
		} else {
			for (Details details : collection) {
				super.add(details);
			}
		}
	}
	
	public void checked (int position){
		doCheck(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles each of the first count rows, so count must not exceed getCount() or getItem fails.
	 * With rows 0 and 2 checked out of 3 file rows, invertChecked(3) leaves only row 1 checked.
	 */
	public void invertChecked (int count) {
		for (int i = 0; i < count; i++) {
			doCheck(i);
		}
		notifyDataSetChanged();
	}
	
	private void doCheck (int position) {
		Details item = getItem(position);
		// Only items whose file type is zero or below can be toggled, and other items are left as
		// they are. The flag and the map entry change together, so the map always mirrors the
		// flags set through this method.
		if (item.getFileType() <= 0) {
			if (item.isClick()) {
				item.setClick(false);
				checkArray.remove(position);
			} else {
				item.setClick(true);
				checkArray.put(position, new ThumbnailItem(item.getIcon(), item.getObjectPath()));
			}
		}
	}
	
	/**
	 * Returns the live map, so callers see later changes and any edits they make affect the
	 * adapter.
	 */
	public Map<Integer, ThumbnailItem> getCheckList() {
		return checkArray;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Details details =  getItem(position);
		ViewHolder holder = null;
		if (details != null) {
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE, null);
				holder = new ViewHolder();
				holder.imgIV = (ImageView)convertView.findViewById(R.id.ImageView01);
				holder.imgMedia = (ImageView)convertView.findViewById(R.id.ImageView02);
				holder.imgarIv = (ImageView)convertView.findViewById(R.id.image_arrow);
				holder.nameTV = (TextView) convertView.findViewById(R.id.d_name_tv);
				holder.sizeTV = (TextView) convertView.findViewById(R.id.d_size_tv);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTV.setText(details.getName());
			holder.imgarIv.setVisibility(View.GONE);
			// The checkbox is hidden on every bind and shown only in the file branch. Making it
			// unclickable keeps it from toggling by itself, so its state comes only from
			// details.isClick().
			holder.check.setVisibility(View.GONE);
			holder.check.setClickable(false);
			// Folders get the folder label but, unlike the download list, the arrow stays hidden.
			if ("bt_folder".equals(details.getIcon())) {
				holder.sizeTV.setText(context.getResources().getString(R.string.normal_folder));
			} else if ("back_up_level".equals(details.getIcon())) {
				holder.sizeTV.setText("");
			} else {
				holder.sizeTV.setText(new StringBuilder().append(context.getResources().getString(R.string.file_size)).append(Utils.getSize(details.getSize())).toString());
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setChecked(details.isClick());
			}
			
			Bitmap bm = null;
			String thumb = details.getThumbnail();
			// A thumbnail value of "-1" skips the lookup, so the row falls back to the item's
			// icon.
			if (!"-1".equals(thumb)) {
				bm = Utils.getThumbnail(context, thumb, details.getIcon());
			}
			holder.imgMedia.setVisibility(View.GONE);
			if (bm != null && !bm.isRecycled()) {
				holder.imgIV.setImageBitmap(bm);
				if ("bt_avi".equals(details.getIcon())) {
					holder.imgMedia.setVisibility(View.VISIBLE);
				}
			} else {
				holder.imgIV.setImageResource(Utils.getDetailsIcon(context, details));
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgIV;
		ImageView imgMedia;
		ImageView imgarIv;
		TextView nameTV;
		TextView sizeTV;
		CheckBox check;
		ArrayList<Details> items;
	}

}
