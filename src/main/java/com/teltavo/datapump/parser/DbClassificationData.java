package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Parses the .db files to generate the {@link Asset}s and {@link Attribute}s for the 
 * {@link Classification} and related {@link Asset}s of all the {@link Classification}s. 
 * The information in the .db set is used to create {@link Asset}s, {@link Attribute}s and 
 * {@link Classification}s.  
 *   
 */
public class DbClassificationData extends DbParser 
{
    /**
     * These names are compared with the scheme name by equals in createSubLevelRoots, so a scheme
     * gets a level list only if its name matches one of them exactly, including case.
     */
    public static final String SECTORS = "Sectors";
    public static final String SUB_SECTORS = "Sub-Sectors";
    public static final String SUB_INDUSTRIES = "Sub-Industries";
    public static final String INDUSTRIES = "Industries";
    public static final String INDUSTRY_GROUPS = "Industry Groups";
    public static final String GICS = "GICS";
    public static final String ICB = "ICB";
    public static final String TSEC = "TSEC";
    
    //the date that the TSEC has up to 2 levels
    public final static LocalDate TSEC_REV2_STARTDATE = new LocalDate("2007-07-01");
    //The classification node names should be the parts of the classification names connected with "."
    public final static String CLASSIFICATION_NAME_DELIMETER = ".";

    //this attribute determines if the missing assets are created or skipped
    private static boolean createMissingAssets = true;  //TODO: make this into an option for importer
    //Asset universe with their teltavoIDs as keys
    private final SortedMap<String, Asset> universe;
    //All attributes with their names as keys
    private SortedMap<String, Attribute<Double>> attributes;
    //All classifications with leaf nodes processed with their names as keys
    private SortedMap<String, ClassificationNode> classificationNodes;
    //The new root (one per Classification)
    private SortedMap<String, ClassificationNode> rootClassifications;
    //The ID of the single root classification
    private Integer topRoot;    
    //The name of the classification scheme
    private final String name;
    //whether the attribute names is prefaced with market. 
    private final boolean addPrefix;
    
    private Classification classification;      
    
    //temp data
    //classification names and descriptions with classification IDs as keys 
    private final SortedMap<Integer, String> names;
    private final SortedMap<Integer, String> descriptions;
    //classification IDs of all the leaf nodes in the hierarchy
    private final Set<Integer> leafNodes;
    //a map for the hierarchy tree with parent IDs as keys and a list of child IDs as values
    private final SortedMap<Integer, Set<Integer>> classificationTree;
    //all constituents with the classification nodes and the corresponding attributes
    private final Map<ClassificationNode, Attribute<Double>> constituentMap;
    //a copy of Assets that were created while reading the asset classification table
    private final SortedMap<String, Asset> createdAssets;
    
    /**
     * Constructor.
     * @param dir directory path where the classification information is stored
     * @param name classification name
     * @param date business date of the classification information
     * @param universe asset universe for creating classification components
     */
    public DbClassificationData( String dir, String name, LocalDate date, SortedMap<String, Asset> universe){
        // Delegates with addPrefix false, so attribute names carry no "market." prefix.
        this(dir, name, date, universe,false);
    }
    
    public DbClassificationData( String dir, String name, LocalDate date, SortedMap<String, Asset> universe, boolean addPrefix){
        super( TeltavoDataType.CLASSIFICATION.getFilePath(dir, name, date));
        
        this.universe = universe;
        attributes = new TreeMap();
        classificationNodes = new TreeMap();
        rootClassifications = new TreeMap();
        this.name = name;
        this.addPrefix = addPrefix;
        names = new TreeMap();
        descriptions = new TreeMap();
        leafNodes = new HashSet();
        classificationTree = new TreeMap();;
        constituentMap = new HashMap();
        createdAssets = new TreeMap<String, Asset>();
        // All parsing runs here. The getters only return what populate built, and an
        // IllegalStateException raised while parsing escapes from the constructor.
        populate();
    }
    
