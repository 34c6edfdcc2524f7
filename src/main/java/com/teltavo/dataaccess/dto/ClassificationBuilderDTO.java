package com.teltavo.dataaccess.dto;

/**
 * One node of a classification tree, given by its own name and its parent's name.
 */
public class ClassificationBuilderDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;
    private String classificationName;
    private String nodeName;
    /**
     * Nothing here checks that the parent node exists or differs from nodeName.
     */
    private String parentNodeName;
    /**
     * The level is held as a String, so any ordering by level is text ordering unless the caller
     * parses it.
     */
    private String level;
    private String columnDisplayName;
    
    /**
     * An explicit no-argument constructor, which keeps reflective instantiation working if another
     * constructor is added.
     */
    public ClassificationBuilderDTO(){
        
    }
    
    /**
     * @return the classificationName
     */
    public String getClassificationName() {
        return classificationName;
    }
    
    /**
     * @param classificationName the classificationName to set
     */
    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }
    
    /**
     * @return the nodeName
     */
    public String getNodeName() {
        return nodeName;
    }
    
    /**
     * @param nodeName the nodeName to set
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    
    /**
     * @return the parentNodeName
     */
    public String getParentNodeName() {
        return parentNodeName;
    }
    
    /**
     * @param parentNodeName the parentNodeName to set
     */
    public void setParentNodeName(String parentNodeName) {
        this.parentNodeName = parentNodeName;
    }
    
    /**
     * @return the level
     */
    public String getLevel() {
        return level;
    }
    
    /**
     * @param level the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }
    
    /**
     * @return the columnDisplayName
     */
    public String getColumnDisplayName() {
        return columnDisplayName;
    }

    
    /**
     * @param columnDisplayName the columnDisplayName to set
     */
    public void setColumnDisplayName(String columnDisplayName) {
        this.columnDisplayName = columnDisplayName;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        // This is a static accessor, so it returns the class constant 1L, not a per-instance
        // value.
        return serialVersionUID;
    }

    
    
}
