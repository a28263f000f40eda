package com.ixsalia.db.rule;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.AttributePriceRuleSetting;

/** Builds the attribute price rule from what its loader reads. */
public class AttributePriceRuleBuilder {

    public interface Loader {
        int load();
    }

    /** The rule the shop's settings hold. */
    public static class DefaultLoader implements Loader {
        @Override
        public int load() {
            return AppConfiguration.getInstance().getAttributePriceRuleSetting();
        }
    }

    private Loader loader = new DefaultLoader();

    public AttributePriceRuleBuilder setLoader(Loader loader) {
        this.loader = loader;
        return this;
    }

    public AttributePriceRuleSetting build() {
        return new AttributePriceRuleSetting(loader.load());
    }
}
