/*
 * Encodes a String as a UTF-8 request body labelled as JSON, without checking that the text is
 * valid JSON.
 */
package com.allenix.common.net;

import okio.Buffer;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StringRequestBodyConverter implements Converter<String, RequestBody> {


    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    @Override
    public RequestBody convert(String value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);

        writer.write(value);
        // Closing the writer flushes its buffered characters into the okio Buffer; without it the
        // body could be empty or cut short.
        writer.close();


        return  RequestBody.create(MEDIA_TYPE,buffer.readByteString());
    }
}
