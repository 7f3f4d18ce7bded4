// Stand-in for DataFixerUpper (not served by any registry reachable here): a data format that codecs
// write to and read from. Here every format is reached through JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
