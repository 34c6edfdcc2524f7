/*
 * Reads a parsed file row by row and rejects it when a portfolio and date pair reappears after its
 * run has ended, so each pair must fill one unbroken run of rows. Column 0 holds the portfolio and
 * column 1 the date, parsed with the caller's formatter. Rows with fewer than two columns, an
 * empty portfolio or an unparseable date are skipped. Pairs are compared by PortfolioForDate's
 * value equality, and the list of closed pairs is an instance field that validate does not reset.
 */
package com.teltavo.datapump.importer.flatfile.validator;

import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;

public final class MultiPortfolioFileValidator
{
    private final List<PortfolioForDate> alreadyProcessed = Lists.newArrayList();
    
    public MultiPortfolioFileValidator(){}
    
    public void validate(ProgressiveParsedFile pf, DateTimeFormatter dateFormatter) throws ValidationException
    {
        PortfolioForDate last = null;
        
        try
        {
            String[] line = pf.getNextRow();
            
            while(null != line)
            {
                PortfolioForDate current = buildPortfolioForDate(dateFormatter, line);
                
                // A skipped row gives null and leaves last untouched, so a bad row inside a run
                // does not split it.
                if (current != null && !current.equals(last))
                {
                    if (alreadyProcessed.contains(current))
                    {
                        String message = "%s portfolio already exists for date %s at line %s";
                        // Reports the line number that the parsed file gives for the row just
                        // read.
                        Integer currentRow = pf.getCurrentRowOriginalLineNumber();                       
                        
                        throw new ValidationException(String.format(message, current.getPortfolio(), current.getDate(), currentRow));
                    }
                    
                    // Closes the previous run by recording its pair, and the first change records
                    // null. For rows (A,D1), (A,D1), (B,D1), (A,D1), the third row records A and
                    // the fourth finds it and throws.
                    alreadyProcessed.add(last);
                    last = current;
                }
    
                line = pf.getNextRow();
            }
        }
        catch(IOException e)
        {
            // Read failures come out as a ValidationException built from the IOException.
            throw new ValidationException(e);
        }
    }

    private PortfolioForDate buildPortfolioForDate(DateTimeFormatter dateFormatter, String[] line)
    {
        PortfolioForDate current = null;

        if (rowCanBeValidated(line, dateFormatter))
        {
            final String currentPortfolio = line[0];
            final LocalDate currentDate = dateFormatter.parseDateTime(line[1]).toLocalDate();
            
            current = new PortfolioForDate(currentPortfolio, currentDate);
        }
        
        return current;
    }

    private boolean rowCanBeValidated(String[] line, DateTimeFormatter dateFormatter)
    {
        try
        {
            // Joda's parseDateTime throws IllegalArgumentException on text it cannot parse, and
            // that becomes false here. A row that passes has its date parsed a second time in
            // buildPortfolioForDate.
            return line.length > 1 && !line[0].isEmpty() && dateFormatter.parseDateTime(line[1]).toLocalDate() != null;
        }
        catch(IllegalArgumentException e){ return false; }
    }

    /**
     * Key for one portfolio on one date. equals and hashCode compare both fields and handle nulls,
     * and portfolio names are compared case-sensitively.
     */
    private static class PortfolioForDate
    {
        private final String portfolio;
        private final LocalDate date;
        
        public String getPortfolio()
        {
            return portfolio;
        }

        public LocalDate getDate()
        {
            return date;
        }

        public PortfolioForDate(String currentPortfolio, LocalDate currentDate)
        {
            this.portfolio = currentPortfolio;
            this.date = currentDate;
        }
        
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((date == null) ? 0 : date.hashCode());
            result = prime * result + ((portfolio == null) ? 0 : portfolio.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PortfolioForDate other = (PortfolioForDate)obj;
            if (date == null)
            {
                if (other.date != null)
                    return false;
            }
            else if (!date.equals(other.date))
                return false;
            if (portfolio == null)
            {
                if (other.portfolio != null)
                    return false;
            }
            else if (!portfolio.equals(other.portfolio))
                return false;
            return true;
        }
    }
}
