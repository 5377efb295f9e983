/*
 * Reflectively copies JSON values into the annotated public fields of a subclass, walking from the
 * runtime class up through every superclass below JsonSerializable. Each value goes through
 * convert, which coerces numbers, booleans and strings, builds lists element by element and builds
 * nested objects through their JSONObject constructor. A value that fails to convert is skipped
 * and the field keeps what it had.
 */
package com.fenvitix.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the public @JsonProp fields of this object and of its superclasses from JSON. A key that
 * is absent keeps the field's default. A list field gets elements of the class that @JsonList
 * names, fully or by simple name in the field's package.
 */
public class JsonSerializable {
    public JsonSerializable() {
    }

    public JsonSerializable(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public JsonSerializable(JSONObject jsonObject) {
        // This runs before the subclass's own field initializers, so a field declared with an
        // initializer ends up with that initializer's value, not the JSON one.
        for (Class<?> c = getClass(); c != null && c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                // A null JSONObject fills nothing, and non-public fields are skipped even when
                // annotated.
                if (prop == null || !Modifier.isPublic(field.getModifiers()) || jsonObject == null
                        || !jsonObject.has(prop.value())) {
                    continue;
                }
                try {
                    Object value = convert(field.getType(), field.getAnnotation(JsonList.class), c,
                            jsonObject.get(prop.value()));
                    if (value != null) {
                        field.set(this, value);
                    }
                } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
                    // A value of the wrong kind leaves the field at its default.
                }
            }
        }
    }

    private static Object convert(Class<?> type, JsonList list, Class<?> owner, Object value)
            throws JSONException, ReflectiveOperationException {
        if (value == JSONObject.NULL) {
            return null;
        }
        // Numbers narrow by the usual casts (3.7 into an int gives 3) and strings are parsed ("12"
        // gives 12); text that does not parse throws, and the field keeps its default.
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only a real boolean true, or the text "true" or "1", counts as true; "yes" or 2
            // gives false.
            return value instanceof Boolean ? value : "true".equals(value.toString()) || "1".equals(value.toString());
        }
        if (type == String.class) {
            // Any non-null value is accepted as its text, so 5 becomes "5".
            return value.toString();
        }
        // A list needs both a JSON array and @JsonList. Each element is converted without an
        // annotation, so nested lists come out null, and an element that converts to null is still
        // added.
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray && list != null) {
            Class<?> element = elementClass(list.value(), owner);
            JSONArray array = (JSONArray) value;
            ArrayList<Object> out = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                out.add(convert(element, null, owner, array.get(i)));
            }
            return out;
        }
        if (JsonSerializable.class.isAssignableFrom(type) && value instanceof JSONObject) {
            // The nested class needs a public JSONObject constructor, since getConstructor sees
            // only public ones.
            return type.getConstructor(JSONObject.class).newInstance(value);
        }
        return null;
    }

    private static Class<?> elementClass(String name, Class<?> owner) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        // A simple name resolves in the declaring class's package: "Item" on a field of com.a.Foo
        // loads com.a.Item.
        return Class.forName(owner.getPackage().getName() + "." + name);
    }
}
