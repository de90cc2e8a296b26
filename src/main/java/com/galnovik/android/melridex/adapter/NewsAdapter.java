/*
 * Lists news items backed by a plain list, each row showing a title and a formatted modify time.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.List;

public class NewsAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private List<Details> datas;
	
	private Context context;
	
	public NewsAdapter(Context context,List<Details> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Details getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	
	public List<Details> getDatas() {
		return datas;
	}

	/**
	 * Swaps the backing list without notifying, so the caller has to call notifyDataSetChanged to
	 * redraw.
	 */
	public void setDatas(List<Details> datas) {
		this.datas = datas;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup vg) {
		Details d = datas.get(postion);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_main_activity_pager_list_news_item, vg,false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.time = (TextView)convertView.findViewById(R.id.tvListTime);
			viewHolder.title = (TextView)convertView.findViewById(R.id.tvListTitle);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.lw_list_img);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only positions 0 and 1 get the selected state, and it is set on every bind so recycled
		// rows lose it when they move further down.
		viewHolder.img.setSelected(postion<=1);
		viewHolder.title.setSelected(postion<=1);
		viewHolder.title.setText(d.getName());
		// The modify time goes through Utils.toDate before display.
		viewHolder.time.setText(Utils.toDate(d.getModifyTime()));
		return convertView;
	}
	
	private static class ViewHolder {
		TextView title;
		TextView time;
		ImageView img;
	}

}
