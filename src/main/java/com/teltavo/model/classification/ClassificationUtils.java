package com.teltavo.model.classification;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.utils.Pair;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This utility class contains methods for various operations on a {@link Classification}, {@link ClassificationScheme}, {@link ClassificationNode}. 
 * The {@link ClassificationNodeVisitor} objects can be used in any custom scenarios of tree traversal on a classification scheme by creating custom implementations of this interface.
 */
public final class ClassificationUtils
{
    // private CONSTANTS
    private static final Logger LOG = Logger.getLogger(ClassificationUtils.class);
    /**
     * These messages are shared by the classification and scheme comparisons.
     */
    private static final String NAMES_NOT_EQUAL = "names not equal";
    private static final String DESCRIPTIONS_NOT_EQUAL = "descriptions not equal";
    private static final String DATES_NOT_EQUAL = "dates not equal";

    /**
     * The private constructor of this utils class, implies a call for using only the static methods
     */
    private ClassificationUtils()
    {
    }

    /**
     * This method checks if c1 and c2 {@link Classification} objects are equivalent. If
     * the <b>headerOnly</b> flag is true, then only a non-recursive check is performed. This just compares the name, description, date, tags 
     * of the two classification objects, without recursively traversing and validating all the constituent assets.
     * <p>
     * If however, the headerOnly flag is set to false, then a recursive check is performed including checks on the two {@link ClassificationScheme}
     * objects of this pair of classifications, using areEqual(ClassificationScheme,ClassificationScheme,false), and on the constituents of both classifications.
     * </p>
     * 
     * @param c1 the first classification object
     * @param c2 the second classification object
     * @param headerOnly a flag which controls if a non-recursive check is performed or not.If this flag is set to <b>TRUE</b> then a non-recursive check is performed otherwise recursive checks on children of this classification object are performed, 
     * including deep traversal of all the nodes that constitute the {@link ClassificationScheme} objects of both classification objects.
     * @return true if the two classification object are found to be equivalent, otherwise false.
     */
    public static boolean areEqual(Classification c1, Classification c2, boolean headerOnly)
    {
        // Names are compared ignoring case, while descriptions are compared exactly. Two nulls
        // count as equal for name, description and date.
        if((c1.getName() != null) && (c2.getName() != null) && !c1.getName().equalsIgnoreCase(c2.getName()))
        {
            LOG.debug(NAMES_NOT_EQUAL);
            return false;
        }
        else if((c1.getName() == null && c2.getName() != null) || (c1.getName() != null && c2.getName() == null))
        {
            LOG.debug(NAMES_NOT_EQUAL);
            return false;
        }

        if((c1.getDescription() != null) && (c2.getDescription() != null) && !c1.getDescription().equals(c2.getDescription()))
        {
            LOG.debug(DESCRIPTIONS_NOT_EQUAL);
            return false;
        }
        else if((c1.getDescription() == null && c2.getDescription() != null) || (c1.getDescription() != null && c2.getDescription() == null))
        {
            LOG.debug(DESCRIPTIONS_NOT_EQUAL);
            return false;
        }

        if((c1.getDate() != null) && (c2.getDate() != null) && !c1.getDate().equals(c2.getDate()))
        {
            LOG.debug(DATES_NOT_EQUAL);
            return false;
        }
        else if((c1.getDate() == null) && (c2.getDate() != null) || (c1.getDate() != null) && (c2.getDate() == null))
        {
            LOG.debug(DATES_NOT_EQUAL);
            return false;
        }

        // The tags of c1 must not be null. Tags are compared with Set equality.
        if(!c1.getTags().equals(c2.getTags()))
        {
            LOG.debug("tags not equal");
            return false;
        }

        if(headerOnly)
        {
            return true;
        }

        // compare scheme
        if(c1.getConstituents().size() != c2.getConstituents().size())
        {
            LOG.debug("constituents not equal in size");
            return false;
        }
        // Passing false makes the scheme comparison walk the whole node hierarchy.
        if(!areEqual(c1.getClassificationScheme(), c2.getClassificationScheme(), false))
        {
            LOG.debug("classification schemes not equal");
            return false;
        }


        // Constituents are matched by node name rather than by node, so two nodes with the same
        // name collapse into one entry. The key sets are compared with exact case, unlike the
        // header name check.
        Map<String, Attribute<Double>> c1Constituents = convertMapToUseStringKey(c1.getConstituents());
        Map<String, Attribute<Double>> c2Constituents = convertMapToUseStringKey(c2.getConstituents());
        if(!c1Constituents.keySet().equals(c2Constituents.keySet()))
        {
            LOG.debug("constituents keyset not equal");
            return false;
        }

        for(Entry<String, Attribute<Double>> entry : c1Constituents.entrySet())
        {
            if(!AttributeUtils.areEqual(entry.getValue(), c2Constituents.get(entry.getKey())))
            {
                LOG.debug("constituents attribute not equal");
                return false;
            }
        }

        // tested enough - call it good
        return true;
    }

    /**
     * This method checks if two classification schemes i.e. cs1 and cs2 are equivalent. If
     * the <b>headerOnly</b> flag is true, then only a non-recursive check is performed. This just compares the name, description, date, tags,
     * and the levels of the two classification objects, without recursively traversing and validating all the nodes.
     * <p>
     * If however, the headerOnly flag is set to false, then a recursive check is performed including checks on the two root {@link ClassificationNode}
     * objects of this pair of schemes. These individual checks involve validation of each node in the classification node hierarchy.
     * </p>
     * 
     * @param cs1 the first classification scheme object
     * @param cs2 the second classification scheme object 
     * @param headerOnly a flag which controls if a non-recursive check is performed or not.If this flag is set to <b>TRUE</b> then a non-recursive check is performed otherwise recursive checks on children of this classification scheme object are performed, 
     * including deep traversal of all the nodes that constitute the {@link ClassificationNode} objects of both classification scheme objects.
     * @return true if the two classification object are found to be equivalent, otherwise false.
     */
    public static boolean areEqual(ClassificationScheme cs1, ClassificationScheme cs2, boolean headerOnly)
    {
        if((cs1.getName() != null) && (cs2.getName() != null) && !cs1.getName().equalsIgnoreCase(cs2.getName()))
        {
            LOG.debug(NAMES_NOT_EQUAL);
            return false;
        }
        else if((cs1.getName() == null && cs2.getName() != null) || (cs1.getName() != null && cs2.getName() == null))
        {
            LOG.debug(NAMES_NOT_EQUAL);
            return false;
        }

        if((cs1.getDescription() != null) && (cs2.getDescription() != null) && !cs1.getDescription().equals(cs2.getDescription()))
        {
            LOG.debug(DESCRIPTIONS_NOT_EQUAL);
            return false;
        }
        else if((cs1.getDescription() == null && cs2.getDescription() != null) || (cs1.getDescription() != null && cs2.getDescription() == null))
        {
            LOG.debug(DESCRIPTIONS_NOT_EQUAL);
            return false;
        }

        if((cs1.getDate() != null) && (cs2.getDate() != null) && !cs1.getDate().equals(cs2.getDate()))
        {
            LOG.debug(DATES_NOT_EQUAL);
            return false;
        }
        else if((cs1.getDate() == null) && (cs2.getDate() != null) || (cs1.getDate() != null) && (cs2.getDate() == null))
        {
            LOG.debug(DATES_NOT_EQUAL);
            return false;
        }

        if(!cs1.getTags().equals(cs2.getTags()))
        {
            LOG.debug("tags not equal");
            return false;
        }

        if(!cs1.getLevels().equals(cs2.getLevels()))
        {
            LOG.debug("levels not equal");
            return false;
        }

        if(headerOnly)
        {
            return true;
        }

        // compare the whole node hierarchies
        ClassificationNode c1RootNode = cs1.getRoot();
        ClassificationNode c2RootNode = cs2.getRoot();
        // The roots are compared with traverseChildren true, so names and descriptions of every
        // node are checked. Child weights are not compared.
        if(!areEqual(c1RootNode, c2RootNode, true))
        {
            LOG.debug("scheme node hierarchy not equal");
            return false;
        }
        return true;
    }

