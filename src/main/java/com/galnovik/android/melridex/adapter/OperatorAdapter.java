/*
 * Builds the tool entries for a grid or list from parallel arrays of keys, names, icons, activity
 * classes and extras, which share one index per tool. init keeps only the tools that the server
 * switches allow and turns each into a ToolsBean. getView draws a bean's icon and name, and
 * getItem hands callers a map with the fields needed to start that tool's activity.
 */
package com.galnovik.android.melridex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.activity.MyShareActivity;
import com.galnovik.android.melridex.activity.PhotoBackupActivity;
import com.galnovik.android.melridex.activity.PushMessageHistoryActivity;
import com.galnovik.android.melridex.activity.SmsSyncActivity;
import com.galnovik.android.melridex.activity.VideoBackUpActivity;
import com.galnovik.android.melridex.bean.ToolsBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperatorAdapter extends BaseAdapter{
	
	
	private Context context;
	
	private List<ToolsBean> tools = new ArrayList<ToolsBean>(); 
	
	/**
	 * All five arrays must stay the same length and order, because init reads them with a single
	 * index.
	 */
	private int[] icons = {R.drawable.lw_operator_item_photo,
		R.drawable.lw_operator_item_video,R.drawable.lw_operator_item_sms,
		R.drawable.lw_operator_item_concat, R.drawable.lw_operator_item_share,
		R.drawable.lw_operator_item_push
		};
	
	private String[] keys = {"photo", "video", "mess", "contect", "share", "push"}; 
	private String[] names = {"相册备份", "视频备份", "短信备份", "通讯录同步", "我的共享", "消息中心"}; 
	private Class<?>[] clazz = {
		PhotoBackupActivity.class, VideoBackUpActivity.class, SmsSyncActivity.class, 
		ContactsActivity.class, MyShareActivity.class, PushMessageHistoryActivity.class
		}; 
	
	/**
	 * Only the photo and contacts entries get a bundle, each carrying fromEntry set to true, and
	 * the others pass null extras. getBundle reads no fields, so calling it from a field
	 * initializer works.
	 */
	private Bundle[] extras = {getBundle(keys[0]), null, null, getBundle(keys[3]), null, null};
	
	public OperatorAdapter(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Contacts, SMS and push appear only when their server switch equals 1, and the other tools
	 * always appear. With SMS switched off, five tools are built and every later tool moves up one
	 * position. Calling init again rebuilds the list, but it does not notify the view.
	 */
	public void init() {
		tools.clear();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			// MelridexContext.mServerInfo has to be set before construction, since init runs from
			// the constructor.
			if ((!("contect".equalsIgnoreCase(key)) || MelridexContext.mServerInfo.getEnableContacts() == 1) &&
				(!("mess".equalsIgnoreCase(key)) || MelridexContext.mServerInfo.getEnableSms() == 1) && 
				(!("push".equalsIgnoreCase(key)) || MelridexContext.mServerInfo.getEnableMsgPush() == 1)) {
				ToolsBean tool = new ToolsBean();
				tool.setClazz(clazz[i]);
				tool.setExtra(extras[i]);
				tool.setIcon(icons[i]);
				tool.setName(names[i]);
				tool.setKey(key);
				tools.add(tool);
			}
		}
	}
	
	private Bundle  getBundle(String key) {
		Bundle bundle = new Bundle();
		if ("photo".equals(key) || "contect".equals(key)) {
			bundle.putBoolean("fromEntry", true);
		}
		return bundle;
	}
	
	@Override
	public int getCount() {
		return tools.size();
	}

	@Override
	public Object getItem(int position) {
		ToolsBean bean = tools.get(position);
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("icon", bean.getIcon());
		item.put("key", bean.getKey());
		item.put("name", bean.getName());
		item.put("clazz", bean.getClazz());
		item.put("extras", bean.getExtra());
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		ViewHolder holder;
		ToolsBean bean = tools.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// The context must be an Activity, since its layout inflater is used through a cast.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.lw_operator_item, vg, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.imgview = (ImageView)convertView.findViewById(R.id.lw_operator_view_img);
			holder.textView = (TextView)convertView.findViewById(R.id.lw_operator_view_txt);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgview.setImageResource(bean.getIcon());
		holder.textView.setText(bean.getName());
		return convertView;
	}

	private class ViewHolder {
		private ImageView imgview;
		private TextView textView;
	}
}
