/*
 * Describes one model on one date: its base currency, flags for whether risk, exposures and
 * returns are present, and the id of the last user to change it. Each flag has two getter and
 * setter spellings that share one field. Through IInstanceGenerationalDTO it gives a date and
 * model-id pair as its cache key and an Integer user id.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ModelOccurrenceKey;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class ModelOccurrenceDTO extends BaseDTO implements
        IInstanceGenerationalDTO {

    private static final long serialVersionUID = 1L;

    private Integer modelId;

    private LocalDate date;

    private Integer baseCurrencyId;

    /**
     * Boxed Booleans, so each flag can be null as well as true or false.
     */
    private Boolean hasRisk;

    private Boolean hasExposures;

    private Boolean hasReturns;

    /**
     * An Integer id, unlike the String usernames in the entity DTOs, because
     * IInstanceGenerationalDTO binds the user type to Integer.
     */
    private Integer lastModifiedByUser;

    /**
     * The lowercase-r form holds the field, and getHasReturns below delegates to it. Either
     * property spelling therefore reads and writes the same value.
     */
    public Boolean getHasreturns() {
        return hasReturns;
    }

    public Boolean getHasReturns() {
        return getHasreturns();
    }

    public void setHasreturns(Boolean hasReturns) {
        this.hasReturns = hasReturns;
    }

    public void setHasReturns(Boolean hasReturns) {
        setHasreturns(hasReturns);
    }

    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public Integer getBaseCurrencyId() {
        return baseCurrencyId;
    }

    public void setBaseCurrencyId(Integer baseCurrencyId) {
        this.baseCurrencyId = baseCurrencyId;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public Boolean getHasexposures() {
        return hasExposures;
    }

    public Boolean getHasExposures() {
        return getHasexposures();
    }

    public void setHasexposures(Boolean hasExposures) {
        this.hasExposures = hasExposures;
    }

    public void setHasExposures(Boolean hasExposures) {
        setHasexposures(hasExposures);
    }

    public Boolean getHasrisk() {
        return hasRisk;
    }

    public Boolean getHasRisk() {
        return getHasrisk();
    }

    public void setHasrisk(Boolean hasRisk) {
        this.hasRisk = hasRisk;
    }

    public void setHasRisk(Boolean hasRisk) {
        setHasrisk(hasRisk);
    }

    /**
     * Built from modelId and date in that order, the reverse of the cache key's order.
     */
    public ModelOccurrenceKey toKey() {
        return new ModelOccurrenceKey(modelId, date);
    }

    @Override
    public Integer getLastModifiedByUser() {
        return lastModifiedByUser;
    }

    @Override
    public void setLastModifiedByUser(Integer lastModifiedByUse) {
        this.lastModifiedByUser = lastModifiedByUse;
    }

    /**
     * The pair holds the date first and the model id second. For example, model 7 on a given date
     * gives the pair (that date, 7), while toKey gets 7 before the date.
     */
    @Override
    public Pair<LocalDate, Integer> getCacheKey() {
        return Pair.of(getDate(), getModelId());
    }
}
