package com.teltavo.analytics;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Implementation for Carino's Linking.
 * 
 */
public class CarinoLogLinker {
    private static final Logger LOG = Logger.getLogger(CarinoLogLinker.class);

    // Per-date linking weights; benchmark and active weights stay null without benchmark returns
    private final Map<LocalDate, Double> periodPortfolioWeights;
    private Map<LocalDate, Double> periodBenchmarkWeights = null;
    private Map<LocalDate, Double> periodActiveWeights = null;

    // Weights used to "un-scale" the linked value
    // Theses are valid regardless
    private final double scaleBackPortfolioWeight;
    private final double scaleBackBenchmarkWeight;
    private final double scaleBackActiveWeight;

    private final double linkingPeriodBMReturns;
    private final double linkingPeriodPFReturns;

    private final Map<LocalDate, Double> portfolioReturns;
    private final Map<LocalDate, Double> benchmarkReturns;

    /**
     * Create a Carino's Linker
     * 
     * @param portfolioReturns map from date to daily portfolio returns
     * @param benchmarkReturns map from date to daily benchmark returns (optional, set to null if not required)
     * @throws NullPointerException if the portfolioReturns are null
     * @throws IllegalArgumentException if returns are less than -1.0, or the dates of the portfolio and benchmark returns
     *         don't correspond to one another
     */
    public CarinoLogLinker(Map<LocalDate, Double> portfolioReturns, Map<LocalDate, Double> benchmarkReturns) {
        // Portfolio returns are required; benchmark returns may be null, which leaves the
        // benchmark and active weights null.
        Preconditions.checkNotNull(portfolioReturns, "portfolio returns cannot be null");
        
        // check benchmarkReturns
        if(benchmarkReturns != null) {
            // Only the sizes are compared here. Equal-sized maps with different dates pass this
            // check and are rejected by the checkArgument in the loop below.
            if(portfolioReturns.size() != benchmarkReturns.size()) {
                Set<LocalDate> returnDates = Sets.newHashSet(portfolioReturns.keySet());
                Set<LocalDate> bhDates = Sets.newHashSet(benchmarkReturns.keySet());

                Set<LocalDate> allDates = Sets.newHashSet(returnDates);
                allDates.addAll(bhDates);

                // find the intersection of dates, and subtract that from the union
                returnDates.retainAll(bhDates);
                allDates.removeAll(returnDates);

                LOG.debug("Dates of portfolio return and benchmark return differs" + allDates + "\n" + "pfReturn: " + portfolioReturns + "\n" + "bhReturn: "
                        + benchmarkReturns);
                throw new IllegalArgumentException("sizes of portfolio return and benchmark return do not match, cannot instantiate linker");
            } else {
                // We also record benchmark returns, which will b used while linking attributions
                periodBenchmarkWeights = new HashMap<LocalDate, Double>();
                periodActiveWeights = new HashMap<LocalDate, Double>();
                // ImmutableMap.copyOf throws NullPointerException on null keys or values, and
                // later changes to the caller's map do not affect the linker.
                this.benchmarkReturns = ImmutableMap.copyOf(benchmarkReturns);
            }
        } else {
            this.benchmarkReturns = null;
        }

        periodPortfolioWeights = new HashMap<LocalDate, Double>();
        this.portfolioReturns = ImmutableMap.copyOf(portfolioReturns);

        double cumulativePeriodPFReturns = 1.0;
        double cumulativePeriodBMReturns = 1.0;
        // The loop reads the caller's maps, not the copies. An empty map leaves both totals at 0
        // and every scale-back factor at 1.0.
        for(Map.Entry<LocalDate, Double> e : portfolioReturns.entrySet()) {
            LocalDate date = e.getKey();
            double pReturns = e.getValue();
            // Returns below -1.0 are only logged here. computeCarinoFactor then throws
            // IllegalArgumentException, so construction still fails, after the log line.
            if(pReturns < -1.0) {
                LOG.debug("See negative portflio return " + pReturns + " on " + Analytics.getDateString(date));
            }
            if(benchmarkReturns != null) {
                Double bReturns = benchmarkReturns.get(date);
                // Rejects equal-sized maps whose dates differ.
                Preconditions
                        .checkArgument(bReturns != null, "Benchmark Returns not found for date: " + date.toString()
                                + ", cannot compute active period linking weight");
                if(bReturns < -1.0) {
                    LOG.debug("See negative benchmark return " + bReturns + " on " + Analytics.getDateString(date));
                }
                periodActiveWeights.put(date, computeActiveCarinoFactor(pReturns, bReturns));
                periodBenchmarkWeights.put(date, computeCarinoFactor(bReturns));
                // Geometric compounding, e.g. 0.10 then -0.05 gives 1.10 * 0.95 = 1.045, a total
                // of 0.045. Without benchmark returns the product stays 1.0, so the benchmark
                // total is 0.
                cumulativePeriodBMReturns *= (1 + bReturns);
            }

            cumulativePeriodPFReturns *= (1 + pReturns);

            periodPortfolioWeights.put(date, computeCarinoFactor(pReturns));
        }
        this.linkingPeriodBMReturns = cumulativePeriodBMReturns - 1;
        this.linkingPeriodPFReturns = cumulativePeriodPFReturns - 1;

        // Period scale-back factor K = ln(1+R)/R, e.g. R = 0.045 gives 0.04402 / 0.045 = 0.978.
        // Every per-date factor is divided by K when linking.
        this.scaleBackPortfolioWeight = computeCarinoFactor(linkingPeriodPFReturns);
        this.scaleBackBenchmarkWeight = computeCarinoFactor(linkingPeriodBMReturns);
        this.scaleBackActiveWeight = computeActiveCarinoFactor(linkingPeriodPFReturns, linkingPeriodBMReturns);
    }

