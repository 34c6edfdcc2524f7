/*
 * Adds a currency column name to the display name, primary symbol and date inherited from
 * DataAssetColumnKey. Equality and hashing are redefined here to cover all four values. The
 * inherited three are read through the inherited getters.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Extended key that also contains currency column name.
 *
 */
public class DataAssetColumnWithCurrencyKey extends DataAssetColumnKey
{
	/**
	 * This is the only mutable state declared here. Changing it after the key is in a hash map
	 * changes the key's hash and strands the entry.
	 */
	private String currencyColumnName; 
	
	public DataAssetColumnWithCurrencyKey(String columnDisplayName, String currencyColumnName, String primarySymbol,
			LocalDate date) {
		// The parent constructor takes display name, symbol and date in that order. The currency
		// name is the second parameter of this constructor, so the argument order differs between
		// the two.
		super(columnDisplayName, primarySymbol, date);
		this.currencyColumnName = currencyColumnName;
	}

	public String getCurrencyColumnName() {
		return currencyColumnName;
	}

	public void setCurrencyColumnName(String currencyColumnName) {
		this.currencyColumnName = currencyColumnName;
	}
	
	@Override
    public boolean equals(Object obj)
    {
        

        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // The exact class check means a parent-class instance with matching values never equals
        // this key here.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        DataAssetColumnWithCurrencyKey rhs = (DataAssetColumnWithCurrencyKey) obj;
        return new EqualsBuilder()
            .append(this.getColumnDisplayName(), rhs.getColumnDisplayName())
            .append(this.getPrimarySymbol(), rhs.getPrimarySymbol())
            .append(this.getDate(), rhs.getDate())
            .append(this.currencyColumnName, rhs.currencyColumnName)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 37).
            append(getColumnDisplayName()).
            append(getPrimarySymbol()).
            append(getDate()).
            append(this.currencyColumnName).
            toHashCode();
    }
}
