package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.AccountTagDAO;
import com.teltavo.dataaccess.dao.ClassificationSchemeTagDAO;
import com.teltavo.dataaccess.dao.ClassificationTagDAO;
import com.teltavo.dataaccess.dao.DataColumnTagDAO;
import com.teltavo.dataaccess.dao.ModelTagDAO;
import com.teltavo.dataaccess.dao.PortfolioTagDAO;
import com.teltavo.dataaccess.dao.TagDAO;
import com.teltavo.dataaccess.dto.AccountTagDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.dto.DataColumnTagDTO;
import com.teltavo.dataaccess.dto.ModelTagDTO;
import com.teltavo.dataaccess.dto.PortfolioTagDTO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.dataaccess.key.AccountTagKey;
import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;
import com.teltavo.dataaccess.key.ClassificationTagKey;
import com.teltavo.dataaccess.key.DataColumnTagKey;
import com.teltavo.dataaccess.key.ModelTagKey;
import com.teltavo.dataaccess.key.PortfolioTagKey;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.AbstractAttribute;
import com.teltavo.model.Tag;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.Account;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Class for managing tag data.
 * 
 */
public final class TagManager extends AbstractDataManagerUnencryptedTxTemplate<Tag>
{
   /**
    * The log4j Logger associated to this class
    */
   private final static Logger LOG = Logger.getLogger(TagManager.class);

   /**
    * An instance of the TagDAO used to make low-level tag operations
    */
   private final TagDAO tagDAO_;

   /**
    * An instance of the DataColumnTagDAO used to make attribute tag operations
    */
   private final DataColumnTagDAO dataColumnTagDAO_;

   /**
    * An instance of the PortfolioTagDAO used to make portfolio tag operations
    */
   private final PortfolioTagDAO portfolioTagDAO_;

   /**
    * An instance of the AccountTagDAO used to make account tag operations
    */
   private final AccountTagDAO accountTagDAO_;

   /**
    * An instance of the ClassificationTagDAO used to make classification tag operations
    */
   private final ClassificationTagDAO classificationTagDAO_;

   /**
    * An instance of the ClassificationSchemeTagDAO used to make classification scheme tag operations
    */
   private final ClassificationSchemeTagDAO classificationSchemeTagDAO_;

   /**
    * An instance of the ModelTagDAO used to make factor risk model tag operations
    */
   private final ModelTagDAO modelTagDAO_;

   /**
    * A map of sets of tags indexed by attributes. Used for caching purposes
    */
   private final Map<String, Set<Tag>> attTagMap;


   /**
    * A map of sets of tags indexed by classifications. Used for caching purposes
    */
   private final Map<String, Set<Tag>> classTagMap;

   /**
    * The instance constructor.
    * 
    * @param tagTable The tag DAO
    * @param dcTagTable The attribute tag DAO
    */
   @Inject
   private TagManager(final SqlMapClientProvider clientProv, final TagDAO tagTable, final DataColumnTagDAO dcTagTable, final PortfolioTagDAO pfTagTable, final AccountTagDAO accTagTable, final ClassificationTagDAO cfTagTable, final ClassificationSchemeTagDAO cfSchemeTagTable, final ModelTagDAO mTagTable)
   {
      // The constructor is private, so instances come only from the Guice injector through the
      // @Inject constructor.
      super(clientProv);
      tagDAO_ = tagTable;
      dataColumnTagDAO_ = dcTagTable;
      portfolioTagDAO_ = pfTagTable;
      accountTagDAO_ = accTagTable;
      classificationTagDAO_ = cfTagTable;
      classificationSchemeTagDAO_ = cfSchemeTagTable;
      modelTagDAO_ = mTagTable;
      // Both caches are filled lazily by the getters and updated by the save and remove methods.
      // They are never cleared as a whole.
      classTagMap = new HashMap<String, Set<Tag>>();
      attTagMap = new HashMap<String, Set<Tag>>();
   }

   /**
    * Returns a tag by name
    * 
    * @param tagName
    */
   public Tag get(String tagName)
   {
      try
      {
         // Find by identifier
         TagDTO dto = tagDAO_.findByName(tagName);
         // Returns null when no tag has this name. Only database errors become a DataException.
         if (dto == null)
            return null;

         return new Tag(dto.getName(), dto.getDescription());
      }
      catch (SQLException ex)
      {
         LOG.error(ex.getMessage(), ex);
         throw new DataException("Error getting tag " + tagName, ex);
      }
   }