    /**
     * This helps in linking period values
     * 
     * @param date valid analytics date, a date in this constructor used for PortfolioType MANAGED or BENCHMARK is compulsory
     * @param type PortfolioType to which period values belong
     * @param values Map from keys to period values
     * @return Map from keys to period linked value
     * @throws IllegalArgumentException if the linker does not contain the corresponding date (BENCHMARK/ACTIVE) or PortfolioType is not matched
     */
    public Map<String, Double> linkPeriodValues(LocalDate date, PortfolioType type, Map<String, Double> values) {
        // An empty map returns early, before the type and date checks, so it never throws, even
        // for an uncovered date or a missing benchmark.
        if(values.isEmpty()) return new HashMap<String, Double>();

        // Must run before getScalingFactor, which would dereference a null benchmark or active
        // map.
        checkValidity(type);

        // Scale factor is k_t / K: the date's weight divided by the period scale-back weight.
        Double scaleFactor = getScalingFactor(date, type);
        if(scaleFactor == null) {
            throw new IllegalArgumentException(String.format("Linker does not cover %s", Analytics.getDateString(date)));
        }

        return Analytics.scale(values, scaleFactor);
    }

    /**
     * This helps in linking period value
     * 
     * @param date valid analytics date, a date in this constructor used for PortfolioType MANAGED or BENCHMARK is compulsory
     * @param type PortfolioType to which period value belong
     * @param value period value
     * @return linked value
     * @throws IllegalArgumentException if the linker does not contain the corresponding date (BENCHMARK/ACTIVE) or PortfolioType is not matched
     */
    public double linkPeriodValue(LocalDate date, PortfolioType type, double value) {
        checkValidity(type);

        Double scaleFactor = getScalingFactor(date, type);
        if(scaleFactor == null) {
            throw new IllegalArgumentException(String.format("Linker does not cover %s", Analytics.getDateString(date)));
        }

        return scaleFactor.doubleValue() * value;
    }

