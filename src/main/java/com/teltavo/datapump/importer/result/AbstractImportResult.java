/*
 * Holds the state shared by import results: a type fixed at construction, a growing list of file
 * summaries, and a task summary and maximum file timestamp that callers set. Getters return the
 * stored values as they are. The task summary is null and the timestamp 0 until they are set.
 */
package com.teltavo.datapump.importer.result;

import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.importer.summary.task.ITaskSummaryItem;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This class provides methods for accessing processing results for a single
 * file.
 */
public abstract class AbstractImportResult implements IImportResult
{
   private final ImportType importType;
   private final List<IFileSummaryItem> fileSummaryItems;
   private ITaskSummaryItem taskSummaryItem;
   private long maxFileTimestamp;

   /**
    * Constructor
    * 
    * @param importType
    */
   public AbstractImportResult(ImportType importType)
   {
      this.importType = importType;
      this.fileSummaryItems = Lists.newArrayList();
   }

   /**
    * @return the importType
    */
   @Override
   public ImportType getImportType()
   {
      return importType;
   }

   @Override
   public ITaskSummaryItem getTaskSummaryItem()
   {
      return taskSummaryItem;
   }
   
   @Override
   public void setTaskSummaryItem(ITaskSummaryItem taskSummaryItem)
   {
      this.taskSummaryItem = taskSummaryItem;
   }
   
   @Override
   public List<IFileSummaryItem> getFileSummaryItems()
   {
      // Returns the internal list itself, so changes a caller makes to it show up here.
      return fileSummaryItems;
   }
   
   @Override
   public void addFileSummaryItem(IFileSummaryItem fileSummaryItem)
   {
      fileSummaryItems.add(fileSummaryItem);
   }
   
   @Override
   public long getMaxFileTimestamp()
   {
      return maxFileTimestamp;
   }
   
   @Override
   public void setMaxFileTimestamp(long maxFileTimestamp)
   {
      // Overwrites the value without computing any maximum, so the caller must supply the maximum.
      this.maxFileTimestamp = maxFileTimestamp;
   }


}