   /**
    * Returns a sorted set of tags
    */
   public SortedSet<Tag> getSet()
   {
      try
      {
         // The TreeSet orders tags by Tag's natural ordering. Tags that compare equal are kept
         // only once.
         SortedSet<Tag> tags = new TreeSet<Tag>();
         List<TagDTO> dtos = tagDAO_.findAll();
         for (TagDTO dto : dtos)
            tags.add(new Tag(dto.getName(), dto.getDescription()));

         return tags;
      }
      catch (SQLException ex)
      {
         LOG.error(ex.getMessage(), ex);
         throw new DataException("Error getting tags", ex);
      }
   }

   @Override
   protected void executeSave(Tag tag, String username, boolean activeTransaction)
   {
      saveSet(Collections.singleton(tag), username, activeTransaction);
   }

   /**
    * Existence is checked against a single snapshot of the tag table taken before the loop. Tags
    * already in the table are skipped, so their stored descriptions are never updated here.
    */
   @Override
   protected void executeSaveSet(Set<? extends Tag> tags, String username, boolean activeTransaction)
   {
      // Get the existing tags from the database
      Set<Tag> existingTags = getSet();

      // Go through each of them. If not present in the database, save the tag
      for (Tag tag : tags)
      {
         // Validate first
         if (tag == null)
            throw new IllegalArgumentException("One of the tags to save is null");

         // Save the new tag
         if (!existingTags.contains(tag))
         {
            // Any tags before a null one in the set have already been written when the null check
            // throws. Tags after it are not written.
            saveTagWithoutCheck(tag);
            LOG.info("Tag " + tag.getName() + " saved to database");
         }
      }
   }

   protected void executeDelete(String tagName, String userId, boolean activeTransaction)
   {
      try
      {
         // Only the tag row is deleted here. The attribute and classification caches are not
         // changed by this call.
         tagDAO_.deleteByTagName(tagName);
      }
      catch (SQLException e)
      {
         LOG.error(e);
         throw new DataException(e);
      }
   }

   /**
    * Saves a tag without any checks for duplication. Use only when the tag is already guaranteed not to be present in the database
    * 
    * @param tag
    */
   private void saveTagWithoutCheck(Tag tag)
   {
      // Create a DTO from the Tag
      TagDTO dto = new TagDTO();
      dto.setName(tag.getName());
      dto.setDescription(tag.getDescription());

      // Insert it into the database
      try
      {
         // The check is done by the caller, and this still goes through saveOrUpdate. A tag that
         // already exists is passed to that same call and is not rejected here.
         tagDAO_.saveOrUpdate(dto);
      }
      catch (SQLException ex)
      {
         LOG.error(ex.getMessage(), ex);
         throw new DataException("Error saving tag " + tag.getName(), ex);
      }
   }

   /*
    * Methods for class attributes
    */

   /**
    * Method for saving attribute tag associations.
    * 
    * @param att
    * @throws SQLException
    */
   void saveAttributeTags(AbstractAttribute<?, ?> att, String username, boolean activeTransaction) throws SQLException
   {
      // Tags are first written to the tag table by saveSet. Then the attribute's associations are
      // replaced so that they match att.getTags() exactly.
      saveAttributeTags(att.getName(), att.getTags(), username, activeTransaction);
   }

   /**
    * Method for saving attribute tag associations.
    * 
    * @param attName
    * @param tags
    * @throws SQLException
    */
   private void saveAttributeTags(String attName, Set<Tag> tags, String username, boolean activeTransaction) throws SQLException
   {
      // Save all the tags first, if any are new
      saveSet(tags, username, activeTransaction);

      // Turn off all the current tags not in the new list
      Set<Tag> intersectingTags = removeAttributeTags(attName, tags);

      // Now turn on the new ones all in the set not already turned on
      Set<Tag> tagsToAdd = new HashSet<Tag>(tags);
      // Continuing the example, new {B, D} minus kept {B} leaves {D}. So only D gets a new
      // association row, and B's existing row is left alone.
      tagsToAdd.removeAll(intersectingTags);

      // Add the new ones
      for (Tag tag : tagsToAdd)
      {
         // Insert into the database
         DataColumnTagDTO dto = new DataColumnTagDTO();
         dto.setColumnDisplayName(attName);
         dto.setTagName(tag.getName());
         // Associations are written only after saveSet has stored any new tags. So every tag named
         // by an association row was written to the tag table first, in the same call.
         dataColumnTagDAO_.saveOrUpdate(dto);
      }

      // Cache the attribute tags in memory
      attTagMap.put(attName, new HashSet<Tag>(tags));
   }

