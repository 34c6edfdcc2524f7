package com.teltavo.model.compute;

/**
 * Decides what to do with the errors a computation collected (for example the assets left out
 * of a normalized portfolio for lack of a price).
 */
public interface ErrorHandler {

    void handleError(ComputationError error);
}
