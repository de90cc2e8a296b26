/*
 * A message dialog built on PopupDialog with the create-folder layout. It hides the text field,
 * shows the body through the hint view, and sets the title. It shows either a one-button or a
 * two-button footer, and its OK button hides the dialog.
 */
package com.galnovik.android.melridex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;

@SuppressLint("CutPasteId")
public class AlterPopupDialog extends PopupDialog {
	/**
	 * Any btnControl value other than BtnOK, including BtnOKCacel, selects the two-button footer.
	 */
	public static int BtnOKCacel = 1;
	public static int BtnOK = 2;
	View btnCancel;
	View btnOk;
	EditText editView;
	TextView title;
	TextView hint;

	public AlterPopupDialog(Context cxt) {
		super(cxt,R.layout.lw_popup_create_new_fold);
		this.cxt = cxt;
		// Null title and body keep whatever text the layout already holds.
		init(null, null, BtnOKCacel);
	}

	public AlterPopupDialog(Context cxt, String title, String body) {
		super(cxt, R.layout.lw_popup_create_new_fold);
		this.cxt = cxt;
		init(title, body, BtnOKCacel);
	}

	public AlterPopupDialog(Context cxt, String title, String body, int btnControl) {
		super(cxt, R.layout.lw_popup_create_new_fold);
		this.cxt = cxt;
		init(title, body, btnControl);
	}

	private void init(String t, String c, int btnControl) {

		// Each footer has its own OK button id, so btnOk must come from the footer that is made
		// visible. In single-button mode btnCancel stays null.
		if (btnControl == BtnOK) {
			btnOk = findViewById(R.id.lw_btn_ok2);
			findViewById(R.id.lw_bottom_2btn_layout).setVisibility(View.GONE);
			findViewById(R.id.lw_bottom_1btn_layout).setVisibility(View.VISIBLE);
		} else {
			btnOk = findViewById(R.id.lw_btn_ok);
			btnCancel = findViewById(R.id.lw_btn_quit);
			findViewById(R.id.lw_bottom_2btn_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.lw_bottom_1btn_layout).setVisibility(View.GONE);
		}

		setCancelListen();
		editView = (EditText) findViewById(R.id.lw_textFileName);
		// The text field is hidden, so getText returns whatever that hidden field holds.
		editView.setVisibility(View.GONE);
		hint = (TextView) findViewById(R.id.lw_textViewHint);
		hint.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.lw_pop_title);

		if (t != null){
			title.setText(t);
		}
		if (c != null) {
			hint.setText(c);
		}
		// The listener set here does nothing but hide the dialog.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

	}

	public String getText() {
		return editView.getText().toString();
	}

	public TextView getHint() {
		return hint;
	}

	/**
	 * Only the stored reference changes; the view shown in the layout is not replaced.
	 */
	public void setHint(TextView hint) {
		this.hint = hint;
	}

}