   /**
    * Method for removing attribute tag associations not in the list.
    * 
    * @param attributeName
    * @param newTags
    * @throws SQLException
    */
   Set<Tag> removeAttributeTags(String attributeName, Set<Tag> newTags) throws SQLException
   {
      // Find all old tags
      Set<Tag> oldTags = getAttributeTags(attributeName);

      // Split into tags kept and tags to delete
      Set<Tag> intersectingTags = new HashSet<Tag>(oldTags);
      // The intersection must be taken before oldTags is shrunk on the next line. After that,
      // oldTags holds only the rows to delete. Example: old {A, B, C} and new {B, D} give kept {B}
      // and deleted {A, C}.
      intersectingTags.retainAll(newTags);
      oldTags.removeAll(newTags);

      // Update the tag table so it's no longer got this attribute tag
      for (Tag tag : oldTags)
      {
         // Delete the DataColumnTagDTO in the database
         DataColumnTagKey key = new DataColumnTagKey(attributeName, tag.getName());
         dataColumnTagDAO_.delete(key);
      }

      // Remove the attribute tags from the cache
      attTagMap.remove(attributeName);

      // The returned set holds the tags that keep their existing rows. The caller uses it to work
      // out which associations still have to be inserted.
      return intersectingTags;
   }

   /**
    * Method for getting attribute tag associations.
    * 
    * @param attributeName
    * @throws SQLException
    */
   Set<Tag> getAttributeTags(String attributeName) throws SQLException
   {
      // A missing key means the tags are not cached yet. An empty cached set is a valid result and
      // is not loaded again.
      Set<Tag> tags = attTagMap.get(attributeName);

      // Check if it's already in the cache
      if (tags == null)
      {
         // This is a TreeSet, so it follows Tag's natural ordering. The DTO rows are turned into
         // Tags and cached under the attribute name for later calls.
         tags = new TreeSet<Tag>();

         // Find all the DataColumnTagDTOs
         List<DataColumnTagDTO> dtos = dataColumnTagDAO_.findAllTagsPresent(attributeName);

         // Add all tags
         for (DataColumnTagDTO dto : dtos)
         {
            Tag tag = new Tag(dto.getTagName(), dto.getTagDescription());
            tags.add(tag);
         }

         // Cache it
         attTagMap.put(attributeName, tags);
      }

      // Returns a copy of the cached set. removeAttributeTags shrinks the set it gets back with
      // removeAll, and the copy keeps that from changing the cache.
      return new TreeSet<Tag>(tags);
   }

   /**
    * Method for getting attribute names by tag.
    * 
    * @param tag
    * @param tableTypes
    * @throws SQLException
    */
   SortedSet<String> getAttributeNamesByTag(String tag, List<DataTableType> tableTypes) throws SQLException
   {
      // Get the attribute names under that tag by using the attribute tag database table
      List<DataColumnTagDTO> dtos = dataColumnTagDAO_.findAllByTagAndTableType(tag, tableTypes);

      // Return all the attribute names in one sorted set
      SortedSet<String> attNames = new TreeSet<String>();
      // The TreeSet collapses repeated names, for example one column found under several table
      // types, into a single sorted entry. A null display name would make add throw a
      // NullPointerException.
      for (DataColumnTagDTO dto : dtos)
         attNames.add(dto.getColumnDisplayName());

      return attNames;
   }

