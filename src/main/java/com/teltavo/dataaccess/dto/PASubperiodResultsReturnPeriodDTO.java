/*
 * Holds one period's attribution results: a report data id and a period date, per-period and
 * cumulative figures for portfolio return, trading, benchmark, selection, interaction and total
 * effects, ten classification node names, and ten numbered allocation effects, each with a
 * cumulative partner. Every Double setter stores the result of Utils.toNullIfNaN rather than its
 * argument. The id, date and name setters store their argument as given. Getters only read fields,
 * so any numeric normalisation happens when a value is written and never when it is read.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

import org.joda.time.LocalDate;

/**
 * There is no explicit constructor, so every field starts null and stays null until its setter is
 * called. Callers therefore have to set each value they need one by one.
 */
public class PASubperiodResultsReturnPeriodDTO extends BaseDTO
{
    /**
     * Stored as given with no range or null check.
     */
    private Integer reportDataId;
    /**
     * A Joda LocalDate, which has no time or zone, so two rows for the same calendar day compare
     * equal whatever clock produced them.
     */
    private LocalDate periodDate;

    /**
     * Each cumulative field sits beside its per-period counterpart, but nothing here derives one
     * from the other. A caller must set both, and the class will not notice if they disagree.
     */
    private Double portfolioReturn;
    private Double cumPortfolioReturn;

    private Double tradingEffect;
    private Double cumTradingEffect;

    /**
     * The cumulative partner of benchmarkReturn is named cumBenchmarkEffect, and its getter and
     * setter use that name too. Any mapping keyed on property names has to use cumBenchmarkEffect,
     * not a cumBenchmarkReturn form.
     */
    private Double benchmarkReturn;
    private Double cumBenchmarkEffect;

    /**
     * Selection, interaction and total effects follow the same per-period plus cumulative pattern,
     * with the same setter conversion.
     */
    private Double selectionEffect;
    private Double cumSelectionEffect;
    private Double interactionEffect;
    private Double cumInteractionEffect;
    private Double totalEffect;
    private Double cumTotalEffect;

    /**
     * Plain strings set without trimming or checks, so null or empty names pass straight through
     * to readers.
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
     * The allocation effect slots are numbered one to ten, like the node name fields, but are
     * separate fields with no array or index access. Adding an eleventh slot means a new pair of
     * fields plus a getter and setter for each.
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
     * The getters return the stored field as is. A null result cannot tell a value that was never
     * set apart from one for which Utils.toNullIfNaN returned null.
     */
    public Double getAllocationEffect1()
    {
        return allocationEffect1;
    }

    public Double getAllocationEffect10()
    {
        return allocationEffect10;
    }

    public Double getAllocationEffect2()
    {
        return allocationEffect2;
    }

    public Double getAllocationEffect3()
    {
        return allocationEffect3;
    }

    public Double getAllocationEffect4()
    {
        return allocationEffect4;
    }

    public Double getAllocationEffect5()
    {
        return allocationEffect5;
    }

    public Double getAllocationEffect6()
    {
        return allocationEffect6;
    }

    public Double getPortfolioReturn()
    {
        return portfolioReturn;
    }

    /**
     * Every Double setter funnels through Utils.toNullIfNaN, so changing that helper changes what
     * all numeric setters in this class store.
     */
    public void setPortfolioReturn(Double portfolioReturn)
    {
        this.portfolioReturn = Utils.toNullIfNaN(portfolioReturn);
    }

    public Double getCumPortfolioReturn()
    {
        return cumPortfolioReturn;
    }

    /**
     * Same conversion as the per-period setter, applied on its own; setting the period value does
     * not touch this cumulative one.
     */
    public void setCumPortfolioReturn(Double cumPortfolioReturn)
    {
        this.cumPortfolioReturn = Utils.toNullIfNaN(cumPortfolioReturn);
    }

    public Double getTradingEffect()
    {
        return tradingEffect;
    }

    /**
     * Stores the converted trading effect for this period only.
     */
    public void setTradingEffect(Double tradingEffect)
    {
        this.tradingEffect = Utils.toNullIfNaN(tradingEffect);
    }

    public Double getCumTradingEffect()
    {
        return cumTradingEffect;
    }

    /**
     * The cumulative trading effect, converted independently of the per-period value.
     */
    public void setCumTradingEffect(Double cumTradingEffect)
    {
        this.cumTradingEffect = Utils.toNullIfNaN(cumTradingEffect);
    }

    /**
     * Getters for slots seven to nine sit apart from slots one to six; declaration order has no
     * effect on behaviour.
     */
    public Double getAllocationEffect7()
    {
        return allocationEffect7;
    }

    public Double getAllocationEffect8()
    {
        return allocationEffect8;
    }

    public Double getAllocationEffect9()
    {
        return allocationEffect9;
    }

    public Double getBenchmarkReturn()
    {
        return benchmarkReturn;
    }

    /**
     * The node name getters return the exact string the setter received, including null.
     */
    public String getClassificationNode10Name()
    {
        return classificationNode10Name;
    }

