/*
 * Times repeated imports of an existing CSV file through GenericMultiAttributeImporter against the
 * database named in the properties file. main loads the static configuration, constructs the
 * profiler, and run calls runImport 50 times by default. Each call builds a fresh command through
 * getCommand, which records that command's results writer so runImport can block until the writer
 * finishes. generateFile does nothing, so the file must already exist.
 */
package com.teltavo.datapump.importer.flatfile.performance;

import com.teltavo.command.ICommand;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.GenericMultiAttributeImporter;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.ImportResultWriterUtils;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MultimapAssetResolver;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Profiles the import performance of <code>GenericMultiAttributeImporter</code>.
 */
public class MultiAttributeImporterProfiler extends AbstractAttributeImporterProfiler {

   /** The results writer of the current run. */
   private IImportResultsWriter resultWriter;

   public static void main(final String[] args) {
      try {
         // Must come before construction, because the base constructor builds its data source from
         // the static config that this call fills in.
         AbstractAttributeImporterProfiler.setUpDatabase();
      } catch (final ConfigurationException e) {
         throw new IllegalStateException(e);
      }
      final MultiAttributeImporterProfiler profiler = new MultiAttributeImporterProfiler();
      profiler.run();
      // ends at once, not a second later when the results writers' idle worker threads end
      System.exit(0);
   }


   /**
    * The import ends when the results its chain hands to the writer are written.
    */
   @Override
   public void runImport() {
      super.runImport();
      // The writer is set by getCommand during super.runImport, so this waits on the writer of the
      // run just executed; without it the timing would stop before results are written.
      this.resultWriter.waitUntilDone();
   }


   @Override
   protected String getFilePath() {
      // The path resolves against the JVM's working directory, so the file is found only when the
      // program is launched from the directory holding src.
      return System.getProperty("user.dir") + File.separator + "src/main/resources/FlatFiles/multiAttributeGeneratedFile.csv";
   }


   @Override
   protected ICommand<Void> getCommand(final AttributeImporterBaseParameters params) {
      final String taskName = "profiling_task";
      final IDataController dc = this.dataController;
      final IAssetResolver assetResolver = new MultimapAssetResolver(new DatabaseAssetIdProvider(dc));
      final CurrencyResolver currencyResolver = new CurrencyResolver(dc);
      final IEventObserver<Void> observer = null;
      final EventRetentionStrategy eventRetStrat = EventRetentionStrategy.RETAIN;
      final IImportResultsWriter importResultWriter = ImportResultWriterUtils.setUpImportResultWriterUtils(this.dataController, taskName);
      // Kept so runImport can wait on it; each call replaces the previous run's writer.
      this.resultWriter = importResultWriter;
      return new GenericMultiAttributeImporter(taskName, dc, assetResolver, currencyResolver, params, observer, eventRetStrat, importResultWriter);
   }


   @Override
   protected void generateFile(final String filePath) {
   }

}