   /**
    * Method for getting attribute names by tag.
    * 
    * @param tag
    * @param tableTypes
    * @param startDate The start date of the range
    * @param endDate The end date of the range
    * @throws SQLException
    */
   SortedSet<String> getAttributeNamesByTag(String tag, List<DataTableType> tableTypes, @Nullable LocalDate startDate, @Nullable LocalDate endDate) throws SQLException
   {
      // Get the attribute names under that tag by using the attribute tag database table
      List<DataColumnTagDTO> dtos = dataColumnTagDAO_.findAllActiveByTagAndTableType(tag, tableTypes, startDate, endDate);

      // Return all the attribute names in one sorted set
      SortedSet<String> attNames = new TreeSet<String>();
      // Same as the undated overload, except that the DAO filters rows by the given dates. Either
      // date may be null, and it is passed through unchanged.
      for (DataColumnTagDTO dto : dtos)
         attNames.add(dto.getColumnDisplayName());

      return attNames;
   }


   /*
    * Methods for currency attributes
    */

   /**
    * Method for saving currency attribute tag associations.
    * 
    * @param att
    * @throws SQLException
    */
   void saveCurrencyAttributeTags(CurrencyAttribute att, String username, boolean activeTransaction) throws SQLException
   {
      // Currency attributes share the data column tag table and attribute cache with other
      // attributes, keyed only by name. An attribute and a currency attribute with the same name
      // therefore share one tag set.
      saveAttributeTags(att.getName(), att.getTags(), username, activeTransaction);
   }

   /*
    * Methods for portfolios
    */

   /**
    * Method for saving portfolio tag associations.
    * 
    * @param portfolio
    * @param username
    * @param activeTransaction
    * @throws SQLException
    */
   void savePortfolioTags(AbstractPortfolio portfolio, String username, boolean activeTransaction) throws SQLException
   {
      // Save all the tags first, if any are new
      Set<Tag> tags = portfolio.getTags();
      // Tags are saved before any association changes. If saveSet throws, no portfolio association
      // rows have been touched yet.
      saveSet(tags, username, activeTransaction);
      String portfolioName = portfolio.getName();

      // Find all already present in the database
      Set<Tag> intersectingTags = removePortfolioTags(portfolioName, tags);

      // Now turn on the new ones all in the set not already turned on
      Set<Tag> tagsToAdd = new HashSet<Tag>(tags);
      tagsToAdd.removeAll(intersectingTags);

      // Add the new ones
      for (Tag tag : tagsToAdd)
      {
         // Insert into the database
         PortfolioTagDTO dto = new PortfolioTagDTO();
         dto.setPortfolioName(portfolioName);
         dto.setTagName(tag.getName());
         portfolioTagDAO_.saveOrUpdate(dto);
      }
   }

   /**
    * Method for removing portfolio tag associations not in the list.
    * 
    * @param portfolioName
    * @param newTags
    * @throws SQLException
    */
   Set<Tag> removePortfolioTags(String portfolioName, Set<Tag> newTags) throws SQLException
   {
      // Find all old tags
      Set<Tag> oldTags = getPortfolioTags(portfolioName);

      // Split into tags kept and tags to delete
      Set<Tag> intersectingTags = new HashSet<Tag>(oldTags);
      intersectingTags.retainAll(newTags);
      oldTags.removeAll(newTags);

      // Update the tag table so it's no longer got this portfolio tag
      for (Tag tag : oldTags)
      {
         // Delete the PortfolioTagDTO in the database
         PortfolioTagKey key = new PortfolioTagKey();
         key.setPortfolioName(portfolioName);
         key.setTagName(tag.getName());
         portfolioTagDAO_.delete(key);
      }

      // This returns the tags whose rows were kept. The rows for tags dropped from the portfolio
      // have already been deleted at this point.
      return intersectingTags;
   }

   /**
    * Method for getting portfolio tag associations.
    * 
    * @param portfolioName
    * @throws SQLException
    */
   Set<Tag> getPortfolioTags(String portfolioName) throws SQLException
   {
      // This lookup is not cached. Every call builds a new set from the database, so
      // removePortfolioTags can change it freely.
      Set<Tag> tags = new TreeSet<Tag>();

      // Find all the PortfolioTagDTOs
      List<PortfolioTagDTO> dtos = portfolioTagDAO_.findAllTagsPresent(portfolioName);

      // Add all tags
      for (PortfolioTagDTO dto : dtos)
      {
         Tag tag = new Tag(dto.getTagName(), dto.getTagDescription());
         tags.add(tag);
      }

      return tags;
   }

