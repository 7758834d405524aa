/*
 * Wraps each Gson type adapter so that, when reading, the JSON is first parsed into a tree and
 * checked: an object whose "cod" is 404 raises IllegalArgumentException carrying its "message"
 * text, and anything else goes on to the adapter Gson would otherwise use. Writing passes straight
 * through.
 */
package com.brinovik.ahaguru.api;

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

    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the wrapper never wraps or calls itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe reads a JSON null as null and writes a null value as null, without reaching
        // read or write below.
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {

                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // For example, {"cod":404,"message":"not found"} throws with "not found",
                    // while {"cod":200} or a JSON array reaches the delegate.
                    if (jsonObject.has("cod") && jsonObject.get("cod").getAsInt() == 404) {
                        throw new IllegalArgumentException(jsonObject.get("message").getAsString());
                    }
                }
                // The reader is already consumed, so the delegate converts the parsed tree
                // instead.
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