    /**
     * This method is used to check if two {@link ClassificationNode}s i.e. c1 and c2 are equivalent or not.
     * </p>
     * If traverseChildren flag is false, it checks the names and description of these two nodes and returns the equivalence.
     * If this flag is set to TRUE, then it performs the above checks for every node in the object hierarchy of the two {@link ClassificationNode} objects.
     * @param c1 The first ClassificationNode object
     * @param c2 the second ClassificationNode object
     * @param traverseChildren a flag which controls if a recursive check is performed or not.If this flag is set to <b>TRUE</b> then recursive checks on the children of both nodes are performed, 
     * otherwise only the two nodes themselves are compared.
     * @return true if the two classification object are found to be equivalent, otherwise false.
     */
    public static boolean areEqual(ClassificationNode c1, ClassificationNode c2, boolean traverseChildren)
    {
        // The name and description of c1 are dereferenced directly, so they must be non-null. A
        // null on c2 makes the comparison return false.
        if(!c1.getName().equalsIgnoreCase(c2.getName()))
        {
            LOG.debug(NAMES_NOT_EQUAL);
            return false;
        }

        if(!c1.getDescription().equals(c2.getDescription()))
        {
            LOG.debug(DESCRIPTIONS_NOT_EQUAL);
            return false;
        }

        if(!traverseChildren)
        {
            return true;
        }

        Set<ClassificationNode> c1ChildNodes = c1.getChildren();
        Set<ClassificationNode> c2ChildNodes = c2.getChildren();
        if(c1ChildNodes.size() != c2ChildNodes.size())
        {
            LOG.debug("child nodeset size not equal");
            return false;
        }
        // make sure there are no duplicate children
        ClassificationUtils.validateChildNodeSet(c1ChildNodes);
        ClassificationUtils.validateChildNodeSet(c2ChildNodes);


        // The maps depend on the names validated above being unique. A duplicate child name throws
        // IllegalArgumentException instead of returning false.
        Map<String, ClassificationNode> c1ChildNodesMap = convertSetToMap(c1ChildNodes);
        Map<String, ClassificationNode> c2ChildNodesMap = convertSetToMap(c2ChildNodes);
        // Children are matched by exact name, so child names that differ only in case are reported
        // unequal here even though the node name check ignores case.
        if(!c1ChildNodesMap.keySet().equals(c2ChildNodesMap.keySet()))
        {
            LOG.debug("child nodeset names not equal");
            return false;
        }

        for(Entry<String, ClassificationNode> entry : c1ChildNodesMap.entrySet())
        {
            ClassificationNode c1Node = entry.getValue();
            ClassificationNode c2Node = c2ChildNodesMap.get(entry.getKey());
            // Children are paired by name, so the order of the child sets does not matter.
            if(!areEqual(c1Node, c2Node, traverseChildren))
            {
                LOG.debug("child node not equal");
                LOG.debug("child node: " + c1Node.getName());
                return false;
            }
        }

        return true;

    }

    /**
     * This method adds an Attribute as a new leaf node to an existing classification tree.
     * </p>
     * The leaf is placed at the depth reached by following the first child of each node from the root,
     * with intermediate parent nodes created for it as needed.
     * @param attr the Attribute which needs to be added as a new leaf node to the existing classification tree
     * @param classif the existing classification object 
     * @return the classification object which contains the newly added attribute
     */
    public static Classification addLeaf(Attribute<Double> attr, Classification classif)
    {
        String name = attr.getName();
        ClassificationScheme scheme = classif.getClassificationScheme();
        ClassificationNode root = scheme.getRoot();
        ClassificationNode leaf = new ClassificationNode(name, name, null); // null code
        // The new branch follows the first child of each node down to the first leaf, so the new
        // leaf ends at that leaf's depth. For example, with a leaf at depth 3, attribute "X"
        // becomes root -> "X-0" -> "X-1" -> "X", with every new weight 1.0.
        Map<ClassificationNode, Double> childrenMap = buildRootWithAddedLeaf(root, leaf, 0);


        // copy the first level
        for(ClassificationNode child : root.getChildren())
        {
            // Existing children keep their original weights. They are added to the map that
            // already holds the new branch.
            childrenMap.put(child, root.getWeight(child));
        }

        // new node
        ClassificationNode newRoot = new ClassificationNode(root.getName(), root.getDescription(), root.getCode(), childrenMap);
        // The non-root levels are reused unchanged because the added branch has the same depth as
        // the first-child path it follows.
        ClassificationScheme newScheme = new ClassificationScheme(scheme.getName(), scheme.getDescription(), scheme.getDate(), newRoot, scheme.getNonRootLevels(),
                scheme.getTags());

        // new constituents
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<ClassificationNode, Attribute<Double>>(classif.getConstituents());
        // The constituents are copied into a new map, so the input classification's map is not
        // changed by adding the leaf.
        constituents.put(leaf, attr);

        return new Classification(classif.getName(), classif.getDescription(), classif.getDate(), newScheme, constituents, classif.getTags());
    }

    private static Map<ClassificationNode, Double> buildRootWithAddedLeaf(ClassificationNode node, ClassificationNode newleaf, int level)
    {
        // build one level from the first child: add the leaf, or add one parent if that child is not a leaf
        Map<ClassificationNode, Double> bigMap = new HashMap<ClassificationNode, Double>();
        // Both branches break, so only the first child returned by getChildren() is ever examined.
        // Which child that is depends on the set's iteration order.
        for(ClassificationNode child : node.getChildren())
        {
            if(child.isLeaf())
            {
                bigMap.put(newleaf, 1.0);
                break;
            }
            // the first child is not a leaf, add a parent for the newleaf named after it and the level
            Map<ClassificationNode, Double> childrenMap = buildRootWithAddedLeaf(child, newleaf, level + 1);
            // The intermediate parent is named after the leaf plus the depth of the node being
            // expanded. Its description and code come from the new leaf.
            ClassificationNode leafParent = new ClassificationNode(newleaf.getName() + "-" + level, newleaf.getDescription(), newleaf.getCode(), childrenMap);
            bigMap.put(leafParent, 1.0);
            break;
        }

        return bigMap;
    }

    static void validateChildNodeSet(Set<ClassificationNode> childNodes)
    {
        // Names are compared exactly, and the first repeated name throws IllegalArgumentException.
        Map<String, Integer> map = new HashMap<String, Integer>();
        for(ClassificationNode node : childNodes)
        {
            if(!map.containsKey(node.getName()))
            {
                map.put(node.getName(), 1);
            }
            else
            {
                throw new IllegalArgumentException("duplicate classification child node not allowed");
            }
        }
    }

