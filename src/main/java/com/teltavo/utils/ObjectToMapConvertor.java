package com.teltavo.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * <p>
 * This is a class that converts an object to a map with key = method name without get/is and value = result of get/is operations.</p>
 * 
 */
public final class ObjectToMapConvertor {
    private static final Logger LOG = Logger.getLogger(ObjectToMapConvertor.class);
    private static final String ERROR_MSG = "Error invoking get/is method for name %s.";
    private static final String MAP_KEY = "map key ";
    
    private ObjectToMapConvertor() {
    }

    /**
     * Converts an object to a Map through reflection using the method names and their values plus the object set. This method is not concerned with
     * the composition of the Object, and is only concerned with the method names.
     * 
     * @param sourceObject
     *            The source object.
     * @return Map The map under construction.
     */
    public static Map<String, Object> toMap(final Object sourceObject) {
        // The linked map keeps the order in which getMethods returned the accessors; the JDK does
        // not specify that order.
        Map<String, Object> map = Maps.newLinkedHashMap();
        // getMethods lists only public methods, including inherited ones, so getters from
        // superclasses and interfaces also become keys.
        Method[] methods = sourceObject.getClass().getMethods();
        for (Method method : methods) {
            String name = method.getName().trim();
            if (Modifier.isPublic(method.getModifiers()) && (!name.equals("getClass") && !name.equals("getParameterMap") && !name.equals("getInstance"))
                    && method.getName().startsWith("get") || method.getName().startsWith("is")) {
                try {
                    if (name.startsWith("get")) {
                        // Example: "getTradeDate" becomes "TradeDate" here and "tradeDate" after
                        // the next step; "isActive" becomes "active".
                        name = name.substring(3, name.length());
                    } else if (name.startsWith("is")) {
                        name = name.substring(2, name.length());
                    }
                    /*
                     * Now, let's declare the first letter of the name as lower case if it was uppercase.
                     */
                    if (name.isEmpty()) {
                        continue;
                    }
                    Character startChar = name.charAt(0);
                    if (Character.isUpperCase(startChar)) {
                        startChar = Character.toLowerCase(startChar);
                        name = name.substring(1, name.length());
                        name = startChar + name;
                    }
                    // Accessors that take parameters fail here with IllegalArgumentException,
                    // which is logged, and no key is added for them. When two accessors reduce to
                    // the same key, such as getActive and isActive, the one invoked later
                    // overwrites the earlier value.
                    map.put(name, method.invoke(sourceObject));
                } catch (IllegalAccessException e) {
                    LOG.error(String.format(ERROR_MSG,name) + " IllegalAccessException:" + e.getMessage());
                } catch (IllegalArgumentException e) {
                    LOG.error(String.format(ERROR_MSG,name) + " IllegalArgumentException:" + e.getMessage());
                } catch (InvocationTargetException e) {
                    // An exception thrown by the getter itself arrives wrapped here; only its
                    // message is logged and the property is left out of the map.
                    LOG.error(String.format(ERROR_MSG,name) + " InvocationTargetException:" + e.getMessage());
                }
            }
        }
        return map;
    }