   /**
    * Method for getting portfolio names by tag.
    * 
    * @param tag
    * @throws SQLException
    */
   SortedSet<String> getPortfolioNamesByTag(String tag) throws SQLException
   {
      // Get the portfolio names under that tag by using the portfolio tag database table
      List<PortfolioTagDTO> dtos = portfolioTagDAO_.findAllByTag(tag);

      // Return all the portfolio names in one sorted set
      SortedSet<String> portfolioNames = new TreeSet<String>();
      for (PortfolioTagDTO dto : dtos)
         portfolioNames.add(dto.getPortfolioName());

      return portfolioNames;
   }


   /*
    * Methods for accounts
    */

   /**
    * Method for saving account tag associations.
    * 
    * @param account
    * @param username
    * @param activeTransaction
    * @throws SQLException
    */
   void saveAccountTags(Account account, String username, boolean activeTransaction) throws SQLException
   {
      // Save all the tags first, if any are new
      Set<Tag> tags = account.getTags();
      // Tags are saved before any association changes. If saveSet throws, no account association
      // rows have been touched yet.
      saveSet(tags, username, activeTransaction);
      String accountName = account.getName();

      // Find all already present in the database
      Set<Tag> intersectingTags = removeAccountTags(accountName, tags);

      // Now turn on the new ones all in the set not already turned on
      Set<Tag> tagsToAdd = new HashSet<Tag>(tags);
      tagsToAdd.removeAll(intersectingTags);

      // Add the new ones
      for (Tag tag : tagsToAdd)
      {
         // Insert into the database
         AccountTagDTO dto = new AccountTagDTO();
         dto.setAccountName(accountName);
         dto.setTagName(tag.getName());
         accountTagDAO_.saveOrUpdate(dto);
      }
   }

   /**
    * Method for removing account tag associations not in the list.
    * 
    * @param accountName
    * @param newTags
    * @throws SQLException
    */
   Set<Tag> removeAccountTags(String accountName, Set<Tag> newTags) throws SQLException
   {
      // Find all old tags
      Set<Tag> oldTags = getAccountTags(accountName);

      // Split into tags kept and tags to delete
      Set<Tag> intersectingTags = new HashSet<Tag>(oldTags);
      intersectingTags.retainAll(newTags);
      oldTags.removeAll(newTags);

      // Update the tag table so it's no longer got this account tag
      for (Tag tag : oldTags)
      {
         // Delete the AccountTagDTO in the database
         AccountTagKey key = new AccountTagKey();
         key.setAccountName(accountName);
         key.setTagName(tag.getName());
         accountTagDAO_.delete(key);
      }

      // This returns the tags whose rows were kept. The rows for tags dropped from the account
      // have already been deleted at this point.
      return intersectingTags;
   }

   /**
    * Method for getting account tag associations.
    * 
    * @param accountName
    * @throws SQLException
    */
   Set<Tag> getAccountTags(String accountName) throws SQLException
   {
      // This lookup is not cached. Every call builds a new set, so removeAccountTags can change it
      // freely.
      Set<Tag> tags = new TreeSet<Tag>();

      // Find all the AccountTagDTOs
      List<AccountTagDTO> dtos = accountTagDAO_.findAllTagsPresent(accountName);

      // Add all tags
      for (AccountTagDTO dto : dtos)
      {
         Tag tag = new Tag(dto.getTagName(), dto.getTagDescription());
         tags.add(tag);
      }

      return tags;
   }

   /**
    * Method for getting account names by tag.
    * 
    * @param tag
    * @throws SQLException
    */
   SortedSet<String> getAccountNamesByTag(String tag) throws SQLException
   {
      // Get the account names under that tag by using the account tag database table
      List<AccountTagDTO> dtos = accountTagDAO_.findAllByTag(tag);

      // Return all the account names in one sorted set
      SortedSet<String> accountNames = new TreeSet<String>();
      for (AccountTagDTO dto : dtos)
         accountNames.add(dto.getAccountName());

      return accountNames;
   }


   /*
    * Methods for classifications
    */

