package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Subset of IDataController interface which provides methods for managing Attributes
 * in the system.
 */
public interface IDataControllerAttribute extends IDataControllerContextPass, IDataControllerCacheAware {
    
    /**
     * Retrieves an Attribute for the given name, version, and asset set.
     * 
     * @param header
     * @return
     */
    Attribute<?> getAttribute(Attribute<?> header);

    /**
     * Retrieves an Attribute for the given name, version, and asset set.
     * 
     * @param header
     * @param assetSet
     * @return
     */
    Attribute<?> getAttribute(Attribute<?> header, Set<Asset> assetSet);
    
    /**
     * Retrieves an Attribute for the given name, version, and asset set.
     * 
     * @param name
     * @param version
     * @return
     */
    Attribute<?> getAttribute(String name, LocalDate version);

    /**
     * Retrieves an Attribute for the given name, version, and asset set.
     * 
     * @param name
     * @param version
     * @param assetSet
     * @return
     */
    Attribute<?> getAttribute(String name, LocalDate version, Set<Asset> assetSet);

    /**
     * Retrieves a Set of Attribute Headers for the given Attribute name, that are between the following time range.
     * 
     * @param name      Attribute name
     * @param startDate Include all Attribute Headers with a version >= this date
     * @param endDate   Include all Attribute Headers with a version <= this date
     * @return
     */
    SortedSet<Attribute<?>> getAttributeHeaders(String name, LocalDate startDate, LocalDate endDate);
    
    /**
     * Gets Attribute Headers for the given Tag.
     * 
     * @param tag
     * @param startDate Include all Attribute Headers with a version >= this date
     * @param endDate   Include all Attribute Headers with a version <= this date
     * 
     * @return -- empty Set if no Attributes found
     */
    SortedSet<Attribute<?>> getAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate);

    /**
     * @param name
     * @return
     */
    SortedSet<LocalDate> getAttributeDates(String name, LocalDate startDate, LocalDate endDate);
    
    /**
     * @return
     */
    SortedSet<String> getAttributeNames();

    /**
     * Retrieve the set of attribute names that are considered active within the given date range.  An active attribute is one 
     * that has a version date within the specified range.
     * 
     * @param startDate Start date of range
     * @param endDate End date of range
     * @return The set of active attribute names
     */
    Set<String> getActiveAttributeNames(LocalDate startDate, LocalDate endDate);
    
    /**
     * @param tag
     * @return
     */
    SortedSet<String> getAttributeNamesForTag(Tag tag);

    /**
     * Retrieve the set of active attribute names for the given tag and date range.  See {@link #getActiveAttributeNames(LocalDate, LocalDate)}.
     * 
     * @param tag The tag to query for
     * @param startDate Start date of range
     * @param endDate End date of range
     * @return The set of active attribute names for the given tag and date range
     */
    Set<String> getActiveAttributeNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate);
    
    /**
     * @param name
     * @return
     */
    Set<Tag> getTagsForAttributeName(String name);
    
    /**
     * Retrieves the set of Assets currently in use by an Attribute, between the following time range.
     * 
     * @param name      Attribute name
     * @param startDate Include all Asset Ids that are contained in Attributes with a version >= this date
     * @param endDate   Include all Asset Ids that are contained in Attributes with a version <= this date
     * @return
     */
    SortedSet<Asset> getAttributeAssets(String name, LocalDate startDate, LocalDate endDate);

    /**
     * @param unencryptedAttribute
     */
    void saveAttribute(Attribute<?> unencryptedAttribute);

    /**
     * @param unencryptedAttributeList
     */
    void saveAttributeSet(Set<? extends Attribute<?>> unencryptedAttributeList);

    /**
     * Overload with no EncryptionType argument. As in the documented overload that takes one,
     * attributesList is a set of attribute names passed alongside the attributes being saved.
     */
    void saveAttributeSet(final Set<? extends Attribute<?>> unencryptedAttributeList, final Set<String> attributesList);

    /**
     * @param unencryptedAttribute
     * @param enc
     */
    void saveAttribute(Attribute<?> unencryptedAttribute, EncryptionType enc);
    
    /**
     * @param unencryptedAttribute
     * @param append
     * @param enc
     */
    void saveAttribute(Attribute<?> unencryptedAttribute, boolean append, EncryptionType enc);

    /**
     * @param unencryptedAttributeList
     * @param enc
     */
    void saveAttributeSet(Set<? extends Attribute<?>> unencryptedAttributeList, EncryptionType enc);

    /**
     * Saves the given collection of attributes into the database.
     * 
     * @param unencryptedAttributeList The collection of Attributes to be saved
     * @param enc The encrypt type setting
     * @param attributesList Set of attribute names
     */
    void saveAttributeSet(final Set<? extends Attribute<?>> unencryptedAttributeList, final EncryptionType enc, final Set<String> attributesList);

    /**
     * @param oldName
     * @param newName
     */
    void renameAttribute(String oldName, String newName);

    /**
     * @param attributeName
     * @param version
     */
    void deleteAttribute(final String attributeName, LocalDate version);

    /**
     * @param attributeName
     */
    void deleteAttribute(final String attributeName);

    /**
     * Retrieves a collection of attributes which have names and versions matching the given date.
     *  
     * @param attributes Collection of attribute names
     * @param version The version for which to retrieve the attribute.
     * @return 
     *  
     */
    Set<Attribute<?>> getAttributes(final Set<String> attributes, final LocalDate version);

    /**
     * Retrieves a collection of attributes which have names and versions matching the given date.
     * Subsets by the given collection of Assets.
     *  
     * @param attributes Collection of attribute names
     * @param version The version for which to retrieve the attribute.
     * @param assets The Collection of Assets
     * @return 
     *  
     */
    Set<Attribute<?>> getAttributes(final Set<String> attributes, final LocalDate version, final Set<Asset> assets);
    
    /**
     * Retrieve the set of attribute names for the given {@link UnitType}.
     * 
     * @param unitType The UnitType
     * @return SortedSet&lt;[String]&gt;
     */
    SortedSet<String> getAttributeNamesForUnitType(UnitType unitType);

    /**
     * Looks up the encryption properties of the attributes in the parameter.  For each attribute in the set,
     * encryption is checked, and a map is returned containing the results.  Warning: this will add the 
     * NULL attribute to the map if it is encrypted.
     * 
     * @param attributes
     * @return
     */
    Map<String,EncryptionType> areAttributesEncrypted(final Set<String> attributes);

    /**
     * For a given attribute, return the encryption property. Warning: this will return the 
     * NULL attribute to the map if it is encrypted.
     * 
     * @param attribute
     * @return
     */
    EncryptionType isAttributeEncrypted(final String attribute);
        
}
