/*
 * Empty marker interface, implemented by NewPromotionLocalRepository; it declares no members.
 */
package com.ixsalia.promotion.online.list

interface NewPromotionDataSource
