/*
 * Static helpers that find a field or method by name, make it accessible, and read, write or
 * invoke it. Every helper except getDeclaredField catches failures, so a missing class, field or
 * method or a type mismatch gives null or false instead of an exception. Field helpers use
 * getDeclaredField, so they see only the one class searched, except getDeclaredField(Object,
 * String), which climbs superclasses. Method helpers use getMethod, so only public methods are
 * found, inherited ones included.
 */
package com.tencent.smtt.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils
{
	private ReflectionUtils() {
	}

	/**
	 * 对静态类型的filed设置值
	 */
	public static void setStaticField(String className, String fieldName, Object object, Object newValue)
	{
		// Any failure ends the call silently, so callers cannot tell whether the value was
		// written.
		try {
			@SuppressWarnings("rawtypes")
			Class classzz = Class.forName(className);
			Field field = classzz.getDeclaredField(fieldName);

			field.setAccessible(true);
			// For a static field, Field.set ignores its receiver, so callers may pass null as
			// object.
			field.set(object, newValue);
		} catch (Throwable e) {
			return;
		}
	}

	/**
	 * 获取静态field的值，可以获取到private类型的field
	 */
	public static Object getStaticField(String className, String filedName)
	{
		Object result = null;
		try {
			@SuppressWarnings("rawtypes")
			Class classzz = Class.forName(className);
			Field f = classzz.getDeclaredField(filedName);

			f.setAccessible(true);
			// The receiver is null because only static fields are expected; an instance field
			// throws here and yields null, which looks the same as a stored null.
			result = f.get(null);
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * 设置实例对象的field的值，可以获取到private类型的field
	 */
	public static boolean setInstanceField(Object target, String fieldName, Object newValue)
	{
		boolean result = false;
		if (target != null) {
			Class<?> clazz = target.getClass();
			try {
				// Only fields declared on the runtime class itself are found; an inherited field
				// makes this return false.
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(target, newValue);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 获取实例对象的field值，根据filedName获取到private类型的field
	 */
	public static Object getInstanceField(Object object, String filedName)
	{
		return getInstanceField(object, null, filedName);
	}

	/**
	 * 根据实例对象对应原始类型的类名和field的名称，获取field的值
	 */
	public static Object getInstanceField(Object obj, String declareClassName, String filedName)
	{
		Object result = null;
		if (obj != null) {
			try {
				Class<?> cls = null;
				// Naming the declaring class reaches a field declared in a superclass, which
				// getDeclaredField on obj.getClass() would not find.
				if (null != declareClassName) {
					cls = Class.forName(declareClassName);
				} else {
					cls = obj.getClass();
				}
				Field field = cls.getDeclaredField(filedName);
				field.setAccessible(true);
				result = field.get(obj);
			} catch (Throwable e) {
			}
		}
		return result;
	}
	
	/**
	 * 循环的向上转型获取field
	 * @param object ： 子类对象
	 * @param filedName ： 父类中的属性名
	 * @return 父类中的属性对象
	 */
    public static Field getDeclaredField(Object object, String filedName){
        // getClass runs outside the try, so object must be non-null.
        Class<?> clazz = object.getClass() ;
        // Searches from the runtime class upward and returns the match nearest the subclass;
        // Object's own fields are never searched. The returned Field is not made accessible.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(filedName) ;
            } catch (Exception e) {}
            clazz = clazz.getSuperclass() ;
        }
        return null;
    }
	
	/**
	 * 调用静态方法
	 */
	@SuppressWarnings("rawtypes")
	public static Object invokeStatic(String className, String methodName)
	{
		Object result = null;
		try {
			Class classzz = Class.forName(className);
			// With no parameter types, only a public no-argument method matches.
			Method method = classzz.getMethod(methodName);
			result = method.invoke(null);
		} catch (Throwable e) {
		}
		return result;
	}

    /**
     * 调用静态方法的某一个准确的重载
     */
    public static Object invokeStatic(Class<?> classObj, String methodName, Class<?>[] classTypes, Object... args)
    {
        Object object = null;
        try {
            Method method = classObj.getMethod(methodName, classTypes);
            method.setAccessible(true);
            object = method.invoke(null, args);
        } catch (Throwable e) {
            // Unlike the other helpers, failures here are printed before null is returned.
            e.printStackTrace();
        }
        return object;
    }
    
	/**
	 * 调用实例对象的某个方法
	 */
	public static Object invokeInstance(Object target, String methodName)
	{
		// The null types array is treated by getMethod as no parameters, and args arrives as an
		// empty array.
		return invokeInstance(target, methodName, null);
	}
	
	/**
	 * 调用实例对象的某一个准确的方法重载
	 */
	public static Object invokeInstance(Object target, String methodName, Class<?>[] types, Object... args)
	{
		Object result = null;
		if (target != null) {
			try {
				Class<?> cls = target.getClass();
				Method method = cls.getMethod(methodName, types);
				method.setAccessible(true);
				// An empty args array is replaced with null, which Method.invoke accepts for a
				// no-argument method.
				args = args.length == 0 ? null : args;
				result = method.invoke(target,args);
			} catch (Throwable e) {
			}
		}
		return result;
	}
}
