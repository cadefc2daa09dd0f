// Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils.http.client), which can't be had here:
// only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
