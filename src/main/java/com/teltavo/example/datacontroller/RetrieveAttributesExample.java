/*
 * Opens a data controller, looks up the names of all attributes tagged `ASSET_IDENTIFIER`, loads
 * them as of 2007-01-03, and prints each asset's values for every loaded attribute. If creating
 * the controller fails, only the stack trace is printed and the rest is skipped.
 */
package com.teltavo.example.datacontroller;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.UserCredentials;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Retrieve attributes by tag; gather up the unique set of assets for these attributes; print out all of the attributes for each asset
 */
public class RetrieveAttributesExample {

    public static void main(String args[]) {
        DataSourceProperties dsp = new DataSourceProperties("teltavo", "<password>",
                "jdbc:postgresql://localhost:5432/axiomadbmanager_trunk_junit", "org.postgresql.Driver");
        UserCredentials uc = new UserCredentials("teltavo", "<password>");

        IDataController dc = null;
        try {
            dc = DataControllerFactory.getInstance(dsp, uc);
        } catch (ValidationException e) {
            e.printStackTrace();
        }

        // `dc` stays null when `getInstance` threw, so this guard is what keeps the lookups from
        // running without a controller.
        if (dc != null) {
            LocalDate date = new LocalDate("2007-01-03");
            Set<String> attrNames = dc.getAttributeNamesForTag(Tag.ASSET_IDENTIFIER);
            System.out.println(attrNames);

            Set<Asset> assets = new HashSet<Asset>();

            Set<Attribute<?>> attrs = dc.getAttributes(attrNames, date);

            // Collecting into a `HashSet` lists an asset that appears in several attributes only
            // once.
            for (Attribute<?> attr : attrs)
                assets.addAll(attr.getAssets());

            // The counter numbers assets in the `HashSet`'s iteration order, which is unspecified,
            // so the numbering follows no particular ordering of symbols.
            int line = 1;
            for (Asset asset : assets) {
                System.out.println(String.format("%d %s %s ", line, date, asset.getSymbol()));
                for (Attribute<?> attr : attrs)
                    System.out.print(String.format("'%s' '%s' ", attr.getName(), attr.get(asset)));
                line++;
            }
        }
    }
}
