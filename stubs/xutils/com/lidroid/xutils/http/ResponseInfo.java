// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http), which can't be had here:
// carries the result of a request (the body as a String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
