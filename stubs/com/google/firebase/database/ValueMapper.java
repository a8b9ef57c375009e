// Stand-in for Firebase Realtime Database (com.google.firebase.database): turns app values into the
// stored tree and back. The tree holds only null, Long, Double, Boolean, String and sorted maps of
// String keys; a stored map is never changed once stored.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    /**
     * Key order: keys that read as 32-bit integers first, by number, then the others as text.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11 || key.equals("-0")) {
            return null;
        }
        int start = key.charAt(0) == '-' ? 1 : 0;
        if (start == key.length() || (key.charAt(start) == '0' && key.length() > start + 1)) {
            return null;
        }
        for (int i = start; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return null;
            }
        }
        long n = Long.parseLong(key);
        if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) {
            return null;
        }
        return (int) n;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---------------------------------------------------------------- app value -> tree

    /** Converts a value given to setValue into tree form; ServerValue.TIMESTAMP becomes now. */
    static Object toTree(Object value, long now) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // The placeholder becomes the now passed in by the caller, which is this device's
            // clock, where Firebase stores the server's time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> node = newNode();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = toTree(e.getValue(), now);
                if (child != null) {
                    // Any key type is turned into text here, while Firebase refuses to serialize a
                    // map whose keys are not strings.
                    node.put(String.valueOf(e.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        // Arrays are stored here as maps keyed by index, while Firebase refuses to serialize
        // arrays and asks for Lists; reading one back as an array still throws in convert.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            TreeMap<String, Object> node = newNode();
            for (int i = 0; i < items.size(); i++) {
                Object child = toTree(items.get(i), now);
                if (child != null) {
                    node.put(Integer.toString(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        return beanToTree(value, now);
    }

    /** Whole numbers are kept as Long, others as Double. */
    static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E18) {
                return (long) d;
            }
            return d;
        }
        return n.longValue();
    }

    private static Object beanToTree(Object bean, long now) {
        TreeMap<String, Object> node = newNode();
        Class<?> cls = bean.getClass();
        for (Field f : cls.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                continue;
            }
            try {
                Object child = toTree(f.get(bean), now);
                if (child != null) {
                    node.put(f.getName(), child);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        for (Method m : cls.getMethods()) {
            String name = getterProperty(m);
            if (name == null) {
                continue;
            }
            try {
                Object child = toTree(m.invoke(bean), now);
                if (child != null) {
                    node.put(name, child);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read " + m.getName() + " of " + cls.getName(), e);
            }
        }
        // A class with no public fields or getters ends up here as null, so the write removes the
        // value; Firebase instead throws that it found no properties to serialize.
        return node.isEmpty() ? null : node;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) {
            return propertyName(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return propertyName(n.substring(2));
        }
        return null;
    }

    private static String setterProperty(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                || !n.startsWith("set") || n.length() <= 3) {
            return null;
        }
        return propertyName(n.substring(3));
    }

    /** "TTL" gives "ttl", "Brand_desc" gives "brand_desc": the leading capitals are lowered. */
    private static String propertyName(String s) {
        int i = 0;
        while (i < s.length() && Character.isUpperCase(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i).toLowerCase() + s.substring(i);
    }

    // ---------------------------------------------------------------- tree -> app value

    /**
     * The plain value of a tree: maps become HashMaps, and maps whose keys are mostly the
     * numbers 0..n become ArrayLists, with null where a number is missing.
     */
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<?, ?> map = (Map<?, ?>) tree;
        int max = -1;
        boolean listLike = true;
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                listLike = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (listLike && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(Integer.toString(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object tree, Class<T> cls) {
        return (T) convert(tree, (Type) cls);
    }

    static Object convert(Object tree, Type type) {
        if (tree == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return convert(tree, upper.length > 0 ? upper[0] : Object.class);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(tree, args[1]);
            }
            if (Collection.class.isAssignableFrom(raw)) {
                return toList(tree, args[0]);
            }
            return convert(tree, raw);
        }
        if (type instanceof GenericArrayType) {
            throw new RuntimeException("Arrays are not supported, use Lists");
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return toPlain(tree);
        }
        if (cls == String.class) {
            if (tree instanceof String) {
                return tree;
            }
            throw new RuntimeException("Failed to convert value of type "
                    + tree.getClass().getName() + " to String");
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (tree instanceof Boolean) {
                return tree;
            }
            throw new RuntimeException("Failed to convert value of type "
                    + tree.getClass().getName() + " to boolean");
        }
        if (cls == Integer.class || cls == int.class) {
            Number n = numberOf(tree, cls);
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                throw new RuntimeException("Numeric value out of 32-bit integer range: " + n);
            }
            return n.intValue();
        }
        if (cls == Long.class || cls == long.class) {
            return numberOf(tree, cls).longValue();
        }
        if (cls == Double.class || cls == double.class) {
            return numberOf(tree, cls).doubleValue();
        }
        if (cls == Float.class || cls == float.class) {
            return numberOf(tree, cls).floatValue();
        }
        if (cls == Short.class || cls == short.class) {
            return numberOf(tree, cls).shortValue();
        }
        if (cls == Byte.class || cls == byte.class) {
            return numberOf(tree, cls).byteValue();
        }
        if (cls.isEnum()) {
            for (Object c : cls.getEnumConstants()) {
                if (((Enum<?>) c).name().equals(tree)) {
                    return c;
                }
            }
            throw new RuntimeException("Could not find enum value of " + cls.getName() + " for " + tree);
        }
        if (Map.class.isAssignableFrom(cls)) {
            return toMap(tree, Object.class);
        }
        if (Collection.class.isAssignableFrom(cls)) {
            return toList(tree, Object.class);
        }
        if (cls.isArray()) {
            throw new RuntimeException("Arrays are not supported, use Lists");
        }
        return toBean(tree, cls);
    }

    private static Number numberOf(Object tree, Class<?> cls) {
        if (tree instanceof Number) {
            return (Number) tree;
        }
        throw new RuntimeException("Failed to convert value of type "
                + tree.getClass().getName() + " to " + cls.getSimpleName());
    }

    private static Map<String, Object> toMap(Object tree, Type valueType) {
        if (!(tree instanceof Map)) {
            throw new RuntimeException("Expected a Map while deserializing, but got a "
                    + tree.getClass().getName());
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
            out.put((String) e.getKey(), convert(e.getValue(), valueType));
        }
        return out;
    }

    private static List<Object> toList(Object tree, Type itemType) {
        Object plain = toPlain(tree);
        List<Object> out = new ArrayList<>();
        if (plain instanceof List) {
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) {
                out.add(convert(((Map<?, ?>) tree).get(Integer.toString(i)), itemType));
            }
            return out;
        }
        if (plain instanceof Map) {
            for (Object child : ((Map<?, ?>) tree).values()) {
                out.add(convert(child, itemType));
            }
            return out;
        }
        throw new RuntimeException("Expected a List while deserializing, but got a "
                + tree.getClass().getName());
    }

    private static Object toBean(Object tree, Class<?> cls) {
        if (!(tree instanceof Map)) {
            throw new RuntimeException("Can't convert object of type "
                    + tree.getClass().getName() + " to type " + cls.getName());
        }
        Object bean;
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + cls.getName()
                    + " does not define a no-argument constructor", e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : cls.getMethods()) {
            String name = setterProperty(m);
            if (name != null) {
                setters.put(name, m);
            }
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = setters.get(key);
                if (setter != null) {
                    Type t = setter.getGenericParameterTypes()[0];
                    setter.invoke(bean, convert(e.getValue(), t));
                    continue;
                }
                Field field = publicField(cls, key);
                if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
                // Keys with no setter or field are left out, as Firebase does (it only logs them).
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not set " + key + " on " + cls.getName(), ex);
            }
        }
        return bean;
    }

    private static Field publicField(Class<?> cls, String name) {
        try {
            Field f = cls.getField(name);
            return Modifier.isStatic(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
