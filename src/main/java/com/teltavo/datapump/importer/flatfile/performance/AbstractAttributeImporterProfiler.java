package com.teltavo.datapump.importer.flatfile.performance;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommand;
import com.teltavo.dataaccess.dao.guicy.module.TeltavoDAOModule;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.db.commons.guicy.module.TeltavoDBModule;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.event.EventRetentionStrategy;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * This file contains everything generic to profile import test cases. This class may contain 0 or more variables
 * that represent the state necessary to run import test cases. The variables should be
 * instantiated in the constructor. Calling {@link AbstractAttributeImporterProfiler#runImport} will run a single import process
 * that should be agnostic to the actual test case.
 */
public abstract class AbstractAttributeImporterProfiler {
   /**
    * Static and set only by setUpDatabase. It must be loaded before any subclass is constructed,
    * because the constructor reads it to build the data source properties.
    */
   protected static Configuration        config;

   private static final int              DEFAULT_NUMBER_OF_RUNS = 50;

   // Properties file holding the database configuration.
   private static final String           DB_PROPERTIES          = "db.allmodels.properties";

   protected ImporterCommandContext      context;

   protected DataSourceProperties        dsp;

   protected Injector                    injector;

   protected SqlMapClient                client;

   protected IDataController             dataController;

   private final int                     numberOfRuns;


   /**
    * Constructs a <code>AbstractAttributeImporterProfiler</code>. Subclasses are
    * required to call {@link AbstractAttributeImporterProfiler#setUpDatabase} in their <code>main</code>
    * to set up the <code>#config</code> object.
    */
   public AbstractAttributeImporterProfiler() {
      this(DEFAULT_NUMBER_OF_RUNS);
   }


   /**
    * Constructs a <code>AbstractAttributeImporterProfiler</code>. Subclasses are
    * required to call {@link AbstractAttributeImporterProfiler#setUpDatabase} in their <code>main</code>
    * to set up the <code>#config</code> object.
    * 
    * @param numberOfRuns how many times the import is run
    */
   public AbstractAttributeImporterProfiler(final int numberOfRuns) {
      this.numberOfRuns = numberOfRuns;
      // Reads the static config. Unless setUpDatabase ran first, config is still null at this
      // point.
      this.dsp = DataSourceProperties.buildFromConfiguration(config);
      // The injector supplies the SqlMapClient obtained below, so it has to exist before that
      // lookup.
      this.injector = Guice.createInjector(new TeltavoDBModule(this.dsp), new TeltavoDAOModule());
      try {
         this.dataController = DataControllerFactory.getInstance(this.dsp, "teltavo", "PASSWORD_PLACEHOLDER");
      } catch (final ValidationException e) {
         // ValidationException is checked. Wrapping it means construction either completes with a
         // data controller or throws.
         throw new IllegalStateException(e);
      }
      this.client = this.injector.getInstance(SqlMapClientProvider.class).get();
      // One context is shared by every run of the import, so any state a run leaves in it is seen
      // by the next run.
      this.context = new ImporterCommandContext();
   }


   /**
    * Loads the database settings from the properties file into the static config. Subclasses call
    * this from main before constructing the profiler.
    */
   public static void setUpDatabase() throws ConfigurationException {
      config = new PropertiesConfiguration(DB_PROPERTIES);
   }


   /**
    * Instantiate a new import command based on the subclass's implementation.
    */
   protected abstract ICommand<Void> getCommand(final AttributeImporterBaseParameters params);


   /**
    * Get the location of the file that will be reperesented by this test. The directory may
    * or may not contain a file.
    * 
    * @return The file path.
    */
   protected abstract String getFilePath();


   /**
    * This cannot be done in a constructor since Java requires the super structure to be
    * instantiated first. However, the implementation will rely on fields defined in the
    * sub-class' constructor. So the buck gets passed to the <code>#generateImportFlatFile</code> method
    * and the parameter filePath will be the value returned from a call to <code>#getFilePath</code>.
    * 
    * This method hence exists to generate the file specified at <code>filepath</code>.
    */
   protected abstract void generateFile(final String filePath);


   /**
    * Hands getFilePath to generateFile, so the file is generated at the same path that runImport
    * later reads.
    */
   protected void generateImportFlatFile() {
      this.generateFile(this.getFilePath());
   }


   /**
    * Will time how long it takes for a certain test to occur. Print the running time on the command for each test and
    * then also calculate a average running time. 
    */
   public final void run() {
      Duration total = Duration.ZERO;
      // Each iteration times a full runImport, including building and validating the chain. It
      // uses wall-clock DateTime, so other load on the machine shows up in the figures.
      for (int i = 0; i < this.numberOfRuns; ++i) {
         final DateTime init = new DateTime();
         this.runImport();
         final DateTime end = new DateTime();
         final Duration run = new Duration(init, end);
         System.out.println("Duration: " + run.getMillis());
         total = total.plus(run);
      }
      // getStandardSeconds truncates. For example, a total of 2,750 ms prints as 2 seconds.
      System.out.println("TOTAL: " + total.getStandardSeconds() + " seconds.");
      // Integer division in milliseconds. For example, 50 runs totalling 12,345 ms print 246.
      System.out.println("AVERAGE: " + total.getMillis() / this.numberOfRuns + " milliseconds.");
   }


   /**
    * Sets up the parameters of the import and runs it. The parameters should be
    * agnostic to the actual test that is being run by this class. The added commands
    * should be agnostic too.
    */
   public void runImport() {
      final AttributeImporterBaseParameters params = new AttributeImporterBaseParameters();
      params.setFilePath(this.getFilePath());
      params.setDefaultCurrencyCode("USD");
      params.setAssetResolutionCurrencyCode("USD");
      // A fixed date and USD currencies keep every run's parameters identical, so the timings stay
      // comparable.
      params.setDate(new LocalDate("2005-11-03"));
      params.setSkipAssetResolution(false);
      params.setSkipCurrencyResolution(false);
      // A new chain is built on each run. Validate is called before execute on the same shared
      // context.
      final CommandChain<Void> chain = new CommandChain<Void>("chain", "task1", EventRetentionStrategy.IGNORE);
      chain.addCommand(this.getCommand(params));
      chain.validate(this.context);
      chain.execute(this.context);
   }
}
