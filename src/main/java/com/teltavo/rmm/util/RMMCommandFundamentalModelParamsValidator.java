package com.teltavo.rmm.util;

import com.teltavo.rmm.command.RMMCommandFundamentalModelParameters;

import java.util.List;

public final class RMMCommandFundamentalModelParamsValidator extends RMMCommandCommonParamsValidator {
  /**
   * Run all validation tasks on the input parameters
   * 
   * @param params
   * @return a non-null {@link List} of {@link String} errors found in the input <code>params</code>, or an empty {@link List} if there were no errors. 
   */
  public static List<String> validateAll(RMMCommandFundamentalModelParameters params) {
    // A fresh list per call, so results never mix with an earlier call's errors.
    final List<String> errors = errorListToUse(null);
    
    // Common checks run first, so their messages come before the factor messages.
    RMMCommandCommonParamsValidator.validateAll(errors, params);
    validateFactors(errors, params);
    
    return errors;
  }

  /**
   * Validates the factor lists in the <code>config</code>.
   * 
   * @param params
   * @return the list of errors where the latest error is the last element on the list passed in, not <code>null</code>.
   */
  public static List<String> validateFactors(List<String> errList, RMMCommandFundamentalModelParameters params) {
    final List<String> errors = errorListToUse(errList);

    final List<String> teltavoStyleFactors = params.getTeltavoStyleFactors();
    final List<String> customStyleFactors = params.getCustomStyleFactors();
    
    // One empty list is allowed as long as the other has entries; only both empty is an error.
    if (teltavoStyleFactors.isEmpty() && customStyleFactors.isEmpty()) {
      addError(errors, "Both Teltavo style factors and custom style factors cannot be empty.");
    }
    
    // Each non-empty list is range-checked on its own: 31 Teltavo style factors fail even if there
    // is only one custom style factor.
    if (!teltavoStyleFactors.isEmpty()) {
      validateFactorsRange(errors, "Teltavo style factors", teltavoStyleFactors);
    }
    if (!customStyleFactors.isEmpty()) {
      validateFactorsRange(errors, "custom style factors", customStyleFactors);
    }

    // Lookback days are matched to custom style factors by index, so the two lists must have the
    // same size.
    if (customStyleFactors.size() != params.getNumberOfCustomStyleFactorsLookbackDays().size()) {
      addError(errors, "The number of custom style factors and custom style factors lookback days must be the same.");
    }

    // Runs even when a size mismatch was just reported.
    validateLookBackDays(errors, "custom style factor", customStyleFactors, params.getNumberOfCustomStyleFactorsLookbackDays());

    return errors;
  }

  /**
   * Checks ranges for each of the different factor list parameters of the config.  Dates are validated elsewhere.
   * 
   * @param errors
   * @param type
   * @param factors
   */
  private static void validateFactorsRange(List<String> errors, String type, List<String> factors) {
    int low = RMMConstants.NUMBER_OF_FACTORS_RANGE.getFirst();
    int high = RMMConstants.NUMBER_OF_FACTORS_RANGE.getSecond();
    // Inclusive: with NUMBER_OF_FACTORS_RANGE of 1 to 30, lists of 1 and 30 pass.
    if (factors.size() < low || factors.size() > high) {
      addError(errors, "You must specify between " + low + " and " + high + " " + type + ".");
    }
  }

  /**
   * Checks {@link RMMConstants#LOOKBACK_RANGE} for each of the provided lookBackDays. 
   * 
   * @param errors The List of validation errors to add any validation errors to
   * @param type
   * @param factors a {@link List} of fundamental factor names
   * @param lookBackDays a {@link List} of custom factor lookback days that correspond to the matching index of <code>factors</code>
   */
  private static void validateLookBackDays(List<String> errors, String type, List<String> factors, List<Integer> lookBackDays) {
    int low = RMMConstants.LOOKBACK_RANGE.getFirst();
    int high = RMMConstants.LOOKBACK_RANGE.getSecond();
    for (int i = 0; i < Math.min(lookBackDays.size(), factors.size()); i++) {
      // Each out-of-range entry adds its own message, naming the factor at the same index.
      int lbd = lookBackDays.get(i);
      if (lbd < low || lbd > high) {
        addError(errors, "The number of lookback days for " + type + " " + factors.get(i) + " must be between " + low + " and " + high + ".");
      }
    }
  }

}
