/*
 * The envelope that each HTTP response is parsed into; the annotation makes xUtils use
 * JsonResponseParser, and the fields have no setters.
 */
package com.torvidex.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * 接口返回：{"code":1|0,"msg":...,"obj":...} 或 {"code":..,"msg":..,"json":{...}}
 */
@HttpResponse(parser = JsonResponseParser.class)
public class BaseBean<T> {

    private int code;
    private String msg;
    private T obj;
    /**
     * This field is untyped, unlike obj, and holds the payload of replies that carry it under the
     * json key.
     */
    private Object json;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }

    public Object getJson() {
        return json;
    }
}
