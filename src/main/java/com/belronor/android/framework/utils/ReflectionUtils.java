/*
 * Calls public methods and writes public fields by name through java.lang.reflect. Lookup and
 * access failures become null, a default value or a debug log, never the exceptions caught here.
 * tryInvoke and callWithDefault look up a method on the target's runtime class and invoke it.
 * getField resolves a Field that the typed setters then write on an instance, and the setters
 * return nothing, so callers can't tell whether a write happened.
 */
package com.belronor.android.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    private static final String TAG = ReflectionUtils.class.getSimpleName();

    /**
     * Parameter types come from each argument's runtime class, so every argument must be non-null,
     * because getClass on null throws NullPointerException. A boxed Integer argument finds only a
     * method declared with Integer, not int. Primitive, interface or supertype parameters need the
     * explicit-types overload.
     */
    public static Object tryInvoke(Object target, String methodName, Object... args) {
        Class<?>[] argTypes = new Class<?>[args.length];

        for (int i = 0; i < args.length; i++) {
            argTypes[i] = args[i].getClass();
        }

        return tryInvoke(target, methodName, argTypes, args);
    }

    /**
     * getMethod sees only public methods, inherited ones included, and needs exact parameter
     * types. A null result may mean no such method, an exception thrown inside it, or a method
     * that returned null or is void.
     */
    public static Object tryInvoke(Object target, String methodName, Class<?>[] argTypes, Object... args) {
        Object result;

        try {
            // Find the method on the given class. Will throw NoSuchMethodException if the method doesn't exist.
            Method method = target.getClass().getMethod(methodName, argTypes);

            // Method exists, so invoke() it on target
            result = method.invoke(target, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException  ignored) {
            result = null;
        }

        return result;
    }

    /**
     * The cast to E is unchecked, so a mismatched type fails with ClassCastException only where
     * the caller uses the value. A method that returns null yields null, not defaultValue.
     */
    public static <E> E callWithDefault(Object target, String methodName, E defaultValue) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return (E) method.invoke(target);
        } catch (NoSuchMethodException| IllegalAccessException | InvocationTargetException e) {
            return defaultValue;
        }
    }

    /**
     * Class.getField finds public fields only, inherited ones included. An empty name or any
     * failure gives null, which the setters below turn into a logged no-op.
     */
    public static Field getField(Class<?> targetClass, String fieldName) {
        Field result = null;

        if (TextUtils.isEmpty(fieldName)) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "getField: field name is not specified");
        } else {
            try {
                result =  targetClass.getField(fieldName);
            } catch (SecurityException  se) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "getField: field '"
                            + fieldName + "' is no accessible", se);
            } catch (NoSuchFieldException nsfe) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "getField: field '"
                        + fieldName + "' is not defined", nsfe);
            }
        }

        return result;
    }

    /**
     * Field.set unboxes for a primitive field, so an Integer can fill an int field. A wrong type
     * or an inaccessible (e.g. final) field is only logged. The instance must be non-null even for
     * a static field.
     */
    public static void setObjectFieldValue(Object instanceToAlter, Field fieldToSet, Object fieldValueToSet) {
        if (fieldToSet == null || instanceToAlter == null) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "setObjectFieldValue: cannot set object field value, not valid set of arguments; "
                    + " instanceToAlter = " + instanceToAlter + ", fieldToSet = " + fieldToSet + ", filedValueToSet = " + fieldValueToSet);
        } else {
            try {
                fieldToSet.set(instanceToAlter, fieldValueToSet);

                if (MapConfigInfo.DEBUG) Log.d(TAG, "setObjectFieldValue: set field '" + fieldToSet.getName() +
                        "' to value '" + fieldValueToSet +"'");

            } catch (IllegalArgumentException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setObjectFieldValue: failed to set field '" + fieldToSet.getName()
                                            + "' to value '" + fieldValueToSet +"', value is of wrong type", iae);
            } catch (IllegalAccessException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setObjectFieldValue: failed to set field '" + fieldToSet.getName()
                                            + "' to value '" + fieldValueToSet +"', field is not accessible", iae);
            }
        }
    }

    public static void setBooleanFieldValue(Object instanceToAlter, Field fieldToSet, boolean fieldValueToSet) {
        if (fieldToSet == null || instanceToAlter == null) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "setBooleanFieldValue: cannot set object field value, not valid set of arguments; "
                    + " instanceToAlter = " + instanceToAlter + ", fieldToSet = " + fieldToSet + ", filedValueToSet = " + fieldValueToSet);
        } else {
            try {
                fieldToSet.setBoolean(instanceToAlter, fieldValueToSet);

                if (MapConfigInfo.DEBUG) Log.d(TAG, "setBooleanFieldValue: set field '" + fieldToSet.getName() +
                        "' to value '" + fieldValueToSet +"'");

            } catch (IllegalArgumentException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setBooleanFieldValue: failed to set field '" + fieldToSet.getName()
                        + "' to value '" + fieldValueToSet +"', value is of wrong type", iae);
            } catch (IllegalAccessException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setBooleanFieldValue: failed to set field '" + fieldToSet.getName()
                        + "' to value '" + fieldValueToSet +"', field is not accessible", iae);
            }
        }
    }

    /**
     * setInt allows widening, so 5 written to a long field stores 5L. A narrower field such as
     * short is rejected with IllegalArgumentException and only logged.
     */
    public static void setIntFieldValue(Object instanceToAlter, Field fieldToSet, int fieldValueToSet) {
        if (fieldToSet == null || instanceToAlter == null) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "setIntFieldValue: cannot set object field value, not valid set of arguments; "
                    + " instanceToAlter = " + instanceToAlter + ", fieldToSet = " + fieldToSet + ", filedValueToSet = " + fieldValueToSet);
        } else {
            try {
                fieldToSet.setInt(instanceToAlter, fieldValueToSet);

                if (MapConfigInfo.DEBUG) Log.d(TAG, "setIntFieldValue: set field '" + fieldToSet.getName() +
                        "' to value '" + fieldValueToSet +"'");

            } catch (IllegalArgumentException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setIntFieldValue: failed to set field '" + fieldToSet.getName()
                        + "' to value '" + fieldValueToSet +"', value is of wrong type", iae);
            } catch (IllegalAccessException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setIntFieldValue: failed to set field '" + fieldToSet.getName()
                        + "' to value '" + fieldValueToSet +"', field is not accessible", iae);
            }
        }
    }

    /**
     * setLong widens only to float or double fields. An int field is rejected, and the field stays
     * unchanged.
     */
    public static void setLongFieldValue(Object instanceToAlter, Field fieldToSet, long fieldValueToSet) {
        if (fieldToSet == null || instanceToAlter == null) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "setLongFieldValue: cannot set object field value, not valid set of arguments; "
                    + " instanceToAlter = " + instanceToAlter + ", fieldToSet = " + fieldToSet + ", filedValueToSet = " + fieldValueToSet);
        } else {
            try {
                fieldToSet.setLong(instanceToAlter, fieldValueToSet);

                if (MapConfigInfo.DEBUG) Log.d(TAG, "setLongFieldValue: set field '" + fieldToSet.getName() +
                        "' to value '" + fieldValueToSet +"'");

            } catch (IllegalArgumentException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setLongFieldValue: failed to set field '" + fieldToSet.getName()
                        + "' to value '" + fieldValueToSet +"', value is of wrong type", iae);
            } catch (IllegalAccessException iae) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "setLongFieldValue: failed to set field '" + fieldToSet.getName()
                        + "' to value '" + fieldValueToSet +"', field is not accessible", iae);
            }
        }
    }
}
