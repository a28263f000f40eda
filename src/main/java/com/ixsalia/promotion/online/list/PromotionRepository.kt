/*
 * Empty marker interface, implemented by NewPromotionRepository; it declares no members.
 */
package com.ixsalia.promotion.online.list

interface PromotionRepository
