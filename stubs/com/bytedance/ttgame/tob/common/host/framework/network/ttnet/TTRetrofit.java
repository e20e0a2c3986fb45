/*
 * Stand-in for the host game SDK's retrofit over its network library: create() returns a
 * java.lang.reflect.Proxy that reads the retrofit fork's annotations and runs each call with
 * OkHttp. A Call<T> runs on the calling thread; a LiveData<ApiResponse<T>> runs on a worker thread
 * and posts its result. Bodies: String as text, byte[] as bytes, any other type parsed with Gson.
 * @AddCommonParam true passes the URL through the API hook that TTNetInit keeps, and the hook hears
 * how every call ended. Every request goes through Host.redirect.
 */
package com.bytedance.ttgame.tob.common.host.framework.network.ttnet;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofit;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TTRetrofit implements IRetrofit {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        String userAgent = TTRetrofitFactory.getUserAgent();
        if (userAgent != null && request.header("User-Agent") == null) {
            request = request.newBuilder().header("User-Agent", userAgent).build();
        }
        return chain.proceed(Host.redirect(request));
    }).build();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "retrofit-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson GSON = new Gson();
    private final HttpUrl baseUrl;

    public TTRetrofit(String baseUrl) {
        this.baseUrl = HttpUrl.get(baseUrl);
    }

    @Override
    public <T> T create(Class<T> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Request request = toRequest(method, args == null ? new Object[0] : args);
            Type resultType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            if (method.getReturnType() == LiveData.class) {
                Type bodyType = ((ParameterizedType) resultType).getActualTypeArguments()[0];
                MutableLiveData<ApiResponse<Object>> liveData = new MutableLiveData<>();
                WORKER.execute(() -> liveData.postValue(fetch(request, bodyType)));
                return liveData;
            }
            return (Call<Object>) () -> {
                try {
                    return new SsResponse<>(run(request, resultType).getBody());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            };
        }));
    }

    private Request toRequest(Method method, Object[] args) {
        // In this stub, only @POST and @GET are read, so a method with another verb annotation of
        // the retrofit fork, such as PUT or DELETE, gets null from getAnnotation(GET.class) and
        // fails with a NullPointerException, whereas the library builds requests for those verbs.
        String path = method.isAnnotationPresent(POST.class) ? method.getAnnotation(POST.class).value()
                : method.getAnnotation(GET.class).value();
        Request.Builder builder = new Request.Builder();
        List<String[]> queries = new ArrayList<>();
        RequestBody body = null;
        boolean addCommonParams = false;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    path = (String) arg;
                } else if (annotation instanceof Query && arg != null) {
                    queries.add(new String[]{((Query) annotation).value(), String.valueOf(arg)});
                } else if (annotation instanceof QueryMap && arg != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        queries.add(new String[]{String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
                    }
                } else if (annotation instanceof FieldMap && arg != null) {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                    body = form.build();
                } else if (annotation instanceof Body && arg != null) {
                    body = toBody(arg);
                } else if (annotation instanceof HeaderList && arg != null) {
                    for (Header header : (List<Header>) arg) {
                        builder.addHeader(header.getName(), header.getValue());
                    }
                } else if (annotation instanceof AddCommonParam) {
                    addCommonParams = (Boolean) arg;
                }
            }
        }
        HttpUrl.Builder url = baseUrl.resolve(path).newBuilder();
        for (String[] query : queries) {
            url.addQueryParameter(query[0], query[1]);
        }
        String urlText = url.build().toString();
        NetworkParams.ApiProcessHook<?> hook = TTNetInit.getApiProcessHook();
        if (addCommonParams && hook != null) {
            urlText = hook.addCommonParams(urlText, true);
        }
        if (method.isAnnotationPresent(POST.class)) {
            builder.post(body != null ? body : RequestBody.create(new byte[0]));
        }
        return builder.url(urlText).build();
    }

    private static RequestBody toBody(Object arg) {
        if (!(arg instanceof TypedOutput)) {
            return RequestBody.create(GSON.toJson(arg), MediaType.get("application/json; charset=utf-8"));
        }
        TypedOutput output = (TypedOutput) arg;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            output.writeTo(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return RequestBody.create(bytes.toByteArray(), MediaType.parse(output.mimeType()));
    }

    /** Runs the request; a non-2xx status is thrown as HttpResponseException. */
    private ApiResponse<Object> run(Request request, Type bodyType) throws IOException {
        NetworkParams.ApiProcessHook<?> hook = TTNetInit.getApiProcessHook();
        String url = request.url().toString();
        long start = System.currentTimeMillis();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpResponseException(response.code(), response.message());
            }
            ResponseBody responseBody = response.body();
            Object body = bodyType == String.class ? responseBody.string()
                    : bodyType == byte[].class ? responseBody.bytes()
                    : GSON.fromJson(responseBody.charStream(), bodyType);
            if (hook != null) {
                hook.handleApiOk(url, System.currentTimeMillis() - start, new HttpRequestInfo());
            }
            return new ApiResponse<>(response.code(), body);
        } catch (IOException | RuntimeException e) {
            if (hook != null) {
                hook.handleApiError(url, e, System.currentTimeMillis() - start, new HttpRequestInfo());
            }
            throw e;
        }
    }

    /** Like run, but every failure becomes a response: the HTTP status, or -1 when none came. */
    private ApiResponse<Object> fetch(Request request, Type bodyType) {
        try {
            return run(request, bodyType);
        } catch (HttpResponseException e) {
            return new ApiResponse<>(e.getStatusCode(), null);
        } catch (Exception e) {
            return new ApiResponse<>(-1, null);
        }
    }
}
