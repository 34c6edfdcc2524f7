/*
 * Holds a nullable Integer account id, on top of the fields inherited from BaseNameDescDTO,
 * through a plain getter and setter.
 */
package com.teltavo.dataaccess.dto;

/**
 * Data transfer object for accounts.
 *
 */
public class AccountDTO extends BaseNameDescDTO {

    private Integer accountId_;

    public Integer getAccountId() {
        return accountId_;
    }

    public void setAccountId(Integer accountId) {
        accountId_ = accountId;
    }

}
