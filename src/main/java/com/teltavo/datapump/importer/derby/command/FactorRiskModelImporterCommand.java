/*
 * Imports factor risk model data for one date. Validation only warns about an empty model list or
 * missing files. `process` walks the configured model names, parses each existing file with
 * `DbModelData` and passes it to the private `persist`. It records a SUCCESS, CORRUPT or MISSING
 * file summary item per model. The private `persist` saves the whole model and its classification
 * schemes, classifications and factor attributes, or only one factor attribute when the
 * `saveOnlyFactorAttribute` system property is set. The `start` field is shared between `process`
 * and `persist(context)` so that the latter can report total duration.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.parser.ConnectionFailedException;
import com.teltavo.datapump.parser.DbModelData;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Command to import factor risk model data.
 */
public class FactorRiskModelImporterCommand extends AbstractTeltavoDataImporterCommand
{

    private static final Logger LOG = Logger.getLogger(FactorRiskModelImporterCommand.class);
    private final FactorRiskModelImporterParameters params;
    /**
     * These suffixes are appended to the model name to form map keys. For model "M", the scheme
     * key is "M.Common Factors" and the parent keys are "M.Industry", "M.Currency" and
     * "M.Country", whose children become the sparse attribute names.
     */
    private static final String COMMON_FACTORS_SUFFIX = ".Common Factors";
    private static final String INDUSTRY_SUFFIX = ".Industry";
    private static final String CURRENCY_SUFFIX = ".Currency";
    private static final String COUNTRY_SUFFIX = ".Country";
    /**
     * Set at construction and set again at the start of `process`. `persist(context)` subtracts it
     * from the current time to report total duration.
     */
    private long start = System.currentTimeMillis();

    /**
     * Creates Importer command object with given params and command name
     * 
     * @param name : Name of the Factor Risk model importer
     * @param dataController : Data controller
     * @param params : FactorRiskModelImporterParameters object
     */
    public FactorRiskModelImporterCommand(String name, IDataController dataController,
            FactorRiskModelImporterParameters params)
    {
        // The nano-time suffix makes the first argument differ between instances, while the
        // caller's name is passed separately.
        super("FactorRiskModelImporter-" + System.nanoTime(), name, dataController, params);
        this.params = params;
    }

