/*
 * A three-column RecyclerView grid of photo or video entries that is either read-only or editable.
 * In edit mode the list ends with a placeholder entry whose themPath is "SELECT". Tapping it asks
 * the listener to pick a photo, and added files are inserted in front of it. initView must run
 * first, because it creates the adapter that every other method uses. The adapter binds each MFile
 * in convert, loading images with UImage and forwarding view, pick and delete taps to an
 * AdapterClickListener.
 */
package com.zh.tszj.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.zh.tszj.R;

import java.util.ArrayList;
import java.util.List;

public class MPhotoGridView extends RecyclerView {

    private PhotoGridViewAdapter listAdapter;
    private Context context;
    /**
     * Mirrors the adapter's read flag. addData uses it to decide whether a trailing SELECT entry
     * must stay last.
     */
    private boolean isRead = false;
    /**
     * Cap on the number of real files. The list may hold maxNum + 1 entries so that the SELECT
     * entry still fits.
     */
    private int maxNum = 3;


    public MPhotoGridView(Context context) {
        super(context);
        this.context = context;
    }

    public MPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * 初始化
     *
     * @param isRead 是否只读
     */
    public void initView(boolean isRead) {
        this.isRead = isRead;
        List<MFile> list = new ArrayList<>();

        listAdapter = new PhotoGridViewAdapter(list);
        // In edit mode the adapter hides positions >= maxIndex. With maxNum 3, the SELECT entry at
        // index 3 disappears once three photos are present.
        listAdapter.setMaxIndex(maxNum);
        listAdapter.setRead(isRead);
        if (!isRead) {
            // At first the SELECT entry is the only item, so every file added later lands before
            // it.
            listAdapter.addData(getNewMFile("SELECT"));
        }
        setLayoutManager(new GridLayoutManager(context, 3));

        setAdapter(listAdapter);
        setNestedScrollingEnabled(false);
        setHasFixedSize(true);
        setFocusable(false);
    }

