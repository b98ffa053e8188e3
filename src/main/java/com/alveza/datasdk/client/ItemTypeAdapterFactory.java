package com.alveza.datasdk.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an empty value (null, "" or []) that does not fit the expected type as null instead of
 * failing, so an answer such as {"code":0,"data":""} for an object, or "" for a number, still
 * parses. Values that are not empty and do not fit still fail.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                try {
                    return delegate.fromJsonTree(element);
                } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                    if (isEmpty(element)) {
                        return null;
                    }
                    throw e;
                }
            }
        };
    }

    private static boolean isEmpty(JsonElement element) {
        return element.isJsonNull()
                || (element.isJsonPrimitive() && element.getAsString().isEmpty())
                || (element.isJsonArray() && element.getAsJsonArray().size() == 0);
    }
}
