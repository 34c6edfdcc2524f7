package com.teltavo.model;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * 
 * Lists the types and units of model elements. Each model element can have a single
 * <code>UnitType</code> that indicates how the data it contains should be interpreted.
 * This class also provides groupings (e.g. double units) and the ability to lookup by
 * name.
 */
public enum UnitType {

  NUMBER("NUMBER", "Number"), 
  SHARES("SHARES", "Shares"), 
  PRICE("PRICE", "Price"), 
  CURRENCY("CURRENCY","Currency"), 
  TEXT("TEXT", "Text");

  /**
   * Each constant sits in exactly one of these unmodifiable groups. A new constant belongs to none
   * of them until it is added in the static block.
   */
  public static final List<UnitType> DOUBLE_UNITS;
  public static final List<UnitType> CURRENCY_VALUE_UNITS;
  public static final List<UnitType> STRING_UNITS;
  
  static {
    // DOUBLE units
    List<UnitType> arraysList = Lists.newArrayListWithCapacity(2);
    arraysList.add(NUMBER);
    arraysList.add(SHARES);
    DOUBLE_UNITS = Collections.unmodifiableList(arraysList);
    
    // Currency units
    arraysList = Lists.newArrayListWithCapacity(2);
    arraysList.add(PRICE);
    arraysList.add(CURRENCY);
    CURRENCY_VALUE_UNITS = Collections.unmodifiableList(arraysList);
    
    // String units
    arraysList = Lists.newArrayListWithExpectedSize(1);
    arraysList.add(TEXT);
    STRING_UNITS = Collections.unmodifiableList(arraysList);
  }
  
  public static UnitType fromName(String name) {
    for (UnitType t: values()) {
      // Matching ignores case, so "price" gives PRICE. A null or unknown name matches nothing, and
      // the method returns null instead of throwing.
      if (t.name.equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }

  private String name;
  private String description;

  UnitType(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
