/*
 * Works out the two paths needed to launch the Python side of the tool, both relative to the
 * working directory. The interpreter is the bundled one under ./lib/python if it exists and is
 * executable, otherwise its bare name. The script is the test or production program under
 * ./lib/rmm, chosen by testing mode.
 */
package com.teltavo.rmm.util;

import com.teltavo.rmm.command.AbstractRMMCommand;

import java.io.File;

import org.apache.log4j.Logger;

public final class PathBuilder {
  private static final Logger LOG = Logger.getLogger(PathBuilder.class);

  private static final String RMM_HOME = "." + File.separatorChar + "lib" + File.separatorChar + "rmm";
  private static final String RMM_PY_HOME = "." + File.separatorChar + "lib" + File.separatorChar + "python";
  private static final String RMM_TEST_PROGRAM_NAME = "rmm_test.py";
  private static final String RMM_UX_EXECUTABLE_NAME = "python";
  private static final String RMM_WIN_EXECUTABLE_NAME = "python.exe";
  private static final String RMM_PROD_PROGRAM_NAME = "rmm.py";

  private PathBuilder() {

  }

  public static String buildExecutablePath() {
    String path = RMM_PY_HOME;
    // Only an os.name containing "Linux" selects the bare name; every other platform gets the .exe
    // name.
    String exeForThisPlatform = (System.getProperty("os.name").contains("Linux")) ? RMM_UX_EXECUTABLE_NAME : RMM_WIN_EXECUTABLE_NAME;
    path = path + File.separatorChar + exeForThisPlatform;
    File f = new File(path);

    if (!f.exists() || !f.canExecute()) {
      // It might be on the system path.
      LOG.info("Could not find python executable at " + f.getAbsolutePath() + ". Assuming it is on the system path, then.");
      // A bare name with no directory is left for the process launcher to look up on the system
      // path.
      path = exeForThisPlatform;
    }

    return path;
  }

  public static String buildProgramName() {
    // For example, on Linux in testing mode this yields ./lib/rmm/rmm_test.py.
    return RMM_HOME + File.separatorChar + (AbstractRMMCommand.isTestingMode() ? RMM_TEST_PROGRAM_NAME : RMM_PROD_PROGRAM_NAME);
  }

}
