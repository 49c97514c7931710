/*
 * xUtils response parser that logs the raw body and converts it with Gson into whatever type the
 * request callback declares, such as BaseBean<D> in HttpRequester. checkResponse only logs.
 */
package com.torvidex.http;

import com.google.gson.Gson;
import com.torvidex.config.LogUtil;
import com.torvidex.utils.JSONUtils;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 描述:将json串转为javabean
 */

public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        LogUtil.i("msg", "checkResponse");
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        JSONUtils.printJson(result);

        // A new Gson is built for each response; resultType keeps generic arguments, so nested
        // payloads Gson cannot type become maps and lists.
        Gson gson = new Gson();  // 谷歌提供的解析JSON数据的类

        // gson.fromJson(resultType是返回类型,json串); 》》 将json串转为javaBean对象
        return gson.fromJson(result, resultType);
    }
}
