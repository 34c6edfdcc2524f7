package com.teltavo.datacontroller;

import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.reportgenerator.testutil.service.DataControllerMock;
import com.teltavo.reportgenerator.testutil.service.PortfolioControllerMock;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * An {@link IDataController} that keeps its data in memory: what is saved through it is what its
 * getters return. It backs assets, currencies, attributes, currency and factor attributes,
 * portfolios, classification schemes and classifications, factor risk models and tasks with the
 * in-memory stores of {@link DataControllerMock}; every other operation answers unsupported.
 */
public class InMemoryDataController extends DataControllerMock {

    /**
     * Portfolios have a store of their own that starts empty; the portfolio store of
     * DataControllerMock starts with sample portfolios.
     */
    private final PortfolioControllerMock portfolios = new PortfolioControllerMock(
            Collections.<AbstractPortfolio> emptyList());

    @Override
    public void saveCurrencySet(Set<? extends Currency> entities) {
        for (Currency currency : entities) {
            saveCurrency(currency);
        }
    }

    /**
     * The restriction is applied to a copy, so the stored attribute keeps all its assets.
     */
    @Override
    public Attribute<?> getAttribute(String name, LocalDate date, Set<Asset> restrictSet) {
        Attribute<?> attribute = getAttribute(name, date);
        if (attribute == null || restrictSet == null) {
            return attribute;
        }
        Attribute<?> restricted = attribute.makeCopy();
        SortedSet<Asset> otherAssets = restricted.getAssets();
        otherAssets.removeAll(restrictSet);
        restricted.removeAll(otherAssets);
        return restricted;
    }

    /**
     * The exposures of the factor in the model saved under this name and date; null when there is
     * no such model or the model has no such factor.
     */
    @Override
    public Attribute<Double> getFactorExposure(String frmName, String factorName, LocalDate date) {
        FactorRiskModel frm = getFactorRiskModel(frmName, date);
        if (frm == null || !frm.getFactorNames().contains(factorName)) {
            return null;
        }
        return frm.getFactorByName(factorName);
    }

    @Override
    public void savePortfolio(AbstractPortfolio portfolio) {
        portfolios.savePortfolio(portfolio);
    }

    @Override
    public void savePortfolioSet(Set<? extends AbstractPortfolio> portfolioSet) {
        portfolios.savePortfolioSet(portfolioSet);
    }

    @Override
    public AbstractPortfolio getPortfolio(AbstractPortfolio portfolio) {
        return portfolios.getPortfolio(portfolio);
    }

    @Override
    public AbstractPortfolio getPortfolio(String name, LocalDate date) {
        return portfolios.getPortfolio(name, date);
    }

    @Override
    public SortedSet<LocalDate> getPortfolioDates(String name, LocalDate startDate, LocalDate endDate) {
        return portfolios.getPortfolioDates(name, startDate, endDate);
    }

    @Override
    public SortedSet<AbstractPortfolio> getPortfolioHeaders(String name, LocalDate startDate, LocalDate endDate) {
        return portfolios.getPortfolioHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<String> getPortfolioNames() {
        return portfolios.getPortfolioNames();
    }

    @Override
    public boolean portfolioExists(String name) {
        return portfolios.portfolioExists(name);
    }

    @Override
    public void deletePortfolio(String name, LocalDate date) {
        portfolios.deletePortfolio(name, date);
    }

    @Override
    public void deletePortfolios(String name) {
        portfolios.deletePortfolios(name);
    }
}
