/*
 * Saves each kind of entity into an InMemoryDataController and checks that the getters return it
 * by name and date; no database is involved. The kinds are assets, currencies, attributes,
 * currency and factor attributes, portfolios, classification schemes, classifications, factor risk
 * models and tasks. A second test saves one classification on two dates and shows that deleting
 * one date leaves the other.
 */
package com.teltavo.datacontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskType;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * InMemoryDataController: what is saved is what the getters return, for each kind of entity it
 * keeps.
 */
public class InMemoryDataControllerTest {

    private static final LocalDate D1 = new LocalDate(2013, 6, 28);
    private static final Asset IBM = AssetFactory.getSimpleAsset("IBM");
    private static final Asset SAP = AssetFactory.getSimpleAsset("SAP");
    private static final Currency USD = new Currency("USD", "US Dollar");

    /**
     * Builds a double attribute holding both assets, with the name also used as the description.
     */
    private static Attribute<Double> doubles(String name, double ibm, double sap) {
        Attribute<Double> attribute = Attribute.getDoubleInstance(name, name, D1, UnitType.NUMBER);
        attribute.put(IBM, ibm);
        attribute.put(SAP, sap);
        return attribute;
    }

    @Test
    public void eachKindOfEntityIsReadBackAsSaved() {
        InMemoryDataController dc = new InMemoryDataController();
        // The assets are saved first, so the attributes below refer to assets the controller
        // knows.
        dc.saveAssetSet(ImmutableSet.of(IBM, SAP));
        assertEquals(IBM, dc.getAsset("IBM"));
        dc.saveCurrencySet(ImmutableSet.of(USD));
        assertEquals("US Dollar", dc.getCurrency("USD").getDescription());

        dc.saveAttribute(doubles("Beta", 1.1, 0.9));
        dc.saveAttributeSet(ImmutableSet.of(doubles("Size", 2.0, 3.0), doubles("Value", 4.0, 5.0)));
        assertEquals(0.9, (Double) dc.getAttribute("Beta", D1).get(SAP), 0.0);
        // Three names are asked for, but "None" was never saved, so only the two stored attributes
        // come back.
        assertEquals(2, dc.getAttributes(ImmutableSet.of("Size", "Value", "None"), D1).size());
        // a restricted read leaves the stored attribute whole
        assertEquals(ImmutableSet.of(IBM), dc.getAttribute("Beta", D1, ImmutableSet.of(IBM)).getAssets());
        // The stored attribute still holds both assets after the restricted read above.
        assertEquals(ImmutableSet.of(IBM, SAP), dc.getAttribute("Beta", D1).getAssets());

        dc.saveCurrencyAttribute(new CurrencyAttribute("FX", ImmutableMap.of(USD, 1.0), D1));
        assertEquals(1.0, dc.getCurrencyAttribute("FX", D1).get(USD), 0.0);
        dc.saveFactorAttribute(new FactorAttribute("M.Returns", "", D1, ImmutableMap.of("Size", 0.02), null));
        assertEquals(0.02, dc.getFactorAttribute("M.Returns", D1).get("Size"), 0.0);

        WeightBasedPortfolio portfolio = new WeightBasedPortfolio("Growth", "Growth", D1, null);
        portfolio.addAsset(IBM, 1.0);
        dc.savePortfolio(portfolio);
        assertEquals(ImmutableSet.of("Growth"), dc.getPortfolioNames());
        // getPortfolio returns the general portfolio type, so a cast is needed to read the weight
        // of 1.0.
        assertEquals(Double.valueOf(1.0), ((WeightBasedPortfolio) dc.getPortfolio("Growth", D1)).getAssetWeight(IBM));

        ClassificationNode tech = new ClassificationNode("Tech", "Tech", "T");
        // The scheme's root node has the single child Tech with weight 1.0, and the scheme has one
        // level, Sector.
        ClassificationScheme scheme = new ClassificationScheme("GICS", "GICS", D1,
                new ClassificationNode("All", "All", "A", Collections.singletonMap(tech, 1.0)), ImmutableList.of("Sector"), null);
        dc.saveClassificationScheme(scheme);
        assertEquals(scheme, dc.getClassificationScheme("GICS", D1));
        // Tech's membership attribute covers both assets, so the classification's assets are both
        // of them.
        Map<ClassificationNode, Attribute<Double>> members = Collections.singletonMap(tech, doubles("Tech members", 1.0, 1.0));
        dc.saveClassification(new Classification("Sectors", "Sectors", D1, scheme, members, null));
        assertEquals(ImmutableSet.of(IBM, SAP), dc.getClassification("Sectors", D1).getAllAssets());

        // The specific risks are 0.2 and 0.3, and the one factor M.Size has exposures 1.0 and
        // -1.0; the 1×1 matrix is that factor's covariance.
        dc.saveFactorRiskModel(new FactorRiskModel("M", "model", D1, doubles("M.Specific Risk", 0.2, 0.3),
                ImmutableList.of(doubles("M.Size", 1.0, -1.0)), new Array2DRowRealMatrix(new double[][] {{0.04}}), USD, null),
                EncryptionType.NONE);
        assertEquals(0.3, dc.getFactorRiskModel("M", D1).getSpecificRisks().get(SAP), 0.0);
        // Exposures are read from the model's factors by name; M.Value is no factor of M, so it
        // gives null.
        assertEquals(-1.0, dc.getFactorExposure("M", "M.Size", D1).get(SAP), 0.0);
        assertNull(dc.getFactorExposure("M", "M.Value", D1));

        Task task = new Task("Import", TaskType.IMPORT_ATTRIBUTE_DATA);
        dc.saveTask(task);
        // A new Task with the same name and type finds the saved one, so the lookup goes by those
        // values, not by object identity.
        assertEquals(task, dc.getTask(new Task("Import", TaskType.IMPORT_ATTRIBUTE_DATA)));
    }

    @Test
    public void deletingAClassificationOnOneDateKeepsItsOtherDates() {
        InMemoryDataController dc = new InMemoryDataController();
        // d2 is the day after D1, giving the same classification a second date.
        LocalDate d2 = D1.plusDays(1);
        ClassificationNode tech = new ClassificationNode("Tech", "Tech", "T");
        ClassificationScheme scheme = new ClassificationScheme("GICS", "GICS", D1,
                new ClassificationNode("All", "All", "A", Collections.singletonMap(tech, 1.0)), ImmutableList.of("Sector"), null);
        Map<ClassificationNode, Attribute<Double>> members = Collections.singletonMap(tech, doubles("Tech members", 1.0, 1.0));
        dc.saveClassification(new Classification("Sectors", "Sectors", D1, scheme, members, null));
        dc.saveClassification(new Classification("Sectors", "Sectors", d2, scheme, members, null));

        // Only the D1 entry goes: the D1 lookup gives null, while the d2 entry still answers with
        // its own date.
        dc.deleteClassification("Sectors", D1);
        assertNull(dc.getClassification("Sectors", D1));
        assertEquals(d2, dc.getClassification("Sectors", d2).getDate());
    }
}
