/*
 * Builds and runs a chain of Derby import commands for one date, with one command per data type:
 * master, master corporate action, benchmark, classification, factor risk model, composite,
 * composite corporate action and country. The constructor builds every command at once. Each
 * builder copies paths and the date from TeltavoDataImporterParameters and skips its type when the
 * settings are blank. It then passes the entity names through a catch-up filter, which can drop
 * names whose files should not be imported. The filter also records the newest file timestamp it
 * sees, and each skip or filter decision is logged and broadcast to observers.
 */
package com.teltavo.datapump.importer.derby.command.chain;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.CatchUpFilterBean;
import com.teltavo.datapump.importer.command.CatchUpFilterUtil;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.derby.command.BenchmarkImporterCommand;
import com.teltavo.datapump.importer.derby.command.BenchmarkImporterParameters;
import com.teltavo.datapump.importer.derby.command.ClassificationImporterCommand;
import com.teltavo.datapump.importer.derby.command.ClassificationImporterParameters;
import com.teltavo.datapump.importer.derby.command.CompositeCorporateActionImporterCommand;
import com.teltavo.datapump.importer.derby.command.CompositeCorporateActionImporterParameters;
import com.teltavo.datapump.importer.derby.command.CompositeImporterCommand;
import com.teltavo.datapump.importer.derby.command.CompositeImporterParameters;
import com.teltavo.datapump.importer.derby.command.CountryImporterCommand;
import com.teltavo.datapump.importer.derby.command.CountryImporterParameters;
import com.teltavo.datapump.importer.derby.command.FactorRiskModelImporterCommand;
import com.teltavo.datapump.importer.derby.command.FactorRiskModelImporterParameters;
import com.teltavo.datapump.importer.derby.command.MasterCorporateActionImporterCommand;
import com.teltavo.datapump.importer.derby.command.MasterCorporateActionImporterParameters;
import com.teltavo.datapump.importer.derby.command.MasterImporterCommand;
import com.teltavo.datapump.importer.derby.command.MasterImporterParameters;
import com.teltavo.datapump.importer.result.TeltavoDataImportResult;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.event.Event;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;
import com.teltavo.utils.DateHelper;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class TeltavoDataImporter extends CommandChain<Void> {
  private static final Logger LOG = Logger.getLogger(TeltavoDataImporter.class);
  private final TeltavoDataImporterParameters params;
  private final IDataController dc;
  /**
   * Largest file timestamp the catch-up filter has reported for any entity checked. It starts at 0
   * and only rises. The builders run the filter inside the constructor, so this value reflects the
   * files checked when the chain was built, not during execution.
   */
  private long maxFileTimestamp;

  public TeltavoDataImporter(final String taskName, final IDataController dc, final TeltavoDataImporterParameters params, final IEventObserver<Void> observer,
      EventRetentionStrategy eventRetStrat) {
    // The System.nanoTime suffix gives chains built for the same task different names, and the
    // events this chain broadcasts carry that name.
    super("TeltavoDataImporter" + "-" + System.nanoTime(), taskName, eventRetStrat);
    this.params = params;
    this.dc = dc;
    // The observer is registered before addCommands so that it also receives the skip and catch-up
    // events broadcast while the commands are built. A null observer is simply not registered.
    if (observer != null)
      addObserver(observer);
    addCommands();

  }

  public TeltavoDataImporter(final String taskName, final IDataController dc, final TeltavoDataImporterParameters params, final IEventObserver<Void> observer) {
    this(taskName, dc, params, observer, EventRetentionStrategy.RETAIN);
  }

  /**
   * Set only during construction. It stays 0 if no entity reached the catch-up filter, for example
   * when every data type was skipped for missing settings.
   */
  public long getMaxFileTimestamp() {
    return maxFileTimestamp;
  }

  /**
   * Runs the chained commands through the superclass first, then gives the context an import
   * result and a final status. A missing result becomes an empty TeltavoDataImportResult, and an
   * UNKNOWN status becomes SUCCESS; any other status is left as the commands set it. The context
   * must be an ImporterCommandContext or the cast throws ClassCastException. The superclass's
   * boolean is returned unchanged.
   */
  @Override
  protected boolean executeAbstract(ICommandContext<Void> context) {
    boolean result = super.executeAbstract(context);
    ImporterCommandContext impContext = (ImporterCommandContext) context;
    if (impContext.getImportResult() == null)
      impContext.setImportResult(new TeltavoDataImportResult());
    if (impContext.getStatus() == ICommandContext.Status.UNKNOWN)
      impContext.setStatus(ICommandContext.Status.SUCCESS);
    return result;
  }

  /**
   * Every builder runs before any command is added, so all skip messages are broadcast first.
   * Commands are then added in this fixed order. A builder returns null when its type is skipped
   * or its filtered list is empty, and that command is left out.
   */
  private void addCommands() {
    MasterImporterCommand mCommand = buildMasterImporterCommand();
    MasterCorporateActionImporterCommand mCorpActionCommand = buildMasterCorporateActionImporterCommand();
    BenchmarkImporterCommand bCommand = buildBenchmarkImporterCommand();
    ClassificationImporterCommand cCommand = buildClassificationImporterCommand();
    FactorRiskModelImporterCommand fCommand = buildFactorRiskModelImporterCommand();
    CompositeImporterCommand compCommand = buildCompositeImporterCommand();
    CompositeCorporateActionImporterCommand compCorpActionCommand = buildCompositeCorporateActionImporterCommand();
    CountryImporterCommand countryCmd = buildCountryImporterCommand();

    if (mCommand != null)
      addCommand(mCommand);
    if (mCorpActionCommand != null)
      addCommand(mCorpActionCommand);
    if (bCommand != null)
      addCommand(bCommand);
    if (cCommand != null)
      addCommand(cCommand);
    if (fCommand != null)
      addCommand(fCommand);
    if (compCommand != null)
      addCommand(compCommand);
    if (compCorpActionCommand != null) {
      addCommand(compCorpActionCommand);
    }
    if (countryCmd != null) {
      addCommand(countryCmd);
    }
  }

  /**
   * Country data has no name list, so only a non-blank country path is required. If the path is
   * blank, or the catch-up filter rejects the single entry, the reason is logged, broadcast as a
   * general info event, and null is returned.
   */
  private CountryImporterCommand buildCountryImporterCommand() {

    String message = null;
    if ((params.getCountryDataPath() == null || params.getCountryDataPath().trim().length() <= 0)) {
      message = "Country data directory not set. Skip date:" + params.getDate();
    } else {
      CountryImporterParameters parm = new CountryImporterParameters();
      parm.setDataPath(params.getCountryDataPath());
      parm.setDate(params.getDate());
      // The catch-up filter works on a list of importable entities, so the
      // country data is wrapped as a single entry

      List<String> countries = Lists.newArrayList("Countries");
      List<String> filteredCountries = filterEntityListBasedOnCatchUpSettings(TeltavoDataType.COUNTRY, params.getCountryDataPath(), countries);
      if (!filteredCountries.isEmpty()) {
        return new CountryImporterCommand(getTaskName(), dc, parm);
      } else {
        message = "Country catchup importer skipped date: " + params.getDate();
      }

    }
    LOG.info(message);
    broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    return null;
  }

  /**
   * Needs both risk model names and a non-blank master path. Each model is checked twice, once
   * against its MASTER file and once against its ASSET file, and it is kept if either check
   * includes it.
   */
  private MasterImporterCommand buildMasterImporterCommand() {
    if (params.getRiskModelNames().isEmpty() || params.getMasterDataPath() == null || params.getMasterDataPath().trim().length() <= 0) {

      String message = "Master data parameters (risk models and assetMasterDir) not set, master importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    } else {
      MasterImporterParameters p = new MasterImporterParameters();
      p.setDataPath(params.getMasterDataPath());
      p.setDate(params.getDate());
      List<String> models = filterEntityListBasedOnCatchUpSettings(TeltavoDataType.MASTER, params.getMasterDataPath().trim(), params.getRiskModelNames());
      // This works because the filter returns a new mutable ArrayList. The asset results are
      // appended after the master results.
      models.addAll(filterEntityListBasedOnCatchUpSettings(TeltavoDataType.ASSET, params.getMasterDataPath().trim(), params.getRiskModelNames()));
      // Removes duplicates while keeping first-seen order. For example, models [A, B] where the
      // master check keeps [A] and the asset check keeps [A, B] give [A, A, B], which becomes [A,
      // B].
      Set<String> modelsAlreadySeen = Sets.newHashSet();
      models = Lists.newArrayList(Iterables.filter(models, new Predicate<String>() {
        @Override
        public boolean apply(String name) {
          if (modelsAlreadySeen.contains(name)) {
            return false;
          } else {
            modelsAlreadySeen.add(name);
            return true;
          }
        }
      }));
      p.setModels(models);
      // An empty list means no file passed catch-up, so null is returned with no further message.
      // The filter has already broadcast an event for each model it checked.
      if (!p.getModels().isEmpty()) {
        return new MasterImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  /**
   * Uses the same model names and master path as the master importer but checks only
   * MASTER_CORPORATE_ACTION files. A model can therefore pass here while the master importer drops
   * it, or the other way round.
   */
  private MasterCorporateActionImporterCommand buildMasterCorporateActionImporterCommand() {

    if (params.getRiskModelNames().isEmpty() || params.getMasterDataPath() == null || params.getMasterDataPath().trim().length() <= 0) {

      String message = "Master corporate action data parameters (risk models and data dir) not set, master corporate action importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    } else {
      MasterCorporateActionImporterParameters p = new MasterCorporateActionImporterParameters();
      p.setDataPath(params.getMasterDataPath());
      p.setDate(params.getDate());
      List<String> models = filterEntityListBasedOnCatchUpSettings(TeltavoDataType.MASTER_CORPORATE_ACTION, params.getMasterDataPath().trim(), params.getRiskModelNames());
      p.setModels(models);

      if (!p.getModels().isEmpty()) {
        return new MasterCorporateActionImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  /**
   * Benchmark families are checked against INDEX files under the benchmark path. The command is
   * built only if at least one family passes.
   */
  private BenchmarkImporterCommand buildBenchmarkImporterCommand() {
    if (params.getBenchmarkFamilyNames().isEmpty() || params.getBenchmarkDataPath() == null || params.getBenchmarkDataPath().trim().length() <= 0) {

      String message = "Benchmark parameters not set, benchmark importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));

    } else {
      BenchmarkImporterParameters p = new BenchmarkImporterParameters();
      p.setDataPath(params.getBenchmarkDataPath());
      p.setDate(params.getDate());
      p.setBenchmarkFamilies(filterEntityListBasedOnCatchUpSettings(TeltavoDataType.INDEX, params.getBenchmarkDataPath().trim(), params.getBenchmarkFamilyNames()));
      if (!p.getBenchmarkFamilies().isEmpty()) {
        return new BenchmarkImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  private ClassificationImporterCommand buildClassificationImporterCommand() {
    if (params.getClassificationNames().isEmpty() || params.getClassificationDataPath() == null || params.getClassificationDataPath().trim().length() <= 0) {
      String message = "Classification parameters not set, classification importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    } else {
      ClassificationImporterParameters p = new ClassificationImporterParameters();
      p.setDataPath(params.getClassificationDataPath());
      p.setDate(params.getDate());
      p.setClassifications(filterEntityListBasedOnCatchUpSettings(TeltavoDataType.CLASSIFICATION, params.getClassificationDataPath().trim(), params.getClassificationNames()));
      if (!p.getClassifications().isEmpty()) {
        return new ClassificationImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  /**
   * Besides the filtered models, the command also receives the encryption type name, which
   * defaults to the HIDE_VALUE name.
   */
  private FactorRiskModelImporterCommand buildFactorRiskModelImporterCommand() {
    if (params.getRiskModelNames().isEmpty() || params.getRiskModelDataPath() == null || params.getRiskModelDataPath().trim().length() <= 0) {
      String message = "Model parameters not set, risk model importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    } else {
      FactorRiskModelImporterParameters p = new FactorRiskModelImporterParameters();
      p.setDataPath(params.getRiskModelDataPath());
      p.setDate(params.getDate());
      p.setFactorRiskModels(params.getRiskModelNames());
      p.setEncryptionTypeName(params.getRiskModelEncryptionType());
      // This filtered list replaces the full list set above, so only models that pass catch-up
      // reach the command. The composite builders below follow the same pattern.
      p.setFactorRiskModels(filterEntityListBasedOnCatchUpSettings(TeltavoDataType.MODEL, params.getRiskModelDataPath().trim(), params.getRiskModelNames()));
      if (!p.getFactorRiskModels().isEmpty()) {
        return new FactorRiskModelImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  /**
   * Composite and composite corporate action share the same region names and path but filter
   * against different file types. Either one can be built without the other.
   */
  private CompositeImporterCommand buildCompositeImporterCommand() {
    if (params.getCompositeRegionNames().isEmpty() || params.getCompositeRegionDataPath() == null || params.getCompositeRegionDataPath().trim().length() <= 0) {
      String message = "Composite parameters not set, composite importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    } else {
      CompositeImporterParameters p = new CompositeImporterParameters();
      p.setDataPath(params.getCompositeRegionDataPath());
      p.setDate(params.getDate());
      p.setCompositeRegions(params.getCompositeRegionNames());
      p.setCompositeRegions(filterEntityListBasedOnCatchUpSettings(TeltavoDataType.COMPOSITE, params.getCompositeRegionDataPath().trim(), params.getCompositeRegionNames()));
      if (!p.getCompositeRegions().isEmpty()) {
        return new CompositeImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  private CompositeCorporateActionImporterCommand buildCompositeCorporateActionImporterCommand() {
    if (params.getCompositeRegionNames().isEmpty() || params.getCompositeRegionDataPath() == null || params.getCompositeRegionDataPath().trim().length() <= 0) {
      String message = "Composite corporate action parameters not set, composite corporate action importer skipped for:" + params.getDate() + ".";
      LOG.info(message);
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    } else {
      CompositeCorporateActionImporterParameters p = new CompositeCorporateActionImporterParameters();
      p.setDataPath(params.getCompositeRegionDataPath());
      p.setDate(params.getDate());
      p.setCompositeRegions(params.getCompositeRegionNames());
      p.setCompositeRegions(filterEntityListBasedOnCatchUpSettings(TeltavoDataType.COMPOSITE_CORPORATE_ACTION, params.getCompositeRegionDataPath().trim(), params.getCompositeRegionNames()));
      if (!p.getCompositeRegions().isEmpty()) {
        return new CompositeCorporateActionImporterCommand(getTaskName(), dc, p);
      }
    }
    return null;
  }

  /**
   * Returns, in input order, the ids whose file for this type and date passes
   * CatchUpFilterUtil.includeFile, given the catch-up flag and the latest imported timestamp. The
   * result is a new mutable list, and empty input gives an empty list. Every id checked produces
   * one log line and one event, whether it is included or not.
   */
  private List<String> filterEntityListBasedOnCatchUpSettings(TeltavoDataType entityType, String dataDir, List<String> entityIds) {
    List<String> filteredEntityIds = Lists.newArrayList();
    for (String id : entityIds) {
      LOG.debug("processing entity ID:" + id);
      // Any IllegalArgumentException in this block is reported as an invalid source directory
      // error event. That id is left out and the loop continues with the next id.
      try {
        String filePath = entityType.getFilePath(dataDir, id, params.getDate());
        String messageFileDetails = entityType.getPrefix() + " for date " + DateHelper.TELTAVO_LOCALDATE_FORMAT.print(params.getDate());

        CatchUpFilterBean filter = CatchUpFilterUtil.includeFile(params.isCatchUp(), filePath, params.getLatestFileTimestamp(), messageFileDetails);
        // Updated for every id, included or not, so maxFileTimestamp can grow even when the
        // returned list is empty.
        if (maxFileTimestamp < filter.getFileTimestamp()) {
          maxFileTimestamp = filter.getFileTimestamp();
        }
        if (filter.isIncludeFile()) {
          filteredEntityIds.add(id);
        }
        LOG.info(filter.getMessage());
        // The event takes its priority and text from the filter result, plus this chain's name and
        // task name.
        Event<Void> event = new Event<Void>(EventType.GENERAL, filter.getPriority(), null, getName(), getTaskName(), filter.getMessage());
        eventHandler.broadcastEvent(event);
      } catch (IllegalArgumentException e) {
        String message = "Invalid Source Directory Format for : " + dataDir;
        LOG.info(message);
        broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
      }

    }
    return filteredEntityIds;
  }

}