   /**
    * Method for saving classification tag associations.
    * 
    * @param classification
    * @throws SQLException
    */
   void saveClassificationTags(Classification classification, String username, boolean activeTransaction) throws SQLException
   {
      // Save all the tags first, if any are new
      Set<Tag> tags = classification.getTags();
      // Tags are saved before any association changes. If saveSet throws, neither the
      // classification rows nor the cache has been touched.
      saveSet(tags, username, activeTransaction);

      // Find all already present in the database
      Set<Tag> intersectingTags = removeClassificationTags(classification.getName(), tags);

      // Now turn on the new ones all in the set not already turned on
      Set<Tag> tagsToAdd = new HashSet<Tag>(tags);
      tagsToAdd.removeAll(intersectingTags);

      // Add the new ones
      for (Tag tag : tagsToAdd)
      {
         // Insert into the database
         ClassificationTagDTO dto = new ClassificationTagDTO();
         dto.setClassificationName(classification.getName());
         dto.setTagName(tag.getName());
         classificationTagDAO_.saveOrUpdate(dto);
      }

      // Cache the classification tags in memory
      classTagMap.put(classification.getName(), new HashSet<Tag>(tags));
   }

   /**
    * Method for removing classification tag associations not in the list.
    * 
    * @param classificationName
    * @param newTags
    * @throws SQLException
    */
   Set<Tag> removeClassificationTags(String classificationName, Set<Tag> newTags) throws SQLException
   {
      // Find all old tags
      Set<Tag> oldTags = getClassificationTags(classificationName);

      // Split into tags kept and tags to delete
      Set<Tag> intersectingTags = new HashSet<Tag>(oldTags);
      intersectingTags.retainAll(newTags);
      // This changes the cached set returned above. The entry is removed right after the delete
      // loop. If a delete throws first, the shrunk set stays cached.
      oldTags.removeAll(newTags);

      // Update the tag table so it's no longer got this classification tag
      for (Tag tag : oldTags)
      {
         // Delete the ClassificationTagDTO in the database
         ClassificationTagKey key = new ClassificationTagKey(classificationName, tag.getName());
         classificationTagDAO_.delete(key);
      }

      // Remove the classification tags from the cache
      classTagMap.remove(classificationName);

      return intersectingTags;
   }

   /**
    * Method for getting classification tag associations.
    * 
    * @param classificationName
    * @throws SQLException
    */
   Set<Tag> getClassificationTags(String classificationName) throws SQLException
   {
      // Same lookup-then-load pattern as getAttributeTags. A cached empty set means the
      // classification has no tags, and it is not loaded again.
      Set<Tag> tags = classTagMap.get(classificationName);

      // Check if it's already in the cache
      if (tags == null)
      {
         tags = new TreeSet<Tag>();

         // Find all the ClassificationTagDTOs
         List<ClassificationTagDTO> dtos = classificationTagDAO_.findAllTagsPresent(classificationName);

         // Add all tags
         for (ClassificationTagDTO dto : dtos)
         {
            Tag tag = new Tag(dto.getTagName(), dto.getTagDescription());
            tags.add(tag);
         }

         // Cache it
         classTagMap.put(classificationName, tags);
      }

      // Unlike getAttributeTags, this returns the cached set itself, not a copy. Anything the
      // caller changes in it shows up in later lookups until the entry is removed or replaced.
      // removeClassificationTags changes it and then drops the entry.
      return tags;
   }

   /**
    * Method for getting classification names by tag.
    * 
    * @param tag
    * @throws SQLException
    */
   SortedSet<String> getClassificationNamesByTag(String tag) throws SQLException
   {
      // Get the classification names under that tag by using the classification tag database table
      List<ClassificationTagDTO> dtos = classificationTagDAO_.findAllByTag(tag);

      // Return all the classification names in one sorted set
      SortedSet<String> classificationNames = new TreeSet<String>();
      for (ClassificationTagDTO dto : dtos)
         classificationNames.add(dto.getClassificationName());

      return classificationNames;
   }

   /**
    * Method for getting classification names by tag.
    * 
    * @param tag
    * @param startDate The start date of the range
    * @param endDate The end date of the range
    * @throws SQLException
    */
   SortedSet<String> getClassificationNamesByTag(String tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) throws SQLException
   {
      // Get the classification names under that tag by using the classification tag database table
      List<ClassificationTagDTO> dtos = classificationTagDAO_.findAllActiveByTag(tag, startDate, endDate);

      // Return all the classification names in one sorted set
      SortedSet<String> classificationNames = new TreeSet<String>();
      // Either date may be null, and it is passed through to the DAO unchanged. Repeated
      // classification names collapse in the TreeSet.
      for (ClassificationTagDTO dto : dtos)
         classificationNames.add(dto.getClassificationName());

      return classificationNames;
   }


