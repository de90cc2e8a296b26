/*
 * Lists push message history, one row per Message, showing its send date, title, sender and send
 * time.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnovik.android.melridex.util.DateUtils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.push.Message;

import java.util.ArrayList;

public class PushMsgHistoryAdapter extends ArrayAdapter<Message> {
	private LayoutInflater inflater;

	public PushMsgHistoryAdapter(Context context, ArrayList<Message> datas) {
		super(context, R.layout.lw_push_message_history_item,datas);
		inflater = LayoutInflater.from(context);
		setNotifyOnChange(true);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView. A null item makes this return a
		// null view.
		Message item = getItem(position);
		
		View view = null;
		if(item != null){
		    view = inflater.inflate(R.layout.lw_push_message_history_item, parent,false);
		    
		    // The same send timestamp is formatted twice: as year/month/day with slashes, and as
		    // 24-hour hour:minute.
		    String date = DateUtils.formateDate(item.getSendTime().getTime(), "yyyy/MM/dd");
	        String time = DateUtils.formateDate(item.getSendTime().getTime(), "HH:mm");
	         
	        // 设置时间
	        ((TextView)TextView.class.cast(view.findViewById(R.id.push_msg_item_date))).setText(date);
	        // 设置主题
	        ((TextView)TextView.class.cast(view.findViewById(R.id.push_msg_item_title))).setText(item.getTitle());
	        // 设置发送者
	        ((TextView)TextView.class.cast(view.findViewById(R.id.push_msg_item_sender))).setText(item.getSender());
	        // 设置发送时间
	        ((TextView)TextView.class.cast(view.findViewById(R.id.push_msg_item_time))).setText(time);
	         
		}
		return view;
	}
	

}
