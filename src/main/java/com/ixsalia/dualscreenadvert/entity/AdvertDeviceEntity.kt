/*
 * Groups client, system, shop and location fields into one Serializable record, with a nested
 * BaiDuLocationEntity. Moshi generates its JSON adapter from the @JsonClass annotation.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * No property is nullable and none has a default, so a generated Moshi adapter rejects JSON that
 * lacks any field.
 */
@JsonClass(generateAdapter = true)
data class AdvertDeviceEntity(
        val clientUniqueNumber: String,
        val longitude: String,
        val latitude: String,
        val appVersion: String,
        val industryVersion: String,
        val clientType: String,
        val systemType: Int,
        val systemVersion: String,
        val resolvingPower: String,
        val adResolvingPower: String,
        val horizontalVertical: Int,
        val interactiveType: Int,
        val playStartType: Int,
        val macAddress: String,
        val baiduPoi: String,
        val id_shopId: Long,
        val shopName: String,
        val shopIndustrys: String,
        val shopType: Int,
        val province: String,
        val city: String,
        val district: String,
        val shopAddress: String,
        val baiduLocation: BaiDuLocationEntity
) : Serializable