    @Override
    public String getPurposeMessage()
    {
        return "Factor risk model importer for date:" + params.getDate() + ".";
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {
        super.validateAbstract(context);

        // Every problem found here is only a warning, so the command can still run. A missing file
        // is recorded later as MISSING by `process`.
        if (params.getFactorRiskModels() != null && !params.getFactorRiskModels().isEmpty())
        {
            for (String model : params.getFactorRiskModels())
            {
                if (!TeltavoDataType.MODEL.fileExists(params.getDataPath(), model, params.getDate()))
                {
                    String message = "Factor risk model file for date:" + params.getDate() + " not found. File path:" +
                            TeltavoDataType.MODEL.getFilePath(params.getDataPath(), model, params.getDate()) + ".";
                    LOG.warn(message);
                    broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
                }
            }
        }
        else
        {
            broadcastEvent(eventFactory.getValidationWarningEvent(null,
                    "Must set at least one factor risk model."));
        }
    }

    @Override
    protected boolean preProcess(ImporterCommandContext context)
    {
        // nothing to do - file validation performed during command validation
        return true;
    }

    @Override
    protected boolean process(ImporterCommandContext context)
    {
        // Resetting here means the reported total excludes any time between construction and
        // processing.
        start = System.currentTimeMillis();

        for (String model : params.getFactorRiskModels())
        {
            // Cancellation is checked before each model. Returning false stops the loop, and
            // models saved in earlier iterations stay saved.
            if (isCancelled())
            {
                broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
                return false;
            }

            String message = "Parsing risk model:" + model + " for date:" + params.getDate() + ".";
            LOG.info(message);
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));

            // Existence is checked again because validation only warned and did not stop the
            // command.
            if (TeltavoDataType.MODEL.fileExists(params.getDataPath(), model, params.getDate()))
            {
                // Only `ConnectionFailedException` is caught here. When `persist` returns false
                // (cancelled or `DataException`), no summary item at all is recorded for this
                // model.
                try {
                    // parse risk model
                    DbModelData modelParser = new DbModelData(params.getDataPath(), model, params.getDate());
                    // save risk model, then add success summary file item if it was saved.
                    if (persist(modelParser))
                    {
                        result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), model, TeltavoDataType.MODEL.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.SUCCESS));
                    }
                } catch (ConnectionFailedException e) {
                    // A connection failure while opening the model file is reported as CORRUPT,
                    // and the loop moves on to the next model.
                    message = "Unable to make database connection for file:" + TeltavoDataType.MODEL.getFilePath(params.getDataPath(), model, params.getDate()) + ". File may be corrupt, check size/contents?";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), model, TeltavoDataType.MODEL.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.CORRUPT));
                }
            }
            else
            {
                message = "File not found:" + TeltavoDataType.MODEL.getFilePath(params.getDataPath(), model, params.getDate()) + ".";
                LOG.warn(message);
                broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
                // Add missing file summary file item.
                result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), model, TeltavoDataType.MODEL.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.MISSING));
            }
        }

        // Returns true even when files were missing, corrupt or failed to save. Per-model outcomes
        // are carried only by the summary items and events.
        return true;
    }

    @Override
    protected boolean persist(ImporterCommandContext context)
    {
        // This override saves nothing, because each model was already saved by the private
        // `persist` during `process`. It only reports the time elapsed since `start`.
        long end = System.currentTimeMillis();
        String message = "Completed processing risk models from directory: " + params.getDataPath() + " for date:" + params.getDate() +
                " (total duration:" + ImporterUtil.millisToString(end - start) + ").";
        broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
        LOG.info(message);
        return true;
    }

    /**
     * Persists the parsed factor risk model data
     * 
     * @param modelData DbModelData object
     * @return true / false
     */
    private boolean persist(DbModelData modelData)
    {
        // If cancelled, nothing for this model is saved. The caller records no success for a false
        // result, and the next loop iteration sees the cancellation.
        if (isCancelled())
        {
            broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
            return false;
        }

        long modelStartTime = System.currentTimeMillis();
        String modelName = modelData.getFactorRiskModel().getName();

        String message = "Saving risk model:" + modelName + " for date:" + modelData.getDate() + ".";
        LOG.info(message);
        broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));

        // Sparse names are derived from the parsed classification schemes before anything is
        // saved. They are passed to both `saveFactorRiskModel` calls below.
        Set<String> sparseAttributesNames = getSparseAttributesNames
                (modelData.getClassificationSchemes(), modelName);

        try
        {
            FactorRiskModel frm = modelData.getFactorRiskModel();

            // system property selects whether to save only a single factor attribute
            String targetAttributeName = System.getProperty("saveOnlyFactorAttribute");

            // The property is read once per model. Both null and the empty string select the full
            // save.
            if (Strings.isNullOrEmpty(targetAttributeName))
            {
                // save model and all components of the model
                // an existing model is saved using the encryption setting it already has
                EncryptionType existingEncryption = dataController.isFactorRiskModelEncrypted(frm.getName());
                // Only the attribute values are kept; their map keys are dropped. The set also
                // collapses entries that are equal.
                Set<Attribute<?>> frmAttributes = Sets.newHashSet(modelData.getAttributes().values());

                // A model already stored keeps its stored encryption, and the encryption parameter
                // is ignored for it.
                if (existingEncryption != null)
                {
                    // save model using encryption it already has
                    message = "Model already exists, will be saved with same encryption level it already has: " + existingEncryption.getName() + ".";
                    LOG.info(message);
                    broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
                    dataController.saveFactorRiskModel(frm, frmAttributes, existingEncryption, sparseAttributesNames);
                }
                else
                {
                    message = "Model does not already exist, using encryption setting from parameter:" + params.getEncryptionTypeName() + ".";
                    LOG.debug(message);
                    broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));              
                    // The parameters already default to HIDE_VALUE, so this only covers a name
                    // explicitly set to null. Writing the default back into `params` means later
                    // models in the same run skip this branch.
                    if (params.getEncryptionTypeName() == null)
                    {
                        message = "Model encryption type not specified, default of HIDE_VALUE will be used.";
                        LOG.info(message);
                        broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
                        params.setEncryptionTypeName(EncryptionType.HIDE_VALUE.getName());
                    }
                    LOG.info("   saving model using encryption:" + params.getEncryptionTypeName());
                    EncryptionType encryption = EncryptionType.fromName(params.getEncryptionTypeName());
                    dataController.saveFactorRiskModel(frm, frmAttributes, encryption, sparseAttributesNames);
                }

                // Saves run in a fixed order: model, then schemes, classifications and factor
                // attributes. A `DataException` part way through returns false without undoing the
                // saves already made in this method.
                for (ClassificationScheme scheme : modelData.getClassificationSchemes().values())
                {
                    broadcastEvent(eventFactory.getGeneralInfoEvent(null, "Saving classification scheme (as part of risk model):" +
                            scheme.getName() + " for date:" + modelData.getDate() + "."));
                    dataController.saveClassificationScheme(scheme);
                }

                for (Classification classification : modelData.getClassifications().values())
                {
                    broadcastEvent(eventFactory.getGeneralInfoEvent(null, "Saving classification (as part of risk model):" +
                            classification.getName() + " for date:" + modelData.getDate() + "."));
                    dataController.saveClassification(classification);
                }

                for (FactorAttribute factorAttribute : modelData.getFactorAttributes().values())
                {
                    broadcastEvent(eventFactory.getGeneralInfoEvent(null, "Saving factor attribute (as part of risk model):" +
                            factorAttribute.getName() + " for date:" + modelData.getDate() + "."));
                    dataController.saveFactorAttribute(factorAttribute);
                }
            }
            else
            {
                // save only the one factor attribute
                FactorAttribute att = modelData.getFactorAttributes().get(frm.getName() + "." + targetAttributeName);

                // The lookup key is the model name, a dot and the property value. For example,
                // model "M" with property "Beta" looks up "M.Beta". In this mode the model,
                // schemes and classifications are not saved.
                if (att != null)
                {
                    message = "Saving factor attribute (as addition to risk model):" + att.getName() +
                            " for date:" + modelData.getDate();
                    LOG.info(message);
                    broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
                    dataController.saveFactorAttribute(att);
                }
                else
                {
                    // A missing attribute is only a warning. The method still returns true, so the
                    // caller records SUCCESS for the file.
                    message = "Can not find factor attribute: " + targetAttributeName + " in model: " + frm.getName();
                    LOG.warn(message);
                    broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
                }
            }
        }
        catch (DataException e)
        {
            // Any `DataException` from the saves above ends up here. Returning false tells
            // `process` not to add a success summary item.
            message = "Error saving factor risk model data:"
                    + e.getLocalizedMessage() + ".";
            LOG.error(message);
            broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            return false;
        }

        // This duration covers only this model's save, separate from the command-wide total
        // measured from `start`.
        long modelEndTime = System.currentTimeMillis();

        message = "Completed saving risk model:" + modelName + " for date:" + modelData.getDate() +
                " (duration: " + ImporterUtil.millisToString(modelEndTime - modelStartTime) + ").";
        LOG.info(message);
        broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
        return true;
    }

    /**
     * Generates set of names of sparse factor attributes
     * 
     * @param classificationSchemes
     * @param modelName
     * @return {@link Set<String>} of all sparse attribute names.
     */
    private Set<String> getSparseAttributesNames(Map<String,ClassificationScheme> classificationSchemes,
            String modelName)
    {
        // The Common Factors scheme is looked up by model name, and its first-level
        // parent-to-children map is built. The children under the Industry, Currency and Country
        // parents are collected.
        final ClassificationScheme classificationScheme =
                classificationSchemes.get(modelName + COMMON_FACTORS_SUFFIX);
        final Multimap<String, String> classificationMap = ClassificationUtils.getFirstLevelParentToChildrenMap(classificationScheme, null);

        final Set<String> sparseAttributeNames = Sets.newHashSet();
        // `Multimap.get` returns an empty collection for an absent key, so a missing parent adds
        // nothing. The `HashSet` drops names listed under more than one parent.
        sparseAttributeNames.addAll(classificationMap.get(modelName + INDUSTRY_SUFFIX));
        sparseAttributeNames.addAll(classificationMap.get(modelName + CURRENCY_SUFFIX));
        sparseAttributeNames.addAll(classificationMap.get(modelName + COUNTRY_SUFFIX));

        return sparseAttributeNames;
    }

    /**
     * Nothing remains after saving, so the step always succeeds.
     */
    @Override
    protected boolean postPersist(ImporterCommandContext context)
    {
        // nothing to do
        return true;
    }

}
