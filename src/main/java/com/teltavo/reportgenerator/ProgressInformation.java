/*
 * Keeps running totals of planned and finished work units; the total grows by whatever amount is
 * added and the done count rises by one per call, with no bounds checks or synchronisation.
 */
package com.teltavo.reportgenerator;

public class ProgressInformation
{
    private int totalUnitOfWork;

    private int unitOfWorkDone;

    public void addTotalUnitOfWork(int unitOfWork)
    {
        this.totalUnitOfWork += unitOfWork;
    }

    public int getTotalUnitOfWork()
    {
        return this.totalUnitOfWork;
    }

    public void increaseUnitOfWorkDone()
    {
        this.unitOfWorkDone++;
    }

    public int getUnitOfWorkDone()
    {
        return this.unitOfWorkDone;
    }

}
