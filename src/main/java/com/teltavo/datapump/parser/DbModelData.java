/*
 * Reads one factor risk model database for a model ID and date and builds the model's attributes,
 * classifications, factor returns and FactorRiskModel in memory, exposing them through getters.
 * The constructor calls populate once. It reads the factor types and factors first, then per-asset
 * characteristics and exposures. It then builds the industry hierarchy and the common-factors
 * scheme, and finally the risk model, factor returns, tags and optional specific covariances.
 * Later steps find what earlier steps stored in the shared maps by keys of the form modelID.name,
 * so that order must be kept. Every asset met in any table is recorded through getAsset.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Parses a factor model database file into the factor model classes and keeps the objects in memory
 */
public class DbModelData extends DbParser {
    public static final String SPECIFIC_COVARIANCE_TABLE = "SPECIFIC_COVARIANCE";

    /**
     * Column labels of the database tables; the JDBC getters below look columns up by these
     * labels.
     */
    private static final String ISROOT = "ISROOT";

    private static final String ISLEAF = "ISLEAF";

    private static final String FACTOR_TYPE_ID = "FACTOR_TYPE_ID";

    private static final String CUMULATIVE_RETURN = "CUMULATIVE_RETURN";

    private static final String RETURN = "RETURN";

    private static final String DESCRIPTION = "DESCRIPTION";

    private static final String NAME = "NAME";

    private static final String ID = "ID";

    private static final String VALUE = "VALUE";

    private static final String FACTOR_ID_2 = "FACTOR_ID_2";

    private static final String FACTOR_ID_1 = "FACTOR_ID_1";

    private static final String TELTAVO_ID = "TELTAVO_ID";

    private static final String MCAP = "MCAP";

    private static final String SRC = "SRC";

    private static final String EST_UNIV_FLAG = "EST_UNIV_FLAG";

    private static final String ESTU_WEIGHT = "ESTU_WEIGHT";

    private static final String BETA_HIST = "BETA_HIST";

    private static final String BETA_PRED = "BETA_PRED";

    /**
     * Display suffixes; each is joined to the model ID with DEL to form an attribute, scheme or
     * classification key.
     */
    private static final String COMMON_FACTORS = "Common Factors";

    private static final String INDUSTRY_SOURCE = "IndustrySource";

    private static final String ESTIMATION_UNIVERSE = "Estimation Universe";

    private static final String ESTIMATION_UNIVERSE_WEIGHT = "Estimation Universe Weight";

    private static final String SPECIFIC_RETURN = "Specific Return";

    private static final String SPEC_RETURN = "SPEC_RETURN";

    private static final String TOTAL_RISK = "Total Risk";

    private static final String RISK_TOTAL = "RISK_TOTAL";

    private static final String SPECIFIC_RISK = "Specific Risk";

    private static final String RISK_SPEC = "RISK_SPEC";

    private static final String HISTORICAL_BETA = "Historical Beta";

    private static final String PREDICTED_BETA = "Predicted Beta";

    private static final String CUMULATIVE_RETURNS = "Cumulative Returns";

    private static final String FACTOR_RETURNS = "Return";

    /**
     * Separator between the model ID and every derived name, so model M1 and factor Size give the
     * key M1.Size.
     */
    private static final String DEL = ".";

    private static final String NO_NAME = "Name is null!";

    //Log4j logger for the class
    private static final Logger LOG = Logger.getLogger(DbModelData.class);

    /**
     * Maps CHARACTERISTIC column labels to attribute suffixes; columns whose label is not a key
     * here get no attribute and are never read.
     */
    private static Map<String, String> characteristicNames = new HashMap<String, String>();

    static {
        characteristicNames.put(BETA_PRED, PREDICTED_BETA);
        characteristicNames.put(BETA_HIST, HISTORICAL_BETA);
        characteristicNames.put(RISK_SPEC, SPECIFIC_RISK);
        characteristicNames.put(RISK_TOTAL, TOTAL_RISK);
        characteristicNames.put(EST_UNIV_FLAG, ESTIMATION_UNIVERSE);
        characteristicNames.put(ESTU_WEIGHT, ESTIMATION_UNIVERSE_WEIGHT);
        characteristicNames.put(SPEC_RETURN, SPECIFIC_RETURN);
        characteristicNames.put(SRC, INDUSTRY_SOURCE);
    }

    /** Holds attributes for all assets in the universe */
    private SortedMap<String, Attribute<?>> extraAttributes;

    /** Holds factor/model attributes for all assets in the universe */
    private final SortedMap<String, Attribute<?>> modelAttributes;

    /** Holds the classifications; at most the classification hierarchy provided with the risk model */
    private SortedMap<String, Classification> classifications;

    /** Holds all the associated classification schemes */
    private final Map<String, ClassificationScheme> classificationSchemes;

    /** Holds all the factor attributes (returns and cumulative returns) */
    private final Map<String, FactorAttribute> factorAttributes;

    /**
     * Needed for building a factor risk model. Holds mapping between factor name and the index in the matrix
     */
    private final Map<String, Integer> factorNameToIndexMap = new HashMap<String, Integer>();

    /** Needed for building a factor risk model */
    private RealMatrix covariances;

    /**
     * Prefix for every key built in this class and the source of the base currency in
     * getModelCurrency.
     */
    private final String modelID;