   /*
    * Methods for classification schemes
    */

   /**
    * Method for saving classification scheme tag associations.
    * 
    * @param scheme
    * @throws SQLException
    */
   void saveClassificationSchemeTags(ClassificationScheme scheme, String username, boolean activeTransaction) throws SQLException
   {
      // Save all the tags first, if any are new
      Set<Tag> tags = scheme.getTags();
      // Tags are saved before any association changes. If saveSet throws, no scheme association
      // rows have been touched yet.
      saveSet(tags, username, activeTransaction);
      String schemeName = scheme.getName();

      // Find all already present in the database
      Set<Tag> intersectingTags = removeClassificationSchemeTags(schemeName, tags);

      // Now turn on the new ones all in the set not already turned on
      Set<Tag> tagsToAdd = new HashSet<Tag>(tags);
      tagsToAdd.removeAll(intersectingTags);

      // Add the new ones
      for (Tag tag : tagsToAdd)
      {
         // Insert into the database
         ClassificationSchemeTagDTO dto = new ClassificationSchemeTagDTO();
         dto.setClassificationSchemeName(schemeName);
         dto.setTagName(tag.getName());
         classificationSchemeTagDAO_.saveOrUpdate(dto);
      }
   }

   /**
    * Method for removing classification scheme tag associations not in the list.
    * 
    * @param schemeName
    * @param newTags
    * @throws SQLException
    */
   Set<Tag> removeClassificationSchemeTags(String schemeName, Set<Tag> newTags) throws SQLException
   {
      // Find all old tags
      Set<Tag> oldTags = getClassificationSchemeTags(schemeName);

      // Split into tags kept and tags to delete
      Set<Tag> intersectingTags = new HashSet<Tag>(oldTags);
      intersectingTags.retainAll(newTags);
      oldTags.removeAll(newTags);

      // Update the tag table so it's no longer got this classification scheme tag
      for (Tag tag : oldTags)
      {
         // Delete the ClassificationSchemeTagDTO in the database
         ClassificationSchemeTagKey key = new ClassificationSchemeTagKey(schemeName, tag.getName());
         classificationSchemeTagDAO_.delete(key);
      }

      // This returns the tags whose rows were kept. The rows for tags dropped from the scheme have
      // already been deleted at this point.
      return intersectingTags;
   }

   /**
    * Method for getting classification scheme tag associations.
    * 
    * @param classificationSchemeName
    * @throws SQLException
    */
   Set<Tag> getClassificationSchemeTags(String classificationSchemeName) throws SQLException
   {
      // This lookup is not cached. Every call builds a new set, so removeClassificationSchemeTags
      // can change it freely.
      Set<Tag> tags = new TreeSet<Tag>();

      // Find all the ClassificationSchemeTagDTOs
      List<ClassificationSchemeTagDTO> dtos = classificationSchemeTagDAO_.findAllTagsPresent(classificationSchemeName);

      // Add all tags
      for (ClassificationSchemeTagDTO dto : dtos)
      {
         Tag tag = new Tag(dto.getTagName(), dto.getTagDescription());
         tags.add(tag);
      }

      return tags;
   }

   /**
    * Method for getting classification scheme names by tag.
    * 
    * @param tag
    * @throws SQLException
    */
   SortedSet<String> getClassificationSchemeNamesByTag(String tag) throws SQLException
   {
      // Get the scheme names under that tag by using the scheme tag database table
      List<ClassificationSchemeTagDTO> dtos = classificationSchemeTagDAO_.findAllByTag(tag);

      // Return all the scheme names in one sorted set
      SortedSet<String> schemeNames = new TreeSet<String>();
      for (ClassificationSchemeTagDTO dto : dtos)
         schemeNames.add(dto.getClassificationSchemeName());

      return schemeNames;
   }


   /*
    * Methods for models
    */

