package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Class to parse the Master entry contained in the Composite db files.
 * 
 *
 */
public class DbCompositeData extends DbParser {


    // Our name for composition attributes will be "Composition of SPX"
    static final String COMPOSITION_PREFIX = "Composition of ";
    /**
     * Name of the attribute that marks every asset in myUniverse with 1.0. It gets "market." in
     * front when addPrefix is set.
     */
    static final String ETF_ATTRIBUTE_NAME = "ETFs";

    private final Map<String, Asset> assets;
    private final Set<Asset> myUniverse;
    private final SortedMap<String, Attribute<?>> attributes
            = new TreeMap<String, Attribute<?>>();
    private final Map<String, Attribute<Double>> compositionAttributes
            = new HashMap<String, Attribute<Double>>();
    private final boolean addPrefix;

    public DbCompositeData(String dir, String regionName, LocalDate date) {
        
      this(dir, regionName, date,false);
    }

    /**
     * The steps depend on each other. Master supplies assets and attributes before the asset table
     * reads the Currency attribute from them. Composition attributes are made for the assets known
     * after the asset table, and constituents are filled into them last. An SQLException is
     * logged and thrown on as ConnectionFailedException.
     */
    public DbCompositeData(String dir, String regionName, LocalDate date, boolean addPrefix) {

        super(TeltavoDataType.COMPOSITE.getFilePath(dir, regionName, date));
        this.myUniverse = new HashSet<Asset>();
        this.addPrefix = addPrefix; 
        this.assets = new HashMap<String, Asset>();

        long start = System.currentTimeMillis();

        parseMasterData(getPath());
                
        Connection conn = getConnection();
        
        try {
            // Create the current asset map.
            processAssetTable(conn);
            // Create small attribute for each asset to store composition
            createCompositionAttributes(regionName);
            // Fill in constituents and weights for assets in above attributes.
            processConstituentTable(conn);
        } catch (SQLException ex) {
            Logger.getLogger(getClass()).error(ex.getMessage(), ex);
            throw new ConnectionFailedException("Cannot read " + getPath(), ex);
        } finally {
            closeConnection();
        }
        
        // Add one to the big ETF attribute for each ETF in myUniverse
        createETFsAttribute();
        
        Logger.getLogger(getClass()).debug("Loading time " + regionName + ", " + getDate() + ": " + (System.currentTimeMillis() - start) + " msec");
    }

    public final Asset getAsset(String teltavoID) {
        return assets.get(teltavoID);
    }
    
    public final Map<String, Asset> getAssets(){
        // Returns a copy, while the other getters return the live collections.
        return new HashMap<String, Asset>(assets);
    }

    public final Map<String, Attribute<?>> getAttributes() {
        return this.attributes;
    }

    public final Map<String, Attribute<Double>> getCompositionAttributes() {
        return this.compositionAttributes;
    }
    
    public final Set<Asset> getMyUniverse(){
        return this.myUniverse;
    }

