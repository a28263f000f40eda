/*
 * Stores an attribute price rule setting: run writes the setting's value into the shop settings
 * reached through AppConfiguration and returns an empty result as acknowledgement.
 */
package com.ixsalia.product.attributerule;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.db.entity.AttributePriceRuleSetting;

public class AttributeSettingSaver extends UseCase<AttributeSettingSaver.AttributeSettingRequest, AttributeSettingSaver.AttributeSettingResult> {

    @Override
    public AttributeSettingResult run(AttributeSettingRequest request) {
        // A request built with a null setting fails here with a NullPointerException before
        // anything is stored.
        AppConfiguration.ShopSettingsHolder().setAttributePriceRuleSetting(request.setting.getValue());
        return new AttributeSettingResult();
    }

    public static class AttributeSettingRequest implements UseCase.Request {

        private AttributePriceRuleSetting setting;

        public AttributeSettingRequest(AttributePriceRuleSetting setting) {
            this.setting = setting;
        }
    }

    public static class AttributeSettingResult implements UseCase.Response {

    }
}
