package com.teltavo.utils;

import com.thoughtworks.xstream.XStream;

/**
 * Writes objects as XML, field by field.
 */
public final class ObjectXMLUtil {

    private ObjectXMLUtil() {
    }

    /**
     * @return the XML form of the object and all objects it refers to
     */
    public static String toXML(Object object) {
        return new XStream().toXML(object);
    }

}
