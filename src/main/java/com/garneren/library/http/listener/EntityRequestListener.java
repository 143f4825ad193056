/*
 * Turns a response body into a typed object with Gson, using the type argument T that a subclass
 * supplies. The concrete class must directly extend EntityRequestListener with a concrete
 * argument, for example an anonymous new EntityRequestListener<User>(){}. Otherwise
 * getGenericSuperclass is not a ParameterizedType and the cast fails. getSuperClassGenricType
 * separately reduces that argument to a raw Class, following type-variable bounds through
 * getGenericClass and getClass.
 */
package com.garneren.library.http.listener;

import com.garneren.library.http.RequestInterruptedException;
import com.garneren.library.http.RequestTask;
import com.garneren.library.http.Response;
import com.google.gson.Gson;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public abstract class EntityRequestListener<T> extends AbstractRequestListener {

    @Override
    public Object bindData(RequestTask task, Response response)
            throws RequestInterruptedException {
        Gson gson = new Gson();
        String entity = response.getEntity();
        Type genType = getClass().getGenericSuperclass();
        // The full Type is passed to Gson, not a Class. For EntityRequestListener<List<User>> Gson
        // therefore still knows the element type is User.
        Type genericClass = ((ParameterizedType) genType).getActualTypeArguments()[0];
        return gson.fromJson(entity, genericClass);
    }

    /**
     * Resolves the first type argument of the direct superclass to a Class.
     */
    public Class<T> getSuperClassGenricType(int index) throws RequestInterruptedException {
        Type genType = getClass().getGenericSuperclass();
        return getGenericClass((ParameterizedType) genType, 0);
    }

    /**
     * Each branch maps a type argument to a Class. List<User> gives List. A TypeVariable gives its
     * first bound. A plain class is returned as is.
     */
    private Class getGenericClass(ParameterizedType pt, int index) {
        Type t = pt.getActualTypeArguments()[index];
        Class genericClass;
        // 如果泛型类型为一个ParameterizedType
        if (t instanceof ParameterizedType) {
            genericClass = (Class) ((ParameterizedType) t).getRawType();
        }
        // 如果泛型类为一个GenericArrayType
        else if (t instanceof GenericArrayType) {
            genericClass = (Class) ((GenericArrayType) t).getGenericComponentType();
        }
        // 如果泛型类是一个TypeVariable
        else if (t instanceof TypeVariable) {
            // For an argument T extends Number, getBounds()[0] is Number, which getClass returns
            // unchanged.
            genericClass = getClass(((TypeVariable) t).getBounds()[0], 0);
        }
        // 如果泛型类为Class
        else {
            genericClass = (Class) t;
        }
        return genericClass;
    }

    // Resolves a type to a class, following type variable bounds
    private Class getClass(Type t, int index) {
        Class genericClass;
        // When the bound is itself parameterized, recursion goes into getGenericClass. That
        // returns that bound's own argument at index, so T extends Comparable<String> resolves to
        // String rather than Comparable.
        if (t instanceof ParameterizedType) {
            System.out.println("1111111");
            genericClass = getGenericClass((ParameterizedType) t, index);
        } else if (t instanceof TypeVariable) {
            System.out.println("--------" + getClass(((TypeVariable) t).getBounds()[0], 0).getName());
            genericClass = getClass(((TypeVariable) t).getBounds()[0], 0);
        } else {
            genericClass = (Class) t;
        }
        return genericClass;
    }

}
