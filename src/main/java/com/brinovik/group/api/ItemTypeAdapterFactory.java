/*
 * Makes Gson fail on error payloads. When a JSON object has a "cod" field equal to 404, reading
 * throws IllegalArgumentException with the object's "message" text instead of returning a value.
 * The factory wraps the adapter Gson would otherwise use for the type. Reading buffers the input
 * into a tree, checks it, then passes that tree to the wrapped adapter; writing goes straight
 * through.
 */
package com.brinovik.group.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // Passing this factory to getDelegateAdapter skips it, so the wrapper never wraps itself.
        final TypeAdapter<T> delegate
                = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe makes a JSON null read as null without reaching the check.
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);

                if (element.isJsonObject()) {
                    JsonObject obj = element.getAsJsonObject();
                    if (obj.has("cod") && obj.get("cod").getAsInt() == 404) {
                        throw new IllegalArgumentException(obj.get("message").getAsString());
                    }
                }

                return delegate.fromJsonTree(element);
            }
        }.nullSafe();
    }
}
