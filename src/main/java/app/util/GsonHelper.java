/*
 * Wraps Gson deserialization behind a shared INSTANCE, returning null for a null or empty JSON
 * string or a null target class.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

@SuppressWarnings("ALL")
public final class  GsonHelper {
    public static final GsonHelper INSTANCE = new GsonHelper();

    @Nullable
    final public <T> T fromJson(@Nullable String json, @Nullable Class<T> tClass) {
        if (!TextUtils.isEmpty(json) && tClass != null) {
            return new Gson().fromJson(json, tClass);
        }
        return null;
    }
}
