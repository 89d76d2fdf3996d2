package com.allenix.common;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Services a caller of the common network layer declares; the loopback server echoes each request. */
final class EchoApi {

    private EchoApi() {
    }

    /** For a Gson-mode RetrofitConfig (Gson converter + Rx adapter). */
    interface GsonService {
        @POST("user/greet")
        Observable<Echo> greet(@Body Map<String, String> user);
    }

    /** For a String-mode RetrofitConfig (StringConverterFactory + Rx adapter). */
    interface TextService {
        @POST("user/text")
        Call<String> send(@Body String json);

        @POST("user/text")
        Observable<String> sendLater(@Body String json);

        /**
         * There to show that String mode has no converter for Echo; building the call throws.
         */
        @POST("user/greet")
        Call<Echo> greet(@Body Map<String, String> user);
    }

    /** What the server read from the request. */
    static final class Echo {
        /**
         * Filled by Gson, by name, from the server's JSON keys.
         */
        String method;
        String path;
        String contentType;
        String body;
    }
}
