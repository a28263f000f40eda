-- Tables of the shop database that the code queries by hand (no table definition in the code).
ALTER TABLE T_SHOP ADD COLUMN sShopNo TEXT;
ALTER TABLE T_SHOP ADD COLUMN nShopStartTime INTEGER;
ALTER TABLE T_SHOP ADD COLUMN sProvince TEXT;
ALTER TABLE T_SHOP ADD COLUMN sCity TEXT;
ALTER TABLE T_SHOP ADD COLUMN sDistrict TEXT;
CREATE TABLE T_USER (_id INTEGER PRIMARY KEY, nShopID INTEGER, sUserName TEXT, sUserPhone TEXT, sUserPassword TEXT,
  nUserRole INTEGER, nDateTime INTEGER, nOperationTime INTEGER, nUpdateFlag INTEGER, nIsUpdated INTEGER, sPlatform TEXT);
CREATE TABLE T_STRING (_id INTEGER PRIMARY KEY, nShopID INTEGER, nFieldType INTEGER, sFieldName TEXT, sFieldValue TEXT,
  sIsActive TEXT DEFAULT 'Y', nUserID INTEGER, nDateTime INTEGER, nOperationTime INTEGER, nUpdateFlag INTEGER,
  nIsUpdated INTEGER, sPlatform TEXT,
  sSpareField1 TEXT, sSpareField2 TEXT, sSpareField3 TEXT, sSpareField4 TEXT, sSpareField5 TEXT,
  nSpareField1 INTEGER, nSpareField2 INTEGER, nSpareField3 INTEGER, nSpareField4 INTEGER, nSpareField5 INTEGER,
  fSpareField1 REAL, fSpareField2 REAL, fSpareField3 REAL, fSpareField4 REAL, fSpareField5 REAL);
CREATE TABLE T_ACCOUNT (_id INTEGER PRIMARY KEY, nShopID INTEGER, nAccountID INTEGER, nAccountType INTEGER, sAccountName TEXT,
  fAccountValue REAL, nDateTime INTEGER, nUserID INTEGER, sText TEXT, nUpdateFlag INTEGER, nIsUpdated INTEGER,
  nOperationTime INTEGER, sPlatform TEXT, nWarehouseID INTEGER, sIsActive TEXT DEFAULT 'Y',
  sSpareField1 TEXT, sSpareField2 TEXT, sSpareField3 TEXT, sSpareField4 TEXT, sSpareField5 TEXT,
  nSpareField1 INTEGER, nSpareField2 INTEGER, nSpareField3 INTEGER, nSpareField4 INTEGER, nSpareField5 INTEGER,
  fSpareField1 REAL, fSpareField2 REAL, fSpareField3 REAL, fSpareField4 REAL, fSpareField5 REAL);
-- The products' pictures (the data page's picture download; the product searches and stock lists join it by product id).
CREATE TABLE t_product_special (_id INTEGER PRIMARY KEY, sDefaultImage TEXT, nOperationTime INTEGER);
-- The order number rules, one row per business type (the order number screens; OrderNoDao).
CREATE TABLE T_ORDERNO (_id INTEGER PRIMARY KEY, sBusinessType TEXT, sBusinessTypeDescription TEXT, sPersonNameShort TEXT,
  nNumber INTEGER, nDateTime INTEGER, sIsActive TEXT DEFAULT 'Y');
INSERT INTO T_ORDERNO (sBusinessType, sBusinessTypeDescription, sPersonNameShort, nNumber) VALUES
  ('100001', '销售', '', 1), ('100015', '销售退货', '', 1), ('100002', '采购', '', 1), ('100016', '采购退货', '', 1);
-- The shop's warehouses (the warehouse list, create and edit screens; WarehouseDao).
CREATE TABLE T_WAREHOUSE (_id INTEGER PRIMARY KEY, sNumber TEXT, sName TEXT, sDescription TEXT, sAddress TEXT,
  sIsDefaultMoveIn TEXT, sIsDefaultMoveOut TEXT, sIsActive TEXT DEFAULT 'Y', sText TEXT, nUserID INTEGER);
-- Stock document lines as the warehouse details screen's save makes them (DefiniteProductList; OrderNoDao.save).
CREATE TABLE T_DEFINITE_PRODUCT_LIST (_id INTEGER PRIMARY KEY, nHeaderID INTEGER, sNumber TEXT, nItemID INTEGER,
  nFlag1 INTEGER, nFlag2 INTEGER, nParentDetailID INTEGER, nPackageID INTEGER, sReason TEXT, sReason2 TEXT, sNote TEXT,
  nWarehouseID INTEGER, fQuantity1 REAL, fQuantity2 REAL, nKind INTEGER, fAmount1 REAL, fAmount2 REAL,
  nPackageProductID INTEGER, nPackageProductNum INTEGER);
-- The held orders: one row per product line of a held order, in the order lines' columns (PendingFullOrderDetail
-- .toOrderTableRows), active until the order is settled or deleted (PromotionManager.deleteOrder; ProductDocDb counts them).
CREATE TABLE T_ORDER (_id INTEGER PRIMARY KEY, nShopID INTEGER, nProductTransacType INTEGER, nStcokDirection INTEGER,
  nBPartnerID INTEGER, nProductID INTEGER, sProductName TEXT, nProductQty INTEGER, fPrice REAL, fAmount REAL,
  nPhysicalInventoryID INTEGER, nUserID INTEGER, sText TEXT, nDateTime INTEGER, nUpdateFlag INTEGER, sBPartnerContact TEXT,
  sBPartnerMobile TEXT, nWarehouseID INTEGER, sOrderNo TEXT, sItemNo TEXT, sRefNo TEXT, sHeaderText TEXT, fStockPrice REAL,
  sItemText TEXT, nIsUpdated INTEGER, nOperationTime INTEGER, sPlatform TEXT, sIsActive TEXT DEFAULT 'Y',
  sSpareField1 TEXT, sSpareField2 TEXT, sSpareField3 TEXT, sSpareField4 TEXT, sSpareField5 TEXT,
  nSpareField1 INTEGER, nSpareField2 INTEGER, nSpareField3 INTEGER, nSpareField4 INTEGER, nSpareField5 INTEGER,
  fSpareField1 REAL, fSpareField2 REAL, fSpareField3 REAL, fSpareField4 REAL, fSpareField5 REAL);
-- The promotions' gift ladders (PromotionManager.loadGiftLadders), cleared by the promotion refresh
-- (PromotionUtils.clearLocalPromotions) and carried by the sync (SyncTableNames).
CREATE TABLE t_promotion_product (_id INTEGER PRIMARY KEY, nShopID INTEGER, nPromotionID INTEGER, nItemType INTEGER,
  fProductBuyQty REAL, fProductGiftQty REAL, nDeletionFlag INTEGER, nUpdateFlag INTEGER, nIsUpdated INTEGER);
