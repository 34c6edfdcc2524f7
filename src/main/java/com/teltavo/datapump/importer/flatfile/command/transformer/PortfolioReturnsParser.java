/*
 * Reads a two-column file of date and return value, row by row from a ProgressiveParsedFile, into
 * a map keyed by date. Each row is validated first. An invalid row is logged and broadcast as a
 * general warning event, then skipped, so one bad row does not stop the parse. When a date
 * repeats, the later row overwrites the earlier value.
 */
package com.teltavo.datapump.importer.flatfile.command.transformer;

import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.utils.DateHelper;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class PortfolioReturnsParser
{
  private final Logger log = Logger.getLogger(PortfolioReturnsParser.class);

  private final ProgressiveParsedFile ppf;
  private final EventFactory<Void> eventFactory;
  private final EventHandler<Void> eventHandler;
  
  public PortfolioReturnsParser(ProgressiveParsedFile ppf, EventFactory<Void>  eventFactory, EventHandler<Void> eventHandler)
  {
    this.ppf = ppf;
    this.eventFactory = eventFactory;
    this.eventHandler = eventHandler;
  }

  /**
   * Reads until getNextRow returns null. An IOException from reading propagates to the caller and
   * discards the partial map.
   */
  public Map<LocalDate, Double> parse() throws IOException
  {
    Map<LocalDate, Double> portfolioReturns = Maps.newHashMap();

    String[] row = ppf.getNextRow();
    while( row != null )
    {
      if( isValidRow(row) )
      {
        double value = Double.parseDouble(row[1]);
        LocalDate date = DateHelper.parseAsLocalDate(row[0]);
        // With two valid rows for the same date carrying 0.5 and then 0.7, the map ends up holding
        // 0.7.
        portfolioReturns.put(date, value);
      }

      row = ppf.getNextRow();
    }

    return portfolioReturns;
  }
  
  /**
   * Runs the checks in order: exactly two columns, then a date that parses to non-null, then a
   * value that parses as a double. The first failing check emits its warning and returns false, so
   * a row gets at most one warning. For example, a three-column row is rejected without its date
   * being examined.
   */
  private boolean isValidRow (String[] row)
  {
    int numOfColums = 2;
    if( row.length != 2 ) 
    {
      handleWarningMessage("Invalid row. Only " + numOfColums + " columns allowed");
      return false;
    }
    
    if( DateHelper.parseAsLocalDate(row[0]) == null ) 
    {
      handleWarningMessage(row[0] + " is not a valid Date value.");
      return false;
    }
    
    try 
    { 
      Double.parseDouble(row[1]);
      return true;
    } 
    catch (final NumberFormatException ex) 
    {
      // A value such as abc is reported with its own text, so the warning shows which cell failed.
      handleWarningMessage(row[1] + " is not a valid Double value.");
      return false;
    }
  }
  
  /**
   * Each warning goes both to the log and to event observers; the event carries null as its first
   * argument.
   */
  private void handleWarningMessage (String message)
  {
    log.warn(message);
    eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
  }

}
