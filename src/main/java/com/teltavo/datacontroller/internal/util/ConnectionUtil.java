package com.teltavo.datacontroller.internal.util;

import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.utils.Pair;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Utility methods for connections
 */
public final class ConnectionUtil
{

   private ConnectionUtil()
   {
      // NOP
   }
   
   /**
    * Retrieves a <code>Connection</code> pair. Retrieves the current connection from the <code>SqlMapClient</code>
    * and returns it in the first element of the pair. If there is no current <code>Connection</code> a new connection
    * is created and returned in the first element and the second element will be <code>TRUE</code>.
    * @param client The <code>SqlMapClient</code> to retrieve the connection from
    * @return An ordered <code>Pair</code>. The first element is the <code>Connection</code> retrieved.The second element
    * indicates if the connection was created new from {@link SqlMapClient#getConnection()}. If this second element
    * is <code>TRUE</code> the consumer must manually close the <code>Connection</code>. Otherwise this indicates
    * the element was retrieved from an active tx and should NOT be closed manually.
    */
   public static Pair<Connection, Boolean> getConnectionPair(SqlMapClient client)
   {
      Connection conn = null;
      boolean mustCloseManually = false;
      try
      {
         // An active connection is reused first, so the work joins the current transaction. A new
         // connection is opened only when none exists.
         conn = client.getCurrentConnection();
         if (conn == null)
         { 
           conn = client.getConnection();
           // Only this branch hands ownership to the caller. Closing a reused connection would end
           // it for the active transaction as well.
           mustCloseManually = true;
         }
      }
      catch (SQLException e)
      {
         // A failure from either call becomes an unchecked DataException with the SQLException as
         // cause.
         throw new DataException("Error establishing connection", e);
      }
      
      return new Pair<Connection, Boolean>(conn, mustCloseManually);
   }

}
