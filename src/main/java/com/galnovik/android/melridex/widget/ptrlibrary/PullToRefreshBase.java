package com.galnovik.android.melridex.widget.ptrlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新容器：包住一个列表（可刷新视图），列表顶部加一行“加载头”。列表在顶端时向下拖动，
 * 拖过加载头高度后松手即进入刷新状态并回调 {@link OnRefreshListener}；调用方拿到数据后用
 * {@link #onRefreshComplete()} 结束刷新。加载头是列表的第 0 行（不可点击），所以列表项的位置
 * 比适配器位置多 1。
 */
public abstract class PullToRefreshBase<T extends ListView> extends LinearLayout {

	/** 拖动距离与加载头位移之比 */
	static final float FRICTION = 2.0f;

	public enum Mode {
		/** 不能下拉刷新 */
		DISABLED,
		/** 从列表顶端下拉刷新 */
		PULL_FROM_START
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends ListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends ListView> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private View mEmptyView;

	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private boolean mLastItemVisible;

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 建立被包装的列表，子类决定其类型。
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context);
		mRefreshableView.addHeaderView(mHeaderLayout, null, false);
		mRefreshableView.setOnScrollListener(new InternalScrollListener());

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		mHeaderLayout.reset();
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * 加载头，可设置“上次更新”文字
	 */
	public final LoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			if (mMode == Mode.DISABLED && mState != State.REFRESHING) {
				setState(State.RESET);
			}
		}
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * 刷新结束，收起加载头。
	 */
	public final void onRefreshComplete() {
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	/**
	 * 空视图放进列表所在的容器，列表没有数据时显示它。
	 */
	public final void setEmptyView(View newEmptyView) {
		if (mEmptyView != null) {
			mRefreshableViewWrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			ViewGroup parent = (ViewGroup) newEmptyView.getParent();
			if (parent != null) {
				parent.removeView(newEmptyView);
			}
			mRefreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.CENTER));
		}
		mRefreshableView.setEmptyView(newEmptyView);
		mEmptyView = newEmptyView;
	}

	private boolean isReadyForPull() {
		if (mMode != Mode.PULL_FROM_START) {
			return false;
		}
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getVisibility() != View.VISIBLE) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() <= 1) {
			View first = mRefreshableView.getChildAt(0);
			if (first != null) {
				return first.getTop() >= mRefreshableView.getPaddingTop();
			}
		}
		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing()) {
				return false;
			}
			if (isReadyForPull()) {
				final float dy = event.getY() - mLastMotionY;
				final float dx = event.getX() - mLastMotionX;
				if (dy > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
					mLastMotionY = event.getY();
					mIsBeingDragged = true;
				}
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialMotionY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * 按拖动距离切换“下拉刷新/松开刷新”，并把加载头拉长。
	 */
	private void pullEvent() {
		int distance = Math.round(Math.max(0, mLastMotionY - mInitialMotionY) / FRICTION);
		int headerHeight = mHeaderLayout.getContentSize();
		mHeaderLayout.setPullDistance(distance);
		if (distance == 0) {
			setState(State.RESET);
		} else if (distance < headerHeight) {
			setState(State.PULL_TO_REFRESH);
		} else {
			setState(State.RELEASE_TO_REFRESH);
		}
	}

	private void setState(State state) {
		if (state == mState) {
			return;
		}
		mState = state;
		switch (state) {
		case RESET:
			mHeaderLayout.reset();
			break;
		case PULL_TO_REFRESH:
			mHeaderLayout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			mHeaderLayout.releaseToRefresh();
			break;
		case REFRESHING:
			mHeaderLayout.refreshing();
			mRefreshableView.setSelection(0);
			break;
		default:
			break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, mState, mMode);
		}
		if (state == State.REFRESHING && mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private class InternalScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mOnLastItemVisibleListener != null && mLastItemVisible) {
				mOnLastItemVisibleListener.onLastItemVisible();
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			mLastItemVisible = totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	/**
	 * 列表顶部的加载头：主提示文字和“上次更新”文字。
	 */
	public static class LoadingLayout extends LinearLayout {
		private final LinearLayout content;
		private final TextView label;
		private final TextView subLabel;
		private final int contentSize;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
					context.getResources().getDisplayMetrics());
			content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER);
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			subLabel = new TextView(context);
			subLabel.setGravity(Gravity.CENTER);
			subLabel.setVisibility(View.GONE);
			content.addView(label);
			content.addView(subLabel);
			addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					contentSize));
		}

		int getContentSize() {
			return contentSize;
		}

		/**
		 * 设置“上次更新”文字，null 时隐藏。
		 */
		public void setLastUpdatedLabel(CharSequence text) {
			if (text == null || text.length() == 0) {
				subLabel.setVisibility(View.GONE);
			} else {
				subLabel.setText("上次更新：" + text);
				subLabel.setVisibility(View.VISIBLE);
			}
		}

		void setPullDistance(int distance) {
			setPadding(0, Math.max(0, distance - contentSize), 0, 0);
		}

		void reset() {
			setPadding(0, 0, 0, 0);
			label.setText("下拉刷新");
			content.setVisibility(View.GONE);
		}

		void pullToRefresh() {
			label.setText("下拉刷新");
			content.setVisibility(View.VISIBLE);
		}

		void releaseToRefresh() {
			label.setText("松开刷新");
			content.setVisibility(View.VISIBLE);
		}

		void refreshing() {
			setPadding(0, 0, 0, 0);
			label.setText("正在刷新…");
			content.setVisibility(View.VISIBLE);
		}
	}
}
