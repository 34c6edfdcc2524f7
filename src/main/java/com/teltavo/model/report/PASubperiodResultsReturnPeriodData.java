/*
 * Holds one period's row of performance attribution figures as a mutable bean: a period date,
 * twelve period and cumulative return or effect values, ten classification node names, and ten
 * pairs of period and cumulative allocation effects. Callers fill it through setters after the
 * implicit no-argument constructor, so every field is null until it is set. Only two setters check
 * their input: the period date must not be null, and the first node name must not be null or
 * blank. equals and hashCode both cover all 43 fields in the same order, so two rows match only
 * when every field matches, nulls included.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Holds subperiod performance attribution return data by period.
 */
public class PASubperiodResultsReturnPeriodData
{
  /**
   * Joda LocalDate is immutable, so the getter can hand out the stored instance without letting
   * callers change this object's state. The field is null until setPeriodDate is first called,
   * because only that setter refuses null.
   */
  private LocalDate periodDate;
  /**
   * Each period value below sits next to its cumulative counterpart, but the class keeps them
   * independent and never derives a cumulative value from period values, so callers must set both.
   */
  private Double portfolioReturn;
  private Double cumPortfolioReturn;
  private Double tradingEffect;
  private Double cumTradingEffect;
  private Double benchmarkReturn;
  private Double cumBenchmarkEffect;
  private Double selectionEffect;
  private Double cumSelectionEffect;
  private Double interactionEffect;
  private Double cumInteractionEffect;
  private Double totalEffect;
  private Double cumTotalEffect;
  
  /**
   * Names of up to ten classification levels. Only the first is checked when set; the others may
   * hold null or blank strings.
   */
  private String classificationNode1Name;
  private String classificationNode2Name;
  private String classificationNode3Name;
  private String classificationNode4Name;
  private String classificationNode5Name;
  private String classificationNode6Name;
  private String classificationNode7Name;
  private String classificationNode8Name;
  private String classificationNode9Name;
  private String classificationNode10Name;
  
  /**
   * Ten indexed pairs of period and cumulative allocation effects, each stored as given with no
   * range check. A null means the value was never set or was set to null.
   */
  private Double allocationEffect1;
  private Double cumAllocationEffect1;
  private Double allocationEffect2;
  private Double cumAllocationEffect2;
  private Double allocationEffect3;
  private Double cumAllocationEffect3;
  private Double allocationEffect4;
  private Double cumAllocationEffect4;
  private Double allocationEffect5;
  private Double cumAllocationEffect5;
  private Double allocationEffect6;
  private Double cumAllocationEffect6;
  private Double allocationEffect7;
  private Double cumAllocationEffect7;
  private Double allocationEffect8;
  private Double cumAllocationEffect8;
  private Double allocationEffect9;
  private Double cumAllocationEffect9;
  private Double allocationEffect10;
  private Double cumAllocationEffect10;
  
  /**
   * Returns null if no date has been set yet, because the field starts null and only the setter
   * enforces non-null.
   */
  public LocalDate getPeriodDate()
  {
    return periodDate;
  }

  public void setPeriodDate(LocalDate periodDate)
  {
    // Throws NullPointerException with this message before the assignment, so a failed call leaves
    // the previous date in place.
    Preconditions.checkNotNull(periodDate, "periodDate of PASubperiodResultsReturn cannot be null");
    this.periodDate = periodDate;
  }

  /**
   * The return and effect accessors below store and return the boxed Double as given, with no
   * check for null, NaN or infinity. Unboxing a null result into a primitive double at the call
   * site throws NullPointerException.
   */
  public Double getPortfolioReturn()
  {
    return portfolioReturn;
  }

  public void setPortfolioReturn(Double portfolioReturn)
  {
    this.portfolioReturn = portfolioReturn;
  }

  public Double getCumPortfolioReturn()
  {
    return cumPortfolioReturn;
  }

  public void setCumPortfolioReturn(Double cumPortfolioReturn)
  {
    this.cumPortfolioReturn = cumPortfolioReturn;
  }

  public Double getTradingEffect()
  {
    return tradingEffect;
  }

  public void setTradingEffect(Double tradingEffect)
  {
    this.tradingEffect = tradingEffect;
  }

  public Double getCumTradingEffect()
  {
    return cumTradingEffect;
  }

  public void setCumTradingEffect(Double cumTradingEffect)
  {
    this.cumTradingEffect = cumTradingEffect;
  }

