/*
 * Stores and queries classifications, and the dated lists of constituents belonging to each one,
 * through statements in the "classification" namespace of the SqlMapClient inherited from
 * AbstractBaseEntityGenerationDAO. Arguments go to a named statement either alone or packed into a
 * String-keyed map. Writes either upsert one classification, resolving a missing id by looking up
 * its name, or replace the whole constituent set for one classification and date by deleting it
 * and inserting the new entries. Reads return the client's lists or single objects directly,
 * except the two set-returning finders, which copy their rows into a HashSet. Both write methods
 * carry a @Save annotation that selects RETRY for unique-key exceptions.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dao.guicy.upsert.Save.Action;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.ClassificationConstituentsDTO;
import com.teltavo.dataaccess.dto.ClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.TinyClassificationDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.LocalDate;

public class ClassificationDAOImpl extends AbstractBaseEntityGenerationDAO implements ClassificationDAO {
   private static final String END_DATE = "endDate";
   private static final String START_DATE = "startDate";
   private static final String NAME = "name";

   @Inject
   public ClassificationDAOImpl(SqlMapClient client) {
      // The "classification" string is handed to the base class along with the client, and every
      // statement id used in this class starts with that same namespace.
      super(client, "classification");
   }

   @Override
   @Save(onUniqueException = Action.RETRY)
   public ClassificationDTO saveOrUpdate(ClassificationDTO model) throws SQLException {
      // A null id means the caller does not know whether the row exists, so the name serves as the
      // natural key. For example, a model named X with no id, where X is already stored with id 7,
      // gets id 7 copied in and is updated instead of being inserted a second time.
      if (model.getClassificationId() == null) {
         ClassificationDTO exists = this.findByKey(model.getName());
         if (exists == null) {
            this.client.insert("classification.save", model);
         } else {
            model.setClassificationId(exists.getClassificationId());
            this.client.update("classification.update", model);
         }
      } else {
         this.client.update("classification.update", model);
      }

      // The caller gets back the same instance it passed in, so in the lookup branch it also sees
      // the id copied from the existing row.
      return model;
   }

   @Override
   public List<ClassificationDTO> findByType(String classificationTypeName) throws SQLException {
      return this.client.queryForList("classification.findByClassificationTypeName", classificationTypeName);
   }

   @Override
   public int delete(Integer id) throws SQLException {
      return this.client.delete("classification.delete", id);
   }

   @Override
   public ClassificationDTO findById(Integer id) throws SQLException {
      return (ClassificationDTO)this.client.queryForObject("classification.findById", id);
   }

   @Override
   public List<ClassificationDTO> findAll() throws SQLException {
      return this.client.queryForList("classification.findAll");
   }

   @Override
   public ClassificationDTO findByKey(String name) throws SQLException {
      return (ClassificationDTO)this.client.queryForObject("classification.findByName", name);
   }

   @Override
   public List<ClassificationDTO> findAllDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
      // The map keys must match the parameter names the mapped statement reads, and null arguments
      // are stored in the map as null values.
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classification.findAllDynamic", params);
   }

   @Override
   public List<ClassificationWithOccurrenceDTO> findAllDynamicWithOccurrence(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classification.findAllDynamicWithOccurrence", params);
   }

   @Override
   public void deleteConstituents(Integer classificationId, LocalDate date) throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("classificationId", classificationId);
      params.put("date", date);
      this.client.delete("classification.deleteConstituents", params);
   }

   @Override
   @Save(onUniqueException = Action.RETRY)
   public void saveConstituents(List<ClassificationConstituentsDTO> constituents) throws SQLException {
      // Both checks run before anything is deleted. A list mixing classifications or dates
      // therefore throws IllegalArgumentException from Validate.isTrue while the stored
      // constituents are still in place.
      Integer classificationId = this.validateUniqueClassificationId(constituents);
      LocalDate date = this.validateUniqueDate(constituents);
      // Stored constituents for that classification and date are removed first, so the insert loop
      // replaces the set instead of adding to it. An empty list produces a null id and a null
      // date, which are passed to the delete unchanged, and then nothing is inserted.
      this.deleteConstituents(classificationId, date);

      for (ClassificationConstituentsDTO dto : constituents) {
         this.client.insert("classification.saveConstituents", dto);
      }

   }

   /**
    * Returns the classification id that all entries share. The first non-null id seen becomes the
    * reference, and every later entry must equal it. So ids [null, 5, 5] give 5, while [5, null]
    * or [5, 6] throw IllegalArgumentException, and an empty list returns null.
    */
   private Integer validateUniqueClassificationId(List<ClassificationConstituentsDTO> constituents) {
      Integer retVal = null;

      for (ClassificationConstituentsDTO dto : constituents) {
         if (retVal == null) {
            retVal = dto.getClassificationId();
         } else {
            Validate.isTrue(retVal.equals(dto.getClassificationId()),
                  "Not all constituents belong to the same classification");
         }
      }

      return retVal;
   }

   /**
    * Applies the same rule as the id check to each constituent's date: leading null dates are
    * skipped, and once a date is held, every later date must equal it.
    */
   private LocalDate validateUniqueDate(List<ClassificationConstituentsDTO> constituents) {
      LocalDate retVal = null;

      for (ClassificationConstituentsDTO dto : constituents) {
         if (retVal == null) {
            retVal = dto.getDate();
         } else {
            Validate.isTrue(retVal.equals(dto.getDate()), "Not all constituents belong to the same date");
         }
      }

      return retVal;
   }

   @Override
   public List<ClassificationConstituentsDTO> findConstituents(ClassificationWithOccurrenceDTO classDTO) throws SQLException {
      return this.client.queryForList("classification.findConstituents", classDTO);
   }

   @Override
   public List<String> findConstituentNames(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
      Map<String, Object> params = Maps.newHashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classification.findConstituentsNames", params);
   }

   @Override
   public List<ClassificationDTO> findAllByOwner(String username) throws SQLException {
      return this.client.queryForList("classification.findAllByOwner", username);
   }

   @Override
   public boolean nameExists(String name) throws SQLException {
      // The statement's result is cast to Boolean and unboxed on return, so a null result would
      // surface as a NullPointerException.
      return (Boolean)this.client.queryForObject("classification.nameExist", name);
   }

   @Override
   public Set<String> findAllClassificationSchemeNamesDynamic(String classificationName, LocalDate startDate,
         LocalDate endDate) throws SQLException {
      Map<String, Object> params = Maps.newHashMap();
      params.put("name", classificationName);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      List<String> names = this.client.queryForList("classification.findAllSchemeNamesByClassificationName", params);
      // Copying into a HashSet drops duplicate scheme names and discards the order in which the
      // statement returned them.
      return Sets.newHashSet(names);
   }

   @Override
   public List<ClassificationDTO> findAllByNameList(List<String> names) throws SQLException {
      return this.client.queryForList("classification.findAllByNameList", names);
   }

   @Override
   public Integer findIdByName(String name) throws SQLException {
      return (Integer)this.client.queryForObject("classification.findIdByName", name);
   }

   @Override
   public TinyClassificationDTO findClassificationInfoByName(String name) throws SQLException {
      return (TinyClassificationDTO)this.client.queryForObject("classification.findTinyClassificationByName", name);
   }

   @Override
   public Set<BaseAuthorizationDTO> findAllByTagAndOwnerDynamic(String tagName, String username)
         throws SQLException {
      Map<String, Object> params = Maps.newHashMap();
      params.put("ownerUsername", username);
      params.put("tagName", tagName);
      List<BaseAuthorizationDTO> result = this.client.queryForList("classification.findAllByTagAndOwnerDynamic",
            params);
      // The same set conversion applies here: rows that are equal under the DTO's equals and
      // hashCode collapse into one, and the ordering is lost.
      return Sets.newHashSet(result);
   }
}
