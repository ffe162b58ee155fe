/*
 * Callback contract for OkHttp requests, each tagged with a caller-chosen string so one listener
 * can distinguish them.
 */
package com.lanleren.justcashpro.okHttp;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface IOkHttpNotify {

    public void onHttpRequestSuccess(String aRequestTag, Response aResponse) throws IOException;

    public void onHttpRequestFailure(String aRequestTag, Request request, String aErrorMessage);

}
