/*
 * Runs each Volley request over OkHttp. A client is derived per request so the request's own
 * timeout applies, then Volley's and the extra headers are merged, the verb and a body fitting
 * that verb are set, and the call runs synchronously. The reply's headers are copied into Volley
 * Header objects, and its status, headers and body stream are wrapped in a Volley HttpResponse.
 */
package com.quanelio.drivewerner.network.api.profile;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.quanelio.drivewerner.network.APIRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on OkHttp, so that every method, PATCH included, can carry a body. The
 * request's own timeout applies to connecting, reading and writing.
 */
public class OkHttp3Stack extends BaseHttpStack {

    /**
     * A single base client. Clients made with newBuilder share its connection pool and dispatcher,
     * so giving each request its own timeout opens no new pools.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copied into a new map so putAll leaves the request's own header map untouched. When a
        // key appears in both maps, the value from additionalHeaders wins.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // OkHttp's header() does not accept a null name or value, so such entries are dropped
            // instead of failing the call.
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // OkHttp refuses a body on GET and HEAD and requires one on POST, PUT and PATCH. body()
        // returns accordingly: null for the former, a body (empty if the request has none) for the
        // latter.
        builder.method(APIRequest.getMethodName(request.getMethod()), body(request));

        // Blocks the calling Volley dispatcher thread until the reply arrives; a network
        // IOException propagates to Volley.
        Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        // With no body, the response carries only the status code and headers.
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength() is -1 when the server gave no length. The stream is passed to Volley as
        // is, unread.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }

    /** GET, HEAD and the like carry no body; the others send the request's body, empty if none. */
    private static RequestBody body(Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.POST:
            case Request.Method.PUT:
            case Request.Method.PATCH:
                byte[] body = request.getBody();
                // A request without a body still sends an empty one here, since OkHttp would
                // reject these verbs with a null body.
                return RequestBody.create(MediaType.parse(request.getBodyContentType()),
                        body == null ? new byte[0] : body);
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                // DELETE is the one verb where both forms are allowed: with a body or without.
                return deleteBody == null ? null
                        : RequestBody.create(MediaType.parse(request.getBodyContentType()), deleteBody);
            default:
                return null;
        }
    }
}
