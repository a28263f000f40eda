/*
 * Builds the promotion list that includes member-rank discounts. It reads the stored promotions
 * from ChargeDetailDb. When the shop settings enable promotions, it adds one generated promotion
 * for each member rank whose discount is not 100. Ranks come from a server request when the saved
 * shop type is 1, and from the local MemberRankDao otherwise. Each database helper is opened,
 * queried and closed inside one method, so no connection is held between calls. Promotion history
 * is not kept here and always comes back empty.
 */
package com.ixsalia.promotion.datasource;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.db.util.DayBoundsUtil;
import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.promotion.entity.PeopleTypeEntity;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity2;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.datasource2.PromotionDataSource;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberPromotionDataSource implements PromotionDataSource {

    /**
     * Used to open each database helper and to read resources and strings for the discount labels.
     */
    private Context context;

    public MemberPromotionDataSource(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<ProductPromotionEntity2> getPromotionHistory(long productId, long promotionId) {
        // 总是返回一个空列表
        return new ArrayList<>();
    }

    @Override
    public boolean isCloud() {
        // A new helper is opened and closed on every call, so the flag is re-read from the
        // database each time.
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        boolean isCloud = chargeDetailDb.isCloudEnabled();
        chargeDetailDb.close();
        return isCloud;
    }

    @Override
    public ArrayList<PromotionEntity> getPromotions() {
        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(context);
        // 查询优惠列表
        ArrayList<PromotionEntity> promotions = chargeDetailDb.queryPromotionList(true);
        chargeDetailDb.close();

        // Without this shop setting only the stored promotions are returned, with no member-rank
        // entries added.
        if (AppConfiguration.getShopSettingsHolder().isPromotionEnabled()) {
            // 根据shopType查询会员等级数据
            List<MemberRank> memberRanks;
            // Shop type 1 calls loadMemberRanks, which waits for the HTTP reply before returning.
            // Any other type reads the local rank table.
            if (RootApplication.getPreferenceManager().getShopType() == 1) {
                memberRanks = loadMemberRanks();
            } else {
                MemberRankDao memberRankDao = new MemberRankDao(context);
                memberRanks = memberRankDao.queryMemberRanks();
                memberRankDao.close();
            }

            for (MemberRank memberRank : memberRanks) {
                // 折扣率100%时不当做优惠出现在列表里
                if (memberRank.getRankDiscount() == 100) {
                    continue;
                }
                String discountTag = formatDiscountLabel(memberRank);
                // 打包
                PromotionEntity promotion = DayBoundsUtil.createPromotion(memberRank.getRankName() + discountTag, context, 1);
                // The rank's id and name become the people type, which ties the generated
                // promotion to that rank.
                promotion.setPeopleTypeEntity(new PeopleTypeEntity(memberRank.getId(), memberRank.getRankName()));
                // The raw rank discount is stored, for example 85, not the converted number shown
                // in the label.
                promotion.setDiscount(memberRank.getRankDiscount());
                promotions.add(promotion);
            }
        }

        return promotions;
    }

    /**
     * The resource flag picks one of two forms of the same stored discount. With rankDiscount 85,
     * a set flag gives 100 - 85 = 15, so the label is "15%". An unset flag gives 85 / 10.0 = 8.5,
     * followed by the member_discount_unit string. Both numbers pass through trimTrailingZeros
     * first.
     */
    @NonNull
    private String formatDiscountLabel(MemberRank memberRank) {
        String discountTag;

        // 从不同国家的语言进行折扣的展示
        if (context.getResources().getBoolean(R.bool.is_DiscountConvertion)) {
            discountTag = NumberFormatter.instance.trimTrailingZeros(100.0 - memberRank.getRankDiscount()) + "%";
        } else {
            discountTag = NumberFormatter.instance.trimTrailingZeros(memberRank.getRankDiscount() / 10.0) + context.getString(R.string.member_discount_unit);
        }
        return discountTag;
    }

    /**
     * Posts the saved shop id as the shopid form field to the checkBpartner URL and parses the
     * reply into ranks. The three fixed cards come first, with levels 0, 1 and 2. Their ids are
     * built by appending 26001, 26002 or 26003 to the shop id text, so shop id 42 gives 4226001.
     * Levels from sMoreMemberLevels follow them. An empty reply gives an empty list. An exception
     * while parsing stops loading but keeps the ranks already added.
     */
    private List<MemberRank> loadMemberRanks() {
        List<MemberRank> memberRanks = new ArrayList<>();
        String shopId = RootApplication.getPreferenceManager().getShopId();
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", shopId);
        String result = HttpUtil.postForm(
                ServerUrls.instance.checkBpartner(),
                RootApplication.getInstance().getApplicationContext(),
                params
        );
        if (!TextUtils.isEmpty(result)) {
            try {
                HashMap<String, Object> resultMap = JsonUtils.parseJsonObject(result);
                // String.valueOf turns the map value back into text so JSONObject can parse it
                // again. A missing key becomes the text null, which does not parse as an object,
                // so loading ends in the catch.
                JSONObject sSilverCard = new JSONObject(String.valueOf(resultMap.get("sSilverCard")));
                memberRanks.add(new MemberRank(Long.parseLong(RootApplication.getPreferenceManager().getShopId() + "26001"),
                        0,
                        sSilverCard.getDouble("start_amount"),
                        sSilverCard.getDouble("discount"),
                        sSilverCard.getString("name"),
                        1.0, 0));
                JSONObject sGoldCard = new JSONObject(String.valueOf(resultMap.get("sGoldCard")));
                memberRanks.add(new MemberRank(Long.parseLong(RootApplication.getPreferenceManager().getShopId() + "26002"),
                        1,
                        sGoldCard.getDouble("start_amount"),
                        sGoldCard.getDouble("discount"),
                        sGoldCard.getString("name"),
                        1.0, 0));
                JSONObject sDiamondCard = new JSONObject(String.valueOf(resultMap.get("sDiamondCard")));
                memberRanks.add(new MemberRank(Long.parseLong(RootApplication.getPreferenceManager().getShopId() + "26003"),
                        2,
                        sDiamondCard.getDouble("start_amount"),
                        sDiamondCard.getDouble("discount"),
                        sDiamondCard.getString("name"),
                        1.0, 0));

                String sMoreMemberLevels = String.valueOf(resultMap.get("sMoreMemberLevels"));
                // A missing key yields the text null here too; it passes this check but fails in
                // the JSONArray constructor, so only a real array adds ranks.
                if (!TextUtils.isEmpty(sMoreMemberLevels)) {
                    JSONArray sMoreMemberLevelsArray = new JSONArray(sMoreMemberLevels);
                    JSONObject tmpObj;
                    Integer tmpId;
                    String tmpName;
                    Double tmpStartAmount;
                    Double tmpDiscount;
                    for (int i = 0; i < sMoreMemberLevelsArray.length(); i++) {
                        tmpObj = sMoreMemberLevelsArray.optJSONObject(i);
                        tmpId = tmpObj.optInt("id");
                        tmpName = tmpObj.optString("name");
                        tmpStartAmount = tmpObj.optDouble("start_amount");
                        tmpDiscount = tmpObj.optDouble("discount");
                        // Each extra level uses its server id both as id and as level. The opt
                        // getters fill missing fields with 0, empty text or NaN instead of
                        // throwing.
                        memberRanks.add(new MemberRank(tmpId.intValue(), tmpId.intValue(), tmpStartAmount.doubleValue(), tmpDiscount.doubleValue(), tmpName));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memberRanks;
    }
}
