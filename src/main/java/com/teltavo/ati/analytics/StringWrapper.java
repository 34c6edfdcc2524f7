package com.teltavo.ati.analytics;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * This Analytic simply wraps the specified string as an analytic returning a string value with the same text.
 * An example use is converting a main analytic into a summary analytic that returns that string
 * value. This makes it easy for users to base various summary analytics on string descriptors. It is mainly useful for CheckAnalytics that do not use any
 * data from this analytic but just need it to have a string for each asset or portfolio.
 *
 */
public final class StringWrapper extends AbstractAnalytic<String, Void> implements SummaryAnalytic<String> {

    public static final CatalogItem CATALOG_ITEM;

    private final String text;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createStringParameter("value", "The string value this analytic will wrap"));
        CatalogItem cItem = null;
        try {
            // getConstructor finds only public constructors, so this one must stay public. If the
            // lookup fails, CATALOG_ITEM stays null and every constructor call then fails the
            // superclass's null check.
            Constructor<StringWrapper> ctor = StringWrapper.class.getConstructor(String.class);
            cItem = new CatalogItem("string-wrapper","Analytic returning the specific string as text", ctor, ParameterType.STRING, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public StringWrapper(String text) {
        super( Lists.newArrayList(text) );
        this.text = text;
    }

    @Override
    public CatalogItem getCatalogItem() {
        // Static, so it is already set when the superclass constructor calls this method.
        return CATALOG_ITEM;
    }
    
    @Override
    public String evaluate(EvaluationContext context, Void helper) {
        return text;
    }

    public String getText() {
        return this.text;
    }
    
    @Override
    public String toString() {
        // Quotes the text, e.g. abc becomes 'abc', in place of the superclass's name(args) form.
        return "'" + this.text + "'";
    }
}
