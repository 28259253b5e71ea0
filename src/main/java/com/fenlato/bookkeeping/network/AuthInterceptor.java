/*
 * OkHttp interceptor that stamps each outgoing request with appId, sign and timestamp headers,
 * where sign is Md5Util.md5 over the app id, app secret and current Unix time in seconds; it then
 * passes the rebuilt request down the chain.
 */
package com.fenlato.bookkeeping.network;

import com.fenlato.bookkeeping.utils.Md5Util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 获取当前时间戳（秒）
        long timestamp = System.currentTimeMillis() / 1000;

        // 计算 sign: md5(appId + appSecret + timestamp)
        String raw = APP_ID + APP_SECRET + timestamp;
        String sign = Md5Util.md5(raw);

        // Method and body are carried over unchanged; only headers differ, and header() replaces
        // any existing value of the same name.
        Request original = chain.request();

        // 构建请求，加入三个头
        Request request = original.newBuilder()
                .header("appId", APP_ID)
                .header("sign", sign)
                .header("timestamp", String.valueOf(timestamp))
                .method(original.method(), original.body())
                .build();

        return chain.proceed(request);
    }
}