  public Double getBenchmarkReturn()
  {
    return benchmarkReturn;
  }

  public void setBenchmarkReturn(Double benchmarkReturn)
  {
    this.benchmarkReturn = benchmarkReturn;
  }

  public Double getCumBenchmarkEffect()
  {
    return cumBenchmarkEffect;
  }

  public void setCumBenchmarkEffect(Double cumBenchmarkEffect)
  {
    this.cumBenchmarkEffect = cumBenchmarkEffect;
  }

  public Double getSelectionEffect()
  {
    return selectionEffect;
  }

  public void setSelectionEffect(Double selectionEffect)
  {
    this.selectionEffect = selectionEffect;
  }

  public Double getCumSelectionEffect()
  {
    return cumSelectionEffect;
  }

  public void setCumSelectionEffect(Double cumSelectionEffect)
  {
    this.cumSelectionEffect = cumSelectionEffect;
  }

  public Double getInteractionEffect()
  {
    return interactionEffect;
  }

  public void setInteractionEffect(Double interactionEffect)
  {
    this.interactionEffect = interactionEffect;
  }

  public Double getCumInteractionEffect()
  {
    return cumInteractionEffect;
  }

  public void setCumInteractionEffect(Double cumInteractionEffect)
  {
    this.cumInteractionEffect = cumInteractionEffect;
  }

  public Double getTotalEffect()
  {
    return totalEffect;
  }

  public void setTotalEffect(Double totalEffect)
  {
    this.totalEffect = totalEffect;
  }

  public Double getCumTotalEffect()
  {
    return cumTotalEffect;
  }

  public void setCumTotalEffect(Double cumTotalEffect)
  {
    this.cumTotalEffect = cumTotalEffect;
  }

  /**
   * May return null on a fresh object, since the non-blank rule is applied only inside the setter.
   */
  public String getClassificationNode1Name()
  {
    return classificationNode1Name;
  }

  public void setClassificationNode1Name(String classificationNode1Name)
  {
    // The null test runs first, so trim is never called on null. trim drops leading and trailing
    // whitespace, so "  " fails with IllegalArgumentException while " Equity " passes and is
    // stored untrimmed, spaces kept. On failure the previous name is kept.
    Preconditions.checkArgument(classificationNode1Name != null && ! classificationNode1Name.trim().isEmpty(), "name of the first classification node cannot be null or empty");
    this.classificationNode1Name = classificationNode1Name;
  }

  public String getClassificationNode2Name()
  {
    return classificationNode2Name;
  }

  /**
   * Unlike the first name, this and the later node names accept null or blank values without any
   * check.
   */
  public void setClassificationNode2Name(String classificationNode2Name)
  {
    this.classificationNode2Name = classificationNode2Name;
  }

  public String getClassificationNode3Name()
  {
    return classificationNode3Name;
  }

  public void setClassificationNode3Name(String classificationNode3Name)
  {
    this.classificationNode3Name = classificationNode3Name;
  }

  public String getClassificationNode4Name()
  {
    return classificationNode4Name;
  }

  public void setClassificationNode4Name(String classificationNode4Name)
  {
    this.classificationNode4Name = classificationNode4Name;
  }

  public String getClassificationNode5Name()
  {
    return classificationNode5Name;
  }

  public void setClassificationNode5Name(String classificationNode5Name)
  {
    this.classificationNode5Name = classificationNode5Name;
  }

  public String getClassificationNode6Name()
  {
    return classificationNode6Name;
  }

  public void setClassificationNode6Name(String classificationNode6Name)
  {
    this.classificationNode6Name = classificationNode6Name;
  }

  public String getClassificationNode7Name()
  {
    return classificationNode7Name;
  }

  public void setClassificationNode7Name(String classificationNode7Name)
  {
    this.classificationNode7Name = classificationNode7Name;
  }

  public String getClassificationNode8Name()
  {
    return classificationNode8Name;
  }

  public void setClassificationNode8Name(String classificationNode8Name)
  {
    this.classificationNode8Name = classificationNode8Name;
  }

  public String getClassificationNode9Name()
  {
    return classificationNode9Name;
  }

  public void setClassificationNode9Name(String classificationNode9Name)
  {
    this.classificationNode9Name = classificationNode9Name;
  }

  public String getClassificationNode10Name()
  {
    return classificationNode10Name;
  }

