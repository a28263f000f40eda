package com.ixsalia.product.attributerule;

import androidx.annotation.NonNull;

import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.util.helpers.JsonUtils2;

import g.e.b.b;
import h.b.g0.g_2;

import java.util.ArrayList;

/**
 * 属性规则数据绑定类
 */
public class AttributeRuleBinder {

	public final b<String> nameSubject = b.m();

	public final b<Double> valueSubject = b.m();

	public final b<ArrayList<Long>> typeIdsSubject = b.m();

	public final b<Long> typeIdSubject = b.m();

	public final b<Integer> qtySubject = b.m();

	private final ProductAttributeRuleEntity rule;

	/**
	 * Edits go straight into the given entity, so the caller's rule object itself is changed.
	 */
	public AttributeRuleBinder(ProductAttributeRuleEntity rule) {
		this.rule = rule;
		nameSubject.accept(rule.name);
		valueSubject.accept(rule.value);
		ArrayList<Long> typeIds = new ArrayList<>();
		if (null != rule.commodityType) {
			// commodityType is a comma-separated id list; blank entries are skipped, and other
			// entries are parsed as written, so a space or non-digit throws NumberFormatException.
			for (String s : rule.commodityType.split(",")) {
				if (s.trim().length() > 0) {
					typeIds.add(Long.parseLong(s));
				}
			}
		}
		typeIdsSubject.accept(typeIds);
		typeIdSubject.accept(rule.typeID);
		qtySubject.accept(rule.qty);
		// Each callback writes the received value back into the wrapped rule.
		nameSubject.b(new g_2<String>() {
			@Override
			public void accept(@NonNull String s) throws Exception {
				AttributeRuleBinder.this.rule.name = s;
			}
		});
		qtySubject.b(new g_2<Integer>() {
			@Override
			public void accept(@NonNull Integer newQty) throws Exception {
				AttributeRuleBinder.this.rule.qty = newQty;
			}
		});
		valueSubject.b(new g_2<Double>() {
			@Override
			public void accept(@NonNull Double newValue) throws Exception {
				AttributeRuleBinder.this.rule.value = newValue;
			}
		});
	}

	@Override
	public String toString() {
		// Serializes the rule, including edits written back by the callbacks.
		return JsonUtils2.toJson3(getRule());
	}

	public void setQty(int qty) {
		// Skips accept when qty equals the value from qtySubject.l(), so repeating a quantity
		// pushes nothing.
		if (qtySubject.l() != qty) {
			qtySubject.accept(qty);
		}
	}

	public ProductAttributeRuleEntity getRule() {
		return rule;
	}
}
