package com.teltavo.model.compute;

import java.util.List;

/**
 * The errors one computation collected, handed to an {@link ErrorHandler} in one piece.
 */
public class ComputationError {

    private final List<RuntimeException> errors;

    public ComputationError(List<RuntimeException> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(errors.size()).append(" error(s) in computation");
        for(RuntimeException e : errors) {
            buf.append("; ").append(e.getMessage());
        }
        return buf.toString();
    }
}
