/*
 * Loads attribute rules from the DAO for a request built by one of the AttributeRequest factories.
 * run picks a query by the request's concrete subtype. An id request goes straight to
 * listRulesByIds. A product/type request first narrows by product ids in the DAO query and then
 * narrows by type id in memory. The result wraps the list built for that single call.
 */
package com.ixsalia.product.attributerule;

import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 查询属性规则
 */
public class AttributeRuleQuery extends UseCase<AttributeRuleQuery.AttributeRequest, AttributeRuleQuery.AttributeRuleResult> {

	ProductAttributeRuleDao ruleDao;

	public AttributeRuleQuery(ProductAttributeRuleDao ruleDao) {
		this.ruleDao = ruleDao;
	}

	@Override
	public AttributeRuleResult run(AttributeRequest request) {
		ArrayList<ProductAttributeRuleEntity> entities = new ArrayList<>();
		if (request instanceof AttributeRequest.IdsRequest) {
			AttributeRequest.IdsRequest idsRequest = (AttributeRequest.IdsRequest) request;
			entities.addAll(ruleDao.listRulesByIds(idsRequest.ids));
		} else if (request instanceof AttributeRequest.IdsAndTypeIdsRequest) {
			AttributeRequest.IdsAndTypeIdsRequest idsAndTypeIdsRequest = (AttributeRequest.IdsAndTypeIdsRequest) request;
			ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities;
			// An empty productIds collection means no product filter, so every rule is loaded;
			// otherwise the ids are joined with commas, so [4, 9] becomes "4,9".
			if (idsAndTypeIdsRequest.productIds.size() > 0) {
				productAttributeRuleEntities = ruleDao.listAttributeRules(StringUtils.instance.joinCollection(",", idsAndTypeIdsRequest.productIds));
			} else {
				productAttributeRuleEntities = ruleDao.listAllRules();
			}
			// Empty typeIds likewise means no type filter; otherwise only rules whose typeID is
			// contained in the collection are kept, compared with equals on the boxed ids.
			if (idsAndTypeIdsRequest.typeIds.size() > 0) {
				entities.addAll(CollectionUtils.filter(productAttributeRuleEntities, new CollectionUtils.Filter<ProductAttributeRuleEntity>() {
					@Override
					public boolean accept(ProductAttributeRuleEntity productAttributeRuleEntity) {
						return ((AttributeRequest.IdsAndTypeIdsRequest) request).typeIds.contains(productAttributeRuleEntity.typeID);
					}
				}));
			} else {
				entities.addAll(productAttributeRuleEntities);
			}
		} else {
			// Reached by any AttributeRequest subtype other than the two handled above.
			throw new IllegalArgumentException("not supported type of request" + request.getClass().getName());
		}
		return new AttributeRuleResult(entities);
	}

	public static class AttributeRuleResult implements UseCase.Response {
		private List<ProductAttributeRuleEntity> rules;

		public AttributeRuleResult(List<ProductAttributeRuleEntity> rules) {
			this.rules = rules;
		}

		public List<ProductAttributeRuleEntity> getRules() {
			return rules;
		}
	}

	public abstract static class AttributeRequest implements UseCase.Request {

		public static AttributeRequest byProductIdsAndTypeIds(Collection<Long> productIds, Collection<Long> typeIds) {
			return new IdsAndTypeIdsRequest(productIds, typeIds);
		}

		/**
		 * byTypeIds passes no product ids, so it loads every rule and filters by type in memory;
		 * all() passes neither, so it returns every rule unfiltered.
		 */
		public static AttributeRequest byTypeIds(Collection<Long> typeIds) {
			return new IdsAndTypeIdsRequest(Collections.emptyList(), typeIds);
		}

		public static AttributeRequest byProductIds(Collection<Long> productIds) {
			return new IdsAndTypeIdsRequest(productIds, Collections.emptyList());
		}

		public static AttributeRequest byIds(Collection<Long> ids) {
			return new IdsRequest(ids);
		}

		public static AttributeRequest all() {
			return new IdsAndTypeIdsRequest(Collections.emptyList(), Collections.emptyList());
		}

		static class IdsRequest extends AttributeRequest {
			private final Collection<Long> ids;

			IdsRequest(Collection<Long> ids) {
				// The unmodifiable wrapper is a view over the caller's collection, so later
				// changes by the caller still show through; IdsAndTypeIdsRequest instead copies
				// its inputs when it is built.
				this.ids = Collections.unmodifiableCollection(ids);
			}
		}

		static class IdsAndTypeIdsRequest extends AttributeRequest {
			final Collection<Long> productIds = new ArrayList<>();
			final Collection<Long> typeIds = new ArrayList<>();

			IdsAndTypeIdsRequest(Collection<Long> productIds, Collection<Long> typeIds) {
				this.productIds.addAll(productIds);
				this.typeIds.addAll(typeIds);
			}
		}
	}
}
