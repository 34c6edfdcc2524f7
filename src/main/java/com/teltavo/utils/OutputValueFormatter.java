package com.teltavo.utils;

import com.google.common.base.Preconditions;

import java.util.Locale;

/**
 * For adjusting output values so we can plug it into the standard verbose format.
 * 
 * 
 */
public final class OutputValueFormatter {
    //This is so we can signify a value isn't for a particular field, e.g. precision for strings or width for scientific notation.
    public static final int NOT_APPLICABLE = 0;
    
    /** Provide a simple enum for handling dynamic data types. */
    public static enum DynamicFormatType {
        
        /**
         * This is used to differentiate strings and floats for consistency in formatting.
         * 
         * Specific formatting is handled based on reluctance to truncate values; that is
         * the preference is to sacrifice precision if necessary.
         */

        ConstrainedString(false) {
            // Strings use width alone as their maximum length, so precision must stay 0 and, by
            // the common rule, width must be positive.
            @Override
            public void validateSizeInfo(final DynamicFormatSizeInfo dfsi) {
                commonValidation(dfsi);

                //For strings precision isn't applicable.
                Preconditions.checkArgument(dfsi.precision == NOT_APPLICABLE,
                        "ConstrainedStrings cannot have a precision > " + NOT_APPLICABLE);
            }
        },

        /** This is used to print floating point values such that the width of each number will be minimized.  */
        ConstrainedFloatingPoint(true) {
            @Override
            public void validateSizeInfo(final DynamicFormatSizeInfo dfsi) {
                commonValidation(dfsi);
                commonNumericValidation(dfsi);
            }
        },

        /** This mode is only to hold values very small or large if needed, however, is not intended to be used on a consistent basis.  */
        ConstrainedScientificNotation (true) {
            @Override
            public void validateSizeInfo(DynamicFormatSizeInfo dfsi) {
                commonValidation(dfsi);

                // Scientific notation is driven by precision alone; width must be 0, so precision
                // must be positive.
                Preconditions.checkArgument(dfsi.width == NOT_APPLICABLE,
                    ConstrainedScientificNotation + " cannot have a width > " + NOT_APPLICABLE);
            }
        };

        //Whether or not the format is numeric. NOT Whether or not the value is numeric
        boolean numeric;
        
        private DynamicFormatType(boolean pnumeric) {
            numeric = pnumeric;
        }
        
        
        public abstract void validateSizeInfo(final DynamicFormatSizeInfo dfsi);
        
        public boolean isNumeric() { return numeric; }
        
        private static void commonValidation(final DynamicFormatSizeInfo dfsi) {
            Preconditions.checkArgument(dfsi.width >= 0, "width must be at least 0");
            Preconditions.checkArgument(dfsi.precision >= 0, "precision must be at least 0");
            // Zero is the NOT_APPLICABLE marker, so at least one of width or precision has to
            // carry a value.
            Preconditions.checkArgument( (dfsi.width > 0 || dfsi.precision > 0), "Either width or precision must be > 0");
        }
        
        private static void commonNumericValidation(final DynamicFormatSizeInfo dfsi) {
            // A width without a precision is rejected; a precision alone is allowed and gives a
            // pattern such as "%.6f".
            if ((dfsi.width > 0 )
                && (dfsi.precision == NOT_APPLICABLE)) {
                throw new IllegalArgumentException("Constrained numeric formats that have a width must also have a precision");
            }
        }
        
    }
    
   
    /** 
     * Used internally to hold formatting info.
     * 
     */
    private static class DynamicFormatSizeInfo {
        int width;
        int precision;
        
        DynamicFormatSizeInfo(final int pwidth, final int pprecision) {
            width = pwidth;
            precision = pprecision;
        }
        
        @Override
        public String toString() {
            return String.format("width:%d precision:%d" , width, precision);
        }
    }
    
    /**
     * Class used as a handle for encoding width and precision for toString.
     *  
     */
    public static class DynamicFormat {
    
        private final DynamicFormatType formatType;
        private final DynamicFormatSizeInfo formatSizeInfo;
        
