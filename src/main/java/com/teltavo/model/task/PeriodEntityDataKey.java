package com.teltavo.model.task;

import com.google.common.base.Preconditions;

import org.joda.time.LocalDate;

/**
 * PeriodEntityDataKey Class <br>
 * 
 */
public class PeriodEntityDataKey {

    private final String entityName; // The Teltavo entity name.
    private final LocalDate periodDate; // The specific date of the data.

    /**
     * Constructor.
     * 
     * @param entityName The entity name.
     * @param periodDate The date of the data.
     */
    public PeriodEntityDataKey(String entityName, LocalDate periodDate) {

        // Both fields are required here, so equals, hashCode and toString can use them without
        // null checks.
        Preconditions.checkNotNull(entityName, "entityName cannot be null");
        Preconditions.checkNotNull(periodDate, "date cannot be null");

        this.entityName = entityName;
        this.periodDate = periodDate;
    }

    /**
     * Returns the entity name.
     * 
     * @return String
     */
    public String getEntityName() {

        return this.entityName;
    }

    /**
     * Returns the period date.
     * 
     * @return LocalDate
     */
    public LocalDate getPeriodDate() {

        return this.periodDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Classes must match exactly rather than by instanceof, so an instance of a subclass never
        // equals a plain key.
        if (obj.getClass() != getClass()) {
            return false;
        }

        boolean equals = false;

        PeriodEntityDataKey pEntityKey = (PeriodEntityDataKey) obj;

        // Equals on PeriodDate;
        equals = this.periodDate.equals(pEntityKey.periodDate);

        // Equals on entity name. If equality is still maintained, check that condition also.
        if (equals) {

            equals = this.entityName.equals(pEntityKey.entityName);
        }

        return equals;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        int hashCode = 7;

        // The result is 7 + 37 * (name hash + date hash). Keys equal under equals always hash
        // alike, because both methods use the same two fields.
        hashCode += 37 * this.entityName.hashCode();
        hashCode += 37 * this.periodDate.hashCode();

        return hashCode;
    }

    /**
     * Return a string representation of the object.
     * 
     * @return String
     */
    @Override
    public String toString() {

        return "entityName = " + this.entityName + ", periodDate = " + this.periodDate;
    }
}