    /**
     * Converts an object to a String Map through reflection using the method names and their values plus the object set. This method is not concerned
     * with the composition of the Object, and is only concerned with the method names.
     * 
     * @param sourceObject
     *            The source object.
     * @return Map The map under construction.
     */
    public static Map<String, String> toStringMap(final Object sourceObject) {
        // Entries whose getter returned null are dropped, so a missing key may mean either no
        // getter or a null value.
        Map<String, Object> reflectMap = toMap(sourceObject);
        // A plain hash map, so unlike toMap the key order is not kept.
        Map<String, String> stringMultimap = Maps.newHashMap();
        for (Map.Entry<String, Object> entry : reflectMap.entrySet()) {
            if (entry.getValue() != null) {
                stringMultimap.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return stringMultimap;
    }
    
    /**
     * Converts an object to a String Multimap through reflection using the method names and their values plus the object set. This method will convert
     * collection elements to individual values in the multimap.This method is not concerned with the composition of the Object, and is only concerned
     * with the method names.
     * 
     * @param sourceObject
     *            The source object.
     * @return Map The map under construction.
     */
    public static Multimap<String, String> toStringMultimap(final Object sourceObject) {
        Map<String, Object> reflectMap = toMap(sourceObject);
        // LinkedListMultimap keeps duplicate values and insertion order, so list elements come out
        // in the order the collection gave them.
        Multimap<String, String> stringMultimap = LinkedListMultimap.create();
        for (Map.Entry<String, Object> entry : reflectMap.entrySet()) {
            if (entry.getValue() != null) {
                // Each collection element becomes its own value under the same key; an empty
                // collection contributes no key at all.
                if (entry.getValue() instanceof Collection<?>) {
                    Collection<?> coll = (Collection<?>) entry.getValue();
                    for (Object object : coll) {
                        if (object != null) {
                            stringMultimap.put(entry.getKey(), object.toString());
                        }
                    }
                } else {
                    stringMultimap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return stringMultimap;
    }
    
    /**
     * Populate an object from a Multimap representation.
     * Assumes the Multimap values are strings. 
     * Formatted strings (ie JodaTime) should be used that can be parseable by their constructors.
     * Collection parameters use the same map key. 
     * All other parameters with the same map key will be overwritten. 
     * Setter methods with multiple parameters and unsupported parameter types are not handled.
     * 
     * @param objectToInit The existing parameter object.
     * @param valuesMap The string multimap.
     * @return the resulting object
     */
    public static Object fromStringMultimap(final Object objectToInit, Multimap<String, String> valuesMap) {
        Preconditions.checkNotNull(valuesMap, "map cannot be null");
        Preconditions.checkNotNull(objectToInit, "sourceObject cannot be null");
        Method[] methods = objectToInit.getClass().getMethods();
        // Keys need not match case: the setter lookup ignores case, so "tradeDate" finds
        // setTradeDate.
        for (String key : valuesMap.keySet()) {
            Collection<String> values = valuesMap.get(key);
            if (values != null && !values.isEmpty()) {
                String firstValue = Iterators.get(values.iterator(), 0);
                // Only the first value decides whether the key is skipped; later empty values
                // still reach handleValue.
                if (firstValue != null && !firstValue.isEmpty()) {
                    // The first method whose name matches, ignoring case, is used. With overloaded
                    // setters the choice depends on getMethods order, and only that method's
                    // parameter count is checked.
                    Method method = getMethod("set" + key, methods);
                    if (method == null) {
                        LOG.debug(MAP_KEY + key + ": setter method not found, this property will NOT be set");
                    } else {
                        Class<?>[] parameters = method.getParameterTypes();
                        if (parameters.length != 1) {
                            LOG.warn(MAP_KEY + key
                                     + ": setter methods with multiple parameters are not supported, this property will NOT be set");
                        } else {
                            Class<?> paramType = parameters[0];
                            // For scalar setters every value is applied in turn, so the last value
                            // wins; for List setters each value is appended.
                            for (String value : values) {
                                handleValue(key, value, paramType, methods, objectToInit);
                            }
                        }
                    }
                } else {
                    LOG.debug(MAP_KEY + key + ": values empty, this property will NOT be set");
                }
            } else {
                LOG.debug(MAP_KEY + key + ": values null or empty, this property will NOT be set");
            }
        }
        return objectToInit;
    }
    
    private static void handleValue(String key, String value, Class<?> paramType,
                                    Method[] methods, Object sourceObject) {
        // Same name and same method array as in the caller, so this resolves to the setter whose
        // parameter type was already checked.
        Method setter = getMethod("set" + key, methods);
        try {
            if (paramType.equals(String.class)) {
                setter.invoke(sourceObject, value);
            } else if (paramType.equals(char.class) || paramType.equals (Character.class)) {
                setter.invoke(sourceObject, value.charAt(0));
            } else if (paramType.equals(boolean.class) || paramType.equals (Boolean.class)) {
                // Boolean.valueOf never fails: any text other than "true", ignoring case, sets
                // false.
                setter.invoke(sourceObject, Boolean.valueOf(value));
            } else if (paramType.equals(int.class) || paramType.equals (Integer.class)) {
                setter.invoke(sourceObject, Integer.parseInt(value));
            } else if (paramType.equals(long.class) || paramType.equals (Long.class)) {
                setter.invoke(sourceObject, Long.parseLong(value));
            } else if (paramType.equals(double.class) || paramType.equals (Double.class)) {
                setter.invoke(sourceObject, Double.parseDouble(value));
            } else if (paramType.equals(float.class) || paramType.equals (Float.class)) {
                setter.invoke(sourceObject, Float.parseFloat(value));
            } else if (paramType.equals(LocalDate.class)) {
                setter.invoke(sourceObject, new LocalDate(value));
            } else if (paramType.equals(LocalDateTime.class)) {
                setter.invoke(sourceObject, new LocalDateTime(value));
            } else if (paramType.equals(DateTime.class)) {
                setter.invoke(sourceObject, new DateTime(value));
            // support java.util.List declarations
            } else if (paramType.equals(List.class)) {
                Method getter = getMethod("get" + key, methods);
                if (getter == null) {
                    LOG.debug(MAP_KEY + key + ": getter method not found, can't update collection, this property will NOT be set");
                } else {
                    // handle the collection - assumes the getter has also been implemented
                    handleCollectionValue(value, setter, getter, sourceObject);
                }
            } else {
                LOG.debug(MAP_KEY + key + ": unsupported type " + paramType.getName()
                           + ", this property will NOT be set");
            }
        } catch (InvocationTargetException e) {
            LOG.error("Error parsing map", e);
        } catch (IllegalAccessException e) {
            LOG.error("Error parsing map", e);
        } catch (StringIndexOutOfBoundsException ie) {
            LOG.error(MAP_KEY + key + " value " + value
                      + " cannot be parsed correctly into type " + paramType.getName() + 
                      ", this property will be skipped");
        } catch (IllegalArgumentException ie) {
            // NumberFormatException from the parse calls and Joda's format errors are both
            // IllegalArgumentException, so bad text lands here and the property keeps its previous
            // value.
            LOG.error(MAP_KEY + key + " value " + value
                      + " cannot be parsed correctly into type " + paramType.getName() + 
                      ", this property will be skipped");
        }
    }
    
    @SuppressWarnings("unchecked")
    private static void handleCollectionValue(String value, Method setter, Method getter, 
                                              Object sourceObject) 
                            throws IllegalAccessException, InvocationTargetException {
        // Each call reads the current list, copies it and sets a copy with one more element. So n
        // values cost n getter/setter round trips, and elements already in the list stay in front
        // of the new ones.
        List<Object> maybeImmutableList = (List<Object>) getter.invoke(sourceObject);
        // copy into a mutable list since the returned one may not be modifiable
        List<Object> list = Lists.newArrayList();
        if (maybeImmutableList != null && !maybeImmutableList.isEmpty()) {
            list.addAll(maybeImmutableList);
        }
        Type[] genericParamTypes = setter.getGenericParameterTypes();
        Type genericParamType = genericParamTypes[0];
        // The setter must declare a parameterized List such as List<Integer>; its first type
        // argument selects the element conversion below.
        ParameterizedType pType = (ParameterizedType) genericParamType;
        Type[] paramArgTypes = pType.getActualTypeArguments();
        Type type = paramArgTypes[0];
        // Element types outside this chain add nothing, yet the copied list is still passed to the
        // setter.
        if (type.equals(String.class)) {
            list.add(value);
        } else if (type.equals(char.class) || type.equals (Character.class)) {
            list.add(Character.valueOf(value.charAt(0)));
        } else if (type.equals(boolean.class) || type.equals (Boolean.class)) {
            list.add(Boolean.valueOf(value));
        } else if (type.equals(int.class) || type.equals (Integer.class)) {
            list.add(Integer.valueOf(Integer.parseInt(value)));
        } else if (type.equals(long.class) || type.equals (Long.class)) {
            list.add(Long.valueOf(Long.parseLong(value)));
        } else if (type.equals(double.class) || type.equals (Double.class)) {
            list.add(Double.valueOf(Double.parseDouble(value)));
        } else if (type.equals(float.class) || type.equals (Float.class)) {
            list.add(Float.valueOf(Float.parseFloat(value)));
        } else if (type.equals(LocalDate.class)) {
            list.add(new LocalDate(value));
        } else if (type.equals(LocalDateTime.class)) {
            list.add(new LocalDateTime(value));
        } else if (type.equals(DateTime.class)) {
            list.add(new DateTime(value));
        }
        
        // set the list 
        setter.invoke(sourceObject, list);
    }
    
    
    /**
     * Returns the first method whose name equals the given name ignoring case, or null; parameter
     * types are not compared.
     */
    private static Method getMethod(String name, Method[] methods) {
        Method result = null;
        for (Method method : methods) {
            if (method.getName().equalsIgnoreCase(name)) {
                result = method;
                break;
            }
        }
        return result;
        
    }

}
