package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 备份相册选择的网格适配器: 列出手机媒体库中的图片相册(最多 maxCount 个, 按媒体库顺序),
 * 每格显示第一张图片的缩略图、相册名和张数, click 切换选中。
 */
public class AlbumAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<Album> albums = new ArrayList<Album>();

	private List<Integer> checkedIndexs = new ArrayList<Integer>();

	public AlbumAdapter(Context context, int maxCount) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		loadAlbums(maxCount);
	}

	private void loadAlbums(int maxCount) {
		LinkedHashMap<String, Album> buckets = new LinkedHashMap<String, Album>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.BUCKET_ID,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
					null, null);
			while (cursor != null && cursor.moveToNext()) {
				String bucketId = cursor.getString(1);
				Album album = buckets.get(bucketId);
				if (album == null) {
					if (buckets.size() >= maxCount) {
						continue;
					}
					album = new Album();
					album.name = cursor.getString(2);
					album.coverId = cursor.getLong(0);
					buckets.put(bucketId, album);
				}
				album.count++;
			}
		} catch (Exception e) {
			MLog.e(getClass().getSimpleName(), "## query albums error " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		albums.addAll(buckets.values());
	}

	/**
	 * 切换一格的选中状态
	 */
	public void click(int position) {
		Integer index = Integer.valueOf(position);
		if (checkedIndexs.contains(index)) {
			checkedIndexs.remove(index);
		} else {
			checkedIndexs.add(index);
		}
		notifyDataSetChanged();
	}

	/**
	 * 选中的位置, 按选中的先后
	 */
	public List<Integer> getCheckedIndexs() {
		return new ArrayList<Integer>(checkedIndexs);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_album_item, parent, false);
		}
		Album album = albums.get(position);
		if (album.cover == null) {
			album.cover = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), album.coverId,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover);
		if (album.cover != null) {
			cover.setImageBitmap(album.cover);
		} else {
			cover.setImageResource(R.drawable.lw_img_default);
		}
		((TextView) convertView.findViewById(R.id.album_name)).setText(album.name
				+ "(" + album.count + ")");
		((CheckBox) convertView.findViewById(R.id.album_check))
				.setChecked(checkedIndexs.contains(Integer.valueOf(position)));
		return convertView;
	}

	private static class Album {
		String name;
		long coverId;
		int count;
		Bitmap cover;
	}
}
