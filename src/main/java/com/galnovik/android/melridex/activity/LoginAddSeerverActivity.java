/*
 * Lets the user enter a server address, check it against an http/https pattern, and store it in
 * the server-address preferences file, where it is added to the saved address set and made the
 * default in one commit. The screen closes only when that commit succeeds; otherwise a message box
 * is shown and the user can edit and retry. A text watcher shows the clear button while the field
 * holds non-blank text. On SDK levels below 11 the set is stored through SharedPreferencesHandler,
 * because the native string-set calls only exist from level 11.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity:添加服务器
 */
public class LoginAddSeerverActivity extends Activity implements View.OnClickListener, TextWatcher{
	
	private HeadBar headBar;
	private EditText text;
	private View clearBtn;
	/**
	 * Opened lazily on the first save and kept for later saves.
	 */
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_login_add_servers);
		headBar = (HeadBar) findViewById(R.id.lw_headbar);
		text = (EditText) findViewById(R.id.addserver_edt);
		clearBtn = findViewById(R.id.clear_btn);
		// Shown at start regardless of content; afterTextChanged only corrects it once the text
		// changes.
		clearBtn.setVisibility(View.VISIBLE);
		
		// Puts the cursor after any text the layout already supplies.
		text.setSelection(text.getText().toString().length());
		text.requestFocus();
		headBar.getRightItem().setOnClickListener(this);
		text.addTextChangedListener(this);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The head bar's right item acts as the save button; finish() runs only when save()
		// returns true.
		if (id == headBar.getRightItem().getId()) {
			if(save()){
				finish();
			}
		}else if(id == clearBtn.getId()){
			// Clearing the text also fires afterTextChanged, which hides the button as well.
			text.setText(null);
			clearBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}
	@Override
	public void afterTextChanged(Editable s) {
		int visibility = View.GONE;
		// Trimmed, so text made only of spaces counts as empty and hides the clear button.
		if (s.toString().trim().length() > 0) {
			visibility = View.VISIBLE;
		}
		clearBtn.setVisibility(visibility);
	}

	@SuppressLint("CommitPrefEdits")
	private boolean save() {
		boolean success = false;
		// The trimmed value is both validated and stored, so surrounding spaces never reach the
		// preferences.
		String addr = text.getText().toString().trim();
		if(!verification(addr)){
			Utils.MessageBox(this, "服务器地址不正确！");
		}else{
			if (prefs == null) {
				prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
			}
			
			// getStringSet/putStringSet exist only from API 11, so older devices go through
			// SharedPreferencesHandler.
			if (MelridexContext.SDK_INT < 11) {
				//添加到set集合中
				success = saveApi10(addr);
			}else{
				success = saveApi11(addr);
			}
			// A false commit means nothing was written; the screen stays open with this message.
			if (!success) {
				Utils.MessageBox(this, "保存失败！");
			} 
		}
		return success;
	}
	
	private boolean saveApi11(String addr) {
		// The address joins the existing set, and a duplicate leaves the set unchanged. The set
		// and the new default are written in a single commit.
		Set<String> addrs = prefs.getStringSet("ServerAddress", new LinkedHashSet<String>());
		addrs.add(addr);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("ServerAddress", addrs);
		editor.putString("default_ServerAddress", addr);
		return editor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	private boolean saveApi10(String addr) {
		// Same result as saveApi11 through the handler's set emulation; the default is put on the
		// editor before the handler adds the set and commits.
		Set<String> addrs = SharedPreferencesHandler.getStringSet(prefs, "ServerAddress", new LinkedHashSet<String>());
		addrs.add(addr);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("default_ServerAddress", addr);
		return SharedPreferencesHandler.putStringSet(editor, "ServerAddress", addrs).commit();
	}
	
	/**
	 * @param addr
	 * @return true:yes false:no
	 */
	private boolean verification(String addr){
		//正则验证
		if(addr==null||"http://".equals(addr)||"https://".equals(addr)){
			// A bare scheme is rejected here because the pattern's trailing * would otherwise
			// accept it.
			return false;
		}
		String regex = "https?://[0-9A-Za-z:/_#?=.&%~-]*";  
	    Pattern p = Pattern.compile(regex);  
	    Matcher m = p.matcher(addr);
        return m.matches();
	}
}
