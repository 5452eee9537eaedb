/*
 * Shows forum posts in a RecyclerView, using one of four row layouts per post based on its type
 * and image count, and wires each row's like, comment, share, full-text, preview, profile and
 * delete-checkbox controls. getItemViewType picks a layout constant, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder passes the bean at that position to the holder's
 * setData. setData fills the views and attaches listeners that capture that bean. All rows share
 * the adapter's context, share helper and isDel flag, and both setDel and setDatas rebind every
 * row. Delete selection is stored on the beans themselves, so getDelList reads it back from the
 * current list.
 */
package com.zh.tszj.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.NoScrollGridView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.VideoPlayActivity;
import com.zh.tszj.activity.forum.activity.WebDetailsActivity;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.forum.dialog.ForumCommentDialog;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.dialog.SureDialog;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;
import com.zh.tszj.wxapi.WXShareUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder to choose a
     * layout and holder class.
     */
    public final int SINGLE = 1;
    public final int MANY = 2;
    public final int RECOMMEND = 3;
    public final int VIDEO = 4;
    public final int WEB = 5;
    /**
     * Collapsed height of post text, in lines, which also decides when the full-text button is
     * offered.
     */
    private static final int LINES = 6;
    /**
     * When true, every bound row shows its delete checkbox; it changes only through setDel.
     */
    private boolean isDel = false;

    /**
     * Backing list held by reference, not copied, so getItemCount and every bind index straight
     * into whatever list the caller passed last.
     */
    List<ForumItemBean> forumItemBeans;
    Context context;
    /**
     * One share helper for all rows; share overwrites its fields before each send, so no post's
     * data carries over.
     */
    WXShareUtils shareUtils;
    LayoutInflater inflater;

    /**
     * Rebinds every row so each checkbox picks up the new visibility. Each box shows its item's
     * flag.
     */
    public void setDel(boolean del) {
        isDel = del;
        notifyDataSetChanged();
    }

    /**
     * Returns the beans whose isDel flag the row checkboxes set, in list order, or an empty list
     * when none are ticked. The flag lives on the bean rather than the row, so ticks on rows
     * scrolled off screen are still counted.
     */
    public List<ForumItemBean> getDelList(){
        List<ForumItemBean> delList = new ArrayList<>();
        for (ForumItemBean forumItemBean : forumItemBeans) {
            if (forumItemBean.isDel) {
                delList.add(forumItemBean);
            }
        }
        return delList;
    }

    /**
     * The context must be a BaseActivity because the share helper is built from it, and dianZan
     * later casts it to Activity for its network callback.
     */
    public ForumAdapter(List<ForumItemBean> forumItemBeans, Context context) {
        this.forumItemBeans = forumItemBeans;
        this.context = context;
        inflater = LayoutInflater.from(context);
        shareUtils = new WXShareUtils((BaseActivity) context);
    }

    /**
     * Replaces the list reference and rebinds every row; isDel is left as it is, so delete mode
     * survives a data swap.
     */
    public void setDatas(List<ForumItemBean> forumItemBeans) {
        this.forumItemBeans = forumItemBeans;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Stays null for any type code other than the four handled below.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (type == SINGLE) {
            view = inflater.inflate(R.layout.layout_forum_single_item, viewGroup, false);
            holder = new SingleImgViewHolder(view);
        } else if (type == MANY) {
            view = inflater.inflate(R.layout.layout_forum_many_item, viewGroup, false);
            holder = new ManyImgViewHolder(view);
        } else if (type == VIDEO) {
            view = inflater.inflate(R.layout.layout_forum_video_item, viewGroup, false);
            holder = new VideoViewHolder(view);
        } else if (type == WEB) {
            view = inflater.inflate(R.layout.layout_forum_web_item, viewGroup, false);
            holder = new WebViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder's class rather than the view type; each branch binds the bean
        // at the same position.
        if (viewHolder instanceof SingleImgViewHolder) {
            ((SingleImgViewHolder) viewHolder).setData(forumItemBeans.get(i));
        } else if (viewHolder instanceof ManyImgViewHolder) {
            ((ManyImgViewHolder) viewHolder).setData(forumItemBeans.get(i));
        } else if (viewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) viewHolder).setData(forumItemBeans.get(i));
        } else if (viewHolder instanceof WebViewHolder) {
            ((WebViewHolder) viewHolder).setData(forumItemBeans.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return forumItemBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an image post: exactly one URL gives SINGLE, and any other count (0, 2, 9)
        // gives MANY, so getImg_urls must be non-null for type 1. Type 2 gives VIDEO, and every
        // other type, 3 included, falls through to WEB.
        if (1 == forumItemBeans.get(position).getType()) {
            if (forumItemBeans.get(position).getImg_urls().size() == 1) {
                return SINGLE;
            } else {
                return MANY;
            }
        } else if (2 == forumItemBeans.get(position).getType()) {
            return VIDEO;
        } else {
            return WEB;
        }
    }

    /**
     * Row for an image post with a single picture; tapping the picture opens the preview screen at
     * index 0.
     */
    public class SingleImgViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rimg_photo;
        TextView txt_name;
        TextView txt_time;
        TextView txt_concern;
        TextView txt_content;
        TextView txt_share;
        TextView txt_pinglun;
        TextView txt_zan;
        ImageView img_content;
        TextView txt_open;
        CheckBox cb_del;
        LinearLayout ll_user;

        public SingleImgViewHolder(@NonNull View itemView) {
            super(itemView);
            rimg_photo = itemView.findViewById(R.id.rimg_photo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_concern = itemView.findViewById(R.id.txt_concern);
            txt_content = itemView.findViewById(R.id.txt_content);
            txt_share = itemView.findViewById(R.id.txt_share);
            txt_pinglun = itemView.findViewById(R.id.txt_pinglun);
            txt_zan = itemView.findViewById(R.id.txt_zan);
            img_content = itemView.findViewById(R.id.img_content);
            txt_open = itemView.findViewById(R.id.txt_open);
            cb_del = itemView.findViewById(R.id.cb_del);
            ll_user = itemView.findViewById(R.id.ll_user);
        }

        public void setData(ForumItemBean itemBean) {
            // The avatar and the post picture both load from the bean; this row takes its picture
            // from getImg_url, not from the URL list.
            UImage.getInstance().load(context, itemBean.getAvatar(), rimg_photo);
            UImage.getInstance().load(context, itemBean.getImg_url(), img_content);
            txt_name.setText(itemBean.getNikename());
            txt_time.setText(itemBean.getCreate_time());
            txt_content.setText(itemBean.getContent());
            // The counts are ints turned into strings by concatenation, since TextView.setText
            // with a bare int would treat it as a string resource id.
            txt_share.setText(itemBean.getShare_count() + "");
            txt_pinglun.setText(itemBean.getComment_count() + "");
            txt_zan.setText(itemBean.getLike_count() + "");
            // A reused row starts collapsed, whatever the post it showed before was.
            txt_content.setMaxLines(LINES);
            txt_open.setText("全文");

            //评论
            txt_pinglun.setOnClickListener(v -> {
                // Each tap builds a new comment dialog for this bean.
                ForumCommentDialog forumCommentDialog = new ForumCommentDialog(context, itemBean);
                forumCommentDialog.show();
            });
            //点赞
            if (itemBean.getIs_praise() == 0) {
                // An is_praise of 0 marks the post as already liked and shows the red icon; any
                // other value shows the plain icon.
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                // setCompoundDrawables draws nothing without bounds, so the drawable is sized to
                // its own minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            }
            // The like handler gets this row's counter view so it can update the icon and count in
            // place when the request succeeds.
            txt_zan.setOnClickListener(v -> dianZan(txt_zan, itemBean));
            //分享
            txt_share.setOnClickListener(v -> share(itemBean));
            //全文
            if (txt_content.getLineCount() <= LINES) {
                // Before layout the line count may not yet reflect the new text, so this is only a
                // first setting; the posted check below has the final say.
                txt_open.setVisibility(View.GONE);
            } else {
                txt_open.setVisibility(View.VISIBLE);
            }
            // Posting defers the check until after layout, when getLayout is available. A non-zero
            // ellipsis count on the last visible line means the text was cut at LINES lines, so
            // the expand button is shown.
            txt_content.post(() -> {
                if (txt_content.getLayout().getEllipsisCount(txt_content.getLineCount() - 1) > 0) {
                    txt_open.setVisibility(View.VISIBLE);
                } else {
                    txt_open.setVisibility(View.GONE);
                }
            });
            // Each tap rereads the current layout. While the last line is ellipsized, it lifts the
            // height limit and switches the label to collapse; otherwise it restores the LINES
            // limit and the full-text label.
            txt_open.setOnClickListener(v -> {
                if (txt_content.getLayout().getEllipsisCount(txt_content.getLineCount() - 1) > 0) {
                    //全文
                    txt_content.setMaxHeight(Integer.MAX_VALUE);
                    txt_open.setText("收起");
                } else {
                    txt_open.setText("全文");
                    txt_content.setMaxLines(LINES);
                }
            });
            //大图
            List<GalleryPhotoModel> mGroups = new ArrayList<>();
            // A one-entry list for the preview screen, built at bind time and captured by the
            // click listener below.
            mGroups.add(new GalleryPhotoModel(itemBean.getImg_url()));
            img_content.setOnClickListener(v -> {
                // isFastClick drops a rapid second tap, so one touch never opens two preview
                // screens.
                if (UButtonUtil.isFastClick()) return;
                // The tapped image view goes to the preview through a static field, not through
                // the intent.
                PreviewActivity.clickImg = img_content;
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("position", 0);
                // The cast lets the list travel in the intent as a Serializable extra, next to the
                // start index.
                intent.putExtra("resourceList", (Serializable) mGroups);
                context.startActivity(intent);
            });
            //删除
            if (isDel) {
                // Visibility follows the adapter-wide isDel flag, not the item's own tick.
                cb_del.setVisibility(View.VISIBLE);
            } else {
                cb_del.setVisibility(View.GONE);
            }
            // The box shows this item's flag. The previous item's listener is dropped first, so
            // setting the box never writes into the item this row showed before.
            cb_del.setOnCheckedChangeListener(null);
            cb_del.setChecked(itemBean.isDel);
            cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Ticking writes straight onto the bean, which is what getDelList later scans.
                itemBean.isDel = isChecked;
            });
            //个人主页
            ll_user.setOnClickListener(v -> {
                // Opens the poster's profile screen, passing the bean's user id under userId.
                if (UButtonUtil.isFastClick()) return;
                Intent intent = new Intent(context, PersonalHomepageActivity.class);
                intent.putExtra("userId", itemBean.getUser_id());
                context.startActivity(intent);
            });
        }
    }

    /**
     * Row for image posts whose URL list does not hold exactly one entry; the pictures sit in a
     * nested grid, and each opens the preview at its own index.
     */
    public class ManyImgViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rimg_photo;
        TextView txt_name;
        TextView txt_time;
        TextView txt_concern;
        TextView txt_content;
        TextView txt_share;
        TextView txt_pinglun;
        TextView txt_zan;
        NoScrollGridView gridView;
        TextView txt_open;
        CheckBox cb_del;
        LinearLayout ll_user;


        public ManyImgViewHolder(@NonNull View itemView) {
            super(itemView);
            rimg_photo = itemView.findViewById(R.id.rimg_photo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_concern = itemView.findViewById(R.id.txt_concern);
            txt_content = itemView.findViewById(R.id.txt_content);
            txt_share = itemView.findViewById(R.id.txt_share);
            txt_pinglun = itemView.findViewById(R.id.txt_pinglun);
            txt_zan = itemView.findViewById(R.id.txt_zan);
            gridView = itemView.findViewById(R.id.gridView);
            txt_open = itemView.findViewById(R.id.txt_open);
            cb_del = itemView.findViewById(R.id.cb_del);
            ll_user = itemView.findViewById(R.id.ll_user);
        }

        public void setData(ForumItemBean itemBean) {
            UImage.getInstance().load(context, itemBean.getAvatar(), rimg_photo);
            txt_name.setText(itemBean.getNikename());
            txt_time.setText(itemBean.getCreate_time());
            txt_content.setText(itemBean.getContent());
            txt_share.setText(itemBean.getShare_count() + "");
            txt_pinglun.setText(itemBean.getComment_count() + "");
            txt_zan.setText(itemBean.getLike_count() + "");
            // Resets the collapsed state for reused rows, as the single-image row does.
            txt_content.setMaxLines(LINES);
            txt_open.setText("全文");

            //评论
            txt_pinglun.setOnClickListener(v -> {
                ForumCommentDialog forumCommentDialog = new ForumCommentDialog(context, itemBean);
                forumCommentDialog.show();
            });

            // A new grid adapter is made on every bind, so the grid shows this bean's URLs and
            // never the previous item's.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(context, itemBean);
            gridView.setAdapter(gridViewAdapter);

            //点赞
            if (itemBean.getIs_praise() == 0) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            }
            txt_zan.setOnClickListener(v -> dianZan(txt_zan, itemBean));
            //分享
            txt_share.setOnClickListener(v -> share(itemBean));
            //全文
            txt_content.post(() -> {
                // Same posted ellipsis check as the single-image row. This row has no pre-layout
                // check, so the button keeps its old visibility until the posted check runs.
                if (txt_content.getLayout().getEllipsisCount(txt_content.getLineCount() - 1) > 0) {
                    txt_open.setVisibility(View.VISIBLE);
                } else {
                    txt_open.setVisibility(View.GONE);
                }
            });
            txt_open.setOnClickListener(v -> {
                if (txt_content.getLayout().getEllipsisCount(txt_content.getLineCount() - 1) > 0) {
                    //全文
                    txt_content.setMaxHeight(Integer.MAX_VALUE);
                    txt_open.setText("收起");
                } else {
                    txt_open.setText("全文");
                    txt_content.setMaxLines(LINES);
                }
            });
            //大图
            List<GalleryPhotoModel> mGroups = new ArrayList<>();
            // One preview entry per URL, in the same order as the grid, so a grid position points
            // to the same picture in the preview.
            for (String url : itemBean.getImg_urls()) {
                mGroups.add(new GalleryPhotoModel(url));
            }
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                if (UButtonUtil.isFastClick()) return;
                // The clicked cell's image is found by the id that GridViewAdapter's cell layout
                // uses for its image view.
                PreviewActivity.clickImg = view.findViewById(R.id.img_add);
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("resourceList", (Serializable) mGroups);
                context.startActivity(intent);
            });
            //删除
            if (isDel) {
                cb_del.setVisibility(View.VISIBLE);
            } else {
                cb_del.setVisibility(View.GONE);
            }
            cb_del.setOnCheckedChangeListener(null);
            cb_del.setChecked(itemBean.isDel);
            cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
                itemBean.isDel = isChecked;
            });
            //个人主页
            ll_user.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) return;
                Intent intent = new Intent(context, PersonalHomepageActivity.class);
                intent.putExtra("userId", itemBean.getUser_id());
                context.startActivity(intent);
            });
        }

    }

    /**
     * Row for type 2 posts: a cover image loaded from getImg_url, with a play button that opens
     * the player.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rimg_photo;
        TextView txt_name;
        TextView txt_time;
        TextView txt_concern;
        TextView txt_content;
        TextView txt_share;
        TextView txt_pinglun;
        TextView txt_zan;
        ImageView img_video;
        ImageView img_play;
        TextView txt_open;
        CheckBox cb_del;
        LinearLayout ll_user;


        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            rimg_photo = itemView.findViewById(R.id.rimg_photo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_concern = itemView.findViewById(R.id.txt_concern);
            txt_content = itemView.findViewById(R.id.txt_content);
            txt_share = itemView.findViewById(R.id.txt_share);
            txt_pinglun = itemView.findViewById(R.id.txt_pinglun);
            txt_zan = itemView.findViewById(R.id.txt_zan);
            img_video = itemView.findViewById(R.id.img_video);
            img_play = itemView.findViewById(R.id.img_play);
            txt_open = itemView.findViewById(R.id.txt_open);
            cb_del = itemView.findViewById(R.id.cb_del);
            ll_user = itemView.findViewById(R.id.ll_user);
        }

        public void setData(ForumItemBean itemBean) {
            UImage.getInstance().load(context, itemBean.getAvatar(), rimg_photo);
            // The video's cover comes from the bean's single image URL.
            UImage.getInstance().load(context, itemBean.getImg_url(), img_video);
            txt_name.setText(itemBean.getNikename());
            txt_time.setText(itemBean.getCreate_time());
            txt_content.setText(itemBean.getContent());
            txt_share.setText(itemBean.getShare_count() + "");
            txt_pinglun.setText(itemBean.getComment_count() + "");
            txt_zan.setText(itemBean.getLike_count() + "");
            // Reused rows start collapsed, like the other text rows.
            txt_content.setMaxLines(LINES);
            txt_open.setText("全文");
            //评论
            txt_pinglun.setOnClickListener(v -> {
                ForumCommentDialog forumCommentDialog = new ForumCommentDialog(context, itemBean);
                forumCommentDialog.show();
            });
            //点赞
            if (itemBean.getIs_praise() == 0) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            }
            txt_zan.setOnClickListener(v -> dianZan(txt_zan, itemBean));
            //分享
            txt_share.setOnClickListener(v -> share(itemBean));
            //全文
            txt_content.post(() -> {
                if (txt_content.getLayout().getEllipsisCount(txt_content.getLineCount() - 1) > 0) {
                    txt_open.setVisibility(View.VISIBLE);
                } else {
                    txt_open.setVisibility(View.GONE);
                }
            });
            txt_open.setOnClickListener(v -> {
                if (txt_content.getLayout().getEllipsisCount(txt_content.getLineCount() - 1) > 0) {
                    //全文
                    txt_content.setMaxHeight(Integer.MAX_VALUE);
                    txt_open.setText("收起");
                } else {
                    txt_open.setText("全文");
                    txt_content.setMaxLines(LINES);
                }
            });
            //播放
            img_play.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) return;
                Intent intent = new Intent(context, VideoPlayActivity.class);
                // The whole bean goes into the intent, which compiles only because ForumItemBean
                // is Serializable or Parcelable.
                intent.putExtra("videoItem", itemBean);
                context.startActivity(intent);
            });
            //删除
            if (isDel) {
                cb_del.setVisibility(View.VISIBLE);
            } else {
                cb_del.setVisibility(View.GONE);
            }
            cb_del.setOnCheckedChangeListener(null);
            cb_del.setChecked(itemBean.isDel);
            cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
                itemBean.isDel = isChecked;
            });
            //个人主页
            ll_user.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) return;
                Intent intent = new Intent(context, PersonalHomepageActivity.class);
                intent.putExtra("userId", itemBean.getUser_id());
                context.startActivity(intent);
            });
        }

    }

    /**
     * Row for every post type other than 1 and 2: a title and cover that link to the web detail
     * screen, with no body text and no full-text toggle.
     */
    public class WebViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView rimg_photo;
        TextView txt_name;
        TextView txt_time;
        TextView txt_concern;
        TextView txt_title;
        LinearLayout ll_link;
        ImageView img_cover;
        TextView txt_share;
        TextView txt_pinglun;
        TextView txt_zan;
        CheckBox cb_del;
        LinearLayout ll_user;

        public WebViewHolder(@NonNull View itemView) {
            super(itemView);
            rimg_photo = itemView.findViewById(R.id.rimg_photo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_concern = itemView.findViewById(R.id.txt_concern);
            txt_title = itemView.findViewById(R.id.txt_title);
            ll_link = itemView.findViewById(R.id.ll_link);
            img_cover = itemView.findViewById(R.id.img_cover);
            txt_share = itemView.findViewById(R.id.txt_share);
            txt_pinglun = itemView.findViewById(R.id.txt_pinglun);
            txt_zan = itemView.findViewById(R.id.txt_zan);
            cb_del = itemView.findViewById(R.id.cb_del);
            ll_user = itemView.findViewById(R.id.ll_user);
        }

        public void setData(ForumItemBean itemBean) {
            UImage.getInstance().load(context, itemBean.getAvatar(), rimg_photo);
            UImage.getInstance().load(context, itemBean.getImg_url(), img_cover);
            // The title, not the content, is the visible text of this row.
            txt_title.setText(itemBean.getTitle());
            txt_name.setText(itemBean.getNikename());
            txt_time.setText(itemBean.getCreate_time());
            txt_share.setText(itemBean.getShare_count() + "");
            txt_pinglun.setText(itemBean.getComment_count() + "");
            txt_zan.setText(itemBean.getLike_count() + "");

            //评论
            txt_pinglun.setOnClickListener(v -> {
                ForumCommentDialog forumCommentDialog = new ForumCommentDialog(context, itemBean);
                forumCommentDialog.show();
            });
            //点赞
            if (itemBean.getIs_praise() == 0) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_zan.setCompoundDrawables(drawable, null, null, null);
            }
            txt_zan.setOnClickListener(v -> dianZan(txt_zan, itemBean));
            //分享
            txt_share.setOnClickListener(v -> share(itemBean));
            // Tapping the link block opens the detail screen with the whole bean in the intent; a
            // rapid second tap is ignored.
            ll_link.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) return;
                Intent intent = new Intent(context, WebDetailsActivity.class);
                intent.putExtra("webItem", itemBean);
                context.startActivity(intent);
            });
            //删除
            if (isDel) {
                cb_del.setVisibility(View.VISIBLE);
            } else {
                cb_del.setVisibility(View.GONE);
            }
            cb_del.setOnCheckedChangeListener(null);
            cb_del.setChecked(itemBean.isDel);
            cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
                itemBean.isDel = isChecked;
            });
            //个人主页
            ll_user.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) return;
                Intent intent = new Intent(context, PersonalHomepageActivity.class);
                intent.putExtra("userId", itemBean.getUser_id());
                context.startActivity(intent);
            });
        }

    }

    /**
     * Feeds the image grid from the bean's URL list. The superclass gets resource 0 because
     * getView inflates its own layout, and getItem and getCount read the URL list rather than
     * ArrayAdapter's own storage, which stays empty.
     */
    private class GridViewAdapter extends ArrayAdapter<String> {

        List<String> imgUrls;

        public GridViewAdapter(@NonNull Context context, ForumItemBean itemBean) {
            super(context, 0);
            // Holds the bean's list by reference, so the count and items follow that list.
            imgUrls = itemBean.getImg_urls();
        }

        @Override
        public String getItem(int position) {
            return imgUrls.get(position);
        }

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh cell is inflated on each call, and with a null root the layout's own root
            // params are not applied.
            View item_view = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_img, null);
            ImageView img_add = item_view.findViewById(R.id.img_add);
            // context here is ForumAdapter's field, the same Context this adapter was built with.
            UImage.getInstance().load(context, imgUrls.get(position), img_add);
            return item_view;
        }
    }

    /**
     * Sends one like for a post and, when the server accepts it, updates the given counter view. A
     * logged-out user gets a dialog that leads to login, and a post whose is_praise is already 0
     * only shows a toast and sends nothing. The view stays disabled while the request is in
     * flight, so repeat taps are ignored, and every outcome enables it again.
     */
    private void dianZan(TextView txt_zan, ForumItemBean itemBean) {
        if (CacheData.getIsLogin()) {
            if (itemBean.getIs_praise() == 0) {
                UToastUtil.showToastShort("亲，您已经点过赞了");
                return;
            }
            txt_zan.setEnabled(false);
            // The request carries the post id and the cached token, and the callback receives the
            // context as an Activity.
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postLike(itemBean.getId(), CacheData.getToken()), new ResultDataCallback((Activity) context, false) {
                @Override
                public void onResult(ResultBean result, String warn) {
                    // State 1 is success. The bean is set to is_praise 0, so the red icon and the
                    // already-liked check hold on later binds.
                    if (result.state == 1) {
                        UToastUtil.showToastShort("点赞成功");
                        itemBean.setIs_praise(0);
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        txt_zan.setCompoundDrawables(drawable, null, null, null);
                        // The bean keeps the new count (5 becomes 6), so a later rebind shows it.
                        itemBean.setLike_count(itemBean.getLike_count() + 1);
                        txt_zan.setText("" + itemBean.getLike_count());
                        txt_zan.setEnabled(true);
                    } else if (result.state == 101) {
                        txt_zan.setEnabled(true);
                        Intent intent = new Intent(context, LoginMain.class);
                        context.startActivity(intent);
                    } else {
                        // Any other state shows the server's message and leaves the count
                        // unchanged.
                        txt_zan.setEnabled(true);
                        UToastUtil.showToastShort(result.msg);
                    }
                }

                @Override
                public void onFail(String error) {
                    // The base handler runs first, then the button is enabled again and the error
                    // text is shown.
                    super.onFail(error);
                    txt_zan.setEnabled(true);
                    UToastUtil.showToastShort(error);
                }
            });
        } else {
            // When not logged in, confirm opens login and closes the dialog; cancel only closes
            // it.
            SureDialog sureDialog = new SureDialog(context);
            sureDialog.setContent("请先登录账号");
            sureDialog.setSureListener(v -> {
                Intent intent = new Intent(context, LoginMain.class);
                context.startActivity(intent);
                sureDialog.dismiss();
            });
            sureDialog.setCancelListener(v -> sureDialog.dismiss());
            sureDialog.show();
        }
    }

    /**
     * Fills the shared helper with this post's title, link and description, sends the share, and
     * then stores the post id under ForumShareId in CacheData.
     */
    public void share(ForumItemBean itemBean) {
        int type = itemBean.getType();
        // The share title is the poster's nickname plus a fixed suffix.
        String title = itemBean.getNikename() + "的圈子";
        // The link is the configured web base URL followed by circle_share with the post id, so id
        // 42 gives that base plus circle_share?id=42.
        String url = String.format(CacheConfig.getUrl_web() + "circle_share?id=%s", itemBean.getId());

        shareUtils.title = title;
        shareUtils.shareIcon = "";
        shareUtils.webpageUrl = url;

        String description;
        // Type 3 posts are described by their title, all other types by their body text.
        if (3 == type) {
            description = itemBean.getTitle();
        } else {
            description = itemBean.getContent();
        }
        // This fallback tests the body text for every type, so a type 3 post with a title but
        // empty content still gets the fixed text.
        if (UStringUtil.isEmpty(itemBean.getContent())) {
            description = "“文汇堂”致力于打造传统文化交流第一平台，力求为全球华人提供一个高水平、高质量、高权威性、高社会关注度的系统性文化传播交流平台，使用户通过对文化的学习、交流、分享获取更具有价值的知识内容，从而让传统文化走向世界。";
        }
        shareUtils.description = description;
        shareUtils.WXshare();
        // The post id is stored right after WXshare returns.
        CacheData.setAttribute("ForumShareId",itemBean.getId());
    }


}
