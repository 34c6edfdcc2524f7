/*
 * Provides data access for classification schemes and the per-date structure under them: nodes,
 * parent-child hierarchy rows and level names. Queries and writes go to statements in the
 * "classificationscheme" namespace of the inherited SqlMapClient, with arguments passed alone or
 * in a String-keyed map. saveOrUpdate upserts a scheme, looking it up by name when the id is
 * unknown. saveHierarchy and saveLevels replace a whole set for one scheme and date. Private
 * validators first check that every entry shares one scheme id and one date. Private delete
 * overloads then wrap that pair in a ClassificationSchemeOccurrenceDTO and call the public delete
 * before the entries are inserted one by one.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationSchemeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dao.guicy.upsert.Save.Action;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.ClassificationHierarchyDTO;
import com.teltavo.dataaccess.dto.ClassificationNodeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeLevelDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.MergedClassificationSchemeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.LocalDate;

public class ClassificationSchemeDAOImpl extends AbstractBaseEntityGenerationDAO implements ClassificationSchemeDAO {
   private static final String NAME = "name";

   @Inject
   public ClassificationSchemeDAOImpl(SqlMapClient client) {
      // Registers the client with the base class under the "classificationscheme" namespace, which
      // every statement id below uses.
      super(client, "classificationscheme");
   }

   @Override
   @Save(onUniqueException = Action.RETRY)
   public ClassificationSchemeDTO saveOrUpdate(ClassificationSchemeDTO model) throws SQLException {
      // With no id, the name acts as the natural key. If a scheme with that name exists, its id is
      // copied into the model and that row is updated; otherwise the model is inserted. Either way
      // the model itself is returned.
      if (model.getClassificationSchemeId() == null) {
         ClassificationSchemeDTO exists = this.findByName(model.getName());
         if (exists == null) {
            this.client.insert("classificationscheme.save", model);
         } else {
            model.setClassificationSchemeId(exists.getClassificationSchemeId());
            this.client.update("classificationscheme.update", model);
         }
      } else {
         this.client.update("classificationscheme.update", model);
      }

      return model;
   }

   @Override
   public int delete(Integer id) throws SQLException {
      return this.client.delete("classificationscheme.delete", id);
   }

   @Override
   public ClassificationSchemeDTO findById(Integer id) throws SQLException {
      return (ClassificationSchemeDTO)this.client.queryForObject("classificationscheme.findById", id);
   }

   @Override
   public List<ClassificationSchemeDTO> findAll() throws SQLException {
      return this.client.queryForList("classificationscheme.findAll");
   }

   @Override
   public ClassificationSchemeDTO findByName(String name) throws SQLException {
      return (ClassificationSchemeDTO)this.client.queryForObject("classificationscheme.findByName", name);
   }

   @Override
   public List<ClassificationSchemeDTO> findAllDynamic(String name, LocalDate startDate, LocalDate endDate)
         throws SQLException {
      // Each dynamic finder here builds the same three keys (name, startDate and endDate), which
      // must match what the mapped statement reads. Null arguments stay in the map as null values.
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classificationscheme.findAllDynamic", params);
   }

   @Override
   public List<ClassificationSchemeWithOccurrenceDTO> findAllDynamicWithOccurrence(String name, LocalDate startDate,
         LocalDate endDate) throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classificationscheme.findAllDynamicWithOccurrence", params);
   }

   @Override
   public List<MergedClassificationSchemeDTO> findParentChildMap(String name, LocalDate startDate, LocalDate endDate)
         throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classificationscheme.findParentChildMap", params);
   }

   @Override
   public List<String> findAllLeafNodes(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classificationscheme.findAllLeafNodes", params);
   }

   @Override
   @Save(onUniqueException = Action.THROW_EXCEPTION_NORMALLY)
   public void saveNode(ClassificationNodeDTO node) throws SQLException {
      this.client.insert("classificationscheme.saveNode", node);
   }

   @Override
   @Save(onUniqueException = Action.RETRY)
   public void saveHierarchy(List<ClassificationHierarchyDTO> hierarchy) throws SQLException {
      // Make sure all entries belong to the same scheme and date
      Integer schemeId = this.validateUniqueSchemeIdInHierarchy(hierarchy);
      LocalDate date = this.validateUniqueDateInHierarchy(hierarchy);
      // Rows already stored for this scheme and date are deleted before the loop, so the save
      // replaces them instead of adding to them. An empty list reaches this delete with a null id
      // and a null date.
      this.deleteHierarchy(schemeId, date);

      for (ClassificationHierarchyDTO hier : hierarchy) {
         this.client.insert("classificationscheme.saveHierarchy", hier);
      }

   }

   /**
    * Returns the scheme id that all entries share. Leading null ids are skipped until one is
    * found, and after that each id must equal it. So [3, 3] gives 3, [3, 4] throws
    * IllegalArgumentException from Validate.isTrue, and an empty list gives null.
    */
   private Integer validateUniqueSchemeIdInHierarchy(List<ClassificationHierarchyDTO> dtos) {
      Integer retVal = null;

      for (ClassificationHierarchyDTO dto : dtos) {
         if (retVal == null) {
            retVal = dto.getSchemeId();
         } else {
            Validate.isTrue(retVal.equals(dto.getSchemeId()),
                  "Not all hierarchies belong to the same scheme");
         }
      }

      return retVal;
   }

   /**
    * Applies the same rule, first non-null value and then equality, to each hierarchy entry's
    * date.
    */
   private LocalDate validateUniqueDateInHierarchy(List<ClassificationHierarchyDTO> dtos) {
      LocalDate retVal = null;

      for (ClassificationHierarchyDTO dto : dtos) {
         if (retVal == null) {
            retVal = dto.getDate();
         } else {
            Validate.isTrue(retVal.equals(dto.getDate()), "Not all hierarchies belong to the same date");
         }
      }

      return retVal;
   }

   @Override
   public List<String> findLevels(ClassificationSchemeWithOccurrenceDTO schemeDTO) throws SQLException {
      return this.client.queryForList("classificationscheme.findLevels", schemeDTO);
   }

   @Override
   @Save(onUniqueException = Action.RETRY)
   public void saveLevels(List<ClassificationSchemeLevelDTO> levels) throws SQLException {
      // Validation runs before deleteLevels, so a list mixing schemes or dates throws before any
      // stored level is removed. The delete then clears that scheme and date so the loop can
      // insert the complete level list.
      Integer schemeId = this.validateUniqueSchemeIdInLevels(levels);
      LocalDate date = this.validateUniqueDateInLevels(levels);
      this.deleteLevels(schemeId, date);

      for (ClassificationSchemeLevelDTO level : levels) {
         this.client.insert("classificationscheme.saveLevels", level);
      }

   }

   /**
    * Level entries expose their scheme id and date through getClassificationSchemeId and
    * getClassificationSchemeDate, but the checks follow the same rule as the hierarchy validators.
    */
   private Integer validateUniqueSchemeIdInLevels(List<ClassificationSchemeLevelDTO> levels) {
      Integer retVal = null;

      for (ClassificationSchemeLevelDTO dto : levels) {
         if (retVal == null) {
            retVal = dto.getClassificationSchemeId();
         } else {
            Validate.isTrue(retVal.equals(dto.getClassificationSchemeId()),
                  "Not all levels belong to the same scheme");
         }
      }

      return retVal;
   }

   private LocalDate validateUniqueDateInLevels(List<ClassificationSchemeLevelDTO> levels) {
      LocalDate retVal = null;

      for (ClassificationSchemeLevelDTO dto : levels) {
         if (retVal == null) {
            retVal = dto.getClassificationSchemeDate();
         } else {
            Validate.isTrue(retVal.equals(dto.getClassificationSchemeDate()),
                  "Not all levels belong to the same date");
         }
      }

      return retVal;
   }

   @Override
   public List<ClassificationHierarchyDTO> findHierarchy(ClassificationSchemeWithOccurrenceDTO schemeDTO)
         throws SQLException {
      return this.client.queryForList("classificationscheme.findHierarchy", schemeDTO);
   }

   @Override
   public List<ClassificationNodeDTO> findNodes(ClassificationSchemeWithOccurrenceDTO schemeDTO) throws SQLException {
      return this.client.queryForList("classificationscheme.findNodes", schemeDTO);
   }

   @Override
   public void deleteHierarchy(ClassificationSchemeOccurrenceDTO occurDTO) throws SQLException {
      this.client.delete("classificationscheme.deleteHierarchy", occurDTO);
   }

   /**
    * Wraps the scheme id and date in an occurrence DTO so that saveHierarchy can reuse the public
    * delete, which takes that DTO as its parameter object.
    */
   private void deleteHierarchy(Integer schemeId, LocalDate date) throws SQLException {
      ClassificationSchemeOccurrenceDTO schemeOccurDTO = new ClassificationSchemeOccurrenceDTO();
      schemeOccurDTO.setClassificationSchemeId(schemeId);
      schemeOccurDTO.setClassificationSchemeDate(date);
      this.deleteHierarchy(schemeOccurDTO);
   }

   @Override
   public void deleteLevels(ClassificationSchemeOccurrenceDTO occurDTO) throws SQLException {
      this.client.delete("classificationscheme.deleteLevels", occurDTO);
   }

   /**
    * Does the same wrapping as the private deleteHierarchy, for use by saveLevels.
    */
   private void deleteLevels(Integer schemeId, LocalDate date) throws SQLException {
      ClassificationSchemeOccurrenceDTO schemeOccurDTO = new ClassificationSchemeOccurrenceDTO();
      schemeOccurDTO.setClassificationSchemeId(schemeId);
      schemeOccurDTO.setClassificationSchemeDate(date);
      this.deleteLevels(schemeOccurDTO);
   }

   @Override
   public void deleteNodes(ClassificationSchemeOccurrenceDTO occurDTO) throws SQLException {
      this.client.delete("classificationscheme.deleteNodes", occurDTO);
   }

   @Override
   public boolean classificationSchemeExists(String name) throws SQLException {
      // The Boolean result is unboxed on return, so a null from the statement would throw a
      // NullPointerException.
      return (Boolean)client.queryForObject("classificationscheme.schemeExists", name);
   }

   @Override
   public List<ClassificationSchemeDTO> findAllByOwner(String username) throws SQLException {
      return this.client.queryForList("classificationscheme.findAllByOwner", username);
   }

   @Override
   public BaseAuthorizationDTO findByKey(String key) throws SQLException {
      // A scheme's name is its key, so this delegates to findByName and returns the scheme DTO
      // through the BaseAuthorizationDTO return type.
      return this.findByName(key);
   }

   @Override
   public List<ClassificationSchemeDTO> findByNames(Collection<String> names) throws SQLException {
      // Any Collection is copied into a List before being passed as the statement parameter, so
      // sets and other collections are accepted.
      List<String> nameList = Lists.newArrayList(names);
      return this.client.queryForList("classificationscheme.findByNames", nameList);
   }

   @Override
   public boolean schemeIsBeingUsed(String schemeName, LocalDate date) throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("name", schemeName);
      params.put("date", date);
      return (Boolean)this.client.queryForObject("classificationscheme.isBeingUsed", params);
   }

   @Override
   public boolean schemeIsBeingUsed(String schemeName) throws SQLException {
      // The one-argument form passes null as the date to the two-argument query.
      return this.schemeIsBeingUsed(schemeName, null);
   }

   @Override
   public Integer findIdByName(String name) throws SQLException {
      return (Integer)this.client.queryForObject("classificationscheme.findIdByName", name);
   }

@Override
public Set<ClassificationSchemeDTO> findAllByTagAndOwnerDynamic(String tagName, String username)
      throws SQLException {
   Map<String, Object> params = Maps.newHashMap();
   params.put("ownerUsername", username);
   params.put("tagName", tagName);
   List<ClassificationSchemeDTO> result = this.client.queryForList("classificationscheme.findAllByTagAndOwnerDynamic",
         params);
   // Copying into a HashSet merges rows that are equal under the DTO's equals and hashCode and
   // drops the statement's ordering.
   return Sets.newHashSet(result);
}
}
