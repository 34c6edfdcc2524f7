/*
 * Each test resets the schema, opens a controller as "tester", saves attributes, currency
 * attributes or factor risk models, and reads them back by name and date. The tests that save two
 * dates shift the second date's values by one, so a read from the wrong date shows at once. The
 * attribute test also reads dates, tags and names back, the text and hidden-value tests check that
 * stored values return unchanged, and the last test checks that a model saved in an uncommitted
 * transaction leaves no dates behind.
 */
package com.teltavo.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.SpecificCovariance;
import com.teltavo.testutil.TestDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the data tables through IDataController: an attribute set over several dates (the
 * PostgreSQL COPY path of AttributeManager), hidden values, currency attributes and a factor risk
 * model, with the controller that DataControllerFactory makes.
 */
public class DataControllerDataTest {

    private static final LocalDate D1 = new LocalDate(2013, 6, 28);
    private static final LocalDate D2 = new LocalDate(2013, 7, 31);
    /**
     * The assets are built by symbol only and used as keys of attribute values; no test saves them
     * as assets.
     */
    private static final Asset IBM = AssetFactory.getSimpleAsset("IBM");
    private static final Asset SAP = AssetFactory.getSimpleAsset("SAP");
    private static final Currency USD = CurrencyFactory.getCurrency("USD", "US Dollar");
    private static final Currency EUR = CurrencyFactory.getCurrency("EUR", "Euro");

