/*
 * Adds a nullable Integer bucketizer rule id to the state inherited from BaseNameDescDTO, through
 * one getter and setter pair.
 */
package com.teltavo.dataaccess.dto;

/**
 * Data transfer object for bucketizer rules.
 *
 */
public class BucketizerRuleDTO extends BaseNameDescDTO {

    private Integer bucketizerRuleId_;

    public Integer getBucketizerRuleId() {
        return bucketizerRuleId_;
    }

    public void setBucketizerRuleId(Integer bucketizerRuleId) {
        bucketizerRuleId_ = bucketizerRuleId;
    }

}
