/*
 * Measures the time since a table was opened against the current clock, either as hours and
 * minutes or as billable units from TableChargeCalculator.
 */
package com.ixsalia.main;

import android.util.Pair;

import java.util.Date;

/**
 * 购物车里的台位计时行：开台到现在的时长，以及按计费方式算出的数量。
 */
public class TableTimeCalculator {

    /** 开台到现在的时长：first 小时，second 分钟 */
    public Pair<Long, Long> getTimeLength(Date start) {
        // A start in the future gives 0 hours and 0 minutes; 125 minutes gives (2, 5).
        long minutes = Math.max(0, (System.currentTimeMillis() - start.getTime()) / 60000L);
        return Pair.create(minutes / 60, minutes % 60);
    }

    /** 开台到现在按计费方式 feeType 折算的计费数量 */
    public double calculateQuantity(Date start, long feeType) {
        // Each call uses a fresh calculator and the current time, so the result grows while the
        // table stays open.
        return new TableChargeCalculator().getBillingUnits(start, new Date(), feeType);
    }
}
