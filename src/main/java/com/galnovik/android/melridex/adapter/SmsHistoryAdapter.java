package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.sms.SmsHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信备份历史列表：每行显示备份时间和删除按钮，删除按钮的 tag 是行号。
 */
public class SmsHistoryAdapter extends ArrayAdapter<SmsHistory> {

	private LayoutInflater inflater;
	private View.OnClickListener onClickListener;

	public SmsHistoryAdapter(Context context, List<SmsHistory> objects) {
		super(context, R.layout.lw_sms_history_item,
				objects == null ? new ArrayList<SmsHistory>() : objects);
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.lw_sms_history_item, parent, false);
		}
		SmsHistory history = getItem(position);
		TextView time = (TextView) view.findViewById(R.id.sms_history_time);
		time.setText(history.getUpdatetime());
		View delete = view.findViewById(R.id.sms_delete);
		delete.setTag(Integer.valueOf(position));
		delete.setOnClickListener(onClickListener);
		return view;
	}
}
