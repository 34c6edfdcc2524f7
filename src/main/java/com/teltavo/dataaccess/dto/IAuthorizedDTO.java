package com.teltavo.dataaccess.dto;

/**
 * Access details for an entity: an owner, a group and a permission type. All three are held as
 * plain names rather than ids.
 */
public interface IAuthorizedDTO {

	/**
	 * Gets the Owner Username for this DTO.
	 * 
	 * @return Owner Username for this DTO.
	 */
	public String getOwnerUsername();

	/**
	 * Sets the Owner Username for this DTO.
	 * 
	 * @param ownerUsername
	 *            Owner Username for this DTO.
	 */
	public void setOwnerUsername(String ownerUsername);

	/**
	 * Gets the Group Name for this DTO.
	 * 
	 * @return Group Name for this DTO.
	 */
	public String getGroupName();

	/**
	 * Sets the Group Name for this DTO.
	 * 
	 * @param groupName
	 *            Group Name for this DTO.
	 */
	public void setGroupName(String groupName);

	/**
	 * Gets the Permission Type Name for this DTO.
	 * 
	 * @return Permission Type Name for this DTO.
	 */
	public String getPermissionTypeName();

	/**
	 * Sets the Permission Type Name for this DTO.
	 * 
	 * @param permissionTypeName
	 *            Permission Type Name for this DTO.
	 */
	public void setPermissionTypeName(String permissionTypeName);
}