  public void setClassificationNode10Name(String classificationNode10Name)
  {
    this.classificationNode10Name = classificationNode10Name;
  }

  /**
   * Each allocation getter and setter maps one-to-one to its indexed field, with no validation and
   * no link to the classification name of the same index.
   */
  public Double getAllocationEffect1()
  {
    return allocationEffect1;
  }

  public void setAllocationEffect1(Double allocationEffect1)
  {
    this.allocationEffect1 = allocationEffect1;
  }

  public Double getCumAllocationEffect1()
  {
    return cumAllocationEffect1;
  }

  public void setCumAllocationEffect1(Double cumAllocationEffect1)
  {
    this.cumAllocationEffect1 = cumAllocationEffect1;
  }

  public Double getAllocationEffect2()
  {
    return allocationEffect2;
  }

  public void setAllocationEffect2(Double allocationEffect2)
  {
    this.allocationEffect2 = allocationEffect2;
  }

  public Double getCumAllocationEffect2()
  {
    return cumAllocationEffect2;
  }

  public void setCumAllocationEffect2(Double cumAllocationEffect2)
  {
    this.cumAllocationEffect2 = cumAllocationEffect2;
  }

  public Double getAllocationEffect3()
  {
    return allocationEffect3;
  }

  public void setAllocationEffect3(Double allocationEffect3)
  {
    this.allocationEffect3 = allocationEffect3;
  }

  public Double getCumAllocationEffect3()
  {
    return cumAllocationEffect3;
  }

  public void setCumAllocationEffect3(Double cumAllocationEffect3)
  {
    this.cumAllocationEffect3 = cumAllocationEffect3;
  }

  public Double getAllocationEffect4()
  {
    return allocationEffect4;
  }

  public void setAllocationEffect4(Double allocationEffect4)
  {
    this.allocationEffect4 = allocationEffect4;
  }

  public Double getCumAllocationEffect4()
  {
    return cumAllocationEffect4;
  }

  public void setCumAllocationEffect4(Double cumAllocationEffect4)
  {
    this.cumAllocationEffect4 = cumAllocationEffect4;
  }

  public Double getAllocationEffect5()
  {
    return allocationEffect5;
  }

  public void setAllocationEffect5(Double allocationEffect5)
  {
    this.allocationEffect5 = allocationEffect5;
  }

  public Double getCumAllocationEffect5()
  {
    return cumAllocationEffect5;
  }

  public void setCumAllocationEffect5(Double cumAllocationEffect5)
  {
    this.cumAllocationEffect5 = cumAllocationEffect5;
  }

  public Double getAllocationEffect6()
  {
    return allocationEffect6;
  }

  public void setAllocationEffect6(Double allocationEffect6)
  {
    this.allocationEffect6 = allocationEffect6;
  }

  public Double getCumAllocationEffect6()
  {
    return cumAllocationEffect6;
  }

  public void setCumAllocationEffect6(Double cumAllocationEffect6)
  {
    this.cumAllocationEffect6 = cumAllocationEffect6;
  }

  public Double getAllocationEffect7()
  {
    return allocationEffect7;
  }

  public void setAllocationEffect7(Double allocationEffect7)
  {
    this.allocationEffect7 = allocationEffect7;
  }

  public Double getCumAllocationEffect7()
  {
    return cumAllocationEffect7;
  }

  public void setCumAllocationEffect7(Double cumAllocationEffect7)
  {
    this.cumAllocationEffect7 = cumAllocationEffect7;
  }

  public Double getAllocationEffect8()
  {
    return allocationEffect8;
  }

  public void setAllocationEffect8(Double allocationEffect8)
  {
    this.allocationEffect8 = allocationEffect8;
  }

  public Double getCumAllocationEffect8()
  {
    return cumAllocationEffect8;
  }

  public void setCumAllocationEffect8(Double cumAllocationEffect8)
  {
    this.cumAllocationEffect8 = cumAllocationEffect8;
  }

  public Double getAllocationEffect9()
  {
    return allocationEffect9;
  }

  public void setAllocationEffect9(Double allocationEffect9)
  {
    this.allocationEffect9 = allocationEffect9;
  }

  public Double getCumAllocationEffect9()
  {
    return cumAllocationEffect9;
  }

  public void setCumAllocationEffect9(Double cumAllocationEffect9)
  {
    this.cumAllocationEffect9 = cumAllocationEffect9;
  }

