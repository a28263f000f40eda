/*
 * Bridges CashSummaryView callbacks to a StartScreen, tagging each delivered result with the
 * report model fixed at construction.
 */
package com.ixsalia.milestone;

import com.ixsalia.report.models.PayTypeItem;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryUtil;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryReport;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryView;

import java.util.ArrayList;

public final class StartScreenCashSummaryCallback implements CashSummaryView {
  private final StartScreen screen;
  private final PayTypeItem.ReportModel reportModel;

  public StartScreenCashSummaryCallback(StartScreen screen, PayTypeItem.ReportModel reportModel) {
    this.screen = screen;
    this.reportModel = reportModel;
  }

  @Override
  public void showLoading() {
    // Answers a loading signal by handing this callback to CashSummaryUtil.refreshView rather than
    // drawing anything itself.
    CashSummaryUtil.refreshView(this);
  }

  @Override
  public final void showData(ArrayList arrayList, double[] doubles, CashSummaryReport cashSummaryReport) {
    // Passes the list, values array and report on unchanged, with the stored report model placed
    // first.
    screen.onCashSummaryLoaded(reportModel, arrayList, doubles, cashSummaryReport);
  }
}
