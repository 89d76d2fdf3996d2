/*
 * Lets Retrofit send and receive String bodies. It returns converters only when the declared type
 * is exactly String, and null otherwise so that Retrofit tries the next factory.
 */
package com.allenix.common.net;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class StringConverterFactory extends Converter.Factory {


    private StringConverterFactory() {
    }

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The check is identity on String.class, so types such as CharSequence or Object get no
        // converter here.
        return type == String.class ? new StringRequestBodyConverter() : null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return type == String.class ? new StringResponseBodyConverter() : null;
    }

}