    static Map<String, ClassificationNode> convertSetToMap(Set<ClassificationNode> nodeSet)
    {
        Map<String, ClassificationNode> map = new HashMap<String, ClassificationNode>();
        for(ClassificationNode n : nodeSet)
        {
            // A repeated name would overwrite an earlier entry, which is why areEqual validates
            // the names before mapping.
            map.put(n.getName(), n);
        }
        return map;
    }

    static Map<String, Attribute<Double>> convertMapToUseStringKey(Map<ClassificationNode, Attribute<Double>> map)
    {
        Map<String, Attribute<Double>> immutableKeyMap = new HashMap<String, Attribute<Double>>();
        for(Entry<ClassificationNode, Attribute<Double>> entry : map.entrySet())
        {
            // Nodes with equal names collapse here, and the last entry iterated wins.
            immutableKeyMap.put(entry.getKey().getName(), entry.getValue());
        }
        return immutableKeyMap;
    }

    /**
     * Squeeze classification algorithm is used to simplify the {@link Classification} object, given a list of level names.
     * If the requested levels cover all the non-root levels of the classification scheme, the classification is returned unchanged.
     * </p> 
     * The classification scheme must be balanced, otherwise an IllegalStateException is thrown.
     * 
     * <p>
     * This method is used when a requestedLevels list of strings constitutes a subset of the existing levels in the classification scheme.
     * If a requested level is not present in the scheme, an IllegalStateException is thrown.
     * This uses the {@link ClassificationUtils#squeezeClassification(Classification , List)} method internally and hence most properties of that call holds good for this call also.
     * The levels of the output keep the order they have in the original classification scheme.
     * For e.g. if the original classification had levels like: 
     * level 1,level 2,level 3,level 4,level 5 and the requested levels were level 1 and level 2 only
     * </p>
     * Then this call will produce an output classification object where the levels would be in the order: level 1, level 2.
     * 
     * @param requestedLevels a user defined list of levels which forms the subset of the level names of the existing classification/scheme. It is implied
     * that this should be a subset of the existing level names 
     * @param cl the original classification object which will undergo this simplification process
     * @return the simplified classification object
     */
    public static Classification squeezeClassification(List<String> requestedLevels, Classification cl)
    {
        // Requested names that are not among the non-root levels do not affect this difference.
        List<String> excesslevels = new ArrayList<String>(cl.getClassificationScheme().getNonRootLevels());
        excesslevels.removeAll(requestedLevels);
        // When nothing would be removed, the same instance is returned and no requested name is
        // validated.
        if(excesslevels.isEmpty())
        {
            return cl;
        }
        return squeezeClassification(cl, mapLevelNamesToNumbers(cl.getClassificationScheme(), requestedLevels));
    }

    /**
     * Returns level numbers in scheme order, whatever the request order, and duplicate names
     * collapse to one number. A name not found throws IllegalStateException.
     */
    private static List<Integer> mapLevelNamesToNumbers(ClassificationScheme scheme, Collection<String> levelCollection)
    {
        Set<String> levelNames = new HashSet<String>(levelCollection);
        List<Integer> levelNumbers = new ArrayList<Integer>();
        for(int l = 0; l < scheme.getNumberOfLevels(); l++)
        {
            if(levelNames.contains(scheme.getLevelName(l)))
            {
                levelNumbers.add(l);
                // Found names are removed so that whatever remains afterwards is exactly the set
                // of unknown names.
                levelNames.remove(scheme.getLevelName(l));
            }
        }
        if(!levelNames.isEmpty())
        {
            throw new IllegalStateException("Not all requested levels are present in classification: " + levelNames);
        }
        return levelNumbers;
    }

    /**
     * Squeeze classification algorithm is used to simplify the {@link Classification} object, given a list of level numbers.
     * </p> 
     * The classification must be balanced, otherwise an IllegalStateException is thrown.
     * @param cl the classification object which needs to be simplified
     * @param requestedLevels desired level numbers in the simplfied representation of this classification.
     * @return the simplified classification object
     */
    private static Classification squeezeClassification(Classification cl, List<Integer> requestedLevels)
    {
        // Balance means no level mixes leaves and non-leaves, which is what squeezeNode needs so
        // that no leaf disappears at a dropped level.
        if(cl.getClassificationScheme().isBalanced())
        {
            return squeezeClassification(0, cl, requestedLevels);
        }
        throw new IllegalStateException("Squeezing an unbalanced classification is not recommended");
    }

    /**
     * Rebuilds the classification keeping only the nodes at the requested level numbers. The children of a removed node are
     * attached to its nearest kept ancestor, with their weights multiplied by the weight of the removed node.
     * @param cl the existing classification object to be squeezed
     * @param requestedLevels the level numbers to keep
     * @return the squeezed classification object generated out of this process
     */
    private static Classification squeezeClassification(int iLevel, Classification cl, List<Integer> requestedLevels)
    {
        ClassificationScheme classScheme = cl.getClassificationScheme();
        List<String> levels = new ArrayList<String>(requestedLevels.size());
        // The level names of the result follow the scheme order of the kept numbers.
        for(int i = 0; i < classScheme.getNumberOfLevels(); i++)
        {
            if(requestedLevels.contains(i))
            {
                levels.add(classScheme.getLevelName(i));
            }
        }

        Map<ClassificationNode, Attribute<Double>> attrMap = new HashMap<ClassificationNode, Attribute<Double>>();
        ClassificationNode root = classScheme.getRoot();
        // The walk starts at 0 for the root, so the root's children are tested as level 1.
        Map<ClassificationNode, Double> childrenMap = squeezeNode(0, root, cl, attrMap, requestedLevels);

        ClassificationNode rootCopy = new ClassificationNode(root.getName(), root.getDescription(), root.getCode(), childrenMap);
        ClassificationScheme classSchemeCopy = new ClassificationScheme(classScheme.getName(), classScheme.getDescription(), classScheme.getDate(), rootCopy, levels, classScheme.getTags());
        // if root is a leaf i.e. no child
        if(rootCopy.isLeaf())
        {
            // If no child level was kept, the root becomes a leaf holding the aggregated
            // constituents of the whole original tree.
            attrMap.put(rootCopy, getNodeConstituents(cl, root));
        }
        return new Classification(cl.getName(), cl.getDescription(), cl.getDate(), classSchemeCopy, attrMap, cl.getTags());
    }

