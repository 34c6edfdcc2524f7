/*
 * Describes a strategy by its id and date, plus six yes/no settings for grandfathering, shorting,
 * crossover, round lots, compliance and constraint hierarchy, and a separate oldName string. Each
 * setting is a boxed Boolean with a matching is-getter, so it can be true, false or unset.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * Data transfer object for Strategies.
 *
 */
public class StrategyDTO extends BaseAuthorizationDTO {

    private static final long serialVersionUID = 1L;

    private Integer strategyId;
    private LocalDate date;
    private Boolean allowGrandfathering;
    private Boolean allowShorting;
    private Boolean allowCrossover;
    private Boolean ignoreRoundLots;
    private Boolean ignoreCompliance;
    private Boolean constraintHierarchy;

    /**
     * Nothing in this class fills or reads oldName except its own two accessors.
     */
    private String oldName;

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public Integer getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(Integer strategyId) {
        this.strategyId = strategyId;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * Returns null when the setting was never set. A condition such as if (dto.isAllowShorting())
     * on any of these getters unboxes the value and throws NullPointerException on null.
     */
    public Boolean isAllowGrandfathering() {
        return allowGrandfathering;
    }

    public void setAllowGrandfathering(Boolean allowGrandfathering) {
        this.allowGrandfathering = allowGrandfathering;
    }

    public Boolean isAllowShorting() {
        return allowShorting;
    }

    public void setAllowShorting(Boolean allowShorting) {
        this.allowShorting = allowShorting;
    }

    public Boolean isAllowCrossover() {
        return allowCrossover;
    }

    public void setAllowCrossover(Boolean allowCrossover) {
        this.allowCrossover = allowCrossover;
    }

    public Boolean isIgnoreRoundLots() {
        return ignoreRoundLots;
    }

    public void setIgnoreRoundLots(Boolean ignoreRoundLots) {
        this.ignoreRoundLots = ignoreRoundLots;
    }

    public Boolean isIgnoreCompliance() {
        return ignoreCompliance;
    }

    public void setIgnoreCompliance(Boolean ignoreCompliance) {
        this.ignoreCompliance = ignoreCompliance;
    }

    public Boolean isConstraintHierarchy() {
        return constraintHierarchy;
    }

    public void setConstraintHierarchy(Boolean constraintHierarchy) {
        this.constraintHierarchy = constraintHierarchy;
    }

}
