/*
 * A command that observes events and writes its outcome to a task afterwards.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.command.ICommand;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.Task;

public interface ITimeseriesJob extends IEventObserver<Void>, ICommand<Void> {
  
  boolean postExecute(Task task);
  
  
}
