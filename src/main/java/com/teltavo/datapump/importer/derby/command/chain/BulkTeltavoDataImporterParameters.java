/*
 * Holds the settings for a bulk import: a date range or an explicit date list, plus a per-day
 * parameter template. Conversion to and from a flat string multimap is overridden so the
 * template's own keys sit beside the bulk keys, letting one map describe both levels.
 */
package com.teltavo.datapump.importer.derby.command.chain;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.teltavo.command.IStringMultimapCommandParameters;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.LocalDate;

public class BulkTeltavoDataImporterParameters extends AbstractStringMultimapCommandParameters {
	private LocalDate startDate;
	private LocalDate endDate;
	private boolean importUpToMostRecentDate;
	private List<LocalDate> datesToProcess;
	private TeltavoDataImporterParameters paramTemplate;

	/**
	 * Parses the map into a fresh instance, including the day template built from the same map.
	 */
	public static BulkTeltavoDataImporterParameters getInstance(final Multimap<String, String> map) {
		final BulkTeltavoDataImporterParameters params = new BulkTeltavoDataImporterParameters();
		return params.fromStringMultimap(map, params);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(final LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(final LocalDate endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns an empty list when unset and otherwise an immutable copy, so callers cannot change
	 * the stored list; Guava's copy rejects null elements.
	 */
	public List<LocalDate> getDatesToProcess() {
		if (datesToProcess == null) {
			return Collections.emptyList();
		}
		return ImmutableList.copyOf(datesToProcess);
	}

	public void setDatesToProcess(final List<LocalDate> datesToProcess) {
		this.datesToProcess = datesToProcess;
	}

	public boolean isImportUpToMostRecentDate() {
		return importUpToMostRecentDate;
	}

	public void setImportUpToMostRecentDate(final boolean importUpToMostRecentDate) {
		this.importUpToMostRecentDate = importUpToMostRecentDate;
	}

	public TeltavoDataImporterParameters getParamTemplate() {
		return paramTemplate;
	}

	public void setParamTemplate(final TeltavoDataImporterParameters paramTemplate) {
		this.paramTemplate = paramTemplate;
	}

	// overridden to replace the template entry with the template's own entries
	@Override
	public Multimap<String, String> toStringMultimap() {
		final Multimap<String, String> map = super.toStringMultimap();
		// Without a template, the inherited map is returned unchanged.
		if (paramTemplate != null) {
			map.removeAll("paramTemplate");
			map.putAll(paramTemplate.toStringMultimap());
		}
		return map;
	}

	@Override
	public BulkTeltavoDataImporterParameters fromStringMultimap(final Multimap<String, String> map,
			final IStringMultimapCommandParameters params) {
		final BulkTeltavoDataImporterParameters bulkParams =
				(BulkTeltavoDataImporterParameters) super.fromStringMultimap(map, this);
		// The day template is read from the whole map, mirroring the flattening in
		// toStringMultimap, so a written map reads back with its template.
		final TeltavoDataImporterParameters dayTemplate = TeltavoDataImporterParameters.getInstance(map);
		bulkParams.setParamTemplate(dayTemplate);
		return bulkParams;
	}

}
