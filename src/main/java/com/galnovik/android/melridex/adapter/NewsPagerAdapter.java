/*
 * Builds a pager with one page per NewsAdapter, where each page is a ListView inside a frame that
 * also holds an empty-state view. The page view itself is the key object that instantiateItem
 * returns and destroyItem removes.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter{
	
	private List<NewsAdapter> datas;
	
	private LayoutInflater inflater;
	
	private AdapterView.OnItemClickListener listener;
	
	private Context context;
	
	public NewsPagerAdapter(Context context,List<NewsAdapter> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
	

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		FrameLayout v = (FrameLayout) inflater.inflate(R.layout.lw_fragment_news_list, null);
		// Only the page at index 1 hides the watermark view.
		if(position==1){
			v.findViewById(R.id.lw_watermark_building).setVisibility(View.GONE);
		}
		ListView lv = (ListView)v.findViewById(R.id.lv);
		// The empty view is added into the page frame so the ListView can show it in its place
		// when the adapter has no rows.
		View emptyView = inflater.inflate(R.layout.empty, null);
		v.addView(emptyView);
		lv.setEmptyView(emptyView);
		TextView textView = (TextView)emptyView.findViewById(R.id.nofile_tv);
		textView.setText(context.getResources().getText(R.string.no_appdata_text));
		NewsAdapter adapter = datas.get(position);
		lv.setAdapter(adapter);
		container.addView(v);
		// The listener is read when a page is built, so pages that already exist keep the listener
		// they were given.
		lv.setOnItemClickListener(listener);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as the key.
		return view == object;
	}
	public NewsAdapter getItem(int postion) {
		return datas.get(postion);
	}

}
