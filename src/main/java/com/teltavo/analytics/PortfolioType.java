/*
 * Chooses which linking weights apply: portfolio, benchmark or their active difference.
 */
package com.teltavo.analytics;

public enum PortfolioType {
    MANAGED, BENCHMARK, ACTIVE
}
