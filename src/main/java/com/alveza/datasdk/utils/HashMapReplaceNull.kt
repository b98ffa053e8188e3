package com.alveza.datasdk.utils

/**
 * A field map for Retrofit, which refuses null values: a null put is stored as "". V names what
 * callers put; as values may be null, a map declared for Any? fits where one for Any is expected.
 */
class HashMapReplaceNull<K, in V> : HashMap<K, Any?>() {

    override fun put(key: K, value: Any?): Any? {
        return super.put(key, value ?: "")
    }
}
