/*
 * Tells the TableList base which class is concrete and gives it an order printer built as an
 * OtherPayLayout over the print data that TableUtils supplies.
 */
package com.ixsalia.opentable;

import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.tablelist.TableList;
import com.ixsalia.ordertool.printer.OrderPrinter;
import com.ixsalia.ordertool.printer.OtherPayLayout;

public class ConcreteTableList extends TableList {

    @Override
    protected Class<? extends TableList> getTableListClass() {
        return ConcreteTableList.class;
    }

    @Override
    protected OrderPrinter createOrderPrinter() {
        return new OtherPayLayout(TableUtils.getPrintData());
    }
}
