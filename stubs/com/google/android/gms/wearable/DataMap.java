// Stand-in for Google Play services' Wear OS data layer (DataMap): in-process, a typed key/value map; a getter returns the default
// when the key is absent or holds another type.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> map = new HashMap<>();

    public void putAll(DataMap dataMap) {
        for (Map.Entry<String, Object> e : dataMap.map.entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v instanceof byte[] ? ((byte[]) v).clone() : v instanceof long[] ? ((long[]) v).clone() : v);
        }
    }

    public boolean containsKey(String key) { return map.containsKey(key); }

    public void putString(String key, String value) { map.put(key, value); }
    public void putLong(String key, long value) { map.put(key, value); }
    public void putInt(String key, int value) { map.put(key, value); }
    public void putBoolean(String key, boolean value) { map.put(key, value); }
    public void putLongArray(String key, long[] value) { map.put(key, value); }
    public void putByteArray(String key, byte[] value) { map.put(key, value); }
    public void putAsset(String key, Asset value) { map.put(key, value); }

    public String getString(String key) { return get(key, String.class, null); }
    public long getLong(String key) { return get(key, Long.class, 0L); }
    public int getInt(String key) { return get(key, Integer.class, 0); }
    public boolean getBoolean(String key) { return get(key, Boolean.class, false); }
    public long[] getLongArray(String key) { return get(key, long[].class, null); }
    public byte[] getByteArray(String key) { return get(key, byte[].class, null); }
    public Asset getAsset(String key) { return get(key, Asset.class, null); }

    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = map.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    @Override
    public String toString() { return map.toString(); }
}
