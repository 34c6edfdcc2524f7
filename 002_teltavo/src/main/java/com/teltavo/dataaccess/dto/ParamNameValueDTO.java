package com.teltavo.dataaccess.dto;

/**
 * Data transfer object for the paramname-value table
 * 
 *
 */
public class ParamNameValueDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;
	
	private String paramName;
	private String paramValue; 
	private String username;
	private Boolean archiveFlag; 
	private String taskTypeName;
	
        /**
         * archiveFlag is a Boolean, so it can hold null. The shorter constructors pass null for
         * it, and no constructor sets taskTypeName.
         */
        public ParamNameValueDTO(String paramName, String paramValue, String username, Boolean archiveFlag) {
                this.paramName = paramName;
                this.paramValue = paramValue; 
                this.username = username; 
                this.archiveFlag = archiveFlag; 
        }

        /**
         * Same as the four-argument form, with archiveFlag set to null.
         */
        public ParamNameValueDTO(String paramName, String paramValue, String username) {
                this(paramName, paramValue, username, null); 
        }       

        /**
         * Every field starts null, so callers fill them through the setters.
         */
        public ParamNameValueDTO() {
                this(null, null, null, null);
        }

	/**
	 * @return the paramName
	 */
	public String getParamName() {
		return paramName;
	}
	
	/**
	 * @param paramName the paramName to set
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	
	/**
	 * @return the paramValue
	 */
	public String getParamValue() {
		return paramValue;
	}
	
	/**
	 * @param paramValue the paramValue to set
	 */
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	
	/**
	 * @return the archiveFlag
	 */
	public Boolean getArchiveFlag() {
		return archiveFlag;
	}
	
	/**
	 * @param archiveFlag the archiveFlag to set
	 */
	public void setArchiveFlag(Boolean archiveFlag) {
		this.archiveFlag = archiveFlag;
	}
	
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the taskTypeName
	 */
	public String getTaskTypeName() {
		return taskTypeName;
	}

	/**
	 * @param taskTypeName the taskTypeName to set
	 */
	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
	}
	
}