    public SortedMap<String, Attribute<Double>> getAttributes() {
        return attributes;
    }
    
    public SortedMap<String, ClassificationNode> getClassificationNodes() {
        return classificationNodes;
    }
    
    public Classification getClassification() {
        return classification;
    }

    /**
     * Order matters. The classification table fills names, descriptions, leafNodes and topRoot,
     * which the asset table needs to find leaf attributes. The hierarchy must be read before
     * createClassification walks it from topRoot.
     */
    private void populate() {
        long start = System.currentTimeMillis();
        try {

        readClassificationTable();        
        readAssetClassificationTable();
        readHierarchyTable();
        
        createClassification();
        
        // Wrapped only after createClassification, because building the tree still writes into
        // classificationNodes. From here on the getters hand out read-only views.
        classificationNodes = Collections.unmodifiableSortedMap(classificationNodes);
        rootClassifications = Collections.unmodifiableSortedMap(rootClassifications);
        attributes = Collections.unmodifiableSortedMap( attributes);
        
        } finally {
        closeConnection();        
        }
        
        Logger.getLogger(DbClassificationData.class).debug("Created " + createdAssets.size() + " assets.");
        Logger.getLogger(getClass()).debug("Loading time " + name + ", " + getDateString() + ": " + (System.currentTimeMillis() - start) + " msec");
    }
    
    private void readClassificationTable()
    { 
        String sql = "SELECT * FROM CLASSIFICATION";
        ResultSet rs = null;

        try{
            rs = getPreparedStatement( getConnection(), sql).executeQuery();   

            while(rs.next()){
                int id = rs.getInt( "ID");
                String name = rs.getString( "NAME");
                boolean isRoot = rs.getBoolean("ISROOT");
                // Root names are kept as stored, and other nodes get the scheme name in front. For
                // example, scheme "GICS" and node "Energy" give "GICS.Energy". These full names
                // key the leaf attributes and classificationNodes.
                if (isRoot){
                    names.put( id, name);
                }else{
                    //name of a non-root node is the classification name with the CLASSIFICATION_NAME_DELIMETER then its own name
                    names.put(id, this.name + CLASSIFICATION_NAME_DELIMETER + name);
                }
                descriptions.put( id, rs.getString( "DESCRIPTION"));
                if( rs.getBoolean( "ISLEAF"))
                    leafNodes.add( id);
                // Exactly one root row is expected. A second one throws, and since that is not an
                // SQLException it leaves the constructor. With no root row, topRoot stays null and
                // the tree walk starts from a null id.
                if (isRoot){
                    if( topRoot == null){
                        topRoot = id;
                    }else{
                        throw new IllegalStateException(  "Only one classification root supported");
                    }
                }
            }
        }catch( SQLException e){
            // SQL failures are only logged, so reading stops and the maps keep the rows read so
            // far.
            Logger.getLogger( getClass()).error( e);
        }finally{
            try{
                if( rs != null) rs.close();
            }catch( SQLException e){
                Logger.getLogger( getClass()).error(e);
            }
        }     
    }
    
    /**
     * One Double attribute per leaf node is created before the rows are read, because processRS
     * looks up each row's attribute by the same name and throws if it is missing. With addPrefix,
     * "GICS.Energy" becomes "market.GICS.Energy".
     */
    private void readAssetClassificationTable()
    {
        for( Map.Entry<Integer, String> e : names.entrySet()){
            if( !leafNodes.contains( e.getKey()))
                continue;
            //Create the Attribute using the id as the name and the description as the
            //description.
            String attributeID = e.getValue();
            
            if (addPrefix) {
                attributeID = "market." + attributeID;
            }
            Set<Tag> tags = new HashSet<Tag>();
            tags.add(Tag.CLASSIFICATION_ATTRIBUTE);
            Attribute<Double> att = Attribute.getDoubleInstance( attributeID, 
                    descriptions.get( e.getKey()), getDate(), 
                    UnitType.NUMBER, null, tags);
            attributes.put(attributeID, att);
        }
        
        String sql = "SELECT * FROM ASSET_CLASSIFICATION";
        ResultSet rs = null;
        
        try{
            rs = getPreparedStatement( getConnection(), sql).executeQuery();
            processRS(rs);                
        }catch( SQLException e){
            Logger.getLogger( getClass()).error( e);
            throw new ConnectionFailedException( "Cannot read " + getPath(), e);
        }finally{
            try{
                if( rs != null) rs.close();
            }catch( SQLException e){
                Logger.getLogger( getClass()).error(e);
            }
        }
    }

