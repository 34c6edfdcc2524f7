/*
 * Carries one named parameter value along with the user it belongs to, an optional archive flag
 * and a task type name. The shorter constructors chain into the four-argument one.
 */
package com.teltavo.dataaccess.dto;

public class ParamNameValueDTO extends BaseDTO
{
   private String paramName;
   private String paramValue;
   private String username;
   /**
    * A Boolean object, so it has three states: true, false, or null when never given.
    */
   private Boolean archiveFlag;
   /**
    * No constructor sets this, so it is null until setTaskTypeName is called.
    */
   private String taskTypeName;

   
   public ParamNameValueDTO(String paramName, String paramValue, String username, Boolean archiveFlag)
   {
      this.paramName = paramName;
      this.paramValue = paramValue;
      this.username = username;
      this.archiveFlag = archiveFlag;
   }
   
   /**
    * Passes null for the archive flag, so getArchiveFlag returns null here, not false.
    */
   public ParamNameValueDTO(String paramName, String paramValue, String username)
   {
      this(paramName, paramValue, username, null);
   }
   
   /**
    * Chains with all nulls, leaving every field unset for later setter calls.
    */
   public ParamNameValueDTO()
   {
      this(null, null, null, null);
   }

   public String getParamName()
   {
      return paramName;
   }

   public void setParamName(String paramName)
   {
      this.paramName = paramName;
   }

   public String getParamValue()
   {
      return paramValue;
   }

   public void setParamValue(String paramValue)
   {
      this.paramValue = paramValue;
   }

   public Boolean getArchiveFlag()
   {
      return archiveFlag;
   }

   public void setArchiveFlag(Boolean archiveFlag)
   {
      this.archiveFlag = archiveFlag;
   }

   public String getUsername()
   {
      return username;
   }

   public void setUsername(String username)
   {
      this.username = username;
   }

   public String getTaskTypeName()
   {
      return taskTypeName;
   }

   public void setTaskTypeName(String taskTypeName)
   {
      this.taskTypeName = taskTypeName;
   }
}