    /**
     * Returns null when the date is not covered; callers turn that into IllegalArgumentException.
     */
    private Double getScalingFactor(LocalDate date, PortfolioType type) {
        Double scaleFactor = null;
        switch(type) {
            case MANAGED:
                scaleFactor = periodPortfolioWeights.containsKey(date) ? periodPortfolioWeights.get(date).doubleValue()
                        / scaleBackPortfolioWeight : null;
                break;
            case BENCHMARK:
                scaleFactor = periodBenchmarkWeights.containsKey(date) ? periodBenchmarkWeights.get(date).doubleValue() / scaleBackBenchmarkWeight
                        : null;
                break;
            case ACTIVE:
                scaleFactor = periodActiveWeights.containsKey(date) ? periodActiveWeights.get(date).doubleValue() / scaleBackActiveWeight : null;
                break;
            default:
                throw new IllegalArgumentException("Unsupported PortfolioType " + type);
        }
        return scaleFactor;
    }

    /**
     * A null type throws NullPointerException here, since equals is called on it.
     */
    private void checkValidity(PortfolioType type) {
        // checks if benchmark weight wasn't calculated
        if(type.equals(PortfolioType.BENCHMARK) && periodBenchmarkWeights == null) throw new IllegalArgumentException(String.format("Linker does not have Benchmark Linking factors"));

        if(type.equals(PortfolioType.ACTIVE) && periodActiveWeights == null) throw new IllegalArgumentException(String.format("Linker does not have Active Linking factors"));
    }

    /**
     * Creates a smaller linker which can be used for subperiod valuation, built from the portfolio returns
     * and benchmark returns of the subperiod dates
     * 
     * @param subperiodDates Collection of dates which defines the subperiod
     * @return linker covering the subperiod
     * @throws IllegalArgumentException if the subperiod dates are not available for portfolio returns or benchmark returns
     */
    public CarinoLogLinker getSubperiodLinker(Collection<LocalDate> subperiodDates) {
        // The new linker compounds only the subperiod returns, so its totals and scale-back
        // factors differ from this one's. Duplicate dates collapse into one map entry.
        Map<LocalDate, Double> portfolioReturns = new HashMap<LocalDate, Double>();
        Map<LocalDate, Double> benchmarkReturns = null;

        for(LocalDate date : subperiodDates) {
            Double pReturns = this.portfolioReturns.get(date);
            if(pReturns == null) {
                throw new IllegalArgumentException("Requested subperiod dates is not available for portfolio returns");
            }
            portfolioReturns.put(date, pReturns);
        }

        if(this.benchmarkReturns != null) {
            benchmarkReturns = new HashMap<LocalDate, Double>();
            for(LocalDate date : subperiodDates) {
                Double bReturns = this.benchmarkReturns.get(date);
                if(bReturns == null) {
                    throw new IllegalArgumentException("Requested subperiod dates is not available for benchmark returns");
                }
                benchmarkReturns.put(date, bReturns);
            }
        }

        // A null benchmark map here gives a subperiod linker without benchmark or active factors,
        // matching this one.
        return new CarinoLogLinker(portfolioReturns, benchmarkReturns);
    }

    /**
     * Checks if the dates are covered by the log linker
     * 
     * @param subperiodDates Collection of dates
     * @return boolean which indicates whether the dates are covered by the log linker
     */
    public boolean isDatesCovered(Collection<LocalDate> subperiodDates) {
        return portfolioReturns.keySet().containsAll(subperiodDates);
    }

    /**
     * Checks if the date is covered by the log linker
     * 
     * @param date input date
     * @return boolean which indicates whether the dates are covered by the log linker
     */
    public boolean isDateCovered(LocalDate date) {
        return portfolioReturns.containsKey(date);
    }

