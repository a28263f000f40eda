package com.ixsalia.util.network

/** The server reply types under the names the socket client uses (ApiCall.LqkResponse). */
object ApiCall {
    class LqkResponse(isSuccess: Boolean, errorCode: Int, message: String) :
        com.ixsalia.util.network.model.LqkResponse(isSuccess, errorCode, message)
}
