package com.android.baselib.net2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static gateway to the Retrofit services, request dispatch and file upload. The server address
 * comes from the system property baselib.http.baseUrl.
 */
public final class HttpClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;
    private static final Map<Class<?>, Object> APIS = new HashMap<>();

    private HttpClient() {
    }

    /**
     * The server address, always ending in "/".
     */
    public static String getBaseUrl() {
        String url = System.getProperty("baselib.http.baseUrl", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The service proxy; Retrofit is rebuilt when the base address changes.
     */
    public static synchronized <T> T getApi(Class<T> service) {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(CLIENT).build();
            retrofitBaseUrl = baseUrl;
            APIS.clear();
        }
        Object api = APIS.get(service);
        if (api == null) {
            api = retrofit.create(service);
            APIS.put(service, api);
        }
        return service.cast(api);
    }

    /**
     * Sends the call; the callback hears the parsed reply or the failure on the main thread, then
     * onFinish.
     */
    public static void enqueue(Call<ResponseBody> call, final ResultDataCallback<?> callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    deliver(callback, null, "请求失败(" + response.code() + ")");
                    return;
                }
                ResultBean bean;
                try {
                    bean = toResultBean(body.string());
                } catch (IOException e) {
                    bean = null;
                }
                deliver(callback, bean, bean == null ? "数据解析失败" : null);
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                deliver(callback, null, t.getMessage() != null ? t.getMessage() : "网络连接失败");
            }
        });
    }

    /**
     * POSTs the file as multipart form data (part "file") to the upload address. The callback runs
     * on OkHttp's thread.
     */
    public static void upFile(String filePath, okhttp3.Callback callback) {
        File file = new File(filePath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(
                MediaType.parse(type != null ? type : "application/octet-stream"), file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(getBaseUrl() + "upload/file").post(body).build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /**
     * Null when the text is not a JSON object.
     */
    private static ResultBean toResultBean(String text) {
        JSONObject o;
        try {
            o = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
        if (o == null) {
            return null;
        }
        ResultBean bean = new ResultBean();
        bean.state = o.getIntValue("state");
        bean.msg = o.getString("msg");
        bean.data = o.getString("data");
        bean.json = text;
        return bean;
    }

    private static void deliver(final ResultDataCallback<?> callback, final ResultBean bean, final String fail) {
        Runnable r = () -> {
            if (bean != null) {
                try {
                    callback.onResult(bean, bean.msg);
                } finally {
                    callback.onFinish(true);
                }
            } else {
                try {
                    callback.onFail(fail);
                } finally {
                    callback.onFinish(false);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
