/*
 * Immutable pairing of a promotion list with a combinable flag, created through its Builder.
 */
package com.ixsalia.entity;

import com.ixsalia.db.promotion.entity.PromotionEntity;

import java.util.ArrayList;

public class PromotionListResult {
   private boolean combinable;
   private ArrayList<PromotionEntity> promotions;

   public ArrayList<PromotionEntity> getPromotions() {
      return promotions;
   }

   public boolean isCombinable() {
      return combinable;
   }

   /**
    * Copies combinable and the list reference from the Builder. The list itself is not copied, so
    * changes made through the Builder's list object also show in the result, and an unset list
    * stays null.
    */
   private PromotionListResult(Builder builder) {
      this.combinable = builder.combinable;
      boolean exclusive = builder.exclusive;
      this.promotions = builder.promotions;
   }

   public static final class Builder {
      private boolean combinable;
      private boolean exclusive;
      private ArrayList<PromotionEntity> promotions;

      public Builder withExclusive(boolean exclusive) {
         this.exclusive = exclusive;
         return this;
      }
      public Builder withCombinable(boolean combinable) {
         this.combinable = combinable;
         return this;
      }
      public Builder withPromotions(ArrayList<PromotionEntity> promotions) {
         this.promotions = promotions;
         return this;
      }

      public PromotionListResult build() {
         return new PromotionListResult(this);
      }
   }
}
