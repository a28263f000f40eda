package com.ixsalia.member.transfer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The member import's presenter (not in the first commit; written from MemberImportActivity, its one user). It looks
 * for the member file on the USB disks and imports its members into the shop's member table. The file is a member
 * list as MemberListExporter writes it ("member list_yyyyMMdd.xls", or the template "member list.xls", at a disk's
 * root: one sheet, a first row naming
 * the columns); a row's name, card number, mobile, birthday, balance and points are read under the exporter's column
 * names and stored through VipDao.importVips, which skips a member whose card number or mobile the shop already has.
 * The template is that file with its first row only: downloadTemplate writes it onto the first USB disk.
 */
public class ImportPresenter {
    /** The removable disks mounted now, as the last search found them. */
    public ArrayList<String> usbPaths = new ArrayList<>();
    private final Activity context;
    private final ImportView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImportPresenter(Activity context, ImportView view) {
        this.context = context;
        this.view = view;
    }

    public void startUdiskSearch() {
        view.showSearchingUdisk();
        usbPaths = CommonUtil.listVolumePaths(context, true);
        if (usbPaths.isEmpty()) {
            view.showUdiskStatus(context.getString(R.string.member_import_no_udisk));
            return;
        }
        String prefix = context.getString(R.string.pos_member_list);
        for (String path : usbPaths) {
            File[] files = new File(path).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".xls")) {
                    view.showImportPath(file.getAbsolutePath());
                    return;
                }
            }
        }
        view.showUdiskStatus(context.getString(R.string.member_import_no_file));
    }

    /** The columns the import reads, as the export names them: name, card number, mobile, birthday, balance, points. */
    private String[] columns() {
        return new String[]{context.getString(R.string.export_vip_name), context.getString(R.string.export_vip_number),
                context.getString(R.string.export_vip_mobile), context.getString(R.string.export_vip_birthday),
                context.getString(R.string.export_vip_amount), context.getString(R.string.export_vip_point)};
    }

    public void importLqk(Activity activity, String path) {
        view.showLoadingDialog();
        new Thread(() -> {
            String result;
            boolean ok = false;
            try {
                result = activity.getString(R.string.member_import_result, importMembers(new File(path)));
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = activity.getString(R.string.member_import_failed, String.valueOf(e.getMessage()));
            }
            final String text = result;
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    view.showImportSuccess(text);
                } else {
                    view.showImportFailed(text);
                }
            });
        }).start();
    }

    /** Reads the file's members and stores them; gives how many were new to the shop. */
    private int importMembers(File file) throws Exception {
        Workbook book = Workbook.getWorkbook(file);
        try {
            Sheet sheet = book.getSheet(0);
            String[] names = columns();
            int[] at = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                Cell cell = sheet.findCell(names[i]);
                if (cell == null || cell.getRow() != 0) {
                    throw new IllegalArgumentException(context.getString(R.string.member_import_missing_column, names[i]));
                }
                at[i] = cell.getColumn();
            }
            ArrayList<VipEntity> members = new ArrayList<>();
            ArrayList<StringBuffer> reasons = new ArrayList<>();
            long id = System.currentTimeMillis();
            for (int row = 1; row < sheet.getRows(); row++) {
                String card = text(sheet, at[1], row), phone = text(sheet, at[2], row);
                if (card.isEmpty() && phone.isEmpty()) {
                    continue;
                }
                members.add(new VipEntity.Builder(id + row, card, phone)
                        .setName(text(sheet, at[0], row))
                        .setBirthday2(text(sheet, at[3], row))
                        .setBalance(number(text(sheet, at[4], row)))
                        .setPoint((int) number(text(sheet, at[5], row)))
                        .build());
                reasons.add(new StringBuffer());
            }
            VipDao dao = new VipDao(context);
            try {
                return dao.importVips(members, reasons);
            } finally {
                dao.close();
            }
        } finally {
            book.close();
        }
    }

    private static String text(Sheet sheet, int column, int row) {
        return column < sheet.getColumns() && row < sheet.getRows() ? sheet.getCell(column, row).getContents().trim() : "";
    }

    private static double number(String text) {
        return text.isEmpty() ? 0 : Double.parseDouble(text.replace(",", ""));
    }

    public void downloadTemplate() {
        List<String> paths = CommonUtil.listVolumePaths(context, true);
        if (paths.isEmpty()) {
            view.showUdiskStatus(context.getString(R.string.member_import_no_udisk));
            return;
        }
        File file = new File(paths.get(0), context.getString(R.string.pos_member_list) + ".xls");
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            try {
                WritableSheet sheet = book.createSheet(context.getString(R.string.pos_member_list), 0);
                String[] names = columns();
                for (int i = 0; i < names.length; i++) {
                    sheet.addCell(new Label(i, 0, names[i]));
                }
                book.write();
            } finally {
                book.close();
            }
            ToastUtils.instance.showText(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.instance.showText(context.getString(R.string.member_import_failed, String.valueOf(e.getMessage())));
        }
    }
}
