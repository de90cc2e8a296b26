/*
 * Lists server entries by their pc name. It marks at most one row with a visible check box: the
 * row whose position equals the selected index.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.simiyunjsdx.R;

import java.util.List;

public class ServerAddrAdapter extends ArrayAdapter<ServerBean> {

	private LayoutInflater inflater;
	/**
	 * -1 selects no row. setSelectedId doesn't refresh the view, so the caller must notify for the
	 * mark to move.
	 */
	private int selected=-1;

	public ServerAddrAdapter(Context context, List<ServerBean> objects) {
		super(context, R.layout.lw_list_choose_server_item, objects);
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedId(int id) {
		this.selected = id;
	}

	public int getSelectedId() {
		return this.selected;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		ServerBean group = getItem(position);
		if (convertview == null) {
			// New rows keep their views in a holder in the tag, so recycled rows skip the lookups.
			convertview = inflater.inflate(R.layout.lw_list_choose_server_item, null);

	        holder = new ViewHolder();
			holder.name = (TextView) convertview.findViewById(R.id.tvListTitle);
			holder.status = (CheckBox) convertview.findViewById(R.id.cbListArraw);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
	    }
		holder.name.setText(group.getPc());
		// INVISIBLE keeps the check box's space, so names stay aligned across rows.
		if (position == selected) {
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.INVISIBLE);
		}
		return convertview;
	}

	private static class ViewHolder {
		TextView name;
		CheckBox status;
	}
}
