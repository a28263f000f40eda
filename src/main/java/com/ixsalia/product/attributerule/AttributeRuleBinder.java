/*
 * Wraps one attribute rule entity in BehaviorRelays so UI code can observe and push its name,
 * value, quantity and type ids. Edits to name, quantity and value are written straight back into
 * the same entity instance that was passed in. The constructor seeds every relay from the entity
 * and then subscribes the write-back consumers, so getRule and toString show the latest pushed
 * values.
 */
package com.ixsalia.product.attributerule;

import androidx.annotation.NonNull;

import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.util.helpers.JsonUtils2;

import com.jakewharton.rxrelay2.BehaviorRelay;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 属性规则数据绑定类
 */
public class AttributeRuleBinder {

	public final BehaviorRelay<String> nameSubject = BehaviorRelay.create();

	public final BehaviorRelay<Double> valueSubject = BehaviorRelay.create();

	public final BehaviorRelay<ArrayList<Long>> typeIdsSubject = BehaviorRelay.create();

	public final BehaviorRelay<Long> typeIdSubject = BehaviorRelay.create();

	public final BehaviorRelay<Integer> qtySubject = BehaviorRelay.create();

	private final ProductAttributeRuleEntity rule;

	public AttributeRuleBinder(ProductAttributeRuleEntity rule) {
		this.rule = rule;
		nameSubject.accept(rule.name);
		valueSubject.accept(rule.value);
		ArrayList<Long> typeIds = new ArrayList<>();
		// commodityType holds comma-separated type ids and blank pieces are skipped, so "3,,7"
		// yields [3, 7]; a null field yields an empty list.
		if (null != rule.commodityType) {
			for (String s : rule.commodityType.split(",")) {
				if (s.trim().length() > 0) {
					typeIds.add(Long.parseLong(s));
				}
			}
		}
		typeIdsSubject.accept(typeIds);
		typeIdSubject.accept(rule.typeID);
		qtySubject.accept(rule.qty);
		// Each BehaviorRelay replays its seeded value to a new subscriber at once, so these
		// subscriptions first write the same value back. typeIdsSubject and typeIdSubject get no
		// write-back, so pushing to them leaves the entity unchanged.
		nameSubject.subscribe(new Consumer<String>() {
			@Override
			public void accept(@NonNull String s) throws Exception {
				AttributeRuleBinder.this.rule.name = s;
			}
		});
		qtySubject.subscribe(new Consumer<Integer>() {
			@Override
			public void accept(@NonNull Integer newQty) throws Exception {
				AttributeRuleBinder.this.rule.qty = newQty;
			}
		});
		valueSubject.subscribe(new Consumer<Double>() {
			@Override
			public void accept(@NonNull Double newValue) throws Exception {
				AttributeRuleBinder.this.rule.value = newValue;
			}
		});
	}

	@Override
	public String toString() {
		return JsonUtils2.toJson3(getRule());
	}

	public void setQty(int qty) {
		// Skips accept when qty equals the value from qtySubject.getValue(), so repeating a quantity
		// pushes nothing.
		if (qtySubject.getValue() != qty) {
			qtySubject.accept(qty);
		}
	}

	public ProductAttributeRuleEntity getRule() {
		return rule;
	}
}
