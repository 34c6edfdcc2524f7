package com.teltavo.datacontroller;

import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.reportgenerator.testutil.service.DataControllerMock;
import com.teltavo.reportgenerator.testutil.service.PortfolioControllerMock;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * An {@link IDataController} that keeps its data in memory: what is saved through it is what its
 * getters return. It backs assets, currencies, attributes, currency and factor attributes,
 * portfolios, classification schemes and classifications, factor risk models and tasks with the
 * in-memory stores of {@link DataControllerMock}, and corporate actions with a store of its own;
 * every other operation answers unsupported.
 */
public class InMemoryDataController extends DataControllerMock {

    /**
     * Portfolios have a store of their own that starts empty; the portfolio store of
     * DataControllerMock starts with sample portfolios.
     */
    private final PortfolioControllerMock portfolios = new PortfolioControllerMock(
            Collections.<AbstractPortfolio> emptyList());

    private final Table<Asset, LocalDate, Set<CorporateAction>> corporateActions = HashBasedTable.create();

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
     * The attributes saved under these names and date, each restricted as by
     * {@link #getAttribute(String, LocalDate, Set)}; names not saved are left out.
     */
    @Override
    public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date, Set<Asset> restrictSet) {
        Set<Attribute<?>> attributes = new HashSet<Attribute<?>>();
        for (String name : names) {
            Attribute<?> attribute = getAttribute(name, date, restrictSet);
            if (attribute != null) {
                attributes.add(attribute);
            }
        }
        return attributes;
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

    /**
     * The actions replace those saved before for the asset and date, as in the database; the
     * encrypted flag concerns storage only.
     */
    @Override
    public void saveCorporateActions(Asset asset, LocalDate date, Set<CorporateAction> actions, boolean encrypted) {
        corporateActions.put(asset, date, Sets.newHashSet(actions));
    }

    /**
     * The actions of the given assets dated from startDate to endDate, both included.
     */
    @Override
    public Set<CorporateAction> getCorporateActions(Set<Asset> assets, LocalDate startDate, LocalDate endDate) {
        Set<CorporateAction> actions = Sets.newHashSet();
        for (Asset asset : assets) {
            for (Map.Entry<LocalDate, Set<CorporateAction>> entry : corporateActions.row(asset).entrySet()) {
                if (!entry.getKey().isBefore(startDate) && !entry.getKey().isAfter(endDate)) {
                    actions.addAll(entry.getValue());
                }
            }
        }
        return actions;
    }

    /**
     * Portfolios are saved without a user here, so the holdings attribute is named as the
     * portfolio (see PortfolioManager.getHoldingsAttributeName); null when no portfolio has that
     * name.
     */
    @Override
    public String getHoldingsAttributeNameForPortfolio(String portfolioName) {
        return portfolioExists(portfolioName) ? portfolioName : null;
    }

    /**
     * No attribute time series (such as a portfolio's own returns) are kept here, so there is none
     * to find.
     */
    @Override
    public AttributeTimeSeriesMetadata<?> getAttributeTimeSeriesMetadata(String name, String attributeName) {
        return null;
    }
}
