package com.ixsalia.db.usecase;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.db.entity.AttributePriceRuleSetting;

/** The shop's rule for combining a product's attribute prices, as the shop's settings hold it. */
public class GetAttributeSettingUseCase extends UseCase<GetAttributeSettingUseCase.RequestValues, GetAttributeSettingUseCase.ResponseValue> {

    public static class RequestValues implements UseCase.Request {
    }

    public static class ResponseValue implements UseCase.Response {
        private final AttributePriceRuleSetting setting;

        public ResponseValue(AttributePriceRuleSetting setting) {
            this.setting = setting;
        }

        public AttributePriceRuleSetting getSetting() { return setting; }
        public AttributePriceRuleSetting getShop() { return setting; }
    }

    @Override
    public ResponseValue run(RequestValues request) {
        return new ResponseValue(new AttributePriceRuleSetting(AppConfiguration.getInstance().getAttributePriceRuleSetting()));
    }

    /** Reads the setting now, on the calling thread. */
    public ResponseValue execute(RequestValues request) {
        return run(request);
    }
}
