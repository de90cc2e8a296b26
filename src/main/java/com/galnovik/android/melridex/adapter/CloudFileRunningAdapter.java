/*
 * Binds transfer records to rows of a download or upload list, and the layout resource id given at
 * construction picks the layout and the fill branch. A record whose message equals one of the four
 * transport section strings becomes a disabled header row. Any other record gets a file row,
 * filled first by setHolderData and then by the download or upload branch. At most one row at a
 * time is expanded through currentExpandIndex, which shows action buttons tagged with the row
 * position for the shared click listener. While a transfer runs, updateItemView and pause redraw a
 * visible row in place through the ListView given to setListView, without a full rebind.
 */
package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.NumberUtils;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.ThumbnailUtil;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.simiyunjsdx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CloudFileRunningAdapter extends ArrayAdapter<Details> {
	private List<Details> files;
	private List<String> filesTags;
	private LayoutInflater inflater;
	private SparseBooleanArray selectedArray;

	/**
	 * Position of the expanded row, or -1 when no row is open; setHolderData compares it with each
	 * bound position, and it also sets the arrow's checked state.
	 */
	private int currentExpandIndex = -1;
	private Context context;
	/**
	 * setHolderData sets this to the first action button of the row being bound, and
	 * createDonwloadView or createUploadView reads it right after, so it refers to a meaningful
	 * row only during a single bind.
	 */
	private View openBtn;
	private ListView listView;
	/**
	 * Layout resource id from the constructor; getView uses it to choose the download or upload
	 * branch, and it is the layout inflated for file rows.
	 */
	private int resource;
	private View.OnClickListener onClickListener;

	public CloudFileRunningAdapter(Context context, int textViewResourceId,
			List<Details> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.resource = textViewResourceId;
		this.files = objects;
		inflater = LayoutInflater.from(context);
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	@SuppressLint("Override")
	public void addAll(Collection<? extends Details> collection) {
		// ArrayAdapter.addAll exists only from API level 11, so older versions add the records one
		// at a time.
		if (MelridexContext.SDK_INT >= 11) {
			super.addAll(collection);
		} else {
			for (Details d : collection) {
				super.add(d);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public List<Details> getAdapterList() {
		return this.files;
	}

	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void closeExpandSelected() {
		this.currentExpandIndex = -1;
	}

	/**
	 * Tapping the expanded row collapses it and replaces selectedArray; tapping any other row
	 * moves the expansion there. Example: with row 2 open, toggleSelected(5) opens row 5, and a
	 * second toggleSelected(5) leaves no row open.
	 */
	public void toggleSelected(int position) {

		if (currentExpandIndex == position) {
			currentExpandIndex = -1;
			selectedArray = new SparseBooleanArray(getCount());
		} else {
			currentExpandIndex = position;
		}

		notifyDataSetChanged();

	}

	public List<Integer> getSelectedIndexs() {
		List<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < selectedArray.size(); i++) {
			int key = selectedArray.keyAt(i);
			Boolean value = selectedArray.get(key, false);
			if (value) {
				ret.add(i);
			}
		}
		return ret;
	}

	/**
	 * Returns the index of the first record whose path equals the argument, or files.size() when
	 * none matches, e.g. 4 for a four-item list with no match; a null path throws
	 * NullPointerException from path.equals.
	 */
	public int getItemRow(String path) {
		int position = 0;
		for (Details d : files) {
			if (path.equals(d.getPath())) {
				break;
			}
			position++;
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Details detail = files.get(position);
		if (detail != null) {
			// A record whose message is any of the four section strings is drawn as a header; this
			// test matches the one in isEnabled, which keeps header rows unclickable.
			if (!context.getString(R.string.transport_downloading).equals(
					detail.getMsg())
					&& !context.getString(R.string.transport_downloaded)
							.equals(detail.getMsg())
					&& !context.getString(R.string.transport_uploading)
							.equals(detail.getMsg())
					&& !context.getString(R.string.transport_uploaded).equals(
							detail.getMsg())) {
				// This step runs first because setHolderData reads the ViewHolder from the view's
				// tag.
				convertView = createViewHolder(convertView);
				if (resource == R.layout.list_cloud_download_item) {
					convertView = createDonwloadView(convertView, detail,
							position);
				} else if (resource == R.layout.list_cloud_upload_item) {
					convertView = createUploadView(convertView, detail,
							position);
				}
			} else {
				convertView = createTagsViewHolder(detail.getMsg());
			}
		}
		return convertView;
	}

	private View createTagsViewHolder(String name) {
		View convertView = inflater.inflate(R.layout.group_list_item_tag, null);
		ViewHolderTag holder = new ViewHolderTag();
		holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
		holder.name.setText(name);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		Details detail = files.get(position);
		// Header rows return false so the ListView does not treat them as clickable items.
		if (context.getString(R.string.transport_downloading).equals(
				detail.getMsg())
				|| context.getString(R.string.transport_downloaded).equals(
						detail.getMsg())
				|| context.getString(R.string.transport_uploading).equals(
						detail.getMsg())
				|| context.getString(R.string.transport_uploaded).equals(
						detail.getMsg())) {
			return false;
		}
		return super.isEnabled(position);
	}

	private View createViewHolder(View convertView) {
		ViewHolder holder = null;
		if (convertView != null
				&& convertView.getId() == this.resource) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.arraw = (CheckBox) convertView
					.findViewById(R.id.cbListArraw);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.tvListFileSize);
			holder.moreContainer = (ViewGroup) convertView
					.findViewById(R.id.llListMore);
			holder.moreContainerInner = (ViewGroup) convertView
					.findViewById(R.id.llListMoreInner);
			holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
			holder.pic = (ImageView) convertView.findViewById(R.id.imgListPic);
			holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
			holder.btnProRelay = (RelativeLayout) convertView
					.findViewById(R.id.rlCircleProgress);
			holder.btnPause = (ImageView) convertView
					.findViewById(R.id.btnPause);
			holder.progress = (CircleProgressBar) convertView
					.findViewById(R.id.circleProgressbar);
			holder.fileSize.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
			// The arrow shares the adapter-wide listener, which tells rows apart by the position
			// that setHolderData puts on the arrow's tag.
			holder.arraw.setOnClickListener(onClickListener);
		}
		return convertView;
	}

	private ViewHolder setHolderData(View convertView, Details detail,
			int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Only the expanded row shows its action container; each action child is tagged with the
		// row position so the shared listener knows which record it acts on.
		if (currentExpandIndex == position) {
			holder.moreContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.moreContainerInner.getChildCount(); i++) {
				View v = (View) holder.moreContainerInner.getChildAt(i);
				v.setTag(position);
				v.setOnClickListener(onClickListener);
			}
		} else {
			holder.moreContainer.setVisibility(View.GONE);
		}

		openBtn = holder.moreContainerInner.getChildAt(0);
		openBtn.setVisibility(View.GONE);

		holder.name.setText(detail.getName());
		// Progress, play button and arrow are hidden on every bind because a reused view may have
		// last shown a row in another state.
		holder.btnProRelay.setVisibility(View.GONE);
		holder.progress.setVisibility(View.GONE);
		holder.arraw.setVisibility(View.GONE);
		getImage(holder, detail);
		// Running records and statuses 6 and 7 get the progress layout, and showProgress also
		// picks the play or pause icon.
		if (detail.isRunning()
				|| detail.getStatus() == 6
				|| detail.getStatus() == 7) {
			showProgress(holder, detail, position);
		}
		holder.arraw.setTag(position);

		return holder;
	}

	private View createDonwloadView(View convertView, Details detail,
			int position) {
		ViewHolder holder = setHolderData(convertView, detail, position);

		// The static layout applies for status -2 or any non-negative status except 6 and 7, which
		// keep the progress layout. Example: status -2 shows the download-wait text and the size,
		// while status 6 skips this block.
		if ((detail.getStatus() >= 0 || -2 == detail.getStatus())
				&& detail.getStatus() != 6
				&& detail.getStatus() != 7) {
			boolean isShowArraw = true;
			if ("bt_folder".equals(detail.getIcon())) {
				holder.fileSize.setText(context.getResources().getString(
						R.string.normal_folder));
				holder.time.setText("");

			} else if ("back_up_level".equals(detail.getIcon())) {

				holder.time.setText("");
				holder.fileSize.setText("");
				isShowArraw = false;

			} else if (-2 == detail.getStatus()) {
				holder.time.setText(context
						.getString(R.string.transport_download_wait));
				holder.fileSize.setText(Utils.getSize(detail.getSize()));
			} else if (detail.hasSuccess()) {
				openBtn.setVisibility(View.VISIBLE);
				holder.time.setText(new StringBuilder(Utils.toDate(detail
						.getModifyTime())));
				holder.fileSize.setText(Utils.getSize(detail.getSize()));
			}

			if (isShowArraw) {
				holder.arraw.setVisibility(View.VISIBLE);
				// The arrow is checked while the row is collapsed and unchecked while it is
				// expanded; with currentExpandIndex 3, row 3 is unchecked and row 4 is checked.
				holder.arraw.setChecked(currentExpandIndex == position ? false
						: true);
			}
		}
		return convertView;
	}

	private View createUploadView(View convertView, Details detail, int position) {
		ViewHolder holder = setHolderData(convertView, detail, position);

		// Upload rows use the static layout for non-negative statuses other than 6 and 7, and for
		// status -1 when the transfer is not running; that case shows the upload-wait text.
		if ((detail.getStatus() >= 0 || (-1 == detail.getStatus() && !detail.isRunning()))
				&& detail.getStatus() != 6
				&& detail.getStatus() != 7) {
			holder.arraw.setVisibility(View.VISIBLE);
			holder.arraw.setChecked(currentExpandIndex == position ? false
					: true);

			if (detail.hasSuccess()) {
				openBtn.setVisibility(View.VISIBLE);
				holder.time.setText(Utils.toDate(detail.getModifyTime()));
				holder.fileSize.setText(Utils.getSize(detail.getSize()));
			} else if (-1 == detail.getStatus()) {
				holder.time.setText(context
						.getString(R.string.transport_upload_wait));
				holder.fileSize.setText(Utils.getSize(detail.getSize()));

			}

		}
		return convertView;
	}

	private void showProgress(ViewHolder holder, Details detail, int position) {

		holder.arraw.setVisibility(View.GONE);

		holder.time.setText(Utils.toDate(detail.getModifyTime()));
		holder.fileSize.setText(Utils.getSize(detail.getSize()));
		holder.progress.setVisibility(View.VISIBLE);
		holder.btnProRelay.setVisibility(View.VISIBLE);
		holder.btnProRelay.setOnClickListener(onClickListener);
		holder.btnProRelay.setTag(position);

		// Status 6, status 7 or a stopped transfer shows the play icon with tag "1"; a running
		// transfer shows the pause icon with tag "0", the value that pause compares against.
		if (detail.getStatus() == 6
				|| detail.getStatus() == 7
				|| !detail.isRunning()) {
			holder.btnPause.setBackgroundResource(R.drawable.play);
			holder.btnPause.setTag("1");
		} else {
			holder.btnPause.setBackgroundResource(R.drawable.pause);
			holder.btnPause.setTag("0");
		}
	}

	/**
	 * 获取文件类型图片
	 *
	 * @param holder
	 * @param details
	 */
	private void getImage(ViewHolder holder, Details details) {
		Bitmap bitmap = null;
		// A numeric thumbnail value goes through Utils.getThumbnail along with the icon name;
		// otherwise a thumbnail is built from the local object path, and only if that file exists.
		if (NumberUtils.isNumeric(details.getThumbnail())) {
			bitmap = Utils.getThumbnail(context, details.getThumbnail(),
					details.getIcon());
		} else {
			if (null != details.getObjectPath()) {
				File file = new File(details.getObjectPath());
				if (file.exists()) {
					bitmap = ThumbnailUtil.getImageThumbnail(
							context,
							context.getContentResolver(),
							details.getObjectPath()
					);
				}
			}

		}
		// 无缩略图走默认
		if (bitmap == null || bitmap.isRecycled()) {
			holder.pic.setImageResource(Utils.getDetailsIcon(context, details));
		} else {
			holder.pic.setImageBitmap(bitmap);
		}
	}

	public void updateItemView(int position) {
		// A missing ListView and position 0 are skipped. The row view is found by its offset from
		// the first visible position, e.g. first visible 4 and position 7 give child 3.
		if (listView == null || position == 0) {
			return;
		}
		int visiblePos = listView.getFirstVisiblePosition();
		int offset = position - visiblePos;
		if (offset < 0 || files.size() <= position) {
			return;
		}
		View view = listView.getChildAt(offset);
		// getChildAt returns null for a row outside the visible range, and header rows carry a
		// ViewHolderTag, so only visible file rows are redrawn.
		if (view == null || view.getTag() == null
				|| !(view.getTag() instanceof ViewHolder)) {
			return;
		}
		Details detail = files.get(position);

		ViewHolder holder = (ViewHolder) view.getTag();

		// A row bound before its transfer started still has its progress hidden, so showProgress
		// switches it to the progress layout first.
		if (holder.progress.getVisibility() == View.GONE) {
			showProgress(holder, detail, position);
		}
		holder.progress.setProgress(detail.getProgress());
		String sum = StringUtils.getSize(detail.getSize(), 2, 2);
		// Bytes done are size times progress divided by 100 in long arithmetic, with progress
		// taken as a percentage, so size 2000 at 25 gives 500; the time field then shows
		// done/total and the size field shows the speed.
		String done = StringUtils.getSize(detail.getSize()
				* detail.getProgress() / 100L, 2, 2);
		holder.time.setText(new StringBuilder(done).append("/").append(sum));

		holder.fileSize.setText(new StringBuilder(Long.toString(detail
				.getProSpeed())).append(" KB/S"));
		return;
	}

	/**
	 * Finds the visible row the same way as updateItemView. A pos of "0" hides the size text and
	 * shows the pause tip, and any other value does the reverse.
	 */
	public void pause(int position, Object pos) {
		if (listView == null || position == 0) {
			return;
		}
		int visiblePos = listView.getFirstVisiblePosition();
		int offset = position - visiblePos;
		if (offset < 0 || files.size() <= position) {
			return;
		}
		View view = listView.getChildAt(offset);
		if (view == null || view.getTag() == null
				|| !(view.getTag() instanceof ViewHolder)) {

			return;
		}

		if ("0".equals(pos)) {
			view.findViewById(R.id.tvListFileSize).setVisibility(View.GONE);
			view.findViewById(R.id.pauseTip).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tvListFileSize).setVisibility(View.VISIBLE);
			view.findViewById(R.id.pauseTip).setVisibility(View.GONE);
		}

		return;
	}

	@Override
	public Details getItem(int position) {
		// Returns null instead of throwing for a position at or past the end of the list.
		int max = this.getCount();
		if (max > position) {
			return super.getItem(position);
		}
		return null;
	}

	private static class ViewHolder {

		/**
		 * 显示图片
		 */
		ImageView pic;

		/**
		 * 展开更多图标
		 */
		CheckBox arraw;

		/**
		 * 标题
		 */
		TextView name;
		/**
		 * 文件大小
		 */
		TextView fileSize;
		/**
		 * 时间
		 */
		TextView time;
		/**
		 * 展开后的更多操作
		 */
		ViewGroup moreContainer;
		ViewGroup moreContainerInner;

		/**
		 * Clickable wrapper around the progress circle and the play or pause icon; showProgress
		 * tags it with the row position.
		 */
		RelativeLayout btnProRelay;
		ImageView btnPause;

		/**
		 * 进度条
		 */
		CircleProgressBar progress;

	}

	/**
	 * Tag type of header rows, which updateItemView and pause use to skip them.
	 */
	private static class ViewHolderTag {

		/**
		 * 标题
		 */
		TextView name;

	}

}
