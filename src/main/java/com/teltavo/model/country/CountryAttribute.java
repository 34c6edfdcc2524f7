package com.teltavo.model.country;

import com.teltavo.model.AbstractAttribute;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * <p>
 * CountryAttribute is a data type that maps a Double or String value to every Country.
 * </p>
 *
 */
public final class CountryAttribute<V> extends AbstractAttribute<Country,V> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Private, so every instance passes through the unit type check in getInstance.
     */
    private CountryAttribute(String name, String description, LocalDate date, UnitType unitType, Map<Country,V> map,
            Set<Tag> tags) {
        super(name, description, date, unitType, map, tags, false);
    }  
    
    public static <V> CountryAttribute<V> getInstance( String name, String description, LocalDate date, UnitType unitType, Map<Country,V> map,
            Set<Tag> tags, Class<V> type ) {

        // Validating before construction means an attribute with a mismatched unit and value type
        // is never created.
        validateUnitType( unitType, type );
        
        return new CountryAttribute<V>( name, description, date, unitType, map, tags );
    }
    
    /**
     * Only Double and String value types are accepted, each with a unit from its own set. A null
     * unit type is rejected before the class is looked at.
     */
    private static <V> void validateUnitType( UnitType unitType, Class<V> classType ) {
        
        if( unitType == null ) {
            throw new IllegalArgumentException( "Invalid unit type specified, cannot be null" );
        }
        
        if ( classType.equals( Double.class ) ) {
            if ( !UnitType.DOUBLE_UNITS.contains( unitType ) ) {
                throw new IllegalArgumentException( "Invalid unit type "+unitType.name()+", for Double Attribute" );
            }
        }
        else if ( classType.equals( String.class ) ) {
            if ( !UnitType.STRING_UNITS.contains( unitType ) ) {
                throw new IllegalArgumentException( "Invalid unit type "+unitType.name()+", for String Attribute" );
            }
        }
        else {
            throw new IllegalArgumentException( 
                    "Unsupported class type specified "+classType.getSimpleName()+" (only Double and String are supported)." );
        }
    }
    
    /**
     * Casts a CountryAttribute&lt;?&gt; to a CountryAttribute&lt;V&gt;.
     * @param att the CountryAttribute&lt;?&gt; to cast
     * @param type the type V of the Attribute to cast to
     * @return a CountryAttribute&lt;V&gt;
     * @throws ClassCastException if the wildcard type does not match the class type
     */
    @SuppressWarnings("unchecked")
    public static <V> CountryAttribute<V> cast( @Nullable CountryAttribute<?> att, Class<V> type ) {
        // A null attribute yields null instead of an exception.
        if( att == null ) return null;
        UnitType unitType = att.getUnitType();
        // The unit type is the only evidence of V, because erased generics let the cast below
        // succeed whatever the map holds. A String type with a Double unit is rejected here.
        boolean isDouble = type.equals( Double.class ) && UnitType.DOUBLE_UNITS.contains( unitType );
        boolean isText = type.equals( String.class ) && UnitType.STRING_UNITS.contains( unitType );
        if( isDouble || isText ) {
            return (CountryAttribute<V>)att;
        } 
        throw new ClassCastException( "Wrong generic type for country attribute" );
    }

}
