/*
 * Lists downloaded files and folders in a row layout chosen by the caller. Each row shows a name,
 * a second line chosen from the icon key, and either a thumbnail or an icon from Utils. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;

public class DownLoadAdapter extends ArrayAdapter<Details>{
	
	private int RESOURCE;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private Boolean isMutilMode = false;
	
	public DownLoadAdapter(Context context, ArrayList<Details> _listFiles, int row ) {
		super(context, row, _listFiles);
		this.context = context;
		// The same row layout id feeds both the superclass and the inflation in getView.
		this.RESOURCE = row;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Details details =  getItem(position);
		ViewHolder holder = null;
		// A null item skips binding, and convertView comes back as passed in, possibly null.
		if (details != null) {
			if (convertView == null) {
				// Inflated with no parent, so the parent's layout params are not applied to the
				// row root.
				convertView = inflater.inflate(RESOURCE, null);
				holder = new ViewHolder();
				holder.imgIV = (ImageView)convertView.findViewById(R.id.ImageView01);
				holder.imgMedia = (ImageView)convertView.findViewById(R.id.ImageView02);
				holder.imgarIv = (ImageView)convertView.findViewById(R.id.image_arrow);
				holder.nameTV = (TextView) convertView.findViewById(R.id.d_name_tv);
				holder.sizeTV = (TextView) convertView.findViewById(R.id.d_size_tv);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTV.setText(details.getName());
			// Hidden on every bind and shown again only for folders, because a recycled row may
			// have shown the arrow before.
			holder.imgarIv.setVisibility(View.GONE);
			// The icon key picks the second line: "bt_folder" shows the folder label and the
			// arrow, "back_up_level" leaves it blank, and any other key shows the size label
			// followed by Utils.getSize of the item's size.
			if ("bt_folder".equals(details.getIcon())) {
				holder.sizeTV.setText(context.getResources().getString(R.string.normal_folder));
				holder.imgarIv.setVisibility(View.VISIBLE);
			} else if ("back_up_level".equals(details.getIcon())) {
				holder.sizeTV.setText("");
			} else {
				holder.sizeTV.setText(new StringBuilder().append(context.getResources().getString(R.string.file_size)).append(Utils.getSize(details.getSize())).toString());
			}
			
			Bitmap bm = Utils.getThumbnail(context, details.getThumbnail(), details.getIcon());
			// The video marker is reset each bind and appears only for "bt_avi" items that have a
			// usable thumbnail.
			holder.imgMedia.setVisibility(View.GONE);
			// A null or recycled bitmap falls back to the icon resource that Utils picks for the
			// item.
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
	}

}
