package com.teltavo.dataaccess.dto;

public class AccountDTO extends BaseNameDescDTO {

    private static final long serialVersionUID = 1L;
    /**
     * The id is boxed, so null means it has not been set.
     */
    private Integer accountId_;

    /**
     * Gets the account Id.
     *
     * @return the account Id.
     */
    public Integer getAccountId() {
        return accountId_;
    }

    /**
     * Sets the account Id.
     *
     * @param model the account Id to set.
     */
    public void setAccountId(Integer model) {
        accountId_ = model;
    }

}