    /**
     * Read from DbMetaData in the constructor and passed unchanged to the FactorRiskModel.
     */
    private final String modelDescription;

    /**
     * Null until createFactorRiskModel runs; addRiskModelTags and loadSpecificCovariance use it,
     * so they must run after it.
     */
    private FactorRiskModel frm;

    /** Used to hold factor info from the factor table; needed for the exposure information later on */
    private final SortedMap<Integer, FactorInfo> factors;

    /**
     * Factor types keyed by database ID; createCommonFactors walks them in ascending ID order to
     * build the factor-type level.
     */
    private final SortedMap<Integer, FactorTypeInfo> factorTypes;

    /**
     * ID of the classification root with the deepest subtree, chosen in processLevels; it becomes
     * the industry scheme's root.
     */
    private int rootId;

    /**
     * Subtree depth to root ID, sorted deepest first; two roots with equal depth share a key, so
     * the later one wins.
     */
    private SortedMap<Integer, Integer> levels;

    /**
     * Every asset returned by getAsset, keyed by its ID; a repeated ID replaces the earlier entry.
     */
    private final SortedMap<String, Asset> createdAssets;

    /**
     * The industry classification; it stays null if the CLASSIFICATION table yields no rows.
     */
    private Classification root;

    public DbModelData(String dbDir, String modelId, LocalDate date) {
        // The database path is derived from the directory, model ID and date; this must happen
        // before populate uses the inherited connection.
        super(TeltavoDataType.MODEL.getFilePath(dbDir, modelId, date));

        extraAttributes = new TreeMap<String, Attribute<?>>();
        modelAttributes = new TreeMap<String, Attribute<?>>();
        classifications = new TreeMap<String, Classification>();
        classificationSchemes = new HashMap<String, ClassificationScheme>();
        factorAttributes = Maps.newHashMap();
        factors = new TreeMap<Integer, FactorInfo>();
        factorTypes = new TreeMap<Integer, FactorTypeInfo>();
        this.modelID = modelId;

        DbMetaData metaInfo = new DbMetaData(dbDir, date);
        // The description is fetched from the separate metadata database before populate, because
        // createFactorRiskModel needs it.
        this.modelDescription = metaInfo.getModelDescription(modelID);

        this.createdAssets = Maps.newTreeMap();
        // Everything is loaded eagerly here, so a constructed object is already fully populated.
        populate();
    }

    /**
     * Scans the CHARACTERISTIC columns from the second onward. For each label listed in
     * characteristicNames it creates an empty attribute named modelID.suffix. Specific risk goes
     * into modelAttributes, where createFactorRiskModel looks for it; every other attribute goes
     * into extraAttributes. A label that repeats an existing name raises IllegalStateException.
     */
    private void createCharacteristicAttributes(ResultSetMetaData rsmd, int colNo) throws SQLException {
        for (int k = 2; k <= colNo; k++) {
            String s = rsmd.getColumnClassName(k);
            UnitType unit = UnitType.NUMBER;
            // The unit follows the JDBC column class: a class name ending in String gives TEXT,
            // any other class gives NUMBER.
            if (s.endsWith("String")) {
                unit = UnitType.TEXT;
            }

            String label = rsmd.getColumnLabel(k);

            // The market-cap column is skipped even though it is not in characteristicNames.
            if (label.equals(MCAP)) {
                continue;
            }

            String name = characteristicNames.get(label);
            if (name != null) {
                // For example, label RISK_SPEC in model M1 gives the name M1.Specific Risk.
                name = modelID + DEL + name;
                Attribute<?> toInsert = createAttribute(unit, name);

                // Both beta attributes are tagged BETA so they can be told apart from the other
                // characteristics.
                if (name.equals(this.modelID + DEL + HISTORICAL_BETA)
                    || name.equals(this.modelID + DEL + PREDICTED_BETA)) {
                    toInsert.addTag(Tag.BETA);
                }

                Attribute<?> attribute;
                if (name.equals(this.modelID + DEL + SPECIFIC_RISK)) {
                    attribute = modelAttributes.put(name, toInsert);
                } else {
                    attribute = this.extraAttributes.put(name, toInsert);
                }
                // A non-null put result means the name was already present.
                if (attribute != null) {
                    throw new IllegalStateException(name + " already exists!");
                }
            }
        }
    }

    /**
     * Picks the Attribute factory by the unit set the unit belongs to, trying double units, then
     * currency-value units, then TEXT. It returns null when the unit is in none of these.
     */
    private Attribute<?> createAttribute(UnitType unit, String name) {

        if (UnitType.DOUBLE_UNITS.contains(unit)) {
            return Attribute.getDoubleInstance(name, name, getDate(), unit, null, null);
        }

        if (UnitType.CURRENCY_VALUE_UNITS.contains(unit)) {
            return Attribute.getCurrencyValueInstance(name, name, getDate(), unit, null, null);
        }

        if (unit.equals(UnitType.TEXT)) {
            return Attribute.getStringInstance(name, name, getDate(), unit, null, null);
        }

        return null;
    }

