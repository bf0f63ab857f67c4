/*
 * Turns a Volley response body into an instance of the class handed to the constructor, using one
 * Gson per request. Volley calls parseNetworkResponse first; a success result carries the object
 * on to deliverResponse, which passes it to the listener, while a charset or JSON failure becomes
 * a ParseError for the error listener.
 */
package com.loopeer.android.apps.lreader;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose answer is parsed with Gson into the class given (UTF-8 unless the server
 * names another charset).
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Class<T> clazz) {
        super(method, url, errorListener);
        mListener = listener;
        mClass = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset parameter of Content-Type, so a body sent as
            // "text/json; charset=GBK" is decoded as GBK.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Reached when the server names a charset this runtime does not support.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
