/*
 * Feeds a RecyclerView of news rows. getItemViewType maps each NewsBean's show_type to a view-type
 * code, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder passes
 * the bean to that holder's setData. Every holder except ViewPagerVideoHolder extends TextHolder.
 * TextHolder.setData fills the title, counts, date, click navigation and delete checkbox, and a
 * subclass then adds images or swaps the click target. The adapter-wide isDel flag, toggled by
 * setDel, decides whether the checkboxes show, while each checkbox writes into its own bean's
 * isDel, which getDelList later collects. addData, setData and clearData each redraw the whole
 * list.
 */
package com.zh.tszj.activity.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.image.UImage;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UTimeUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsAudioActivity;
import com.zh.tszj.activity.news.NewsDetailsVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsWebActivity;
import com.zh.tszj.activity.news.model.NewsBean;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes that pass between getItemViewType and onCreateViewHolder; they need only
     * differ from one another, since they are used solely as keys.
     */
    int ITEM_TYPE_TEXT = 101;
    int ITEM_TYPE_TEXT_MULTIPLE_IMG = 102;
    int ITEM_TYPE_TEXT_SINGLE_IMG = 103;
    int ITEM_TYPE_TEXT_VIDEO_VIEWPAGER = 104;
    int ITEM_TYPE_TEXT_AUDIO = 105;
    int ITEM_TYPE_TEXT_VIDEO = 106;
    /**
     * Adapter-wide delete mode, read by every TextHolder bind; false hides all checkboxes.
     */
    private boolean isDel = false;
    /**
     * Used to start detail screens and load images; ViewPagerVideoHolder reaches it through the
     * outer instance.
     */
    Activity activity;
    List<NewsBean> dataList = new ArrayList<>();

    public HomeNewsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rebinding every row makes all checkboxes appear or disappear at once, because their
     * visibility is set only inside TextHolder.setData.
     */
    public void setDel(boolean isDel) {
        this.isDel = isDel;
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the beans whose isDel was set by their checkbox, leaving dataList
     * unchanged; with an empty dataList or no ticks it returns an empty list.
     */
    public List<NewsBean> getDelList() {
        List<NewsBean> list = new ArrayList<>();
        for (NewsBean item : dataList) {
            if (item.isDel) {
                list.add(item);
            }
        }
        return list;
    }


    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends, then redraws everything.
     */
    public void addData(List<NewsBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(List<NewsBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * Maps show_type 2 to single image, 3 to three images, 4 to video, 5 to audio and 6 to the
     * horizontal video strip; a null bean or any other value, such as 0 or 1, falls back to plain
     * text. For example, show_type 4 yields 106, which onCreateViewHolder turns into
     * item_news_text_video with a TextVideoHolder.
     */
    @Override
    public int getItemViewType(int position) {
        NewsBean bean = dataList.get(position);
        if (bean == null)
            return ITEM_TYPE_TEXT;
        Log.e("", "getItemViewType: " + JSON.toJSONString(bean));
        if (bean.show_type == 2) {
            return ITEM_TYPE_TEXT_SINGLE_IMG;
        } else if (bean.show_type == 3) {
            return ITEM_TYPE_TEXT_MULTIPLE_IMG;
        } else if (bean.show_type == 4) {
            return ITEM_TYPE_TEXT_VIDEO;
        } else if (bean.show_type == 5) {
            return ITEM_TYPE_TEXT_AUDIO;
        } else if (bean.show_type == 6) {
            return ITEM_TYPE_TEXT_VIDEO_VIEWPAGER;
        } else
            return ITEM_TYPE_TEXT;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_TEXT_VIDEO) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_text_video, parent, false);
            holder = new TextVideoHolder(activity, convertView);
        } else if (viewType == ITEM_TYPE_TEXT_AUDIO) {
            // Audio rows reuse the video layout; only the holder class differs, and with it the
            // screen opened on click.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_text_video, parent, false);
            holder = new TextAudioHolder(activity, convertView);
        } else if (viewType == ITEM_TYPE_TEXT_VIDEO_VIEWPAGER) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_text_viewpager_video2, parent, false);
            holder = new ViewPagerVideoHolder(activity, convertView);
        } else if (viewType == ITEM_TYPE_TEXT_MULTIPLE_IMG) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_text_multiple_img, parent, false);
            holder = new TextMultipleImgHolder(activity, convertView);
        } else if (viewType == ITEM_TYPE_TEXT_SINGLE_IMG) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_text_single_img, parent, false);
            holder = new TextSingleImgHolder(activity, convertView);
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_text, parent, false);
            holder = new TextHolder(activity, convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The subclass checks must run before the final cast, because the single-image,
        // multiple-image, video and audio holders are all TextHolders; ViewPagerVideoHolder is
        // not, so it needs its own branch ahead of the fallback.
        if (holder instanceof TextSingleImgHolder) {
            ((TextSingleImgHolder) holder).setData(dataList.get(position), position);
        } else if (holder instanceof TextMultipleImgHolder) {
            ((TextMultipleImgHolder) holder).setData(dataList.get(position), position);
        } else if (holder instanceof TextVideoHolder) {
            ((TextVideoHolder) holder).setData(dataList.get(position), position);
        } else if (holder instanceof TextAudioHolder) {
            ((TextAudioHolder) holder).setData(dataList.get(position), position);
        } else if (holder instanceof ViewPagerVideoHolder) {
            ((ViewPagerVideoHolder) holder).setData(dataList.get(position), position);
        } else
            ((TextHolder) holder).setData(dataList.get(position), position);

    }

    //-----------------------ViewHolder-----------------------
    public class TextHolder extends RecyclerView.ViewHolder {
        Activity activity;
        TextView tv_title;
        TextView tv_count_look;
        TextView tv_count_comment;
        TextView tv_date;
        LinearLayout layout_comment;
        CheckBox cb_del;

        public TextHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            tv_title = itemView.findViewById(R.id_2.tv_title);
            tv_count_look = itemView.findViewById(R.id_2.tv_count_look);
            tv_count_comment = itemView.findViewById(R.id_2.tv_count_comment);
            tv_date = itemView.findViewById(R.id_2.tv_date);
            layout_comment = itemView.findViewById(R.id_2.layout_comment);
            cb_del = itemView.findViewById(R.id_2.cb_del);
        }

        /**
         * A null bean binds nothing.
         */
        public void setData(NewsBean bean, int position) {
            if (bean == null)
                return;
            tv_title.setText("" + bean.title);
            // Joining each count to an empty string turns the number into text, and a fixed label
            // is then appended.
            tv_count_look.setText("" + bean.read_num + "浏览");
            tv_count_comment.setText("" + bean.comment_num + "评论");
            tv_date.setText(UTimeUtil.getTimeForFormat(bean.create_date, "yyyy-MM-dd HH:mm:ss"));
            // Linked articles hide the comment count; the VISIBLE branch restores it on a recycled
            // row that last held a link.
            if (bean.is_link == 1)
                tv_count_comment.setVisibility(View.GONE);
            else
                tv_count_comment.setVisibility(View.VISIBLE);
            // Subclasses call this method first and may then replace this listener, since a view
            // keeps only the last listener set.
            itemView.setOnClickListener(v -> {
                // A click that UButtonUtil.isFastClick flags is dropped without navigating.
                if (UButtonUtil.isFastClick()) {
                    return;
                }
                Intent intent;
                // A link row opens the web screen with link_url, and any other row opens the
                // article screen; both receive the bean id under ID.
                if (bean.is_link == 1) {
                    intent = new Intent(this.activity, NewsDetailsWebActivity.class);
                    intent.putExtra("link_url", bean.link_url);
                } else {
                    intent = new Intent(this.activity, NewsDetailsActivity.class);
                }
                intent.putExtra("ID", bean.id);
                this.activity.startActivity(intent);
            });

            // In delete mode each bind shows the bean's own isDel. The previous bind's listener is
            // detached first, so it cannot write this state into the bean it was bound to.
            cb_del.setOnCheckedChangeListener(null);
            if (isDel) {
                cb_del.setVisibility(View.VISIBLE);
                cb_del.setChecked(bean.isDel);
            } else {
                cb_del.setVisibility(View.GONE);
            }
            // This listener is attached after setChecked, so only user taps write back into the
            // bean, not the bind itself.
            cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
                bean.isDel = isChecked;
            });
        }
    }

    public class TextSingleImgHolder extends TextHolder {
        ImageView iv_img;

        public TextSingleImgHolder(Activity activity, View itemView) {
            super(activity, itemView);
            iv_img = itemView.findViewById(R.id_2.iv_img);
        }

        public void setData(NewsBean bean, int position) {
            super.setData(bean, position);
            // Only the first URL of showContentArr is shown; a null or empty list loads nothing.
            List<String> list = bean.showContentArr;
            if (list != null && list.size() > 0) {
                UImage.getInstance().load(activity, list.get(0), iv_img);
            }
        }
    }

    public class TextMultipleImgHolder extends TextHolder {
        ImageView iv_img1;
        ImageView iv_img2;
        ImageView iv_img3;
        /**
         * Lets setData fill the slots by index instead of naming each view.
         */
        List<ImageView> views;

        public TextMultipleImgHolder(Activity activity, View itemView) {
            super(activity, itemView);
            iv_img1 = itemView.findViewById(R.id_2.iv_img1);
            iv_img2 = itemView.findViewById(R.id_2.iv_img2);
            iv_img3 = itemView.findViewById(R.id_2.iv_img3);
            views = new ArrayList<>();
            views.add(iv_img1);
            views.add(iv_img2);
            views.add(iv_img3);
        }

        public void setData(NewsBean bean, int position) {
            super.setData(bean, position);
            List<String> list = bean.showContentArr;
            // INVISIBLE rather than GONE keeps the space of all three slots, so the row's layout
            // stays the same however many images arrive.
            for (ImageView imageView : views) imageView.setVisibility(View.INVISIBLE);
            if (list != null && list.size() > 0) {
                // Bounded by both sizes. For example, 5 URLs fill the three views, and 2 URLs fill
                // iv_img1 and iv_img2 and leave iv_img3 hidden, as a recycled row must not show
                // the pictures of the row it held before.
                for (int i = 0; i < list.size() && i < views.size(); i++) {
                    ImageView imageView = views.get(i);
                    UImage.getInstance().load(activity, list.get(i), imageView);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public class TextVideoHolder extends TextHolder {

        ImageView iv_video;
        ImageView iv_playStart;

        public TextVideoHolder(Activity activity, View itemView) {
            super(activity, itemView);
            iv_video = itemView.findViewById(R.id_2.iv_video);
            iv_playStart = itemView.findViewById(R.id_2.iv_playStart);
        }

        public void setData(NewsBean bean, int position) {
            super.setData(bean, position);
            // show_content is loaded as the cover picture.
            UImage.getInstance().load(activity, bean.show_content, iv_video);
            // Replaces the listener that TextHolder.setData just set, so video rows open the video
            // screen even when is_link is 1.
            itemView.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(this.activity, NewsDetailsVideoActivity.class);
                intent.putExtra("ID", bean.id);
                this.activity.startActivity(intent);
            });
        }
    }

    public class TextAudioHolder extends TextHolder {

        ImageView iv_video;
        ImageView iv_playStart;

        public TextAudioHolder(Activity activity, View itemView) {
            super(activity, itemView);
            iv_video = itemView.findViewById(R.id_2.iv_video);
            iv_playStart = itemView.findViewById(R.id_2.iv_playStart);
        }

        public void setData(NewsBean bean, int position) {
            super.setData(bean, position);
            UImage.getInstance().load(activity, bean.show_content, iv_video);
            // As in TextVideoHolder, this overrides the base click target, here with the audio
            // screen.
            itemView.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(this.activity, NewsDetailsAudioActivity.class);
                intent.putExtra("ID", bean.id);
                this.activity.startActivity(intent);
            });
        }
    }

    /*
      精彩小视频: a horizontal list of video covers
     */
    public class ViewPagerVideoHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_comment;
        TextView tv_title;

        /**
         * The activity argument is not stored; inflating and navigation use the outer adapter's
         * activity.
         */
        public ViewPagerVideoHolder(Activity activity, View itemView) {
            super(itemView);

            layout_comment = itemView.findViewById(R.id_2.layout_comment);
            tv_title = itemView.findViewById(R.id_2.tv_title);
        }

        public void setData(NewsBean bean, int position) {
            // The heading is fixed text; the bean's own title is not used.
            tv_title.setText("精彩小视频");
            // Clears the covers from the previous bind first; without this a recycled row would
            // stack old and new covers.
            layout_comment.removeAllViews();
            // A row read back from the offline cache has no videoList (the cache keeps plain
            // fields only), so it shows the heading alone.
            List<NewsBean> list = bean.videoList;
            if (list == null) {
                return;
            }
            // Adds one cover per videoList entry, in order. For a list of three, three views are
            // added, and tapping the second sends Index 1.
            for (int i = 0; i < list.size(); i++) {
                NewsBean itemBean = list.get(i);
                // Inflated with no parent, so the root's layout attributes are dropped and the
                // WRAP_CONTENT params from getLayoutPr apply on addView.
                View view = LayoutInflater.from(activity).inflate(R.layout.item_video_view, null, false);
                ImageView imageView = view.findViewById(R.id_2.iv_video);
                imageView.setAdjustViewBounds(true);
                TextView textView = view.findViewById(R.id_2.tv_video_title);
                textView.setText(itemBean.title);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                UImage.getInstance().load(activity, itemBean.show_content, imageView);
                // A copy of i, because the lambda can capture only effectively final locals.
                int finalI = i;
                imageView.setOnClickListener(v -> {
                    if (UButtonUtil.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(getAdapter().activity, NewsDetailsAllVideoActivity.class);
                    Bundle bd = new Bundle();
                    // The whole strip bean travels with the tapped index, so the detail screen
                    // receives every video plus which one was chosen.
                    bd.putSerializable("Bean", bean);
                    bd.putInt("Index", finalI);
                    intent.putExtras(bd);
                    getAdapter().activity.startActivity(intent);
                });
                layout_comment.addView(view, getLayoutPr());
                layout_comment.requestLayout();
            }
        }

        /**
         * Creates a fresh params object for each child, since each added view takes its own.
         */
        private LinearLayout.LayoutParams getLayoutPr() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Gives the lambdas the outer adapter, whose activity field this holder lacks.
         */
        private HomeNewsAdapter getAdapter() {
            return HomeNewsAdapter.this;
        }
    }
}