    /**
     * Must be called after initView, since listAdapter is null until then.
     */
    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        listAdapter.setAdapterClickListener(adapterClickListener);
    }

    /**
     * 添加数据
     */
    public void addData(MFile item) {
        // Worked example in edit mode, starting from [SELECT]: each call inserts at size - 1,
        // giving [A, SELECT], then [A, B, SELECT], then [A, B, C, SELECT]. At size 4 further calls
        // are silently ignored. In read mode there is no SELECT entry and items are appended at
        // the end, so up to four are accepted.
        if (listAdapter.getData().size() < maxNum + 1) {
            if (isRead) listAdapter.addData(listAdapter.getData().size(), item);
            else listAdapter.addData(listAdapter.getData().size() - 1, item);
            listAdapter.notifyDataSetChanged();
        }
    }

    public void addData(String item) {
        addData(getNewMFile(item));
    }

    /**
     * 添加数据组
     */
    public void setListDatas(List<MFile> mFiles) {
        // Each element goes through addData, so entries past the cap are dropped without error.
        for (int i = 0; i < mFiles.size(); i++) {
            addData(mFiles.get(i));
        }
    }

    public void setListData(List<String> items) {
        for (int i = 0; i < items.size(); i++) {
            addData(getNewMFile(items.get(i)));
        }
    }

    /**
     * 删除某项
     */
    public boolean removeData(MFile item) {
        boolean isOk;
        // List.remove(Object) matches with equals, which MFile does not override, so only the same
        // instance is removed.
        isOk = listAdapter.getData().remove(item);
        listAdapter.notifyDataSetChanged();

        return isOk;
    }

    /**
     * 获取已添加的文件（不含选择按钮）
     */
    public List<MFile> getData() {
        // Every item's themPath must be non-null here. An MFile made by getNewMFile() without
        // arguments has a null themPath.
        List<MFile> items = listAdapter.getData();
        List<MFile> itemList = new ArrayList<>();

        for (MFile item : items) {
            if (!item.themPath.equals("SELECT")) itemList.add(item);
        }
        return itemList;
    }

    /**
     * 获取 MFile
     */
    public MFile getNewMFile() {
        // MFile is an inner class, so each instance needs an enclosing grid; these factories
        // supply it.
        return new MFile();
    }

    /**
     * Sets both themPath and path to the same string. That is also how the "SELECT" placeholder is
     * built.
     */
    public MFile getNewMFile(String item) {
        MFile mFile = new MFile();
        mFile.themPath = item;
        mFile.path = item;
        return mFile;
    }

    public class PhotoGridViewAdapter extends RCSingleAdapter<MFile, RCViewHolder> {

        private AdapterClickListener adapterClickListener;
        /**
         * These defaults hold only until initView, which replaces maxIndex with maxNum and sets
         * the read flag.
         */
        private int maxIndex = 9;
        private boolean isRead = true;

        public PhotoGridViewAdapter(@Nullable List<MFile> data) {
            super(R.layout.m_item_photo, data);
        }

        public void setMaxIndex(int maxIndex) {
            this.maxIndex = maxIndex;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

        @Override
        protected void convert(RCViewHolder helper, MFile item) {
            super.convert(helper, item);
            ImageView iv_photo = helper.getView(R.id.iv_photo);
            ImageView iv_close = helper.getView(R.id.iv_close);

            // Read mode shows every item without a close icon. A tap on the photo reports the item
            // and its position through lookPhoto.
            if (isRead) {
                showPath(item.themPath, iv_photo);
                iv_close.setVisibility(View.GONE);

                iv_photo.setOnClickListener(v -> {
                    if (adapterClickListener != null) {
                        adapterClickListener.lookPhoto(this, item, helper.getAdapterPosition());
                    }
                });
            } else {
                // Rows at or past maxIndex are hidden rather than removed.
                if (maxIndex <= helper.getAdapterPosition()) {
                    helper.itemView.setVisibility(GONE);
                } else {
                    helper.itemView.setVisibility(View.VISIBLE);
                    // Clears any image left over from a recycled row. The SELECT row loads nothing
                    // afterwards, so it stays transparent; other rows load their own image further
                    // down.
                    iv_photo.setImageResource(R.color.color_transparent);
                    iv_close.setVisibility(View.GONE);
                }
                // The SELECT row is recognised only by its themPath text, and the whole row, not
                // just the image, triggers checkPhoto.
                if (item.themPath.equals("SELECT")) {
                    helper.itemView.setOnClickListener(v -> {
                        if (adapterClickListener != null) adapterClickListener.checkPhoto(this);
                    });
                } else {
                    iv_photo.setOnClickListener(v -> {
                        if (adapterClickListener != null) {
                            // getAdapterPosition is read when the tap happens, so it reflects
                            // insertions or removals made after binding.
                            adapterClickListener.lookPhoto(this, item, helper.getAdapterPosition());
                        }
                    });
                    iv_close.setOnClickListener(v -> {
                        // The row leaves the adapter before delPhoto is called, so the listener
                        // already sees the list without it.
                        remove(helper.getAdapterPosition());
                        if (adapterClickListener != null) adapterClickListener.delPhoto(this, item);
                    });
                    UImage.getInstance().load(mContext, item.themPath, 0, iv_photo);
                    //判断是否是视频
                    if (!TextUtils.isEmpty(item.path) && item.path.endsWith(".mp4")) {
                        iv_close.setVisibility(View.VISIBLE);
                    } else {
                        iv_close.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        private void showPath(String path, ImageView iv_photo) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                UImage.getInstance().load(mContext, path, 0, iv_photo);
            } else {

                UImage.getInstance().load(mContext, path, 0, iv_photo);
            }
        }

        public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
            this.adapterClickListener = adapterClickListener;
        }

    }

    /**
     * Holder for one grid entry. themPath is what the grid displays and what marks the SELECT
     * placeholder, while path is checked for an .mp4 suffix during binding.
     */
    public class MFile {
        public int index;
        public String id;

        public String path;
        public String url;

        public String themPath;
        public String tag = "img";
        public int duration;
        public String suffix;
    }


    /**
     * checkPhoto fires from the SELECT row, lookPhoto from a photo tap, and delPhoto after a close
     * icon has removed its row.
     */
    public interface AdapterClickListener {
        /*选择图片*/
        void checkPhoto(PhotoGridViewAdapter adapter);

        //删除图片
        void delPhoto(PhotoGridViewAdapter adapter, MFile file);

        /*获取文件地址*/
        String getPath(MFile file);

        //查看图片
        void lookPhoto(PhotoGridViewAdapter adapter, MFile file, int adapterPosition);
    }

}
