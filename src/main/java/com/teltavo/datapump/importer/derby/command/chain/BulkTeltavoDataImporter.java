/*
 * Builds a command chain with one day importer per weekday, taken either from an inclusive
 * start-to-end date range or from an explicit date list, all created in the constructor. Each day
 * importer's events are rebroadcast on the chain, and its file timestamp is folded into a running
 * maximum as it is added. When the chain runs, the superclass executes the day commands first. The
 * chain then fills in a default import result, a success status, the maximum timestamp and a task
 * summary on the shared context, which must be an ImporterCommandContext.
 */
package com.teltavo.datapump.importer.derby.command.chain;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.result.TeltavoDataImportResult;
import com.teltavo.datapump.importer.summary.task.TeltavoDataTaskSummaryItem;
import com.teltavo.event.Event;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.utils.JodaDateUtils;
import com.google.common.base.Preconditions;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * A {@link CommandChain} of {@link TeltavoDataImporter}s, one per weekday to import.
 * 
 * The day commands are built when this chain is constructed, either from the
 * date range (start date to end date or most recent weekday) or from the
 * explicit list of dates to process.
 */
public class BulkTeltavoDataImporter extends CommandChain<Void> {
	private static final Logger LOG = Logger.getLogger(BulkTeltavoDataImporter.class);

	private final BulkTeltavoDataImporterParameters params;
	private final IDataController dc;

	/**
	 * Largest timestamp reported by any day importer at construction. It starts at zero, so only
	 * positive values replace it, and it is copied into the import result after the chain runs.
	 */
	private long maxFileTimestamp;

	public BulkTeltavoDataImporter(final String taskName, final IDataController dc, 
			final BulkTeltavoDataImporterParameters params, final IEventObserver<Void> observer, 
			final EventRetentionStrategy eventRetStrat) {
		// The nanosecond suffix gives each chain instance a distinct command name.
		super("BulkImporterCommand-" + System.nanoTime(), taskName, eventRetStrat);
		this.dc = dc;
		this.params = params;
		if (observer != null) {
			addObserver(observer);
		}
		// Day commands are built here, so the parameter check in addCommands throws at
		// construction, before validateAbstract can broadcast its own validation error.
		addCommands(eventRetStrat);
	}

	public BulkTeltavoDataImporter(final String taskName, final IDataController dc, 
			final BulkTeltavoDataImporterParameters params, final IEventObserver<Void> observer) {
		this(taskName, dc, params, observer, EventRetentionStrategy.RETAIN);
	}

