/*
 * Shows a list that accepts any object but only binds DownloadItem entries. For those, it fills
 * the cover, title, subtitle and borrow-time text from the item's fields and from its customerData
 * JSON, which Gson parses as either BookDownload or MagazineDownload. The holder field is shared
 * state: getView points it at the current row's holder before calling initJie, and the update
 * methods write into whichever holder is current, so they only make sense when called from inside
 * getView. The list comes from the constructor or from setInfo.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.xutils.BitmapUtils;

import java.util.List;

public class MyHighLightAdapter extends BaseAdapter {
    /**
     * mag adapter
     */
    private Context mContext;
    private String SDPATH = Environment.getExternalStorageDirectory()
            .toString();
    private String savaPicPath = SDPATH + "/LYyouyue/";
    private List<Object> magInfo = null;
    private ViewHolder holder;
    private int[] itemState;
    private BitmapUtils bitmapUtils;


    public MyHighLightAdapter(Context context,List<Object> magList) {
        magInfo =magList;
        mContext = context;
        // Loads cover images into the row's ImageView by URL.
        bitmapUtils = new BitmapUtils();

    }

    public List<Object> getmagInfo() {
        return magInfo;
    }

    /**
     * Replaces the list and zeroes one itemState slot per entry, but does not call
     * notifyDataSetChanged, so the caller must trigger the refresh.
     */
    public void setInfo(List<Object> magInfo) {
        this.magInfo = magInfo;
        itemState = new int[magInfo.size()];
        init();
    }


    private void init() {
        for (int i = 0; i < magInfo.size(); i++) {
            itemState[i] = 0;
        }

    }

    @Override
    public int getCount() {
        return magInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return magInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_highlight_tem, null);
            holder.mMagName = (TextView) convertView.findViewById(R.id.magshelf_tvMagName);
            holder.mCover = (ImageView) convertView.findViewById(R.id.magshelf_imageView_cover);
            holder.mSelectIcon = (ImageView) convertView.findViewById(R.id.magshelf_FileSelectIcon);
            holder.mMagPro = (TextView) convertView.findViewById(R.id.magshelf_tvMagProgress);
            holder.mtime = (TextView)convertView.findViewById(R.id.new_mags_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows holding any other type get no binding, so a recycled view keeps whatever it last
        // showed.
        Object object = magInfo.get(position);
        if(object instanceof DownloadItem){
            initJie((DownloadItem)object);
        }
        return convertView;
    }

    private void initJie(DownloadItem bean) {
        updateThubnails(bean);
        updateOthers(bean);
    }


    /**
     * thumbnail is a comma-separated list, and the first entry containing "-m" is chosen.
     * "a-s.jpg,a-m.jpg" gives "a-m.jpg", while "a.jpg,b.jpg" has no match, so the whole unsplit
     * string is displayed.
     */
    private void updateThubnails(DownloadItem downloadItem) {
        String thumbnail = downloadItem.thumbnail;
        String[] thumbnails = thumbnail.split(",");
        for (String t : thumbnails) {
            if (t.contains("-m")) {
                thumbnail = t;
                break;
            }
        }
        bitmapUtils.display(holder.mCover, thumbnail);
    }

    private void updateOthers(DownloadItem downloadItem) {
        String customerData = downloadItem.customerData;
        Gson gson = new Gson();
        boolean forever;
        int expiredDay = 0;
        String title;
        // Only the exact type "book" is parsed as BookDownload; any other type, including null, is
        // parsed as MagazineDownload.
        if("book".equals(downloadItem.type)){
            BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
            // The loan counts as permanent if either the row's expired day or the JSON expiredDay
            // is 0.
            forever = downloadItem.mExpiredDay == 0 || bookDownload.bookInfo.expiredDay == 0;
            // Remaining days come from the borrow date and the JSON expiredDay, and they matter
            // only when the loan is not permanent.
            expiredDay = TimeDateUtils.getExpiredDay(downloadItem.mBorrowDate, bookDownload.bookInfo.expiredDay);
            title = bookDownload.bookInfo.bookName;
            holder.mMagPro.setText(bookDownload.bookInfo.author+" 著");
        }else{

            MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
            forever = downloadItem.mExpiredDay == 0 || magazineDownload.magazine.expiredDay == 0;
            expiredDay = TimeDateUtils.getExpiredDay(downloadItem.mBorrowDate, magazineDownload.magazine.expiredDay);
            title = magazineDownload.magazine.magazineName;
            // The magazine subtitle is year and issue joined with fixed suffixes, for example year
            // 2015 and issue 3 give "2015年3期".
            holder.mMagPro.setText(magazineDownload.magazine.year + "年" + magazineDownload.magazine.issue + "期");
        }
        // There are three outcomes. A permanent loan shows a fixed string. A positive count is
        // formatted into the remaining-time string, so 3 shows 3 days. Zero or a negative count
        // shows the time-out string.
        if (forever) {
            holder.mtime.setText(R.string.borrow_time_remaining2);
        } else if (expiredDay > 0) {
            holder.mtime.setText(mContext.getString(R.string.borrow_time_remaining, expiredDay));
        } else {
            holder.mtime.setText(mContext.getString(R.string.borrow_time_out));
        }
        holder.mtime.setVisibility(View.VISIBLE);
        holder.mMagName.setText(title);
    }

    static class ViewHolder {
        private TextView mMagPro;
        private TextView mMagName;
        private ImageView mCover;
        private ImageView mSelectIcon;
        private TextView mtime;


    }

}
