/*
 * Contract for loading one sorted page of raw-material report data for a report condition.
 */
package com.ixsalia.report.models.rawmaterial;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.network.model.LqkResponse;

public interface RawMaterialLoader {
  LqkResponse load(ReportCondition reportCondition, String sortField, boolean isAsc, int currentPosition, int pageSize);
}
