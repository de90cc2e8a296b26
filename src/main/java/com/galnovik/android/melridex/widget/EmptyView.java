/*
 * Inflates the "empty" layout for an empty-content state and lets callers set its text and image.
 * The context must be an Activity, since it is cast to one.
 */
package com.galnovik.android.melridex.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;

public class EmptyView {
	Context cxt;
	View emptyView;

	public EmptyView(Context cxt) {
		this.cxt = cxt;
		// It is inflated with no parent, so the caller must attach the view.
		emptyView = ((Activity) cxt).getLayoutInflater().inflate(R.layout.empty, null);
	}

	public View getEmptyView() {
		return emptyView;
	}

	private Activity getActivity() {
		return (Activity) cxt;
	}

	public void setEmpytDescription(String text) {
		// The lookup searches the Activity's views, not emptyView, so it finds the view only once
		// emptyView is part of the Activity's content.
		TextView text_view = (TextView) getActivity().findViewById(R.id.nofile_tv);
		text_view.setText(text);
	}

	public void setEmptyImageResource(Integer imageResource) {

		ImageView nofile_iv = (ImageView) getActivity().findViewById(R.id.nofile_iv);
		nofile_iv.setImageResource(imageResource);

	}

}
