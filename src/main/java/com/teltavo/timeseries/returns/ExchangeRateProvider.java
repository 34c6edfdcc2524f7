package com.teltavo.timeseries.returns;

import au.com.bytecode.opencsv.CSVReader;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Supplies exchange rates from the data controller. It fills in rates for currencies replaced
 * under the convergence table.
 */
public class ExchangeRateProvider {

	private static final Logger LOG = Logger
			.getLogger(ExchangeRateProvider.class);
	private final Set<CurrencyConvergence> currencyConSet = Sets.newHashSetWithExpectedSize(50);
	private final String fxAttributeName = "Exchange Rate";
	private final IDataController dc;
	
	public ExchangeRateProvider(IDataController dc) {
		this.dc = dc;
		try {
			// The convergence table is loaded once. A read failure makes construction fail; a
			// missing resource throws IllegalArgumentException.
			populateCurrencyConvergeInformation();
		} catch (IOException e) {
			LOG.warn("Cannot open currency convergence File not found, continuing!");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Throws NullPointerException if rates are missing on either date.
	 */
	public CurrencyAttribute getExchangeRatePeriodReturns(LocalDate startDate, LocalDate endDate, Currency baseCurrency) {
		CurrencyAttribute start = Preconditions.checkNotNull(getExchangeRates(startDate),
				String.format("Cannot find exchange rate attribute [%s] for [%s]", fxAttributeName, startDate));

		CurrencyAttribute end = Preconditions.checkNotNull(getExchangeRates(endDate),
				String.format("Cannot find exchange rate attribute [%s] for [%s]", fxAttributeName, endDate));

		return createExRateReturnCurrencyAttribute(baseCurrency, start, end);
	}

	
	/**
	 * Looks up the Currency Attribute containing the Exchange Rates for this
	 * {@link LocalDate} from the {@link IDataController}
	 *
	 * @param date
	 * @return The CurrencyAttribute containing exchange rates.
	 */
	public CurrencyAttribute getExchangeRates(LocalDate date) {

		CurrencyAttribute cattr = dc.getCurrencyAttribute(fxAttributeName, date);
		if (cattr == null)
			return null;

		// From the convergence date on, a missing old rate is derived as new / factor. Up to that
		// date, a missing new rate is derived as old * factor. With factor 2 and a new rate of 4,
		// the old rate is 2. Derived rates are put into the attribute returned by the data
		// controller.
		for (CurrencyConvergence cc : currencyConSet) {
			Currency oldISO = cc.getOldCurrency();
			Currency newISO = cc.getNewCurrency();
			double rate = cc.getFactor();
			LocalDate cDate = cc.getDate();
			Double ocValue = cattr.get(oldISO);
			Double ncValue = cattr.get(newISO);
			if (ocValue == null && !date.isBefore(cDate)
					&& ncValue != null)
				cattr.put(oldISO, ncValue / rate);
			if (ncValue == null && !date.isAfter(cDate)
					&& ocValue != null)
				cattr.put(newISO, ocValue * rate);
		}
		return cattr;
	}

	private void populateCurrencyConvergeInformation() throws IOException {
		InputStream convFile = getClass().getClassLoader().getResourceAsStream("currencyConv/currencies_convergence.csv");
		Preconditions.checkArgument(convFile != null,"currencies_convergence file not found!!");
		final CSVReader reader = new CSVReader(new InputStreamReader(convFile));
		List<String[]> allInfo = reader.readAll();
		// The first row is a header, so an empty file throws here. The columns are old currency,
		// new currency, factor and ISO date.
		allInfo.remove(0); // header in the file
		for (String[] info : allInfo) {
			currencyConSet.add(new CurrencyConvergence(info[0],
					info[1], Double.parseDouble(info[2]),
					new LocalDate(info[3]))); // old, new,
			// factor,
			// date
		}
		reader.close();
	}
	
	/**
	 * Creates a CurrencyAttribute of each Currency's return for the period between the given exchange rates
	 *
	 * @param baseCurrency
	 * @param start
	 * @param end
	 * @return CurrencyAttribute - Currency to its return from start date to end date
	 */
	private CurrencyAttribute createExRateReturnCurrencyAttribute(Currency baseCurrency, CurrencyAttribute start, CurrencyAttribute end) {
		// A base currency is required, and both attributes must be tagged as exchange rates.
		Preconditions.checkNotNull(baseCurrency, "BaseCurrency  must not be null!");
		Preconditions.checkArgument(start.getTags().contains(Tag.EXCHANGE_RATES),
				start.getName() + " is not tagged as exchange rate!");
		Preconditions.checkArgument(end.getTags().contains(Tag.EXCHANGE_RATES), end.getName()
				+ " is not tagged as exchange rate!");

		Map<Currency, Double> m = calculateExchangeRateReturns(baseCurrency, start, end);
		LocalDate startDate = start.getDate();
		LocalDate endDate = end.getDate();

		return new CurrencyAttribute(start.getName() + " Period Return",
				"Exchange Rates returns from " + startDate + " to " + endDate, startDate, m, null);
	}

	/**
	 * Calculates the exchange rate return of every currency present in the start currency attribute,
	 * using 0 where rates on start date or end date are missing
	 * @param baseCurrency
	 * @param exchangeRatesStart
	 * @param exchangeRatesEnd
	 * @return
	 */
	private Map<Currency, Double> calculateExchangeRateReturns(Currency baseCurrency,
			CurrencyAttribute exchangeRatesStart, CurrencyAttribute exchangeRatesEnd) {
		Map<Currency, Double> m = new TreeMap<Currency, Double>();
		// Only currencies present on the start date are covered. A missing return is stored as 0
		// rather than omitted.
		for (Currency c : exchangeRatesStart.keySet()) {
			Double exchangeRateReturn = getExchangeRateReturn(baseCurrency, c, exchangeRatesStart, exchangeRatesEnd);
			if (exchangeRateReturn != null) {
				m.put(c, exchangeRateReturn);
			} else {
				LOG.warn(String.format("Currency return for %s is missing for period %s to %s, assuming 0%%",
						c.getID(), exchangeRatesStart.getDate(), exchangeRatesEnd.getDate()));
				m.put(c, 0.0);
			}

		}
		return m;
	}
	
	/**
	 * Calculates return of exRate for the period from start date to end date
	 * @param baseCurrency
	 * @param target
	 * @param start
	 * @param end
	 * @return
	 */
	public Double getExchangeRateReturn(Currency baseCurrency, Currency target, CurrencyAttribute start, CurrencyAttribute end) {

		LOG.debug("Calculating exchange rate return for " + baseCurrency.getID() + " target " + target.getID());
		// Returns null if any of the four rates is missing.
		if (!end.containsKey(target) || !start.containsKey(target) || !end.containsKey(baseCurrency)
				|| !start.containsKey(baseCurrency))
			return null;
		// Both rates are taken relative to the base currency. A ratio of 1.25 at the start and 1.5
		// at the end gives a return of 0.2.
		double c1 = start.get(target) / start.get(baseCurrency);
		double c2 = end.get(target) / end.get(baseCurrency);

		return (c2 / c1) - 1;
	}
	
	private static class CurrencyConvergence{
		
		private final String oldCurrency;
		private final String newCurrency;
		private final double factor;
		private final LocalDate date;
		
		/**
		 * Constructor
		 * 
		 * @param oldCurrency
		 * @param newCurrency
		 * @param factor
		 * @param date
		 */
		public CurrencyConvergence(String oldCurrency, String newCurrency, double factor, LocalDate date) {
			super();
			this.newCurrency = newCurrency;
			this.oldCurrency = oldCurrency;
			this.factor = factor;
			this.date = date;
		}
		
		public Currency getOldCurrency() {
			return new Currency(oldCurrency, "");
		}
		public Currency getNewCurrency() {
			return new Currency(newCurrency, "");
		}
		public double getFactor() {
			return factor;
		}
		public LocalDate getDate() {
			return date;
		}	
	}
}
