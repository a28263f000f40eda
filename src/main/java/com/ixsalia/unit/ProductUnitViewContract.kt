/*
 * Marker interface with no members, implemented by ProductUnitViewModel.
 */
package com.ixsalia.unit

interface ProductUnitViewContract