  public Double getAllocationEffect10()
  {
    return allocationEffect10;
  }

  public void setAllocationEffect10(Double allocationEffect10)
  {
    this.allocationEffect10 = allocationEffect10;
  }

  public Double getCumAllocationEffect10()
  {
    return cumAllocationEffect10;
  }

  /**
   * This is the last field pair. Any field added after it must also be appended in both hashCode
   * and equals to keep the two consistent.
   */
  public void setCumAllocationEffect10(Double cumAllocationEffect10)
  {
    this.cumAllocationEffect10 = cumAllocationEffect10;
  }

  @Override
  public int hashCode()
  {
    // Builds a fresh hash on every call from all fields, so the value changes whenever a setter
    // changes a field. An instance stored as a HashMap key or HashSet member must not be modified
    // while it is stored there. The builder starts at 17 and, for each append, multiplies the
    // running total by 37 and adds the field's hashCode, or 0 for null. With a single field of
    // hash h the result would be 17*37+h; across 43 fields the int arithmetic overflows and simply
    // wraps.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
    // Append order affects the result: swapping two appends can change the hash for the same
    // values, though equals is unaffected, so keep this order matched to the field list.
    hashCodeBuilder.append(periodDate);
    hashCodeBuilder.append(portfolioReturn);
    hashCodeBuilder.append(cumPortfolioReturn);
    hashCodeBuilder.append(tradingEffect);
    hashCodeBuilder.append(cumTradingEffect);
    hashCodeBuilder.append(benchmarkReturn);
    hashCodeBuilder.append(cumBenchmarkEffect);
    hashCodeBuilder.append(selectionEffect);
    hashCodeBuilder.append(cumSelectionEffect);
    hashCodeBuilder.append(interactionEffect);
    hashCodeBuilder.append(cumInteractionEffect);
    hashCodeBuilder.append(totalEffect);
    hashCodeBuilder.append(cumTotalEffect);
    hashCodeBuilder.append(classificationNode1Name);
    hashCodeBuilder.append(classificationNode2Name);
    hashCodeBuilder.append(classificationNode3Name);
    hashCodeBuilder.append(classificationNode4Name);
    hashCodeBuilder.append(classificationNode5Name);
    hashCodeBuilder.append(classificationNode6Name);
    hashCodeBuilder.append(classificationNode7Name);
    hashCodeBuilder.append(classificationNode8Name);
    hashCodeBuilder.append(classificationNode9Name);
    hashCodeBuilder.append(classificationNode10Name);    
    hashCodeBuilder.append(allocationEffect1);
    hashCodeBuilder.append(cumAllocationEffect1);
    hashCodeBuilder.append(allocationEffect2);
    hashCodeBuilder.append(cumAllocationEffect2);
    hashCodeBuilder.append(allocationEffect3);
    hashCodeBuilder.append(cumAllocationEffect3);
    hashCodeBuilder.append(allocationEffect4);
    hashCodeBuilder.append(cumAllocationEffect4);
    hashCodeBuilder.append(allocationEffect5);
    hashCodeBuilder.append(cumAllocationEffect5);
    hashCodeBuilder.append(allocationEffect6);
    hashCodeBuilder.append(cumAllocationEffect6);
    hashCodeBuilder.append(allocationEffect7);
    hashCodeBuilder.append(cumAllocationEffect7);
    hashCodeBuilder.append(allocationEffect8);
    hashCodeBuilder.append(cumAllocationEffect8);
    hashCodeBuilder.append(allocationEffect9);
    hashCodeBuilder.append(cumAllocationEffect9);
    hashCodeBuilder.append(allocationEffect10);
    hashCodeBuilder.append(cumAllocationEffect10);
    // Only the fields appended above affect the hash. A field left out here but compared in equals
    // would still satisfy the contract; a field hashed here but not compared in equals would not.
    return hashCodeBuilder.toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity shortcut that skips the field-by-field comparison when both references are the same
    // object.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Uses getClass rather than instanceof, so a subclass instance never equals a base-class
    // instance. This keeps equals symmetric if a subclass adds fields.
    if (getClass() != obj.getClass())
      return false;
    // The builder compares each pair with equals, treating two nulls as equal and one null as
    // unequal. After the first mismatch it skips the remaining comparisons and only passes the
    // false result along.
    EqualsBuilder equalsBuilder = new EqualsBuilder();    
    PASubperiodResultsReturnPeriodData other = (PASubperiodResultsReturnPeriodData) obj;
    // Joda LocalDate equality compares both the date and its chronology, so the same calendar day
    // in different chronologies does not match.
    equalsBuilder.append(this.periodDate, other.periodDate);
    // Double values are compared through Double.equals. NaN equals NaN, while 0.0 and -0.0 differ.
    // Values that differ only by rounding, such as 0.1+0.2 against 0.3, are unequal, since no
    // tolerance is applied.
    equalsBuilder.append(this.portfolioReturn, other.portfolioReturn);
    equalsBuilder.append(this.cumPortfolioReturn, other.cumPortfolioReturn);
    equalsBuilder.append(this.tradingEffect, other.tradingEffect);
    equalsBuilder.append(this.cumTradingEffect, other.cumTradingEffect);
    equalsBuilder.append(this.benchmarkReturn, other.benchmarkReturn);
    equalsBuilder.append(this.cumBenchmarkEffect, other.cumBenchmarkEffect);
    equalsBuilder.append(this.selectionEffect, other.selectionEffect);
    equalsBuilder.append(this.cumSelectionEffect, other.cumSelectionEffect);
    equalsBuilder.append(this.interactionEffect, other.interactionEffect);
    equalsBuilder.append(this.cumInteractionEffect, other.cumInteractionEffect);
    equalsBuilder.append(this.totalEffect, other.totalEffect);
    equalsBuilder.append(this.cumTotalEffect, other.cumTotalEffect);
    // String comparison is exact, case and whitespace included, so a name stored as " Equity " by
    // the setter differs from "Equity".
    equalsBuilder.append(this.classificationNode1Name, other.classificationNode1Name);
    equalsBuilder.append(this.classificationNode2Name, other.classificationNode2Name);
    equalsBuilder.append(this.classificationNode3Name, other.classificationNode3Name);
    equalsBuilder.append(this.classificationNode4Name, other.classificationNode4Name);
    equalsBuilder.append(this.classificationNode5Name, other.classificationNode5Name);
    equalsBuilder.append(this.classificationNode6Name, other.classificationNode6Name);
    equalsBuilder.append(this.classificationNode7Name, other.classificationNode7Name);
    equalsBuilder.append(this.classificationNode8Name, other.classificationNode8Name);
    equalsBuilder.append(this.classificationNode9Name, other.classificationNode9Name);
    equalsBuilder.append(this.classificationNode10Name, other.classificationNode10Name);
    equalsBuilder.append(this.allocationEffect1, other.allocationEffect1);
    equalsBuilder.append(this.cumAllocationEffect1, other.cumAllocationEffect1);
    equalsBuilder.append(this.allocationEffect2, other.allocationEffect2);
    equalsBuilder.append(this.cumAllocationEffect2, other.cumAllocationEffect2);
    equalsBuilder.append(this.allocationEffect3, other.allocationEffect3);
    equalsBuilder.append(this.cumAllocationEffect3, other.cumAllocationEffect3);
    equalsBuilder.append(this.allocationEffect4, other.allocationEffect4);
    equalsBuilder.append(this.cumAllocationEffect4, other.cumAllocationEffect4);
    equalsBuilder.append(this.allocationEffect5, other.allocationEffect5);
    equalsBuilder.append(this.cumAllocationEffect5, other.cumAllocationEffect5);
    equalsBuilder.append(this.allocationEffect6, other.allocationEffect6);
    equalsBuilder.append(this.cumAllocationEffect6, other.cumAllocationEffect6);
    equalsBuilder.append(this.allocationEffect7, other.allocationEffect7);
    equalsBuilder.append(this.cumAllocationEffect7, other.cumAllocationEffect7);
    equalsBuilder.append(this.allocationEffect8, other.allocationEffect8);
    equalsBuilder.append(this.cumAllocationEffect8, other.cumAllocationEffect8);
    equalsBuilder.append(this.allocationEffect9, other.allocationEffect9);
    equalsBuilder.append(this.cumAllocationEffect9, other.cumAllocationEffect9);
    equalsBuilder.append(this.allocationEffect10, other.allocationEffect10);
    equalsBuilder.append(this.cumAllocationEffect10, other.cumAllocationEffect10);
    // Covers the same 43 fields as hashCode, so objects that compare equal always produce equal
    // hash codes.
    return equalsBuilder.isEquals();
  }
  
}
