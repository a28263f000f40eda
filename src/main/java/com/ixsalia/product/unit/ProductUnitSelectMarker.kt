/*
 * Marker interface with no members, implemented by ProductUnitSelectViewModel.
 */
package com.ixsalia.product.unit

interface ProductUnitSelectMarker