    /**
     * Levels are counted from the root at 0, so the root's children are level 1. A leaf sitting at
     * a dropped level contributes nothing to its parent. This is why only balanced schemes reach
     * this method: with leaves only at the deepest level, a dropped bottom level makes the kept
     * parent a leaf that aggregates them.
     */
    private static Map<ClassificationNode, Double> squeezeNode(int iLevel, ClassificationNode node, Classification cl, Map<ClassificationNode, Attribute<Double>> attrMap, List<Integer> requestedLevels)
    {
        Map<ClassificationNode, Double> bigMap = new HashMap<ClassificationNode, Double>();
        int level = iLevel + 1;
        for(ClassificationNode child : node.getChildren())
        {
            // The children are squeezed first, so the map already holds the surviving descendants
            // at their adjusted weights before this child is kept or dropped.
            Map<ClassificationNode, Double> childrenMap = squeezeNode(level, child, cl, attrMap, requestedLevels);
            ClassificationNode copyChild = null;
            if(requestedLevels.contains(level))
            {
                copyChild = new ClassificationNode(child.getName(), child.getDescription(), child.getCode(), childrenMap);
                bigMap.put(copyChild, node.getWeight(child));
                // A kept copy is a leaf either because the child was a leaf, or because every
                // level below it was dropped. In both cases its constituents are the child's
                // aggregated constituents from the original tree.
                if(copyChild.isLeaf())
                {
                    Attribute<Double> attr = getNodeConstituents(cl, child);
                    if(attr == null)
                    {
                        // An empty NUMBER attribute is stored so that every kept leaf has an entry
                        // in the constituents map.
                        attr = Attribute.getDoubleInstance(null, null, null, UnitType.NUMBER);
                    }
                    attrMap.put(copyChild, attr);
                }
            }
            else
            {
                for(Entry<ClassificationNode, Double> entry : childrenMap.entrySet())
                {
                    // The child's level was not requested, so it is dropped. Its already-squeezed
                    // children are lifted to this node with their weights multiplied through. For
                    // example, a child weight of 0.5 and a grandchild weight of 0.4 give the
                    // grandchild a weight of 0.2 here.
                    bigMap.put(entry.getKey(), entry.getValue() * node.getWeight(child));
                }
            }
        }
        return bigMap;
    }

    /**
     * This checks the classification scheme by validating that no level of the tree contains both leaf nodes and non-leaf nodes.
     * @param scheme the ClassificationScheme object
     * @return true if the scheme is balanced, otherwise false
     */
    public static boolean isBalanced(ClassificationScheme scheme)
    {
        return isBalanced(scheme.getRoot());
    }

    /**
     * This checks the classification node hierarchy by validating that no level of the tree contains both leaf nodes and non-leaf nodes.
     * @param node the ClassificationNode object
     * @return true if the hierarchy is balanced, otherwise false
     */
    public static boolean isBalanced(ClassificationNode node)
    {
        boolean bool = true;
        LevelInfoCollector visitor = new LevelInfoCollector();
        // Levels are counted from the given node at 0. Each level collects the set of leaf flags
        // of its nodes; for example, a root with a leaf child and a non-leaf child has {true,
        // false} at level 1 and is unbalanced. A lone node is balanced.
        traverseDepthFirst(node, visitor, true, 0);
        Map<Integer, Set<Boolean>> infoMap = visitor.getInfoMap();
        for(Entry<Integer, Set<Boolean>> entry : infoMap.entrySet())
        {
            Set<Boolean> boolSet = entry.getValue();
            if(boolSet.contains(true) && boolSet.contains(false)) // leaf at a level and non-leaf at a level is unbalanced
            {
                bool = false;
                break;
            }
        }

        return bool;
    }

    /**
     * This method returns the maximum depth of the classification hierarchy
     * @param node the ClassificationNode object
     * @return the maximum depth of the classification tree
     */
    public static int getMaxDepth(ClassificationNode node)
    {
        // The depth counts edges from the given node, so a single node has depth 0.
        MaxDepthFinder visitor = new MaxDepthFinder();
        traverseDepthFirst(node, visitor, true, 0);
        return visitor.getMaxDepth();
    }

    /**
     * This method returns the maximum depth of the classification hierarchy
     * @param scheme the ClassificationScheme object
     * @return the maximum depth of the classification tree
     */
    public static int getMaxDepth(ClassificationScheme scheme)
    {
        return getMaxDepth(scheme.getRoot());
    }

    /**
     * This method combines the two classification objects into a single classification using all the non-root levels of both classifications.
     * </p>
     * Under each leaf of the top classification the tree of the bottom classification is attached. The names of the attached nodes are prefixed
     * with the name of the top leaf and a "." and their constituents are the pointwise product of the bottom constituents and the constituents of the top leaf.
     * The levels of the result are the levels of the top classification followed by the levels of the bottom classification.
     * <p>
     * For a different combination of levels, do use the other relevant methods in this class, i.e.
     * </p>
     * <B>
     * - {@link ClassificationUtils#combineClassifications(Classification, List, Classification, List)}<br>
     * - {@link ClassificationUtils#combineClassifications(String, String, Set, List, boolean)}<br>
     * </B>
     *
     * @param top the classification object that must appear on top
     * @param bottom the classification object that must appear at the bottom
     * @return the combined classification scheme
     */

    public static Classification combineClassifications(Classification top, Classification bottom)
    {
        return combineClassifications(top, top.getClassificationScheme().getNonRootLevels(), bottom, bottom.getClassificationScheme().getNonRootLevels());
    }

    /**
     * This combine classification methods can truly input two ranges of levels of the top and bottom classifications, along with the input classification objects.
     * Each requested level must be present in its classification, otherwise an IllegalArgumentException is thrown.
     * </p>
     * For some explanation about the method, do follow the link to {@link ClassificationUtils#combineClassifications(Classification, Classification)}
     *
     * @param top , the top classification object
     * @param upperLevels , the levels which must be kept from the top classification. If null, then all the levels are included by default.
     * @param bottom the lower classification object
     * @param lowerLevels , the levels which must be kept from the bottom classification. If null, then all the levels are included by default.
     * @return the combined classification
     */
    public static Classification combineClassifications(Classification top, List<String> upperLevels, Classification bottom, List<String> lowerLevels)
    {
        // The name, description and tags of the result come from the top classification.
        return combineClassifications(top.getName(), top.getDescription(), top.getTags(), top, upperLevels, bottom, lowerLevels);
    }

    /**
     * This is a private method for combining two classifications. It checks null levels
     */
    private static Classification combineClassifications(String name, String desc, Set<Tag> tags, Classification top, List<String> upperLevels, Classification bottom, List<String> lowerLevels)
    {
        // The classifications are checked for null before any level list is read.
        if(top == null)
        {
            throw new IllegalStateException("top classification must not be null");
        }

        if(bottom == null)
        {
            throw new IllegalStateException("bottom classification must not be null");
        }

        List<String> uLevels = upperLevels;
        List<String> bLevels = lowerLevels;

        // Null means "all non-root levels" and empty means "none". Both null: all levels of both.
        // Null top with empty bottom: top is returned. Empty top with null bottom: bottom is
        // returned. One null with the other non-empty: all levels of the null side. Both empty: an
        // exception. Both non-null with at least one non-empty: the lists are used as given.
        if(uLevels == null && bLevels == null)
        {
            uLevels = top.getClassificationScheme().getNonRootLevels();
            bLevels = bottom.getClassificationScheme().getNonRootLevels();
        }
        else if(uLevels == null && bLevels.isEmpty())
        {
            // The early returns hand back the input classification itself, so the name,
            // description and tags passed to this method are not applied.
            return top;
        }
        else if(uLevels == null && !bLevels.isEmpty())
        {
            uLevels = top.getClassificationScheme().getNonRootLevels();
        }
        else if(uLevels.isEmpty() && bLevels == null)
        {
            return bottom;
        }
        else if(!uLevels.isEmpty() && bLevels == null)
        {
            bLevels = bottom.getClassificationScheme().getNonRootLevels();
        }
        else if(uLevels.isEmpty() && bLevels.isEmpty())
        {
            throw new IllegalStateException("Both upper and lower levels cannot be empty");
        }

        List<String> levels = new ArrayList<String>();
        // Each requested level is checked against getLevels() of its own scheme. The combined
        // level list is upper levels then lower levels, each in the order requested.
        for(String level : uLevels)
        {
            if(!top.getClassificationScheme().getLevels().contains(level))
            {
                throw new IllegalArgumentException("Requested level " + level + " not available in " + top.getName());
            }
            levels.add(level);
        }

        for(String level : bLevels)
        {
            if(!bottom.getClassificationScheme().getLevels().contains(level))
            {
                throw new IllegalArgumentException("Requested level " + level + " not available in " + bottom.getName());
            }
            levels.add(level);
        }

        // Both sides are squeezed before combining, so either side being unbalanced throws
        // IllegalStateException here. A side whose request covers all its levels is used as is.
        Classification upper = squeezeClassification(uLevels, top);
        Classification lower = squeezeClassification(bLevels, bottom);
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<ClassificationNode, Attribute<Double>>();

        ClassificationScheme upperScheme = upper.getClassificationScheme();
        ClassificationScheme lowerScheme = lower.getClassificationScheme();

        ClassificationNode lowerRoot = lowerScheme.getRoot();
        ClassificationNode upperRoot = upperScheme.getRoot();

        ClassificationNode root = combineClassifications(upperRoot, lowerRoot, upper, lower, constituents);

        // The scheme's name, description, date and tags come from the upper scheme. The
        // classification's date comes from the upper classification.
        ClassificationScheme scheme = new ClassificationScheme(upperScheme.getName(), upperScheme.getDescription(), upperScheme.getDate(), root, levels, upperScheme.getTags());

        return new Classification(name, desc, upper.getDate(), scheme, constituents, tags);
    }

