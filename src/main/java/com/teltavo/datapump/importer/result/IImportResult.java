/*
 * Contract for an import result: its type, a settable maximum file timestamp and task summary, and
 * a list of file summaries that grows through addFileSummaryItem.
 */
package com.teltavo.datapump.importer.result;

import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.importer.summary.task.ITaskSummaryItem;

import java.util.List;

/**
 * This interface provides methods for accessing processing results for a single
 * file.
 * 
 */
public interface IImportResult
{
   ImportType getImportType();

   
   long getMaxFileTimestamp();

   
   void setMaxFileTimestamp(long maxFileTimestamp);


   ITaskSummaryItem getTaskSummaryItem();


   void setTaskSummaryItem(ITaskSummaryItem taskSummaryItem);


   List<IFileSummaryItem> getFileSummaryItems();


   void addFileSummaryItem(IFileSummaryItem fileSummaryItem);


}
