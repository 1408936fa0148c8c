/*
 * Converts Java objects to org.json values and back by reflection, recursing through maps,
 * collections and objects whose Key-marked fields give the JSON names; keyFields finds those
 * fields across the class chain for both directions. Custom converters sit in two static maps
 * shared by all calls, so they must be registered before the conversions that rely on them.
 */
package im.getsocial.sdk.json.serializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Maps objects to org.json values and back through their @Key fields; a class with a registered (de)serializer
// goes through it wherever it appears.
public final class Getson {
    /**
     * The first match in registration order wins, so a superclass registered before a subclass
     * hides the subclass's serializer.
     */
    private static final Map<Class<?>, Function<Object, Object>> serializers = new LinkedHashMap<>();
    /**
     * Matched by exact class only, so a deserializer for a superclass is not used for its
     * subclasses.
     */
    private static final Map<Class<?>, Function<Object, ?>> deserializers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> void registerCustomSerializer(Class<T> type, Function<T, Object> serializer) {
        serializers.put(type, (Function<Object, Object>) serializer);
    }

    // the deserializer gets the raw JSON value: a JSONObject, a Number, a String, or null
    public static <T> void registerCustomDeserializer(Class<T> type, Function<Object, T> deserializer) {
        deserializers.put(type, deserializer);
    }

    public static Object toJson(Object value) {
        try {
            // These pass through before the serializer loop, so no registration can change how
            // strings, numbers, booleans or JSON values are written.
            if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
            // Registered serializers run before the Map, Collection, Enum and Date cases and so
            // override them for matching types.
            for (Map.Entry<Class<?>, Function<Object, Object>> entry : serializers.entrySet()) {
                if (entry.getKey().isInstance(value)) {
                    return entry.getValue().apply(value);
                }
            }
            if (value instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys are converted first and then made text: an enum key with no serializer
                    // gives its name, and a null key gives "null".
                    json.put(String.valueOf(toJson(entry.getKey())), toJson(entry.getValue()));
                }
                return json;
            }
            if (value instanceof Collection) {
                JSONArray json = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    json.put(toJson(item));
                }
                return json;
            }
            if (value instanceof Enum) {
                return ((Enum<?>) value).name();
            }
            if (value instanceof Date) {
                // Truncated whole seconds: 1700000000999 ms gives 1700000000.
                return ((Date) value).getTime() / 1000;
            }
            JSONObject json = new JSONObject();
            // Null values are left out, since JSONObject.put with null removes the name; if a
            // subclass field and a superclass field share a Key name, the superclass value is
            // written last and wins.
            for (Field field : keyFields(value.getClass())) {
                json.put(field.getAnnotation(Key.class).value(), toJson(field.get(value)));
            }
            return json;
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            return type.cast(read(json, type, type));
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Object json, Class<?> type, Type genericType) throws JSONException, ReflectiveOperationException {
        json = json == JSONObject.NULL ? null : json;
        // Boxing lets int and boolean fields use the Integer and Boolean branches and any
        // deserializer registered for the boxed class.
        type = type == int.class ? Integer.class : type == boolean.class ? Boolean.class : type;
        if (deserializers.containsKey(type)) {
            return deserializers.get(type).apply(json);
        }
        if (json == null || type == Object.class || type == Boolean.class) {
            return json;
        }
        if (type == String.class) {
            // Any JSON value is accepted as text, so the number 5 becomes "5".
            return json.toString();
        }
        if (type == Integer.class) {
            return ((Number) json).intValue();
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, (String) json);
        }
        // Without type arguments, map keys are read as String, map values as raw Object and
        // collection items as String, so a raw List read from [1,2] holds "1" and "2".
        Type[] itemTypes = genericType instanceof ParameterizedType
                ? ((ParameterizedType) genericType).getActualTypeArguments() : new Type[] {String.class, Object.class};
        if (Map.class.isAssignableFrom(type)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys arrive as JSON text, so the key type must accept a String: String, Object,
                // an enum or a class with a registered deserializer.
                map.put(read(key, raw(itemTypes[0]), itemTypes[0]), read(object.get(key), raw(itemTypes[1]), itemTypes[1]));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(type)) {
            // A Set gets a LinkedHashSet, keeping JSON order and dropping repeats; any other
            // collection type gets an ArrayList.
            Collection<Object> items = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                items.add(read(array.get(i), raw(itemTypes[0]), itemTypes[0]));
            }
            return items;
        }
        // A no-argument constructor is needed, private allowed; fields whose key is missing from
        // the JSON keep whatever it sets.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object result = constructor.newInstance();
        JSONObject object = (JSONObject) json;
        for (Field field : keyFields(type)) {
            String key = field.getAnnotation(Key.class).value();
            if (object.has(key)) {
                field.set(result, read(object.get(key), field.getType(), field.getGenericType()));
            }
        }
        return result;
    }

    private static Class<?> raw(Type type) {
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    private static List<Field> keyFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Collects inherited Key fields as well, the class's own first and then each superclass's
        // in turn.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.isAnnotationPresent(Key.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
