/*
 * Reads and writes the single shop record in the T_SHOP table and the JSON blobs stored beside it.
 * Shop data comes in either from a server JSON object (parseShop) or from a database cursor
 * (findShopData) as a ShopData. save writes a ShopData back inside a transaction, merging tax and
 * email keys into existing JSON and then pushing region, currency and cover URL. ShopInfo2 and
 * BindingConfig are kept as JSON text and changed by read-modify-write: parse the stored JSON,
 * change it, write it back to the row whose id is the current shop id. Most methods open their own
 * BaseDb and close it before returning, while findById and getNextId use this DAO's own database.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.db.constants.IndustryConstants;
import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.db.entity.ShopInfo2;
import com.ixsalia.db.schema.BaseDb;
import com.ixsalia.db.schema.BaseTableDao;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.util.StringUtils2;
import com.ixsalia.util.objects.ObjectEquality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDao extends BaseDb {

    /**
     * Primary key of the shop row; the update methods target a row by matching it with "_id = ?".
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.longColumn("_id");
    public static final TableSchema.Column<String> SHOP_NAME = TableSchema.Column.stringColumn("sShopName");
    public static final TableSchema.Column<String> SHOP_CONTACT = TableSchema.Column.stringColumn("sShopContact");
    public static final TableSchema.Column<String> SHOP_PASSWORD = TableSchema.Column.stringColumn("sShopPassword");
    public static final TableSchema.Column<Long> SHOP_INDUSTRY = TableSchema.Column.longColumn("nShopIndustry");
    public static final TableSchema.Column<Long> SHOP_CURRENCY = TableSchema.Column.longColumn("nShopCurrency");
    public static final TableSchema.Column<String> SHOP_ADDRESS = TableSchema.Column.stringColumn("sShopAddress");
    /**
     * save writes ShopData.cuisine into both this column and SHOP_INDUSTRY, so the two stay equal
     * after a save.
     */
    public static final TableSchema.Column<Long> SHOP_TYPE = TableSchema.Column.longColumn("nShopType");
    /**
     * Holds ShopData.type as text; findShopData keeps a stored value only if StatusValidator
     * accepts it, otherwise the record gets 0.
     */
    public static final TableSchema.Column<Long> SHOP_STATUS = TableSchema.Column.longColumn("nShopStatus");
    public static final TableSchema.Column<String> SHOP_DESCRIPTION = TableSchema.Column.stringColumn("sShopDescription");
    public static final TableSchema.Column<String> TEXT = TableSchema.Column.stringColumn("sText");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.longColumn("nUpdateFlag");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.longColumn("nShopID");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.longColumn("nUserID");
    public static final TableSchema.Column<Long> DB_TEMPLATE_ID = TableSchema.Column.longColumn("nDbTemplateID");
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.longColumn("nIsUpdated");
    public static final TableSchema.Column<Long> OPERATION_TIME = TableSchema.Column.longColumn("nOperationTime");
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.stringColumn("sPlatform");
    /**
     * Holds a JSON object; save merges the ROCNO, GSTNO and email keys into it and keeps any other
     * keys already there.
     */
    public static final TableSchema.Column<String> SPARE_FIELD1 = TableSchema.Column.stringColumn("sSpareField1");
    /**
     * Holds ShopInfo2 JSON, written by saveShopInfo and updateCoverFigureUrl.
     */
    public static final TableSchema.Column<String> SPARE_FIELD2 = TableSchema.Column.stringColumn("sSpareField2");
    public static final TableSchema.Column<String> SPARE_FIELD3 = TableSchema.Column.stringColumn("sSpareField3");
    public static final TableSchema.Column<String> SPARE_FIELD4 = TableSchema.Column.stringColumn("sSpareField4");
    public static final TableSchema.Column<String> SPARE_FIELD5 = TableSchema.Column.stringColumn("sSpareField5");
    public static final TableSchema.Column<Long> NUMBER_SPARE_FIELD1 = TableSchema.Column.longColumn("nSpareField1");
    public static final TableSchema.Column<Long> NUMBER_SPARE_FIELD2 = TableSchema.Column.longColumn("nSpareField2");
    public static final TableSchema.Column<Long> NUMBER_SPARE_FIELD3 = TableSchema.Column.longColumn("nSpareField3");
    public static final TableSchema.Column<Long> NUMBER_SPARE_FIELD4 = TableSchema.Column.longColumn("nSpareField4");
    public static final TableSchema.Column<Long> NUMBER_SPARE_FIELD5 = TableSchema.Column.longColumn("nSpareField5");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD1 = TableSchema.Column.doubleColumn("fSpareField1");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD2 = TableSchema.Column.doubleColumn("fSpareField2");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD3 = TableSchema.Column.doubleColumn("fSpareField3");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD4 = TableSchema.Column.doubleColumn("fSpareField4");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD5 = TableSchema.Column.doubleColumn("fSpareField5");

    /**
     * Schema handed to ShopTable, in declaration order; adding a column needs both a constant
     * above and an entry in this list.
     */
    public static final Collection<TableSchema.Column> COLUMNS;
    static {
        ArrayList<TableSchema.Column> list = new ArrayList<>();
        list.add(ID);
        list.add(SHOP_NAME);
        list.add(SHOP_CONTACT);
        list.add(SHOP_PASSWORD);
        list.add(SHOP_INDUSTRY);
        list.add(SHOP_CURRENCY);
        list.add(SHOP_ADDRESS);
        list.add(SHOP_TYPE);
        list.add(SHOP_STATUS);
        list.add(SHOP_DESCRIPTION);
        list.add(TEXT);
        list.add(UPDATE_FLAG);
        list.add(SHOP_ID);
        list.add(USER_ID);
        list.add(DB_TEMPLATE_ID);
        list.add(IS_UPDATED);
        list.add(OPERATION_TIME);
        list.add(PLATFORM);
        list.add(SPARE_FIELD1);
        list.add(SPARE_FIELD2);
        list.add(SPARE_FIELD3);
        list.add(SPARE_FIELD4);
        list.add(SPARE_FIELD5);
        list.add(NUMBER_SPARE_FIELD1);
        list.add(NUMBER_SPARE_FIELD2);
        list.add(NUMBER_SPARE_FIELD3);
        list.add(NUMBER_SPARE_FIELD4);
        list.add(NUMBER_SPARE_FIELD5);
        list.add(DOUBLE_SPARE_FIELD1);
        list.add(DOUBLE_SPARE_FIELD2);
        list.add(DOUBLE_SPARE_FIELD3);
        list.add(DOUBLE_SPARE_FIELD4);
        list.add(DOUBLE_SPARE_FIELD5);
        // Wrapped unmodifiable so code outside the class cannot change the schema shared by every
        // ShopTable.
        COLUMNS = Collections.unmodifiableCollection(list);
    }

    /**
     * Used to open fresh BaseDb, BaseTableDao and PreferenceManager2 instances, and to read the
     * industry display flag from resources.
     */
    Context context;

    /**
     * Binds the name T_SHOP to COLUMNS; findById fills one from a cursor so callers read stored
     * values through getField.
     */
    public static class ShopTable extends TableSchema.TableDef {

        public ShopTable() { super("T_SHOP", COLUMNS); }
    }

    public static class StatusValidator {
        /**
         * Whether the shop status is one of the known values (1 or 2).
         */
        public static boolean isValidStatus(int status) {
            return  status == 1
                    || status == 2;
        }
    }

    /**
     * In-memory shop record passed between parseShop, findShopData and save. Its type field
     * carries the value stored in nShopStatus, and cuisine starts as "" so a fresh instance never
     * has a null cuisine.
     */
    public static class ShopData {

        public Long id;
        public String name;
        public String cuisine = "";
        public int type;
        public String contact;
        public String address;
        /**
         * email, rocNo and gstNo may be null; save writes a key only for non-null values, so null
         * leaves the stored value as it was.
         */
        @Nullable
        public String email;
        @Nullable
        public String rocNo;
        @Nullable
        public String gstNo;
        public String country;
        public String city;
        public String area;
        public String currency;
        public String coverFigureUrl;

        /**
         * Compares every field, including currency, using null-aware helpers, so two records that
         * are both null in a field count as equal in it.
         */
        @Override public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof ShopData)) {
                return false;
            }
            ShopData that = (ShopData) o;
            if (!ObjectEquality.areEqual(this.id, that.id)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.name, that.name)) {
                return false;
            }
            if (this.type != that.type) {
                return false;
            }
            if (!StringUtils2.isEqual(this.cuisine, that.cuisine)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.contact, that.contact)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.address, that.address)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.email, that.email)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.rocNo, that.rocNo)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.gstNo, that.gstNo)) {
                return false;
            }

            if (!StringUtils2.isEqual(this.country, that.country)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.city, that.city)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.area, that.area)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.currency, that.currency)) {
                return false;
            }
            if (!StringUtils2.isEqual(this.coverFigureUrl, that.coverFigureUrl)) {
                return false;
            }
            return true;
        }

        /**
         * Folds in the same fields as equals except currency, which keeps it consistent with
         * equals. Worked start: 17 with a null id gives 31 * 17 + 0 = 527 before name is added.
         */
        @Override public int hashCode() {
            int hash = 17;
            hash = 31 * hash + ((this.id == null) ? 0 : this.id.hashCode());
            hash = 31 * hash + ((this.name == null) ? 0 : this.name.hashCode());
            hash = 31 * hash + this.type;
            hash = 31 * hash + ((this.contact == null) ? 0 : this.contact.hashCode());
            hash = 31 * hash + ((this.cuisine == null) ? 0 : this.cuisine.hashCode());
            hash = 31 * hash + ((this.address == null) ? 0 : this.address.hashCode());
            hash = 31 * hash + ((this.email == null) ? 0 : this.email.hashCode());
            hash = 31 * hash + ((this.rocNo == null) ? 0 : this.rocNo.hashCode());
            hash = 31 * hash + ((this.gstNo == null) ? 0 : this.gstNo.hashCode());
            hash = 31 * hash + ((this.country == null) ? 0 : this.country.hashCode());
            hash = 31 * hash + ((this.city == null) ? 0 : this.city.hashCode());
            hash = 31 * hash + ((this.area == null) ? 0 : this.area.hashCode());
            hash = 31 * hash + ((this.coverFigureUrl == null) ? 0 : this.coverFigureUrl.hashCode());

            return hash;
        }
    }

    /**
     * Passing the context to BaseDb gives this DAO the database that findById and getNextId query
     * directly.
     */
    public ShopDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Takes the id from the separate string argument rather than the JSON. A non-numeric id, or
     * any missing required key, throws, and the catch returns null rather than a half-filled
     * record. email, rocNo, gstNo and currency are not read and stay null.
     */
    public ShopData parseShop(JSONObject shopJson, String shop_id){
        ShopData shopData = new ShopData();
        try {
            shopData.id = Long.valueOf(shop_id);
            shopData.name = shopJson.getString("shop_name");
            shopData.type = shopJson.getInt("shop_type");
            shopData.contact = shopJson.getString("contact");
            // Cuisine is read from the key "cursine" exactly as spelled here; a payload without
            // that key makes the whole parse return null.
            shopData.cuisine = shopJson.getString("cursine");
            shopData.address = shopJson.getString("address");
            shopData.country = shopJson.getString("country");
            shopData.city= shopJson.getString("city");
            shopData.area= shopJson.getString("area");
            // parseCoverFigureUrl does not throw on a missing key, so the cover URL alone never
            // makes the parse fail.
            shopData.coverFigureUrl = parseCoverFigureUrl(shopJson);
        }catch (Exception e){
            shopData = null;
        }
        return shopData;
    }

    /**
     * Looks the row up by _id, with the id bound as its decimal text. It returns a ShopTable
     * filled from the first row, or null when no row matches.
     */
    @Nullable
    public ShopTable findById(long id) {
        Cursor cursor = null;

        try {
            cursor = getDatabase().rawQuery("SELECT * FROM T_SHOP WHERE _id = ?", new String[] { "" + id });
        }
        catch(Exception ex) { ex.printStackTrace(); }

        ShopTable shopTableDef = null;
        if(cursor.moveToFirst()) {
            shopTableDef = new ShopTable();
            TableSchema.fillFromCursor(cursor, shopTableDef);
        }
        cursor.close();

        return shopTableDef;
    }

    /**
     * Accepts either the snake_case or the camelCase key. When both are present the snake_case one
     * wins, and when neither is present the result is "".
     */
    public String parseCoverFigureUrl(JSONObject shopJosn){
        if(shopJosn.has("cover_figure_url")){
            return shopJosn.optString("cover_figure_url","");
        }else if(shopJosn.has("coverFigureUrl")){
            return shopJosn.optString("coverFigureUrl","");
        }
        return "";
    }

    /**
     * Builds a ShopInfo2 from the weshopInfoJson column, then overlays name, contact and address
     * from their own columns, so those columns take precedence over the JSON copy. Returns null
     * when the query has no row. Returns an empty ShopInfo2, without the overlay, when the JSON is
     * empty or cannot be parsed.
     */
    public ShopInfo2 loadShopInfo(){
        BaseDb shopDb = null;
        try {
            shopDb = new BaseDb(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ShopInfo2 shopInfo = null;
        Cursor cursor = shopDb.queryWeshopInfo();
        if (cursor.moveToFirst()) {
            String weshopInfoString = cursor.getString(cursor.getColumnIndex("weshopInfoJson"));
            if (TextUtils.isEmpty(weshopInfoString)) {
                shopInfo = new ShopInfo2();
            } else {
                try {
                    shopInfo = ShopInfo2.fromJson(new JSONObject(weshopInfoString));
                    shopInfo.setShopName(cursor.getString(cursor.getColumnIndex("sShopName")));
                    shopInfo.setShopContact(cursor.getString(cursor.getColumnIndex("sShopContact")));
                    shopInfo.setShopAddress(cursor.getString(cursor.getColumnIndex("sShopAddress")));
                } catch (JSONException e) {
                    shopInfo = new ShopInfo2();
                    cursor.close();
                    shopDb.close();
                }
            }
        }
        cursor.close();
        shopDb.close();
        return shopInfo;
    }

    /**
     * Read-modify-write of the cover URL: parse the stored ShopInfo2 JSON, replace the URL, and
     * write the whole object to sSpareField2 of the row with id getShopId(). Returns false without
     * writing when there is no row, the JSON is empty or parsing fails; otherwise it returns what
     * update reports.
     */
    public boolean updateCoverFigureUrl(String url){
        BaseDb shopDb= new BaseDb(context);
        boolean result = false;

        Cursor cursor = shopDb.queryWeshopInfo();
        if (cursor.moveToFirst()) {
            String weshopInfoString = cursor.getString(cursor.getColumnIndex("weshopInfoJson"));
            if (TextUtils.isEmpty(weshopInfoString)) {
                new ShopInfo2();
            } else {
                try {
                    ShopInfo2 shopInfo = ShopInfo2.fromJson(new JSONObject(weshopInfoString));
                    shopInfo.setCoverFigureUrl(url);
                    // The full object is rewritten, so every other ShopInfo2 field is kept as
                    // parsed.
                    shopDb.putValue("sSpareField2",shopInfo.toJson().toString());
                    shopDb.setWhere("_id = ?",new String[]{getShopId()});
                    result = shopDb.update();
                } catch (JSONException e) {
                    new ShopInfo2();
                }
            }
        }

        cursor.close();
        shopDb.close();
        return result;
    }

    /**
     * Try-with-resources closes the cursor and then the BaseDb even when reading throws. The
     * result is null when there is no row, the JSON is empty or it cannot be parsed.
     */
    public BindingConfig loadWeshopInfo(){
        BindingConfig bindingConfig = null;
        try (BaseDb shopDb = new BaseDb(context);
             Cursor cursor = shopDb.queryWeshop()) {
            if (cursor != null && cursor.moveToFirst()) {
                String weshopInfoJson = cursor.getString(cursor.getColumnIndex("weshopJson"));
                if (!TextUtils.isEmpty(weshopInfoJson)) {
                    try {
                        bindingConfig = BindingConfig.fromJson(new JSONObject(weshopInfoJson));
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bindingConfig;
    }

    /** The id after the highest shop row's id (1 for none): the id a new shop record takes. */
    public long getNextId() {
        // An aggregate without GROUP BY yields one row, and the cursor is closed as the method
        // returns. Example: ids 3 and 7 give max 7, so the next id is 8.
        try (Cursor c = getDatabase().rawQuery("select max(_id) from T_SHOP", null)) {
            return c.moveToFirst() ? c.getLong(0) + 1 : 1;
        }
    }

    /**
     * Assembles the shop record from the first queryShop row, plus currency from app settings, the
     * cover URL from loadShopInfo, and email, ROCNO and GSTNO from the shopJson column. Returns
     * null when the query yields no row.
     */
    public ShopData findShopData() {
        BaseDb shopDb = null;
        try {
            shopDb = new BaseDb(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ShopData shopData = null;

        Cursor cursor = shopDb.queryShop();
        if(cursor.moveToFirst()) {
            shopData = new ShopData();
            shopData.id = cursor.getLong(cursor.getColumnIndex("_id"));
            shopData.name = cursor.getString(cursor.getColumnIndex("sShopName"));
            String type = cursor.getString(cursor.getColumnIndex("nShopType"));
            String status = cursor.getString(cursor.getColumnIndex("nShopStatus"));
            String contact = cursor.getString(cursor.getColumnIndex("sShopContact"));
            // Currency comes from the shared settings holder, not the table; save writes a
            // non-blank currency back there.
            String currency = AppConfiguration.ShopSettingsHolder().getCurrency();
            // cuisine is read from nShopType, the column save writes cuisine into. Without
            // industry display the raw text is kept. With it, only a value accepted by
            // IndustryConstants.isValidIndustry survives, and anything else, including non-numeric
            // text, becomes "0".
            if (!context.getResources().getBoolean(R.bool.is_ShowingIndustry)) {
                if (!TextUtils.isEmpty(type)) {
                    shopData.cuisine = type;
                }else {
                    shopData.cuisine = "0";
                }
            }else {
                // Example: "5" parses to 5 and is kept only if isValidIndustry(5) holds. "abc"
                // logs the parse error and stays 0, giving "0".
                int value = 0;
                if (!TextUtils.isEmpty(type)) {
                    try {
                        value = Integer.parseInt(type);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (IndustryConstants.isValidIndustry(value)) {
                    shopData.cuisine = "" + value;
                } else {
                    shopData.cuisine = "0";
                }
            }
            // Example: "2" is kept as 2, while "7" fails StatusValidator and becomes 0. Unlike the
            // industry branch, non-numeric text is not caught here, so the NumberFormatException
            // leaves the method.
            int statusValue = 0;
            if (!TextUtils.isEmpty(status)) {
                int value = Integer.parseInt(status);
                if (StatusValidator.isValidStatus(value)) {
                    statusValue = value;
                }
            }
            // The status lands in ShopData.type, the field that save writes back into nShopStatus.
            shopData.type = statusValue;
            shopData.contact = contact;
            shopData.currency = currency;
            shopData.address = cursor.getString(cursor.getColumnIndex("sShopAddress"));

            shopData.country = cursor.getString(cursor.getColumnIndex("sProvince"));
            shopData.city = cursor.getString(cursor.getColumnIndex("sCity"));
            shopData.area = cursor.getString(cursor.getColumnIndex("sDistrict"));

            // A second ShopDao is used so that loadShopInfo opens and closes its own BaseDb while
            // this cursor stays open.
            ShopDao shopDao = new ShopDao(context);
            shopData.coverFigureUrl = shopDao.loadShopInfo().getCoverFigureUrl();


            // 获取扩展字段的值
            String shopJsonValue = cursor.getString(cursor.getColumnIndex("shopJson"));

            // Only keys that are present are copied, so absent ones stay null. A parse failure is
            // logged and leaves these three fields null, but the rest of the record is still
            // returned.
            if (!TextUtils.isEmpty(shopJsonValue)) {
                try {
                    JSONObject shopJson = new JSONObject(shopJsonValue);
                    if (shopJson.has("email")) {
                        shopData.email = shopJson.getString("email");
                    }
                    if (shopJson.has("ROCNO")) {
                        shopData.rocNo = shopJson.getString("ROCNO");
                    }
                    if (shopJson.has("GSTNO")) {
                        shopData.gstNo = shopJson.getString("GSTNO");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        shopDb.close();

        return shopData;
    }


    /**
     * Updates the existing row whose _id is shopData.id; it never inserts. The order is: read the
     * old row, set the columns, update, update the region, store the currency, mark the
     * transaction successful, and finally write the cover URL. Any exception makes the result
     * false and leaves the transaction unmarked, so endTransaction rolls back.
     */
    public boolean save(@NonNull ShopData shopData){
        boolean result = false;

        BaseDb shopDb;
        shopDb = new BaseDb(context);

        BaseTableDao baseTableDao = new BaseTableDao(context);

        // A failure to begin is only logged; the finally block still calls endTransaction.
        try {
            shopDb.getDatabase().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The old row is read before any write so that its sSpareField1 JSON can be merged. A
            // null id throws when unboxed here, and the catch turns that into false.
            ShopTable oldShopTableDef = findById(shopData.id);

            shopDb.putValue(SHOP_NAME.getName(), shopData.name);
            shopDb.putValue(SHOP_INDUSTRY.getName(), shopData.cuisine);
            shopDb.putValue(SHOP_TYPE.getName(), shopData.cuisine);
            shopDb.putValue(SHOP_ADDRESS.getName(), shopData.address);
            shopDb.putValue(SHOP_STATUS.getName(), "" + shopData.type);
            shopDb.putValue(SHOP_CONTACT.getName(), shopData.contact);

            String spareField1;
            // Starts from a fresh object when there is no row or the stored JSON is empty,
            // otherwise from the stored JSON. Example: stored {"ROCNO":"A","x":1} with email "e"
            // gives {"ROCNO":"A","x":1,"email":"e"}. Stored text that is not JSON throws, and save
            // then returns false.
            if(oldShopTableDef == null || TextUtils.isEmpty(oldShopTableDef.getField(SPARE_FIELD1).getValue())) {
                // sSpareField1
                JSONObject shopJsonObj = new JSONObject();
                if (shopData.rocNo != null) {
                    shopJsonObj.put("ROCNO", shopData.rocNo);
                }
                if (shopData.gstNo != null) {
                    shopJsonObj.put("GSTNO", shopData.gstNo);
                }
                if (shopData.email != null) {
                    shopJsonObj.put("email", shopData.email);
                }
                spareField1 = shopJsonObj.toString();
            }else {
                String oldSpareField1 = oldShopTableDef.getField(SPARE_FIELD1).getValue();
                JSONObject shopJsonObj = new JSONObject(oldSpareField1);
                if (shopData.rocNo != null) {
                    shopJsonObj.put("ROCNO", shopData.rocNo);
                }
                if (shopData.gstNo != null) {
                    shopJsonObj.put("GSTNO", shopData.gstNo);
                }
                if (shopData.email != null) {
                    shopJsonObj.put("email", shopData.email);
                }
                spareField1 = shopJsonObj.toString();
            }

            shopDb.putValue(SPARE_FIELD1.getName(), spareField1);

            shopDb.setWhere("_id = ?", new String[] { "" + shopData.id });

            result = shopDb.update();
            // The region is written only after the main update succeeded and at least one of area,
            // country or city is non-null; its result then becomes save's result.
            if (shopData.area!=null || shopData.country!=null || shopData.city!=null){
                if (result) {
                    result = baseTableDao.updateShopRegion(shopData.name, shopData.country, shopData.city, shopData.area);
                }
            }
            // Marking success is what lets endTransaction commit. Currency is stored only on this
            // path, so a failed save leaves the settings unchanged.
            if (result) {
                if (!StringUtils2.isBlank(shopData.currency)) {
                    AppConfiguration.ShopSettingsHolder().setCurrency(shopData.currency);
                }
                shopDb.getDatabase().setTransactionSuccessful();
            }

            // Reached whenever nothing above threw, whatever result is. It opens its own BaseDb,
            // and its return value does not change save's result.
            updateCoverFigureUrl(shopData.coverFigureUrl);

        } catch (Exception e) {
            result = false;
        } finally {
            try {
                // Commits if setTransactionSuccessful was called, otherwise rolls back all of the
                // puts above.
                shopDb.getDatabase().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        baseTableDao.close();
        shopDb.close();

        return result;
    }

    /**
     * 保存微店设置相关信息
     */
    public boolean saveWeshopConfig(BindingConfig bindingConfig, boolean remote) {
        BaseDb shopDb = null;
        try {
            shopDb = new BaseDb(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject shopJson = null;

        boolean result = false;

        Cursor cursor = shopDb.queryWeshop();

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                String shopJsonValue = cursor.getString(cursor.getColumnIndex("weshopJson"));

                if (!TextUtils.isEmpty(shopJsonValue)) {
                    try {
                        shopJson = new JSONObject(shopJsonValue);
                        JSONObject jsonObj = bindingConfig.toJson();
                        // names() yields null for a config with no keys, in which case the stored
                        // JSON is written back unchanged.
                        JSONArray keys = jsonObj.names();
                        if (keys != null) {
                            for (int i = 0; i < keys.length(); i++) {
                                String field = keys.getString(i);
                                shopJson.put(field, jsonObj.get(field));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }

        try {
            // sSpareField1
            if (shopJson == null) {
                shopJson = bindingConfig.toJson();
            }
            shopDb.putValue("sSpareField1", shopJson.toString());
            PreferenceManager2 preferenceManager = new PreferenceManager2(context);
            String shopId = preferenceManager.getShopId();
            preferenceManager.close();
            shopDb.setWhere("_id = ?", new String[]{shopId});
            // remote selects update() over updateLocal(); both target the same row and column.
            result = remote ? shopDb.update() : shopDb.updateLocal();
        } catch (Exception e) {
        }

        shopDb.close();
        return result;
    }

    /**
     * 保存微店相关信息
     */
    public boolean saveShopInfo(ShopInfo2 shopInfo) {
        BaseDb shopDb = null;
        try {
            shopDb = new BaseDb(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean result = false;

        try {
            JSONObject shopJson = shopInfo.toJson();
            if (!TextUtils.isEmpty(shopJson.toString())) {
                shopDb.putValue("sSpareField2", shopJson.toString());
            }
            if (!TextUtils.isEmpty(shopInfo.getShopName())) {
                shopDb.putValue("sShopName", shopInfo.getShopName());
            }
            if (!TextUtils.isEmpty(shopInfo.getShopContact())) {
                shopDb.putValue("sShopContact", shopInfo.getShopContact());
            }
            if (!TextUtils.isEmpty(shopInfo.getShopAddress())) {
                shopDb.putValue("sShopAddress", shopInfo.getShopAddress());
            }
            PreferenceManager2 preferenceManager = new PreferenceManager2(context);
            String shopId = preferenceManager.getShopId();
            preferenceManager.close();
            shopDb.setWhere("_id = ?", new String[]{shopId});
            // The result is whatever update reports for the row matched by the current shop id.
            result = shopDb.update();
        } catch (Exception e) {
        }

        shopDb.close();
        return result;
    }

}