    public String getClassificationNode1Name()
    {
        return classificationNode1Name;
    }

    public String getClassificationNode2Name()
    {
        return classificationNode2Name;
    }

    public String getClassificationNode3Name()
    {
        return classificationNode3Name;
    }

    public String getClassificationNode4Name()
    {
        return classificationNode4Name;
    }

    public String getClassificationNode5Name()
    {
        return classificationNode5Name;
    }

    public String getClassificationNode6Name()
    {
        return classificationNode6Name;
    }

    public String getClassificationNode7Name()
    {
        return classificationNode7Name;
    }

    public String getClassificationNode8Name()
    {
        return classificationNode8Name;
    }

    public String getClassificationNode9Name()
    {
        return classificationNode9Name;
    }

    /**
     * Cumulative allocation getters, one per numbered slot, each reading only its own field.
     */
    public Double getCumAllocationEffect1()
    {
        return cumAllocationEffect1;
    }

    public Double getCumAllocationEffect10()
    {
        return cumAllocationEffect10;
    }

    public Double getCumAllocationEffect2()
    {
        return cumAllocationEffect2;
    }

    public Double getCumAllocationEffect3()
    {
        return cumAllocationEffect3;
    }

    public Double getCumAllocationEffect4()
    {
        return cumAllocationEffect4;
    }

    public Double getCumAllocationEffect5()
    {
        return cumAllocationEffect5;
    }

    public Double getCumAllocationEffect6()
    {
        return cumAllocationEffect6;
    }

    public Double getCumAllocationEffect7()
    {
        return cumAllocationEffect7;
    }

    public Double getCumAllocationEffect8()
    {
        return cumAllocationEffect8;
    }

    public Double getCumAllocationEffect9()
    {
        return cumAllocationEffect9;
    }

    /**
     * Reads the cumulative value that pairs with benchmarkReturn under its own name.
     */
    public Double getCumBenchmarkEffect()
    {
        return cumBenchmarkEffect;
    }

    public Double getCumInteractionEffect()
    {
        return cumInteractionEffect;
    }

    public Double getCumSelectionEffect()
    {
        return cumSelectionEffect;
    }

    public Double getCumTotalEffect()
    {
        return cumTotalEffect;
    }

    public Double getInteractionEffect()
    {
        return interactionEffect;
    }

    /**
     * Joda LocalDate is immutable, so returning the stored object lets no caller change this row's
     * date.
     */
    public LocalDate getPeriodDate()
    {
        return periodDate;
    }

    public Integer getReportDataId()
    {
        return reportDataId;
    }

    public Double getSelectionEffect()
    {
        return selectionEffect;
    }

    public Double getTotalEffect()
    {
        return totalEffect;
    }

    /**
     * Each allocation setter converts only its own slot; setting slot one leaves slot one's
     * cumulative field and every other slot untouched.
     */
    public void setAllocationEffect1(Double allocationEffect1)
    {
        this.allocationEffect1 = Utils.toNullIfNaN(allocationEffect1);
    }

    public void setAllocationEffect10(Double allocationEffect10)
    {
        this.allocationEffect10 = Utils.toNullIfNaN(allocationEffect10);
    }

    public void setAllocationEffect2(Double allocationEffect2)
    {
        this.allocationEffect2 = Utils.toNullIfNaN(allocationEffect2);
    }

    public void setAllocationEffect3(Double allocationEffect3)
    {
        this.allocationEffect3 = Utils.toNullIfNaN(allocationEffect3);
    }

    public void setAllocationEffect4(Double allocationEffect4)
    {
        this.allocationEffect4 = Utils.toNullIfNaN(allocationEffect4);
    }

    public void setAllocationEffect5(Double allocationEffect5)
    {
        this.allocationEffect5 = Utils.toNullIfNaN(allocationEffect5);
    }

    public void setAllocationEffect6(Double allocationEffect6)
    {
        this.allocationEffect6 = Utils.toNullIfNaN(allocationEffect6);
    }

    public void setAllocationEffect7(Double allocationEffect7)
    {
        this.allocationEffect7 = Utils.toNullIfNaN(allocationEffect7);
    }

    public void setAllocationEffect8(Double allocationEffect8)
    {
        // Same conversion as the other allocation setters, despite the extra blank line.
        this.allocationEffect8 = Utils.toNullIfNaN(allocationEffect8);

    }

    public void setAllocationEffect9(Double allocationEffect9)
    {
        this.allocationEffect9 = Utils.toNullIfNaN(allocationEffect9);
    }

    /**
     * Converted like every other numeric setter before being stored.
     */
    public void setBenchmarkReturn(Double benchmarkReturn)
    {
        this.benchmarkReturn = Utils.toNullIfNaN(benchmarkReturn);
    }

    /**
     * Node name setters do no conversion, unlike the Double setters beside them.
     */
    public void setClassificationNode10Name(String classificationNode10Name)
    {
        this.classificationNode10Name = classificationNode10Name;
    }

