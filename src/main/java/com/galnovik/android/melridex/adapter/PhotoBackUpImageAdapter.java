/*
 * Backs a four-column photo grid with a list of Details, drawing each cell as a square placeholder
 * and, when the entry has a server thumbnail, fetching a 128x128 JPEG through the API link and the
 * shared image loader. The cell side is computed on the first getView call and reused for every
 * later cell. add, remove and insert change the list while holding the adapter's own lock, then
 * refresh the view unless notification is switched off. clear does the same without the lock.
 * While collapsed the grid reports eight cells, whatever the list holds.
 */
package com.galnovik.android.melridex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.simiyunjsdx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.melridex.client.exception.MelridexException;

import java.util.ArrayList;
import java.util.List;

public class PhotoBackUpImageAdapter extends BaseAdapter {
    /**
     * Backing entries. getList hands out this same list, so changes made through it skip the
     * notify logic.
     */
    private List<Details> list = new ArrayList<Details>();
    private Context cxt;

    /**
     * Cell side in pixels. -1 means not measured yet, and getView checks for it.
     */
    private int imgWidth = -1;
    private boolean expand = false;
    private boolean mNotifyOnChange = true;
    private TranslateAnimation taLeft, taRight, taTop, taBlow;
    private boolean showAnima = false;

    public PhotoBackUpImageAdapter(Context c) {
        cxt = c;
        InitAnima();
    }

    /**
     * Each slide lasts one second and moves a view back to its place from one parent size away:
     * taLeft starts one parent width to the right, taRight one width to the left, taTop one parent
     * height below and taBlow one height above.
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

    public boolean hasDetails(Details detail) {
        return list.contains(detail);
    }

    public View getView(int position, View v, ViewGroup parent) {
        // Measured once, so later size changes don't resize cells. Example: a 1080 px screen with
        // 16 px padding on each side and 8 px spacing gives (1080 - 32 - 32) / 4 = 254 px per
        // cell. Outside a GridView a cell takes the full screen width.
        if (imgWidth == -1) {
            // cxt must be an Activity, or this cast and the inflater cast below throw
            // ClassCastException.
            imgWidth = ((Activity) cxt).getWindowManager().getDefaultDisplay().getWidth();
            int padding = parent.getPaddingLeft() + parent.getPaddingRight();
            if (parent instanceof GridView) {
                padding += cxt.getResources().getDimensionPixelSize(R.dimen.lw_cloud_album_gridview_hor_spacing) * 4;
                imgWidth = (imgWidth - padding) / 4;
            }
        }
        View convertView = null;
        ViewHolder holder;
        // New cells inflate the item layout and keep their holder in the view tag. Recycled cells
        // take the holder back from that tag.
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
        // Resetting to the placeholder first stops a recycled cell from keeping the previous
        // entry's picture when nothing new loads.
        holder.img.setImageResource(R.drawable.lw_img_default3);
        holder.img.getLayoutParams().width = imgWidth;
        holder.img.getLayoutParams().height = imgWidth;
        holder.img.setTag(position);//非常重要，否则图片会乱掉位置。
        // Positions past the end of the list keep the placeholder. While collapsed these can
        // occur, because getCount stays at eight. Entries without a path also keep it.
        if (position < list.size() && list.get(position).getPath() != null) {
            loadImageBackground(list.get(position), holder.img);
        }

        return convertView;
    }

    public void clear() {
        list.clear();
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * The lock covers only the list change. notifyDataSetChanged runs after it is released.
     */
    public void add(Details object) {
        synchronized (this) {
            list.add(object);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void remove(Details detail) {
        synchronized (this) {
            list.remove(detail);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void insert(int pos, Details object) {
        synchronized (this) {
            list.add(pos, object);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public int getCount() {
        // Collapsed, three entries still give eight cells, and cells 3 to 7 stay placeholders.
        // Expanded, there is one cell per entry. setExpand doesn't refresh, so the new count
        // appears on the next notify.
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

    /**
     * With false, clear, add, remove and insert leave the refresh to the caller.
     */
    public void setNotifyOnChange(boolean mNotifyOnChange) {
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
     * Thumbnails are cached in memory and on disc, so a cell drawn again doesn't refetch.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * Only entries that have a server thumbnail are loaded, as a 128x128 JPEG link. On
     * MelridexException the placeholder stays.
     */
    private void loadImageBackground(Details details, final ImageView imgView) {
        String path = "";
        if (details.isThumbExists()) {
            try {
                path = MelridexContext.mApi.thumbLink(details.getPath(),
                        details.getVersion(), ThumbSize.ICON_128x128,
                        ThumbFormat.JPEG);

                // This replaces the position tag set in getView with the thumbnail link.
                imgView.setTag(path);

                ImageLoader.getInstance().displayImage(path, imgView, options);

            } catch (MelridexException e) {
                e.printStackTrace();
            }
        }
    }
}
