package com.teltavo.ati.analytics.portfolio;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;

import java.util.Set;

/**
 * A typeref for Analytic&lt;AbstractPortfolio, Set&lt;Asset&gt;&gt;
 * 
 */
public interface PortfolioAnalytic extends Analytic<AbstractPortfolio, Set<Asset>>
{
}
