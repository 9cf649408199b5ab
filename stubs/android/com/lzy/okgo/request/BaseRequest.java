// Stand-in for OkGo 2's request base class (com.lzy.okgo.request.BaseRequest): headers and tag,
// and execute(), which enqueues the call on okhttp3 and delivers every callback on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body to send, or null for a GET. */
    protected abstract RequestBody generateRequestBody();

    public <T> void execute(final AbsCallback<T> callback) {
        OkGo.runOnMain(() -> callback.onBefore(this));
        Request request;
        try {
            RequestBody body = generateRequestBody();
            request = new Request.Builder().url(url).headers(headers.build()).tag(tag)
                    .method(body == null ? "GET" : "POST", body == null ? null : new ProgressBody(body, callback))
                    .build();
        } catch (Exception e) {
            OkGo.runOnMain(() -> callback.onError(null, null, e));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkGo.runOnMain(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status outside 2xx is an error here, whereas OkGo 2 fails only on 404 and
                // 5xx and hands other answers to convertSuccess.
                if (!response.isSuccessful()) {
                    response.close();
                    Exception e = new IOException("服务器响应异常: " + response.code() + " " + response.message());
                    OkGo.runOnMain(() -> callback.onError(call, response, e));
                    return;
                }
                try {
                    T t = callback.convertSuccess(response);
                    // OkGo 2 also calls the callback's onAfter once onSuccess or onError is done;
                    // this stub has no such call.
                    OkGo.runOnMain(() -> callback.onSuccess(t, call, response));
                } catch (Exception e) {
                    response.close();
                    OkGo.runOnMain(() -> callback.onError(call, response, e));
                }
            }
        });
    }

    /** Passes the body through, reporting upProgress to the callback (at most every 200 ms, and at the end). */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            final long[] written = {0, start}; // bytes written, time of the last report
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written[0] += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - written[1] >= 200) {
                        written[1] = now;
                        report(written[0], total, start);
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
            report(written[0], total, start);
        }

        private void report(long current, long total, long start) {
            long elapsed = Math.max(1, System.currentTimeMillis() - start);
            float fraction = total > 0 ? current * 1f / total : 0;
            long speed = current * 1000 / elapsed;
            OkGo.runOnMain(() -> callback.upProgress(current, total, fraction, speed));
        }
    }
}