    public void setClassificationNode1Name(String classificationNode1Name)
    {
        this.classificationNode1Name = classificationNode1Name;
    }

    public void setClassificationNode2Name(String classificationNode2Name)
    {
        this.classificationNode2Name = classificationNode2Name;
    }

    public void setClassificationNode3Name(String classificationNode3Name)
    {
        this.classificationNode3Name = classificationNode3Name;
    }

    public void setClassificationNode4Name(String classificationNode4Name)
    {
        this.classificationNode4Name = classificationNode4Name;
    }

    public void setClassificationNode5Name(String classificationNode5Name)
    {
        this.classificationNode5Name = classificationNode5Name;
    }

    public void setClassificationNode6Name(String classificationNode6Name)
    {
        this.classificationNode6Name = classificationNode6Name;
    }

    public void setClassificationNode7Name(String classificationNode7Name)
    {
        this.classificationNode7Name = classificationNode7Name;
    }

    public void setClassificationNode8Name(String classificationNode8Name)
    {
        this.classificationNode8Name = classificationNode8Name;
    }

    public void setClassificationNode9Name(String classificationNode9Name)
    {
        this.classificationNode9Name = classificationNode9Name;
    }

    /**
     * Cumulative allocation setters mirror the per-period ones, each converting only its own
     * numbered field.
     */
    public void setCumAllocationEffect1(Double cumAllocationEffect1)
    {
        this.cumAllocationEffect1 = Utils.toNullIfNaN(cumAllocationEffect1);
    }

    public void setCumAllocationEffect10(Double cumAllocationEffect10)
    {
        this.cumAllocationEffect10 = Utils.toNullIfNaN(cumAllocationEffect10);
    }

    public void setCumAllocationEffect2(Double cumAllocationEffect2)
    {
        this.cumAllocationEffect2 = Utils.toNullIfNaN(cumAllocationEffect2);
    }

    public void setCumAllocationEffect3(Double cumAllocationEffect3)
    {
        this.cumAllocationEffect3 = Utils.toNullIfNaN(cumAllocationEffect3);
    }

    public void setCumAllocationEffect4(Double cumAllocationEffect4)
    {
        this.cumAllocationEffect4 = Utils.toNullIfNaN(cumAllocationEffect4);
    }

    public void setCumAllocationEffect5(Double cumAllocationEffect5)
    {
        this.cumAllocationEffect5 = Utils.toNullIfNaN(cumAllocationEffect5);
    }

    public void setCumAllocationEffect6(Double cumAllocationEffect6)
    {
        this.cumAllocationEffect6 = Utils.toNullIfNaN(cumAllocationEffect6);
    }

    public void setCumAllocationEffect7(Double cumAllocationEffect7)
    {
        this.cumAllocationEffect7 = Utils.toNullIfNaN(cumAllocationEffect7);
    }

    public void setCumAllocationEffect8(Double cumAllocationEffect8)
    {
        this.cumAllocationEffect8 = Utils.toNullIfNaN(cumAllocationEffect8);
    }

    public void setCumAllocationEffect9(Double cumAllocationEffect9)
    {
        this.cumAllocationEffect9 = Utils.toNullIfNaN(cumAllocationEffect9);
    }

    /**
     * The setter for the cumulative benchmark figure, under the cumBenchmarkEffect name.
     */
    public void setCumBenchmarkEffect(Double cumBenchmarkEffect)
    {
        this.cumBenchmarkEffect = Utils.toNullIfNaN(cumBenchmarkEffect);
    }

    public void setCumInteractionEffect(Double cumInteractionEffect)
    {
        this.cumInteractionEffect = Utils.toNullIfNaN(cumInteractionEffect);
    }

    public void setCumSelectionEffect(Double cumSelectionEffect)
    {
        this.cumSelectionEffect = Utils.toNullIfNaN(cumSelectionEffect);
    }

    public void setCumTotalEffect(Double cumTotalEffect)
    {
        this.cumTotalEffect = Utils.toNullIfNaN(cumTotalEffect);
    }

    public void setInteractionEffect(Double interactionEffect)
    {
        this.interactionEffect = Utils.toNullIfNaN(interactionEffect);
    }

    /**
     * Accepts null, which simply leaves the row without a date.
     */
    public void setPeriodDate(LocalDate periodDate)
    {
        this.periodDate = periodDate;
    }

    /**
     * No validation, so null or negative ids are stored unchanged.
     */
    public void setReportDataId(Integer reportDataId)
    {
        this.reportDataId = reportDataId;
    }

    /**
     * Converted the same way as the other effect setters.
     */
    public void setSelectionEffect(Double selectionEffect)
    {
        this.selectionEffect = Utils.toNullIfNaN(selectionEffect);
    }

    /**
     * The class does not check that this total equals the sum of the separate effects; the caller
     * supplies it directly.
     */
    public void setTotalEffect(Double totalEffect)
    {
        this.totalEffect = Utils.toNullIfNaN(totalEffect);
    }

}
