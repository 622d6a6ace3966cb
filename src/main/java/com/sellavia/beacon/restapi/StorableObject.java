/*
 * Maps fields marked with @JsonValue to and from org.json objects by reflection, so a subclass
 * only declares annotated fields and inherits load and toJSON. getFields walks the class and its
 * superclasses once per concrete class and caches each field's JSON key and optional key and value
 * types in a shared static map. toJSON and fillValues both iterate that cached list and pick a
 * branch by declared type: arrays, enums, nested StorableObject subclasses, LinkedHashMap, Date,
 * then plain values. The helpers putArray, putMap, optArray and optMap handle the container cases
 * in each direction and recurse into nested objects through toJSON and load.
 */
package com.sellavia.beacon.restapi;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorableObject<T> implements Serializable {

    /**
     * Cache from concrete class to its annotated fields, shared by all instances and guarded by
     * synchronizing on the map itself in getFields.
     */
    private static HashMap<Class, List<FieldStore>> fields = new HashMap<>();

    /**
     * One cached entry per annotated field; keyType and valueType stay null unless the annotation
     * overrides them.
     */
    private static class FieldStore {
        public Field field;
        public String jsonKey;
        public Class type;
        public Class<?> keyType;
        public Class<?> valueType;
    }

    public StorableObject() {

    }

    /**
     * Fills this object's fields from json and returns this, cast to T so callers can chain new
     * X().load(json); a null json leaves every field as it was.
     */
    public T load(JSONObject json) {
        if (json == null) return (T) this;
        fillValues(json);
        return (T) this;
    }

    /**
     * Fields that are null are omitted, so a later load sees the key as missing and applies the
     * missing-key defaults; one field throwing is printed and skipped without stopping the rest.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (FieldStore f : getFields()) {
            try {
                Object o = f.field.get(this);
                if (o == null) continue;
                // A NaN double becomes JSON null; fillValues reads it back with optDouble, which
                // yields NaN again, so NaN survives a round trip.
                if (o.getClass() == Double.class && Double.isNaN((Double) o)) {
                    json.put(f.jsonKey, JSONObject.NULL);
                    continue;
                }

                if (f.type.isArray()) o = putArray(o);
                else if (f.type.isEnum()) o = ((Enum) o).name();
                else if (f.type.getSuperclass() == StorableObject.class) {
                    o = ((StorableObject) o).toJSON();
                } else if (f.type == LinkedHashMap.class) o = putMap((LinkedHashMap) o);
                else if (f.type == Date.class) {
                    o = ISO8601DateParser.toString((Date) o);
                }
                if (o != null) json.put(f.jsonKey, o);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Walks from cls up through every superclass, including private fields, and returns them in a
     * HashSet, so the resulting field order is not defined.
     */
    public static Set<Field> findFields(Class<?> cls, Class<? extends Annotation> annotationCls) {
        Set<Field> set = new HashSet<>();
        Class<?> c = cls;
        while (c != null) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotationCls)) {
                    set.add(field);
                }
            }
            c = c.getSuperclass();
        }
        return set;
    }

    private List<FieldStore> getFields() {
        synchronized (fields) {
            Class cls = getClass();
            // Cached on the first call per class; later calls return the same list without
            // reflection.
            if (fields.containsKey(cls)) return fields.get(cls);
            Set<Field> classFields = findFields(cls, JsonValue.class);
            List<FieldStore> stores = new ArrayList<>();
            for (Field f : classFields) {
                // Only the first JsonValue annotation on a field is used, thanks to the break
                // below.
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (a instanceof JsonValue) {
                        String name = ((JsonValue) a).jsonName();
                        // Needed so private fields can be read and set through Field.get and
                        // Field.set.
                        f.setAccessible(true);
                        FieldStore s = new FieldStore();
                        s.type = f.getType();
                        s.field = f;
                        s.jsonKey = name;
                        // JsonValue.class is the annotation's marker for "not given", so only an
                        // explicit type is stored.
                        if (((JsonValue) a).valueType() != JsonValue.class) {
                            s.valueType = ((JsonValue) a).valueType();
                        }
                        if (((JsonValue) a).keyType() != JsonValue.class) {
                            s.keyType = ((JsonValue) a).keyType();
                        }
                        stores.add(s);
                        break;
                    }
                }
            }
            fields.put(cls, stores);
            return stores;
        }
    }

    protected void fillValues(JSONObject json) {
        List<FieldStore> fields = getFields();
        for (FieldStore f : fields) {
            try {
                // A missing key resets the field: primitives get getDefaultValue (0, false, or NaN
                // for float and double), Strings get "" and everything else null. For example, a
                // long field with no key becomes 0L.
                if (!json.has(f.jsonKey)) {
                    if (f.type.isPrimitive()) f.field.set(this, getDefaultValue(f.type));
                    else if (f.type == String.class) {
                        f.field.set(this, "");
                    } else f.field.set(this, null);
                    continue;
                }
                if (f.type.isArray()) {
                    if (f.valueType != null) {
                        f.field.set(this, optArray(json, f.jsonKey, f.valueType));
                    } else
                        f.field.set(this, optArray(json, f.jsonKey, f.type.getComponentType()));
                } else if (f.type.isEnum()) {
                    // An enum name that matches no constant throws here; the catch below prints it
                    // and leaves the field unchanged.
                    f.field.set(this, Enum.valueOf(f.type, json.optString(f.jsonKey)));
                } else if (f.type.getSuperclass() == StorableObject.class) {
                    if (!json.isNull(f.jsonKey)) {
                        Class<? extends StorableObject> c = f.type.asSubclass(StorableObject.class);
                        f.field.set(this, c.newInstance().load(json.optJSONObject(f.jsonKey)));
                    }
                } else if (f.type == LinkedHashMap.class) {
                    // Without an annotation override, the map's key and value types come from the
                    // field's generic declaration, e.g. LinkedHashMap<MyEnum, Child> gives MyEnum
                    // and Child.
                    Class keyType = f.keyType != null ? f.keyType : (Class) ((ParameterizedType) f.field.getGenericType()).getActualTypeArguments()[0];
                    Class valueType = f.valueType != null ? f.valueType : (Class) ((ParameterizedType) f.field.getGenericType()).getActualTypeArguments()[1];
                    f.field.set(this, optMap(json, f.jsonKey, keyType, valueType));
                } else if (f.type == Date.class) {
                    if (!json.isNull(f.jsonKey)) {
                        f.field.set(this, ISO8601DateParser.parse(json.optString(f.jsonKey)));
                    }
                } else if (f.type == double.class) {
                    f.field.set(this, json.optDouble(f.jsonKey));
                } else if (f.type == int.class) {
                    f.field.set(this, json.optInt(f.jsonKey));
                } else if (f.type == long.class) {
                    f.field.set(this, json.optLong(f.jsonKey));
                } else if (f.type == String.class) {
                    // Any non-null value is stringified, so JSON 42 becomes "42"; JSON null
                    // becomes "".
                    if (!json.isNull(f.jsonKey)) f.field.set(this, json.opt(f.jsonKey).toString());
                    else
                        f.field.set(this, "");
                } else {
                    // Other types get the raw org.json value; a type mismatch makes Field.set
                    // throw, which is caught and printed below.
                    if (!json.isNull(f.jsonKey)) f.field.set(this, json.opt(f.jsonKey));
                    else {
                        // Reached for primitives such as boolean, which get their default when the
                        // JSON value is null.
                        if (f.type.isPrimitive()) f.field.set(this, getDefaultValue(f.type));
                        else if (f.type == String.class) {
                            f.field.set(this, "");
                        } else f.field.set(this, null);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Enum keys are written by name and other keys by toString; null values become JSON null and
     * nested objects go through toJSON.
     */
    protected JSONObject putMap(Map map) {
        if (map == null) return null;
        if (map.size() == 0) return new JSONObject();
        Iterator i = map.keySet().iterator();
        JSONObject json = new JSONObject();
        while (i.hasNext()) {
            String key;
            Object k = i.next();
            if (k.getClass().isEnum()) key = ((Enum) k).name();
            else
                key = k.toString();
            Object v = map.get(k);
            try {
                if (v == null) {
                    json.put(key, JSONObject.NULL);
                } else if (v.getClass().getSuperclass() == StorableObject.class) {
                    StorableObject s = (StorableObject) v;
                    json.put(key, s.toJSON());

                } else json.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Returns null if the key holds no JSON object or keyType is neither String nor an enum;
     * otherwise keeps the JSON key order in a LinkedHashMap.
     */
    protected <K, V> LinkedHashMap<K, V> optMap(JSONObject json, String jsonKey, Class<K> keyType, Class<V> valueType) {
        if (json == null) return null;
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        JSONObject jMap = json.optJSONObject(jsonKey);
        if (jMap == null) return null;
        if (keyType != String.class && !keyType.isEnum()) return null;
        Iterator<String> mapKeySet = jMap.keys();
        while (mapKeySet.hasNext()) {
            try {
                K key;
                V value;
                String keyStr = mapKeySet.next();
                if (keyType.isEnum()) {
                    key = (K) Enum.valueOf((Class) keyType, keyStr);
                } else key = (K) keyStr;
                Object item = jMap.get(keyStr);
                // JSON null values are kept as entries mapped to null, while nested-object values
                // that are not JSON objects are left out entirely.
                if (jMap.isNull(keyStr)) {
                    map.put(key, null);
                } else if (valueType.getSuperclass() == StorableObject.class) {
                    Class<? extends StorableObject> v = valueType.asSubclass(StorableObject.class);
                    if (item instanceof JSONObject) {
                        Object o = v.newInstance().load((JSONObject) item);
                        value = (V) o;
                        map.put(key, value);
                    }
                } else if (valueType == String.class) {
                    value = (V) item.toString();
                    map.put(key, value);
                } else {
                    value = (V) item;
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Primitive arrays are read through Array.get, which boxes each element before it is put into
     * the JSONArray.
     */
    protected JSONArray putArray(Object o) {
        if (o == null) return null;
        if (Array.getLength(o) == 0) return new JSONArray();
        // The test is made once per array on the component type, so nested objects are converted
        // with toJSON and other elements are put as they are.
        boolean skip = o.getClass().getComponentType().getSuperclass() == StorableObject.class;
        JSONArray a = new JSONArray();
        for (int i = 0; i < Array.getLength(o); i++) {
            Object item = Array.get(o, i);
            if (item == null) a.put(null);
            else {
                if (skip) {
                    item = ((StorableObject) item).toJSON();
                }
                a.put(item);
            }
        }
        return a;
    }

    @SuppressWarnings("unchecked")
    protected <E> Object optArray(JSONObject json, String jsonKey, Class<E> type) {
        if (json == null) return null;
        Object o;
        JSONArray arr = json.optJSONArray(jsonKey);
        if (arr != null) {
            o = Array.newInstance(type, arr.length());
        } else return null;
        for (int i = 0; i < arr.length(); i++) {
            try {
                Object item = arr.opt(i);
                if (item == null) continue;
                if (type.getSuperclass() == StorableObject.class) {
                    if (!(item instanceof JSONObject)) continue;
                    // Non-object entries are skipped before this point, so their slots keep the
                    // array's initial null.
                    if (arr.isNull(i)) continue;
                    Object e = type.asSubclass(StorableObject.class).newInstance()
                            .load((JSONObject) item);
                    Array.set(o, i, e);
                } else if (type.isPrimitive()) {
                    if(type == int.class) {
                        // JSON nulls in primitive arrays take getDefaultValue, so [1, null, 3]
                        // read as int[] gives {1, 0, 3}, and [1.5, null] read as double[] gives
                        // {1.5, NaN}.
                        if(arr.isNull(i)) Array.setInt(o, i, (int) getDefaultValue(int.class));
                        else Array.setInt(o, i, (int) item);
                    } else if(type == long.class) {
                        if(arr.isNull(i)) Array.setLong(o, i, (long) getDefaultValue(long.class));
                        else Array.setLong(o, i, ((Number) item).longValue());
                    } else if(type == double.class) {
                        if(arr.isNull(i)) Array.setDouble(o, i, (double) getDefaultValue(double.class));
                        else Array.setDouble(o, i, ((Number) item).doubleValue());
                    } else if(type == boolean.class) {
                        if(arr.isNull(i)) Array.setBoolean(o, i, (boolean) getDefaultValue(boolean.class));
                        else Array.setBoolean(o, i, (boolean) item);
                    }
                } else {
                    if(arr.isNull(i)) {
                        // Null entries in a String array become "", matching how missing String
                        // fields are handled.
                        if(type == String.class) Array.set(o, i, "");
                        else Array.set(o, i, null);
                    } else Array.set(o, i, item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    /**
     * Left uninitialized, so these hold Java's defaults: false and zero.
     */
    private static boolean DEFAULT_BOOLEAN;
    private static byte DEFAULT_BYTE;
    private static short DEFAULT_SHORT;
    private static int DEFAULT_INT;
    private static long DEFAULT_LONG;

    /**
     * Primitive types not listed, such as char, throw IllegalArgumentException, which the callers
     * catch and print.
     */
    private static Object getDefaultValue(final Class c) {
        if (c.equals(boolean.class)) {
            return DEFAULT_BOOLEAN;
        } else if (c.equals(byte.class)) {
            return DEFAULT_BYTE;
        } else if (c.equals(short.class)) {
            return DEFAULT_SHORT;
        } else if (c.equals(int.class)) {
            return DEFAULT_INT;
        } else if (c.equals(long.class)) {
            return DEFAULT_LONG;
        } else if (c.equals(float.class)) {
            return Float.NaN;
        } else if (c.equals(double.class)) {
            return Double.NaN;
        } else {
            throw new IllegalArgumentException("Class type " + c + " not supported");
        }
    }
}
