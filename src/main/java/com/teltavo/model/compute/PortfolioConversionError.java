/*
 * Ties the errors collected for one portfolio to that portfolio, so its text names the portfolio
 * before the error count and messages.
 */
package com.teltavo.model.compute;

import com.teltavo.model.account.AbstractPortfolio;

import java.util.List;

/**
 * The errors met while valuing or normalizing one portfolio.
 */
public class PortfolioConversionError extends ComputationError {

    private final AbstractPortfolio portfolio;

    public PortfolioConversionError(AbstractPortfolio portfolio, List<RuntimeException> errors) {
        super(errors);
        this.portfolio = portfolio;
    }

    @Override
    public String toString() {
        // Two errors give "portfolio P: 2 error(s) in computation; m1; m2".
        return "portfolio " + portfolio.getName() + ": " + super.toString();
    }
}