    private IDataController dc;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), "tester", "tester");
    }

    /**
     * Builds a double attribute with values for IBM and SAP, the shape every numeric fixture here
     * uses.
     */
    private static Attribute<Double> doubles(String name, LocalDate date, double ibm, double sap) {
        Attribute<Double> attribute = Attribute.getDoubleInstance(name, name + " description", date, UnitType.NUMBER);
        attribute.put(IBM, ibm);
        attribute.put(SAP, sap);
        return attribute;
    }

    @Test
    public void attributeSetForSeveralDatesIsReadBackByNameAndDate() {
        for (LocalDate date : new LocalDate[] {D1, D2}) {
            // The shift is 0 on D1 and 1 on D2, so IBM's beta is 1.1 on D1 and 2.1 on D2.
            double shift = date.equals(D1) ? 0.0 : 1.0;
            Attribute<String> sector = Attribute.getStringInstance("market.Sector", "sector", date, UnitType.TEXT);
            // Only IBM gets a sector, so the sector read back must hold a single entry.
            sector.put(IBM, "It's Tech");
            Attribute<CurrencyValue> close = Attribute.getCurrencyValueInstance("market.Close", "close", date, UnitType.PRICE);
            close.put(IBM, new CurrencyValue(USD, 190.5 + shift));
            close.put(SAP, new CurrencyValue(EUR, 95.0 + shift));
            Attribute<Double> beta = doubles("market.Beta", date, 1.1 + shift, 0.9 + shift);
            // Only beta is tagged, which the tag lookups below depend on.
            beta.addTag(new Tag("Risk", "risk measures"));
            // One set mixes string, currency and double attributes, so a single save must handle
            // all three types.
            Set<Attribute<?>> set = new HashSet<>();
            set.add(beta);
            set.add(sector);
            set.add(close);
            dc.saveAttributeSet(set, EncryptionType.NONE);
        }

        // Reading D2 gives the shifted beta 1.1 + 1 = 2.1.
        Attribute<Double> beta = Attribute.cast(dc.getAttribute("market.Beta", D2), Double.class);
        assertEquals(2.1, beta.get(IBM), 0.0);
        // Null bounds return every date the attribute was saved for.
        assertEquals(ImmutableSet.of(D1, D2), dc.getAttributeDates("market.Beta", null, null));
        // Two names on D1 are asked for at once; the loop tells them apart by name.
        Set<Attribute<?>> d1 = dc.getAttributes(ImmutableSet.of("market.Sector", "market.Close"), D1);
        for (Attribute<?> attribute : d1) {
            if (attribute.getName().equals("market.Sector")) {
                assertEquals(ImmutableMap.of(IBM, "It's Tech"), ImmutableMap.copyOf(Attribute.cast(attribute, String.class)));
            } else {
                CurrencyValue sapClose = Attribute.cast(attribute, CurrencyValue.class).get(SAP);
                // Each currency value keeps its own currency: SAP's D1 close is in EUR at 95.0
                // with shift 0.
                assertEquals("EUR", sapClose.getCurrency().getID());
                assertEquals(95.0, sapClose.getValue(), 0.0);
            }
        }
        // The loop alone would pass on an empty set, so the size check makes sure both attributes
        // came back.
        assertEquals(2, d1.size());

        // with and without tags
        assertEquals(ImmutableSet.of("market.Beta"), dc.getAttributeNamesForTag(new Tag("Risk")));
        assertTrue(dc.getTagsForAttributeName("market.Beta").contains(new Tag("Risk")));
        // Without a tag filter, all three saved names are returned.
        assertEquals(ImmutableSet.of("market.Beta", "market.Close", "market.Sector"), dc.getAttributeNames());
    }

    @Test
    public void textWithTheDelimiterTheEscapeOrTheNullMarkerIsReadBackAsSaved() {
        Attribute<String> note = Attribute.getStringInstance("market.Note", "note", D1, UnitType.TEXT);
        // IBM's value holds the characters the test name calls the delimiter and the escape, and
        // SAP's value is the word it calls the null marker; both must read back as the same
        // strings, not as split fields or as null.
        note.put(IBM, "Tech | R@@D");
        note.put(SAP, "NULL");
        dc.saveAttributeSet(ImmutableSet.<Attribute<?>>of(note), EncryptionType.NONE);
        Attribute<String> read = Attribute.cast(dc.getAttribute("market.Note", D1), String.class);
        assertEquals("Tech | R@@D", read.get(IBM));
        assertEquals("NULL", read.get(SAP));
    }

    @Test
    public void hiddenValuesAreReadBackAsSaved() {
        dc.saveAttributeSet(ImmutableSet.of(doubles("market.Hidden", D1, 1.25, -0.5)), EncryptionType.HIDE_VALUE);
        // The encryption type is recorded per attribute name and can be read without reading
        // values.
        assertEquals(EncryptionType.HIDE_VALUE, dc.isAttributeEncrypted("market.Hidden"));
        // The values read back are the plain numbers, though they were saved with HIDE_VALUE.
        Attribute<Double> hidden = Attribute.cast(dc.getAttribute("market.Hidden", D1), Double.class);
        assertEquals(1.25, hidden.get(IBM), 0.0);
        assertEquals(-0.5, hidden.get(SAP), 0.0);
    }

    @Test
    public void currencyAttributeIsReadBackByNameAndDate() {
        dc.saveCurrencyAttribute(new CurrencyAttribute("market.FX", ImmutableMap.of(USD, 1.0, EUR, 1.3), D1));
        // A second date under the same name; reading D2 must give 1.31, not D1's 1.3.
        dc.saveCurrencyAttribute(new CurrencyAttribute("market.FX", ImmutableMap.of(USD, 1.0, EUR, 1.31), D2));
        CurrencyAttribute rates = dc.getCurrencyAttribute("market.FX", D2);
        assertEquals(1.31, rates.get(EUR), 0.0);
        // As with attributes, null bounds return both saved dates.
        assertEquals(ImmutableSet.of(D1, D2), dc.getCurrencyAttributeDates("market.FX", null, null));
    }

    @Test
    public void factorRiskModelIsReadBackWholeByHeaderAndByNameAndDate() {
        for (LocalDate date : new LocalDate[] {D1, D2}) {
            // On D2 the shift makes IBM's Size exposure 2.0, the Size variance 5.0 and the
            // specific covariance 1.01, while the other values stay the same on both dates.
            double shift = date.equals(D1) ? 0.0 : 1.0;
            FactorRiskModel model = new FactorRiskModel("frm", "test model", date,
                    doubles("frm.Specific Risk", date, 0.2, 0.3),
                    ImmutableList.of(doubles("frm.Size", date, 1.0 + shift, -1.0), doubles("frm.Value", date, 0.5, 0.7)),
                    new Array2DRowRealMatrix(new double[][] {{4.0 + shift, 0.5}, {0.5, 9.0}}), USD,
                    ImmutableSet.of(Tag.CUSTOM_FACTOR_RISK_MODEL));
            model.setSpecificCovariances(ImmutableSet.of(new SpecificCovariance(IBM, SAP, 0.01 + shift)));
            dc.saveFactorRiskModel(model, EncryptionType.NONE);
        }

        FactorRiskModel model = dc.getFactorRiskModel("frm", D2);
        assertNotNull(model);
        assertEquals("USD", model.getBaseCurrency().getID());
        // The specific risks are not shifted, so SAP reads 0.3 on either date.
        assertEquals(0.3, model.getSpecificRisks().get(SAP), 0.0);
        // The matrix is read through indexes found by factor name, so the checks do not rest on
        // the order in which factors come back.
        List<String> factorNames = new ArrayList<>(model.getFactorNames());
        int size = factorNames.indexOf("frm.Size");
        int value = factorNames.indexOf("frm.Value");
        assertEquals(5.0, model.getCovarianceMatrix().getEntry(size, size), 0.0);
        assertEquals(0.5, model.getCovarianceMatrix().getEntry(size, value), 0.0);
        // The exposure list is indexed like the matrix, so the same Size index picks IBM's shifted
        // exposure 2.0.
        assertEquals(2.0, model.getFactorExposures().get(size).get(IBM), 0.0);
        // Only one specific covariance was saved, so the first element is it.
        SpecificCovariance specificCov = model.getSpecificCovariances().iterator().next();
        assertEquals(SAP, specificCov.getAsset2());
        assertEquals(1.01, specificCov.getCovariance(), 0.0);

        // The header for D1 alone loads the full D1 model, whose unshifted Size variance is 4.0;
        // the index found on D2 is reused.
        FactorRiskModel header = dc.getFactorRiskModelHeaders("frm", D1, D1).first();
        assertEquals(4.0, dc.getFactorRiskModel(header).getCovarianceMatrix().getEntry(size, size), 0.0);
        assertEquals(ImmutableSet.of(D1, D2), dc.getFactorRiskModelDates("frm", null, null));
        assertEquals(EncryptionType.NONE, dc.isFactorRiskModelEncrypted("frm"));
    }

    @Test
    public void factorRiskModelSavedInATransactionThatIsNotCommittedIsNotKept() {
        FactorRiskModel model = new FactorRiskModel("frm", "test model", D1, doubles("frm.Specific Risk", D1, 0.2, 0.3),
                ImmutableList.of(doubles("frm.Size", D1, 1.0, -1.0), doubles("frm.Value", D1, 0.5, 0.7)),
                new Array2DRowRealMatrix(new double[][] {{4.0, 0.5}, {0.5, 9.0}}), USD, ImmutableSet.of(Tag.CUSTOM_FACTOR_RISK_MODEL));
        model.setSpecificCovariances(ImmutableSet.of(new SpecificCovariance(IBM, SAP, 0.01)));
        dc.startTransaction();
        try {
            dc.saveFactorRiskModel(model, EncryptionType.NONE);
        } finally {
            // endTransaction runs in finally, so the transaction is closed even if the save
            // throws.
            dc.endTransaction();
        }
        // No commit was made, so no date of the model is left.
        assertTrue(dc.getFactorRiskModelDates("frm", null, null).isEmpty());
    }
}
