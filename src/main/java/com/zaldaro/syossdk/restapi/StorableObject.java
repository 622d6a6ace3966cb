/*
 * Maps a subclass's annotated fields to and from org.json objects by reflection. getFields
 * collects every field carrying JsonValue in the class and its superclasses and caches one
 * FieldStore list per runtime class. load hands that list to fillValues, and toJSON reads the same
 * list back out. Each field is converted by its declared type: arrays through optArray/putArray,
 * LinkedHashMap through optMap/putMap, direct StorableObject subclasses by recursion, enums by
 * name and Dates as ISO 8601 strings. A failure on one field is printed, and the other fields
 * still go through.
 */
package com.zaldaro.syossdk.restapi;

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
     * Field lists keyed by runtime class, shared by every subclass and thread, so getFields
     * touches it only while holding its lock. Entries are never removed.
     */
    private static HashMap<Class, List<FieldStore>> fields = new HashMap<Class, List<FieldStore>>();

    /**
     * Returns this cast to T, so a subclass can write new X().load(json). A null object leaves
     * every field as it was.
     */
    public T load(JSONObject jo) {
        if (jo == null) {
            return (T) this;
        }
        fillValues(jo);
        return (T) this;
    }

    /**
     * Null fields are left out rather than written as JSON null. NaN floats and doubles are
     * written as JSON null, which matches the NaN that fillValues gives primitive float and double
     * fields when the key is missing or null.
     */
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        for (FieldStore fs : getFields()) {
            try {
                Object value = fs.field.get(this);
                if (value == null) continue;
                if ((value.getClass() == Double.class && Double.isNaN((double) value))
                        || (value.getClass() == Float.class && Float.isNaN((float) value))) {
                    jo.put(fs.jsonKey, JSONObject.NULL);
                    continue;
                }
                // The checks test the declared type, not the runtime value, so a field declared as
                // Map or HashMap misses the LinkedHashMap branch and goes to jo.put unchanged.
                if (fs.aClass.isArray()) {
                    value = putArray(value);
                } else {
                    if (fs.aClass.isEnum()) {
                        value = ((Enum) value).name();
                    } else {
                        // Only classes whose direct superclass is StorableObject are nested; a
                        // grandchild class falls through to the later checks.
                        if (fs.aClass.getSuperclass() == StorableObject.class) {
                            value = ((StorableObject) value).toJSON();
                        } else {
                            if (fs.aClass == LinkedHashMap.class) {
                                value = putMap((LinkedHashMap) value);
                            } else {
                                if (fs.aClass == Date.class) {
                                    value = ISO8601DateParser.toString((Date) value);
                                }
                            }
                        }
                    }
                }
                if (value != null) {
                    jo.put(fs.jsonKey, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Walks from type up through each superclass until getSuperclass returns null, collecting
     * fields of any visibility that carry ann. A field hidden by a same-named subclass field is a
     * separate Field object, so both are returned. The HashSet gives no defined order.
     */
    public static Set<Field> findFields(Class<?> type, Class<? extends Annotation> ann) {
        Set<Field> set = new HashSet<Field>();
        Class<?> c = type;
        while (c != null) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ann)) {
                    set.add(field);
                }
            }
            c = c.getSuperclass();
        }
        return set;
    }

    /**
     * The lock is held during the reflection work, so concurrent first calls for different classes
     * wait on each other.
     */
    private List<FieldStore> getFields() {
        synchronized (fields) {
            Class _class = this.getClass();
            if (fields.containsKey(_class)) {
                return fields.get(_class);
            }
            Set<Field> classFields = findFields(_class, JsonValue.class);
            List<FieldStore> list = new ArrayList<FieldStore>();
            for (Field field : classFields) {
                for (Annotation ann : field.getDeclaredAnnotations()) {
                    if (ann instanceof JsonValue) {
                        String jsonName = ((JsonValue) ann).jsonName();
                        // Needed so later get and set calls on private fields through the cached
                        // Field do not throw IllegalAccessException.
                        field.setAccessible(true);
                        FieldStore fs = new FieldStore();
                        fs.aClass = field.getType();
                        fs.field = field;
                        fs.jsonKey = jsonName;
                        // A type equal to JsonValue.class counts as not given, so the field stays
                        // null and fillValues falls back to the declared component type or generic
                        // type.
                        if (((JsonValue) ann).valueType() != JsonValue.class) {
                            fs.valueType = ((JsonValue) ann).valueType();
                        }
                        if (((JsonValue) ann).keyType() != JsonValue.class) {
                            fs.keyType = ((JsonValue) ann).keyType();
                        }
                        list.add(fs);
                        break;
                    }
                }
            }
            fields.put(_class, list);
            return list;
        }
    }


    /**
     * A missing key resets the field: primitives get getDefaultValue (false, 0 or NaN), a String
     * becomes empty, and anything else becomes null. A key holding JSON null leaves Dates and
     * nested objects as they were. In that case a String becomes empty, a boxed Double becomes
     * NaN, and primitives take their defaults. Arrays, maps and other reference fields become
     * null. Each field has its own try, so a bad value leaves only that field unchanged.
     */
    protected void fillValues(JSONObject jo) {
        for (FieldStore fs : getFields()) {
            try {
                if (jo.has(fs.jsonKey)) {
                    if (fs.aClass.isArray()) {
                        if (fs.valueType != null) {
                            // valueType replaces the element class; for example, an Object[] field
                            // with valueType Foo.class is filled with a Foo[] of loaded objects.
                            fs.field.set(this, optArray(jo, fs.jsonKey, fs.valueType));
                        } else {
                            fs.field.set(this, optArray(jo, fs.jsonKey, fs.aClass.getComponentType()));
                        }
                    } else {
                        if (fs.aClass.isEnum()) {
                            // The JSON string must match a constant name exactly; any other text
                            // makes valueOf throw, and the field keeps its value.
                            fs.field.set(this, Enum.valueOf(fs.aClass, jo.optString(fs.jsonKey)));
                        } else {
                            if (fs.aClass.getSuperclass() == StorableObject.class) {
                                if (!jo.isNull(fs.jsonKey)) {
                                    Class<? extends StorableObject> clazz = fs.aClass.asSubclass(StorableObject.class);
                                    // Each nested subclass needs a no-argument constructor. A
                                    // value that is not an object makes optJSONObject return null,
                                    // so a new unfilled instance is stored.
                                    fs.field.set(this, clazz.newInstance().load(jo.optJSONObject(fs.jsonKey)));
                                }
                            } else {
                                if (fs.aClass == LinkedHashMap.class) {
                                    // Without keyType or valueType in the annotation, the generic
                                    // arguments must be plain classes. An argument such as List<X>
                                    // fails the Class cast, and the field is left unchanged.
                                    Class<?> keyType = fs.keyType != null ? fs.keyType : (Class<?>) ((ParameterizedType) fs.field.getGenericType()).getActualTypeArguments()[0];
                                    Class<?> valueType = fs.valueType != null ? fs.valueType : (Class<?>) ((ParameterizedType) fs.field.getGenericType()).getActualTypeArguments()[1];
                                    fs.field.set(this, optMap(jo, fs.jsonKey, keyType, valueType));
                                } else {
                                    if (fs.aClass == Date.class) {
                                        if (!jo.isNull(fs.jsonKey)) {
                                            Date date = ISO8601DateParser.parse(jo.optString(fs.jsonKey));
                                            fs.field.set(this, date);
                                        }
                                    } else {
                                        if (fs.aClass == Double.class) {
                                            // optDouble gives NaN for a value it can't read as a
                                            // number, and toJSON writes that NaN back as null.
                                            fs.field.set(this, jo.optDouble(fs.jsonKey));
                                        } else {
                                            if (fs.aClass == int.class) {
                                                fs.field.set(this, jo.optInt(fs.jsonKey));
                                            } else {
                                                if (fs.aClass == long.class) {
                                                    fs.field.set(this, jo.optLong(fs.jsonKey));
                                                } else {
                                                    if (fs.aClass == String.class) {
                                                        if (!jo.isNull(fs.jsonKey)) {
                                                            // Any JSON value is turned into text, so the number
                                                            // 5 becomes "5".
                                                            fs.field.set(this, jo.opt(fs.jsonKey).toString());
                                                        } else {
                                                            fs.field.set(this, "");
                                                        }
                                                    } else {
                                                        if (!jo.isNull(fs.jsonKey)) {
                                                            // The org.json value is stored without conversion,
                                                            // so the field's type must accept it; for example, a
                                                            // JSON object aimed at a List field makes set throw,
                                                            // and the field keeps its value.
                                                            fs.field.set(this, jo.opt(fs.jsonKey));
                                                        } else {
                                                            if (fs.aClass.isPrimitive()) {
                                                                fs.field.set(this, getDefaultValue(fs.aClass));
                                                            } else {
                                                                if (fs.aClass == String.class) {
                                                                    fs.field.set(this, "");
                                                                } else {
                                                                    fs.field.set(this, null);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A char field, or any other primitive that getDefaultValue does not cover,
                    // throws here and keeps its value.
                    if (fs.aClass.isPrimitive()) {
                        fs.field.set(this, getDefaultValue(fs.aClass));
                    } else {
                        if (fs.aClass == String.class) {
                            fs.field.set(this, "");
                        } else {
                            fs.field.set(this, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys become enum names or the key's toString. Null values become JSON null, values whose
     * class directly extends StorableObject are nested through toJSON, and all other values are
     * put unchanged.
     */
    protected JSONObject putMap(Map map) {
        if (map == null) {
            return null;
        }
        if (map.size() == 0) {
            return new JSONObject();
        }
        Iterator iterator = map.keySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            String key;
            Object object = iterator.next();
            if (object.getClass().isEnum()) {
                key = ((Enum) object).name();
            } else {
                key = object.toString();
            }
            Object value = map.get(object);
            try {
                if (value == null) {
                    jsonObject.put(key, JSONObject.NULL);
                } else {
                    if (value.getClass().getSuperclass() == StorableObject.class) {
                        jsonObject.put(key, ((StorableObject) value).toJSON());
                    } else {
                        jsonObject.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Returns null when jo is null, when name does not hold an object, or when keyClass is neither
     * String nor an enum. Values are cast without a check, so a LinkedHashMap<String, Double> can
     * hold an Integer at runtime if the JSON has 3 instead of 3.0.
     */
    protected <K, V> LinkedHashMap<K, V> optMap(JSONObject jo, String name, Class<K> keyClass, Class<V> valueClas) {
        if (jo == null) {
            return null;
        }
        LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
        JSONObject jsonObject = jo.optJSONObject(name);
        if (jsonObject == null) {
            return null;
        }
        if (!(keyClass == String.class || keyClass.isEnum())) {
            return null;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                Object object;
                if (keyClass.isEnum()) {
                    // An unknown enum name throws here, and only that entry is dropped.
                    object = Enum.valueOf((Class) keyClass, key);
                } else {
                    object = key;
                }
                Object value = jsonObject.get(key);
                if (jsonObject.isNull(key)) {
                    map.put((K) object, null);
                }
                else if (valueClas.getSuperclass() == StorableObject.class) {
                    // Values that are not objects add no entry at all.
                    if (value instanceof JSONObject) {
                        Class<? extends StorableObject> clazz = valueClas.asSubclass(StorableObject.class);
                        map.put((K) object, (V) clazz.newInstance().load((JSONObject) value));
                    }
                }
                else {
                    if (valueClas == String.class) {
                        map.put((K) object, (V) value.toString());
                    } else {
                        map.put((K) object, (V) value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return map;
    }


    /**
     * Reads any array, primitive or not, through java.lang.reflect.Array, which boxes primitive
     * elements. Elements are nested only when the array's runtime component type directly extends
     * StorableObject, so an Object[] holding such objects is put unchanged.
     */
    protected JSONArray putArray(Object value) {
        if (value == null) {
            return null;
        }
        if (Array.getLength(value) == 0) {
            return new JSONArray();
        }
        boolean isStorableObject = value.getClass().getComponentType().getSuperclass() == StorableObject.class;
        JSONArray result = new JSONArray();
        for (int i = 0; i < Array.getLength(value); i++) {
            Object item = Array.get(value, i);
            if (item == null) {
                result.put(null);
            } else {
                if (isStorableObject) {
                    item = ((StorableObject) item).toJSON();
                }
                result.put(item);
            }
        }
        return result;
    }

    /**
     * Returns null when jo is null or when name is not an array. A slot that fails keeps the
     * array's default value (0, false or null). For String[], the input ["a", 5, null] gives {"a",
     * null, ""}: 5 fails Array.set, and null becomes an empty string.
     */
    protected <E> Object optArray(JSONObject jo, String name, Class<E> eClass) {
        if (jo == null) {
            return null;
        }
        JSONArray jsonArray = jo.optJSONArray(name);
        if (jsonArray != null) {
            Object newInstance = Array.newInstance(eClass, jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Object object = jsonArray.opt(i);
                    if (object == null) {
                        continue;
                    }
                    if (eClass.getSuperclass() == StorableObject.class) {
                        // JSON null arrives as JSONObject.NULL, not as a JSONObject, so null and
                        // non-object entries leave the slot null.
                        if (!(object instanceof JSONObject && !jsonArray.isNull(i))) {
                            continue;
                        }
                        Class<? extends StorableObject> clazz = eClass.asSubclass(StorableObject.class);
                        object = clazz.newInstance().load((JSONObject) object);
                    } else {
                        if (eClass.isPrimitive()) {
                            // int and boolean casts need the exact boxed type; long and double take
                            // any JSON number. Primitive types other than these four are left at zero.
                            if (eClass == int.class) {
                                if (jsonArray.isNull(i)) {
                                    Array.setInt(newInstance, i, (int) getDefaultValue(int.class));
                                } else {
                                    Array.setInt(newInstance, i, (int) object);
                                }
                            } else if (eClass == long.class) {
                                if (jsonArray.isNull(i)) {
                                    Array.setLong(newInstance, i, (long) getDefaultValue(long.class));
                                } else {
                                    Array.setLong(newInstance, i, ((Number) object).longValue());
                                }
                            } else if (eClass == double.class) {
                                // Null becomes NaN, but a value that is not a number leaves the
                                // slot at 0.0.
                                if (jsonArray.isNull(i)) {
                                    Array.setDouble(newInstance, i, (double) getDefaultValue(double.class));
                                } else {
                                    Array.setDouble(newInstance, i, ((Number) object).doubleValue());
                                }
                            } else if (eClass == boolean.class) {
                                if (jsonArray.isNull(i)) {
                                    Array.setBoolean(newInstance, i, (boolean) getDefaultValue(boolean.class));
                                } else {
                                    Array.setBoolean(newInstance, i, (boolean) object);
                                }
                            }
                            // Primitive slots were written above, so the generic Array.set is
                            // skipped.
                            continue;
                        } else {
                            if (jsonArray.isNull(i)) {
                                if (eClass == String.class) {
                                    Array.set(newInstance, i, "");
                                } else {
                                    Array.set(newInstance, i, null);
                                }
                                continue;
                            }
                        }
                    }
                    Array.set(newInstance, i, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return newInstance;
        }
        return null;
    }

    /**
     * char, void and non-primitive classes throw IllegalArgumentException.
     */
    private static Object getDefaultValue(final Class clazz) {
        if (clazz.equals(Boolean.TYPE)) {
            return DEFAULT_BOOLEAN;
        }
        if (clazz.equals(Byte.TYPE)) {
            return DEFAULT_BYTE;
        }
        if (clazz.equals(Short.TYPE)) {
            return DEFAULT_SHORT;
        }
        if (clazz.equals(Integer.TYPE)) {
            return DEFAULT_INT;
        }
        if (clazz.equals(Long.TYPE)) {
            return DEFAULT_LONG;
        }
        if (clazz.equals(Float.TYPE)) {
            return Float.NaN;
        }
        if (clazz.equals(Double.TYPE)) {
            return Double.NaN;
        }
        throw new IllegalArgumentException("Class type " + clazz + " not supported");
    }

    /**
     * Never assigned, so these hold the language defaults false and 0.
     */
    private static boolean DEFAULT_BOOLEAN;
    private static byte DEFAULT_BYTE;
    private static short DEFAULT_SHORT;
    private static int DEFAULT_INT;
    private static long DEFAULT_LONG;

    /**
     * valueType, when set, replaces the array element type or the map value type, and keyType
     * replaces the map key type. Both stay null unless the annotation gives them.
     */
    private static class FieldStore {
        public Class aClass;
        public Field field;
        public String jsonKey;
        public Class<?> valueType;
        public Class<?> keyType;
    }
}
