/*
 * A Map implementation for model attributes that also carry a name, description, date, tags and a
 * UnitType; every Map method delegates to one internal map. The constructor flag picks a
 * LinkedHashMap, which iterates in insertion order, or a HashMap, which does not. The internal map
 * is created once and never replaced. put and putAll reject null keys with a NullPointerException.
 */
package com.teltavo.model;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public abstract class AbstractAttribute<K,V> extends TaggableElement implements Map<K,V> 
{
  private static final long serialVersionUID = 1L;
  protected final Map<K,V> myMap;
  private final UnitType unitType;
  
  /**
   * Adds each entry of the set one by one through putAllEntries; a null set leaves the map empty.
   */
  protected AbstractAttribute(String name, String description, LocalDate date, UnitType unitType, 
                              Set<? extends Entry<K,V>> entries, Set<Tag> tags, boolean maintainInsertionOrder)
  {
    super(name,description,date,tags);
    this.unitType = unitType;
    
    if (maintainInsertionOrder)
    {
      myMap = Maps.newLinkedHashMap();
    }
    else
    { 
      myMap = Maps.newHashMap();
    }

    if (entries != null)
    {
      putAllEntries(entries);
    }
  }
  
  /**
   * Copies the given map into a new one, so later changes to the caller's map do not reach this
   * attribute. For example, a two-entry map gives size() 2 whatever the caller does to it
   * afterwards; a null map gives an empty attribute.
   */
  protected AbstractAttribute(String name, String description, LocalDate date, UnitType unitType, 
                              Map<K,V> map, Set<Tag> tags, boolean maintainInsertionOrder)
  {
    super(name,description,date,tags);
    this.unitType = unitType;
   
    if (maintainInsertionOrder)
    {
      if (map != null) 
      {
        myMap = Maps.newLinkedHashMap(map);
      }
      else
      {
        myMap = Maps.newLinkedHashMap();
      }
    } 
    else 
    {
      if (map != null) 
      {
        myMap = Maps.newHashMap(map);
      } 
      else 
      {
        myMap = Maps.newHashMap();
      }
    }
  }
  
  public UnitType getUnitType()
  {
    return unitType;
  }

  private void putAllEntries(Collection<? extends Entry<K,V>> entries) 
  {
    for (Entry<K,V> e : entries) 
    {
      myMap.put(e.getKey(), e.getValue());
    }
  }
  
  @Override
  public void clear()
  {
    myMap.clear();
  }

  @Override
  public boolean containsKey(Object key)
  {
    return myMap.containsKey(key);
  }

  @Override
  public boolean containsValue(Object o)
  {
    return myMap.containsValue(o);
  }

  /**
   * Returns the internal map's live view, as keySet and values also do, so removing through the
   * view or its iterator changes this attribute.
   */
  @Override
  public Set<Entry<K,V>> entrySet()
  {
    return myMap.entrySet();
  }

  @Override
  public V get(Object o)
  {
    return myMap.get(o);
  }

  @Override
  public boolean isEmpty()
  {
    return myMap.isEmpty();
  }

  @Override
  public Set<K> keySet()
  {
    return myMap.keySet();
  }

  @Override
  public V put(K key, V value)
  {
    if (key == null)
    {
      throw new NullPointerException("key cannot be null");
    }
  
    return myMap.put(key, value);
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> m)
  {
    // The null-key check runs before any copying, so a map holding a null key adds nothing at all.
    if (m.containsKey(null))
    {
      throw new NullPointerException("Map should not have any null key");
    }
    
    myMap.putAll(m);
  }

  @Override
  public V remove(Object key)
  {
    return myMap.remove(key);
  }

  @Override
  public int size()
  {
    return myMap.size();
  }

  @Override
  public Collection<V> values()
  {
    return myMap.values();
  }
  
   /**
    * Puts the entry's key and value straight into the internal map, not through put.
    */
   public V putEntry(Entry<K,V> entry)  
   {
     return myMap.put(entry.getKey(), entry.getValue());
   }
  
}
