/*
 * Volley calls parseNetworkResponse on a worker thread to decode the body. It then calls
 * deliverResponse on the main thread with a successful result. A ParseError returned from parsing
 * goes to the error listener given to the constructor, not to mListener.
 */
package com.pelnebex.pockupation.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose JSON body is parsed with Gson into an object of the given class.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Each request has its own Gson instance.
     */
    private final Gson mGson = new Gson();
    /**
     * The class Gson builds from the JSON, which fixes the listener's result type.
     */
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; HttpHeaderParser falls back to
            // ISO-8859-1 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T result = mGson.fromJson(json, mClazz);
            // an empty body gives null from Gson; treat it like any other unreadable body
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            // The cache entry follows the response's cache headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Raised when the header names a charset the platform cannot decode.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
