/*
 * Marker type for shift report sources, adding nothing to BaseReportSource.
 */
package app.report.shift;

import com.ixsalia.report.models.BaseReportSource;

public interface ShiftReportSource extends BaseReportSource {

}
