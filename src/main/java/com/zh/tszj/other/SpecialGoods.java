/*
 * Looks on the clipboard for a goods code of the form 313-<id>-<code>-313 and splits it into
 * goodsId and invCode. It then fetches that goods' details from the API and, on success, fills a
 * GoodsDialog and clears the clipboard. The instance analysisData keeps its results in fields that
 * the network callback reads later; the static one only parses and returns the pair. Both
 * clipboard helpers create the ClipboardManager lazily and swallow any exception.
 */
package com.zh.tszj.other;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.dialog.GoodsDialog;

public class SpecialGoods {
    private Activity activity;
    private ClipboardManager mClipboardManager;

    private String goodsId = "", invCode = "";
    GoodsDialog dialog;

    public SpecialGoods(Activity activity) {
        this.activity = activity;
    }

    public void analysisData() {
        String data = getClipData();
        if (TextUtils.isEmpty(data))
            return;
        // Example: "313-" + 32 letters or digits + "-AB12CD34-313" matches. After the two replace
        // calls it becomes "<32 chars>-AB12CD34", which splits into two parts.
        if (!data.matches("313-[0-9A-Za-z]{30,35}-[0-9A-Za-z]{8,15}-313"))
            return;
        data = data.replace("313-", "")
                .replace("-313", "");

        if (!data.contains("-"))
            return;
        String[] goods_invCodes = data.split("-");
        if (goods_invCodes != null && goods_invCodes.length == 2) {
            // The dialog is built before the request because the callback fills it. invCode stays
            // in a field so the callback can read it when the response arrives.
            dialog = new GoodsDialog(activity);
            goodsId = goods_invCodes[0];
            invCode = goods_invCodes[1];
            goodsById(goodsId);
        }
    }

    /**
     * Same parsing as the instance method, but it has no clipboard, dialog or network side
     * effects. It returns {goodsId, invCode}, or null when any check fails.
     */
    public static String[] analysisData(String data) {
        if (TextUtils.isEmpty(data))
            return null;
        if (!data.matches("313-[0-9A-Za-z]{30,35}-[0-9A-Za-z]{8,15}-313"))
            return null;
        data = data.replace("313-", "")
                .replace("-313", "");

        if (!data.contains("-"))
            return null;
        String[] goods_invCodes = data.split("-");
        if (goods_invCodes != null && goods_invCodes.length == 2) {
            return goods_invCodes;
        }
        return null;
    }

    /**
     * 获取商品详情
     */
    protected void goodsById(String goodsId) {

        HttpClient.enqueue(HttpClient.getApi(API.class).goodsById(goodsId), new ResultDataCallback(activity, false) {
            @Override
            public void onResult(ResultBean result, String msg) {
                Log.e("goodsById", "onResult: " + JSON.toJSONString(result));
                // Only state 1 counts as success. Any other state is just logged, and the dialog
                // gets no data.
                if (result.state == 1) {
                    GoodsDetails dataBean = result.getObjData(GoodsDetails.class);
                    // A missing body also leaves the clipboard as it is, so the next analysisData
                    // call tries the same code again.
                    if (dataBean == null)
                        return;
                    dialog.setData(dataBean, invCode);
                    // Clearing the clipboard makes the next analysisData call stop at the empty
                    // check, so one copied code opens the dialog only once.
                    setClipData("");
                } else {
                    Log.e("goodsById", "onResult: " + JSON.toJSONString(result));
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * 获取剪切板数据
     */
    public String getClipData() {
        String data = "";
        try {
            if (mClipboardManager == null)
                mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clip, an empty clip or an item with no text throws here, and the catch
            // turns each case into the empty string.
            data = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * 设置剪切板数据
     */
    public void setClipData(String value) {
        try {
            if (mClipboardManager == null)
                mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("text", value);
            // Set the clipboard's primary clip.
            mClipboardManager.setPrimaryClip(clip);
        } catch (Exception e) {
        }
    }

}
