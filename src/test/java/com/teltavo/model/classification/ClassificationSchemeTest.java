/*
 * Checks how a ClassificationScheme names and counts its levels from the root, how
 * ClassificationUtils finds nodes by level and squeezes a Classification to one level, how
 * ClassificationSchemeUtils merges two schemes, and when a tree counts as balanced. Each test
 * builds fresh trees through sectors() and leaf(). The names() helpers compare node sets by name
 * alone, so the checks depend neither on node identity nor on HashMap order.
 */
package com.teltavo.model.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.model.UnitType;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Sector → industry: Tech (Hardware: DELL, Software: MSFT) and Energy (Oil: XOM). Level 0, the
 * root's, is "All"; the names given are those of the levels below.
 */
public class ClassificationSchemeTest {

    private static final LocalDate DATE = new LocalDate(2011, 3, 31);

    @Test
    public void levelsCountFromTheRootAndNameTheNodesFoundAtThem() {
        ClassificationScheme scheme = sectors().getClassificationScheme();

        // Only sector and industry were passed in; the root's level All is put first, so three
        // levels come back and index 2 is industry.
        assertEquals(Arrays.asList("All", "sector", "industry"), scheme.getLevels());
        assertEquals(Arrays.asList("sector", "industry"), scheme.getNonRootLevels());
        assertEquals(3, scheme.getNumberOfLevels());
        assertEquals("industry", scheme.getLevelName(2));
        assertEquals(names("Tech", "Energy"), names(ClassificationUtils.getAllNodesAtLevel("sector", scheme)));
        assertEquals(names("Hardware", "Software", "Oil"), names(ClassificationUtils.getAllNodesAtLevel("industry", scheme)));
        assertEquals(names("Sectors"), names(ClassificationUtils.getAllNodesAtLevel("All", scheme)));
        // An unknown level name gives an empty set here, while squeezing to one throws.
        assertTrue(ClassificationUtils.getAllNodesAtLevel("country", scheme).isEmpty());
        // Only the start is checked: a header of the scheme name and its levels, then the root's
        // line, since the children's order below it comes from HashMaps.
        assertTrue(scheme.toStringTree().startsWith("Sectors (All, sector, industry)\nSectors\n"));
        // All leaves lie two levels below the root.
        assertTrue(scheme.isBalanced());
    }

    @Test
    public void squeezingToALevelMakesItsNodesLeavesHoldingTheConstituentsBelow() {
        Classification squeezed = ClassificationUtils.squeezeClassification(Collections.singletonList("sector"), sectors());
        ClassificationScheme scheme = squeezed.getClassificationScheme();

        assertEquals(Arrays.asList("All", "sector"), scheme.getLevels());
        ClassificationNode tech = ClassificationUtils.getClassificationNodeByName("Tech", scheme.getRoot());
        assertTrue(tech.isLeaf());
        Attribute<Double> techAssets = squeezed.getConstituents(tech);
        // Tech's constituents gather those of its former leaves, Hardware and Software, one asset
        // each.
        assertEquals(2, techAssets.getAssetCount());
        // With every weight at 1.0, the Software asset still weighs 1.0 after squeezing.
        assertEquals(1.0, techAssets.get(new SimpleAsset("MSFT")), 0.0);
        try {
            ClassificationUtils.squeezeClassification(Collections.singletonList("country"), sectors());
            fail("no such level");
        } catch (IllegalStateException expected) {
            // expected
        }
    }

    @Test
    public void mergeJoinsTreesOfEqualDepthAndUnbalancedTreesAreTold() {
        ClassificationScheme sectors = sectors().getClassificationScheme();
        Map<ClassificationNode, Double> health = new HashMap<ClassificationNode, Double>();
        health.put(new ClassificationNode("Pharma", null, null), 1.0);
        Map<ClassificationNode, Double> top = new HashMap<ClassificationNode, Double>();
        top.put(new ClassificationNode("Health", null, null, health), 1.0);
        // Same two levels below the root as sectors(), and a root of the same name.
        ClassificationScheme other = new ClassificationScheme("Other", "other", DATE,
                new ClassificationNode("Sectors", null, null, top), Arrays.asList("sector", "industry"), null);

        ClassificationScheme merged = ClassificationSchemeUtils.merge(sectors, other);
        assertEquals("Sectors", merged.getName());
        assertEquals(Arrays.asList("All", "sector", "industry"), merged.getLevels());
        // The sector level holds the children of both roots: Tech and Energy from the first tree,
        // Health from the second.
        assertEquals(names("Tech", "Energy", "Health"), names(ClassificationUtils.getAllNodesAtLevel("sector", merged)));

        // Pharma hangs straight from the root, one level below it, against two levels in
        // sectors().
        ClassificationScheme flat = new ClassificationScheme("Flat", "flat", DATE,
                new ClassificationNode("Sectors", null, null, health), Arrays.asList("industry"), null);
        try {
            ClassificationSchemeUtils.merge(sectors, flat);
            fail("two levels against one");
        } catch (IllegalArgumentException expected) {
            // expected
        }

        // a leaf beside a group at level 1
        top.put(new ClassificationNode("Cash", null, null), 1.0);
        // top also holds Health, whose child is one level deeper, so leaves now lie both one and
        // two levels below the root.
        assertFalse(new ClassificationScheme("Mixed", "mixed", DATE, new ClassificationNode("Sectors", null, null, top),
                Arrays.asList("sector", "industry"), null).isBalanced());
    }

    /**
     * Builds root Sectors over Tech (Hardware, Software) and Energy (Oil), each child weight 1.0;
     * leaf() files each leaf's constituents as the leaf is made, so the map ends with exactly the
     * three leaves.
     */
    private static Classification sectors() {
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<ClassificationNode, Attribute<Double>>();
        Map<ClassificationNode, Double> tech = new HashMap<ClassificationNode, Double>();
        tech.put(leaf("Hardware", "DELL", constituents), 1.0);
        tech.put(leaf("Software", "MSFT", constituents), 1.0);
        Map<ClassificationNode, Double> energy = new HashMap<ClassificationNode, Double>();
        energy.put(leaf("Oil", "XOM", constituents), 1.0);
        Map<ClassificationNode, Double> sectors = new HashMap<ClassificationNode, Double>();
        sectors.put(new ClassificationNode("Tech", null, null, tech), 1.0);
        sectors.put(new ClassificationNode("Energy", null, null, energy), 1.0);
        ClassificationScheme scheme = new ClassificationScheme("Sectors", "sectors", DATE,
                new ClassificationNode("Sectors", null, null, sectors), Arrays.asList("sector", "industry"), null);
        return new Classification("Sectors", "sectors", DATE, scheme, constituents, null);
    }

    /**
     * Makes a childless node plus a same-named attribute holding one asset at 1.0, files the
     * attribute under the node in the caller's map, and returns the node for its parent's child
     * map.
     */
    private static ClassificationNode leaf(String name, String symbol, Map<ClassificationNode, Attribute<Double>> constituents) {
        ClassificationNode node = new ClassificationNode(name, null, null);
        Attribute<Double> members = Attribute.getDoubleInstance(name, name, DATE, UnitType.NUMBER);
        members.put(new SimpleAsset(symbol), 1.0);
        constituents.put(node, members);
        return node;
    }

    private static Set<String> names(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    private static Set<String> names(Set<ClassificationNode> nodes) {
        Set<String> names = new HashSet<String>();
        for (ClassificationNode node : nodes) {
            names.add(node.getName());
        }
        return names;
    }
}
