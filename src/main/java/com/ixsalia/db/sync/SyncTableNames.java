/*
 * Comma-separated lists of the database tables that take part in sync, plus string keys and values
 * used by sync requests and files. The lists are static fields, built once when the class is
 * initialised from AppConfig's edition checks, so they keep the edition seen at that moment.
 * getSyncTables() and getFullSyncTables() choose the lite or full variant by reading AppConfig's
 * isSyncLite flag on each call. getSyncTables() also appends the document tables to the base list
 * it chooses.
 */
package com.ixsalia.db.sync;

import app.pay.config.AppConfig;

public class SyncTableNames {
    public static boolean syncEnabled = true;

    /**
     * Edition two adds only t_product_ext2. Every other edition adds the promotion tables and the
     * chain stock and inventory tables instead.
     */
    public static String allSyncTables = "t_account,t_product,t_role,t_shop,t_string,t_user,t_bpartner,t_order,t_shift,t_food_table,"
            + "t_window_access,t_tax,t_tax_customer,t_tax_product,t_product_ext1"
            + (AppConfig.isEditionTwo() ? ",t_product_ext2" :
            ",t_promotion_with_condition,t_promotion_product,t_chain_stock,t_chain_inventory_order," +
                    "t_chain_inventory_order_detail");

    /**
     * Same base tables as allSyncTables but never the promotion tables. Builds other than edition
     * two add the chain tables and t_productdoc_header.
     */
    public static String syncTablesLite = "t_account,t_product,t_role,t_shop,t_string,t_user,t_bpartner,t_order,t_shift,t_food_table,"
            + "t_window_access,t_tax,t_tax_customer,t_tax_product,t_product_ext1"
            + (AppConfig.isEditionTwo() ? "" :
            ",t_chain_stock,t_chain_inventory_order,t_chain_inventory_order_detail,t_productdoc_header");

    /**
     * 单据表同步表
     */
    public static String docSyncTables = "t_productdoc_ext1,t_productdoc_header,t_productdoc,t_accountdoc,t_userchargedoc,t_charge_item_doc,t_bpartner_chargedoc,t_bpartner_pointsdoc"
            + (AppConfig.isEditionTwo() ? "" : ",t_product_doc_stock");

    /**
     * 用户相关表
     **/
    public static String userRelatedTables = "t_user,t_role,t_window_access,t_food_table";
    /**
     * Single table names for code that handles one table at a time. bpartnerTableAlt below holds
     * the same value as bpartnerTable.
     */
    public static String bpartnerTable = "t_bpartner";
    public static String bpartnerChargeDocTable = "t_bpartner_chargedoc";
    public static String stringTable = "t_string";
    public static String productDocTable = "t_productdoc";

    /**
     * 完整的同步表列表
     */
    public static String fullSyncTables = "t_food_table,t_account,t_product,t_role,t_shop,t_string,t_user,t_bpartner,t_order,t_tax,t_tax_customer,t_tax_product,t_product_ext1,"
            + "t_product_special"
            + (AppConfig.isEditionOne() ? ",t_promotion_with_condition,t_promotion_product" :
            ",t_product_ext2");

    /**
     * 精简版
     */
    public static String fullSyncTablesLite = "t_food_table,t_account,t_product,t_role,t_shop,t_string,t_user,t_bpartner,t_order,t_tax,t_tax_customer,t_tax_product,t_product_ext1,"
            + "t_product_special"
            + (AppConfig.isEditionOne() ? "" :
            ",t_product_ext2");

    /**
     * Leaves out the product, business partner and product extension tables. Only edition one adds
     * the promotion tables.
     */
    public static String reducedSyncTables = "t_food_table,t_account,t_role,t_shop,t_string,t_user,t_order,t_tax,t_tax_customer,t_tax_product"
            + ((AppConfig.isEditionOne()) ? ",t_promotion_with_condition,t_promotion_product" :
            "");

    /**
     * Unlike docSyncTables, this list also carries t_string, t_shift and t_order. It adds
     * t_product_doc_stock only outside edition two.
     */
    public static String docTablesCompact = "t_string,t_productdoc,t_accountdoc,t_bpartner_chargedoc,t_bpartner_pointsdoc,t_shift,t_order,t_charge_item_doc,"
            + "t_productdoc_header,t_productdoc_ext1"
            + (AppConfig.isEditionTwo() ? "" : ",t_product_doc_stock");

    public static String bpartnerTableAlt = "t_bpartner";

    /**
     * 与商品有关的同步表
     */
    public static String productSyncTables =
            AppConfig.isEditionOne() ?
                    "t_product,t_product_ext1,t_product_ext2,t_string,t_chain_inventory_order_detail,t_chain_stock" :
                    "t_product,t_product_ext1,t_string";

    /**
     * 商品相关的三张表
     */
    public static String productTables = "t_product,t_product_ext1,t_product_ext2";

    /**
     * 菜品特别属性的表
     */
    public static String productSpecialTable = "t_product_special";

    /**
     * 富文本格式结果
     */
    public static String postRichResultKey = "POST_RICH_RESULT";
    /**
     * 是否支持直連oss下载表的方式
     * true-是
     */
    public static String ossDownloadSupportedKey = "bIsOssDownloadSupported";

    /**
     * The upper-case names below are request parameter keys. This class only declares them and
     * never reads them itself.
     */
    public static String userIdKey = "NUSERID";
    public static String passwordKey = "SPASSWORD";
    public static String fileNameKey = "SFILENAME";
    public static String fromDateKey = "FROMDATE";
    public static String toDateKey = "TODATE";
    public static String userPhoneKey = "SUSERPHONE";
    public static String apkVersionKey = "apk_version";
    /**
     * 同步的表名称
     */
    public static String tableNamesKey = "TABLE_NAMES";
    public static String userNameKey = "SUSERNAME";
    public static String userMailKey = "SUSERMAIL";
    public static String channelIdKey = "SCHANNELID";
    public static String dbTemplateIdKey = "NDBTEMPLATEID";
    public static String byteEncryptionSupportKey = "IS_BYTE_ENCRYPTION_SUPPORT";
    public static String yesValue = "YES";
    public static String liqianFileExtension = ".lq";
    public static String uploadDir = "upload";
    public static String industryTypeKey = "SQL_INDUSTRY_TYPE";
    public static String industryValue = "industry";
    public static String checkFlagKey = "CHECK_FLAG";
    public static String shopIdKey = "NSHOPID";
    public static String downloadFileNameKey = "SDOWNLOADFILENAME";
    public static String encryptDirName = "ixsalia_encrypt";

    /**
     * 获取所有同步表
     */
    public static String getSyncTables() {
        // The lite flag is read again on every call, so switching it changes the result at once.
        // The edition-dependent parts stay as they were when the class was initialised. In edition
        // two lite mode, the result joins "...t_tax_product,t_product_ext1" to
        // "t_productdoc_ext1,t_productdoc_header,..." with a comma.
        if (AppConfig.getInstance().isSyncLite()) {
            return syncTablesLite + "," + docSyncTables;
        } else {
            return allSyncTables + "," + docSyncTables;
        }
    }

    /**
     * 获取单据表
     */
    public static String getDocTables() {
        // Returns the same list that getSyncTables() appends, without any base tables.
        return docSyncTables;
    }

    /**
     * 获取完整同步表
     */
    public static String getFullSyncTables() {
        // Unlike getSyncTables(), this method appends no document tables.
        if (AppConfig.getInstance().isSyncLite()) {
            return fullSyncTablesLite;
        } else {
            return fullSyncTables;
        }
    }

}
