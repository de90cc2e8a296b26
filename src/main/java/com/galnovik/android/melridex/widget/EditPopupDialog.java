/*
 * A text-entry dialog on CustomDialog using the create-folder layout. The constructors set the
 * inherited title and body strings. The overridden init binds the views, applies title and hint
 * text, and watches the field so that every edit calls enable with whether the field holds any
 * text. getText returns the entered text.
 */
package com.galnovik.android.melridex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovik.android.melridex.widget.dialogs.CustomDialog;
import com.galnovik.android.simiyunjsdx.R;

public class EditPopupDialog extends CustomDialog {
	EditText editView;
	TextView title;
	TextView hint;

	View view;
	Context cxt;
	View btnCancel;
	View btnOk;

	public EditPopupDialog(Context cxt) {
		super(cxt, R.style.lw_LightDialog, R.layout.lw_popup_create_new_fold);
		this.cxt = cxt;
		// Null values mean init leaves the layout's own title and hint text.
		bodyString = null;
		titleString = null;
	}

	public EditPopupDialog(Context cxt, String title, String body) {
		super(cxt, R.style.lw_LightDialog, R.layout.lw_popup_create_new_fold);
		this.cxt = cxt;
		bodyString = body;
		titleString = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init(String t, String c) {
		setCancelListen();
		btnOk = findViewById(R.id.lw_btn_ok);
		btnCancel = findViewById(R.id.lw_btn_quit);
		editView = (EditText) findViewById(R.id.lw_textFileName);
		title = (TextView) findViewById(R.id.lw_pop_title);
		hint = (TextView) findViewById(R.id.lw_textViewHint);

		if (t != null) {
			title.setText(t);
		}
		if (c != null) {
			// The body text is used both as the hint label and as the field's placeholder.
			hint.setText(c);
			editView.setHint(c);
		}
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String data = editView.getText().toString();
				if ("".equals(data)) {
					enable(false);
				}else {
					enable(true);
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	public void enable(Boolean enable) {
	}

	public String getText() {
		return editView.getText().toString();
	}

}
