// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception), which can't be had here:
// the failure handed to RequestCallBack.onFailure, for an HTTP error status or an I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int code, String reason) {
        super(code + (reason == null ? "" : " " + reason));
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