    /**
     * Links the period attribute effect to a period effect
     * 
     * @param attrEffect map from date to period attribution effect
     * @param type PortfolioType of the attribution effect
     * @return period linked effect
     * @throws IllegalArgumentException if the Dates of portfolio attrEffect does not match with the dates of Linker or PortfolioType is not matched
     */
    public double linkAttributionEffect(Map<LocalDate, Double> attrEffect, PortfolioType type) {
        // Every date in attrEffect must be covered by the linker, but not every covered date must
        // appear. An empty map links to 0.0.
        checkValidity(type);
        double effect = 0.0;
        for(Map.Entry<LocalDate, Double> e : attrEffect.entrySet()) {
            LocalDate date = e.getKey();
            double periodEffect = e.getValue();

            Double weight = null;

            switch(type) {
                case MANAGED:
                    weight = periodPortfolioWeights.get(date);
                    break;
                case BENCHMARK:
                    weight = periodBenchmarkWeights.get(date);
                    break;
                case ACTIVE:
                    weight = periodActiveWeights.get(date);
                    break;
                default:
                    break;
            }

            Preconditions.checkArgument(weight != null, "Period Linking Weight not found for date: " + date.toString() + ", cannot link effect");

            // Linked effect is the sum of k_t * a_t divided by K. For example, weights 0.95 and
            // 1.02 with effects 0.01 and 0.02 sum to 0.0299, and 0.0299 / 0.978 = 0.0306.
            effect += weight * periodEffect;
        }

        switch(type) {
            case MANAGED:
                return effect / scaleBackPortfolioWeight;
            case BENCHMARK:
                return effect / scaleBackBenchmarkWeight;
            case ACTIVE:
                return effect / scaleBackActiveWeight;
            default:
                throw new IllegalArgumentException("Unexpected error: Cannot link attribution effect");
        }
    }

    /**
     * returns the total linked benchmark returns
     * 
     * @return total linked benchmark returns
     */
    public double getTotalBenchmarkReturns() {
        return linkingPeriodBMReturns;
    }

    /**
     * returns the total linked portfolio returns
     * 
     * @return total linked portfolio returns
     */
    public double getTotalPortfolioReturns() {
        return linkingPeriodPFReturns;
    }

    /**
     * returns the portfolio returns
     * 
     * @return portfolio returns
     */
    public Map<LocalDate, Double> getPortfolioReturns() {
        return portfolioReturns;
    }

    /**
     * returns the benchmark period returns
     * 
     * @return benchmark period returns
     */
    public Map<LocalDate, Double> getBenchmarkReturns() {
        return benchmarkReturns;
    }

    /**
     * returns the portfolio period linked value
     * 
     * @return portfolio period linked value
     */
    public double getLinkingPeriodPFReturns() {
        return linkingPeriodPFReturns;
    }

    /**
     * returns the benchmark period linked value
     * 
     * @return benchmark period linked value
     */
    public double getLinkingPeriodBMReturns() {
        return linkingPeriodBMReturns;
    }

    /**
     * Active factor is (ln(1+p) - ln(1+b)) / (p - b). A return of exactly -1.0 passes the check,
     * and log(0) is negative infinity.
     */
    static double computeActiveCarinoFactor(double portfolioReturn, double benchmarkReturn) {
        if(portfolioReturn < -1.0 || benchmarkReturn < -1.0) throw new IllegalArgumentException("Cannot compute Carino linking factor for negative returns below -1.0!");
        
        // Exact equality avoids 0/0 and uses the limit 1/(1+p), e.g. p = b = 0.02 gives 1/1.02 =
        // 0.980.
        if(portfolioReturn - benchmarkReturn == 0) {
            return 1 / (1 + portfolioReturn);
        } else {
            return ((StrictMath.log(1 + portfolioReturn) - StrictMath.log(1 + benchmarkReturn)) / (portfolioReturn - benchmarkReturn));
        }
    }

    /**
     * Factor is ln(1+r)/r, e.g. r = 0.10 gives 0.09531 / 0.10 = 0.953. At r = 0 it uses the limit
     * 1.0 to avoid 0/0.
     */
    static double computeCarinoFactor(double returns) {
        if(returns < -1.0) throw new IllegalArgumentException("Cannot compute Carino linking factor for negative returns below -1.0!");
            
        if(returns == 0.0) return 1.0;
        else return StrictMath.log(1 + returns) / returns;
    }
}
