/*
 * Mutable composite key that identifies a column value by task instance id, date, primary symbol,
 * column display name and up to ten hierarchy levels. The levels are read from the map under the
 * fixed keys "level1" to "level10". equals and hashCode compare only those ten levels plus the
 * four scalar fields, so other entries in the map never affect equality. Because the setters
 * change fields that hashCode reads, a key must not be modified while it is stored in a hash-based
 * collection.
 */
package com.teltavo.dataaccess.key;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

public class TaskInstanceResultCompositeAssetDataColumnKey  {

	private Integer taskInstanceId;
	private String primarySymbol;
	private String assetDataColumnDisplayName;
	private LocalDate date;
	/**
	 * Stored as passed, not copied, so later changes to the caller's map change this key's levels
	 * and its hash.
	 */
	private Map<String, String> levelsMap;
	
    /**
     * The date is the second argument here, although it is declared as the fourth field.
     */
    public TaskInstanceResultCompositeAssetDataColumnKey(Integer taskInstanceId, LocalDate date, String primarySymbol, String assetDataColumnDisplayName, Map<String, String> levelsMap) {
        this.taskInstanceId = taskInstanceId;
        this.primarySymbol = primarySymbol;
        this.assetDataColumnDisplayName = assetDataColumnDisplayName;
        this.date = date;
        this.levelsMap = levelsMap;
    }
    
    public Integer getTaskInstanceId() {
        return taskInstanceId;
    }
    
    public void setTaskInstanceId(Integer taskInstanceId) {
        this.taskInstanceId = taskInstanceId;
    }
    
    public String getPrimarySymbol() {
        return primarySymbol;
    }
    
    public void setPrimarySymbol(String primarySymbol) {
        this.primarySymbol = primarySymbol;
    }
    
    public String getAssetDataColumnDisplayName() {
        return assetDataColumnDisplayName;
    }
    
    public void setAssetDataColumnDisplayName(String assetDataColumnDisplayName) {
        this.assetDataColumnDisplayName = assetDataColumnDisplayName;
    }

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

    public void setLevelsMap(Map<String, String> levelsMap) {
		this.levelsMap = levelsMap;
	}
    
	/**
	 * Returns the stored map itself, so callers can change it.
	 */
	public Map<String, String> getLevelNamesAsMap() {
		return levelsMap;
	}

	/**
	 * levelsMap must be non-null before any level getter, equals or hashCode runs, since each of
	 * them calls get on the map.
	 */
	public String getLevel1() {
		return levelsMap.get("level1");
	}

	public String getLevel2() {
		return levelsMap.get("level2");
	}

	public String getLevel3() {
		return levelsMap.get("level3");
	}

	public String getLevel4() {
		return levelsMap.get("level4");
	}

	public String getLevel5() {
		return levelsMap.get("level5");
	}

	public String getLevel6() {
		return levelsMap.get("level6");
	}

	public String getLevel7() {
		return levelsMap.get("level7");
	}

	public String getLevel8() {
		return levelsMap.get("level8");
	}

	public String getLevel9() {
		return levelsMap.get("level9");
	}

	public String getLevel10() {
		return levelsMap.get("level10");
	}

    @Override
    public boolean equals(Object anObject) {
    	// Steps run in this order: null check, identity shortcut, exact class match (so subclasses
    	// never equal this class), then a field-by-field comparison.
    	if (anObject == null) {
    		return false;
    	}
    	
        if (anObject == this) {
            return true;
        }
        if (anObject.getClass() != getClass()) {
            return false;
        }
        TaskInstanceResultCompositeAssetDataColumnKey rhs = (TaskInstanceResultCompositeAssetDataColumnKey) anObject;
        // A missing level key and a key mapped to null both read as null and count as equal.
        // Example: {level1:"A", extra:"Z"} equals {level1:"A"} when the other fields match.
        return new EqualsBuilder().append(this.taskInstanceId, rhs.taskInstanceId)
        						  .append(this.assetDataColumnDisplayName, rhs.assetDataColumnDisplayName)
        						  .append(this.primarySymbol, rhs.primarySymbol)
        						  .append(this.date, rhs.date)
        						  .append(this.getLevel1(), rhs.getLevel1())
        						  .append(this.getLevel2(), rhs.getLevel2())
        						  .append(this.getLevel3(), rhs.getLevel3())
        						  .append(this.getLevel4(), rhs.getLevel4())
        						  .append(this.getLevel5(), rhs.getLevel5())
        						  .append(this.getLevel6(), rhs.getLevel6())
        						  .append(this.getLevel7(), rhs.getLevel7())
        						  .append(this.getLevel8(), rhs.getLevel8())
        						  .append(this.getLevel9(), rhs.getLevel9())
        						  .append(this.getLevel10(), rhs.getLevel10())
        						  .isEquals();
    }

    @Override
    public int hashCode() {
        // Fields are appended in the same order equals compares them, so keys that are equal
        // always produce the same hash.
        return new HashCodeBuilder(17, 37).append(this.taskInstanceId)
        							      .append(this.assetDataColumnDisplayName)
        							      .append(this.primarySymbol)
        							      .append(this.date)
        							      .append(this.getLevel1())
        							      .append(this.getLevel2())
        							      .append(this.getLevel3())
        							      .append(this.getLevel4())
        							      .append(this.getLevel5())
        							      .append(this.getLevel6())
        							      .append(this.getLevel7())
        							      .append(this.getLevel8())
        							      .append(this.getLevel9())
        							      .append(this.getLevel10())
        							      .toHashCode();
    }

}
