/*
 * Exports the member list to a dated .xls spreadsheet. exportMemberList loads member rows through
 * VipDao, exportList builds the target path and a localized header list, and writeSheet writes a
 * header row and then the data rows through the spreadsheet library. buildFilePath must run before
 * writeSheet, because writeSheet reads the filePath field that buildFilePath sets. Errors are
 * caught at each public entry and turned into their message string, so a null result means the
 * export finished.
 */
package com.ixsalia.member.transfer;

import android.content.Context;
import android.os.Environment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils2;
import com.ixsalia.vip.R;

import i.a0.a;
import i.a0.b;
import i.a0.c;
import i.a0.p;
import i.c0.l_2;
import i.c0.m_2;
import i.c0.o.j_2;
import i.w;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MemberListExporter {
    /**
     * Set by buildFilePath, so it is null until the first export and is overwritten on every
     * export.
     */
    private String filePath;
    private Context context;

    public MemberListExporter(Context context) {
        this.context = context;
    }

    /**
     * Database failures arrive as RuntimeException and are returned as their message; failures
     * while writing are already converted inside exportList.
     */
    public String exportMemberList() {
        String result;
        try {
            result = exportList(queryMembers());
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    protected ArrayList<HashMap<String, String>> queryMembers() {
        com.ixsalia.db.bpartnercharge.VipDao vipDao = null;
        try {
            // A failure creating the DAO is wrapped as unchecked so that exportMemberList can
            // catch it.
            vipDao = new VipDao(RootApplication.getInstance2());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        ArrayList<HashMap<String, String>> vipList = vipDao.queryVipList();
        vipDao.close();
        return vipList;
    }

    public String getFilePath() {
        return filePath;
    }

    public void buildFilePath() {
        File sdDir = RootApplication.getInstance2().getExternalCacheDir();
        // Falls back to the shared external storage root when the app cache dir is unavailable or
        // cannot be created.
        if (sdDir == null) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            if (!sdDir.exists()) {
                if (!sdDir.mkdirs()) {
                    sdDir = Environment.getExternalStorageDirectory();
                }
            }
        }

        final StringBuilder nameBuilder = new StringBuilder(sdDir.getPath());
        nameBuilder.append("/")
                .append(context.getString(R.string.pos_member_list))
                .append("_");

        final Date date = new Date();
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd");
        String time = timeFormat.format(date);
        // Only the day goes into the name, giving <dir>/<localized list name>_yyyyMMdd.xls, so two
        // exports on the same day reuse the same path.
        nameBuilder.append(time).append(".xls");

        filePath = nameBuilder.toString();
    }

    public String exportList(ArrayList<HashMap<String, String>> vipList) {
        String result = null;
        try {
            ArrayList<Object> customDataList = new ArrayList<>();
            buildFilePath();

            // The order here is the column order, and each row value is later looked up by this
            // same localized text, so member maps must use these strings as keys.
            String fieldSet[] = {
                    context.getString(R.string.export_vip_name),//名称
                    context.getString(R.string.export_vip_number),//卡号
                    context.getString(R.string.export_vip_mobile),//手机号
                    context.getString(R.string.export_vip_birthday),//生日
                    context.getString(R.string.export_vip_amount),//余额
                    context.getString(R.string.export_vip_point),//积分
                    context.getString(R.string.pos_vip_latest_consume),//最后消费
                    context.getString(R.string.pos_vip_consume_times),//消费次数
                    context.getString(R.string.pos_vip_total_consume_title),//总消费
                    context.getString(R.string.pos_principal),//本金
                    context.getString(R.string.pos_member_charge_print_amount_gift),//赠送
            };

            final String sheetName = context.getString(R.string.pos_member_list);
            final ExportSheet exportSheet = new ExportSheet(sheetName, sheetName, customDataList, null, vipList, null, fieldSet, null);
            // writeSheet returns null when it completes, so null here means success.
            result = writeSheet(exportSheet);
        } catch (Exception e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    protected String writeSheet(ExportSheet exportSheet) throws Exception {
        final String fileName = getFilePath();

        // This is opened outside the try, so a failure here propagates with nothing to release.
        m_2 workBook = openWorkbook(new File(fileName));
        try {
        l_2 sheet = createSheet(workBook, exportSheet.getSheetName());

        // The styles come back in a fixed order that the five assignments below rely on.
        i.c0.i_2[] fontStyles = createCellStyles(c.e);
        final i.c0.i_2 titleStyle = fontStyles[0];
        final i.c0.i_2 groupFieldStyle = fontStyles[1];
        final i.c0.i_2 groupValueStyle = fontStyles[2];
        final i.c0.i_2 powerFieldStyle = fontStyles[3];
        final i.c0.i_2 powerValueStyle = fontStyles[4];

        String sGroup = exportSheet.getGroupField();
        String fieldSet[] = exportSheet.getFieldNames();
        int fieldIndex;
        // When a group field is set, column 0 is reserved for the group label and the field
        // columns start at 1.
        if (sGroup != null) {
            final j_2 cellTitle = new i.c0.d(0, 0, sGroup, titleStyle);
            sheet.a(cellTitle);
            fieldIndex = 1;
        } else {
            fieldIndex = 0;
        }

        for (String field : fieldSet) {
            // Numeric fields use groupFieldStyle in the header and in the data rows, and every
            // other column uses titleStyle.
            if (CommonUtil.contains(field, (Object[]) exportSheet.getNumericFields())) {
                final j_2 cellTitle = new i.c0.d(fieldIndex, 0, field, groupFieldStyle);
                sheet.a(cellTitle);
            } else {
                final j_2 cellTitle = new i.c0.d(fieldIndex, 0, field, titleStyle);
                sheet.a(cellTitle);
            }
            fieldIndex++;
        }

        ArrayList<HashMap<String, String>> listData = exportSheet.getDataList();
        int rowIndex = 1;
        // Holds the row where the current group's label was written, or -1 before the first group.
        int startIndex = -1;
        // Example with a group, three members, a group, then two members: the first label goes to
        // row 1 and the members fill rows 1 to 3, leaving rowIndex at 4. The second label lands on
        // row 4, column 0 rows 1 to 3 are merged, and the members fill rows 4 and 5. The final
        // merge after the loop covers rows 4 to 5.
        for (int dataIndex = 0; dataIndex < listData.size(); dataIndex++) {
            HashMap<String, String> data = listData.get(dataIndex);

            if (isGroup(data)) { // 第一列只写 group 的值，与其下第一条数据同一行
                if (sGroup != null) {
                    final j_2 cellValue = new i.c0.d(0, rowIndex, data.get(sGroup), titleStyle);
                    sheet.a(cellValue);
                } else {
                    CommonUtil.logWarning("这里，理论上不会进来");
                }
                if (startIndex != -1) {
                    // 合并单元格
                    sheet.a(0, startIndex, 0, rowIndex - 1);
                }
                // Group rows do not advance rowIndex, so the next member row shares this row.
                startIndex = rowIndex;
            } else {
                int nIndex = 0;
                if (sGroup != null) {
                    nIndex = 1;
                }
                for (String field : fieldSet) {
                    String value = data.get(field);
                    j_2 cellValue = null;
                    if (CommonUtil.contains(field, (Object[]) exportSheet.getNumericFields())) {
                        // Numeric values pass through formatNumber and use a separate cell type
                        // instead of being written as text.
                        cellValue = new i.c0.e_2(nIndex, rowIndex, StringUtils2.NumberParser.formatNumber(value), groupFieldStyle);
                    } else {
                        cellValue = new i.c0.d(nIndex, rowIndex, value, titleStyle);
                    }
                    sheet.a(cellValue);
                    nIndex++;
                }
                rowIndex++;
            }
        }
        // Closes the last group, which no later group row would otherwise merge.
        if (startIndex != -1) {
            sheet.a(0, startIndex, 0, rowIndex - 1);
        }

        finishWorkbook(workBook);
        } catch (Exception e) {
            // On failure the workbook gets the same b() call that finishWorkbook ends with. Any
            // error from that call is ignored and the original exception is rethrown.
            try {
                workBook.b();
            } catch (Exception ignored) {
            }
            throw e;
        }

        return null;
    }

    private m_2 openWorkbook(File bookFile) throws Exception {
        return w.a(bookFile);
    }

    private void finishWorkbook(m_2 workBook) throws Exception {
        // Called only after every cell and merge has been added to the sheet.
        workBook.c();
        workBook.b();
    }

    public static boolean isGroup(HashMap<String, String> map) {
        // Only the exact string "true" under isGroup marks a group row; a missing key or any other
        // value means a member row.
        return "true".equals(map.get("isGroup"));
    }

    private l_2 createSheet(m_2 workBook, String sheetName) throws Exception {
        return workBook.a(sheetName, 0);
    }

    /**
     * All five styles get the same p.c setting and the same b.b call with the given color, and
     * they differ in their a constant. The last two also share the one font20pt object.
     */
    private i.c0.i_2[] createCellStyles(c color) throws Exception {
        // 题头字体样式
        i.c0.i_2 titleStyle = new i.c0.i_2();
        titleStyle.b(a.d);
        titleStyle.b(p.c);
        titleStyle.a(b.b, color);

        // 分类名称字体样式
        i.c0.i_2 groupFieldStyle = new i.c0.i_2();
        groupFieldStyle.b(a.f);
        groupFieldStyle.b(p.c);
        groupFieldStyle.a(b.b, color);

        // 分类值字体样式
        i.c0.i_2 groupValueStyle = new i.c0.i_2();
        groupValueStyle.b(a.e);
        groupValueStyle.b(p.c);
        groupValueStyle.a(b.b, color);

        // 数字名称字体样式
        i.c0.j_2 font20pt = new i.c0.j_2(i.c0.j_2.p, 20, i.c0.j_2.r);
        i.c0.i_2 powerFieldStyle = new i.c0.i_2(font20pt);
        powerFieldStyle.b(a.d);
        powerFieldStyle.b(p.c);
        powerFieldStyle.a(b.b, color);

        // 数字值名称字体样式
        i.c0.i_2 powerValueStyle = new i.c0.i_2(font20pt);
        powerValueStyle.b(a.f);
        powerValueStyle.b(p.c);
        powerValueStyle.a(b.b, color);

        // The order is title, group field, group value, power field, power value, matching the
        // indices that writeSheet reads.
        return new i.c0.i_2[]{titleStyle, groupFieldStyle, groupValueStyle, powerFieldStyle, powerValueStyle};
    }

}
