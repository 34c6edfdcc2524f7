/*
 * Shows transaction handling by saving the same three assets and two attributes twice. The first
 * run is inside a transaction that is ended without a commit, and the second inside one that is
 * committed before it ends. After each run the double attribute is fetched by name and today's
 * date and printed, so the two outputs can be compared.
 */
package com.teltavo.example.datacontroller;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.UserCredentials;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

public class TransactionsExample {
    private static final String DB_URL = "jdbc:postgresql://localhost:5432/axiomadbmanager_trunk_junit";
    /**
     * Set once by the constructor. `main` uses it for every transaction call.
     */
    private IDataController dataController;
    
    /**
     * If getInstance throws a ValidationException, the trace is printed and an
     * IllegalStateException wrapping it is thrown.
     */
    public TransactionsExample() {
        DataSourceProperties dsp = new DataSourceProperties("teltavo", "<password>", DB_URL, "org.postgresql.Driver");
        UserCredentials uc = new UserCredentials("teltavo", "<password>");
        try {
            dataController = DataControllerFactory.getInstance(dsp, uc);
            
        } catch (ValidationException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public static void main(String args[]) {
        System.out.println("TransactionsExample");
        System.out.println("----------------------");

        TransactionsExample te = new TransactionsExample();
        
        Asset ibm = AssetFactory.getSimpleAsset("IBM");
        Asset csco = AssetFactory.getSimpleAsset("CSCO");
        Asset goog = AssetFactory.getSimpleAsset("GOOG");        
        // A `HashSet` of the three assets. In both transactions it is saved before the attribute
        // set whose values are keyed by these same assets.
        Set<Asset> assets = new HashSet<Asset>();
        assets.add(ibm);
        assets.add(csco);
        assets.add(goog);
                
        // This name is exactly the one passed to `getAttribute` after each transaction, so the
        // lookups target this attribute.
        Attribute<Double> attributeDouble = Attribute.getInstance("market.test_attribute_double", "desc", new LocalDate(), UnitType.NUMBER, Double.class);
        attributeDouble.addTag(new Tag("test_tag", "desc"));
        attributeDouble.put(ibm, 10.0);
        attributeDouble.put(csco, 20.0);
        attributeDouble.put(goog, 30.0);

        // A text-valued attribute with the same tag. It is saved alongside the double attribute
        // but never read back here.
        Attribute<String> attributeString = Attribute.getInstance("market.test_attribute_string", "desc", new LocalDate(), UnitType.TEXT, String.class);
        attributeString.addTag(new Tag("test_tag", "desc"));
        attributeString.put(ibm, "International Business Machines");
        attributeString.put(csco, "Cisco Systems");
        attributeString.put(goog, "Google");
        
        Set<Attribute<?>> attributes = new HashSet<Attribute<?>>();
        attributes.add(attributeDouble);
        attributes.add(attributeString);
        
        // example: save without commit doesn't actually save anything
        try {
            te.dataController.startTransaction();
            
            te.dataController.saveAssetSet(assets);
            te.dataController.saveAttributeSet(attributes);
            
        } finally {
            // In a `finally` block, so the transaction is ended even when a save throws.
            te.dataController.endTransaction();
        }
                
        // The result goes into string concatenation, so a null return prints as "null" rather than
        // throwing.
        Attribute<?> attributeDoubleRetrieve = te.dataController.getAttribute("market.test_attribute_double", new LocalDate());
        System.out.println("attributeDoubleRetrieve without commit - " + attributeDoubleRetrieve);
        
        // example: save with commit actually does a write
        try {
            te.dataController.startTransaction();
            
            te.dataController.saveAssetSet(assets);
            te.dataController.saveAttributeSet(attributes);

            // The commit has to happen before `endTransaction`, which runs in the `finally` block
            // on every path.
            te.dataController.commitTransaction();
            
        } finally {
            te.dataController.endTransaction();
        }

        attributeDoubleRetrieve = te.dataController.getAttribute("market.test_attribute_double", new LocalDate());
        System.out.println("attributeDoubleRetrieve with commit - " + attributeDoubleRetrieve);
    }
}