    /**
     * Combines a list of classifications, each with its requested levels. The first two entries are combined, the result replaces them
     * at the front of the list and the process repeats until one classification is left. A list with a single entry is only squeezed to its levels.
     * @param pairList the classifications and their requested levels, top first
     * @param prune if true, every intermediate combination is pruned
     * @return the combined classification
     */
    private static Classification combineClassifications(List<Pair<Classification, List<String>>> pairList, boolean prune)
    {
        // The list is copied, so the removals and insertions below do not touch the caller's list.
        List<Pair<Classification, List<String>>> list = new ArrayList<Pair<Classification, List<String>>>(pairList);

        if(list.isEmpty())
        {
            throw new IllegalStateException("Empty list! No classification(s) selected");
        }

        // A single entry is only squeezed to its requested levels and never pruned here.
        if(list.size() < 2)
        {
            Pair<Classification, List<String>> firstPair = list.get(0);
            return squeezeClassification(firstPair.getSecond(), firstPair.getFirst());
        }

        Pair<Classification, List<String>> firstPair = list.get(0);
        Pair<Classification, List<String>> secondPair = list.get(1);
        Classification c = combineClassifications(firstPair.getFirst(), firstPair.getSecond(), secondPair.getFirst(), secondPair.getSecond());
        if(prune)
        {
            c = pruneClassification(c);
        }

        list.remove(firstPair);
        list.remove(secondPair);

        if(list.isEmpty())
        {
            return c;
        }

        // The intermediate result is pushed back to the front with all its non-root levels, so
        // squeezing it in the next round returns it unchanged. The recursion depth grows with the
        // list length.
        list.add(0, new Pair<Classification, List<String>>(c, c.getClassificationScheme().getNonRootLevels()));
        return combineClassifications(list, prune);
    }

    /**
     * Combines a list of classifications, each with a single requested level, in the order of the list.
     * The result takes its name, description and tags from the first classification in the list.
     * @param name the combined classification name
     * @param desc the combined classification desc
     * @param tags the combined classification tags
     * @param pairList , a list of pair objects with each pair containing the classification and the name of the level to be taken from it.
     * @param prune , a boolean flag which directs the engine to prune the classification. If this value is set to true, all nodes without constituents are removed.
     * @return the combined classification
     */
    public static Classification combineClassifications(String name, String desc, Set<Tag> tags, List<Pair<Classification, String>> pairList, boolean prune)
    {
        // Each single level name is wrapped in a fixed-size one-element list.
        List<Pair<Classification, List<String>>> list = new ArrayList<Pair<Classification, List<String>>>(pairList.size());
        for(Pair<Classification, String> pair : pairList)
        {
            Pair<Classification, List<String>> p = new Pair<Classification, List<String>>(pair.getFirst(), Arrays.asList(pair.getSecond()));
            list.add(p);
        }

        Classification c = combineClassifications(list, prune);
        // This final prune also covers the single-entry case, which the list method returns
        // without pruning.
        if(prune)
        {
            return pruneClassification(c);
        }
        return c;
    }

    /**
     * Copies a bottom subtree under one top leaf, prefixing every copied name with the top leaf's
     * name and a ".".
     */
    private static ClassificationNode processNodes(String name, ClassificationNode node, Classification cBottom, Attribute<Double> leafAssets, Map<ClassificationNode, Attribute<Double>> constituents)
    {
        Map<ClassificationNode, Double> children = new HashMap<ClassificationNode, Double>();
        if(node.isLeaf())
        {
            ClassificationNode cNode = getNode(name, node, children);
            // The constituents are looked up with the original bottom node, because the bottom
            // classification is keyed by its own nodes and not by the renamed copy.
            Map<Asset, Double> attrMap = AttributeUtils.computePointwiseProduct(cBottom.getConstituents(node), leafAssets);
            // The attribute carries the bottom node's unprefixed name, with the date and tags of
            // the top leaf's constituents.
            Attribute<Double> attr = Attribute.getDoubleInstance(node.getName(), null, leafAssets.getDate(), UnitType.NUMBER, attrMap.entrySet(), leafAssets.getTags(), false);
            constituents.put(cNode, attr);
            return cNode;
        }
        else
        {
            for(ClassificationNode child : node.getChildren())
            {
                children.put(processNodes(name, child, cBottom, leafAssets, constituents), node.getWeight(child));
            }
        }
        return getNode(name, node, children);
    }

    /**
     * The top tree is copied with its names unchanged. At each top leaf the bottom tree is
     * attached below it, so the top leaf becomes a parent and only the attached bottom leaves
     * receive constituents.
     */
    private static ClassificationNode combineClassifications(ClassificationNode top, ClassificationNode bottom, Classification cTop, Classification cBottom, Map<ClassificationNode, Attribute<Double>> constituents)
    {
        Map<ClassificationNode, Double> children = new HashMap<ClassificationNode, Double>();
        if(top.isLeaf())
        {
            Map<ClassificationNode, Double> childMap = new HashMap<ClassificationNode, Double>();
            if(bottom.isLeaf()) // hook 'em together
            {
                // The bottom root has no children here, so it is the only node attached, with
                // weight 1.0.
                childMap.put(processNodes(top.getName(), bottom, cBottom, cTop.getConstituents(top), constituents), 1.0);
            }
            else
            // hook all of bottom's children to leaf top
            {
                for(ClassificationNode node : bottom.getChildren())
                {
                    // The bottom root itself is skipped. Its children hang directly under the top
                    // leaf with their weights under the bottom root.
                    childMap.put(processNodes(top.getName(), node, cBottom, cTop.getConstituents(top), constituents), bottom.getWeight(node));
                }
            }
            return getNode(null, top, childMap);
        }
        else
        {
            for(ClassificationNode child : top.getChildren())
            {
                children.put(combineClassifications(child, bottom, cTop, cBottom, constituents), top.getWeight(child));
            }
        }

        return getNode(null, top, children);
    }

