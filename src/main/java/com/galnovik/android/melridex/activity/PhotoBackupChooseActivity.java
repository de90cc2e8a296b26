/*
 * Shows a two-column grid of albums from AlbumAdapter for choosing which ones to back up. Each tap
 * goes to adapter.click, the label is updated with how many albums are checked, and the bottom bar
 * is revealed.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.adapter.AlbumAdapter;
import com.galnovik.android.simiyunjsdx.R;

import java.util.List;

public class PhotoBackupChooseActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private TextView tvSelected;
    private GridView gv;
    private AlbumAdapter adapter;
    private View bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lw_activity_photo_backup_choose);
        bottom = findViewById(R.id.bottom);
        tvSelected = (TextView) findViewById(R.id.tvSelectedPhoto);
        gv = (GridView) findViewById(R.id.gv);
        adapter = new AlbumAdapter(this, 25);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        gv.setNumColumns(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.click(position);
        List<Integer> selectecd = adapter.getCheckedIndexs();
        tvSelected.setText(String.format("已选择（%d）相册", selectecd.size()));
        // Once shown, the bottom bar stays visible even if the selection drops back to zero.
        bottom.setVisibility(View.VISIBLE);
    }

}
