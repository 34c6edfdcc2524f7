package com.teltavo.reportgenerator;

/**
 * Checked exception for a report that could not be exported or rendered.
 */
public class ReportGenerationException extends Exception
{
    public ReportGenerationException(String message)
    {
        super(message);
    }

    public ReportGenerationException(Throwable cause)
    {
        super(cause);
    }
}
