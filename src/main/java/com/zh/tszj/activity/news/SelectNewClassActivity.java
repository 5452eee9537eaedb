/*
 * Loads news categories from the server into a three-column grid, lets the user pick exactly one,
 * and returns it to the caller. getClassData fills classBeans once from initView and preselects
 * the first entry. The adapter draws each cell as checked or unchecked from its isCheck flag, and
 * a tap moves both the flag and selectClass to that entry. Next returns selectClass as the
 * "selectClass" extra with result code 200. Back closes without setting a result.
 */
package com.zh.tszj.activity.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectNewClassActivity extends BaseActivity {
    RecyclerView rv_class;
    SelectClassAdapter adapter;
    ImageView img_back;
    TextView txt_next;
    /**
     * Shared by the loader and the adapter; list order is grid order. After a load or a tap, at
     * most one entry has isCheck set.
     */
    List<NewClassBean> classBeans = new ArrayList<>();
    /**
     * Stays null until categories load, and remains null if the server returns none.
     */
    NewClassBean selectClass = null;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_select_new_class;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new SelectClassAdapter();
        ViewUtils.initGridRV(this, rv_class, 3, false);
        rv_class.setAdapter(adapter);
        getClassData();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        txt_next.setOnClickListener(v -> {//下一步
            Intent intent = getIntent();
            // Reuses the launching intent as the result data. selectClass may be null, in which
            // case the caller hides its category label.
            intent.putExtra("selectClass", selectClass);
            setResult(200, intent);
            finish();
        });
        img_back.setOnClickListener(v -> {//返回
            finish();
        });
    }

    private void getClassData() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsClassData(),
                new ResultDataCallback(this, false) {
                    @Override
                    public void onResult(ResultBean result, String resultJson) {
                        if (result.state == 1) {
                            List<NewClassBean> loadedClasses = result.getListData(NewClassBean.class);
                            // Appends to the list. getClassData runs once, from initView, so the
                            // list is filled only once.
                            classBeans.addAll(loadedClasses);
                            // Preselects the first category so that Next returns a class even
                            // without a tap.
                            if (classBeans.size() > 0) {
                                classBeans.get(0).isCheck = true;
                                selectClass = classBeans.get(0);
                            }
                            adapter.notifyDataSetChanged();
                        } else if (result.state == 101) {
                            Intent intent = new Intent(SelectNewClassActivity.this, LoginMain.class);
                            startActivity(intent);
                        } else {
                            UToastUtil.showToastShort(result.msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    public class SelectClassAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(SelectNewClassActivity.this)
                    .inflate(R.layout.layout_class_item, parent, false);
            return new ClassHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ClassHolder) {
                ClassHolder mHolder = (ClassHolder) holder;
                mHolder.txt_class.setText(classBeans.get(position).title);
                // A checked cell gets a red background with white text; an unchecked one gets a
                // grey outline with grey text.
                if (classBeans.get(position).isCheck) {
                    mHolder.txt_class.setBackground(activity.getResources().getDrawable(R.drawable.circular_red_background));
                    mHolder.txt_class.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    mHolder.txt_class.setBackground(activity.getResources().getDrawable(R.drawable.circular_gray_edge));
                    mHolder.txt_class.setTextColor(Color.parseColor("#999999"));
                }
                mHolder.txt_class.setOnClickListener(v -> {
                    // Clears every flag before setting the tapped one, which keeps the selection
                    // single. The full redraw updates both the previously checked cell and the new
                    // one.
                    for (NewClassBean classBean : classBeans) {
                        classBean.isCheck = false;
                    }
                    classBeans.get(position).isCheck = true;
                    selectClass = classBeans.get(position);
                    adapter.notifyDataSetChanged();
                });
            }
        }

        @Override
        public int getItemCount() {
            return classBeans.size();
        }
    }

    /**
     * Holds the single label that onBindViewHolder fills and styles.
     */
    public class ClassHolder extends RecyclerView.ViewHolder {
        TextView txt_class;

        public ClassHolder(@NonNull View itemView) {
            super(itemView);
            txt_class = itemView.findViewById(R.id.txt_class);
        }
    }
}
