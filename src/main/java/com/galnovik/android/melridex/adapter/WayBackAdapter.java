/*
 * Lists contact-history entries as two kinds of row. An entry with non-empty contents becomes a
 * date header. An entry with empty contents but a non-blank time becomes a detail row showing
 * time, revision, added count, upload count, device name and a restore button. The button hands
 * the row's entry to WayBackActivity.reBackData when the adapter's context is that activity.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.WayBackActivity;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactHistory;

import java.util.ArrayList;
import java.util.List;

public class WayBackAdapter extends ArrayAdapter<LContactHistory>{

	private LayoutInflater inflater;
	
	private Context context;
	
	public WayBackAdapter(Context context,
			ArrayList<LContactHistory> objects) {
		super(context, R.layout.lw_way_bak_time_item, objects);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LContactHistory history = getItem(position);
		View view = null;
		TextView textview = null;
		// An entry with empty contents and a null or blank time matches neither branch, so null is
		// returned for that position.
		if(history.getContents() != null && !history.getContents().isEmpty()){
			// the two item layouts differ, so a fresh view is inflated every time
			view = inflater.inflate(R.layout.lw_way_bak_time_item, parent, false);
			textview = TextView.class.cast(view.findViewById(R.id.lw_way_back_time_tip));
			textview.setText(history.getDate());
		}else if ((history.getContents() == null || history.getContents().isEmpty()) 
				&& history.getTime() != null && !history.getTime().trim().isEmpty()){
			view = inflater.inflate(R.layout.lw_way_bak_info_item, parent, false);
			// The revision and added count are passed to the string as text. This branch also
			// requires getSummary() to be non-null.
			final String changetip =  context.getString(R.string.lw_way_bak_item_tips, Integer.toString(history.getSummary().getRev()), Integer.toString(history.getSummary().getAddCount()));
			TextView.class.cast(view.findViewById(R.id.lw_way_back_time_view)).setText( history.getTime());
			TextView.class.cast(view.findViewById(R.id.lw_way_back_item_upload_count)).setText(Integer.toString(history.getSummary().getCount()));
			TextView.class.cast(view.findViewById(R.id.lw_way_back_item_tips)).setText(changetip);
			TextView.class.cast(view.findViewById(R.id.lw_way_back_item_device_view)).setText(history.getDevice_name());
			Button reBackBtn =  Button.class.cast(view.findViewById(R.id.lw_way_back_reback_btn));
			reBackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With any other context the button does nothing.
					if(context instanceof WayBackActivity){
						WayBackActivity.class.cast(context).reBackData(history);
					}
				}
			});
		}
	
		return view;
	}


	/**
	 * Appends one entry after the existing ones.
	 */
	public void setDate(LContactHistory date){
		this.add(date);
	}
	
	/**
	 * Appends every given entry and keeps the current ones.
	 */
	public void setHistory(List<LContactHistory> history){
		this.addAll(history);
	}
}
