/*
 * Empty marker interface, implemented by NewPromotionListViewModel; it declares no members.
 */
package com.ixsalia.promotion.online.list

interface PromotionListContract