	@Override
	protected void validateAbstract(final ICommandContext<Void> context) {
		super.validateAbstract(context);
		if (params.getDatesToProcess().isEmpty() && params.getStartDate() == null) {
			broadcastEvent(eventFactory.getValidationErrorEvent(null, "BulkImporter requires either startDate and endDate "
					+ "(or mostRecentDate), or datesToProcess."));
			return;
		}
		// When both inputs are present this only warns; addCommands tests the date list first, so
		// the range is ignored.
		if (!params.getDatesToProcess().isEmpty() && params.getStartDate() != null) {
			final String warnMsg = "BulkImporter accepts a date range OR a list of datesToProcess. Both are present, "
					+ "defaulting to datesToProcess.";
			eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, warnMsg));
		}
	}

	@Override
	protected boolean executeAbstract(final ICommandContext<Void> context) {
		// The chained day commands run before the result defaults below are applied, so any status
		// other than UNKNOWN set by a day command is kept.
		final boolean result = super.executeAbstract(context);

		final ImporterCommandContext impContext = (ImporterCommandContext) context;
		if (impContext.getImportResult() == null) {
			impContext.setImportResult(new TeltavoDataImportResult());
		}
		if (impContext.getStatus() == ICommandContext.Status.UNKNOWN) {
			impContext.setStatus(ICommandContext.Status.SUCCESS);
		}

		impContext.getImportResult().setMaxFileTimestamp(maxFileTimestamp);
		TeltavoDataTaskSummaryItem summaryItem = 
				(TeltavoDataTaskSummaryItem) ((TeltavoDataImportResult) impContext.getImportResult()).getTaskSummaryItem();
		if (summaryItem == null) {
			summaryItem = new TeltavoDataTaskSummaryItem();
			((TeltavoDataImportResult) impContext.getImportResult()).setTaskSummaryItem(summaryItem);
		}
		summaryItem.setTaskName(getTaskName());
		summaryItem.setBulkTeltavoDataParameters(params);

		return result;
	}

	private final void addCommands(final EventRetentionStrategy eventRetStrat) {
		// Because && binds tighter than ||, this passes for a non-empty date list, or for a start
		// date together with an end date or the most-recent flag. For example, a start date alone
		// with the flag false throws IllegalStateException.
		Preconditions.checkState(!params.getDatesToProcess().isEmpty() || params.getStartDate() != null 
				&& (params.getEndDate() != null || params.isImportUpToMostRecentDate()), 
				"Cannot proceed without start date and end date (or most recent date true) or list of dates to process.");

		if (params.getDatesToProcess().isEmpty()) {
			LocalDate processingCalendarDay = params.getStartDate();
			LocalDate endDate = params.getEndDate();
			if (endDate == null) {
				endDate = new LocalDate();
			}
			// The most-recent flag overrides any given end date with the closest previous weekday
			// to today.
			if (params.isImportUpToMostRecentDate()) {
				endDate = JodaDateUtils.getClosestPreviousWeekday(new LocalDate());
				final String msg = "isMostRecentDate true, using endDate:" + endDate + ".";
				eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, msg));
				LOG.info(msg);
			}
			// The end date is inclusive; for example, Friday to Monday adds Friday and Monday and
			// skips Saturday and Sunday.
			while (!processingCalendarDay.isAfter(endDate)) {
				if (!isWeekend(processingCalendarDay)) {
					LOG.debug("Adding processing day to chain:" + processingCalendarDay);
					// Day importers get no observer of their own; the events they have gathered so
					// far are forwarded through this chain's broadcast instead.
					final TeltavoDataImporter dayImporter = new TeltavoDataImporter(getTaskName(), dc,
							buildParamsForDay(processingCalendarDay), null, eventRetStrat);
					if (dayImporter.getMaxFileTimestamp() > maxFileTimestamp) {
						maxFileTimestamp = dayImporter.getMaxFileTimestamp();
					}
					for (Event<Void> e : dayImporter.getAllEvents()) {
						broadcastEvent(e);
					}
					addCommand(dayImporter);
				} else {
					LOG.debug(processingCalendarDay + " skipped because is weekend");
				}
				processingCalendarDay = processingCalendarDay.plusDays(1);
			}
		} else {
			// Dates are used in list order, weekends are dropped silently, and a repeated date
			// yields a repeated day command.
			for (final LocalDate date : params.getDatesToProcess()) {
				if (!isWeekend(date)) {
					LOG.debug("Adding processing day to chain:" + date);
					final TeltavoDataImporter dayImporter = new TeltavoDataImporter(getTaskName(), dc, 
							buildParamsForDay(date), null, eventRetStrat);
					if (dayImporter.getMaxFileTimestamp() > maxFileTimestamp) {
						maxFileTimestamp = dayImporter.getMaxFileTimestamp();
					}
					for (Event<Void> e : dayImporter.getAllEvents()) {
						broadcastEvent(e);
					}
					addCommand(dayImporter);
				}
			}
		}
	}

	private TeltavoDataImporterParameters buildParamsForDay(final LocalDate date) {
		// Sets the day's date on the template held by the bulk parameters and passes that object
		// to the day importer.
		final TeltavoDataImporterParameters params = this.params.getParamTemplate();
		params.setDate(date);
		return params;
	}

	private boolean isWeekend(final LocalDate date) {
		final int dayOfWeek = date.getDayOfWeek();
		return dayOfWeek == DateTimeConstants.SATURDAY || dayOfWeek == DateTimeConstants.SUNDAY;
	}
}
