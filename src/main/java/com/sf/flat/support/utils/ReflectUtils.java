/*
 * Calls methods and reads or writes fields by name through reflection. Failures are logged through
 * DebugLog or printed, and the methods return null or false instead of throwing. callStatic and
 * the three-argument call take parameter types from the arguments' runtime classes, then pass them
 * to the typed variants. getField and setField walk the class chain up to, but excluding, Object
 * with getDeclaredField, which lets them reach private fields declared in superclasses.
 */
package com.sf.flat.support.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
	/**
	 * Parameter types come from the runtime classes of the arguments, so a method declared with
	 * primitive or supertype parameters is not found, nor is one for a null element.
	 */
	public static Object callStatic(ClassLoader cl, String clsName, String method, Object[] param) {
		Class<?>[] classType = null;
		// With a null param, classType stays null, which getMethod treats as no parameters.
		if (param != null) {
			classType = new Class[param.length];
			for (int i = 0; i < param.length; i++) {
				classType[i] = param[i] == null ? null : param[i].getClass();
			}
		}

		return callStaticWithTypes(cl, clsName, method, param, classType);
	}

	public static Object callStaticWithTypes(ClassLoader cl, String clsName, String method, Object[] param,
			Class<?>[] classType) {
		try {
			Class<?> cls = cl.loadClass(clsName);
			if (null == cls) {
				DebugLog.logError(" callStatic cls_null : " + clsName);
				return null;
			}

			Class<?> dcls = cls;
			Object result = null;
			// The loop walks up the superclasses until one resolves the method; when invoke
			// throws, the exception is swallowed and the search stops, so the method runs once.
			while (dcls != Object.class) {
				try {
					Method declaredMethod = dcls.getMethod(method, classType);
					if (declaredMethod != null) {
						declaredMethod.setAccessible(true);
						result = declaredMethod.invoke(null, param);
						break;
					}
				} catch (InvocationTargetException ex) {
					break;
				} catch (Exception ex) {
				}

				dcls = dcls.getSuperclass();
			}

			// dcls reaches Object only when no class resolved the method; after a thrown invoke
			// the loop stops earlier, so nothing is logged and null is returned.
			if (dcls == Object.class) {
				DebugLog.logError(" call " + clsName + " NoSuchMethodException:" + method);
			}
			return result;
		} catch (Throwable e) {
			DebugLog.logError(" call " + clsName + " err:" + e.getMessage());
		}

		return null;
	}

	public static Object getField(Object o, String fieldName) {
		try {
			Field field = null;
			Class<?> dcls = o.getClass();
			while (dcls != Object.class) {
				try {
					field = dcls.getDeclaredField(fieldName);
					break;
				} catch (Exception ex) {
				}

				dcls = dcls.getSuperclass();
			}

			// If no class declares the name, field is still null and the resulting exception is
			// caught, giving null, the same result as a field that holds null.
			field.setAccessible(true);
			return field.get(o);
		} catch (Exception e) {
		}
		return null;
	}

	public static Object call(Object o, String method, Object[] param) {
		Class<?>[] classType = null;
		if (param != null) {
			classType = new Class[param.length];
			for (int i = 0; i < param.length; i++) {
				classType[i] = param[i] == null ? null : param[i].getClass();
			}
		}

		return call(o, method, param, classType);
	}

	public static Object call(Object o, String method, Object[] param, Class<?>[] classType) {
		try {
			if (null == o) {
				DebugLog.logError(" null cls methodName: " + method);
				return null;
			}

			// getMethod finds only public methods, including inherited ones; exceptions from
			// lookup or invoke are logged and give null.
			Method declaredMethod = o.getClass().getMethod(method, classType);
			if (null == declaredMethod) {
				DebugLog.logError(" null cls method: " + method);
				return null;
			}
			declaredMethod.setAccessible(true);
			return declaredMethod.invoke(o, param);
		} catch (Throwable e) {
			DebugLog.logError(" call: " + o.getClass().getName() + " err:" + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	public static boolean setField(Object obj, String fieldName, Object value) {
		try {
			Field field = null;
			Class<?> dcls = obj.getClass();
			while (dcls != Object.class) {
				try {
					field = dcls.getDeclaredField(fieldName);
					break;
				} catch (Exception ex) {
				}
				dcls = dcls.getSuperclass();
			}
			// When no class declares the field, the exception raised here is caught and gives
			// false.
			field.setAccessible(true);
			field.set(obj, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
