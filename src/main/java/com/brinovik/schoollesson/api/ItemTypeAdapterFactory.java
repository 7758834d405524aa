/*
 * Gson adapter factory that wraps every type's usual adapter so that API error bodies fail instead
 * of being mapped onto a model. Reading buffers the value as a JSON tree. An object with "cod" 404
 * throws IllegalArgumentException carrying its "message". Any other tree goes to the delegate.
 * Writing passes straight through.
 */
package com.brinovik.schoollesson.api;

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

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it and the wrapper never wraps itself.
        final TypeAdapter<T> typeAdapt = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapt = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                typeAdapt.write(out, value);
            }

            @Override
            public T read(JsonReader reader) throws IOException {

                JsonElement tree = elementAdapt.read(reader);
                if (tree.isJsonObject()) {
                    JsonObject obj = tree.getAsJsonObject();
                    // Error responses carry "cod" 404 and a "message"
                    if (obj.has("cod") && obj.get("cod").getAsInt() == 404) {
                        throw new IllegalArgumentException(obj.get("message").getAsString());
                    }

                }
                return typeAdapt.fromJsonTree(tree);
            }
        }.nullSafe();
    }
}
