/*
 * Prints a classification tree as indented table rows. For each visited node at a given depth it
 * prints that node's aggregate row. For a leaf it then prints the asset row of each constituent
 * the table's classification assigns to it. Row formatting comes from the static helpers in
 * AbstractExample.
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
class NodeRowPrinter implements ClassificationNodeVisitor {
    AssetTreeTable table;

    NodeRowPrinter(AssetTreeTable table) {
        this.table = table;
    }

    @Override
    public void visit(ClassificationNode node, int level) {
        for (int i = 0; i < level; i++) {
            System.out.print("  ");
        }
        if (node.isLeaf()) {
            // The aggregate row is printed before the null check, so a leaf without constituents
            // still shows its own row.
            AbstractExample.printAggregateRow(table.getRow(node));
            Attribute<Double> constituents = table.getClassification().getConstituents(node);
            // A leaf whose classification found no constituents has no asset rows.
            if (constituents == null) {
                return;
            }
            for (Map.Entry<Asset, Double> entry : constituents.entrySet()) {
                // Using <= level places asset rows one indent step deeper than their leaf.
                for (int i = 0; i <= level; i++) {
                    System.out.print("  ");
                }
                AbstractExample.printAssetRow(table.getRow(entry.getKey()));
            }
        } else {
            AbstractExample.printAggregateRow(table.getRow(node));
        }
    }
}
