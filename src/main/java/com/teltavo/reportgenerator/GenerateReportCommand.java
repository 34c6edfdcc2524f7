/*
 * Chains the export step and the render step, added in that order, so rendering works on the
 * report ids the export step puts into the shared context.
 */
package com.teltavo.reportgenerator;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommand;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.ITaskType;
import com.teltavo.reportgenerator.parameters.GenerateReportCommandParameters;

public class GenerateReportCommand extends CommandChain<Void> 
{

    public GenerateReportCommand(String taskName, IDataController dataController, IDataControllerReport reportDataController, 
            GenerateReportCommandParameters params, ITaskType taskType)
    {
        super("GenerateReportCommand", taskName);

        addCommand(new ExportReportDataCommand(taskName, dataController, reportDataController, params, taskType));

        addCommand(new RenderReportCommand(taskName, params));
    }

    @Override
    public void addObserver(IEventObserver<Void> o)
    {
        // Observers added to the chain are also added to each child command, so they receive the
        // events each step broadcasts itself.
        super.addObserver(o);

        
        for (ICommand<Void> command : getCommands()) {
            command.addObserver(o);
        }
    }

}
