/*
 * Holds one entry of a combined classification: the combined classification's name, a position id,
 * and a source classification name together with one of its level names.
 */
package com.teltavo.dataaccess.dto;

public class CombinedClassificationDTO extends BaseDTO 
{
   private String  classificationName_;
   /**
    * Boxed Integer, so null means unset. Nothing in this DTO enforces ordering or uniqueness of
    * positions across entries.
    */
   private Integer positionId_;
   private String  sourceClassificationName_;
   private String  sourceClassificationLevelName_;


   public String getClassificationName() {
      return classificationName_;
   }
   
   public void setClassificationName( String classificationName ) {
      classificationName_ = classificationName;
   }

   public Integer getPositionId() {
      return positionId_;
   }
   
   public void setPositionId( Integer positionId ) {
      positionId_ = positionId;
   }

   public String getSourceClassificationName() {
      return sourceClassificationName_;
   }
   
   public void setSourceClassificationName( String sourceClassificationName ) {
      sourceClassificationName_ = sourceClassificationName;
   }

   public String getSourceClassificationLevelName() {
      return sourceClassificationLevelName_;
   }
   
   public void setSourceClassificationLevelName( String sourceClassificationLevelName ) {
      sourceClassificationLevelName_ = sourceClassificationLevelName;
   }

}