    /**
     * Builds the industry scheme and classification from the CLASSIFICATION and
     * CLASSIFICATION_HIERARCHY tables. It returns early, creating nothing, when the first table
     * yields no names.
     */
    private void createClassificationHierarchy() throws SQLException {

        Set<Integer> classificationRoots = new HashSet<Integer>();
        SortedMap<Integer, Set<Integer>> classificationTree = new TreeMap<Integer, Set<Integer>>();
        SortedMap<Integer, String> classificationNames = new TreeMap<Integer, String>();
        SortedMap<Integer, String> classificationDescriptions = new TreeMap<Integer, String>();

        Set<Integer> leafs = new HashSet<Integer>();
        readClassificationTable(classificationNames, classificationDescriptions, classificationRoots, leafs);

        if (classificationNames.isEmpty())
            return;
        readClassificationHierarchyTable(classificationTree);

        // processLevels must run first, because it sets rootId and levels, which
        // createClassificationScheme reads.
        processLevels(classificationRoots, classificationTree);
        createClassificationScheme(classificationRoots, classificationNames, classificationDescriptions,
            classificationTree);
    }

    /**
     * Computes each root's subtree depth, fills levels keyed by depth, and keeps the first root
     * found with the greatest depth as rootId. Roots come from a HashSet, so ties between equally
     * deep roots are not resolved in any fixed order.
     */
    private void processLevels(Set<Integer> roots, SortedMap<Integer, Set<Integer>> tree) {
        int deepest = 0;
        levels = new TreeMap<Integer, Integer>(Collections.reverseOrder());
        for (Integer i : roots) {
            int level = getMaxTreeDepth(i, tree, 0);
            levels.put(level, i);
            if (level > deepest) {
                rootId = i;
                deepest = level;
            }
        }
    }

    /**
     * Measures depth along a single chain of nodes. Each call adds one to the incoming level, then
     * recurses only into the first child in iteration order, and only when that child has children
     * of its own.
     */
    private int getMaxTreeDepth2(Integer id, SortedMap<Integer, Set<Integer>> tree, int level) {
        Set<Integer> children = tree.get(id);
        int maxDepth = 0;
        maxDepth = maxDepth + level;

        maxDepth++;

        boolean firstChild = true;

        for (Integer i : children) {
            if (!firstChild) {
                continue;
            }
            Set<Integer> grandchildren = tree.get(i);
            if (grandchildren != null && !grandchildren.isEmpty()) {
                maxDepth = getMaxTreeDepth2(i, tree, maxDepth);
            }
            firstChild = false;
        }

        return maxDepth;
    }

    /**
     * Returns the number of edge levels on the longest downward path from id, offset by level.
     * Nodes with no entry in tree count as leaves. For example, with tree {1:{2,3}, 2:{4}} and
     * level 0, node 2 recurses to return 2 and node 3 leaves it at 2, so the result is 2. A root
     * with no children returns 0.
     */
    private int getMaxTreeDepth(Integer id, SortedMap<Integer, Set<Integer>> tree, int level) {
        Set<Integer> children = tree.get(id);
        if (children == null) {
            return level;
        }

        int maxDepth = level + 1;
        for (Integer i : children) {
            Set<Integer> grandchildren = tree.get(i);
            if (grandchildren != null && !grandchildren.isEmpty()) {
                int depth = getMaxTreeDepth(i, tree, level + 1);
                if (depth > maxDepth) {
                    maxDepth = depth;
                }
            } else {
                if (level > maxDepth) {
                    maxDepth = level;
                }
            }
        }

        return maxDepth;
    }

    private void createClassificationScheme(Set<Integer> classificationRoots,
        SortedMap<Integer, String> classificationNames,
        SortedMap<Integer, String> classificationDescriptions, SortedMap<Integer, Set<Integer>> classificationTree) {
        // Creating classification scheme
        List<String> levels = new ArrayList<String>();
        // Level names follow levels' descending-depth order, and each one is the root's unprefixed
        // name as read in readClassificationTable.
        for (Map.Entry<Integer, Integer> e : this.levels.entrySet()) {
            levels.add(classificationNames.get(e.getValue()));
        }

        // The tree is built from rootId alone; other roots contribute only their names to the
        // level list.
        ClassificationNode root = createClassificationNode(rootId, classificationNames, classificationDescriptions,
            classificationTree, 0);

        String name = this.modelID + DEL + "Industry Scheme";
        String desc = "Industry scheme for " + this.modelID;
        ClassificationScheme scheme = new ClassificationScheme(name, desc, this.getDate(), root, levels, null);
        scheme.addTag(Tag.GROUP_OF_FACTORS);
        scheme.addTag(Tag.RETURNS_BASED_PA_CLASSIFICATION);

        // A non-null put result means the scheme name was already present.
        if (classificationSchemes.put(name, scheme) != null) {
            throw new IllegalStateException("classification scheme already exists");
        }

        Map<ClassificationNode, Attribute<Double>> constMap = new HashMap<ClassificationNode, Attribute<Double>>();
        // Each leaf is mapped to the model attribute whose key equals the leaf's name. Non-root
        // nodes and factors are both named modelID.NAME, so a leaf called Energy finds the factor
        // called Energy.
        for (ClassificationNode leaf : ClassificationUtils.getAllLeafNodes(scheme)) {
            String attName = leaf.getName();
            constMap.put(leaf, Attribute.cast(modelAttributes.get(attName), Double.class));
        }

        name = this.modelID + DEL + "Industry Classification";
        desc = "Industry classification for " + this.modelID;
        this.root = new Classification(name, desc, this.getDate(), scheme, constMap, null);
        this.root.addTag(Tag.GROUP_OF_FACTORS);
        this.root.addTag(Tag.RETURNS_BASED_PA_CLASSIFICATION);

        if (classifications.put(name, this.root) != null) {
            throw new IllegalStateException("classification already exists");
        }
    }

