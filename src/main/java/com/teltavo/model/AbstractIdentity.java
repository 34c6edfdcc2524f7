/*
 * Gives named, dated model beans a natural order and an identity based on name and date only.
 * compareTo sorts by name, then by date, placing null before any value. equals needs the same
 * runtime class plus equal name and date, and hashCode mixes the same two fields, so equal objects
 * share a hash. The setters change name and date, so an object altered while held in a hash-based
 * set or map can no longer be found there.
 */
package com.teltavo.model;

import org.joda.time.LocalDate;

/**
 * Convenience class for models that have a name, description, and date.
 */
public abstract class AbstractIdentity extends ModelBeanBase implements Comparable<AbstractIdentity>
{
  private static final long serialVersionUID = 1L;

  protected String name;
  protected String description;
  protected LocalDate date;

  protected AbstractIdentity(String name, String description, LocalDate date)
  {
    this.name = name;
    this.description = description;
    this.date = date;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public LocalDate getDate()
  {
    return date;
  }

  public void setDate(LocalDate date)
  {
    this.date = date;
  }

  @Override
  public int compareTo(AbstractIdentity rhs)
  {
    // note that description is not included in the
    // comparison
    int returnVal = 0;
    // A null argument raises UnsupportedOperationException rather than a NullPointerException.
    if (rhs == null)
    {
      throw new UnsupportedOperationException("Cannot compare to null");
    }

    // Example: names "A" and null give 1, so an object with no name sorts before one with a name.
    if (name != null && rhs.name != null)
    {
      returnVal = name.compareTo(rhs.name);
    }
    else if (name != null && rhs.name == null)
    {
      returnVal = 1;
    }
    else if (name == null && rhs.name != null)
    {
      returnVal = -1;
    }

    // The date decides only on a name tie, which includes both names being null.
    if (returnVal == 0)
    {

      if (date != null && rhs.date != null)
      {
        returnVal = date.compareTo(rhs.date);
      }
      else if (date != null && rhs.date == null)
      {
        returnVal = 1;
      }
      else if (date == null && rhs.date != null)
      {
        returnVal = -1;
      }
    }

    return returnVal;
  }

  @Override
  public boolean equals(Object obj)
  {
    // note that description is not included in the
    // equals
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // An exact class match means two different subclasses are never equal, even with the same name
    // and date.
    if (obj.getClass() != getClass())
    {
      return false;
    }

    AbstractIdentity rhs = (AbstractIdentity) obj;

    boolean equals = true;

    if ((name == null) && (rhs.name != null))
    {
      equals = false;
    }
    else if ((name != null) && (rhs.name == null))
    {
      equals = false;
    }
    else if ((name != null) && (rhs.name != null))
    {
      equals = name.equals(rhs.name);
    }

    // With a non-null date, date.equals also returns false when rhs.date is null, so this covers
    // that case too.
    if ((equals) && (date != null))
    {
      equals = date.equals(rhs.date);
    }
    else if ((equals) && (date == null) && (rhs.date != null))
    {
      equals = false;
    }

    return equals;
  }

  @Override
  public int hashCode()
  {
    // note that description is not included in the
    // hash calculation
    int hashCode = 7;
    // Example: both fields null give 7; a name alone gives 7 + 37 * name.hashCode(), and a large
    // sum wraps around as int overflow.
    if (name != null)
    {
      hashCode = hashCode + (37 * name.hashCode());
    }
    if (date != null)
    {
      hashCode = hashCode + (37 * date.hashCode());
    }
    return hashCode;
  }
}
