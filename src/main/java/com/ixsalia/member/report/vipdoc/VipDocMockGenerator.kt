/*
 * Simulates a paged server for the VIP document list. Each call sleeps, builds up to pageSize
 * random entities and returns them as Gson JSON in the message of a successful LqkResponse. A
 * counter in the singleton tracks how many records have been produced since page 1, so pages have
 * to be requested in order starting from 1. Once maxRecords are out, further calls return
 * isSuccess = false with an empty message.
 */
package com.ixsalia.member.report.vipdoc

import com.google.gson.Gson
import com.ixsalia.util.network.model.LqkResponse

import java.util.UUID

import kotlin.random.Random

/** Produces fake paged VIP document records, capped at [maxRecords] in total. */
object VipDocMockGenerator {

    private var generatedCount = 0
    private var maxRecords = 280

    fun fetchPage(gson: Gson, page: Int, pageSize: Int): LqkResponse {
        // This blocks the calling thread for five seconds on every call.
        Thread.sleep(5000)

        // Page 1 resets the counter, so a refresh starts again from the full cap.
        if (page == 1) {
            generatedCount = 0
        }

        val remaining = maxRecords - generatedCount
        // With pageSize 50, pages 1 to 5 give 50 records each (250 in total), page 6 gives 30, and
        // page 7 gets 0.
        val countToGenerate = pageSize.coerceAtMost(remaining)

        if (countToGenerate <= 0) {
            return LqkResponse(
                isSuccess = false,
                errorCode = 0,
                message = ""
            )
        }

        val list = List(countToGenerate) { index ->
            createMockEntity(index, pageSize, page)
        }

        generatedCount += countToGenerate

        return LqkResponse(
            isSuccess = true,
            errorCode = 0,
            message = gson.toJson(list)
        )
    }

    private val shopNames = listOf("中自小店2", "旗舰店", "分店A", "分店B", "分店C")

    private val phonePrefixes = listOf("130", "131", "132", "176", "177", "178")

    private fun createMockEntity(index: Int, pageSize: Int, page: Int): VipDocEntity {
        // The timestamp falls at a random point in the last 30 days. It is reused as id,
        // operationTime and dateTime.
        val now = System.currentTimeMillis() - Random.nextLong(0, 30L * 24 * 60 * 60 * 1000)

        val baseConsume = Random.nextDouble(100.0, 5000.0)
        val giftConsume = Random.nextDouble(10.0, 500.0)
        // newAmount equals oldAmount minus received, and incrementAmount is twice the gift,
        // negated.
        val giftAfter = baseConsume - giftConsume
        val principalChange = -(giftConsume * 2.0)

        // nextInt(89999999) + 10000000 lies in 10000000..99999998, so a three-digit prefix yields
        // an 11-digit number.
        val phone = phonePrefixes.random() + (Random.nextInt(89999999) + 10000000)
        val text = "XS-240912-${UUID.randomUUID()}"
        // The suffix is the 1-based overall record number. For example, page 2 with pageSize 50
        // and index 0 gives 51.
        val shopName = shopNames.random() + " " + (((page - 1) * pageSize) + index + 1)

        return VipDocEntity(
            id = now,
            warehouseId = 240912L,
            shopId = 240912,
            bPartnerId = 1747969845599L,
            operationTime = now,
            oldAmount = baseConsume,
            newAmount = giftAfter,
            received = giftConsume,
            bPartnerNumber = "1747969845599",
            bPartnerName = "",
            chargeType = 370005,
            nSpareField2 = 10006L,
            nSpareField3 = 0L,
            incrementAmount = principalChange,
            points = giftConsume.toInt(),
            spareField5 = null,
            chargeAmount = -giftConsume,
            userId = 21488588,
            bPartnerMobile = phone,
            dateTime = now,
            text = text,
            nSpareField5 = 0.0,
            spareField4 = null,
            giftBefore = 0.0,
            giftConsume = 0.0,
            giftAfter = 0.0,
            baseConsume = "0.0",
            baseAfter = "0.0",
            shopName = shopName
        )
    }
}
