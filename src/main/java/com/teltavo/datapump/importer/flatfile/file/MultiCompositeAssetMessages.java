package com.teltavo.datapump.importer.flatfile.file;

/**
 * <code>MultiCompositeAssetMessages</code> generates the error messages that are written
 * to the result set by <code>IMultiCompositeAssetParser</code>.
 */
public final class MultiCompositeAssetMessages {
   /**
    * Returned unchanged as the parse info of every valid chunk, so editing this text changes what
    * all successful lines report.
    */
   private static final String SUCCESS_PARSED = "Parsed successfully";

   private static final String REQUIRED_DATE_ERROR = "No date for Composite Asset '%s'";

   private static final String INVALID_DATE_ERROR = "Invalid date for Composite Asset '%s'";

   /**
    * The field name goes first and the asset name second, the same order as the parameters of
    * getRequiredFieldError.
    */
   private static final String REQUIRED_FIELD_ERROR = "Required field '%s' missing for Composite Asset '%s'";

   private static final String NAME_MISSING = "Composite Asset Name missing";

   private static final String INVALID_NUMBER = "Invalid number '%s' in Composite Asset '%s'";

   private static final String INVALID_VALUE = "Invalid value '%s' for field '%s' in Composite Asset '%s'";

   /**
    * Takes only the asset name as an argument. The length in the text is fixed wording and is not
    * filled in from the argument.
    */
   private static final String INVALID_ASSET_NAME_LENGTH = "Composite Asset Name '%s' is 9 characters long. That length is not allowed.";


   // It is not necessary to construct this type of object.
   private MultiCompositeAssetMessages() {};


   /**
    * Returns the information message and reason why a Composite Asset Name has failed due to invalid length.
    * 
    * @param compositeAssetName The offending Asset Name.
    * @return              The message.
    */
   public static String getInvalidAssetNameLengthErrorMessage(final String compositeAssetName) {
      return String.format(INVALID_ASSET_NAME_LENGTH, compositeAssetName);
   }
   
   /**
    * Returns an information message on a number that has been incorrectly formatted.
    * 
    * @param value             The incorrectly formatted number
    * @param compositeAssetName Name of the composite asset at the failed record
    * @return                  Returns the info message to be written
    */
   public static String getInvalidNumberErrorMessage(final String value, final String compositeAssetName) {
      // For example, ("1.2.3", "CA1") gives "Invalid number '1.2.3' in Composite Asset 'CA1'".
      return String.format(INVALID_NUMBER, value, compositeAssetName);
   }


   /**
    * Returns an information message on a missing composition attribute date.
    * 
    * @param compositeAssetName Composite asset Name
    * @return                  Returns the info message to be written
    */
   public static String getRequiredDateError(final String compositeAssetName) {
      return String.format(REQUIRED_DATE_ERROR, compositeAssetName);
   }


   /**
    * Returns an information message on an invalid composition attribute date.
    * 
    * @param compositeAssetName Composite asset Name
    * @return                  Returns the info message to be written
    */
   public static String getInvalidDateError(final String compositeAssetName) {
      return String.format(INVALID_DATE_ERROR, compositeAssetName);
   }


   /**
    * Returns the information message on a missing field value.
    * 
    * @param fieldName         Required field name
    * @param compositeAssetName Composite asset Name
    * @return                  Returns the info message to be written
    */
   public static String getRequiredFieldError(final String fieldName, final String compositeAssetName) {
      return String.format(REQUIRED_FIELD_ERROR, fieldName, compositeAssetName);
   }


   /**
    * Generates the info message for empty Name field.
    */
   public static String getNoNameError() {
      // NAME_MISSING has no format specifiers, so the result is the constant text unchanged.
      return String.format(NAME_MISSING);
   }


   /**
    * Generates the info message for a successfully parsed attribute
    */
   public static String getSuccessMessage() {
      return SUCCESS_PARSED;
   }


   /**
    * Generates a message for cases when a field has an incorrect value.
    * 
    * @param fieldName          of the field being parsed
    * @param value              which caused the failure
    * @param compositeAssetName Name of the composite asset where the failure occured
    * @return                  Returns the info message to be written
    */
   public static String getInvalidValueMessage(final String fieldName, final String value, final String compositeAssetName) {
      // The arguments are reordered here. The parameters start with the field name, but the
      // template expects the value first, then the field name, then the asset name. For example,
      // ("Price", "abc", "X") gives "Invalid value 'abc' for field 'Price' in Composite Asset
      // 'X'".
      return String.format(INVALID_VALUE, value, fieldName, compositeAssetName);
   }
}
