/*
 * Search screen for goods or shops. The user picks a mode from a dropdown popup, then searches by
 * the IME search key, the onSearch handler or a tapped history row. searchInfo sends one of two
 * API requests; a non-empty result swaps the history panel for a result list and stores the
 * keyword and mode in the local database. The field type holds the active mode and is shared by
 * the popup items, the search triggers and the result callback. Opening the popup dims the window
 * and dismissing it brightens it again, both through toggleBright and the bright flag.
 */
package com.zh.tszj.activity.shop;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.scaner.tools.RxBarTool;
import com.android.baselib.util.UAppUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.model.ShopDetails;
import com.zh.tszj.adapter.ShopsAdapter;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.HistoryData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.popwindows.AnimUtil;

import java.util.List;

public class SearchActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_text_chose, tv_1, tv_2;
    private EditText edit_query;
    private RecyclerView recycle;
    private PopupWindow mPopupWindow;
    private AnimUtil animUtil;
    /**
     * Length of one dim or brighten animation.
     */
    private static final long DURATION = 100;//毫秒
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;
    /**
     * Window alpha most recently applied by the animation.
     */
    private float bgAlpha = 1f;
    /**
     * False until the first popup animation ends; it picks the direction of the next animation and
     * flips at the end of each one.
     */
    private boolean bright = false;
    /**
     * 0 means goods and any other value means shops; set by the popup items and by a successful
     * search.
     */
    private int type = 0;
    private RecyclerView recyclerView;
    private LinearLayout layout_history;
    private ListView listview;
    private ImageView iv_close;
    private SmartRefreshLayout refreshLayout;


    /**
     * The public (View) signature fits an android:onClick layout attribute. It deletes every
     * stored HistoryData row and then rebuilds the list, so the panel shows no entries.
     */
    public void onDelecteHistory(View view) {
        DatabaseUtils.getHelper().clear(HistoryData.class);
        getHistoryData();
    }

    /**
     * The box text is sent exactly as typed, with the mode currently in type.
     */
    public void onSearch(View view) {
        String searchStr = edit_query.getText().toString();
        searchInfo(searchStr, type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_search;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tv_text_chose = findViewById(R.id.tv_text_chose);
        edit_query = findViewById(R.id.edit_query);
        recycle = findViewById(R.id.recyclerView);
        mPopupWindow = new PopupWindow(this);
        animUtil = new AnimUtil();
        tv_text_chose.setOnClickListener(this);
        // The screen starts with the history panel visible and results hidden; searchInfo and
        // textWatcher switch between the two.
        refreshLayout.setVisibility(View.GONE);
        layout_history.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        edit_query.addTextChangedListener(textWatcher);
        iv_back.setOnClickListener(view -> {
            finish();
        });
        // Returning true consumes the search action; any other action returns false, so the
        // default editor handling still runs.
        edit_query.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UAppUtil.hintKeyBoard(activity);
                String trim = v.getText().toString();
                searchInfo(trim, type);
                return true;
            }
            return false;
        });
    }

    /**
     * Every message routed here ends with onEnd, whatever its content, after the base handling.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        onEnd("");
    }


    /**
     * 搜索
     *
     * @param key  搜索关键字
     * @param type 0 为商品，其他为店铺
     */
    private void searchInfo(String key, int type) {
        // Mode 0 calls getGoods; any other mode calls getShops with an extra "0" argument. Both
        // ask for 30 items at page curr.
        HttpClient.enqueue(type == 0 ? HttpClient.getApi(API.class).getGoods(curr, 30, key)
                : HttpClient.getApi(API.class).getShops(curr, 30, key, "0"), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean obj, String msg) {
                // Results are shown only when state is 1 and the list is non-empty. An empty
                // result shows the history again, not the last results, and saves nothing.
                if (obj.state == 1) {
                    refreshLayout.setVisibility(View.GONE);
                    layout_history.setVisibility(View.VISIBLE);
                    if (type == 0) {
                        List<GoodsDetails>  list = obj.getListData(GoodsDetails.class);
                        if (list != null && list.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            layout_history.setVisibility(View.GONE);
                            ViewUtils.initGridRV(SearchActivity.this.context, recyclerView, 2, true);
                            GoodsAdapter mAdapter = new GoodsAdapter(SearchActivity.this.activity);
                            recycle.setAdapter(mAdapter);
                            mAdapter.clearData();
                            mAdapter.addData(list);
                            // The keyword is saved only after results arrive, under the mode that
                            // produced them.
                            saveHistory(new HistoryData(key, type));
                            tv_text_chose.setText("商品");
                            // The activity's mode changes only on a non-empty result. For example,
                            // with type 0, tapping a history row of type 1 sends getShops; if
                            // shops come back, the label and type switch to shops, and if not,
                            // both stay on goods.
                            SearchActivity.this.type = type;
                        }
                    } else {
                        List<ShopDetails> list1 = obj.getListData(ShopDetails.class);
                        if (list1 != null && list1.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            layout_history.setVisibility(View.GONE);
                            ViewUtils.initLinearRV(SearchActivity.this.context, recyclerView, true);
                            ShopsAdapter adapter1 = new ShopsAdapter(SearchActivity.this.activity);
                            recycle.setAdapter(adapter1);
                            adapter1.clearData();
                            adapter1.addData(list1);
                            // The shop branch always stores type 1, so a request made with, say,
                            // type 2 is saved as a type 1 entry.
                            saveHistory(new HistoryData(key, 1));
                            tv_text_chose.setText("店铺");
                            SearchActivity.this.type = type;
                        }
                    }
                }
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
            }
        });
    }


    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getHistoryData();
    }

    /**
     * Each call builds a new adapter and reloads every stored entry, so the list always matches
     * the database after a save or a clear.
     */
    private void getHistoryData() {
        HistoryAdapter mAdapter = new HistoryAdapter();
        listview.setAdapter(mAdapter);
        List<HistoryData> history = DatabaseUtils.getHelper().queryAll(HistoryData.class);
        if (history != null) {
            mAdapter.addAll(history);
            mAdapter.notifyDataSetChanged();
            // A tapped row re-runs its search with its stored mode, then fills the box with its
            // keyword. Because that text is non-empty, the text watcher leaves the panels alone.
            listview.setOnItemClickListener((parent, view, position, id) -> {
                HistoryData item = (HistoryData) parent.getAdapter().getItem(position);
                if (item != null) {
                    searchInfo(item.keyWord, item.type);
                    edit_query.setText("" + item.keyWord);
                    UAppUtil.hintKeyBoard(activity);
                }
            });
        }
    }

    //保存查询历史
    private void saveHistory(HistoryData data) {
        // The lookup matches both keyWord and type, with type passed as a string. A repeated pair
        // is never saved twice, while the same keyword under the other mode gets its own row.
        List<HistoryData> list = DatabaseUtils.getHelper().queryBySql(HistoryData.class, " keyWord = ? and type = ?  ", new String[]{data.keyWord, data.type + ""});
        if (list == null || list.size() < 1) {
            DatabaseUtils.getHelper().save(data, true);
        }
    }

    @Override
    public void onClick(View v) {
        // tv_1 and tv_2 are bound only once showPop has inflated the popup. Picking either one
        // sets the mode without searching; tapping the label opens the popup and dims the window.
        switch (v.getId()) {
            case R.id.tv_1:
                mPopupWindow.dismiss();
                tv_text_chose.setText("商品");
                type = 0;
                break;
            case R.id.tv_2:
                mPopupWindow.dismiss();
                tv_text_chose.setText("店铺");
                type = 1;
                break;
            case R.id.tv_text_chose:
                showPop();
                toggleBright();
                break;
            default:
        }
    }

    private void showPop() {
        // The content view is inflated again on every show, so tv_1 and tv_2 are rebound to the
        // new views below.
        mPopupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.pop_add, null));
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // With a background set, a tap outside dismisses the popup, and the dismiss listener then
        // calls toggleBright to undo the dimming.
        mPopupWindow.setOutsideTouchable(true);
        // The popup is shifted 100 pixels to the left of the label's left edge.
        mPopupWindow.showAsDropDown(tv_text_chose, -100, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        tv_1 = mPopupWindow.getContentView().findViewById(R.id.tv_1);
        tv_2 = mPopupWindow.getContentView().findViewById(R.id.tv_2);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
    }

    private void toggleBright() {
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // If progress runs from 0.7 to 1, the first call (bright false) gives 1.7 − 0.7 =
                // 1.0 down to 1.7 − 1 = 0.7, which dims the window. The next call (bright true)
                // uses progress directly, going from 0.7 back to 1.
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA) - progress;
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListener(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                bright = !bright;
            }

        });
        animUtil.startAnimator();
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float pramsAlpha) {
        // The window's own attributes are changed and written back, so the whole activity window
        // fades, not just one view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = pramsAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Only an empty or whitespace-only box brings the history back; typing alone never
            // starts a search.
            if (s.toString().trim().length() == 0) {
                refreshLayout.setVisibility(View.GONE);
                layout_history.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    /**
     * Lists stored searches by keyword only, and the mode is not shown. The resource id 0 passed
     * to super is never used, because getView inflates item_historys itself and reuses convertView
     * when one is given.
     */
    public class HistoryAdapter extends ArrayAdapter<HistoryData> {

        public HistoryAdapter() {
            super(SearchActivity.this.context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this.context).inflate(R.layout.item_historys, null);
            }
            TextView tv_text = convertView.findViewById(R.id.tv_text);
            HistoryData item = getItem(position);
            tv_text.setText(item.keyWord);
            return convertView;
        }
    }
}
