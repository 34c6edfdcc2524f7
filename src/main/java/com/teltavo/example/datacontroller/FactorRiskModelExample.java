/*
 * Builds an in-memory factor risk model for three assets, saves it unencrypted through a data
 * controller opened on a local PostgreSQL database, and then reads it back in two ways. The
 * constructor opens the controller, and `main` reaches it directly through the instance.
 * `createFactorRiskModel` only assembles objects and touches no storage. The first read asks for
 * headers over a one-day date range and expands each header into the full model. The second read
 * fetches the full model directly by name and date.
 */
package com.teltavo.example.datacontroller;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.UserCredentials;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.joda.time.LocalDate;

public class FactorRiskModelExample {
    private static final String DB_URL = "jdbc:postgresql://localhost:5432/axiomadbmanager_trunk_junit";
    /**
     * Assigned once in the constructor. It is never null afterwards, because a failed
     * `getInstance` throws out of the constructor instead of leaving the field unset.
     */
    private IDataController dataController;
    
    /**
     * If getInstance throws a ValidationException, it is rethrown as an IllegalStateException
     * with the original exception as its cause.
     */
    public FactorRiskModelExample() {
        DataSourceProperties dsp = new DataSourceProperties("teltavo", "<password>", DB_URL, "org.postgresql.Driver");
        UserCredentials uc = new UserCredentials("teltavo", "<password>");
        try {
            dataController = DataControllerFactory.getInstance(dsp, uc);
            
        } catch (ValidationException e) {
            throw new IllegalStateException("Could not create data controller", e);
        }
    }

    public static void main(String args[]) {
        System.out.println("FactorRiskModelExample");
        System.out.println("----------------------");

        FactorRiskModelExample frme = new FactorRiskModelExample();
        // The save and both lookups all use `new LocalDate()` as the date, so the reads look for
        // the model under the same day it was saved with.
        FactorRiskModel inputRiskModel = frme.createFactorRiskModel("test_model", new LocalDate());
        
        // save
        frme.dataController.saveFactorRiskModel(inputRiskModel, EncryptionType.NONE);
        
        // retrieve headers for a date range
        Set<FactorRiskModel> headers = frme.dataController.getFactorRiskModelHeaders("test_model", new LocalDate(), new LocalDate());
        
        // if results are found, print each header and fetch its full model
        if (!headers.isEmpty()) {
            // Each header carries only a name and date. The loop below turns each one into its
            // full model with a separate controller call.
            System.out.println("found " + headers.size());
            for (FactorRiskModel header : headers) {
                System.out.println("FactorRiskModel header retrieved - " + header.getName() + " " + header.getDate());
                
                //get the full object
                FactorRiskModel full = frme.dataController.getFactorRiskModel(header);
                System.out.println("FactorRiskModel full retrieved - " + full);
            }
        } else {
            System.out.println("no results found");
        }
        
        // This lookup bypasses the headers and fetches by the same name and date that the model
        // was saved with.
        FactorRiskModel full = frme.dataController.getFactorRiskModel("test_model", new LocalDate());
        System.out.println("FactorRiskModel full retrieved directly with name/date - " + full.getName() + " " + full.getDate());

    }
    
    /**
     * Makes one specific-risk attribute tagged `SPECIFIC_RISK` and three exposure attributes
     * tagged `EXPOSURE`, each holding a value for IBM, CSCO and GOOG. Every attribute name is
     * prefixed with `modelName`, so with "test_model" the first exposure is named
     * "test_model.factor1".
     */
    private FactorRiskModel createFactorRiskModel(String modelName, LocalDate date) {
        // add attributes to risk model for (in this example) 3 assets
        Attribute<Double> specificRisk = Attribute.getInstance(modelName + ".sprisk", "desc", date, 
                UnitType.NUMBER, Double.class); // name, description, date, unit type, value type
        specificRisk.addTag(Tag.SPECIFIC_RISK);
        // Specific risk values rise by 10 per asset: IBM 10.0, CSCO 20.0, GOOG 30.0.
        specificRisk.put(AssetFactory.getSimpleAsset("IBM"), 10.0);
        specificRisk.put(AssetFactory.getSimpleAsset("CSCO"), 20.0);
        specificRisk.put(AssetFactory.getSimpleAsset("GOOG"), 30.0);

        Attribute<Double> factor1 = Attribute.getInstance(modelName + ".factor1", "desc", date, UnitType.NUMBER, Double.class);
        factor1.addTag(Tag.EXPOSURE);
        factor1.put(AssetFactory.getSimpleAsset("IBM"), 0.13);
        factor1.put(AssetFactory.getSimpleAsset("CSCO"), 0.23);
        factor1.put(AssetFactory.getSimpleAsset("GOOG"), 0.33);
        
        Attribute<Double> factor2 = Attribute.getInstance(modelName + ".factor2", "desc", date, UnitType.NUMBER, Double.class);
        factor2.addTag(Tag.EXPOSURE);
        factor2.put(AssetFactory.getSimpleAsset("IBM"), 0.15);
        factor2.put(AssetFactory.getSimpleAsset("CSCO"), 0.25);
        factor2.put(AssetFactory.getSimpleAsset("GOOG"), 0.35);

        Attribute<Double> factor3 = Attribute.getInstance(modelName + ".factor3", "desc", date, UnitType.NUMBER, Double.class);
        factor3.addTag(Tag.EXPOSURE);
        factor3.put(AssetFactory.getSimpleAsset("IBM"), 0.17);
        factor3.put(AssetFactory.getSimpleAsset("CSCO"), 0.27);
        factor3.put(AssetFactory.getSimpleAsset("GOOG"), 0.37);
        
        // Three exposure attributes, added in the order factor1, factor2, factor3, matching the
        // three rows and columns of the covariance matrix below.
        List<Attribute<Double>> exposures = new ArrayList<Attribute<Double>>();
        exposures.add(factor1);
        exposures.add(factor2);
        exposures.add(factor3);
        
        // The matrix is symmetric: for example, row 0 column 2 and row 2 column 0 both hold 0.75.
        // Every diagonal entry is 0.0.
        RealMatrix covariances = new Array2DRowRealMatrix(new double[][]{
                {0.0,0.5,0.75},                
                {0.5,0.0,1.0},
                {0.75,1.0,0.0},});
              
        // name, description, date, specific risk, exposures, covariances, currency
        FactorRiskModel frm = new FactorRiskModel(modelName, "description", date, specificRisk, exposures, covariances, 
                new Currency("USD", "desc"), null);
        return frm;
    }
}
