/*
 * Defers creating a RawMaterialFetcher until the first getLoader or load call, then forwards every
 * load to that one cached instance.
 */
package com.ixsalia.report.models.rawmaterial;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.util.network.model.LqkResponse;

public class LazyRawMaterialLoader implements RawMaterialLoader{
  private RawMaterialLoader loader;

  public RawMaterialLoader getLoader(){
    if (loader == null){
      loader = new RawMaterialFetcher();
    }

    return loader;
  }

  @Override
  public LqkResponse load(ReportCondition reportCondition, String sortFiled, boolean isAsc, int pageIndex, int pageSize) {
    // All arguments pass through unchanged, so paging and sorting follow whatever loader getLoader
    // returns.
    return getLoader().load(reportCondition, sortFiled, isAsc, pageIndex, pageSize);
  }
}
