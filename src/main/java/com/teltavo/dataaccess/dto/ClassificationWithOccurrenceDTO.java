/*
 * Extends ClassificationDTO with a date, a scheme name and the scheme's own date, which is kept
 * apart from the first date. All three are plain getter and setter pairs with no checks.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public class ClassificationWithOccurrenceDTO extends ClassificationDTO{

    private static final long serialVersionUID = 1L;

    private LocalDate date;
    private String schemeName;
    private LocalDate schemeDate;

    public LocalDate getDate(){
        return date;
    }

    public String getSchemeName(){
        return schemeName;
    }

    public LocalDate getSchemeDate(){
        return schemeDate;
    }

    public void setDate(LocalDate date){
        this.date=date;
    }

    public void setSchemeName(String schemeName){
        this.schemeName=schemeName;
    }

    public void setSchemeDate(LocalDate schemeDate){
        this.schemeDate=schemeDate;
        
    }

}
