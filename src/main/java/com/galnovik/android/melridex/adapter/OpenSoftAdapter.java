/*
 * Lists software entries, each row showing a name, an image and a download button. The button
 * carries its row position in its tag, so one shared listener can tell which entry was chosen.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.bean.OpenSoft;
import com.galnovik.android.simiyunjsdx.R;

import java.util.List;

public class OpenSoftAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private List<OpenSoft> datas;
	
	private Context context;

	private View.OnClickListener onClickListener;
	
	/**
	 * The list starts null, and getCount and getView read it directly, so setDatas must be called
	 * before the adapter is attached.
	 */
	public OpenSoftAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public OpenSoft getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public List<OpenSoft> getDatas() {
		return datas;
	}

	public void setDatas(List<OpenSoft> datas) {
		this.datas = datas;
	}
	
	/**
	 * Empties the shared list in place and does not notify, so the caller has to refresh the view.
	 */
	public void clear(){
		if(datas != null){
			datas.clear();
		}
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup vg) {
		OpenSoft openSoft = datas.get(postion);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_popup_download_tip_item, vg,false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.soft_name = (TextView)convertView.findViewById(R.id.soft_name);
			viewHolder.soft_img = (ImageView)convertView.findViewById(R.id.soft_img);
			viewHolder.soft_down = (TextView)convertView.findViewById(R.id.soft_down);
			// The listener is attached only when a row is inflated, so setOnClickListener must run
			// before rows are built.
			viewHolder.soft_down.setOnClickListener(onClickListener);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set again on every bind because a recycled row may now stand for another position.
		viewHolder.soft_down.setTag(postion);
		// Only positions 0 and 1 get the selected state, and it is reset on each bind.
		viewHolder.soft_name.setSelected(postion<=1);
		viewHolder.soft_img.setSelected(postion<=1);
		viewHolder.soft_name.setText(openSoft.getName());
		viewHolder.soft_img.setImageResource(openSoft.getImage());
		return convertView;
	}
	
	private static class ViewHolder {
		TextView soft_name;
		ImageView soft_img;
		TextView soft_down;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