    /**
     * Recursively builds the node for nodeID and its subtree from classificationTree, with level
     * counting the depth from the root. Every child gets weight 1.0, and IDs without a tree entry
     * become childless nodes.
     */
    private ClassificationNode createClassificationNode(Integer nodeID, SortedMap<Integer, String> classificationNames,
        SortedMap<Integer, String> classificationDescriptions, SortedMap<Integer, Set<Integer>> classificationTree,
        int level) {

        Map<ClassificationNode, Double> childMap = new HashMap<ClassificationNode, Double>();

        if (classificationTree.containsKey(nodeID)) {
            for (Integer childID : classificationTree.get(nodeID)) {
                childMap.put(
                    createClassificationNode(childID, classificationNames, classificationDescriptions,
                        classificationTree, level + 1), 1.0);
            }
        }

        if (level == 0) // The root node gets a fixed name and description
            return new ClassificationNode("Industry root", "Root node for industry classification", null, childMap);

        return new ClassificationNode(classificationNames.get(nodeID), classificationDescriptions.get(nodeID), null,
            childMap);
    }

    /**
     * Builds the two-level common-factors scheme: a fixed root, one node per factor type, and one
     * node per factor of that type with weight 1.0. Types with no factors are left out, and the
     * scheme is stored under modelID.Common Factors, where createFactorRiskModel reads it.
     */
    private void createCommonFactors() {
        Map<ClassificationNode, Double> rootMap = new HashMap<ClassificationNode, Double>();

        for (FactorTypeInfo ft : this.factorTypes.values()) {

            Map<ClassificationNode, Double> fTypeMap = new HashMap<ClassificationNode, Double>();
            String factorGroupName = ft.getFactorTypeName();

            for (FactorInfo f : this.factors.values()) {
                // Matches each factor to its type by the FACTOR_TYPE_ID read in loadFactorInfo;
                // the nested loop scans all factors once per type.
                if (f.typeID != ft.getFactorTypeID()) {
                    continue;
                }
                ClassificationNode fNode = new ClassificationNode(f.getFactorName(), f.getDescription(), null);
                fTypeMap.put(fNode, 1.0);
            }

            if (fTypeMap.isEmpty()) {
                continue;
            }
            ClassificationNode factorType = new ClassificationNode(factorGroupName, ft.getFactorTypeDesc(), null,
                fTypeMap);
            rootMap.put(factorType, 1.0);
        }

        ClassificationNode root = new ClassificationNode("Common Factors Root",
            "Root node for common factors scheme", null, rootMap);

        List<String> levels = new ArrayList<String>();
        levels.add("Factor Types");
        levels.add("Factors");
        String name = this.modelID + DEL + DbModelData.COMMON_FACTORS;

        ClassificationScheme scheme = new ClassificationScheme(name, name + " Classification", this.getDate(), root,
            levels, null);
        scheme.addTag(Tag.MAIN_FACTOR_GROUP);
        scheme.addTag(new Tag(this.modelID, "Scheme belonging to " + this.modelID));
        // Unlike the industry scheme, a duplicate name here silently replaces the earlier entry.
        classificationSchemes.put(name, scheme);
    }

    /**
     * This method must be executed AFTER the common factors scheme has been created, since it is read here to decide
     * whether the model is statistical or fundamental.
     */
    private final void createFactorRiskModel() {

        // The specific risk attribute must already exist from loadCharacteristicTable, because it
        // is tagged at once.
        Attribute<Double> specRisk = Attribute.cast(
            modelAttributes.get(this.modelID + DEL + SPECIFIC_RISK), Double.class);
        specRisk.addTag(Tag.SPECIFIC_RISK);

        // Factor order follows the factors map's ascending database IDs, and that order fixes each
        // factor's row and column in the covariance matrix.
        List<Attribute<Double>> factors = new ArrayList<Attribute<Double>>();
        for (FactorInfo f : this.factors.values()) {
            String factorname = f.getFactorName();
            factors.add(Attribute.cast(this.modelAttributes.get(factorname), Double.class));

            // The index is the factor's position in the list just added to, so the first factor
            // gets 0.
            factorNameToIndexMap.put(factorname, factors.size() - 1);
        }

        // The matrix starts filled with zeros, so factor pairs with no COVARIANCE row stay at
        // zero.
        covariances = new Array2DRowRealMatrix(factors.size(), factors.size());
        loadCovarianceTable(factorNameToIndexMap);

        Currency modelCurrency = getModelCurrency(modelID);

        frm = new FactorRiskModel(modelID, modelDescription, getDate(), specRisk, factors, covariances, modelCurrency,
            new LinkedHashSet<>());

        String name = this.modelID + DEL + DbModelData.COMMON_FACTORS;

        ClassificationScheme factorTypes = this.classificationSchemes.get(name);
        boolean isStatModel = false;
        // Factor type names carry the model prefix, so this matches a FACTOR_TYPE row named
        // Statistical that has at least one factor, since empty types were left out of the scheme.
        String statFactorTypeName = this.modelID + DEL + "Statistical";

        for (ClassificationNode fType : factorTypes.getRoot().getChildren()) {
            if (statFactorTypeName.equals(fType.getName())) {
                isStatModel = true;
            }
        }
        if (isStatModel) {
            frm.addTag(Tag.STATISTICAL_MODEL);
        } else {
            frm.addTag(Tag.FUNDAMENTAL_MODEL);
        }
    }