        public DynamicFormat(final DynamicFormatType pdft, final int width, final int precision) {
            
            Preconditions.checkNotNull(pdft, "pdft cannot be null");
            final DynamicFormatSizeInfo dfsi = new DynamicFormatSizeInfo(width, precision);
            // Validation runs before any field is set, so an invalid DynamicFormat is never
            // constructed.
            pdft.validateSizeInfo(dfsi);

            formatType = pdft;
            formatSizeInfo = dfsi;
        }
        
        public DynamicFormatType getFormatType() { return formatType; }
        
        @Override
        public String toString() {
            return "Type:" + formatType.name() + " " + formatSizeInfo;
        }
    
    }

    
    private OutputValueFormatter() {
    }


    /**
     *
     * Formats a value using the formatting details specified in df.  The value returned
     * will be conservative in disposing data so as to not move past the boundary provided
     * by df.
     *
     * Warning: This will return a string that will be null if the value is null.
     *
     * In general strings should be used if the only concern is to not truncate a value, and
     * this should only be used in cases where spacing constraints are required.
     */
    public static String formatValue(final Object value, final DynamicFormat df) {

		if (value == null) { return null; }

		String next = null;
		
		String formatString = getDynamicFormatString(df.formatType, df.formatSizeInfo);

		// Locale.ENGLISH fixes '.' as the decimal separator, which removeTrailingZeros searches
		// for. The floating-point and scientific formats need a Float, Double or BigDecimal value;
		// Formatter rejects an Integer with IllegalFormatConversionException.
		next = String.format(Locale.ENGLISH,formatString,value);
		
		if (!(value instanceof String)) { next = removeTrailingZeros(next); }
		
        return next;
	}

    /**Dynamic formatting may create extra 00s in the generated value.  Don't want those.*/

    private static String removeTrailingZeros(final String value) {

        // only fractional digits may be dropped, never integer or exponent digits
        if (value.indexOf('.') < 0 || value.indexOf('E') >= 0) { return value; }

        int index = (value.length() - 1);
        int firstDigit = 0;
        final char[] chars = value.toCharArray();

        while (index >= 0 && chars[index] == '0') { index--; }
        // Example: "   2.500" becomes "   2.5" and "2.000" becomes "2"; leading padding from the
        // width is kept.
        if (chars[index] == '.') { index--; }

        // The same instance is returned when nothing was stripped.
        return ((index == (value.length() - 1)) ? value : value.substring(firstDigit, index + 1));
    }


    private static String getDynamicFormatString(final DynamicFormatType dft, final DynamicFormatSizeInfo dfsi) {

        return createDynamicFormatString(dft,dfsi);
    }
    
    private static String createDynamicFormatString(final DynamicFormatType dft, final DynamicFormatSizeInfo dfsi) {

        StringBuilder formatString = new StringBuilder();

        // Every constant has a case, so the returned pattern is never empty.
        switch(dft) {

            case ConstrainedScientificNotation:
                    // %G picks fixed or exponent form by magnitude. With precision 4, 1.5 prints
                    // "1.500" and is trimmed to "1.5", while 1.5E-7 prints "1.500E-07" and keeps
                    // its zeros.
                    formatString.append("%.");
                    if (dfsi.precision > 0) { formatString.append(Integer.toString(dfsi.precision)); }
                    formatString.append("G");
                    break;
            // Precision in %s truncates: width 5 turns "abcdefgh" into "abcde".
            case ConstrainedString: formatString.append("%."+ dfsi.width + 's');
                break;
            case ConstrainedFloatingPoint:
                // Example: width 8 and precision 3 yield "%8.3f", so 3.14159 prints "   3.142".
                formatString.append("%");

                //Note it is possible to have *just* a precision value specified, like .6f
                if (dfsi.width > 0) { formatString.append(dfsi.width); }

                formatString.append('.');

                if (dfsi.precision > 0) { formatString.append(dfsi.precision); }
                formatString.append('f');
                break;
        }
        return formatString.toString();
    }
}
