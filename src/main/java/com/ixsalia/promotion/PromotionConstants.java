package com.ixsalia.promotion;

/**
 * A literal 11, not read from the generated ids, so it does not track them.
 */
public class PromotionConstants {

    /**
     * 活动相关实体的brId.
     */
    public static final int brEntityId = 11;

}
