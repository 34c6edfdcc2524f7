package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * One constituent row of a classification: a node, an attribute name and a date, tied to
 * classificationId. All fields are set without checks.
 */
public class ClassificationConstituentsDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;
    private Integer classificationId;
    private String nodeName;
    private String attributeName;
    private LocalDate date;
    
    /**
     * @return the classificationId
     */
    public Integer getClassificationId() {
        return classificationId;
    }

    
    /**
     * @param id the classificationId to set
     */
    public void setClassificationId(Integer id) {
        this.classificationId = id;
    }

    
    /**
     * @param name the nodeName to set
     */
    public void setNodeName(String name) {
        this.nodeName = name;
    }
    
    
    /**
     * @return the nodeName
     */
    public String getNodeName() {
        return nodeName;
    }
    
    /**
     * @param att the attributeName to set
     */
    public void setAttributeName(String att) {
        this.attributeName = att;
    }
    
    /**
     * @return the attributeName
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }

    
    /**
     * @param date the date to set
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }



    
    
}
