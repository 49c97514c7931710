/*
 * Sends app requests through xUtils. The public post methods serialize a JsonCreator's fields,
 * RSA-encrypt them with a public key, Base64-encode the result and send it as a single "data" body
 * field; postWithPic sends the same field as multipart with an optional file. All paths end in the
 * private post, which receives the response as a BaseBean, treats code 1 as success and turns the
 * payload into what the callback expects: a tClass bean, a list built on a worker thread, a
 * JSONObject, a plain value or the message text. Other codes reach onFailure after a toast for
 * LoadableCallback, or otherwise after the user dismisses a dialog. The loading dialog a request
 * opens is closed in onFinished.
 */
package com.torvidex.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.base.MainAdapter;
import com.torvidex.config.LogUtil;
import com.torvidex.utils.RSAUtils;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class HttpRequester {

    public static final int SUCCESS_CODE = 1; //表示逻辑上的正确
    public static final int FAILED_CODE = 0; //表示逻辑上的错误
    /**
     * Passed to onFailure for network or parsing errors, apart from the server's own codes.
     */
    public static final int ERROR = -1;

    public static <D> Callback.Cancelable post(@NonNull final Context context, @NonNull final JsonCreator jsonCreator,
                                               final boolean isShowLoading,
                                               final boolean isShowToast, @NonNull final HttpCallback<D> callback) {

        // Delegates with no target class for object payloads.
        return post(context, jsonCreator, isShowLoading, isShowToast, null, callback);
    }

    public static <T, D> Callback.Cancelable post(@NonNull final Context context,
                                                  @NonNull final JsonCreator jsonCreator,
                                                  final boolean isShowLoading,
                                                  final boolean isShowToast,
                                                  final Class<T> tClass,
                                                  @NonNull final HttpCallback<D> callback) {

        LogUtil.i("post=========msg的url", "url: " + jsonCreator.getUrl());
        LogUtil.i("post=========传值参数", "params: " + jsonCreator.size());
        // If encryption throws, param stays empty and the request still goes out with an empty
        // data field.
        String param = "";
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] encrypted = RSAUtils.encryptByPublicKey(jsonCreator.toJson().getBytes(), RSAUtils.PUBLICKEY);
            param = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(jsonCreator.getUrl());
        // Plain posts allow 60 seconds to connect, longer than the 10 seconds used for uploads
        // below.
        params.setConnectTimeout(60000);  //60s
        params.addBodyParameter("data", param);

        LogUtil.i("post=========请求的链接是", String.valueOf(params));


        // params is a RequestParams, so this resolves to the private overload that actually sends.
        return post(context, params, isShowLoading, isShowToast, tClass, callback);
    }


    public static <D> Callback.Cancelable postWithPic(final Context context,
                                                      final JsonCreator jsonCreator,
                                                      final String url,
                                                      @NonNull final HttpCallback<D> callback) {

        LogUtil.i("postWithPic=========msg的url", "url: " + jsonCreator.getUrl());
        LogUtil.i("postWithPic=========msg的url", "params: " + jsonCreator.size());
        String param = "";
        try {
            byte[] encrypted = RSAUtils.encryptByPublicKey(jsonCreator.toJson().getBytes(), RSAUtils.PUBLICKEY);
            param = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(jsonCreator.getUrl());
        params.setConnectTimeout(10000); // 10s
        List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        keyValueList.add(new KeyValue("data", param));
        // The file part is added only for a non-empty path; null or "" sends just the encrypted
        // data.
        if (!(url == null || url.equals(""))) {
            keyValueList.add(new KeyValue("file", new File(url)));
        }
        // A multipart body is needed to carry the file next to the data field.
        params.setRequestBody(new MultipartBody(keyValueList, "UTF-8"));

        LogUtil.i("postWithPic=========请求的链接是", String.valueOf(params));

        // Uploads always show the loading dialog and the success toast, with no target class.
        return post(context, params, true, true, null, callback);
    }

    @SuppressWarnings("unchecked")
    private static <T, D> Callback.Cancelable post(@NonNull final Context context, @NonNull final RequestParams params,
                                                   final boolean isShowLoading,
                                                   final boolean isShowToast, final Class<T> tClass,
                                                   @NonNull final HttpCallback<D> callback) {

        // 发起请求
        Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<BaseBean<D>>() {

            @Override
            public void onSuccess(BaseBean<D> result) {
                final int code = result.getCode();
                String msg = result.getMsg();
                Object json = result.getJson();
                final D obj = result.getObj();
                if (code == SUCCESS_CODE) { //说明逻辑上没错
                    if (isShowToast) {
                        // 显示正确的提示信息
                        ToastUtils.success(context, msg);
                    }

                    // 构建BaseBean<T>的泛型参数(D)
                    if (obj != null) {
                        // For callbacks that accept it, the raw json part is delivered before
                        // onSuccess, and only when an obj payload is present too.
                        if (json != null && callback instanceof SuperHttpCallback) {
                            LinkedTreeMap<String, String> jsonMap = (LinkedTreeMap<String, String>) json;
                            ((SuperHttpCallback) callback).onJsonResponse(parserToJSONObject(jsonMap));
                        }

                        // Gson represents untyped JSON objects as LinkedTreeMap and arrays as
                        // ArrayList, so the runtime type selects the conversion.
                        if (obj instanceof LinkedTreeMap){
                            LinkedTreeMap<String, String> objMap = (LinkedTreeMap<String, String>) obj;
                            callback.onSuccess((D) parserObject(objMap, tClass));
                        } else if (obj instanceof ArrayList) { // 在子线程中解析
                            // Lists are converted off the UI thread and delivered back with
                            // runOnUiThread, which requires the context to be an Activity.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    final List<T> dataList = parserArray((ArrayList<LinkedTreeMap<String, String>>) obj, tClass);
                                    // 在UI线程中执行
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess((D) dataList);
                                        }
                                    });
                                }
                            }.start();
                        } else { // 字符串或数字
                            // Passed through unchanged; Gson reads untyped JSON numbers as Double.
                            callback.onSuccess(obj);
                        }
                    } else if (json != null) {  // json串互转
                        LinkedTreeMap<String, String> jsonMap = (LinkedTreeMap<String, String>) json;
                        callback.onSuccess((D) parserToJSONObject(jsonMap));
                    } else { // 直接成功
                        // With neither obj nor json, the server message itself is the success
                        // value.
                        callback.onSuccess((D) msg);
                    }
                } else {  //说明逻辑上有错

                    // List callbacks get a toast and an immediate failure so the pull-to-refresh
                    // indicator stops; other callbacks wait on a modal dialog.
                    if (callback instanceof HttpRequester.LoadableCallback) {
                        ToastUtils.info(context, msg);
                        callback.onFailure(code);
                    } else {
                        // The dialog cannot be cancelled, so onFailure runs only after the user
                        // taps the button.
                        new AlertDialog.Builder(context).setTitle("提示").setCancelable(false).setMessage(msg).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.onFailure(code);
                            }
                        }).show();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("msg", ex.getMessage());

                // onFailure runs before the toast, for every callback type.
                callback.onFailure(ERROR);

                // In xUtils, isOnCallback is true when the error was thrown by this callback's own
                // onSuccess code, hence the parse-error message.
                if (!isOnCallback) {
                    ToastUtils.warning(context, "网络繁忙");
                } else {
                    ToastUtils.warning(context, "解析出错");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the loading dialog
                // is closed on every path.
                LoadingDialog.close();
            }
        });
        // 显示加载框
        if (isShowLoading) {
            // The dialog is opened after the request is issued and is given its Cancelable.
            LoadingDialog.open(context, cancelable);
        }

        return cancelable;
    }

    /**
     * 解析json串
     */
    private static JSONObject parserToJSONObject(LinkedTreeMap<String, String> map) {
        // Copies one level of entries into a JSONObject; a JSONException stops the copy and
        // returns the entries added so far.
        Set<Map.Entry<String, String>> set = map.entrySet();
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : set) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    /**
     * 对单个对象数据解析
     */
    private static <T> T parserObject(LinkedTreeMap<String, String> map, Class<T> cls) {

        JSONObject json = parserToJSONObject(map);

        Gson gson = new Gson();

        // Going back through a JSON string lets Gson map the untyped map onto the fields of cls.
        return gson.fromJson(json.toString(), cls);
    }

    /**
     * 对数组数据解析
     */
    private static <T> List<T> parserArray(List<LinkedTreeMap<String, String>> list, Class<T> cls) {
        // Keeps the order of the server's array.
        List<T> dataList = new ArrayList<>();
        for (LinkedTreeMap<String, String> json : list) {
            T t = parserObject(json, cls);
           dataList.add(t);
        }
        return dataList;
    }

    public interface HttpCallback<T> {

        void onSuccess(T data);

        void onFailure(int code);
    }

    /**
     * Adds a hook for the raw json part of a successful response.
     */
    public interface SuperHttpCallback<T> extends HttpCallback<T> {
        void onJsonResponse(JSONObject json);
    }

    //列表分页加载的回调
    public static class LoadableCallback<T> implements SuperHttpCallback<T> {

        /**
         * Adapter and list view are updated on the UI thread by the success and failure paths
         * above.
         */
        private MainAdapter mainAdapter;
        private PullToRefreshListView listView;
        /**
         * Page 1 marks a refresh, so the adapter is cleared before new rows are added; later pages
         * append.
         */
        private int page = 1;

        public LoadableCallback(PullToRefreshListView listView, MainAdapter mainAdapter, int page) {
            this.mainAdapter = mainAdapter;
            this.listView = listView;
            this.page = page;
        }

        @Override
        public void onSuccess(T data) {

            if (page == 1) {
                mainAdapter.clear();
            }
            // The raw List cast relies on the request having been made with a tClass, so data
            // arrives as the list built above.
            mainAdapter.add((List)data);

            mainAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }

        @Override
        public void onFailure(int code) {
            // Only stops the refresh indicator; the error message was already shown by
            // HttpRequester.
            listView.onRefreshComplete();
        }


        /**
         * Left empty, so the json part is ignored for paged lists.
         */
        @Override
        public void onJsonResponse(JSONObject json) {

        }
    }
}
