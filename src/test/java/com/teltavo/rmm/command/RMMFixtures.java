package com.teltavo.rmm.command;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.processlauncher.IExternalProcessLauncher;
import com.teltavo.processlauncher.utils.RMMErrorEventMatcher;
import com.teltavo.testutil.TestDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * What the run tests share: the engine stand-in (stubs/rmm/rmm.py) installed under a folder as a run
 * expects it beside the program, lib/rmm/rmm.py and lib/python/python (python3), and run commands
 * that find it there (the run's ./lib paths are relative to the working directory, which a test
 * cannot change); the run's parameters; the test database with a task and models.
 */
final class RMMFixtures {

    private RMMFixtures() {}

    static File install(File root) throws IOException {
        File rmm = new File(root, "lib/rmm/rmm.py");
        File python = new File(root, "lib/python/python");
        rmm.getParentFile().mkdirs();
        python.getParentFile().mkdirs();
        Files.createSymbolicLink(rmm.toPath(), new File(System.getProperty("basedir", "."), "stubs/rmm/rmm.py").getAbsoluteFile().toPath());
        Files.write(python.toPath(), "#!/bin/sh\nexec python3 \"$@\"\n".getBytes(StandardCharsets.US_ASCII));
        python.setExecutable(true);
        return root;
    }

    /** The run command as RMMRunner makes it, its engine command line taken from under root. */
    static RMMRunCommand runCommand(final File root, TaskInstance instance, BaseRMMCommandParameters params, IEventObserver<Void> observer) {
        return new RMMRunCommand("RMMRunCommand", instance, params, TestDatabase.dataSourceProperties(), observer) {
            @Override
            IExternalProcessLauncher createProcessLauncher(String name, String taskName, CommandLine cmdLine, String tempDirName, int ticks, RMMErrorEventMatcher matcher) {
                String[] arguments = cmdLine.getArguments();
                // the program ./lib/rmm/rmm.py, then its flags and file names
                arguments[0] = new File(root, arguments[0]).getPath();
                CommandLine rooted = new CommandLine(new File(root, "lib/python/python")).addArguments(arguments, false);
                rooted.setSubstitutionMap(cmdLine.getSubstitutionMap());
                return super.createProcessLauncher(name, taskName, rooted, tempDirName, ticks, matcher);
            }
        };
    }

    /** A fundamental model of the named style factors; half-lives and history windows of 21 days. */
    static RMMCommandFundamentalModelParameters params(String historyStyle, LocalDate start, LocalDate end, String... factors) {
        RMMCommandFundamentalModelParameters params = new RMMCommandFundamentalModelParameters();
        params.setBaseRiskModelName("BASE");
        params.setCustomRiskModelName("CUSTOM");
        params.setHistoryStyle(historyStyle);
        params.setStartDate(start);
        params.setEndDate(end);
        params.setTeltavoStyleFactors(Arrays.asList(factors));
        params.setFactorVolatilitiesHalfLifeDays(21);
        params.setFactorVolatilitiesReturnHistoryMinDays(21);
        params.setFactorVolatilitiesReturnHistoryMaxDays(21);
        params.setFactorCorrelationsHalfLifeDays(21);
        params.setFactorCorrelationsReturnHistoryMinDays(21);
        params.setFactorCorrelationsReturnHistoryMaxDays(21);
        params.setSpecificRiskHalfLifeDays(21);
        params.setSpecificRiskReturnHistoryMinDays(21);
        params.setSpecificRiskReturnHistoryMaxDays(21);
        return params;
    }

    static IDataController resetDatabase() throws Exception {
        TestDatabase.resetSchema();
        // as the run commands make theirs: tasks belong to the database user
        return DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), TestDatabase.USER, TestDatabase.PASS);
    }

    static TaskInstance savedInstance(IDataController db) {
        Task task = new Task("Custom", TaskType.RISK_MODEL_MACHINE);
        db.saveTask(task);
        TaskInstance instance = new TaskInstance(task, new DateTime(2013, 7, 8, 0, 0));
        db.saveTaskInstance(instance);
        return instance;
    }

    /** A one-factor model (Size) of one asset (IBM) on the date, the factor's variance given. */
    static void saveModel(IDataController db, String name, LocalDate date, double variance) {
        Asset ibm = AssetFactory.getSimpleAsset("IBM");
        Attribute<Double> specific = Attribute.getDoubleInstance(name + ".Specific Risk", "specific risk", date, UnitType.NUMBER);
        specific.put(ibm, 0.2);
        Attribute<Double> exposure = Attribute.getDoubleInstance(name + ".Size", "size", date, UnitType.NUMBER);
        exposure.put(ibm, 1.5);
        db.saveFactorRiskModel(new FactorRiskModel(name, name + " model", date, specific, ImmutableList.of(exposure),
                new Array2DRowRealMatrix(new double[][] {{variance}}), CurrencyFactory.getCurrency("USD", "US Dollar"),
                ImmutableSet.of(Tag.CUSTOM_FACTOR_RISK_MODEL)), EncryptionType.NONE);
    }
}