    public final SortedMap<String, Attribute<?>> getAttributes() {
        return this.extraAttributes;
    }

    public final SortedMap<String, Attribute<?>> getModelAttributes() {
        return this.modelAttributes;
    }

    public final Classification getClassification(String name) {
        return this.classifications.get(name);
    }

    public final SortedMap<String, Classification> getClassifications() {
        return this.classifications;
    }

    public final Map<String, ClassificationScheme> getClassificationSchemes() {
        return this.classificationSchemes;
    }

    public final Map<String, FactorAttribute> getFactorAttributes() {
        return factorAttributes;
    }

    public final Classification getRootClassification() {
        return this.root;
    }

    public FactorRiskModel getFactorRiskModel() {
        return frm;
    }

    /**
     * Chooses the base currency from the model ID's leading two letters; for example, an ID
     * starting with EU gives EUR. An unknown prefix logs a warning and returns null, which is
     * passed into the FactorRiskModel.
     */
    private Currency getModelCurrency(final String modelID) {

        if (modelID.startsWith("US") || modelID.startsWith("WW") || modelID.startsWith("EM")
            || modelID.startsWith("NA") || modelID.startsWith("AP")) {
            return new Currency("USD", "U.S. Dollar");
        }

        if (modelID.startsWith("EU")) {
            return new Currency("EUR", "Euro");
        }

        if (modelID.startsWith("AU")) {
            return new Currency("AUD", "Australian Dollar");
        }

        if (modelID.startsWith("CA")) {
            return new Currency("CAD", "Canadian Dollar");
        }

        if (modelID.startsWith("JP")) {
            return new Currency("JPY", "Japanese Yen");
        }

        if (modelID.startsWith("TW")) {
            return new Currency("TWD", "New Taiwan Dollar");
        }

        if (modelID.startsWith("GB") || modelID.startsWith("UK")) {
            return new Currency("GBP", "Pounds Sterling");
        }

        if (modelID.startsWith("CN")) {
            return new Currency("CNY", "Chinese Yuan Renminbi");
        }

        LOG.warn(String.format("Base currency for %s is not known, using null instead", modelID));

        return null;
    }

