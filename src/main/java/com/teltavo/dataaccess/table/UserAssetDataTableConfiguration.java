/*
 * Configures the user-asset table with the username as suffix, which gives each user their own set
 * of numbered tables.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class UserAssetDataTableConfiguration extends DataTableConfiguration {

    public UserAssetDataTableConfiguration(String username) {
        super(DataTableType.USER_ASSET, username);
    }
    
}
