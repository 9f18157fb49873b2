/*
 * Two-level map from a first key to an inner ConcurrentHashMap of second keys to values. put
 * creates the inner map on demand with putIfAbsent, so threads racing to add the same new first
 * key share one inner map. remove(k1, k2) drops the inner map once it is empty. get(k1) and
 * getAllValues(k1) return live inner maps and views, while getAllValues() copies every value into
 * a new list.
 */
package com.ixtalor.sdk.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DoubleKeyValueMap<K1, K2, V> {

    private final ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map;

    public DoubleKeyValueMap() {
        k1_k2V_map = new ConcurrentHashMap<>();
    }

    public void put(K1 k1, K2 k2, V v) {
        // Any null argument turns the call into a no-op, because ConcurrentHashMap rejects null
        // keys and values.
        if ((k1 != null) && (k2 != null) && (v != null)) {
            if (k1_k2V_map.containsKey(k1)) {
                ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
                if (k2V_map != null) {
                    k2V_map.put(k2, v);
                } else {
                    k2V_map = new ConcurrentHashMap<>();
                    k2V_map.put(k2, v);
                    // If another thread installed an inner map first, the value goes into that map
                    // and the new one is discarded.
                    ConcurrentHashMap<K2, V> existing = k1_k2V_map.putIfAbsent(k1, k2V_map);
                    if (existing != null) {
                        existing.put(k2, v);
                    }
                }
            } else {
                ConcurrentHashMap<K2, V> k2V_map = new ConcurrentHashMap<>();
                k2V_map.put(k2, v);
                ConcurrentHashMap<K2, V> existing = k1_k2V_map.putIfAbsent(k1, k2V_map);
                if (existing != null) {
                    existing.put(k2, v);
                }
            }
        }
    }

    public Set<K1> getFirstKeys() {
        return k1_k2V_map.keySet();
    }

    /**
     * Returns the live inner map, so changes made through it show up here; null when k1 is absent.
     */
    public ConcurrentHashMap<K2, V> get(K1 k1) {
        return k1_k2V_map.get(k1);
    }

    public V get(K1 k1, K2 k2) {
        ConcurrentHashMap<K2, V> value = k1_k2V_map.get(k1);
        return value == null ? null : value.get(k2);
    }

    public Collection<V> getAllValues(K1 k1) {
        ConcurrentHashMap<K2, V> value = k1_k2V_map.get(k1);
        return value == null ? null : value.values();
    }

    public Collection<V> getAllValues() {
        Set<K1> keys = k1_k2V_map.keySet();
        if (keys != null) {
            // Snapshot list of every inner value; later changes to the map do not affect it.
            Collection<V> allValues = new ArrayList<>();
            for (K1 k1 : keys) {
                ConcurrentHashMap<K2, V> hashMap = k1_k2V_map.get(k1);
                if (hashMap != null) {
                    Collection<V> k1Values = hashMap.values();
                    if (k1Values != null) {
                        allValues.addAll(k1Values);
                    }
                }
            }
            return allValues;
        }
        return null;
    }

    public boolean containsKey(K1 k1, K2 k2) {
        ConcurrentHashMap<K2, V> map = null;
        // The null check covers k1 being removed between containsKey and get.
        return k1_k2V_map.containsKey(k1) && ((map = k1_k2V_map.get(k1)) != null) && map.containsKey(k2);
    }

    public boolean containsKey(K1 k1) {
        return k1_k2V_map.containsKey(k1);
    }

    /**
     * Counts all (k1, k2) pairs, not first keys: {a:{x,y}, b:{z}} gives 3.
     */
    public int size() {
        int fstSize = k1_k2V_map.size();
        if (fstSize == 0) {
            return 0;
        }

        int i = 0;
        Collection<ConcurrentHashMap<K2, V>> values = k1_k2V_map.values();
        for (ConcurrentHashMap<K2, V> value : values) {
            i += value.size();
        }
        return i;
    }

    public void remove(K1 k1) {
        k1_k2V_map.remove(k1);
    }

    public void remove(K1 k1, K2 k2) {
        ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
        if (k2V_map != null) {
            k2V_map.remove(k2);
        }
        // Removes k1 once its inner map is empty, so getFirstKeys lists only first keys that still
        // have values.
        if (k2V_map == null || k2V_map.isEmpty()) {
            k1_k2V_map.remove(k1);
        }
    }

    public void clear() {
        if (k1_k2V_map.size() > 0) {
            Collection<ConcurrentHashMap<K2, V>> values = k1_k2V_map.values();
            // Inner maps are cleared before the outer map, so a caller still holding one from
            // get(k1) sees it empty too.
            for (ConcurrentHashMap<K2, V> hashMap : values) {
                hashMap.clear();
            }
            k1_k2V_map.clear();
        }
    }
}
