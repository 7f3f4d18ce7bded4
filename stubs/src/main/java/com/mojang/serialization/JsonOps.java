// Stand-in for DataFixerUpper (not served by any registry reachable here): the JSON format itself.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement fromJson(JsonElement json) { return json; }

    @Override
    public JsonElement toJson(JsonElement value) { return value; }
}
