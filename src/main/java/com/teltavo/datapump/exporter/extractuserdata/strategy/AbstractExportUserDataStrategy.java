/*
 * Writes user data to CSV files on disk, one folder per data name under the output directory.
 * export() creates the output directory and its "tasks" subdirectory, asks the subclass for the
 * names, makes a folder for each, and passes each name and folder to exportUserDataInternal.
 * Subclasses call writeAttributeForDateToDisk once per date, and each call writes one line per
 * asset. taskOutputDirectory is shared with subclasses as the place where they write their task
 * data.
 */
package com.teltavo.datapump.exporter.extractuserdata.strategy;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractExportUserDataStrategy implements IExportUserDataStrategy {
	/**
	 * The first %s is the attribute name after generateFileName shortens it, the second is its
	 * date in EXPORT_FILENAME_DATE_FORMAT, giving for example "beta-<yyyyMMdd>.csv".
	 */
	public static final String EXPORT_FILENAME_FORMAT = "%s-%s.csv";
	public static final String EXPORT_FILENAME_DATE_FORMAT = "yyyyMMdd";
	
	private static final String TASKS_DIRECTORY = "tasks";
	private static final Logger LOG = Logger.getLogger(AbstractExportUserDataStrategy.class);

	protected IDataController dataController;
	protected final String outputDir;
	protected final String taskOutputDirectory;
	
	/**
	 * Subclasses pass a path that already ends in their own folder, so the base path "out" becomes
	 * outputDir "out/portfolios" and taskOutputDirectory "out/portfolios/tasks", using the
	 * platform separator.
	 */
	protected AbstractExportUserDataStrategy(IDataController aDataController, String anOutputDir) {
		dataController = aDataController;
		outputDir = anOutputDir;
		//outputDir+/"tasks"
		taskOutputDirectory = anOutputDir + System.getProperty("file.separator") + TASKS_DIRECTORY;
	}
	
	/**
	 * Both directories are checked before any names are fetched, so a path blocked by a file or an
	 * unwritable directory stops the run with IllegalArgumentException before anything is written.
	 */
	public void export() throws IOException {
		final String fileSeparator = System.getProperty("file.separator");
		createDirectory(outputDir);
		createDirectory(taskOutputDirectory);
		Collection<String> dataNames = getUserDataNamesInternal();

		for (final String dataName : dataNames) {
			// The data name is used as given as the folder name.
			File destDir = new File(outputDir + fileSeparator + dataName);
			if ( ! destDir.exists() ) {
				LOG.info("Creating " + dataName + " folder");
				destDir.mkdirs();
			}
			
			exportUserDataInternal(dataName, destDir);
		}
	}
	
	protected abstract void exportUserDataInternal( String dataName, File destDir) throws IOException;
	
	/**
	 * Internal template method called during export.
	 * Each name returned here gets its own folder under the output directory
	 * and is passed to exportUserDataInternal().
	 * @return names of the user data to export
	 */
	protected abstract Collection<String> getUserDataNamesInternal();


	protected void createDirectory(String directory) {
		File d = new File(directory);
		// An existing plain file at this path cannot become a directory, so this case fails fast
		// instead of later at file creation.
		if ( d.exists() && !d.isDirectory() ) {
			throw new IllegalArgumentException(
					"Cannot create output directory because a file with the same name exists for: "
							+ directory);
		}
		if ( !d.exists() ) {
			LOG.info("Creating output directory: " + directory);
			d.mkdirs();
		}

		// Checked after mkdirs, so it also covers a directory that could not be created.
		if ( !d.canWrite() ) {
			throw new IllegalArgumentException(
					"Cannot write to output directory, please check permissions on directory or specify a different output directory");
		}
	}
	
	protected void writeAttributeForDateToDisk(Attribute<?> attribute, File destDir) throws IOException {

		String filename = generateFileName(attribute);
		File file = new File(destDir, filename);
		
		// An existing file is never overwritten, so a second run writes only the dates not yet on
		// disk.
		if (file.exists()) {
			LOG.warn(filename + " already exist. No export will be done for: " + attribute.getName());
			return;
		}
		
		LOG.info("Exporting " + filename + " ... ...");
		// FileWriter uses the platform default charset, and an attribute with no entries still
		// leaves an empty file.
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		try {
		    for (Map.Entry<Asset, ?> entry : attribute.entrySet()) {

		    	String line = buildLine(attribute, entry);
				out.write(line);
		    }
		} finally {
			out.close();
		}
	}
	
	/**
	 * For example symbol "ABC" with a CurrencyValue of 12.5 in "USD" and a currency unit type
	 * gives "ABC, 12.5, USD". The currency column is added only when both conditions hold.
	 */
	private String buildLine(Attribute<?> attribute, Map.Entry<Asset, ?> entry) {
    	String eol = System.getProperty("line.separator");
    	String line = entry.getKey().getSymbol() + ", " + resolveObjectPrintableValue( entry.getValue() );
    	if ( UnitType.CURRENCY_VALUE_UNITS.contains( attribute.getUnitType() ) && entry.getValue() instanceof CurrencyValue) {
    		line += ", " + ((CurrencyValue)entry.getValue()).getCurrency().getID();
    	}
    	line += eol;
    	return line;
	}
	
	protected String generateFileName(Attribute<?> attribute) {
		String attributeName = attribute.getName();
		if(attributeName.contains(".")) {
			// Only the second dot-separated segment is kept, so "u.beta" gives "beta" and "u.a.b"
			// gives "a".
			attributeName = attributeName.split("\\.")[1];
		}
		return String.format(EXPORT_FILENAME_FORMAT,
				attributeName.replace('/', '_').replace(File.separatorChar, '_'),
				attribute.getDate().toString(EXPORT_FILENAME_DATE_FORMAT));
	}
	
	/**
	 * Double and String print through toString, and a CurrencyValue prints only its number; its
	 * currency is added by buildLine.
	 */
	private String resolveObjectPrintableValue(Object valueObject) {
		if ( valueObject instanceof Double || valueObject instanceof String) {
			return valueObject.toString();
		} else if (valueObject instanceof CurrencyValue) {
			return String.valueOf(((CurrencyValue) valueObject).getValue());
		} else {
			// The exception leaves the loop in writeAttributeForDateToDisk, whose finally block
			// closes the partly written file.
			throw new IllegalArgumentException("Unknown valueObjectType: " + valueObject.getClass() + " to be resolved to a value.");
		}
	}
}