    /**
     * A null name keeps the node's own name. Otherwise, for example, "Top" and "Child" give
     * "Top.Child", which separates copies of the same bottom node under different top leaves.
     */
    private static ClassificationNode getNode(String name, ClassificationNode node, Map<ClassificationNode, Double> children)
    {
        String id = node.getName();
        if(name != null)
        {
            id = name + "." + node.getName();
        }
        return new ClassificationNode(id, node.getDescription(), node.getCode(), children);
    }

    /**
     * Method to prune the branches of any unassociated assets. Any nodes on the tree whose constituents are empty
     * will be removed as part of this process, together with everything below them.
     *
     * @param cl the classification object which needs to be pruned out
     * @return the pruned out classification
     */
    private static Classification pruneClassification(Classification cl)
    {
        Map<ClassificationNode, Attribute<Double>> attrMap = new HashMap<ClassificationNode, Attribute<Double>>();
        ClassificationScheme classScheme = cl.getClassificationScheme();
        ClassificationNode root = classScheme.getRoot();
        // Subtrees whose aggregated constituents are empty are dropped whole. Nodes are rebuilt
        // rather than reused.
        Map<ClassificationNode, Double> childrenMap = pruneClassificationNode(root, cl, attrMap);
        List<String> levels = new ArrayList<String>(classScheme.getNonRootLevels());

        ClassificationNode rootCopy = new ClassificationNode(root.getName(), root.getDescription(), root.getCode(), childrenMap);

        // if root is leaf
        if(rootCopy.isLeaf())
        {
            // If nothing survives, the root becomes a leaf holding the aggregated constituents of
            // the original root, and the scheme is left with no levels.
            attrMap.put(rootCopy, getNodeConstituents(cl, root));
            levels.clear();
        }

        ClassificationScheme classSchemeCopy = new ClassificationScheme(classScheme.getName(), classScheme.getDescription(), classScheme.getDate(), rootCopy, levels, classScheme.getTags());

        return new Classification(cl.getName(), cl.getDescription(), cl.getDate(), classSchemeCopy, attrMap, cl.getTags());
    }

    private static Map<ClassificationNode, Double> pruneClassificationNode(ClassificationNode node, Classification cl, Map<ClassificationNode, Attribute<Double>> constituents)
    {
        Map<ClassificationNode, Double> bigMap = new HashMap<ClassificationNode, Double>();
        for(ClassificationNode child : node.getChildren())
        {
            Attribute<Double> attr = getNodeConstituents(cl, child);
            if(!attr.isEmpty()) // keep only children that have constituents
            {
                // A child is only descended into when its aggregate is non-empty, so an empty
                // subtree is never walked.
                ClassificationNode copyChild = new ClassificationNode(child.getName(), child.getDescription(), child.getCode(), pruneClassificationNode(child, cl, constituents));
                bigMap.put(copyChild, node.getWeight(child));
                // A kept copy is a leaf here only when the original child was a leaf. Its own
                // constituents are stored.
                if(copyChild.isLeaf())
                {
                    constituents.put(copyChild, attr);
                }
            }
        }
        return bigMap;
    }

    /**
     * Given a set of retainedNames which are part of the leaves of the original classification scheme, 
     * this retains only those paths of the classification scheme which lead up to any of the leaves with these names.
     * For example, if the leaf names are *leaf2* and *leaf3* where Classification1 looks like:
     * </p>
     * <blockquote>
     *  +---ROOT [levels=[parent layer 1, parent layer 2]]<br> 
     * |   +---parent layer 2-1<br>
     * |   |   +---parent layer 1-1<br>
     * |   |   |   +---leaf1<br>
     * |   |   |   +---leaf2<br>
     * |   +---parent layer 2-2<br>
     * |   |   +---parent layer 1-2<br>
     * |   |   |   +---leaf3<br>
     * </blockquote>
     * After running simplify with retainedNames passed in we will get:<br>
     * +---ROOT [levels=[parent layer 1, parent layer 2]]<br>
     * |   +---parent layer 2-1<br>
     * |   |   +---parent layer 1-1<br>
     * |   |   |   +---leaf2<br>
     * |   +---parent layer 2-2<br>
     * |   |   +---parent layer 1-2<br>
     * |   |   |   +---leaf3<br>
     * 
     * This output will be like any other {@link ClassificationScheme} object, except that all the intermediary nodes from the input representation which have no leaves attached to it will be pruned out. 
     * If no leaf is retained, the levels of the scheme are cleared.
     * @param scheme the scheme to simplify
     * @param retainedNames the names of the leaves to keep
     * @return the simplified classification scheme
     */
    public static ClassificationScheme simplifyClassificationScheme(ClassificationScheme scheme, Set<String> retainedNames)
    {
        ClassificationNode root = scheme.getRoot();
        Map<ClassificationNode, Double> childrenMap = simplifyClassificationNode(root, retainedNames);
        // The level list is kept whole even when branches become shorter. It is only cleared when
        // nothing is retained.
        List<String> levels = new ArrayList<String>(scheme.getNonRootLevels());
        ClassificationNode rootCopy = new ClassificationNode(root.getName(), root.getDescription(), root.getCode(), childrenMap);
        // if root is leaf
        if(rootCopy.isLeaf())
        {
            levels.clear();
        }
        return new ClassificationScheme(scheme.getName(), scheme.getDescription(), scheme.getDate(), rootCopy, levels, scheme.getTags());
    }

    private static Map<ClassificationNode, Double> simplifyClassificationNode(ClassificationNode root, Set<String> retainedNames)
    {
        Map<ClassificationNode, Double> childNodes = new HashMap<ClassificationNode, Double>();
        for(ClassificationNode node : root.getChildren())
        {
            if(node.isLeaf())
            {
                // Only leaves are matched by name, exactly. A non-leaf whose name is in the set is
                // not kept on that account.
                if(retainedNames.contains(node.getName()))
                {
                    // The original leaf node is reused, while the non-leaf nodes on its path are
                    // rebuilt.
                    childNodes.put(node, root.getWeight(node));
                }
            }
            else
            {
                Map<ClassificationNode, Double> children = simplifyClassificationNode(node, retainedNames);
                // A non-leaf is kept only if at least one retained leaf lies below it.
                if(!children.isEmpty())
                {
                    childNodes.put(new ClassificationNode(node.getName(), node.getDescription(), node.getCode(), children), root.getWeight(node));
                }
            }
        }
        return childNodes;
    }

    /**
     * Navigates through the tree and collects all leaf nodes of a classification scheme.
     * This returns an un-ordered set of all the leaves of the classification.
     * If an ordered set of nodes is desired, then try using {@link ClassificationUtils#getAllNodesAtLevel(String, ClassificationScheme)}
     * @param scheme the scheme whose leaves need to be collected
     * @return the set of all the leaves of the classification object
     * @see ClassificationUtils#getAllNodesAtLevel(String, ClassificationScheme)
     */

    public static Set<ClassificationNode> getAllLeafNodes(ClassificationScheme scheme)
    {
        return getAllLeafNodes(scheme.getRoot());
    }

