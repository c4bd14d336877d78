/*
 * A single shared instance holds the cache settings and an OkHttp client built from them by init.
 * interceptRequest turns a web view request into a url, checks that it is http or https and has a
 * static-resource MIME type, then tries assets (when enabled), and otherwise runs the request
 * through the client, whose disk cache answers from the cache folder or fetches and stores the
 * response. Before init, and for any request that does not qualify or fails, it returns null.
 * Under the FORCE strategy a network interceptor rewrites each response's cache headers so the
 * client's cache keeps it.
 */
package com.u2020.sdk.x5.cache;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.u2020.sdk.x5.cache.utils.CacheManager;
import com.u2020.sdk.x5.cache.utils.Logger;
import com.u2020.sdk.x5.cache.utils.MimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared web resource cache of both web views. GET requests for http(s) static resources are
 * answered from the app's assets, else from the cache folder, else fetched once and kept there.
 * Any other request, and any request before init, answers null, so the web view loads it itself.
 */
public class WebViewCacheInterceptorInst {

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    /**
     * Volatile so a request thread sees the values written by init on another thread.
     */
    private volatile CacheConfig.Builder config;
    private volatile OkHttpClient client;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces both the client and the settings; the cache folder and size come from
     * the builder as they are.
     */
    public void init(CacheConfig.Builder builder) {
        OkHttpClient.Builder http = new OkHttpClient.Builder()
                .cache(new Cache(builder.cacheDir, builder.cacheSize))
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS);
        if (builder.cacheStrategy == CacheStrategy.FORCE) {
            // Rewrites the server's cache headers before the cache sees them, so every answer is kept.
            http.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request()).newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Expires")
                            .removeHeader("Vary")
                            .header("Cache-Control", "public, max-age=" + Integer.MAX_VALUE)
                            .build();
                }
            });
        }
        client = http.build();
        config = builder;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        CacheConfig.Builder config = this.config;
        OkHttpClient client = this.client;
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        String mimeType = MimeUtils.getMimeType(url);
        if (client == null || mimeType == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        if (config.assetsEnabled) {
            // Assets are tried before the network and the disk cache.
            WebResourceResponse asset = fromAssets(config, uri.getPath(), mimeType);
            if (asset != null) {
                return asset;
            }
        }
        try {
            // A blocking call on the caller's thread; the client's cache answers it from disk when
            // the stored copy is allowed.
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // An unsuccessful status closes the response and returns null, so the web view loads
            // the url itself.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            // One value per header name; for a repeated name OkHttp's header() gives the last
            // value.
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            // WebResourceResponse rejects an empty reason phrase, which responses without one
            // (such as HTTP/2) would give, so "OK" is used.
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            // The body stream goes to the web view, which reads it; the charset is always given as
            // UTF-8.
            return new WebResourceResponse(mimeType, "UTF-8", response.code(), reason, headers,
                    response.body().byteStream());
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Looks for the url's path, then for each shorter tail of it, under the assets folder:
     * "/wap/js/app.js" matches "static/wap/js/app.js", "static/js/app.js" or "static/app.js".
     */
    private WebResourceResponse fromAssets(CacheConfig.Builder config, String path, String mimeType) {
        // Null while the asset list is not loaded, which ends the search with null.
        Set<String> files = CacheManager.getInstance().files;
        while (files != null && !TextUtils.isEmpty(path)) {
            path = path.startsWith("/") ? path.substring(1) : path;
            String asset = config.assetsDir + "/" + path;
            if (files.contains(asset)) {
                try {
                    // An asset that is listed but cannot be opened ends the search with null
                    // rather than trying shorter tails.
                    return new WebResourceResponse(mimeType, "UTF-8", config.context.getAssets().open(asset));
                } catch (IOException e) {
                    Logger.e(e);
                    return null;
                }
            }
            int slash = path.indexOf('/');
            // For "wap/js/app.js" this gives "/js/app.js", then "/app.js", then null once no slash
            // is left, which ends the loop.
            path = slash < 0 ? null : path.substring(slash);
        }
        return null;
    }

    /**
     * @return the cache folder, or null before init.
     */
    public File getCachePath() {
        CacheConfig.Builder config = this.config;
        return config == null ? null : config.cacheDir;
    }

    public void clearCache() {
        // Read once, so a concurrent init cannot swap the client between the check and the call.
        OkHttpClient client = this.client;
        if (client != null) {
            try {
                // Empties the client's disk cache; the client always has one, since init sets it.
                client.cache().evictAll();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Loads the url directly; nothing here goes through the cache.
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
