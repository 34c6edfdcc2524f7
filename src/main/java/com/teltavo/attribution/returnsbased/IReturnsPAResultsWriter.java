package com.teltavo.attribution.returnsbased;

import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.TaskInstance;

import org.joda.time.LocalDate;

/**
 * Interface for Returns Based Attribution Results writers
 */
public interface IReturnsPAResultsWriter {

	/**
	 * Writes the period results for a Returns Based PA job
	 * 
	 * @param periodDate - The date the period results are written for.
	 * @param results - The period results to write.
	 */
	void writeReturnsPAPeriodResults(LocalDate periodDate, ReturnsPAResults results);

	/**
	 * Returns the Name which the new Classification Scheme, which will be created or referenced, for the current job.<br><br>
	 * 
	 * The Name will be created with the following syntax: RB-PA.TIR-{NameOfJob}:{TimeOfJobStart}.AssetClassification
	 * 
	 * @return The name which a new Classification Scheme will be given.
	 */
	String getNewClassificationName();
	
	/**
	 * The Task Instance for the job which we are saving results.
	 * @return
	 */
	TaskInstance getTaskInstance();
	
	/**
	 * 
	 * Saves the Asset Classifications used for an Attribution period, as well as which periods each Asset Classes apply for.
	 * 
	 * @param startDate - The start date of the period beginning. This is used as the Start Date of each asset class that existed during the period the results exist for.
	 * 
	 * @param endDate - The end date of the period ending. This is used as the End Date of each asset class that existed during the period the results exist for.
	 * 
	 * @param classScheme - The Class Scheme from the Single Period Results. Each asset class that exists in the scheme will be linked with the days used for the previous period's results.
	 */
	void saveClassificationScheme(LocalDate startDate, LocalDate endDate, ClassificationScheme classScheme);
}
