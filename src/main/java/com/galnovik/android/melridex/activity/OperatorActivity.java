/*
 * Shows a grid of operation entries supplied by OperatorAdapter and opens the screen for each
 * tapped entry. Each item is a map whose "clazz" value gives the activity to start and whose
 * optional "extras" Bundle is passed along. The head bar's right button opens CloudSettingActivity
 * with a slide-in animation.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galnovik.android.melridex.adapter.OperatorAdapter;
import com.galnovik.android.simiyunjsdx.R;

import java.util.Map;

/**
 * Activity:基本操作入口
 */
public class OperatorActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private OperatorAdapter adapter;
	private GridView itemview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_operator);

		adapter = new OperatorAdapter(this);

		itemview = (GridView) findViewById(R.id.lw_operator_itemview);
		itemview.setOnItemClickListener(this);
		itemview.setAdapter(adapter);
		// Grid cells use this drawable as their pressed and selected background.
		itemview.setSelector(getResources().getDrawable((R.drawable.lw_operator_item_bg)));
//		右上角加号
		findViewById(R.id.lw_head_btn_right).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
		Intent it = new Intent(this, (Class<?>) item.get("clazz"));
		//进入activity 有带额外参数的
		Bundle extras = (Bundle) item.get("extras");
		// Only entries that provide a Bundle add extras; the others start their activity with a
		// bare intent.
		if (extras != null) {
			it.putExtras(extras);
		}
		startActivity(it);
	}
//右上角加号进入设置
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lw_head_btn_right) {
			Intent itShare = new Intent(this, CloudSettingActivity.class);
			startActivity(itShare);
			// Called right after startActivity, so the slide animation replaces the default
			// transition for this launch.
			overridePendingTransition(R.anim.push_in_right, R.anim.push_out_left);
		}
	}
}