   /**
    * Method for saving model tag associations.
    * 
    * @param frm
    * @param username
    * @param activeTransaction
    * @throws SQLException
    */
   void saveFactorRiskModelTags(FactorRiskModel frm, String username, boolean activeTransaction) throws SQLException
   {
      // Save all the tags first, if any are new
      Set<Tag> tags = frm.getTags();
      // Tags are saved before any association changes. If saveSet throws, no model association
      // rows have been touched yet.
      saveSet(tags, username, activeTransaction);
      String factorRiskModelName = frm.getName();

      // Find all already present in the database
      Set<Tag> intersectingTags = removeFactorRiskModelTags(factorRiskModelName, tags);

      // Now turn on the new ones all in the set not already turned on
      Set<Tag> tagsToAdd = new HashSet<Tag>(tags);
      tagsToAdd.removeAll(intersectingTags);

      // Add the new ones
      for (Tag tag : tagsToAdd)
      {
         // Insert into the database
         ModelTagDTO dto = new ModelTagDTO();
         dto.setModelName(factorRiskModelName);
         dto.setTagName(tag.getName());
         modelTagDAO_.saveOrUpdate(dto);
      }
   }

   /**
    * Method for removing model tag associations not in the list.
    * 
    * @param factorRiskModelName
    * @param newTags
    * @throws SQLException
    */
   Set<Tag> removeFactorRiskModelTags(String factorRiskModelName, Set<Tag> newTags) throws SQLException
   {
      // Find all old tags
      Set<Tag> oldTags = getFactorRiskModelTags(factorRiskModelName);

      // Split into tags kept and tags to delete
      Set<Tag> intersectingTags = new HashSet<Tag>(oldTags);
      intersectingTags.retainAll(newTags);
      oldTags.removeAll(newTags);

      // Update the tag table so it's no longer got this model tag
      for (Tag tag : oldTags)
      {
         // Delete the ModelTagDTO in the database
         ModelTagKey key = new ModelTagKey();
         key.setModelName(factorRiskModelName);
         key.setTagName(tag.getName());
         modelTagDAO_.delete(key);
      }

      // This returns the tags whose rows were kept. The rows for tags dropped from the model have
      // already been deleted at this point.
      return intersectingTags;
   }

   /**
    * Method for getting model tag associations.
    * 
    * @param factorRiskModelName
    * @throws SQLException
    */
   Set<Tag> getFactorRiskModelTags(String factorRiskModelName) throws SQLException
   {
      // This lookup is not cached. Every call builds a new set, so removeFactorRiskModelTags can
      // change it freely.
      Set<Tag> tags = new TreeSet<Tag>();

      // Find all the ModelTagDTOs
      List<ModelTagDTO> dtos = modelTagDAO_.findAllTagsPresent(factorRiskModelName);

      // Add all tags
      for (ModelTagDTO dto : dtos)
      {
         Tag tag = new Tag(dto.getTagName(), dto.getTagDescription());
         tags.add(tag);
      }

      return tags;
   }

   /**
    * Method for getting model names by tag.
    * 
    * @param tag
    * @throws SQLException
    */
   SortedSet<String> getFactorRiskModelNamesByTag(String tag) throws SQLException
   {
      // Get the model names under that tag by using the model tag database table
      List<ModelTagDTO> dtos = modelTagDAO_.findAllByTag(tag);

      // Return all the model names in one sorted set
      SortedSet<String> factorRiskModelNames = new TreeSet<String>();
      for (ModelTagDTO dto : dtos)
         factorRiskModelNames.add(dto.getModelName());

      return factorRiskModelNames;
   }

   /**
    * Method for getting model names by tag.
    * 
    * @param tag
    * @param startDate The start date of the range
    * @param endDate The end date of the range
    * @throws SQLException
    */
   SortedSet<String> getFactorRiskModelNamesByTag(String tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) throws SQLException
   {
      // Get the model names under that tag by using the model tag database table
      List<ModelTagDTO> dtos = modelTagDAO_.findAllActiveByTag(tag, startDate, endDate);

      // Return all the model names in one sorted set
      SortedSet<String> factorRiskModelNames = new TreeSet<String>();
      // Either date may be null, and it is passed through to the DAO unchanged. Repeated model
      // names collapse in the TreeSet.
      for (ModelTagDTO dto : dtos)
         factorRiskModelNames.add(dto.getModelName());

      return factorRiskModelNames;
   }
}
