package com.selnotro.atwork.infrastructure.model.step;

/** Steps counted on one day, as the step-counter plugin reports them. */
public class StepRecord {

    /** The day, as yyyy-MM-dd. */
    public String mDate;

    public int mSteps;
}