    /**
     * Each row puts one asset's weight into its leaf's attribute. A classification ID with no leaf
     * attribute, or one that is not a leaf, throws IllegalStateException, which the SQLException
     * handler in the caller does not catch.
     */
    private void processRS( ResultSet rs) throws SQLException {

        Asset asset;
        while(rs.next()){
            String teltavoID = rs.getString( "TELTAVO_ID");
            int id = rs.getInt( "CLASSIFICATION_ID");
            double weight = rs.getDouble( "WEIGHT");
            String attributeID =  names.get( id);
            if (addPrefix) {
                attributeID = "market." + attributeID;
            }
            Attribute<Double> att = attributes.get(attributeID);
            if (att == null){
                throw new IllegalStateException( "cannot find " + attributeID);
            }
            if( !leafNodes.contains( id))
                throw new IllegalStateException( "must be a leaf node");
            
            asset = null;
            if (universe != null) {
                asset = universe.get( teltavoID);
            }
            
            // createMissingAssets is never changed in this class. So every row whose asset is not
            // in the universe creates its asset through AssetFactory, with "CSH"-prefixed IDs as
            // cash assets, and records it in createdAssets.
            if (asset != null) {
                attributes.get(attributeID).put(asset, weight);
            } else if (createMissingAssets){
                //IDs with the CSH prefix are created as cash assets
                if (teltavoID.startsWith("CSH")) {
                asset = AssetFactory.getCashAsset(teltavoID);
                }else{
                asset = AssetFactory.getSimpleAsset(teltavoID);
                }
                attributes.get(attributeID).put(asset, weight);
                // An teltavoID listed under several leaves is put here once per row, and the map
                // keeps the asset from the last row.
                createdAssets.put(teltavoID, asset);
            }
            
        }
    }

    private void readHierarchyTable() {
        readClassificationHierarchyTable( classificationTree, getPreparedStatement( getConnection(), 
                "SELECT * FROM CLASSIFICATION_HIERARCHY"));        
    }

    /**
     * Builds a parent-to-children map from the hierarchy rows, and repeated parent/child pairs
     * collapse in the child set. Every row must have weight exactly 1.0, else
     * IllegalStateException. SQL errors are logged and leave the tree partly filled. The caller
     * keeps ownership of ps; only the result set is closed here.
     */
    public static void readClassificationHierarchyTable( SortedMap<Integer, Set<Integer>> tree, PreparedStatement ps) {
                
        ResultSet rs = null;
        
        try{
            rs = ps.executeQuery();
            
            while(rs.next()){
                int parentID = rs.getInt("PARENT_CLASSIFICATION_ID");
                int childID = rs.getInt("CHILD_CLASSIFICATION_ID");   
                double weight = rs.getDouble("WEIGHT");
                
                // Compared exactly, so a stored 0.9999 also throws.
                if( weight != 1.0)
                    throw new IllegalStateException( "Weight should be 1.0");
                
                Set<Integer> children = tree.get( parentID);
                if( children == null){
                    children = new HashSet();
                    tree.put( parentID, children);
                }
                children.add( childID);
            }
        }catch( SQLException e)
        {
            Logger.getLogger( DbClassificationData.class).error( e);
        }finally{
            try{
                if( rs != null) rs.close();
            }catch( SQLException e){
                Logger.getLogger( DbClassificationData.class).error(e);
            }
        }
    }
    
