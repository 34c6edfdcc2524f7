/*
 * Prints a classification tree as indented text when a tree walk calls visit once per node with
 * its depth. Inner nodes show their child count. Leaves show how many constituents the table's
 * classification assigns to them, then one line per constituent symbol.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.table.AssetTreeTable;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationNodeVisitor;

import java.util.Map;

/**
 * Assumes a decomposition scheme has been mapped to the AssetTreeTable
 */
class NodePrinter implements ClassificationNodeVisitor {
    AssetTreeTable table;

    NodePrinter(AssetTreeTable table) {
        this.table = table;
    }

    @Override
    public void visit(ClassificationNode node, int level) {
        // Indentation is two spaces per level, and constituent lines use level + 1 steps, so at
        // level 2 the node gets 4 spaces and each of its assets 6.
        for (int i = 0; i < level; i++) {
            System.out.print("  ");
        }
        if (node.isLeaf()) {
            System.out.print("node=" + node.getName());
            Attribute<Double> constituents = table.getClassification().getConstituents(node);
            System.out.println(" (" + constituents.size() + ")");
            for (Map.Entry<Asset, Double> entry : constituents.entrySet()) {
                for (int i = 0; i <= level; i++) {
                    System.out.print("  ");
                }
                System.out.println("leaf=" + entry.getKey().getSymbol());
            }
        } else {
            System.out.println("node=" + node.getName() + " (children=" + node.getChildren().size() + ")");
        }
    }
}
