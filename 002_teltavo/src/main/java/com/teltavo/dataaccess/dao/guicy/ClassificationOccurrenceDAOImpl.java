/*
 * Stores and reads dated occurrences of classifications, identified by
 * ClassificationOccurrenceKey, through "classificationoccurrence" statements on the inherited
 * SqlMapClient. saveOrUpdate looks for an existing row by the model's key to decide which
 * statement to run. The two range queries each read a single result row of java.sql.Date columns
 * and turn it into a map from column name to Joda LocalDate.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationOccurrenceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dao.guicy.upsert.Save.Action;
import com.teltavo.dataaccess.dto.ClassificationOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.joda.time.LocalDate;

public class ClassificationOccurrenceDAOImpl extends AbstractBaseInstanceGenerationDAO implements ClassificationOccurrenceDAO {
   @Inject
   public ClassificationOccurrenceDAOImpl(SqlMapClient client) {
      // Passes the client and the "classificationoccurrence" namespace to the instance-generation
      // base class.
      super(client, "classificationoccurrence");
   }

   @Override
   @Save(onUniqueException = Action.RETRY)
   public ClassificationOccurrenceDTO saveOrUpdate(ClassificationOccurrenceDTO model) throws SQLException {
      // This lookup decides which statement runs: "save" when no row matches model.toKey(), and
      // "update" otherwise. The same model instance is returned in both cases.
      ClassificationOccurrenceDTO existing = this.findById(model.toKey());
      if (existing == null) {
         this.client.insert("classificationoccurrence.save", model);
      } else {
         this.client.insert("classificationoccurrence.update", model);
      }

      return model;
   }

   @Override
   public int delete(ClassificationOccurrenceKey id) throws SQLException {
      return this.client.delete("classificationoccurrence.delete", id);
   }

   @Override
   public ClassificationOccurrenceDTO findById(ClassificationOccurrenceKey id) throws SQLException {
      return (ClassificationOccurrenceDTO)this.client.queryForObject("classificationoccurrence.findById", id);
   }

   @Override
   public List<ClassificationOccurrenceDTO> findAll() throws SQLException {
      return this.client.queryForList("classificationoccurrence.findAll");
   }

   @Override
   public List<LocalDate> findDatesPresent(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
      Map<String, Object> params = new HashMap();
      params.put("name", name);
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      return this.client.queryForList("classificationoccurrence.findDatesPresent", params);
   }

   @Override
   public Map<String, LocalDate> getDateRange(String name, LocalDate minDate, LocalDate maxDate) throws SQLException {
      // The three parameters are named classificationName, minDate and maxDate here, unlike the
      // name, startDate and endDate keys used by findDatesPresent.
      Map<String, Object> params = new HashMap(3);
      params.put("classificationName", name);
      params.put("minDate", minDate);
      params.put("maxDate", maxDate);

      List<Map<String, Date>> result = this.client.queryForList("classificationoccurrence.findDateRange", params);
      Map<String, LocalDate> dateRange = Maps.newHashMap();
      // No occurrences in the range give null dates, which MyBatis returns as a null row.
      if (!result.isEmpty() && result.get(0) != null) {
         // Only the first row is read. Each column holding a non-null java.sql.Date becomes a
         // LocalDate under the same key, so a column that came back null is left out of the map
         // instead of being mapped to null.
         for (Entry<String, Date> entry: result.get(0).entrySet()) {
            if (entry.getValue() != null) {
               dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
            }
         }
         return dateRange;
      }
      return dateRange;
   }

   @Override
   public Map<String, LocalDate> getCombinedClassificationDateRange(String name, LocalDate minDate, LocalDate maxDate)
         throws SQLException {
      Map<String, Object> params = new HashMap<String, Object>(3);
      params.put("classificationName", name);
      params.put("minDate", minDate);
      params.put("maxDate", maxDate);
      List<Map<String, Date>> result = this.client
            .queryForList("classificationoccurrence.findCombinedClassificationDateRange", params);
      Map<String, LocalDate> dateRange = Maps.newHashMap();
      // The conversion matches getDateRange: the first row's non-null dates become LocalDate
      // values, and an empty result list yields an empty map.
      if (!result.isEmpty()) {
         for (Entry<String, Date> entry : result.get(0).entrySet()) {
            if (entry.getValue() != null) {
               dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
            }
         }
         return dateRange;
      }
      return dateRange;
   }
}
