package com.alveza.datasdk.utils;

import java.util.HashMap;

/**
 * A map that holds no null values: putting null removes the key, so a query map built from
 * optional values never hands Retrofit a null.
 */
public class HashMapFilterNull<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }
}
