package com.teltavo.datacontroller.internal.util;

import com.teltavo.dataaccess.dao.SchemaVersionCheckDAO;
import com.teltavo.datacontroller.exception.IncompatibleSchemaException;
import com.teltavo.datacontroller.model.ApiSchemaVersion;
import com.teltavo.db.commons.model.DataSourceProperties;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Performs database schema version validation.  Currently this does not operate in the context of a transaction.
 */
public final class SchemaVersionCheckUtil
{
   private static final Logger LOG = Logger.getLogger(SchemaVersionCheckUtil.class);

   private SchemaVersionCheckUtil()
   {
   }

   /**
    * Determines if the provided {@link ApiSchemaVersion} is compatible with the same version stored in the database.
    * @param dsp the {@link DataSourceProperties} to use to get a connection
    * @param apiSchemaVersion the schema version this api expects
    * @throws IncompatibleSchemaException if the provided version does not match the one defined in the DB
    */
   public static void validateCompatibility(DataSourceProperties dsp, ApiSchemaVersion apiSchemaVersion) throws IncompatibleSchemaException
   {
      // A null version is reported as incompatibility, so callers deal with one exception type.
      if (apiSchemaVersion == null)
         throw new IncompatibleSchemaException("ApiSchemaVersion cannot be null");

      // Built here from dsp rather than injected, so this check runs outside any caller's
      // transaction.
      SchemaVersionCheckDAO dao = new SchemaVersionCheckDAO(dsp);
      try
      {
         String schemaVersionString = dao.getSchemaVersionString();
         int dbMajor = dao.getMajor();
         int dbMinor = dao.getMinor();
         int dbRevision = dao.getRevision();

         // A null or "0.0.0" string counts as no version recorded. It is checked before the
         // numeric parts so the message names that cause.
         if ((schemaVersionString == null) || (schemaVersionString.equals("0.0.0")))
            throw new IncompatibleSchemaException("Schema version not defined in the DB");

         // All three parts must match exactly. For example db 2.1.4 against api 2.1.3 is rejected,
         // so newer is treated the same as older.
         if ((dbMajor != apiSchemaVersion.getMajor()) || (dbMinor != apiSchemaVersion.getMinor()) || (dbRevision != apiSchemaVersion.getRevision()))
            throw new IncompatibleSchemaException("Schema version in the database is not compatible with api version.  dbSchemaVersion=" + schemaVersionString + ", apiSchemaVersion="
                  + apiSchemaVersion);
      }
      catch (SQLException e)
      {
         // Logged before wrapping. The SQLException is kept as the cause.
         LOG.error(e);
         throw new IncompatibleSchemaException("Error", e);
      }

   }
   
}
