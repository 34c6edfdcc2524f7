package com.teltavo.dataaccess.dto;

public class BucketizerRuleDTO extends BaseNameDescDTO {

    private static final long serialVersionUID = 1L;
    /**
     * The id is boxed, so null means the rule id has not been set.
     */
    private Integer bucketizerRuleId_;

    /**
     * Gets the bucketizer rule Id.
     *
     * @return the bucketizer rule Id.
     */
    public Integer getBucketizerRuleId() {
        return bucketizerRuleId_;
    }

    /**
     * Sets the bucketizer rule Id.
     *
     * @param model the bucketizer rule Id to set.
     */
    public void setBucketizerRuleId(Integer model) {
        bucketizerRuleId_ = model;
    }

}
