package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskInstanceResultCompositeAssetDataColumnKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * One task instance result value of an asset at up to ten levels (level1 to level10) of a
 * composite, e.g. the groups of a classification the asset is counted in.
 */
public class TaskInstanceResultCompositeAssetDataColumnDTO<T> extends AbstractBaseTaskInstanceResultDTO<T> implements ITaskInstanceResultAssetDataColumnDTO<T>{

	private static final long serialVersionUID = 1L;

	/**
	 * Names of the level columns, which are also the keys of the levels map.
	 */
	public static final List<String> LEVELS = ImmutableList.of("level1", "level2", "level3", "level4", "level5",
			"level6", "level7", "level8", "level9", "level10");

	private String primarySymbol;
	private String assetType;
	private String level1;
	private String level2;
	private String level3;
	private String level4;
	private String level5;
	private String level6;
	private String level7;
	private String level8;
	private String level9;
	private String level10;

	@Override
	public String getPrimarySymbol() {
		return primarySymbol;
	}

	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getLevel1() {
		return level1;
	}

	public void setLevel1(String level1) {
		this.level1 = level1;
	}

	public String getLevel2() {
		return level2;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public String getLevel3() {
		return level3;
	}

	public void setLevel3(String level3) {
		this.level3 = level3;
	}

	public String getLevel4() {
		return level4;
	}

	public void setLevel4(String level4) {
		this.level4 = level4;
	}

	public String getLevel5() {
		return level5;
	}

	public void setLevel5(String level5) {
		this.level5 = level5;
	}

	public String getLevel6() {
		return level6;
	}

	public void setLevel6(String level6) {
		this.level6 = level6;
	}

	public String getLevel7() {
		return level7;
	}

	public void setLevel7(String level7) {
		this.level7 = level7;
	}

	public String getLevel8() {
		return level8;
	}

	public void setLevel8(String level8) {
		this.level8 = level8;
	}

	public String getLevel9() {
		return level9;
	}

	public void setLevel9(String level9) {
		this.level9 = level9;
	}

	public String getLevel10() {
		return level10;
	}

	public void setLevel10(String level10) {
		this.level10 = level10;
	}

	/**
	 * The ten levels by their names in LEVELS; levels not set map to null.
	 */
	public Map<String, String> getLevelNamesAsMap() {
		Map<String, String> levels = Maps.newHashMap();
		levels.put("level1", level1);
		levels.put("level2", level2);
		levels.put("level3", level3);
		levels.put("level4", level4);
		levels.put("level5", level5);
		levels.put("level6", level6);
		levels.put("level7", level7);
		levels.put("level8", level8);
		levels.put("level9", level9);
		levels.put("level10", level10);
		return levels;
	}

	/**
	 * The key is instance id, date, primary symbol, data column display name and the levels.
	 * Asset type is left out, so changing it does not change the key.
	 */
	public TaskInstanceResultCompositeAssetDataColumnKey toKey() {
		return new TaskInstanceResultCompositeAssetDataColumnKey(getTaskInstanceId(), getDate(), getPrimarySymbol(),
				getDataColumnDisplayName(), getLevelNamesAsMap());
	}
}
