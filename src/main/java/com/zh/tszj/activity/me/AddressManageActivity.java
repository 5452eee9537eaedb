/*
 * Lists the user's addresses one page at a time and edits them through an inline form. The form is
 * shared by add and edit: showForm records editBean, and saveAddress reads it to choose
 * addUserAddress or updateUserAddress. After a save the list reloads from page 1. A delete drops
 * the row in place, and setting a default only redraws. In choice mode, a plain row tap ends the
 * activity with the tapped AddressBean as its result.
 */
package com.zh.tszj.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.adapter.AddressMangeAdapter;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.AddressBean;
import com.zh.tszj.config.CacheData;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The user's delivery addresses: add, edit, delete and set the default. Started with a non-empty
 * Intent action (ConfirmOrderActivity passes "action") a row tap picks that address and returns it
 * under "FLAG_DATA".
 */
public class AddressManageActivity extends BaseActivity {
    private UNavigationBar uNavigationBar;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    LinearLayout layout_form;
    EditText et_name, et_phone, et_province, et_city, et_county, et_address;
    TextView tv_save;

    /**
     * Each row and its buttons report back through the one item listener set in initEvent.
     */
    private AddressMangeAdapter adapter;

    /**
     * The result key that callers read the picked address under.
     */
    private static final String FLAG_DATA = "FLAG_DATA";
    /**
     * Set once in initView. It decides whether a plain row tap returns an address or does nothing.
     */
    boolean isChoice = false;//选择地址
    /**
     * The address being edited in the form, or null when the form adds a new one.
     */
    private AddressBean editBean;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_address_manage;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Any non-empty action turns on choice mode. The value of the action itself is never read.
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            isChoice = true;
        }
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle(isChoice ? "选择收货地址" : "地址管理");
        uNavigationBar.setRightText("新增");
        // This activity listens for both refresh and load-more, and both reload through
        // getAddressList using whatever page curr holds after the super call.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new AddressMangeAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first page is requested as soon as the data phase starts, with the loading dialog on
        // (the true passed to ResultDataCallback).
        getAddressList();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // "新增" opens the form empty, which sets editBean to null, so the next save adds a new
        // address.
        uNavigationBar.setRightTextOnClick(v -> showForm(null));
        tv_save.setOnClickListener(v -> saveAddress());
        // Taps on the default, edit and delete buttons are checked before choice mode. In choice
        // mode those buttons act on the address without picking it. Outside choice mode, a plain
        // row tap does nothing.
        adapter.setItemClickListener((view, bean, position) -> {
            if (view.getId() == R.id.layout_default) {//设为默认
                setDefaultAddress(bean);
            } else if (view.getId() == R.id.layout_edit) {//编辑
                showForm(bean);
            } else if (view.getId() == R.id.layout_del) {//删除
                // The delete request is sent only if the user confirms the dialog.
                showDialogs("您确定删除此地址？", v -> delAddress(bean));
            } else if (isChoice) {//选择地址
                // putExtra takes the whole bean, so AddressBean must stay Serializable or
                // Parcelable for the caller to read it back.
                setResult(RESULT_OK, new Intent().putExtra(FLAG_DATA, bean));
                finish();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getAddressList();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getAddressList();
    }

    /**
     * Opens the form empty (add) or filled from bean (edit).
     */
    private void showForm(AddressBean bean) {
        // saveAddress reads this to choose between adding and updating. It keeps its value until
        // showForm is called again.
        editBean = bean;
        et_name.setText(bean == null ? "" : bean.user_name);
        et_phone.setText(bean == null ? "" : bean.user_phone);
        et_province.setText(bean == null ? "" : bean.province);
        et_city.setText(bean == null ? "" : bean.city);
        et_county.setText(bean == null ? "" : bean.county);
        et_address.setText(bean == null ? "" : bean.user_address);
        // The list stays underneath. Only a successful save hides the form again.
        layout_form.setVisibility(View.VISIBLE);
    }

    /**
     * Requests page curr of size limit for the current token. The callback below decides whether
     * the result replaces the adapter's rows or is appended to them.
     */
    protected void getAddressList() {
        HttpClient.enqueue(HttpClient.getApi(API.class).userAddressData(CacheData.getToken(), curr, limit),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<AddressBean> list = bean.getListData(AddressBean.class);
                            // Page 1 replaces the list, later pages append; an empty page steps back.
                            if (curr == 1) {
                                adapter.clearData();
                            }
                            adapter.addData(list);
                            // For example, if load-more asks for page 3 and gets nothing, curr
                            // drops back to 2. curr then still names the last page that held data.
                            if (list.size() < 1 && curr > 1) {
                                curr--;
                            }
                        } else if (bean.state == 101) {
                            showDialogs("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                    }
                });
    }

    private void saveAddress() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String province = et_province.getText().toString().trim();
        String city = et_city.getText().toString().trim();
        String county = et_county.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // Province, city and county may be left blank. Only the receiver's name, the phone and the
        // detailed address are required.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            UToastUtil.showToastShort("请填写收货人、手机号码和详细地址");
            return;
        }
        API api = HttpClient.getApi(API.class);
        // A new address is not the default (2); an edited one keeps its flag.
        Call<ResponseBody> call = editBean == null
                ? api.addUserAddress(CacheData.getToken(), name, phone, province, city, county, address, 2)
                : api.updateUserAddress(editBean.id, CacheData.getToken(), name, phone, province, city, county,
                address, editBean.is_default);
        HttpClient.enqueue(call, new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                if (bean.state == 1) {
                    UToastUtil.showToastShort("保存成功");
                    // editBean is not cleared here. The next add still starts empty because "新增"
                    // goes through showForm(null).
                    layout_form.setVisibility(View.GONE);
                    // Setting curr to 1 makes getAddressList clear the adapter and reload from the
                    // first page, so added or edited rows show in the server's order instead of
                    // being appended twice.
                    curr = 1;
                    getAddressList();
                } else if (bean.state == 101) {
                    showDialogs("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String s) {
                super.onFail(s);
            }
        });
    }

    /**
     * Sends the chosen address id with the token. The adapter's rows are updated only after the
     * server answers.
     */
    private void setDefaultAddress(AddressBean address) {
        HttpClient.enqueue(HttpClient.getApi(API.class).setDefaultAddress(address.id, CacheData.getToken()),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            // On success the adapter is given the whole bean rather than a
                            // position, so the row can be found even if positions moved while the
                            // request ran.
                            adapter.selectIndex(address);
                        } else {
                            // Redraws the row, undoing the icon the adapter already flipped.
                            adapter.notifyDataSetChanged();
                            if (bean.state == 101) {
                                showDialogs("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                    }
                });
    }

    /**
     * Deletes by id on the server first. The local row is removed only when the state comes back
     * 1.
     */
    private void delAddress(AddressBean address) {
        HttpClient.enqueue(HttpClient.getApi(API.class).delUserAddress(address.id, CacheData.getToken()),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            UToastUtil.showToastShort("删除成功");
                            // The row is dropped from the adapter's own list and redrawn, not
                            // reloaded. This leaves curr and the other loaded pages as they were.
                            adapter.getData().remove(address);
                            adapter.notifyDataSetChanged();
                        } else if (bean.state == 101) {
                            showDialogs("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                    }
                });
    }
}
