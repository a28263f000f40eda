package com.ixsalia.db.product;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.ShopEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/** Gives the shop's attribute price rule, as the shop's settings hold it when asked. */
public class ShopProvider {

    /** Which shop: the signed-in one. */
    public static class ProviderKey {
    }

    /** The shop's settings as they are stored. */
    public static class DefaultOption {
    }

    public ShopHolder create(ProviderKey key) {
        return new ShopHolder(new ShopEntity(AppConfiguration.getInstance().getAttributePriceRuleSetting()));
    }

    public ShopHolder withOption(DefaultOption option) {
        return create(new ProviderKey());
    }

    public static class ShopHolder {
        private final ShopEntity shop;

        ShopHolder(ShopEntity shop) {
            this.shop = shop;
        }

        public ShopEntity getShop() { return shop; }
        public AttributePriceRuleSetting getSetting() { return shop; }
        public AttributePriceRuleSetting build() { return shop; }

        /** The holder mapped, as a stream of one value. */
        public <R> Observable<R> map(Function<ShopHolder, R> mapper) {
            return Observable.just(this).map(mapper);
        }
    }
}
