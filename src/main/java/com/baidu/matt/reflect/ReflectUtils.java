/*
 * Resolves classes, fields, methods and constructors by name through reflection, and reads field
 * values or calls no-argument methods on objects. Class names are accepted in source form:
 * primitive names, trailing [] suffixes and dotted nested-class names are converted to the JVM
 * form Class.forName expects. Field, method and constructor lookups are synchronized and cached in
 * static maps keyed by class, member name and signature. Failures are cached as null, so a
 * repeated miss throws without searching again. Found members are made accessible before caching.
 */
package com.baidu.matt.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {

    public final static String PACKAGE_SEPARATOR = String.valueOf('.');

    /**
     * Replaces the last dot when forName retries a name as a nested class.
     */
    public final static String INNER_CLASS_SEPARATOR = String.valueOf('$');

    /**
     * Maps each primitive type to its wrapper class; void maps to itself.
     */
    private final static Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = new HashMap<Class<?>, Class<?>>();

    /**
     * Reverse of PRIMITIVE_TO_WRAPPER, built in the static block; void is left out because it maps
     * to itself.
     */
    private final static Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE;

    /**
     * Maps primitive source names to one-letter JVM descriptors, e.g. int to I. It is filled by
     * registerPrimitiveName together with the reverse map below; void is not registered.
     */
    private final static Map<String, String> primitiveToDescriptor;

    private final static Map<String, String> descriptorToPrimitive;

    static {
        PRIMITIVE_TO_WRAPPER.put(Boolean.TYPE, Boolean.class);
        PRIMITIVE_TO_WRAPPER.put(Byte.TYPE, Byte.class);
        PRIMITIVE_TO_WRAPPER.put(Character.TYPE, Character.class);
        PRIMITIVE_TO_WRAPPER.put(Short.TYPE, Short.class);
        PRIMITIVE_TO_WRAPPER.put(Integer.TYPE, Integer.class);
        PRIMITIVE_TO_WRAPPER.put(Long.TYPE, Long.class);
        PRIMITIVE_TO_WRAPPER.put(Double.TYPE, Double.class);
        PRIMITIVE_TO_WRAPPER.put(Float.TYPE, Float.class);
        PRIMITIVE_TO_WRAPPER.put(Void.TYPE, Void.TYPE);

        WRAPPER_TO_PRIMITIVE = new HashMap<Class<?>, Class<?>>();
        for (Class<?> primitiveClass : PRIMITIVE_TO_WRAPPER.keySet()) {
            Class<?> wrapperClass = PRIMITIVE_TO_WRAPPER.get(primitiveClass);
            if (!primitiveClass.equals(wrapperClass)) {
                WRAPPER_TO_PRIMITIVE.put(wrapperClass, primitiveClass);
            }
        }

        primitiveToDescriptor = new HashMap<>();
        descriptorToPrimitive = new HashMap<>();

        registerPrimitiveName("int", "I");
        registerPrimitiveName("boolean", "Z");
        registerPrimitiveName("float", "F");
        registerPrimitiveName("long", "J");
        registerPrimitiveName("short", "S");
        registerPrimitiveName("byte", "B");
        registerPrimitiveName("double", "D");
        registerPrimitiveName("char", "C");
    }

    /**
     * A primitive name is resolved by loading a one-dimensional array of it and taking the
     * component type, because Class.forName cannot load a primitive by name; for example int loads
     * [I, whose component type is int.
     */
    public static Class<?> forName(ClassLoader loader, String className, boolean init) throws
            ClassNotFoundException {
        try {
            if (primitiveToDescriptor.containsKey(className)) {
                return Class.forName("[" + primitiveToDescriptor.get(className), init, loader)
                        .getComponentType();
            }
            return Class.forName(toJvmClassName(className), init, loader);
        } catch (ClassNotFoundException e1) {
            // On failure the last dot becomes '$' and the lookup recurses, so a.b.Outer.Inner
            // tries a.b.Outer$Inner, then a.b$Outer$Inner, then a$b$Outer$Inner. The recursion
            // stops when no dot is left, and if every retry fails the first exception is rethrown.
            int lastDotIndex = className.lastIndexOf('.');
            if (lastDotIndex != -1) {
                try {
                    return forName(loader, className.substring(0, lastDotIndex) +
                            INNER_CLASS_SEPARATOR + className.substring(lastDotIndex + 1), init);
                } catch (ClassNotFoundException e2) {
                }
            }

            throw e1;
        }
    }

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return forName(className, true);
    }

    /**
     * Prefers the thread's context class loader and falls back to the loader of this class when
     * none is set.
     */
    public static Class<?> forName(String className, boolean init) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ReflectUtils.class.getClassLoader();
        }
        return forName(loader, className, init);
    }
    /**
     * Cache keys are Class#name for fields, Class#name(types)#exact for methods and
     * Class(types)#exact for constructors. A null value records a failed lookup so later calls
     * throw at once; entries are never removed.
     */
    private final static HashMap<String, Field> fieldCache = new HashMap<String, Field>();
    private final static HashMap<String, Method> methodCache = new HashMap<String, Method>();
    private final static HashMap<String, Constructor<?>> constructorCache = new HashMap<String, Constructor<?>>();

    public static class ReflectFailure extends Error {
        public ReflectFailure(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Unchecked error thrown when a parameter type is invalid or a class cannot be loaded.
     */
    public static class ReflectError extends Error {
        public ReflectError(Throwable throwable) {
            super(throwable);
        }

        public ReflectError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * 从参数中获取对象内对应字符串的属性
     *
     * @param object    对象(必须非null)
     * @param fieldName 要提取的属性
     * @return 属性实例
     */
    public static Object getFieldValue(Object object, String fieldName) {
        // Every failure, including a missing field or a null argument, is logged and becomes null,
        // so a field whose value is null cannot be told apart from a failure.
        try {
            return getFieldValueStrict(object, fieldName);
        } catch (Throwable e) {
            Logger.error("getFiled", e);
        }
        return null;
    }


    /**
     * The field is looked up on the runtime class and its superclasses through the cached
     * findField, so a missing field throws NoSuchFieldError rather than an Exception.
     */
    public static Object getFieldValueStrict(Object object, String fieldName) throws Exception {
        if (object == null || fieldName == null || fieldName.length() == 0) {
            throw new IllegalArgumentException();
        }

        final Class<?> clazz = object.getClass();
        Field filed = findField(clazz, fieldName);
        return filed.get(object);
    }

    /**
     * 若方法不存在或执行出错，内部捕获异常，返回null
     */
    public static Object invokeMethodQuietly(Object object, String methodName) {
        try {
            return invokeMethod(object, methodName);
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Searches from the runtime class up to, but not including, Object for a declared method with
     * no parameters, and invokes the first match. The method is not made accessible, so normal
     * access checks apply. Once the walk reaches Object, the last NoSuchMethodException is
     * rethrown.
     */
    public static Object invokeMethod(Object object, String methodName) throws Exception {

        if (object == null || methodName == null || methodName.length() == 0) {
            throw new IllegalArgumentException();
        }

        Object result;

        Class<?> clazz = object.getClass();
        while (clazz != null && !clazz.equals(Object.class)) {
            try {
                Method method = clazz.getDeclaredMethod(methodName);
                result = method.invoke(object);
                return result;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();

                if (clazz == null || clazz.equals(Object.class)) {
                    throw e;
                }
            }
        }
        // Reached only when the object's class is Object itself, because the catch above throws
        // before the loop can end.
        throw new NoSuchMethodException(methodName);
    }

    private static void registerPrimitiveName(String primitiveName, String primitiveDesc) {
        primitiveToDescriptor.put(primitiveName, primitiveDesc);
        descriptorToPrimitive.put(primitiveDesc, primitiveName);
    }

    /**
     * Strips whitespace, then turns each trailing [] into a leading [ and encodes the element as a
     * primitive descriptor or in L...; form. For example 'java.lang.String [ ]' becomes
     * [Ljava.lang.String; and int[][] becomes [[I, while names without [] only lose their
     * whitespace.
     */
    private static String toJvmClassName(String name) {
        String className = removeWhitespace(name);

        // removeWhitespace passes null through, so a null name is rejected here.
        if (className == null) {
            throw new NullPointerException("className must not be null.");
        }

        if (className.endsWith("[]")) {
            StringBuilder classNameBuffer = new StringBuilder();
            while (className.endsWith("[]")) {
                className = className.substring(0, className.length() - 2);
                classNameBuffer.append("[");
            }
            String abbreviation = primitiveToDescriptor.get(className);
            if (abbreviation != null) {
                classNameBuffer.append(abbreviation);
            } else {
                classNameBuffer.append("L").append(className).append(";");
            }
            className = classNameBuffer.toString();
        }
        return className;
    }


    /**
     * Returns the same instance when no whitespace is found and a compacted copy otherwise, e.g.
     * 'a b\tc' becomes 'abc'; null and empty input come back as given.
     */
    public static String removeWhitespace(final String str) {
        if (isEmpty(str)) {
            return str;
        }
        final int sz = str.length();
        final char[] chs = new char[sz];
        int count = 0;
        for (int i = 0; i < sz; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                chs[count++] = str.charAt(i);
            }
        }
        if (count == sz) {
            return str;
        }
        return new String(chs, 0, count);
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }


    /**
     * A null loader means the system class loader. The class is not initialised, and a missing
     * class becomes an unchecked ReflectError.
     */
    public static Class<?> loadClass(String className, ClassLoader loader) {
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        try {
            return forName(loader, className, false);
        } catch (ClassNotFoundException e) {
            throw new ReflectError(e);
        }
    }

    /**
     * Synchronized on the class object, so the shared cache is used by one thread at a time. A hit
     * returns the cached accessible field. A cached null rethrows NoSuchFieldError without
     * searching again, as does a fresh miss.
     */
    public static synchronized Field findField(Class<?> clazz, String name) {
        final String fullFieldName = new StringBuilder(clazz.getName()).append('#').append(name).toString();

        Field field;

        if (fieldCache.containsKey(fullFieldName)) {
            field = fieldCache.get(fullFieldName);
            if (field == null)
                throw new NoSuchFieldError(fullFieldName);
        } else {
            try {
                field = findFieldInHierarchy(clazz, name);
                field.setAccessible(true);
                fieldCache.put(fullFieldName, field);
            } catch (NoSuchFieldException e) {
                fieldCache.put(fullFieldName, null);
                throw new NoSuchFieldError(fullFieldName);
            }
        }

        return field;
    }

    /**
     * Checks the class itself, then each superclass up to but excluding Object; if none declares
     * the field, the exception from the first class is thrown. Fields declared only in interfaces
     * are not searched.
     */
    private static Field findFieldInHierarchy(Class<?> clazz, String name) throws NoSuchFieldException {
        Class currentClazz = clazz;

        try {
            return currentClazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            while (true) {
                currentClazz = currentClazz.getSuperclass();
                if (currentClazz == null || currentClazz.equals(Object.class)) {
                    throw e;
                }
                try {
                    return currentClazz.getDeclaredField(name);
                } catch (NoSuchFieldException ex) {
                }
            }
        }
    }

    /**
     * Each type may be a Class or a class-name string loaded with the target class's loader. The
     * loop runs from the last index, so the array is sized on its first pass. With no types an
     * empty array is used and the no-argument method is found.
     */
    public static Method findMethodByTypeNames(Class<?> clazz, String methodName, Object... parameterTypes) {
        int parameterLength = parameterTypes.length;
        Class<?>[] parameterClasses = null;
        for (int i = parameterLength - 1; i >= 0; i--) {
            Object parameterType = parameterTypes[i];
            if (parameterType == null)
                throw new ReflectError("parameter type must not be null", null);

            if (parameterClasses == null)
                parameterClasses = new Class<?>[i + 1];

            if (parameterType instanceof Class) {
                parameterClasses[i] = (Class<?>) parameterType;
            } else if (parameterType instanceof String) {
                parameterClasses[i] = loadClass((String) parameterType,
                        clazz.getClassLoader());
            } else
                throw new ReflectError("parameter type must either be specified as Class or String", null);
        }

        return findMethod(clazz, methodName,
                parameterClasses == null ? new Class<?>[0] : parameterClasses);
    }

    /**
     * Only methods declared by the class itself are searched, with exactly these parameter types;
     * inherited methods are not found. A key looks like Foo#bar(int,java.lang.String)#exact.
     */
    public static synchronized Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        final String fullMethodName = new StringBuilder(clazz.getName()).append('#').append(name)
                .append(buildSignature(parameterTypes)).append("#exact").toString();


        Method method;

        if (methodCache.containsKey(fullMethodName)) {
            method = methodCache.get(fullMethodName);
            if (method == null)
                throw new NoSuchMethodError(fullMethodName);
        } else {
            try {
                method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                methodCache.put(fullMethodName, method);
            } catch (NoSuchMethodException e) {
                methodCache.put(fullMethodName, null);
                throw new NoSuchMethodError(fullMethodName);
            }
        }
        return method;
    }

    /**
     * Joins canonical type names with commas inside parentheses and writes null for a null entry,
     * so an empty list gives ().
     */
    private static String buildSignature(Class<?>... parameterTypes) {
        StringBuilder signature = new StringBuilder();
        signature.append("(");
        boolean firstTime = true;
        for (Class<?> parameterType : parameterTypes) {
            if (firstTime) {
                firstTime = false;
            } else {
                signature.append(",");
            }
            if (parameterType != null)
                signature.append(parameterType.getCanonicalName());
            else
                signature.append("null");
        }
        signature.append(")");
        return signature.toString();
    }

    /**
     * Converts parameter types as findMethodByTypeNames does, then delegates to findConstructor.
     */
    public static Constructor<?> findConstructorByTypeNames(Class<?> clazz, Object... parameterTypes) {
        int parameterLength = parameterTypes.length;
        Class<?>[] parameterClasses = null;
        for (int i = parameterLength - 1; i >= 0; i--) {
            Object parameterType = parameterTypes[i];
            if (parameterType == null)
                throw new ReflectError("parameter type must not be null", null);

            if (parameterClasses == null)
                parameterClasses = new Class<?>[i + 1];

            if (parameterType instanceof Class) {
                parameterClasses[i] = (Class<?>) parameterType;
            } else if (parameterType instanceof String) {
                parameterClasses[i] = loadClass((String) parameterType, clazz.getClassLoader());
            } else
                throw new ReflectError("parameter type must either be specified as Class or String", null);
        }

        return findConstructor(clazz, parameterClasses == null ? new Class<?>[0] : parameterClasses);
    }

    /**
     * Searches only constructors declared by the class itself, caching hits and misses like
     * findField. A key looks like Foo(int)#exact, and a miss throws NoSuchMethodError.
     */
    public static synchronized Constructor<?> findConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        final String fullConstructorName = new StringBuilder(clazz.getName()).append(buildSignature(parameterTypes)).append("#exact").toString();

        Constructor<?> constructor;

        if (constructorCache.containsKey(fullConstructorName)) {
            constructor = constructorCache.get(fullConstructorName);
            if (constructor == null)
                throw new NoSuchMethodError(fullConstructorName);
        } else {
            try {
                constructor = clazz.getDeclaredConstructor(parameterTypes);
                constructor.setAccessible(true);
                constructorCache.put(fullConstructorName, constructor);
            } catch (NoSuchMethodException e) {
                constructorCache.put(fullConstructorName, null);
                throw new NoSuchMethodError(fullConstructorName);
            }
        }

        return constructor;
    }

    /**
     * Reads an int-compatible field found through findField. IllegalAccessException is logged and
     * rethrown as IllegalAccessError. IllegalArgumentException, thrown for example for a long or
     * reference field, propagates unchanged, and a null object throws NullPointerException at
     * getClass.
     */
    public static int getIntField(Object object, String fieldName) {
        int value;
        try {
            final Field field = findField(object.getClass(), fieldName);
            value = field.getInt(object);
            return value;
        } catch (IllegalAccessException e) {
            Logger.log(e.getMessage());
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

}
