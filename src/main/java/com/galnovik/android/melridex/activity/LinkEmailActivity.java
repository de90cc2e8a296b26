/*
 * Lets the user choose email recipients and send a share email that lists the shared items.
 * onCreate reads names, types, url and password from the launching Intent and builds a message
 * body with one bullet line per name. It also adds an autocomplete address field as the footer of
 * the recipient list. Each edit refills the suggestions from the typed text and a fixed suffix
 * list, and picking a suggestion or pressing ENTER adds a checked, non-duplicate address. The send
 * button turns the body into HTML with assemblyContent and passes it, with the addresses, to a new
 * SendEmailOperate, which then receives server responses through onResponse.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.AutoTextViewAdapter;
import com.galnovik.android.melridex.adapter.LinkEmailAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.operate.SendEmailOperate;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class LinkEmailActivity extends BaseHttpActivity implements View.OnClickListener, TextWatcher, FinishCallback
{
    /**
     * Domain suffixes offered as completions; suggestions appear in this order.
     */
    private static final String[] emailSuffix = new String[] { "@qq.com", "@163.com", "@126.com", "@gmail.com",
        "@sina.com", "@hotmail.com", "@yahoo.cn", "@sohu.com", "@foxmail.com", "@139.com", "@yeah.net",
        "@vip.qq.com", "@vip.sina.com" };

    private AutoCompleteTextView autoview;
    /**
     * Its mList is shared state: afterTextChanged clears and refills it, and choosing a suggestion
     * clears it.
     */
    private AutoTextViewAdapter autoAdapter;
    private ListView listView;
    /**
     * Holds the added recipients; getPosition on it rejects duplicates before add, and its data
     * becomes the emails array on send.
     */
    LinkEmailAdapter adapter;

    String url;
    String password;
    String content;

    /**
     * Created anew on each send and null until the first one, so onResponse ignores any response
     * that arrives before a send.
     */
    SendEmailOperate operate;

    private WaitDialog waitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lw_activity_link_to_email);

        waitDialog = new WaitDialog(this);

        Intent intent = getIntent();
        // names and types must be non-null parallel arrays, with types at least as long as names,
        // because the loop below indexes both by i.
        String[] names = intent.getStringArrayExtra("names");
        String[] types = intent.getStringArrayExtra("types");
        url = intent.getStringExtra("url");
        password = intent.getStringExtra("password");

        // The field is inflated on its own so it can be added as the list footer, where it stays
        // below the added addresses.
        View view = getLayoutInflater().inflate(R.layout.lw_edit_text, null);
        autoview = (AutoCompleteTextView)view.findViewById(R.id.lw_edittext);
        autoview.setDropDownBackgroundResource(R.drawable.lw_mail_scroll_bg);
        autoAdapter = new AutoTextViewAdapter(this);
        autoview.setAdapter(autoAdapter);// 对autoview设置适配器
        // The widget filters only from two typed characters, but afterTextChanged also calls
        // showDropDown directly on every edit.
        autoview.setThreshold(2);
        autoview.addTextChangedListener(this);
        autoview.setFocusable(true);

        autoview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // The suggestion row is cast to TextView, so the autocomplete adapter's rows must
                // be TextViews.
                String email = ((TextView)itemView).getText().toString();
                email = email.trim();
                // The duplicate check runs before the format check; only an address that passes
                // both is added, then the field and suggestions are cleared.
                if (adapter.getPosition(email) >= 0)
                {
                    Utils.MessageBox(LinkEmailActivity.this, "联系人已添加");
                }
                else
                if (!Utils.isEmail(email))
                {
                    Utils.MessageBox(LinkEmailActivity.this, "请输入正确的email格式");
                }
                else
                {
                    adapter.add(email);
                    autoview.setText("");
                    autoAdapter.mList.clear();
                    autoview.dismissDropDown();
                }
            }
        });

        findViewById(R.id.send_share).setOnClickListener(this);

        autoview.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ENTER is consumed, so it never reaches the field as text. It is consumed on
                // both key down and key up, but only key down adds the address or shows a
                // message.
                boolean result = true;
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    String email = ((EditText)v).getText().toString();
                    email = email.trim();
                    // Blank input on ENTER is still consumed, but nothing is added and no message
                    // is shown.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && email != null && !"".equals(email))
                    {
                        if (adapter.getPosition(email) >= 0)
                        {
                            Utils.MessageBox(LinkEmailActivity.this, "联系人已添加");
                        }
                        else
                        if (!Utils.isEmail(email))
                        {
                            Utils.MessageBox(LinkEmailActivity.this, "请输入正确的email格式");
                        }
                        else
                        {
                            adapter.add(email);
                            // Clearing the text fires afterTextChanged, which empties the
                            // suggestion list because autoAddEmails returns early on empty input.
                            autoview.setText("");
                            autoview.dismissDropDown();
                        }
                    }
                }
                else
                {
                    result = false;
                }
                return result;
            }
        });

        listView = (ListView)findViewById(R.id.emailList);
        listView.addFooterView(view);

        TextView contentTV = (TextView)this.findViewById(R.id.contentTV);
        contentTV.setText("");

        List<String> strings = new ArrayList<String>();
        adapter = new LinkEmailAdapter(this, strings);
        listView.setAdapter(adapter);

        content = getResources().getString(R.string.lw_link_email_content);

        // The resource is a format string filled with the current user name, the app name and the
        // item count; for example, three names give "3".
        content =
            String.format(content, MelridexContext.mDevice.getUserName(),
                getResources().getString(R.string.app_name), String.valueOf(names.length));
        
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            // Type "1" marks a folder, so a name Photos becomes the line "   •  Photos(文件夹)"
            // followed by a newline; any other type omits the folder tag.
            if (types[i].equals("1"))
            {
                content = new StringBuilder(content).append("   •  ").append(name).append("(文件夹)\n").toString();
            }
            else
            {
                content = new StringBuilder(content).append("   •  ").append(name).append("\n").toString();
            }
        }
        contentTV.setText(content);
    }

    /**
     * Turns the plain body into HTML by replacing each newline with <br>, so "a\nb" becomes
     * "a<br>b". It then appends a link whose text and target are both url, a password block only
     * when pass is non-null, and the quoted message.
     */
    public String assemblyContent(String pass, String url, String content, String message)
    {
        String s = content.replace("\n", "<br>");
        StringBuffer sb = new StringBuffer(s);
        sb.append("<br>");
        sb.append("文件下载地址：");
        sb.append("<a href='");
        sb.append(url);
        sb.append("' target=\"_blank\">");
        sb.append(url);
        sb.append("</a><br><br>");
        if (pass != null)
        {
            sb.append("<br/>密码是:");
            sb.append(pass);
            sb.append("<br/>");
        }
        sb.append("好友附言：“");
        sb.append(message);
        sb.append("”");
        return sb.toString();
    }

    private void autoAddEmails(String input)
    {
        // Empty input leaves the list empty, which is how clearing the field empties the
        // drop-down.
        if (input.length() <= 0)
        {
            return;
        }
        for (int i = 0; i < emailSuffix.length; i++)
        {
            String str;
            if (input.contains("@"))
            {
                String temp = input.substring(input.indexOf("@") + 1, input.length());
                if (emailSuffix[i].contains(temp))
                {
                    str = input.substring(0, input.indexOf("@")) + emailSuffix[i];
                    autoAdapter.mList.add(str);
                }
            }
            else
            {
                str = input + emailSuffix[i];
                autoAdapter.mList.add(str);
            }
        }
    }

    @Override
    public void onResponse(int requestId, Bundle extras, boolean success, String message, Object result,
        MelridexServerException exception)
    {
        if (operate != null)
        {
            operate.onResponse(requestId, extras, success, message, result, exception);
        }
    }

    @Override
    public void initMHandler()
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.send_share:
                // Send does nothing while no recipient has been added.
                if (adapter.getCount() > 0)
                {
                    String message = ((EditText)this.findViewById(R.id.etMessage)).getText().toString();
                    String mailcontent = assemblyContent(password, url, content, message);
                    operate = new SendEmailOperate(this, this);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", mailcontent);
                    // The sized array lets toArray fill and return a String[] for the bundle.
                    String[] emails = new String[adapter.getDatas().size()];
                    bundle.putStringArray("emails", adapter.getDatas().toArray(emails));
                    operate.execute(bundle);
                }
                break;
          default:
             break;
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
     * Runs on every edit, including the programmatic setText(""). It rebuilds the suggestions from
     * scratch, then notifies the adapter before showing the drop-down so the new entries appear.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String input = s.toString();
        autoAdapter.mList.clear();
        autoAddEmails(input);
        autoAdapter.notifyDataSetChanged();
        autoview.showDropDown();
    }

    /**
     * FinishCallback hook; this activity is passed to SendEmailOperate as both its arguments, and
     * this method closes the screen.
     */
    @Override
    public void doFinish()
    {
        super.finish();
    }
}
