// Stand-in for the RHttp HTTP library, which no registry here serves: posts a string with OkHttp 3
// and hands the outcome to the callback on the main thread.
package win.reginer.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private String url;
    private String content;
    private MediaType mediaType;

    public static RHttp postString() {
        return new RHttp();
    }

    public RHttp url(String url) {
        this.url = url;
        return this;
    }

    public RHttp content(String content) {
        this.content = content;
        return this;
    }

    public RHttp mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RHttp build() {
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).post(RequestBody.create(mediaType, content)).build();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    final T body = callback.parseResponse(r);
                    main.post(() -> callback.onResponse(body));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, e));
                }
            }
        });
    }

    /** The callback base type: turns the answer into T, then onResponse, or onError. */
    public abstract static class Callback<T> {
        public abstract T parseResponse(Response response) throws Exception;

        public abstract void onError(Call call, Exception e);

        public abstract void onResponse(T response);
    }
}