    /**
     * This method navigates through the tree and collects all the leaves originating from this node as the root. 
     * The path from this root to the leaves may not be of fixed length.
     *
     * @param node the node to start from
     * @return set of leaves.
     */
    public static Set<ClassificationNode> getAllLeafNodes(ClassificationNode node)
    {
        LeafCollector visitor = new LeafCollector();
        traverseDepthFirst(node, visitor, true, 0);
        return visitor.getLeaves();
    }

    /**
     * Returns all nodes from the ClassificationScheme
     * 
     * @param scheme the scheme whose nodes are collected
     * @return A set of all nodes in the scheme. The set can never be empty
     */
    public static Set<ClassificationNode> getAllNodes(ClassificationScheme scheme)
    {
        return getAllNodes(scheme.getRoot());
    }

    /**
     * Returns all nodes from the Classification Node hierarchy
     * 
     * @param node the node to start from
     * @return A set of all nodes in the hierarchy. The set can never be empty since it will contain at least the root node being passed in
     */
    public static Set<ClassificationNode> getAllNodes(ClassificationNode node)
    {
        NodeCollector visitor = new NodeCollector();
        traverseDepthFirst(node, visitor, true, 0);
        return visitor.getNodes();
    }

    /**
     * Collects all the Constituents to this node for a given its classification information.
     * 
     * @param classif The classification object holding the constituents of the leaves
     * @param node a classification node whose children have to be parsed to find the constituents from the classification object
     * @return the attribute containing all child assets from the node path
     */
    public static Attribute<Double> getNodeConstituents(Classification classif, ClassificationNode node)
    {
        if(node.isLeaf())
        {
            return classif.getConstituents(node);
        }
        // Non-leaf nodes are summed over their subtree. A leaf's own constituents are returned
        // directly.
        ConstituentsCollector visitor = new ConstituentsCollector(classif);
        traverseDepthFirst(node, visitor, true, 0);
        return visitor.getConstituents();
    }

    /**
     * This method collects all the nodes at the level with the given name in the scheme of the classification.
     * @param level the desired level name of the classification scheme
     * @param cl the classification whose nodes need to be collected
     * @return the collection of all the desired classification nodes at this level
     * @see Classification#getLevelName(int)
     * @see ClassificationUtils#getAllNodesAtLevel(String, ClassificationScheme)
     */
    public static Set<ClassificationNode> getAllNodesAtLevel(String level, Classification cl)
    {
        return getAllNodesAtLevel(level, cl.getClassificationScheme());
    }

    /**
     * This method collects all the nodes at the level whose name, as given by {@link ClassificationScheme#getLevelName(int)}, matches the one passed in. 
     * If no level has this name, an empty set is returned.
     * @param level the desired level name of the classification scheme
     * @param scheme the classification scheme 
     * @return the collection of all the desired classification nodes at this level
     * @see ClassificationScheme#getLevelName(int)
     */
    public static Set<ClassificationNode> getAllNodesAtLevel(String level, ClassificationScheme scheme)
    {
        // The first level with the given name is used. The level name must not be null, since
        // equals is called on it.
        for(int levelNum = 0; levelNum < scheme.getNumberOfLevels(); ++levelNum)
        {
            if(level.equals(scheme.getLevelName(levelNum)))
            {
                LevelNodeCollector visitor = new LevelNodeCollector(levelNum);
                traverseDepthFirst(scheme.getRoot(), visitor, true, 0);
                // The nodes come back in post-order traversal order, kept by the linked set.
                return visitor.getNodes();
            }
        }
        // The returned empty set is immutable.
        return Collections.emptySet();
    }

    /**
     * A simple visitor to return the {@link ClassificationNode} with a given name.
     */
    private static class ClassificationNodeByName implements ClassificationNodeVisitor
    {
        private final String name;
        private int level = 0;
        private ClassificationNode node;

        public ClassificationNodeByName(String name)
        {
            this.name = name;
        }

        public ClassificationNode getNode()
        {
            return node;
        }

        public int getLevel()
        {
            return level;
        }

        @Override
        public void visit(ClassificationNode node, int level)
        {
            // Names are matched exactly, and every node is visited, so the last match in
            // post-order wins. If the start node matches, that is always the start node itself.
            if(node.getName().equals(name))
            {
                this.node = node;
                this.level = level;
            }
        }
    }

    /**
     * Use this method to get a classification node for a given name in the hierarchy
     * 
     * @param name - name of the classification node
     * @param node the node to start the search from
     * @return the located node, or null if none has this name
     */
    public static ClassificationNode getClassificationNodeByName(String name, ClassificationNode node)
    {
        ClassificationNodeByName visitor = new ClassificationNodeByName(name);
        traverseDepthFirst(node, visitor, true, 0);
        // Returns null when no node in the hierarchy has the name.
        return visitor.getNode();
    }

    /**
     * Use this method to get the level of  classification node with given name 
     * 
     * @param name - name of the classification node
     * @param node the node to start the search from
     * @return the level of the located node, or 0 if none has this name
     */
    public static int getClassificationNodeLevelbyName(String name, ClassificationNode node)
    {
        ClassificationNodeByName visitor = new ClassificationNodeByName(name);
        traverseDepthFirst(node, visitor, true, 0);
        // A level of 0 is returned both when nothing matches and when the start node itself
        // matches.
        return visitor.getLevel();
    }

    /**
     * This method performs a depth-first traversal of the tree starting from the given node, 
     * and calls the operation specified by the visitor. The way the search is instructed to behave depends on the 
     * <code>usePostOrder</code> parameter which directs if a tree should be traversed using 
     * pre-order depth-first walk or post-order depth-first walk
     * 
     * @param node the node to start the traversal from
     * @param visitor the visitor which must implement units of computation/collection
     * @param usePostOrder if true, will do a post-order traversal, if false will do a pre-order traversal
     * @param level the tree level starting from where this starts
     */
    // user can set whether to do a preOrder or postOrder traversal if they want
    public static void traverseDepthFirst(ClassificationNode node, ClassificationNodeVisitor visitor, boolean usePostOrder, int level)
    {
        // Levels passed to the visitor are relative to the given start level. Children are visited
        // in the iteration order of getChildren().
        if(!usePostOrder)
        {
            visitor.visit(node, level);
        }

        for(ClassificationNode child : node.getChildren())
        {
            traverseDepthFirst(child, visitor, usePostOrder, level + 1);
        }

        if(usePostOrder)
        {
            visitor.visit(node, level);
        }
    }

    // A visitor to collect all leaves that are a descendant of a node.
    private static class LeafCollector implements ClassificationNodeVisitor
    {
        private final Set<ClassificationNode> leaves = new HashSet<ClassificationNode>();

        public Set<ClassificationNode> getLeaves()
        {
            return leaves;
        }

        @Override
        public void visit(ClassificationNode node, int level)
        {
            if(node.isLeaf())
            {
                leaves.add(node);
            }
        }
    }

    // A visitor to collect all nodes that are a descendant of a node.
    private static class NodeCollector implements ClassificationNodeVisitor
    {
        private final Set<ClassificationNode> nodes = new HashSet<ClassificationNode>();

        public Set<ClassificationNode> getNodes()
        {
            return nodes;
        }

        @Override
        public void visit(ClassificationNode node, int level)
        {
            nodes.add(node);
        }
    }

