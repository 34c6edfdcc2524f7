/*
 * Base command that runs a fixed lifecycle of validate, preProcess, process and postProcess
 * against an ImporterCommandContext, stopping at the first step that clears lifecycleContinue.
 * After the steps, commandResult decides whether the context status is SUCCESS or FAILURE, and
 * that flag is also the return value.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.ICommandParameters;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.util.ImporterUtil;

import org.apache.log4j.Logger;

public abstract class AbstractFlatFileImporterCommand extends AbstractCommand<Void> {
	private static final Logger LOG = Logger.getLogger(AbstractFlatFileImporterCommand.class);
	protected FlatFileImporterParameters params;
	/**
	 * Outcome reported to the context and the caller; subclasses clear it to signal failure.
	 */
	protected boolean commandResult;
	/**
	 * Shared stop flag checked before each lifecycle step.
	 */
	protected boolean lifecycleContinue;

	/**
	 * Set once validateAbstract has run, so executeAbstract does not validate a second time.
	 */
	private boolean validateRun;

	public AbstractFlatFileImporterCommand(final String name, final String taskName, final ICommandParameters params) {
		super(name, taskName, params);
		// The cast requires the parameters to be FlatFileImporterParameters or a subtype; null
		// passes the cast and is caught by validateAbstract.
		this.params = (FlatFileImporterParameters) params;
		commandResult = true;
		lifecycleContinue = true;
	}

	@Override
	protected void validateAbstract(final ICommandContext<Void> context) {
		if (params == null) {
			LOG.warn("Parameters are null, cannot proceed");
			broadcastEvent(eventFactory.getValidationErrorEvent(null, "Parameters are required."));
			lifecycleContinue = false;
		}
		validateRun = true;
	}

	@Override
	protected boolean executeAbstract(final ICommandContext<Void> context) {
		final long start = System.currentTimeMillis();
		String message = "Command " + getName() + " started.";
		LOG.debug(message);
		// The context must be an ImporterCommandContext; any other type throws ClassCastException
		// here.
		final ImporterCommandContext importerContext = (ImporterCommandContext) context;

		//Lifecycle: validate, preProcess, process, postProcess
		//At each point, check for lifecycleContinue being false and if so, abort
		if (!validateRun) {
			validate(importerContext);
		}
		if (lifecycleContinue) {
			preProcess(importerContext);
		}
		if (lifecycleContinue) {
			process(importerContext);
		}
		if (lifecycleContinue) {
			postProcess(importerContext);
		}

		if (commandResult) {
			importerContext.setStatus(ICommandContext.Status.SUCCESS);
		} else {
			importerContext.setStatus(ICommandContext.Status.FAILURE);
		}

		// Log duration of processing.
		final long duration = System.currentTimeMillis() - start;
		message = "Command " + getName() + " completed (" + 
				"total duration:" + ImporterUtil.millisToString(duration) + ").";
		LOG.debug(message);

		return commandResult;
	}

	/**
	 * Prepare for processing.
	 * @param context
	 */
	protected abstract void preProcess(final ImporterCommandContext context);

	/**
	 * Main processing
	 * @param context
	 */
	protected abstract void process(final ImporterCommandContext context);

	/**
	 * Finish processing.
	 * @param context
	 */
	protected abstract void postProcess(final ImporterCommandContext context);

}
