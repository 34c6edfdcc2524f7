package com.teltavo.datapump.exporter.flatfile.util;

import com.teltavo.utils.OutputValueFormatter;
import com.google.common.collect.ImmutableList;

/**
 * Risk attributes that are exported, together with their output formats.
 */
public final class ExportableRiskAttributes {
	/**
	 * Exportable risk attributes.
	 */
	public static final ImmutableList<String> EXPORTABLE_RISK_ATTRIBUTES = ImmutableList.of(
			"Specific Risk",
			"Predicted Beta",
			"IndustrySource",
			"Estimation Universe",
			"Estimation Universe Weight",
			"Specific Return",
			"Total Risk");
	
	/**
	 * Formats for the <code>EXPORTABLE_RISK_ATTRIBUTES</code>, in the same order.
	 */
	public static final ImmutableList<OutputValueFormatter.DynamicFormat> RISK_ATTRIBUTE_FORMATS = ImmutableList.of(
            FactorRiskModelExporter.G12,
            FactorRiskModelExporter.F_DOT_4,
            FactorRiskModelExporter.A12,
            FactorRiskModelExporter.A1,
            FactorRiskModelExporter.F_DOT_4,
            FactorRiskModelExporter.F_DOT_10,
            FactorRiskModelExporter.F_DOT_4);

	/**
	 * To prevent accidental instantiation.
	 */
	private ExportableRiskAttributes() { }
}
