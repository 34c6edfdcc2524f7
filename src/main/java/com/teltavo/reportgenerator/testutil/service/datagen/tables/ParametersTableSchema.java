/*
 * Describes the parameters table and pairs it with ParametersDataGenerator. getTableDescription
 * builds a new column list on every call, and getTableDataGenerator ties a new generator to
 * whatever description it is given.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;

public class ParametersTableSchema implements TableSchemaDescription {

    @Override
    public DatabaseTableDescription getTableDescription() {
        // Each column name matches a key that ParametersDataGenerator sets; renaming only one side
        // leaves that column without a value.
        DatabaseTableDescription table = new DatabaseTableDescription("parameters");
        table.addIntColumn("report_data_id");
        table.addDateTimeColumn("report_date");
        table.addStringColumn("portfolio_id");
        table.addStringColumn("benchmark_id");
        table.addDateColumn("start_date");
        table.addDateColumn("end_date");
        table.addStringColumn("risk_model_id");
        table.addStringColumn("classification_id");
        table.addStringColumn("classification_node");
        table.addIntColumn("roll_forward_days");
        table.addStringColumn("prices");
        table.addStringColumn("returns");
        table.addStringColumn("base_currency");
        // Boolean columns receive the ints 1 or 0 from the generator; the two float columns
        // receive random doubles.
        table.addBooleanColumn("include_cash");
        table.addStringColumn("long_short");
        table.addStringColumn("frequency");
        table.addStringColumn("report_frequency");
        table.addBooleanColumn("market_timing");
        table.addFloatColumn("long_term_market_return");
        table.addStringColumn("market_portfolio");
        table.addBooleanColumn("report_currency_effect");
        table.addStringColumn("beta");
        table.addStringColumn("return_scaling");
        table.addStringColumn("risk_type");
        table.addStringColumn("risk_scaling");
        table.addFloatColumn("bayesian_half_life");
        table.addIntColumn("top_bottom_num_assets");
        table.addStringColumn("asset_identifier");
        table.addBooleanColumn("include_interaction_effect");
        table.addStringColumn("alpha_id");
        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
        // A new generator on each call, bound to the description passed in rather than one built
        // here.
        return new ParametersDataGenerator(tableDescription);
    }
}
