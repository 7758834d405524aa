/*
 * Acts as one server user for the tests, over HTTP. newUser signs up with a form POST and keeps
 * the profile id and token from the reply; as wraps a known token with id 0. post and postJson
 * both go through send, which posts to the base URL held in the "ahaguru.base_url" system property
 * and adds a "token" header when there is one; get puts its pairs in the query string instead.
 * Every reply body is parsed as a JSON object, and an IOException becomes an AssertionError, so
 * the test fails at that call. code, message and createGroup each read one field out of such a
 * reply.
 */
package com.brinovik.group;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A second user of the stand-in server, acting through its REST paths as their own app would. */
final class Backend {
    /**
     * One client is shared by all instances and every call.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * The server's user id; 0 for a user made by as, whose id is not looked up.
     */
    final int id;
    final String token;

    private Backend(int id, String token) {
        this.id = id;
        this.token = token;
    }

    /** Signs up a new user (login type 1) with a fresh handle. */
    static Backend newUser(String name) {
        // Spaces become dots and System.nanoTime() is appended, so two sign-ups with the same name
        // still get different handles; the standard is fixed at "8".
        JsonObject p = call(null, "/api/login.json", "login_type", "1", "user_handle", name.replace(' ', '.') + System.nanoTime(),
                "name", name, "standard", "8").getAsJsonObject("user").getAsJsonObject("profile");
        return new Backend(p.get("id").getAsInt(), p.get("token").getAsString());
    }

    /** The signed-in app user, on another device. */
    static Backend as(String token) {
        // The id stays 0 because a token alone does not give it; tests read the signed-in user's
        // id with GroupUi.userId.
        return new Backend(0, token);
    }

    JsonObject post(String path, String... kv) {
        return call(token, path, kv);
    }

    JsonObject postJson(String path, String json) {
        return send(token, path, RequestBody.create(MediaType.get("application/json"), json));
    }

    JsonObject get(String path, String... kv) {
        okhttp3.HttpUrl.Builder url = okhttp3.HttpUrl.get(System.getProperty("ahaguru.base_url") + path).newBuilder();
        // kv holds key, value pairs in turn; an odd count makes kv[i + 1] run past the end.
        for (int i = 0; i < kv.length; i += 2) url.addQueryParameter(kv[i], kv[i + 1]);
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url.build()).header("token", token).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The group's code as its owner sees it. */
    String code(int gid) {
        return get("/api/getGroupDetails.json", "group_id", "" + gid).getAsJsonObject("group").get("group_code").getAsString();
    }

    /** Posts a message to the group; returns the post's id. */
    int message(int gid, String text) {
        // The JSON is built by concatenation; the reply's data.server_post_id is the new post's
        // id.
        return postJson("/api/addPost.json", "{\"server_group_id\":" + gid + ",\"post_type\":1,\"post_content\":{\"post_text\":\"" + text + "\"}}")
                .getAsJsonObject("data").get("server_post_id").getAsInt();
    }

    int createGroup(String name) {
        // The new group's id comes back as group.server_group_id.
        return post("/api/createGroup.json", "group_name", name).getAsJsonObject("group").get("server_group_id").getAsInt();
    }

    static JsonObject call(String token, String path, String... kv) {
        FormBody.Builder f = new FormBody.Builder();
        // Same pairing rule as in get: keys at even indexes, values after them.
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        return send(token, path, f.build());
    }

    private static JsonObject send(String token, String path, RequestBody body) {
        Request.Builder b = new Request.Builder().url(System.getProperty("ahaguru.base_url") + path).post(body);
        // newUser's sign-up passes a null token, so that request carries no header.
        if (token != null) b.header("token", token);
        // try-with-resources closes the response after its body is read.
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
