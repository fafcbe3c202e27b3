package com.dravitra.larkapp.refactor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Makes instances of a subclass's generic type arguments.
 */
public class TUtil {

    /**
     * Creates the i-th type argument of o's generic superclass with its no-argument constructor;
     * null when the superclass is not parameterized or the type cannot be made.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getNewInstance(Object o, int i) {
        if (o == null) return null;
        Type superclass = o.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) return null;
        Type[] args = ((ParameterizedType) superclass).getActualTypeArguments();
        if (i < 0 || i >= args.length || !(args[i] instanceof Class)) return null;
        try {
            return ((Class<T>) args[i]).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
            return null;
        }
    }
}
