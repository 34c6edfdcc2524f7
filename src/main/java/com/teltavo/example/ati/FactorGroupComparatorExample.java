/*
 * Sorts classification nodes by where their names sit in a fixed factor group order, from Style
 * first to Market last.
 */
package com.teltavo.example.ati;

import com.teltavo.model.classification.ClassificationNode;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

/**
 * Orders classification nodes by their position in a fixed list of factor group names.
 */
class FactorGroupComparatorExample implements Comparator<ClassificationNode> {
    private static final List<String> FACTOR_GROUPS = Lists.newArrayList();

    static {
        FACTOR_GROUPS.add("Style");
        FACTOR_GROUPS.add("Industry");
        FACTOR_GROUPS.add("Country");
        FACTOR_GROUPS.add("Currency");
        FACTOR_GROUPS.add("Local");
        FACTOR_GROUPS.add("Market");
    }

    @Override
    public int compare(ClassificationNode k1, ClassificationNode k2) {

        // A name missing from the list gets index -1, so it sorts ahead of every listed group, and
        // two such nodes compare equal; for example Industry (1) against Country (2) gives a
        // negative result.
        Integer i1 = FACTOR_GROUPS.indexOf(k1.getName());
        Integer i2 = FACTOR_GROUPS.indexOf(k2.getName());

        return i1.compareTo(i2);
    }
}
