/*
 * Backs a four-column grid of local media, getting each cell's thumbnail from ThumbnailUtil by the
 * entry's object path. Entries whose icon is "bt_avi" are taken as video frames and all others as
 * images. The cell side is computed on the first getView call and reused. When showAnima is on,
 * every drawn cell slides in from one of four random directions over one second. add and insert
 * change the list under mLock, then refresh unless notification is off. While collapsed the grid
 * reports eight cells.
 */
package com.galnovik.android.melridex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.ThumbnailUtil;
import com.galnovik.android.simiyunjsdx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.melridex.client.exception.MelridexException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhotoBackUpVideoAdapter extends BaseAdapter {
    /**
     * Backing entries. getList returns this same list.
     */
    private List<Details> list = new ArrayList<Details>();
    private Context cxt;

    private int imgWidth = -1;
    private boolean expand = false;
    private boolean mNotifyOnChange = true;
    /**
     * Lock taken by add and insert. clear changes the list without it.
     */
    private final Object mLock = new Object();
    private TranslateAnimation taLeft, taRight, taTop, taBlow;
    private boolean showAnima = false;

    public PhotoBackUpVideoAdapter(Context c) {
        cxt = c;
        InitAnima();
    }

    /**
     * Each one-second slide starts one parent size away and ends in place: taLeft starts from the
     * right, taRight from the left, taTop from below and taBlow from above. All cells share these
     * four instances.
     */
    private void InitAnima() {
        taLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        taRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        taTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        taBlow = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        taLeft.setDuration(1000);
        taRight.setDuration(1000);
        taTop.setDuration(1000);
        taBlow.setDuration(1000);
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View v, ViewGroup parent) {
        // Measured once. Example: 1080 px wide, 16 px padding per side and 8 px spacing give (1080
        // - 32 - 32) / 4 = 254 px. Outside a GridView a cell takes the full screen width.
        if (imgWidth == -1) {
            imgWidth = ((Activity) cxt).getWindowManager().getDefaultDisplay().getWidth();
            int padding = parent.getPaddingLeft() + parent.getPaddingRight();
            if (parent instanceof GridView) {
                padding += cxt.getResources().getDimensionPixelSize(R.dimen.lw_cloud_album_gridview_hor_spacing) * 4;
                imgWidth = (imgWidth - padding) / 4;
            }
        }
        View convertView = null;
        ViewHolder holder;
        // New cells store their holder in the view tag. Recycled cells read it back.
        if (v == null) {
            convertView = (((Activity) cxt).getLayoutInflater()).inflate(
                    R.layout.lw_photobackup_activity_photo_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.img = (ImageView) convertView.findViewById(R.id.lw_list_img);
        } else {
            convertView = v;
            holder = (ViewHolder) convertView.getTag();
        }
        // Resetting to the placeholder first lets a recycled cell drop its old picture when no
        // thumbnail comes back.
        holder.img.setImageResource(R.drawable.lw_img_default3);
        holder.img.getLayoutParams().width = imgWidth;
        holder.img.getLayoutParams().height = imgWidth;
        // Same as position < size. With an empty list size - 1 is -1, so every cell stays a
        // placeholder.
        if (position <= list.size() - 1) {
            Details info = list.get(position);
            Bitmap bitmap = null;
            // The match ignores case, so "BT_AVI" is also treated as video.
            if ("bt_avi".equalsIgnoreCase(info.getIcon())) {
                // Called synchronously inside getView, so each bind waits for the thumbnail.
                bitmap = ThumbnailUtil
                        .getVideoThumbnail(cxt, cxt.getContentResolver(), info.getObjectPath());
            } else {
                bitmap = ThumbnailUtil
                        .getImageThumbnail(cxt, cxt.getContentResolver(), info.getObjectPath());
            }

            // A null thumbnail leaves the placeholder in place.
            if (bitmap != null) {
                holder.img.setImageBitmap(bitmap);
            }
        }

        // Stops any slide still running on a recycled view before a new one may start.
        convertView.clearAnimation();
        if(showAnima){
            Random r = new Random();
            // nextInt(4) gives 0 to 3, each equally likely, one per direction. For example, 2
            // starts taTop, so the cell enters from below.
            int ran = r.nextInt(4);
            switch(ran){
                case 0:
                    convertView.startAnimation(taLeft);
                    break;
                case 1:
                    convertView.startAnimation(taRight);
                    break;
                case 2:
                    convertView.startAnimation(taTop);
                    break;
                case 3:
                    convertView.startAnimation(taBlow);
                    break;

            }
        }



        return convertView;
    }

    public void clear() {
        list.clear();
        // Runs without mLock. It refreshes only when notification is on.
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void add(Details info) {
        synchronized (mLock) {
            list.add(info);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(int pos, Details detail) {
        synchronized (mLock) {
            list.add(pos, detail);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public int getCount() {
        // Collapsed, the grid shows eight cells even with fewer entries, and the extra cells are
        // placeholders. setExpand doesn't refresh the view.
        return expand ? list.size() : 8;
    }

    public List<Details> getList() {
        return list;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isNotifyOnChange() {
        return mNotifyOnChange;
    }

    public void setNotifyOnChange(boolean mNotifyOnChange) {
        // With false, clear, add and insert leave the refresh to the caller.
        this.mNotifyOnChange = mNotifyOnChange;
    }

    public boolean isShowAnima() {
        return showAnima;
    }

    public void setShowAnima(boolean showAnima) {
        this.showAnima = showAnima;
    }

    private class ViewHolder {
        ImageView img;
    }

    /**
     * Loaded images are cached in memory and on disc.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * Loads the server thumbnail as a 128x128 JPEG when one exists and tags the view with its
     * link. On MelridexException the view keeps what it shows.
     */
    private void loadImageBackground(Details details, final ImageView imgView) {
        String path = "";
        if (details.isThumbExists()) {

            try {
                path = MelridexContext.mApi.thumbLink(details.getPath(),
                        details.getVersion(), ThumbSize.ICON_128x128,
                        ThumbFormat.JPEG);

                // Tags the view with the link it is loading.
                imgView.setTag(path);

                ImageLoader.getInstance().displayImage(path, imgView, options);

            } catch (MelridexException e) {
                e.printStackTrace();
            }
        }
    }
}
