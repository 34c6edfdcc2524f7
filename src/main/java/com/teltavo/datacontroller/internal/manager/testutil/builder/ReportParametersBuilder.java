/*
 * Builds ReportParameters for tests in two ways: chained with* setters that each write one value
 * and return the builder, or build(), which uses reflection to give every declared field of
 * ReportParameters a random value chosen by its type. Both paths change the single
 * ReportParameters held by the builder, which getReportParameters returns. build() overwrites
 * values set earlier, so with* calls meant to last must come after it. buildReportParameters gives
 * fixed sample values with no randomness.
 */
package com.teltavo.datacontroller.internal.manager.testutil.builder;

import com.teltavo.model.report.ReportParameters;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.joda.time.LocalDate;

/**
 * Utility class to help build random ReportParameters
 *
 */
public class ReportParametersBuilder {

    /**
     * Shared by all builders, so random values from different instances come from one sequence.
     */
    private static Random r = new Random();

    private static String[] base_currency = { "USD", "JPY", "GBK", "CAD" };

    private ReportParameters reportParameters;
    {
        // Each builder starts from its own new ReportParameters.
        reportParameters = new ReportParameters();
    }

    public ReportParametersBuilder withBenchmark(final String benchmark) {
        reportParameters.setBenchmarkName(benchmark);

        return this;
    }

    public ReportParametersBuilder withBaseCurrency(final String baseCurrency) {
        reportParameters.setBaseCurrencyCode(baseCurrency);

        return this;
    }

    public ReportParametersBuilder withStartDate(final LocalDate startDate) {
        reportParameters.setStartDate(startDate);

        return this;
    }

    public ReportParametersBuilder withEndDate(final LocalDate endDate) {
        reportParameters.setEndDate(endDate);

        return this;
    }

    public ReportParametersBuilder withPortfolio(final String portfolio) {
        reportParameters.setPortfolioName(portfolio);

        return this;
    }

    public ReportParametersBuilder withRiskModel(final String riskModel) {
        reportParameters.setRiskModelName(riskModel);

        return this;
    }

    public ReportParametersBuilder withRollForwardDays(final Integer rollForwardDays) {
        reportParameters.setNumberOfDataRollForwardDays(rollForwardDays);

        return this;
    }

    /**
     * This is the only method that requires to be updated if you add new fields to ReportParameters
     */
    public void build() throws IllegalArgumentException, IllegalAccessException, InstantiationException, SecurityException, NoSuchMethodException, InvocationTargetException {
        // A field type other than Integer, String, Double, Boolean or LocalDate throws
        // IllegalArgumentException, which stops the fill partway and leaves the earlier fields
        // already set.
        for (Field field : reportParameters.getClass().getDeclaredFields()) {
            field.setAccessible(true);

            Class<?> clazz = field.getType();

            // The setter is found from the field name, e.g. field startDate gives setStartDate
            // taking a LocalDate; a field with no matching setter makes getDeclaredMethod throw
            // NoSuchMethodException.
            String setterName = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            Method method = reportParameters.getClass().getDeclaredMethod("set" + setterName, clazz);

            if (clazz == Integer.class) {
                // nextInt(1000) gives 0 to 999, so the value is 1 to 1000.
                method.invoke(reportParameters, r.nextInt(1000) + 1);
            } else if (clazz == String.class) {
                // Only a field whose capitalised name equals BaseCurrencyCode, ignoring case, gets a
                // code from the currency list.
                if ("BaseCurrencyCode".equalsIgnoreCase(setterName)) {
                    method.invoke(reportParameters, base_currency[r.nextInt(base_currency.length)]);
                } else {
                    // Other strings start with the capitalised field name, e.g. "PortfolioName : "
                    // followed by random text.
                    method.invoke(reportParameters, setterName + " : " + getString());
                }
            } else if (clazz == Double.class) {
                method.invoke(reportParameters, r.nextDouble());
            } else if (clazz == Boolean.class) {
                method.invoke(reportParameters, r.nextBoolean());
            } else if (clazz == LocalDate.class) {
                // Only a field named startDate, in any case, gets a 2009 date, and every other
                // LocalDate field gets a 2010 date, so the random start always comes before the
                // random end.
                if ("StartDate".equalsIgnoreCase(setterName)) {
                    method.invoke(reportParameters, getStartDate());
                } else {
                    method.invoke(reportParameters, getEndDate());
                }
            } else {
                throw new IllegalArgumentException("field type [" + clazz.toString() + "] not implemented in this builder");
            }
        }
    }

    /**
     * @return the reportParameters
     */
    public ReportParameters getReportParameters() {
        return reportParameters;
    }

    /**
     * @param reportParameters
     *            the reportParameters to set
     */
    public void setReportParameters(final ReportParameters reportParameters) {
        // Later with* and build calls then act on the supplied object instead of the one created
        // by the initializer.
        this.reportParameters = reportParameters;
    }

    private LocalDate getStartDate() {
        int year = 2009;
        // Month is 1 to 11 and day is 1 to 27, so every pair is a valid date.
        int month = r.nextInt(11) + 1;
        int day = r.nextInt(27) + 1;

        return new LocalDate(2009, month, day);
    }

    private LocalDate getEndDate() {
        int year = 2010;
        int month = r.nextInt(11) + 1;
        int day = r.nextInt(27) + 1;

        return new LocalDate(2010, month, day);
    }

    private char getChar() {
        // i is 0 to 9: 0 gives a space (one time in ten), 2, 4, 6 and 8 give a lowercase letter,
        // and odd values give an uppercase letter.
        int i = r.nextInt(10);

        if (i == 0) {
            return ' ';
        }

        if ((i % 2) == 0) {
            return (char) ('a' + r.nextInt(26));
        } else {
            return (char) ('A' + r.nextInt(26));
        }

    }

    private String getString() {
        StringBuilder sb = new StringBuilder();
        // Length is 1 to 64 before trimming; trim drops spaces at the ends, so the result can be
        // shorter, or empty if every character is a space.
        int len = r.nextInt(64) + 1;

        for (int k = 0; k < len; k++) {
            sb.append(getChar());
        }

        return sb.toString().trim();
    }

    public static ReportParameters buildReportParameters() {
        ReportParametersBuilder builder = new ReportParametersBuilder();

        // Sets fixed values through the with* methods only; build() is not called, so no
        // reflection runs and no checked exceptions arise.
        builder.withBaseCurrency("USD").withBenchmark("Sample Benchmark").withStartDate(new LocalDate("2009-05-29"))
                .withEndDate(new LocalDate("2009-06-30")).withPortfolio("Sample Portfolio")
                .withRiskModel("Sample Risk Model").withRollForwardDays(31);

        return builder.getReportParameters();
    }
}
