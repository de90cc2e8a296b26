package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ShareSDK's TitleLayout (ShareSDK is not available here): the title bar of the
 * authorize page, with a title and a right button. Only the members the app calls are present.
 */
public class TitleLayout extends LinearLayout {

	private final TextView tvTitle;
	private final TextView btnRight;

	public TitleLayout(Context context) {
		super(context);
		tvTitle = new TextView(context);
		btnRight = new TextView(context);
		addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(btnRight);
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getBtnRight() {
		return btnRight;
	}
}
