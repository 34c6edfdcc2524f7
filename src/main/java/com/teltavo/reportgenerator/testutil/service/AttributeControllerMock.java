/*
 * Serves attributes to tests from a DataControllerDelegate, filled by a constructor, by
 * setAttributes, or by buildAttributes. Most overrides forward to the delegate and cast raw
 * Attribute results to Attribute<?>. The save overloads ignore their encryption and updateOnly
 * arguments and hand the attributes to the same setIdentities call. A few methods add their own
 * logic: the restricted lookup trims an attribute's assets, the unit-type query filters all
 * identities, and the header queries copy the delegate's results into sorted sets.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class AttributeControllerMock extends DataControllerUnsupported
{
    /**
     * Holds all attribute data for this mock; every getter, save and delete below goes through it.
     */
    private final DataControllerDelegate<Attribute> delegate = new DataControllerDelegate<Attribute>();

    public AttributeControllerMock()
    {
    }

    public AttributeControllerMock(Attribute... attributes)
    {
        this(Arrays.asList(attributes));
    }

    public AttributeControllerMock(Collection<Attribute> attributes)
    {
        delegate.setIdentities(attributes);
    }

    /**
     * Generates the sample attributes from createAttributes and passes them to the delegate
     * through the same setIdentities call the collection constructor uses.
     */
    public void buildAttributes()
    {
        Collection<Attribute> attributes = createAttributes();
        delegate.setIdentities(attributes);
    }
    
    /**
     * Builds 49 attributes, because the loop starts at 1 and stops before 50. They are named
     * Attribute1 to Attribute49, and each is a double attribute with unit NUMBER, a matching
     * description, one shared date and the same three asset values. For example, attribute 7 is
     * named Attribute7 and maps the asset with symbol ORCL to 23.8.
     */
    private Collection<Attribute> createAttributes()
    {
        List<Attribute> attributes = new ArrayList<Attribute>();
        // Values are stored as Object and cast back to Double when put, so a non-Double value here
        // would fail with ClassCastException.
        Map<String, Object> assets = new HashMap<String, Object>();

        assets.put("ARBA", 25.5);
        assets.put("ORCL", 23.8);
        assets.put("SAP", 11.5);

        for (int i = 1; i < 50; i++)
        {
            Attribute<Double> attribute = 
                    Attribute.getDoubleInstance("Attribute" + i, "Attribute" + i + " Description", new LocalDate(2009, 5, 15), UnitType.NUMBER);

            for(Map.Entry<String, Object> entry : assets.entrySet())
            {
                attribute.put(new SimpleAsset(entry.getKey()), (Double) entry.getValue());
            }

            attributes.add(attribute);
        }
        return attributes;
    }

    public void setAttributes(Collection<Attribute> attributes)
    {
        delegate.setIdentities(attributes);
    }
    

    @Override
    public Attribute<?> getAttribute(Attribute attribute)
    {
        return (Attribute<?>)delegate.getIdentity(attribute);
    }

    @Override
    public Attribute<?> getAttribute(String name, LocalDate date)
    {
        return (Attribute<?>)delegate.getIdentity(name, date);
    }

    @Override
    public Attribute<?> getAttribute(String name, LocalDate date, Set<Asset> restrictSet)
    {
        Attribute<?> att = (Attribute<?>)delegate.getIdentity(name, date);
        // Skipped when restrictSet is null, so a null set means no restriction and the attribute
        // comes back with all its assets.
        if (att != null && restrictSet != null)
        {
            // Takes the attribute's assets, drops those in restrictSet and removes what is left
            // from att, so att keeps only the assets that are also in restrictSet. For example,
            // with assets ARBA, ORCL and SAP and a restrictSet holding ORCL, the leftover is ARBA
            // and SAP, and att ends with ORCL only.
            SortedSet<Asset> allAttributeAssets = att.getAssets();
            allAttributeAssets.removeAll(restrictSet);
            att.removeAll(allAttributeAssets);
        }

        return att;
    }

    @Override
    public SortedSet<LocalDate> getAttributeDates(String name, LocalDate startDate, LocalDate endDate)
    {
        return delegate.getIdentityDates(name, startDate, endDate);
    }

    @Override
    public SortedSet<String> getAttributeNames()
    {
        return delegate.getIdentityNames();
    }

    @Override
    public SortedSet<String> getAttributeNamesForTag(Tag tag)
    {
        return delegate.getIdentityNamesForTag(tag);
    }

    @Override
    public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date)
    {
        // Copies into a new HashSet only to change the element type to Attribute<?>; no filtering
        // happens here.
        Set<Attribute<?>> attrSet = new HashSet<Attribute<?>>();
        Set<Attribute> result = delegate.getIdentitiesByNamesAndDate(names, date);
        for(Attribute attribute : result)
        {
            attrSet.add((Attribute<?>)attribute);
        }

        return attrSet;
    }

    @Override
    public SortedSet<String> getActiveAttributeNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        return delegate.getIdentityNamesForTag(tag, startDate, endDate);
    }

    @Override
    public Set<Tag> getTagsForAttributeName(String name)
    {
        return delegate.getTagsForIdentityName(name);
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        return "AXIOMAID";
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> attributes)
    {
        delegate.setIdentities(attributes);
    }

    @Override
    public void saveAttribute(Attribute<?> attribute, EncryptionType encryptionType)
    {
        delegate.setIdentities(Collections.<Attribute>singleton(attribute));
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> attributes, EncryptionType encryptionType)
    {
        delegate.setIdentities(attributes);
    }

    @Override
    public void saveAttribute(Attribute<?> attribute)
    {
        delegate.setIdentities(Collections.<Attribute>singleton(attribute));
    }

    /**
     * Like the other save overloads, this ignores updateOnly and encryptionType and passes the
     * attribute to setIdentities as a one-element set.
     */
    @Override
    public void saveAttribute(Attribute<?> attribute, boolean updateOnly, EncryptionType encryptionType)
    {
        delegate.setIdentities(Collections.<Attribute>singleton(attribute));
    }

    @Override
    public void deleteAttribute(String name, LocalDate date)
    {
        delegate.deleteIdentity(name, date);
    }

    @Override
    public void deleteAttribute(String name)
    {
        delegate.deleteIdentity(name);
    }

    @Override
    public SortedSet<String> getAttributeNamesForUnitType(UnitType unitType)
    {
        Set<Attribute> allAttributes= delegate.getIdentities();
        // A TreeSet returns the names sorted, with each name once even when several attributes
        // share it, for example the same name on two dates. A null unitType matches nothing.
        SortedSet<String> namesForUnitTypes = new TreeSet<String>();
        for(Attribute att:allAttributes)
        {
            if(att.getUnitType().equals(unitType))
            {
                namesForUnitTypes.add(att.getName());
            }
        }

        return namesForUnitTypes;
    }

    @SuppressWarnings ("unchecked")
    @Override
    public SortedSet<Attribute<?>> getAttributeHeaders(String name, LocalDate date1, LocalDate date2)
    {
        // The TreeSet orders the copied headers by the attributes' natural ordering, and
        // attributes that compare equal collapse into one.
        SortedSet<Attribute<?>> attrSet = new TreeSet<Attribute<?>>();
        Set<Attribute> allAttributes = delegate.getIdentityHeaders(name, date1, date2);
        for(Attribute attr : allAttributes)
        {
            attrSet.add((Attribute<?>)attr);
        }

        return attrSet;
    }

    @SuppressWarnings ("unchecked")
    @Override
    public SortedSet<Attribute<?>> getAttributeHeadersForTag(Tag tag, LocalDate date1, LocalDate date2)
    {
        SortedSet<Attribute<?>> attrSet = new TreeSet<Attribute<?>>();
        Set<Attribute> allAttributes = delegate.getIdentityHeadersForTag(tag, date1, date2);
        for(Attribute attr : allAttributes)
        {
            attrSet.add((Attribute<?>)attr);
        }

        return attrSet;
    }
}
