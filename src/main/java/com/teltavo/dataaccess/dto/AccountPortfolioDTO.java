/*
 * Pairs one account's name and description with one portfolio's name and description in a single
 * flat holder, where the two are linked only by sitting in the same object.
 */
package com.teltavo.dataaccess.dto;

/**
 * Unlike the other DTOs here it extends no base class and declares no serialVersionUID, so it does
 * not inherit from BaseDTO.
 */
public class AccountPortfolioDTO {

    private String accountName_;
    private String accountDescription_;
    private String portfolioName_;
    private String portfolioDescription_;

    /**
     * @return the accountName_
     */
    public String getAccountName() {
        return accountName_;
    }

    /**
     * @param accountName the accountName_ to set
     */
    public void setAccountName(String accountName) {
        this.accountName_ = accountName;
    }

    public String getAccountDescription() {
        return accountDescription_;
    }

    public void setAccountDescription(String accountDescription) {
        this.accountDescription_ = accountDescription;
    }

    /**
     * @return the portfolioName_
     */
    public String getPortfolioName() {
        return portfolioName_;
    }

    /**
     * @param portfolioName the portfolioName_ to set
     */
    public void setPortfolioName(String portfolioName) {
        this.portfolioName_ = portfolioName;
    }

    public String getPortfolioDescription() {
        return portfolioDescription_;
    }

    public void setPortfolioDescription(String portfolioDescription) {
        this.portfolioDescription_ = portfolioDescription;
    }

}
