package com.peltebex.larkcore.api;

/**
 * Values a function can take: its type names the shape of the model. The model's class is given
 * by the subclass (Gson resolves M from it); read as this class, the model is a plain map.
 */
public class LinkagePropertyStatusBean<M> {
    private String type;
    private M model;

    public String getType() {
        return type;
    }

    public M getModel() {
        return model;
    }

    public enum TYPE {
        /** one of a list of named values */
        SINGLE_SELECT,
        /** a number from, to, step */
        ARRAY_SIMPLE,
        /** one of a list of named sets of property values */
        COMPLEX_SINGLE;

        /**
         * The type for a wire name such as "single_select"; an unknown name gives COMPLEX_SINGLE,
         * never null, as callers switch on the result.
         */
        public static TYPE getType(String type) {
            for (TYPE t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return COMPLEX_SINGLE;
        }
    }
}
