/*
 * Parses a response string into the type fixed when the converter was built: when that type is
 * String, the text is returned unchanged, and otherwise it is read through a Gson adapter for that
 * exact type.
 */
package com.yixia.videoeditor.commom.net.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.yixia.videoeditor.commom.log.Logger2;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

public class GsonConverter<Res> implements ResultParser<Res> {

    private Type type;

    public GsonConverter(Type type) {
        this.type = type;
    }

    @Override
    public Res parse(String result) throws IOException {
        // The comparison is by identity, so only the raw String class skips parsing.
        if (type == String.class) {
            return (Res) result;
        } else {
            Logger2.error("670开始解析" + System.currentTimeMillis());
            Gson mGson = new Gson();
            TypeAdapter<Res> adapter = (TypeAdapter<Res>) mGson.getAdapter(TypeToken.get(type));
            Res res = adapter.read(mGson.newJsonReader(new StringReader(result)));
            Logger2.error("670结束解析" + System.currentTimeMillis());
            return res;
        }
    }
}