    /**
     * Read the db version of the file and compare it to the version we support.
     */
    private void checkVersion(InputStream inputStream) {
        // Left at -1 if reading fails, so the check below then rejects the file.
        int dbMajorVersion = -1;
        int dbMinorVersion = -1;

        DataInputStream is = new DataInputStream(inputStream);
        try {
            dbMajorVersion = is.readInt();
            dbMinorVersion = is.readInt();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                // Closes the zip entry stream passed in, whether or not both ints were read.
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Accepts major version 2 with minor 1 or higher: 2.1 and 2.7 pass, while 2.0 and 3.0
        // throw.
        if (dbMajorVersion != 2 || dbMinorVersion < 1) {
            throw new IllegalArgumentException("Wrong dbversion, expected is >= 2.1");
        }
    }

    /**
     * Create one small attribute for each asset. The small attribute will list
     * the assets in the composition, and its weight.
     */
    private void createCompositionAttributes(String regionName) {
        // Every asset in the map gets one, not only composites. For example, "SPY" gives
        // "Composition of SPY", or "market.Composition of SPY" with addPrefix.
        for (String assetId : assets.keySet()) {
            String attName = getCompositeAttributeName(assetId, addPrefix);
            Attribute<Double> compositionAtt
                    = Attribute.getDoubleInstance(attName, 
                            "Constituents and weights of " + assetId, 
                            getDate(), UnitType.NUMBER);
            compositionAttributes.put(attName, compositionAtt);
            compositionAtt.addTag(Tag.COMPOSITE_CONSTITUENTS_ATTRIBUTE);
            compositionAtt.addTag(Tag.DISPLAY_AS_PERCENT);
            compositionAtt.addTag(new Tag(regionName, "ETF Region"));
        }
    }

    private void createETFsAttribute() {
        //create the etf attribute
        String attName = (addPrefix ? "market." : "")+ ETF_ATTRIBUTE_NAME;
        Attribute<Double> etfs
                = Attribute.getDoubleInstance(attName, 
                        "All ETFs", getDate(), UnitType.NUMBER);
        attributes.put(attName, etfs);
        
        //put all assets in my universe into the attribute
        for (Asset a : myUniverse){
            etfs.put(a, 1.0);
        }
    }
    
    private void parseMasterData(String fileName) {
        MasterHelper masterHelper = new MasterHelper(fileName);
        
        ZipFile zf = null;
        try {
            // Open the zip file
            zf = new ZipFile(fileName);
            
            // Locate the version and the 'Master' entries in the file
            Map<String, ZipEntry> filesToLoad = new HashMap<String, ZipEntry>();
            // Only entries named exactly "Master" and "version" are kept, and a later entry with
            // the same name replaces an earlier one.
            readZipFileInfo(zf.entries(), filesToLoad);
            // Check the version.
            checkVersion(zf.getInputStream(filesToLoad.get("version")));
            
            // loadMasterData() will populate the helper's assets map
            masterHelper.loadMasterData(zf.getInputStream(filesToLoad.get("Master")), true, addPrefix);
            assets.putAll(masterHelper.getAssets());
            attributes.putAll(masterHelper.createMaps(addPrefix, getDate()));
            
        } catch (IOException e) {
            // IO errors are logged and thrown on, as is a wrong version, so no object is built
            // without the Master data.
            Logger.getLogger(getClass()).error("Cannot find " + fileName);
            throw new ConnectionFailedException("Cannot read " + fileName, e);
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processAssetTable(Connection conn) throws SQLException {

        AssetDataHelper helper = new AssetDataHelper(addPrefix, null);
        helper.processTable(conn, getDate(), assets, createAssetCurrencyMap());
        attributes.putAll(helper.getAttributes());
        myUniverse.addAll(helper.getMyUniverse());
    }

    private void processConstituentTable(Connection conn) throws SQLException {

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT composite_teltavo_id, constituent_teltavo_id, value FROM composite_constituents");
            // Column positions follow the order of the SELECT list.
            int compositeCol = 1, constituentCol = 2, valueCol = 3;
            while (rs.next()) {
                String compositeId = rs.getString(compositeCol);
                String constituentId = rs.getString(constituentCol);
                // getDouble returns 0 for SQL NULL, so a missing value becomes weight 0.0.
                Double weight = rs.getDouble(valueCol);
                
                Asset constituent = assets.get(constituentId);
                // Create constituent on-the-fly if it doesn't yet exist  
                if (constituent == null){
                    // A constituent missing from the asset map is created, with "CSH_" IDs as cash
                    // assets, and added to assets so getAssets includes it. It gets no composition
                    // attribute of its own.
                    if(constituentId.startsWith("CSH_")) {
                        constituent = AssetFactory.getCashAsset(constituentId);
                    }else{
                        constituent = AssetFactory.getSimpleAsset(constituentId);
                    }
                    assets.put(constituentId, constituent);
                }
                
                // Rows of a composite that was not in the asset map when the composition
                // attributes were created have no attribute and are skipped, as asset rows outside
                // the universe are.
                Attribute<Double> compositionAtt = compositionAttributes.get(getCompositeAttributeName(compositeId, addPrefix));
                if (compositionAtt != null) {
                    compositionAtt.put(constituent, weight);
                }
            }
        } finally {
            // Closing runs even on failure, and the SQLException still propagates to the
            // constructor.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    
    static String getCompositeAttributeName(String compositeAssetId, boolean addPrefix) {
        String attName = COMPOSITION_PREFIX + compositeAssetId;
        return addPrefix ? "market." + attName : attName;
    }
    
    /**
     * Maps each asset to the Currency named by its currency attribute value.
     * 
     * @return an Asset to Currency map, which is useful for creating an attribute, 
     * typically for getting currency exchange rate.
     */
    private Map<Asset, Currency> createAssetCurrencyMap(){
        // Reads the currency attribute from attributes as filled so far, so it must already be
        // there when processAssetTable runs. Assets sharing an ISO code get one shared Currency,
        // so ten "USD" assets map to a single instance.
        String attributeName = addPrefix ? "market.Currency" : "Currency";
        Attribute<String> assetCurrency = Attribute.cast(attributes.get(attributeName), String.class);
    
        Map<String, Currency> currencyMap = new HashMap<String, Currency>();
        Map<Asset, Currency> assetCurrencyMap = new HashMap<Asset, Currency>();
        
        for (Map.Entry<Asset, String> entry : assetCurrency.entrySet()){
            String isoCode = entry.getValue();
            Asset asset = entry.getKey();
            
            Currency curr = currencyMap.get(isoCode);
            if (curr == null){
                curr = new Currency(isoCode, null);
                currencyMap.put(isoCode, curr);
            }
            
            assetCurrencyMap.put(asset, curr);
        }
        
        return assetCurrencyMap;
    }

    /**
     * Find in the file the entries of the 'Master' table, and the version info. 
     * Store those entries in filesToLoad.
     * @param zipFiles the ZipEntries for the file
     * @param filesToLoad the map that stores the version and 'Master' entries
     */
    private void readZipFileInfo(Enumeration<? extends ZipEntry> zipFiles, Map<String, ZipEntry> filesToLoad) {
        while (zipFiles.hasMoreElements()) {
            ZipEntry ze = zipFiles.nextElement();

            if (ze.getName().equals("Master")) {
                filesToLoad.put("Master", ze);
            } else if (ze.getName().equals("version")) {
                filesToLoad.put("version", ze);
            }
        }
    }
}
