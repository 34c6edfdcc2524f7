/*
 * Picks the table configuration that backs an attribute, based on the prefix of the attribute's
 * name. The prefix "market" selects a market table chosen by the attribute's tags. A prefix naming
 * an existing user selects that user's own asset table, and a prefix found in the model directory
 * selects a model table. Factor attributes take a separate path that accepts only model-directory
 * prefixes. The two injected DAOs are queried on each call, no other state is kept between calls,
 * and a prefix that matches nothing ends in IllegalArgumentException.
 */
package com.teltavo.datacontroller.internal.table;

import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.table.AssetIdentifierAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.BenchmarkAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.ClassificationAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.CompositeConstituentsAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.MarketAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.ModelAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.ModelFactorDataTableConfiguration;
import com.teltavo.dataaccess.table.UserAssetDataTableConfiguration;
import com.teltavo.model.Tag;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to create a table configuration.
 */
public class DataTableConfigurationFactory
{
   private static final Logger LOG = Logger.getLogger(DataTableConfiguration.class);

   /**
    * Used only to test whether a prefix names a user, through a non-null lookup result.
    */
   private final AppUserDAO appUserDAO;
   private final ModelDirectoryDAO modelDirDAO;

   @Inject
   public DataTableConfigurationFactory(AppUserDAO appUserDAO, ModelDirectoryDAO modelDirDAO)
   {
      this.appUserDAO = appUserDAO;
      this.modelDirDAO = modelDirDAO;

   }

   /**
    * @param attribute
    * @param username
    * @throws SQLException 
    */
   public DataTableConfiguration getTableConfiguration(Attribute<?> attribute, String username) throws SQLException
   {
      // The prefix is tested against three sources in a fixed order. A prefix that is both a user
      // name and a model directory name therefore resolves to the user table, and the prefix
      // "market" never reaches either DAO.
      final String attributePrefix = AttributeUtils.getAttributePrefix(attribute.getName());

      if(attributePrefix.equals("market"))
         return getTableConfigurationForMarketAttributes(attribute);
      else
         if(appUserDAO.findByUsername(attributePrefix) != null)
            return getTableConfigurationForUserAsset(username, attributePrefix);
         else
            if (modelDirDAO.findByName(attributePrefix) != null)
               return new ModelAssetDataTableConfiguration(attributePrefix);
            else
               throw new IllegalArgumentException("Invalid attribute type " + attributePrefix);
   }

   /**
    * Unlike getTableConfiguration, this makes no market or user check: only a prefix found in the
    * model directory yields a configuration.
    */
   public DataTableConfiguration getDataTableConfiguration(FactorAttribute factorAttribute) throws SQLException
   {
      final String attributePrefix = AttributeUtils.getAttributePrefix(factorAttribute.getName());
    
      if ( (modelDirDAO.findByName(attributePrefix) != null))
      {
         return new ModelFactorDataTableConfiguration(attributePrefix);
      }
      else
         throw new IllegalArgumentException("Invalid prefix for attribute name: " + factorAttribute);
   }

   /**
    * @param username
    * @param attributePrefix
    */
   private DataTableConfiguration getTableConfigurationForUserAsset(String username, final String attributePrefix)
   {
      // A caller whose username differs from the prefix gets an exception rather than a
      // configuration; for example, username "a" with prefix "b" throws.
      if (!username.equals(attributePrefix))
      {
         throw new IllegalArgumentException(String.format("Current user id '%s' and user id '%s' in attribute prefix do not match", username, attributePrefix));
      }
      
      return new UserAssetDataTableConfiguration(username);
   }

   /**
    * @param attribute
    */
   private DataTableConfiguration getTableConfigurationForMarketAttributes(Attribute<?> attribute)
   {
      DataTableConfiguration retVal;
      // Tags are tested in this order and the first match wins, so an attribute tagged both
      // BENCHMARK and DESCRIPTION gets the benchmark table. DESCRIPTION and ASSET_IDENTIFIER map
      // to the same table type, and an attribute with none of the five tags falls back to the
      // general market table.
      if (attribute.getTags().contains(Tag.BENCHMARK))
         retVal = new BenchmarkAssetDataTableConfiguration();
      else if (attribute.getTags().contains(Tag.CLASSIFICATION_ATTRIBUTE))
         retVal = new ClassificationAssetDataTableConfiguration();
      else if (attribute.getTags().contains(Tag.COMPOSITE_CONSTITUENTS_ATTRIBUTE))
         retVal = new CompositeConstituentsAssetDataTableConfiguration();
      else if(attribute.getTags().contains(Tag.DESCRIPTION))
         retVal = new AssetIdentifierAssetDataTableConfiguration();
      else if(attribute.getTags().contains(Tag.ASSET_IDENTIFIER))
         retVal = new AssetIdentifierAssetDataTableConfiguration();
      else
         retVal = new MarketAssetDataTableConfiguration();

      // The check runs after the choice and only logs, so conflicting tags never change the
      // returned configuration.
      Set<Tag> tags = Sets.newHashSet(Tag.BENCHMARK, Tag.CLASSIFICATION_ATTRIBUTE, Tag.COMPOSITE_CONSTITUENTS_ATTRIBUTE, Tag.DESCRIPTION, Tag.ASSET_IDENTIFIER);
      validateAttributeOnlyContainsOneTag(tags, attribute);

      return retVal;
   }

   /**
    * Simply logs a warning message if the attribute contains more than one of the specified tags.
    * @param tags
    * @param attribute
    */
   private void validateAttributeOnlyContainsOneTag(Set<Tag> tags, Attribute<?> attribute)
   {
      // Collects which of the given tags the attribute carries. BENCHMARK plus
      // CLASSIFICATION_ATTRIBUTE gives size 2 and a warning, while one or zero matching tags stays
      // silent.
      Set<Tag> contained = Sets.newHashSet();
      for (Tag tag : tags)
         if (attribute.getTags().contains(tag))
            contained.add(tag);

      if (contained.size() > 1)
         LOG.warn("Attribute " + attribute.getName() + " contains the following tags: " + contained);
   }
}
