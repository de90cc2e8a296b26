package com.galnovik.android.melridex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;

/**
 * 页面顶部的标题栏（布局 lw_head_bar）：左边返回项、中间标题（可带下拉箭头）、右边操作项。
 * 布局中的 android:text 为标题，android:hint 为右边操作项的文字。
 */
public class HeadBar extends LinearLayout {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private View leftItem;
	private View centerView;
	private TextView centerTitleView;
	private View centerDownArrowView;
	private TextView rightItem;

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lw_head_bar, this, true);
		leftItem = findViewById(R.id.lw_btn_head_left);
		centerView = findViewById(R.id.lw_head_center);
		centerTitleView = (TextView) findViewById(R.id.lw_head_title);
		centerDownArrowView = findViewById(R.id.lw_head_down_arrow);
		rightItem = (TextView) findViewById(R.id.lw_head_btn_right);
		centerDownArrowView.setVisibility(View.GONE);

		// 默认点击返回项关闭当前页面，页面可设置自己的处理
		final Context cxt = context;
		leftItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cxt instanceof Activity) {
					((Activity) cxt).finish();
				}
			}
		});

		if (attrs != null) {
			CharSequence title = attrText(context, attrs, "text");
			if (title != null) {
				centerTitleView.setText(title);
			}
			CharSequence right = attrText(context, attrs, "hint");
			if (right != null) {
				rightItem.setText(right);
			}
		}
	}

	private CharSequence attrText(Context context, AttributeSet attrs, String name) {
		int res = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		if (res != 0) {
			return context.getText(res);
		}
		return attrs.getAttributeValue(ANDROID_NS, name);
	}

	public View getLeftItem() {
		return leftItem;
	}

	public TextView getRightItem() {
		return rightItem;
	}

	public View getCenterView() {
		return centerView;
	}

	public TextView getCenterTitleView() {
		return centerTitleView;
	}

	public View getCenterDownArrowView() {
		return centerDownArrowView;
	}

	/** 标题后是否显示下拉箭头 */
	public void setShowDownArrow(boolean show) {
		centerDownArrowView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
