/*
 * Stand-in for the host game SDK's generic HTTP API over absolute URLs; bodies come back as text.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

public interface TTHttpApi {
    @GET("")
    Call<String> get(@AddCommonParam boolean addCommonParams, @Url String url, @QueryMap Map<String, String> query,
                     @HeaderList List<Header> headers, @ExtraInfo Object extraInfo);

    @POST("")
    Call<String> doPost(@Url String url, @HeaderList List<Header> headers, @FieldMap Map<String, String> fields);

    @POST("")
    Call<String> doPost(@Url String url, @HeaderList List<Header> headers, @Body TypedOutput body);
}
