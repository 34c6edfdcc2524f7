/*
 * Loads benchmark index exposures for one benchmark family and date from an embedded Derby
 * database and turns them into one double-valued attribute per index, keyed by asset. The
 * constructor resolves the file path through DbParser and then calls populate. populate first
 * reads INDEX rows (createAttributes), which fill both the attribute map and an ID-to-name map,
 * and then reads INDEX_EXPOSURE rows (extractData), which look up the attribute by that name.
 * Exposure rows for assets missing from the supplied universe get new assets from AssetFactory,
 * and those assets are recorded in createdAssets.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DbIndexData extends DbParser {
    /**
     * Nothing in this class assigns this flag, so assets missing from the universe are always
     * created.
     */
    private static boolean createMissingAssets = true;
    /**
     * May be null; then no row finds an asset here, and every row takes the create-missing-asset
     * path.
     */
    private final SortedMap<String, Asset> universe;
    /**
     * Not final because populate swaps in an unmodifiable view after a successful load; after an
     * SQLException it stays the modifiable, partly filled map.
     */
    private SortedMap<String, Attribute<Double>> attributes;
    private final String benchmarkFamily;
    /**
     * Keyed by Teltavo ID. An ID that appears in several exposure rows calls the factory once per
     * row, and the map keeps the asset from the last row.
     */
    private final SortedMap<String, Asset> createdAssets;
    /**
     * When true, the same "market." prefix is added in both createAttributes and extractData, so
     * the name lookups still match.
     */
    private final boolean addPrefix;

    public DbIndexData(final String dir, final String benchmarkFamily, final LocalDate date, final SortedMap<String, Asset> universe) {
        this(dir, benchmarkFamily, date, universe, false);
    }

    public DbIndexData(final String dir, final String benchmarkFamily, final LocalDate date, final SortedMap<String, Asset> universe, final boolean addPrefix) {
        // TeltavoDataType.INDEX builds the path from dir, family and date, and DbParser then
        // parses the date back out of that path.
        super(TeltavoDataType.INDEX.getFilePath(dir, benchmarkFamily, date));
        this.universe = universe;
        this.attributes = new TreeMap<String, Attribute<Double>>();
        this.benchmarkFamily = benchmarkFamily;
        this.createdAssets = new TreeMap<String, Asset>();
        this.addPrefix = addPrefix;
        // Loading runs inside the constructor, so a new instance is already filled, or has logged
        // its failure.
        populate();
    }

    public SortedMap<String, Attribute<Double>> getAttributes() {
        return this.attributes;
    }

    private void populate() {
        long start = System.currentTimeMillis();
        ResultSet rs = null;
        ResultSet rs2 = null;
        try {
            final String sql = "SELECT * FROM INDEX";
            rs = this.getPreparedStatement(this.getConnection(), sql).executeQuery();

            final Map<Integer, String> names = new TreeMap<Integer, String>();
            // Must run before extractData, because exposure rows carry only INDEX_ID and need this
            // map to find their attribute name.
            this.createAttributes(rs, names);

            final String sql2 = "SELECT * FROM INDEX_EXPOSURE";
            rs2 = this.getPreparedStatement(this.getConnection(), sql2).executeQuery();
            this.extractData(rs2, names);

            // Reached only when both queries succeed.
            this.attributes = Collections.unmodifiableSortedMap(this.attributes);
        } catch (SQLException e) {
            Logger.getLogger(this.getClass()).error(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(this.getClass()).error(e);
            }
            // Runs in finally so the shared connection count in DbParser drops even when a query
            // fails.
            this.closeConnection();
        }
        Logger.getLogger(DbIndexData.class).debug("Created " + this.createdAssets.size() + " assets.");
        Logger.getLogger(this.getClass()).debug("Loading time " + this.benchmarkFamily + ", " + this.getDateString() + ": " + (System.currentTimeMillis() - start) + " msec");
    }

    private void extractData(final ResultSet rs2, final Map<Integer, String> names) throws SQLException {
        while (rs2.next()) {
            final Integer id = rs2.getInt("INDEX_ID");
            final String teltavoID = rs2.getString("TELTAVO_ID");

            Asset asset = null;
            if (this.universe != null) {
                asset = this.universe.get(teltavoID);
            }
            // An INDEX_ID that is absent from INDEX gives a null name, and the attribute lookup
            // below then fails with a NullPointerException.
            String attributeName = names.get(id);
            if (this.addPrefix) {
                attributeName = "market." + attributeName;
            }

            if (asset != null) {
                // VALUE is stored in percent and kept as a fraction, for example 2.5 becomes
                // 0.025; the DISPLAY_AS_PERCENT tag lets it be shown as a percentage again.
                this.attributes.get(attributeName).put(asset, rs2.getDouble("VALUE") / 100);
            } else if (DbIndexData.createMissingAssets) {
                // IDs beginning with "CSH" become cash assets; all other IDs become simple assets.
                if (teltavoID.startsWith("CSH")) {
                    asset = AssetFactory.getCashAsset(teltavoID);
                } else {
                    asset = AssetFactory.getSimpleAsset(teltavoID);
                }
                this.attributes.get(attributeName).put(asset, rs2.getDouble("VALUE") / 100);
                this.createdAssets.put(teltavoID, asset);

            }
        }

    }

    private void createAttributes(final ResultSet rs, final Map<Integer, String> names) throws SQLException {
        while (rs.next()) {
            final int id = rs.getInt("ID");
            String name = rs.getString("NAME");
            names.put(id, name);

            // Each INDEX row must have unit PERCENT. The IllegalStateException is not an
            // SQLException, so it passes through populate's catch and leaves the constructor,
            // after the finally block has closed the connection.
            if (!rs.getString("UNIT").equals("PERCENT")) {
                throw new IllegalStateException("Wrong unit type");
            }

            // The unit is recorded as NUMBER because extractData stores fractions rather than
            // percent values.
            final UnitType unit = UnitType.NUMBER;
            if (this.addPrefix) {
                name = "market." + name;
            }
            final Attribute<Double> atts = Attribute.getDoubleInstance(name, rs.getString("DESCRIPTION"), this.getDate(), unit, null, null);
            atts.addTag(Tag.BENCHMARK);
            atts.addTag(Tag.DISPLAY_AS_PERCENT);
            final Tag family = new Tag(this.benchmarkFamily, this.benchmarkFamily + " Benchmark Family");
            atts.addTag(family);
            this.attributes.put(name, atts);
        }

    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Asset> getCreatedAssets() {
        return this.createdAssets;
    }

}
