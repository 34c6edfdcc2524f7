package com.teltavo.model.compute;

import org.apache.log4j.Logger;

/**
 * The error handlers the model offers. The lenient one logs the errors and lets the computation
 * go on with what it could compute.
 */
public final class DefaultErrorHandler implements ErrorHandler {
    private static final Logger LOG = Logger.getLogger(DefaultErrorHandler.class);

    private static final DefaultErrorHandler LENIENT = new DefaultErrorHandler();

    private DefaultErrorHandler() {
    }

    public static ErrorHandler getLenientErrorHandler() {
        return LENIENT;
    }

    @Override
    public void handleError(ComputationError error) {
        LOG.warn(error.toString());
    }
}
