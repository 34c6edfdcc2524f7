/*
 * Holds one named node in a tree of report entries, linking each entry to its parent and keeping
 * its children in insertion order. addChild and removeChild update both directions of that link,
 * and equality and hashing depend on the name and the whole chain of ancestors rather than on the
 * children.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ReportTenLevelsModelEntry {
    protected ReportTenLevelsModelEntry parentEntry;
    protected String              entryName;
    protected List<ReportTenLevelsModelEntry> children = Lists.newArrayList();
    
    public ReportTenLevelsModelEntry getParentEntry() {
        return parentEntry;
    }

    public void setParentEntry(ReportTenLevelsModelEntry parentEntry) {
        this.parentEntry = parentEntry;
    }
    
    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void addChild(ReportTenLevelsModelEntry child) {
        // An entry can have only one parent, so one that is already attached must be detached
        // through removeChild before it can be added here.
        Preconditions.checkArgument(child.getParentEntry() == null, "parent should be null in order to make this entry a child");
        children.add(child);
        child.setParentEntry(this);
    }
    
    public void removeChild(ReportTenLevelsModelEntry child) {
        for (int i = 0; i < children.size(); i++) {
            // Matches by identity rather than equals, because two same-named siblings are equal
            // and the wrong one could be removed.
            if (children.get(i) == child) {
                children.remove(i);
                break;
            }
        }
        // Runs whether or not the child was found.
        child.setParentEntry(null);
    }
    
    public List<ReportTenLevelsModelEntry> getChildren() {
        // A read-only view over the live list, so later addChild calls show through it.
        return Collections.unmodifiableList(children);
    }
    
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public int hashCode() {
        // Children are left out, so hashing walks up through the ancestors and stops at the root's
        // null parent. Re-parenting an entry changes its hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(parentEntry);
        hashCodeBuilder.append(entryName);
        return hashCodeBuilder.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        ReportTenLevelsModelEntry other = (ReportTenLevelsModelEntry) obj;
        equalsBuilder.append(parentEntry, other.parentEntry);
        equalsBuilder.append(entryName, other.entryName);
        return equalsBuilder.isEquals();
    }

}
