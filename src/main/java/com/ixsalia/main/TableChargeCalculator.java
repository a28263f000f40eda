/*
 * Converts elapsed table time into billable hours, rounded up to whole hours, rounded up to half
 * hours, or taken as exact minutes.
 */
package com.ixsalia.main;

import java.util.Date;

/**
 * 台位计时收费：把开台时长折算成计费单位（小时）。
 * 计费方式 1：不足一小时按一小时；2：不足半小时按半小时；其他：按实际分钟折算。
 */
public class TableChargeCalculator {

    public double getBillingUnits(Date start, Date end, long feeType) {
        // A negative span becomes zero and partial minutes are dropped. For 61 minutes: type 1
        // gives 2, type 2 gives 1.5, and other types give 1.02. Zero minutes still bills 1 under
        // type 1 and 0.5 under type 2.
        long minutes = Math.max(0, (end.getTime() - start.getTime()) / 60000L);
        switch ((int) feeType) {
            case 1:
                return Math.max(1, (minutes + 59) / 60);
            case 2:
                return Math.max(1, (minutes + 29) / 30) * 0.5;
            default:
                return Math.round(minutes * 100.0 / 60.0) / 100.0;
        }
    }
}
