/*
 * Collects login credentials, checks them, sends a login request and, on success, opens the main
 * tab screen. MelridexConst.relase chooses the layout and whether an enterprise field exists. The
 * default server address and the auto-login flag are read from and written to one
 * SharedPreferences file. The login button runs login, which either reads the fields and calls
 * loginByNameAndPassword, or jumps to loginByToken when isLoginByUsername is false; the visitor
 * button first sets a demo server and fixed credentials. loginByNameAndPassword validates, sets
 * the server URL, shows the wait dialog and queues a LoginRunnable whose result arrives in
 * onResponse, and success leads to loginByToken.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.runnables.LoginRunnable;
import com.galnovik.android.melridex.runnables.ServerRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseHttpActivity implements View.OnClickListener, TextWatcher
{
    private TextView rightbtn;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText enterpriseEditText;
    /**
     * username, password and enterprise are filled by login or loginDemo just before
     * loginByNameAndPassword reads them.
     */
    private String username;
    private String password;
    private String enterprise;
    /**
     * Each method that uses prefs opens it when still null; iniDefaultData sets it during
     * onCreate.
     */
    private SharedPreferences prefs;
    boolean isAutoLogin = false;
    boolean isRembPassword = false;
    /**
     * isDemo is true from loginDemo until the next login call; meanwhile verification skips all
     * checks, urlSave is skipped and RecordsLoginStatus writes nothing.
     */
    boolean isDemo = false;
    /**
     * When false, login skips validation and the request and goes straight to loginByToken;
     * afterTextChanged sets it back to true on any edit.
     */
    boolean isLoginByUsername = true;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int layoutId = R.layout.lw_activity_login_normal;
        if (MelridexConst.relase == MelridexConst.Relase.ENTERPRISE)
        {
            layoutId = R.layout.lw_activity_login;
        }
        setContentView(layoutId);

        rightbtn = (TextView)this.findViewById(R.id.lw_login_setbtn);
        this.findViewById(R.id.lw_login_setting_img).setOnClickListener(this);// 添加【设置按钮】的点击事件
        rightbtn.setOnClickListener(this);
        this.findViewById(R.id.btn_login).setOnClickListener(this);
        this.findViewById(R.id.text_backpassword).setOnClickListener(this);
        this.findViewById(R.id.text_register).setOnClickListener(this);// 添加用户注册事件
        this.findViewById(R.id.text_visitor).setOnClickListener(this);
        usernameEditText = (EditText)findViewById(R.id.edit_name);// 用户名
        passwordEditText = (EditText)findViewById(R.id.edit_password);// 密码
        this.findViewById(R.id.lw_activity_login_tool).setVisibility(View.INVISIBLE);


        if (MelridexConst.relase == MelridexConst.Relase.ENTERPRISE)
        {
            enterpriseEditText = (EditText)findViewById(R.id.lw_activity_login_enterprise);
            enterpriseEditText.addTextChangedListener(this);
        }

        if (!MelridexConst.INFO_VISIBLE)
        {
            this.findViewById(R.id.lw_copyright_txt).setVisibility(View.GONE);
        }

        // 是否显示注册登陆
        if (!MelridexConst.REG_AND_SUP)
        {
            this.findViewById(R.id.lw_activity_login_tool).setVisibility(View.GONE);
        }

        usernameEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);

        waitDialog = new WaitDialog(this, R.layout.lw_wait_dialog, R.style.lw_waitdialog);
        // extras is reused for every login request; its "user" entry is replaced each time.
        extras = new Bundle();

        iniDefaultData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (prefs == null)
        {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
        }
        // The register link is shown only when the server info allows registration and a non-blank
        // default address is saved. In that case the session's API server is also pointed at that
        // address and unlink is called.
        String defAddr = prefs.getString("default_ServerAddress", null);
        boolean temp = true;
        if (defAddr == null || "".equals(defAddr.trim()))
        {
            temp = false;
        }
        TextView textView = (TextView)this.findViewById(R.id.text_register);
        if (MelridexContext.mServerInfo.getEnableReg() == 1 && temp)
        {
            textView.setVisibility(View.VISIBLE);
            MelridexContext.mServerInfo.setUrl(defAddr);
            MelridexContext.mApi.getSession().setAPISERVER(MelridexContext.mServerInfo.getUrl());
            MelridexContext.mApi.getSession().unlink();
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }

    private void iniDefaultData()
    {
        if (prefs == null)
        {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
        }
        String defAddr = prefs.getString("default_ServerAddress", null);
        MelridexContext.mServerInfo.setUrl(defAddr);
        // With no saved address, registration is disabled so onResume hides the register link.
        if (defAddr == null || "".equals(defAddr.trim()))
        {
            MelridexContext.mServerInfo.setEnableReg(0); // 没有指定服务器时，不显示注册
        }

        isAutoLogin = prefs.getBoolean("isAutoLogin", false);
        isRembPassword = false;
        if (isRembPassword)
        {
            username = prefs.getString("username", "");
            usernameEditText.setText(username);
            passwordEditText.setText("123456");
            isLoginByUsername = false;
            MelridexContext.mDevice.setUserName(username);
        }
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lw_login_setting_img: // 设置图标
            case R.id.lw_login_setbtn:
                Intent intent = new Intent(this, LoginChooseSeerverActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login: 
                login();
                break;
            case R.id.text_backpassword:
                break;
            case R.id.text_register:
                Intent itShare = new Intent(this, CloudRegisterActivity.class);
                startActivity(itShare);
                break;
            case R.id.text_visitor:
                loginDemo();
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the demo server URL from a string resource and fixed test credentials. After 100
     * ms it starts a background thread that builds a ServerBean from that URL and creates a
     * ServerRunnable. loginByNameAndPassword is then called on the main thread straight away,
     * without waiting for that thread.
     */
    private void loginDemo()
    {
        isDemo = true;
        MelridexContext.mServerInfo.setUrl(getString(R.string.lw_activity_login_online_feel));
        username = "test";
        password = "123456";
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                new HandlerThread("start Server")
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            String defAddr = MelridexContext.mServerInfo.getUrl();
                            ServerBean serverBean = new ServerBean(defAddr);
                            serverBean.setIp(defAddr);
                            serverBean.setName("F5EE2A77");
                            new ServerRunnable(LoginActivity.this, serverBean);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }.start();
                loginByNameAndPassword();
            }
        }, 100);
    }

    @Override
    public void onResponse(int requestId, Bundle extras, boolean success, String message, Object result,
        MelridexServerException exception)
    {
        super.onResponse(requestId, extras, success, message, result, exception);
        // The wait dialog is closed for every response, but only requestId 7 is passed on to
        // loginByNameAndPasswordEnd.
        if (waitDialog != null && waitDialog.isShowing())
        {
            waitDialog.dismiss();
        }
        switch (requestId)
        {
            case 7:
                loginByNameAndPasswordEnd(requestId, extras, success, message, result, exception);
                break;
        }
    }

    private void loginByNameAndPasswordEnd(int requestId, Bundle extras, boolean success, String message,
        Object result, MelridexServerException exception)
    {
        if (success)
        {
            loginByToken();
        }
        else
        {
            // A null message falls back to a generic login-failed text.
            Utils.MessageBox(this, message == null ? "登录失败！" : message);
        }
    }

    @Override
    public void initMHandler()
    {
    }

    private void login()
    {
        // A demo login leaves the demo URL set, so the saved default address is restored before a
        // normal login.
        if (isDemo)
        {
            isDemo = false;
            MelridexContext.mServerInfo.setUrl(prefs.getString("default_ServerAddress", null));
        }
        if (isLoginByUsername)
        {
            username = usernameEditText.getText().toString().trim();
            password = passwordEditText.getText().toString().trim();
            // The enterprise field exists only in ENTERPRISE builds, so it is read only there.
            if (MelridexConst.relase == MelridexConst.Relase.ENTERPRISE)
            {
                enterprise = enterpriseEditText.getText().toString().trim();
            }
            loginByNameAndPassword();
        }
        else
        {
            loginByToken();
        }
    }

    /**
     * Records the login state, then opens CloudTabActivity with the user id and userType "0". It
     * marks the login source and a non-smart server, then calls finish so Back does not return to
     * this screen.
     */
    private void loginByToken()
    {
        RecordsLoginStatus();
        Intent intent = new Intent(this, CloudTabActivity.class);
        intent.putExtra("userid", username);
        intent.putExtra("userType", "0");
        MelridexContext.mSystemInfo.setLoginFromType(MelridexConst.LOGIN_FROM_LOGIN);
        MelridexContext.mServerInfo.setIsSmart(0); // 从登陆过来setIsSmart为false
        startActivity(intent);
        finish();
    }

    private void loginByNameAndPassword()
    {
        // verification shows a message only for the first failing check.
        if (!verification(enterprise, username, password))
        {
            return;
        }

        // Returns at this point with no request sent when Utils.hasNoNet reports no network; the
        // wait dialog has not been shown yet.
        if (Utils.hasNoNet(this))
        {
            // 网络异常
            return;
        }

        // ENTERPRISE builds, except for the demo login, derive the server URL from app_server plus
        // "/" plus the enterprise name, for example "host" and "acme" give "host/acme". Login
        // continues whatever urlSave returns. Other logins need a server URL to be set already.
        if (MelridexConst.relase == MelridexConst.Relase.ENTERPRISE && !isDemo)
        {
            urlSave();
        }
        else
        {
            if (null == MelridexContext.mServerInfo.getUrl())
            {
                Utils.MessageBox(this, "输入服务器地址后才能登录");
                waitDialog.dismiss();
                return;
            }
        }

        // The request is queued only when the application object exists; otherwise nothing happens
        // and the dialog stays hidden.
        if (MelridexContext.application != null)
        {
            DeviceInfo user = new DeviceInfo();
            user.setUserName(username);
            user.setPassWord(password);
            user.setTeamName("");

            extras.putSerializable("user", user);
            // The dialog is shown before queuing and stays up until onResponse dismisses it.
            waitDialog.show();
            MelridexContext.application.request(new LoginRunnable(extras, this));
        }
    }

    /**
     * Chooses the storage path by SDK_INT because the two save helpers differ below API 11. A
     * failed save only shows a message: the address is still set as the current URL.
     */
    @SuppressLint("CommitPrefEdits")
    private boolean urlSave()
    {
        String server_host = getResources().getString(R.string.app_server).trim();
        String addr = server_host + "/" + enterprise;
        if (prefs == null)
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
        boolean ret = false;
        if (MelridexContext.SDK_INT < 11)
        {
            ret = saveApi10(addr);
        }
        else
        {
            ret = saveApi11(addr);
        }
        if (!ret)
        {
            Utils.MessageBox(this, "设置企业账户失败！");
        }
        MelridexContext.mServerInfo.setUrl(addr);
        return ret;
    }

    /**
     * Adds the address to the saved set, where a LinkedHashSet keeps insertion order and ignores
     * duplicates, and makes it the default. commit writes synchronously and reports success.
     */
    private boolean saveApi11(String addr)
    {
        // The set returned by getStringSet must not be modified, so work on a copy
        Set<String> serverAddress =
            new LinkedHashSet<String>(prefs.getStringSet("ServerAddress", new LinkedHashSet<String>()));
        serverAddress.add(addr);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("ServerAddress", serverAddress);
        // 默认值
        editor.putString("default_ServerAddress", addr);
        return editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    private boolean saveApi10(String addr)
    {
        // Gives the same result as saveApi11 through the SharedPreferencesHandler helpers, which
        // read and write the set for API levels below 11.
        Set<String> serverAddress =
            SharedPreferencesHandler.getStringSet(prefs, "ServerAddress", new LinkedHashSet<String>());
        serverAddress.add(addr);
        // Set to sharedPreferences
        SharedPreferences.Editor editor = prefs.edit();
        // 默认值
        editor.putString("default_ServerAddress", addr);
        return SharedPreferencesHandler.putStringSet(editor, "ServerAddress", serverAddress).commit();
    }

    private boolean verification(String enterprise, String username, String password)
    {
        boolean result = true;
        // Demo logins always pass. Otherwise the enterprise name is checked first (ENTERPRISE
        // builds only), then the user name, then the password; values arrive already trimmed by
        // login.
        if (!isDemo)
        {
            if (MelridexConst.relase == MelridexConst.Relase.ENTERPRISE && (enterprise == null || "".equals(enterprise)))
            {
                Utils.MessageBox(LoginActivity.this, "企业账号不能为空！");
                result = false;
            }
            else if (username == null || "".equals(username))
            {
                Utils.MessageBox(LoginActivity.this, "账号不能为空！");
                result = false;
            }
            else if (password == null || "".equals(password))
            {
                Utils.MessageBox(LoginActivity.this, "密码不能为空！");
                result = false;
            }
        }
        return result;
    }

    private void RecordsLoginStatus()
    {
        // Demo logins leave the stored preferences untouched. Otherwise the auto-login flag read
        // by iniDefaultData is set, and the user name is saved.
        if (!isDemo)
        {
            isAutoLogin = true;
            if (prefs == null)
            {
                prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isAutoLogin", isAutoLogin);
            // This stores the user name held in MelridexContext.mDevice, not the typed username
            // field.
            editor.putString("username", MelridexContext.mDevice.getUserName());
            editor.commit();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * An edit in any watched field (username, password, or enterprise) makes the next login use
     * the typed credentials.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        isLoginByUsername = true;
    }

}
