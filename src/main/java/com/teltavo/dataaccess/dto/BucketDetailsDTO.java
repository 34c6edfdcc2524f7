/*
 * Plain holder of four independent values describing one bucket: a classification name, a bucket
 * position id, a bucket name and a cut-off value. Setters store each value as given, with no
 * validation or defaulting.
 */
package com.teltavo.dataaccess.dto;

/*
    Simple DTO for classification bucket details.
*/
public class BucketDetailsDTO extends BaseDTO
{
   private String  classificationName_;
   private Integer bucketPositionId_;
   private String  bucketName_;
   /**
    * Boxed Double, so null is allowed and is distinct from zero.
    */
   private Double  cutOffValue_;


   public String getClassificationName() {
      return classificationName_;
   }
   
   public void setClassificationName( String classificationName ) {
      classificationName_ = classificationName;
   }

   public Integer getBucketPositionId() {
      return bucketPositionId_;
   }
   
   public void setBucketPositionId( Integer bucketPositionId ) {
      bucketPositionId_ = bucketPositionId;
   }

   public String getBucketName() {
      return bucketName_;
   }
   
   public void setBucketName( String bucketName ) {
      bucketName_ = bucketName;
   }

   public Double getCutOffValue() {
      return cutOffValue_;
   }
   
   public void setCutOffValue( Double cutOffValue ) {
      cutOffValue_ = cutOffValue;
   }

}
