package com.teltavo.datapump.importer.result.writer;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.TaskInstance;

import java.util.Set;

/**
 * Writes import results on the calling thread using a single 
 * data controller.
 */
public class SingleThreadImportResultWriter implements IImportResultsWriter
{
	/**
	 * Unlike ImportResultWriter, there is no executor, so each save runs inside the write call.
	 */
	final TaskInstance taskInstance;
	final IDataController dc;
	
	/**
	 *Create instance of {@link SingleThreadImportResultWriter}
	 *
	 * @param taskInstance The TaskInstance to save validation results for
	 * @param dataController Data Controller used to store results
	 */
	public SingleThreadImportResultWriter(TaskInstance taskInstance, IDataController dataController)
	{
		this.taskInstance = taskInstance;
		dc = dataController;
	}
	
	@Override
	public void writeAssetDetail(Set<PeriodEntityData> result)
	{
		// Exceptions from the data controller reach the caller of this method, not waitUntilDone.
		dc.saveTaskInstanceResultEntityData(taskInstance, result, IDataControllerTask.TypeOfData.ASSET);
	}
	
	@Override
	public void writeCompositeAssetDetail(Set<PeriodEntityData> result)
	{
		dc.saveTaskInstanceResultEntityData(taskInstance, result, IDataControllerTask.TypeOfData.COMPOSITE_ASSET);
	}

	@Override
	public void writeFileSummaryDetail(Set<PeriodEntityData> result)
	{
		dc.saveTaskInstanceResultEntityData(taskInstance, result, IDataControllerTask.TypeOfData.FILE);
	}

	@Override
	public void writeTaskSummary(PeriodSummaryData result)
	{
		dc.saveTaskInstanceResultSummaryData(taskInstance, result);
	}
	
	/**
	 * There is nothing to wait for, because every write finished before its call returned.
	 */
	@Override
	public void waitUntilDone()
	{
		
	}
	
}