    private void createClassification() 
    {   
        Set<Tag> classificationTags = new HashSet<Tag>();
        classificationTags.add(Tag.RETURNS_BASED_PA_CLASSIFICATION);
        // The tree walk must come before processConstituentMap, which looks up leaves in the
        // classificationNodes this walk fills.
        ClassificationNode root = processParentNode( topRoot);        
        ClassificationScheme scheme 
            = new ClassificationScheme( name, name + " Scheme", getDate(), root, 
                createSubLevelRoots(), classificationTags);
        processConstituentMap();
        classification 
            = new Classification( name, "Classification", 
                getDate(), scheme, constituentMap, classificationTags);
    }

    /**
     * Recursive builder. id must be a key of classificationTree, since its child set is iterated
     * directly; callers pass only topRoot or ids with non-empty children. Every node below the
     * root is registered in classificationNodes under its full name, but the root itself is not.
     * Every child gets weight 1.0.
     */
    private ClassificationNode processParentNode( Integer id) {

        Set<Integer> children = classificationTree.get( id);
        String name = names.get(id);
        String description = descriptions.get(id);

        ClassificationNode c;
        Map<ClassificationNode,Double> childMap = new HashMap();
        
        // Children come from a HashSet, so their order in childMap is not defined.
        for(Integer i : children){
            Set<Integer> grandChildren = classificationTree.get( i);
            if( grandChildren != null && !grandChildren.isEmpty()){
                c = processParentNode( i);
                classificationNodes.put( c.getName(), c);
                childMap.put( c, 1.0);
            }else{
                // A child without children of its own becomes a node with no child map. These are
                // the nodes processConstituentMap pairs with leaf attributes.
                c = new ClassificationNode( names.get(i), descriptions.get(i), null);
                classificationNodes.put( c.getName(), c);
                childMap.put( c, 1.0);
            }
        }
        return new ClassificationNode( name, description, null, childMap);
    }
      

    /**
     * Pairs each leaf's node with its attribute. The attribute is found by the prefixed name and
     * the node by the plain name, because classificationNodes keys never carry "market.". A leaf
     * without an attribute throws and lists the known names.
     */
    private void processConstituentMap() { 
        for (Integer i : leafNodes) {
            String attributeID = names.get(i);
            if (addPrefix) {
                attributeID = "market." + attributeID;
            }
            Attribute<Double> attribute = attributes.get(attributeID);
            if (attribute == null) {
                throw new IllegalStateException("Cannot find Attribute: " + attributeID +
                        " in " + attributes.keySet());
            }
            ClassificationNode c = classificationNodes.get(names.get(i));
            constituentMap.put(c, attribute);
        }        
    }
    
    /**
     * Unlike the other getters, this returns the internal map itself, not a read-only view.
     */
    public Map<String, Asset> getCreatedAssets(){
        return createdAssets;
    }
    
    /**
     * Level names from top to bottom for the known schemes: four for GICS and ICB, and one or two
     * for TSEC. Any other name logs an error and gets an empty list.
     */
    private List<String> createSubLevelRoots(){
        
        List<String> levels = new ArrayList<String>();
        
        if (name.equals(GICS)){
            levels.add(SECTORS);
            levels.add(INDUSTRY_GROUPS);
            levels.add(INDUSTRIES);
            levels.add(SUB_INDUSTRIES);
        }else if (name.equals(ICB)){
            levels.add(INDUSTRIES);
            levels.add(SUB_INDUSTRIES);
            levels.add(SECTORS);
            levels.add(SUB_SECTORS);
        }else if (name.equals(TSEC)){
            levels.add(INDUSTRIES);
            // From 2007-07-01 itself TSEC has two levels. Earlier dates have one level.
            if (!getDate().isBefore( TSEC_REV2_STARTDATE)) {
                levels.add(SUB_INDUSTRIES);
            }
        }else{
            Logger.getLogger(getClass()).error("missing level scheme for : " + name);
        }        
            
        return levels;
    }    
}
