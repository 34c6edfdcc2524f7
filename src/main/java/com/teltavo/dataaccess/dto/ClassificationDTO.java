/*
 * Describes a classification by its id, plus the name and description of its classification type,
 * on top of the fields from BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

public class ClassificationDTO extends BaseNameDescDTO {

   private Integer classificationId;
   private String classificationTypeName_;
   private String classificationTypeDescription_;

   public Integer getClassificationId() {
      return classificationId;
   }

   public void setClassificationId( Integer classificationId ) {
      this.classificationId = classificationId;
   }

   /**
    * The type is kept as a name string and a description string, not as an id or a
    * ClassificationTypeDTO reference, and the two are set independently.
    */
   public void setClassificationTypeName( String classificationTypeName ) {
      classificationTypeName_ = classificationTypeName;
   }

   public String getClassificationTypeName() {
      return classificationTypeName_;
   }

   public void setClassificationTypeDescription( String classificationTypeDescription ) {
      classificationTypeDescription_ = classificationTypeDescription;
   }

   public String getClassificationTypeDescription() {
      return classificationTypeDescription_;
   }

}