    /**
     * Creates the characteristic attributes from the column metadata, then fills them row by row
     * for each asset. An SQLException is logged rather than thrown, which leaves the attributes
     * partly filled, and the result set is closed in every case.
     */
    private void loadCharacteristicTable() {
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM CHARACTERISTIC";
            rs = this.getPreparedStatement(getConnection(), sql).executeQuery();

            final ResultSetMetaData rsmd = rs.getMetaData();
            int colNo = rsmd.getColumnCount();

            createCharacteristicAttributes(rsmd, colNo);

            // Each attribute is looked up by the name createCharacteristicAttributes gave it; a
            // column absent from the table yields null here.
            Attribute<Double> predictedBeta = Attribute.cast(
                extraAttributes.get(this.modelID + DEL + PREDICTED_BETA), Double.class);
            Attribute<Double> histBeta = Attribute.cast(extraAttributes.get(this.modelID + DEL + HISTORICAL_BETA),
                Double.class);
            Attribute<Double> specRisk = Attribute.cast(
                modelAttributes.get(this.modelID + DEL + SPECIFIC_RISK), Double.class);
            Attribute<Double> totRisk = Attribute.cast(
                extraAttributes.get(this.modelID + DEL + TOTAL_RISK), Double.class);
            Attribute<Double> est = Attribute.cast(
                extraAttributes.get(this.modelID + DEL + ESTIMATION_UNIVERSE), Double.class);

            String estUnivWtName = this.modelID + DEL + ESTIMATION_UNIVERSE_WEIGHT;
            Attribute<Double> estuWt = Attribute.cast(extraAttributes.get(estUnivWtName), Double.class);
            // Estimation-universe weight, specific return and industry source are written only
            // when their column produced an attribute.
            boolean hasEstuWt = estuWt != null;

            String spRetName = this.modelID + DEL + SPECIFIC_RETURN;
            Attribute<Double> spRet = Attribute.cast(extraAttributes.get(spRetName), Double.class);
            boolean hasSpRet = spRet != null;

            String srcName = this.modelID + DEL + INDUSTRY_SOURCE;
            Attribute<String> ind = Attribute.cast(extraAttributes.get(srcName), String.class);
            boolean hasSRC = ind != null;

            while (rs.next()) {
                // Each row is keyed by the asset ID column; rows whose asset comes back null are
                // skipped.
                Asset asset = getAsset(rs.getString(TELTAVO_ID));

                if (asset == null) {
                    continue;
                }

                addDouble(rs, asset, predictedBeta, BETA_PRED);
                addDouble(rs, asset, histBeta, BETA_HIST);
                addDouble(rs, asset, specRisk, RISK_SPEC);
                addDouble(rs, asset, totRisk, RISK_TOTAL);
                addToSet(rs, asset, est, EST_UNIV_FLAG);

                if (hasEstuWt)
                    addDouble(rs, asset, estuWt, ESTU_WEIGHT);

                if (hasSpRet)
                    addDouble(rs, asset, spRet, SPEC_RETURN);

                if (hasSRC)
                    addString(rs, asset, ind, SRC);
            }

        } catch (SQLException e) {
            LOG.error(e, e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exc) {
                    LOG.error(exc, exc);
                }
            }
        }
    }

    /**
     * Stores the column value for the asset only when it is not SQL NULL, so NULL leaves the asset
     * out of the attribute instead of storing 0.
     */
    private void addDouble(ResultSet rs, Asset asset, Attribute<Double> att, String colName) throws SQLException {
        Double val = rs.getDouble(colName);
        if (!rs.wasNull()) {

            att.put(asset, val);
        }
    }

    /**
     * Same NULL handling as addDouble, for text columns.
     */
    private void addString(ResultSet rs, Asset asset, Attribute<String> att, String colName) throws SQLException {
        String val = rs.getString(colName);
        if (!rs.wasNull()) {
            att.put(asset, val);
        }
    }

    /**
     * Treats the column as a membership flag: only the value 1 stores 1.0. Any other value, or
     * NULL, leaves the asset absent, so set membership is the asset's presence in the attribute.
     */
    private void addToSet(ResultSet rs, Asset asset, Attribute<Double> att, String colName) throws SQLException {
        Integer val = rs.getInt(colName);
        if (!rs.wasNull() && val == 1) {
            att.put(asset, 1.0);
        }
    }

    /**
     * Fills the factor covariance matrix from COVARIANCE rows, mapping each factor ID to its name
     * and then to its matrix index through the map built in createFactorRiskModel. Errors are
     * logged and the result set is closed in every case.
     */
    private void loadCovarianceTable(Map<String, Integer> factorNameToIndexMap) {
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM COVARIANCE";
            rs = this.getPreparedStatement(getConnection(), sql).executeQuery();

            while (rs.next()) {
                String factorName1 = this.factors.get(rs.getInt(FACTOR_ID_1)).getFactorName();
                String factorName2 = this.factors.get(rs.getInt(FACTOR_ID_2)).getFactorName();

                if (factorName1 == null) {
                    throw new IllegalArgumentException("Factor1 is null!");
                }
                if (factorName2 == null) {
                    throw new IllegalArgumentException("Factor2 is null!");
                }

                double d = rs.getDouble(VALUE);
                // Each row is written to both (i,j) and (j,i) so the matrix stays symmetric even
                // when the table holds only one triangle; a diagonal row writes the same cell
                // twice.
                covariances.setEntry(factorNameToIndexMap.get(factorName1), factorNameToIndexMap.get(factorName2), d);
                covariances.setEntry(factorNameToIndexMap.get(factorName2), factorNameToIndexMap.get(factorName1), d);
            }

        } catch (SQLException e) {
            LOG.error(e, e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exc) {
                    LOG.error(exc, exc);
                }
            }
        }
    }

    /**
     * Reads per-asset factor exposures from EXPOSURE, whose rows hold repeated pairs of factor ID
     * and exposure value, into the exposure attributes created by loadFactorInfo.
     */
    private void loadExposureTable() {
        String sql = "SELECT * FROM EXPOSURE";

        ResultSet rs = null;
        try {

            rs = this.getPreparedStatement(getConnection(), sql).executeQuery();

            // Two columns lie outside the pairs, and integer division drops an odd leftover; for
            // example, 8 columns give (8 - 2) / 2 = 3 pairs.
            int factorColumCount = (rs.getMetaData().getColumnCount() - 2) / 2;

            while (rs.next()) {
                Asset asset = getAsset(rs.getString(TELTAVO_ID));

                if (asset == null) {
                    continue;
                }

                for (int i = 0; i < factorColumCount; i++) {

                    // JDBC columns start at 1, so pair i reads the factor ID from column 2i+2 and
                    // its value from 2i+3; pair 0 uses columns 2 and 3.
                    int factorCol = i * 2 + 2;
                    int valueCol = i * 2 + 3;

                    int factorId = rs.getInt(factorCol);

                    // A NULL factor ID marks an unused pair slot, so that pair is skipped.
                    if (!rs.wasNull()) {
                        String factorName = this.factors.get(factorId).getFactorName();

                        if (factorName == null) {
                            throw new IllegalArgumentException("Factor name is null!");
                        }

                        Attribute.cast(this.modelAttributes.get(factorName), Double.class).put(asset,
                            rs.getDouble(valueCol));
                    }
                }
            }

        } catch (SQLException e) {
            LOG.error(e, e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LOG.error(e, e);
                }

            }
        }
    }

    /**
     * Reads each FACTOR row into a FactorInfo keyed by database ID and creates an empty exposure
     * attribute named modelID.NAME in modelAttributes. Both later joins rely on that name: matrix
     * indices and exposures.
     */
    private void loadFactorInfo() {
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM FACTOR";
            rs = this.getPreparedStatement(getConnection(), sql).executeQuery();

            while (rs.next()) {
                int id = rs.getInt(ID);
                String name = rs.getString(NAME);

                if (name == null) {
                    // A nameless factor raises IllegalArgumentException, which the SQLException
                    // handlers here and in populate do not catch, so construction fails.
                    throw new IllegalArgumentException(NO_NAME);
                }
                String description = rs.getString(DESCRIPTION);
                // The return is kept as stored in the table;
                // createFactorReturnsAndCumulativeReturns divides it by 100 later.
                double ret = rs.getDouble(RETURN);

                Double cumRet = rs.getDouble(CUMULATIVE_RETURN);
                // getDouble yields 0 for SQL NULL, so wasNull turns a missing cumulative return
                // into null rather than a zero return.
                if (rs.wasNull()) {
                    cumRet = null;
                }

                int typeID = rs.getInt(FACTOR_TYPE_ID);

                String factorName = modelID + DEL + name;
                this.factors.put(id, new FactorInfo(id, factorName, description, ret, cumRet, typeID));

                Attribute<Double> exp = Attribute.getDoubleInstance(factorName, description, this.getDate(),
                    UnitType.NUMBER, null, null);
                exp.addTag(Tag.EXPOSURE);

                this.modelAttributes.put(factorName, exp);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    Logger.getLogger(getClass()).error(e);
                }
            }
        }
    }

    /**
     * Reads FACTOR_TYPE rows into factorTypes, prefixing each name with the model ID so
     * createFactorRiskModel can recognise the statistical type.
     */
    private void loadFactorTypeInfo() {
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM FACTOR_TYPE";
            rs = this.getPreparedStatement(getConnection(), sql).executeQuery();

            while (rs.next()) {
                int id = rs.getInt(ID);
                String name = modelID + DEL + rs.getString(NAME);
                String description = rs.getString(DESCRIPTION);
                this.factorTypes.put(id, new FactorTypeInfo(id, name, description));
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    Logger.getLogger(getClass()).error(e);
                }
            }
        }
    }

    /**
     * Runs every load step in dependency order. Exposures need the factor attributes, the industry
     * leaves need the exposure attributes, and the risk model needs specific risk and the
     * common-factors scheme. Tags and specific covariances need the built risk model. An
     * SQLException is logged, skips the remaining steps, and the connection is closed in every
     * case.
     */
    private void populate() {
        long start = System.currentTimeMillis();
        try {
            loadFactorTypeInfo();
            loadFactorInfo();
            loadCharacteristicTable();
            loadExposureTable();
            createClassificationHierarchy();
            createCommonFactors();
            createFactorRiskModel();
            createFactorReturnsAndCumulativeReturns();
            addRiskModelTags();

            loadSpecificCovariance();

            // Only these two maps become read-only views; modelAttributes, classificationSchemes
            // and factorAttributes stay mutable through their getters.
            this.extraAttributes = Collections.unmodifiableSortedMap(this.extraAttributes);
            this.classifications = Collections.unmodifiableSortedMap(this.classifications);

        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(e);
        } finally {
            closeConnection();
        }
        Logger.getLogger(getClass()).debug(
            "Loading time " + modelID + ", " + getDateString() + ": " + (System.currentTimeMillis() - start)
                + " msec");
    }

    /**
     * Checks through JDBC DatabaseMetaData whether a table with exactly this name exists; any
     * SQLException, including one on close, counts as absent.
     */
    private boolean checkSpecificCovariance() {
        ResultSet rs = null;
        boolean hasSpecCov = false;
        try {
            rs = getConnection().getMetaData().getTables(null, null, SPECIFIC_COVARIANCE_TABLE, null);
            hasSpecCov = rs.next();
        } catch (SQLException ex) {
            hasSpecCov = false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    hasSpecCov = false;
                }
            }
        }

        return hasSpecCov;
    }

    /**
     * Loads optional asset-to-asset specific covariances into the risk model. Rows are skipped
     * when either asset is null or the value is SQL NULL.
     */
    private void loadSpecificCovariance() {
        if (!checkSpecificCovariance())
            return;

        String query = "SELECT * FROM " + SPECIFIC_COVARIANCE_TABLE;
        ResultSet rs = null;
        try {
            rs = this.getPreparedStatement(getConnection(), query).executeQuery();
            // Columns are located by name once, before the loop, and read by index inside it.
            int asset1Idx = rs.findColumn("teltavo1_id");
            int asset2Idx = rs.findColumn("teltavo2_id");
            int valueIdx = rs.findColumn("covariance");

            String asset1ID, asset2ID;
            Asset asset1, asset2;
            double value;
            while (rs.next()) {
                asset1ID = rs.getString(asset1Idx);
                asset1 = getAsset(asset1ID);
                if (asset1 == null) {
                    continue;
                }
                asset2ID = rs.getString(asset2Idx);
                asset2 = getAsset(asset2ID);
                if (asset2 == null) {
                    continue;
                }
                value = rs.getDouble(valueIdx);
                if (!rs.wasNull()) {
                    frm.setSpecificCovariance(asset1, asset2, value);
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass()).error(ex);

                }
            }
        }
    }

    /**
     * Tags every classification with the risk model's name; this runs after createFactorRiskModel
     * and before the map is made read-only.
     */
    private void addRiskModelTags() {
        for (Classification c : this.classifications.values()) {
            String riskModelID = getFactorRiskModel().getName();
            c.addTag(new Tag(riskModelID, "Classification belonging to " + riskModelID));
        }
    }

    /**
     * Builds the per-factor return attributes from the FactorInfo values. Returns are stored as
     * fractions, and the returns attribute is created even when there are no factors. The
     * cumulative returns attribute is created only if at least one factor has a non-null
     * cumulative return, and its values are kept unchanged.
     */
    private void createFactorReturnsAndCumulativeReturns() {

        Map<String, Double> factorCumulativeReturnsMap = Maps.newHashMap();
        Map<String, Double> factorReturnsMap = Maps.newHashMap();

        for (FactorInfo fi : this.factors.values()) {

            String factorName = fi.getFactorName();

            Double cumReturn = fi.getCumRet();

            if (cumReturn != null)
                factorCumulativeReturnsMap.put(factorName, cumReturn.doubleValue());

            // Factor return in the tuples are in percentage terms (so need to be divided by 100)
            factorReturnsMap.put(factorName, fi.getRet() / 100.0);
        }

        if (!factorCumulativeReturnsMap.isEmpty()) {
            String name = this.modelID + DEL + CUMULATIVE_RETURNS;

            FactorAttribute factorCumReturns = new FactorAttribute(name, "Cumulative Factor Returns", getDate(),
                factorCumulativeReturnsMap, null);
            factorCumReturns.addTag(Tag.CUMULATIVE_FACTOR_RETURNS);
            this.factorAttributes.put(name, factorCumReturns);
        }

        String name = this.modelID + DEL + FACTOR_RETURNS;

        FactorAttribute factorReturns = new FactorAttribute(name, "Factor Returns", getDate(), factorReturnsMap, null);
        factorReturns.addTag(Tag.FACTOR_RETURNS);
        this.factorAttributes.put(name, factorReturns);
    }

    /**
     * Reads CLASSIFICATION rows into the given maps and sets, keyed by database ID. Roots keep
     * their raw name while all other nodes are prefixed with the model ID, which lets leaves match
     * factor exposure keys.
     */
    private void readClassificationTable(SortedMap<Integer, String> names,
        SortedMap<Integer, String> descriptions, Set<Integer> roots, Set<Integer> leafs) {
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM CLASSIFICATION";
            rs = this.getPreparedStatement(getConnection(), sql).executeQuery();
            while (rs.next()) {
                int id = rs.getInt(ID);
                String name = modelID + DEL + rs.getString(NAME);

                if (rs.getBoolean(ISLEAF)) {
                    leafs.add(id);
                }

                if (rs.getBoolean(ISROOT)) {
                    roots.add(id);
                    name = rs.getString(NAME);
                }

                names.put(id, name);
                descriptions.put(id, rs.getString(DESCRIPTION));
            }

        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    Logger.getLogger(getClass()).error(e);
                }
            }
        }
    }

    /**
     * Delegates parsing of the parent-child rows to DbClassificationData, which fills
     * classificationTree from the given query.
     */
    private void readClassificationHierarchyTable(SortedMap<Integer, Set<Integer>> classificationTree) {
        DbClassificationData.readClassificationHierarchyTable(classificationTree,
            this.getPreparedStatement(getConnection(), "SELECT * FROM CLASSIFICATION_HIERARCHY"));
    }

    /**
     * Returns a cash asset for IDs starting with CSH and a simple asset otherwise, and records the
     * result in createdAssets under that ID. Callers still check the result for null.
     */
    Asset getAsset(String teltavoId) {
        Asset asset = null;
        if (teltavoId.startsWith("CSH")) {
            asset = AssetFactory.getCashAsset(teltavoId);
        } else {
            asset = AssetFactory.getSimpleAsset(teltavoId);
        }

        createdAssets.put(teltavoId, asset);
        return asset;
    }

    public Map<String, Asset> getCreatedAssets() {
        return createdAssets;
    }

    /**
     * Holds one FACTOR row. The constructor's id argument is not kept, because the ID is the row's
     * key in the factors map.
     */
    static class FactorInfo {
        private final String factorName;

        private final String description;

        private final double ret;

        /**
         * Boxed so that null can mean the table had no cumulative return.
         */
        private final Double cumRet;

        private final int typeID;

        public FactorInfo(int id, String name, String description, double ret, Double cumret, int typeID) {
            this.factorName = name;
            this.description = description;
            this.ret = ret;
            this.cumRet = cumret;
            this.typeID = typeID;
        }

        public Double getCumRet() {
            return cumRet;
        }

        public String getDescription() {
            return description;
        }

        public String getFactorName() {
            return factorName;
        }

        public double getRet() {
            return ret;
        }

        public int getTypeID() {
            return typeID;
        }

        @Override
        public String toString() {
            return factorName;
        }
    }

    /**
     * Holds one FACTOR_TYPE row; the stored name already carries the model prefix.
     */
    static class FactorTypeInfo {
        private final int factorTypeID;

        private final String factorTypeName;

        private final String factorTypeDesc;

        public FactorTypeInfo(int factorTypeID, String factorTypeName, String factorTypeDesc) {
            this.factorTypeID = factorTypeID;
            this.factorTypeName = factorTypeName;
            this.factorTypeDesc = factorTypeDesc;
        }

        public String getFactorTypeDesc() {
            return factorTypeDesc;
        }

        public int getFactorTypeID() {
            return factorTypeID;
        }

        public String getFactorTypeName() {
            return factorTypeName;
        }

        @Override
        public String toString() {
            return factorTypeID + " " + factorTypeName + ", " + factorTypeDesc;
        }
    }
}