    // A visitor to help validate if the nodes at a level consist of both leaves and non-leaves
    private static class LevelInfoCollector implements ClassificationNodeVisitor
    {
        private final Map<Integer, Set<Boolean>> infoMap = new HashMap<Integer, Set<Boolean>>();

        public Map<Integer, Set<Boolean>> getInfoMap()
        {
            return infoMap;
        }

        @Override
        public void visit(ClassificationNode node, int level)
        {
            Set<Boolean> boolSet = null;
            // Each level gets one set of leaf flags, created on first use.
            if(infoMap.containsKey(level))
            {
                boolSet = infoMap.get(level);
            }
            else
            {
                boolSet = new HashSet<Boolean>();
                infoMap.put(level, boolSet);
            }
            if(node.isLeaf())
            {
                boolSet.add(true);
            }
            else
            {
                boolSet.add(false);
            }
        }
    }

    // A visitor to find the maximum tree depth.
    private static class MaxDepthFinder implements ClassificationNodeVisitor
    {
        /**
         * The depth starts at 0, so a single visited node reports 0.
         */
        private int maxDepth = 0;

        public int getMaxDepth()
        {
            return maxDepth;
        }

        @Override
        public void visit(ClassificationNode node, int level)
        {
            if(level > maxDepth)
            {
                maxDepth = level;
            }
        }
    }

    // A visitor to collect all nodes at a particular level of a classification tree.
    private static class LevelNodeCollector implements ClassificationNodeVisitor
    {
        /**
         * The linked set keeps the traversal order of the collected nodes.
         */
        private final Set<ClassificationNode> nodes = new LinkedHashSet<ClassificationNode>();
        private final int level;

        public LevelNodeCollector(int level)
        {
            this.level = level;
        }

        public Set<ClassificationNode> getNodes()
        {
            return nodes;
        }

        @Override
        public void visit(ClassificationNode node, int level)
        {
            if(this.level == level)
            {
                nodes.add(node);
            }
        }
    }

    // A visitor to collect constituents of a classification node.
    private static class ConstituentsCollector implements ClassificationNodeVisitor
    {
        private final Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<ClassificationNode, Attribute<Double>>();
        private final Classification classif;

        public ConstituentsCollector(Classification classif)
        {
            this.classif = classif;
        }

        /**
         * The single remaining entry is the aggregate for the node the traversal started from. Any
         * other size means the traversal did not run in post-order from one node.
         */
        public Attribute<Double> getConstituents()
        {
            if(constituents.size() != 1)
            {
                throw new IllegalStateException("More than attribute present in constituent map");
            }
            return constituents.values().iterator().next();
        }

        // visit in post order
        @Override
        public void visit(ClassificationNode node, int level)
        {
            if(node.isLeaf())
            {
                constituents.put(node, classif.getConstituents(node));
            }
            else
            {
                Attribute<Double> sumAtt = Attribute.getDoubleInstance(node.getName(), "Constituents of node", classif.getDate(), UnitType.NUMBER);
                constituents.put(node, sumAtt);
                for(ClassificationNode child : node.getChildren())
                {
                    // Post-order visiting guarantees every child's entry is already in the map
                    // when its parent is visited. Each entry is removed once it has been folded
                    // into the parent, so after the start node is visited the map holds exactly
                    // one entry: the start node's own sum.
                    Attribute<Double> att = constituents.get(child);
                    constituents.remove(child);
                    if(att != null)
                    {
                        // Each child's amounts are scaled by that child's weight under this node
                        // and summed per asset. For example, child A with weight 0.6 holding asset
                        // X at 0.5, and child B with weight 0.4 holding X at 0.25, give X =
                        // 0.6*0.5 + 0.4*0.25 = 0.4 here. Children with no constituents (null) add
                        // nothing.
                        double weight = node.getWeight(child);
                        for(Entry<Asset, Double> entry : att.entrySet())
                        {
                            Double sum = sumAtt.get(entry.getKey());
                            Double val = entry.getValue() * weight;
                            if(sum == null)
                            {
                                sumAtt.put(entry.getKey(), val);
                            }
                            else
                            {
                                sumAtt.put(entry.getKey(), sum + val);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method is a useful utility which converts the whole classification tree into a simple string representation of a classification tree. 
     * The format is as follows, with each child level shown using 4 extra characters to indicate paths.
     * For example
     * </p>
     * RootNodeName    
     * +---LevelChild1    
     * |   +---LevelGrandChild1    
     * |   +---LevelGrandChild2    
     * <br>
     * 
     * @param node the node whose tree representation must be printed out
     */
    public static String getStringTree(ClassificationNode node)
    {
        StringTreeBuilder visitor = new StringTreeBuilder();
        traverseDepthFirst(node, visitor, false, 0);
        return visitor.getTree();
    }

    /**
     * A visitor that constructs a pseudo-ASCII representation of the tree
     */
    public static class StringTreeBuilder implements ClassificationNodeVisitor
    {
        private final StringBuilder sb = new StringBuilder();

        public String getTree()
        {
            return sb.toString();
        }

        // visit in pre order
        @Override
        public void visit(ClassificationNode node, int level)
        {
            // This needs pre-order traversal so that each parent is printed before its children.
            // The start node gets no prefix and no leading newline.
            if(level == 0)
            {
                sb.append(node.getName());
            }
            else
            {
                sb.append("\n");
                // Each level below the first adds one "|   ". For example, level 2 prints "|
                // +---name".
                for(int i = 1; i < level; i++)
                {
                    sb.append("|   ");
                }
                sb.append("+---");
                sb.append(node.getName());
            }
        }
    }

    /**
     * This method creates a map of the names of the children of the root node to the names of their own children.
     * Only 2 levels of the classification scheme below the root are iterated over.
     *
     * @param cs , the classification scheme object
     * @param comparator , the comparator used for ordering both the parent and the child names. If null, the natural order is used.
     */
    public static Multimap<String, String> getFirstLevelParentToChildrenMap(ClassificationScheme cs, Comparator<String> comparator)
    {
        Multimap<String, String> parentToChildrenMap;
        if(comparator != null)
        {
            // The same comparator orders both the parent names and the child names. Repeated
            // parent-child name pairs are stored once.
            parentToChildrenMap = TreeMultimap.<String, String>create(comparator, comparator);
        }
        else
        {
            parentToChildrenMap = TreeMultimap.<String, String>create();
        }

        // Only the root's children and their children are read. A root child with no children does
        // not appear in the map.
        for(ClassificationNode c : cs.getRoot().getChildren())
        {
            for(ClassificationNode child : c.getChildren())
            {
                parentToChildrenMap.put(c.getName(), child.getName());
            }
        }
        return parentToChildrenMap;
    }

    // maps each asset to the name of the node at the given level whose constituents contain it
    public static Map<Asset, String> getParentNode(Classification cls, String level)
    {
        // An asset found under several nodes at the level keeps the name of the node visited last.
        Map<Asset, String> retMap = new HashMap<Asset, String>();
        Set<ClassificationNode> nodes = getAllNodesAtLevel(level, cls);
        for(ClassificationNode node : nodes)
        {
            String name = node.getName();

            Map<Asset, Double> nodeConstituents = getNodeConstituents(cls, node);
            for(Asset asset : nodeConstituents.keySet())
            {
                retMap.put(asset, name);
            }
        }
        return retMap;
    }

}
