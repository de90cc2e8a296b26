package com.galnovik.android.melridex.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnovik.android.simiyunjsdx.R;

/**
 * 可侧滑展开的列表。每一行由前景（lw_list_item_cloud_front）盖在背景（lw_list_item_cloud_back，
 * 放操作按钮）上；向左滑动或长按前景即把前景移开，露出背景按钮。同一时间只展开一行。
 * 适配器在 getView 中调用 {@link #recycle(View, int)}，让复用的行恢复正确的展开状态。
 */
public class SwipeListView extends ListView {

	/** 不可滑动 */
	public static final int SWIPE_MODE_NONE = 0;
	/** 左右都可滑动 */
	public static final int SWIPE_MODE_BOTH = 1;
	/** 只向右滑动展开 */
	public static final int SWIPE_MODE_RIGHT = 2;
	/** 只向左滑动展开 */
	public static final int SWIPE_MODE_LEFT = 3;

	private int swipeMode = SWIPE_MODE_LEFT;
	private boolean swipeOpenOnLongPress = true;
	private long animationTime;
	private BaseSwipeListViewListener swipeListViewListener;

	/** 当前展开行在适配器中的位置，-1 表示没有 */
	private int openedPosition = -1;
	/** 展开行向右（true）或向左展开 */
	private boolean openedToRight = false;

	private int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = -1;
	private View downFront;
	private boolean swiping = false;
	private boolean scrolling = false;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 数据变化后行的位置已变，展开状态作废
			openedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			openedPosition = -1;
		}
	};
	private ListAdapter observedAdapter;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		openedPosition = -1;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/**
	 * @param swipeMode SWIPE_MODE_NONE / BOTH / RIGHT / LEFT
	 */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * 展开/收起的动画时长（毫秒），不大于 1 时立即完成。
	 */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/**
	 * 适配器每次绑定一行时调用：挂上前景的点击/长按，并按展开状态摆放前景。
	 */
	public void recycle(View convertView, final int position) {
		final View front = convertView.findViewById(R.id.lw_list_item_cloud_front);
		if (front == null) {
			return;
		}
		front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFrontView(position);
			}
		});
		front.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!swipeOpenOnLongPress || swipeMode == SWIPE_MODE_NONE) {
					return false;
				}
				if (openedPosition == position) {
					closeAnimate(position);
				} else {
					openAnimate(position, swipeMode == SWIPE_MODE_RIGHT);
				}
				return true;
			}
		});
		front.animate().cancel();
		if (openedPosition == position) {
			front.setTranslationX(openOffset(openedToRight));
		} else {
			front.setTranslationX(0);
		}
	}

	/**
	 * 点击前景：已展开的行先收起，否则交给监听。
	 */
	public void onClickFrontView(int position) {
		if (openedPosition == position) {
			closeAnimate(position);
			return;
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(position);
		}
	}

	/**
	 * 收起所有展开的行
	 */
	public void closeOpenedItems() {
		if (openedPosition >= 0) {
			closeAnimate(openedPosition);
		}
	}

	/**
	 * 滚动时收起展开的行，滚动过程中不响应侧滑。
	 */
	public AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL;
				if (scrolling) {
					closeOpenedItems();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	private void openAnimate(int position, boolean toRight) {
		if (openedPosition >= 0 && openedPosition != position) {
			closeAnimate(openedPosition);
		}
		openedPosition = position;
		openedToRight = toRight;
		View front = frontViewAt(position);
		if (front != null) {
			move(front, openOffset(toRight));
		}
	}

	private void closeAnimate(int position) {
		View front = frontViewAt(position);
		if (front != null) {
			move(front, 0);
		}
		if (openedPosition == position) {
			openedPosition = -1;
		}
	}

	private void move(View front, float x) {
		front.animate().cancel();
		if (animationTime <= 1) {
			front.setTranslationX(x);
		} else {
			front.animate().translationX(x).setDuration(animationTime).start();
		}
	}

	/**
	 * 展开后前景留出左（右）四分之一，其余露出背景按钮。
	 */
	private float openOffset(boolean toRight) {
		float offset = getWidth() * 3f / 4f;
		return toRight ? offset : -offset;
	}

	private View frontViewAt(int position) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null) {
			return null;
		}
		return row.findViewById(R.id.lw_list_item_cloud_front);
	}

	private boolean canSwipe(int position) {
		return swipeMode != SWIPE_MODE_NONE && !scrolling && position >= 0
				&& getAdapter() != null
				&& position < getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 横向拖动超过阈值时接管事件，拖动前景；抬起时超过三分之一宽度即展开，否则复原。
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int raw = pointToPosition((int) downX, (int) downY);
			downPosition = raw == INVALID_POSITION ? -1 : raw - getHeaderViewsCount();
			downFront = canSwipe(downPosition) ? frontViewAt(downPosition) : null;
			return false;
		case MotionEvent.ACTION_MOVE: {
			if (downFront == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping) {
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
					boolean isOpen = openedPosition == downPosition;
					boolean allowed = isOpen || swipeMode == SWIPE_MODE_BOTH
							|| (swipeMode == SWIPE_MODE_LEFT && dx < 0)
							|| (swipeMode == SWIPE_MODE_RIGHT && dx > 0);
					if (!allowed) {
						return false;
					}
					swiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (openedPosition >= 0 && !isOpen) {
						closeAnimate(openedPosition);
					}
				} else {
					return false;
				}
			}
			float base = openedPosition == downPosition ? openOffset(openedToRight) : 0;
			float x = base + dx;
			float max = getWidth() * 3f / 4f;
			x = Math.max(-max, Math.min(max, x));
			downFront.setTranslationX(x);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				downFront = null;
				return false;
			}
			swiping = false;
			float tx = downFront.getTranslationX();
			downFront = null;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(tx) > getWidth() / 3f) {
				openAnimate(downPosition, tx > 0);
			} else {
				closeAnimate(downPosition);
			}
			return true;
		default:
			return false;
		}
	}
}
