/*
 * Exports the current user's own attributes, leaving out those tagged HOLDINGS. Names are listed
 * without the username prefix. Each one is turned back into "username.name" and read for every
 * date, and each date is written through the base class. An AttributeTaskData collects the file
 * paths and the first date's tags and unit type, and is then written to the tasks directory.
 */
package com.teltavo.datapump.exporter.extractuserdata.strategy;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.exporter.extractuserdata.AttributeTaskData;
import com.teltavo.model.Tag;
import com.teltavo.model.attribute.Attribute;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class ExportUserAttributesStrategy extends AbstractExportUserDataStrategy {
	private static final String OUTPUT_FOLDER = "attributes";

	public ExportUserAttributesStrategy(IDataController aDataController, String anOutputDir) {
		// Attribute output goes into an "attributes" folder under the given directory.
		super(aDataController, anOutputDir + File.separator + OUTPUT_FOLDER);
	}
	
	@Override
	protected Collection<String> getUserDataNamesInternal() {
		return getUserAttributeNames();
	}
	
	protected void exportUserDataInternal( String userAttName, File destDir) throws IOException {
		String username = dataController.getContext().getUserCredentials().getUsername();
		// For user "u" and short name "beta" this gives "u.beta".
		String userAttRealName = username + "." + userAttName;
		SortedSet<LocalDate> dates = dataController.getAttributeDates(userAttRealName, null, null);
		// An attribute with no dates throws NoSuchElementException from dates.first() inside.
		AttributeTaskData attributeTaskData = getAttributeTaskData(userAttName, userAttRealName, dates);
		for (LocalDate date : dates) {
			Attribute<?> attribute = dataController.getAttribute(userAttRealName, date);
			// The recorded name matches the file that is written, because both come from
			// generateFileName.
			attributeTaskData.addFilePath( destDir, generateFileName(attribute) );
			writeAttributeForDateToDisk(attribute, destDir);
		}

		attributeTaskData.writeToDisk(taskOutputDirectory); 
	}
	
	private AttributeTaskData getAttributeTaskData(String userAttName,
			String userAttRealName, SortedSet<LocalDate> dates) {
		AttributeTaskData attributeTaskData = new AttributeTaskData(userAttName);
		
		// Tags and unit type come from the earliest date only.
		Attribute<?> firstAttribute = dataController.getAttribute(userAttRealName, dates.first());
		attributeTaskData.setTagNames(firstAttribute.getTags());
		attributeTaskData.setUnitType(firstAttribute.getUnitType().name());
		
		return attributeTaskData;
	}

	/**
	 * Returns short names: "u.beta" yields "beta". Only the username prefix and its dot are removed.
	 */
	private List<String> getUserAttributeNames() {
		SortedSet<String> attributeNames = dataController.getAttributeNames();
		List<String> userAttNames = new ArrayList<String>();
		for (Iterator<String> iterator = attributeNames.iterator(); iterator.hasNext();) {
			String attName = iterator.next();
			if(isUserAttribute(attName)) {
				// Length plus one skips the username and its dot.
				userAttNames.add(attName.substring(dataController.getContext().getUserCredentials().getUsername().length() + 1));
			}
		}
		return userAttNames;
	}
	
	private boolean isUserAttribute(String attributeName) {
		final String username = dataController.getContext().getUserCredentials().getUsername();
		final Tag holdingTag = new Tag("HOLDINGS");
		// user attributes are named "<username>.<attribute>"
		return attributeName.startsWith(username + ".") && !dataController.getTagsForAttributeName(attributeName).contains(holdingTag);
	}
	
}
