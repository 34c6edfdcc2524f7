/*
 * Pairs a primary symbol with a constituents column display name. Both are plain strings, stored
 * and returned unchanged, with no validation.
 */
package com.teltavo.dataaccess.dto;

public class CompositeAssetDTO extends BaseDTO {
    private String primarySymbol;
    private String constituentsColumnDisplayName;
    
    public void setPrimarySymbol(String primarySymbol) {
        this.primarySymbol = primarySymbol;
    }

    public String getPrimarySymbol() {
        return primarySymbol;
    }

    public void setConstituentsColumnDisplayName(String constituentsColumnDisplayName) {
        this.constituentsColumnDisplayName = constituentsColumnDisplayName;
    }

    public String getConstituentsColumnDisplayName() {
        return constituentsColumnDisplayName;
    }
}
