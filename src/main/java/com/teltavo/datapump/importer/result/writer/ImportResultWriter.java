package com.teltavo.datapump.importer.result.writer;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.TaskInstance;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.Uninterruptibles;

/**
 * Writes import results using a single thread (validation results) and a single 
 * data controller.
 */
public class ImportResultWriter implements IImportResultsWriter
{
	final TaskInstance taskInstance;
	final IDataController dc;
	/**
	 * A single worker thread runs the saves one at a time, in the order they were requested. It
	 * ends after a second without saves and the next save starts a new one, so a writer whose
	 * import is over holds no thread.
	 */
	final ThreadPoolExecutor exec = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Holds the futures of submitted saves until waitUntilDone drains them. ArrayList is
	 * unsynchronized, so concurrent write calls would need outside locking.
	 */
	List<Future<?>> futures = Lists.newArrayList();
	
	/**
	 *Create instance of {@link ImportResultWriter}
	 *
	 * @param taskInstance The TaskInstance to save validation results for
	 * @param dataController Data Controller used to store results
	 */
	public ImportResultWriter(TaskInstance taskInstance, IDataController dataController)
	{
		this.taskInstance = taskInstance;
		dc = dataController;
		exec.allowCoreThreadTimeOut(true);
	}
	
	@Override
	public void writeAssetDetail(final Set<PeriodEntityData> result)
	{
		Runnable command = new Runnable()
		{
			@Override
			public void run()
			{
				// The result set is not copied here, so changes made to it before this task runs
				// are visible to the save.
				dc.saveTaskInstanceResultEntityData(taskInstance, result, IDataControllerTask.TypeOfData.ASSET);
			}			
		};
		futures.add(exec.submit(command));
	}
	
	@Override
	public void writeCompositeAssetDetail(final Set<PeriodEntityData> result)
	{
		Runnable command = new Runnable()
		{
			@Override
			public void run()
			{
				dc.saveTaskInstanceResultEntityData(taskInstance, result, IDataControllerTask.TypeOfData.COMPOSITE_ASSET);
			}			
		};
		futures.add(exec.submit(command));
	}

	@Override
	public void writeFileSummaryDetail(final Set<PeriodEntityData> result)
	{
		Runnable command = new Runnable()
		{
			@Override
			public void run()
			{
				dc.saveTaskInstanceResultEntityData(taskInstance, result, IDataControllerTask.TypeOfData.FILE);
			}			
		};
		futures.add(exec.submit(command));
	}

	@Override
	public void writeTaskSummary(final PeriodSummaryData result)
	{
		Runnable command = new Runnable()
		{
			@Override
			public void run()
			{
				dc.saveTaskInstanceResultSummaryData(taskInstance, result);
			}			
		};
		futures.add(exec.submit(command));
	}
	
	@Override
	public void waitUntilDone()
	{
	    Iterator<Future<?>> it = futures.iterator();
        while (it.hasNext()) {
            final Future<?> future = it.next();
            try {
                future.get(); // throws if task throws
            } catch (final InterruptedException e) {
                // Finish this save without interruption, then restore interrupted status.
                // The loop goes on, and it.remove still drops this future.
                try {
                    Uninterruptibles.getUninterruptibly(future);
                } catch (final ExecutionException ee) {
                    Thread.currentThread().interrupt();
                    throw launderThrowable(ee.getCause());
                }
                Thread.currentThread().interrupt();
            } catch (final ExecutionException e) {
                // The first failed save ends the wait. Its future and any later ones stay in the
                // list for another call.
                throw launderThrowable(e.getCause());
            }
            it.remove();
        }
	}

	/**
	 * Returns a RuntimeException for the caller to throw, rethrows an Error directly, and wraps a
	 * checked cause in IllegalStateException.
	 */
	public static RuntimeException launderThrowable(Throwable t) {
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		else if (t instanceof Error)
			throw (Error) t;
		else
			throw new IllegalStateException("Not unchecked", t);
	}
}
