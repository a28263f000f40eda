package com.ixsalia.dualscreenadvert.network.api

import com.ixsalia.dualscreenadvert.advert.jdmoemdia.JdMomediaAdResponse
import com.ixsalia.dualscreenadvert.advert.jdmoemdia.JdMomediaResultData
import com.ixsalia.dualscreenadvert.advert.lejuliang.LeJuLiangResponse
import com.ixsalia.dualscreenadvert.advert.pxb.PingXiaoBaoAdResponse
import com.ixsalia.dualscreenadvert.advert.ruiqi.RuiQiAdResponse
import com.ixsalia.dualscreenadvert.advert.ruiqi.RuiQiRequest
import com.ixsalia.dualscreenadvert.advert.simulation.Simulation
import com.ixsalia.dualscreenadvert.advert.request.ZmtAPIV3
import com.ixsalia.dualscreenadvert.entity.AdvertDefaultImage
import com.ixsalia.dualscreenadvert.entity.AdvertDeviceEntity
import com.ixsalia.dualscreenadvert.entity.AdvertStrategy
import com.ixsalia.dualscreenadvert.entity.CheckShowTakePhoto
import com.ixsalia.dualscreenadvert.entity.RegisterPageData
import com.ixsalia.dualscreenadvert.entity.RegisterPageData2
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkNoDataResponse
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkResponse
import com.ixsalia.util.network.annotation.EncryptDecrypt
import com.ixsalia.dualscreenadvert.network.request.CheckShowTakePhotoRequest
import com.ixsalia.dualscreenadvert.network.request.ClientOnlineRequest
import com.ixsalia.dualscreenadvert.network.request.CommonParametersEntity
import com.ixsalia.dualscreenadvert.network.request.JdHeartRequest
import com.ixsalia.dualscreenadvert.network.request.JdmomediaRequest
import com.ixsalia.dualscreenadvert.network.request.PlayExpRequest
import com.ixsalia.dualscreenadvert.network.request.ReportPlayerLogRequest
import com.ixsalia.dualscreenadvert.network.request.SubmitUserInfoRequest

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 双屏广告网络请求api
 */
interface LqkAdvertApi {
    /**
     * 获取终端注册页面数据（RegisterPageData2）
     */
    @POST("/api/client/register-info")
    fun fetchRegisterPageData2(): Observable<LqkAdvertNetWorkResponse<RegisterPageData2>>

    /**
     * 获取用户注册页面信息
     */
    @POST("/api/user-info/register-info")
    fun fetchRegisterInfo(): Observable<LqkAdvertNetWorkResponse<RegisterPageData>>

    /**
     * 终端注册
     *
     * @param advertDeviceEntity 设备信息
     */
    @POST("/api/client/register")
    fun registerDevice(@Body advertDeviceEntity: AdvertDeviceEntity): Observable<LqkAdvertNetWorkResponse<Any>>

    /**
     * 心跳
     */
    @POST("/api/client/heart-beat")
    fun sendHeartBeat(@Body parameters: CommonParametersEntity): Observable<LqkAdvertNetWorkNoDataResponse>

    /**
     * 提交用户信息
     */
    @POST("/api/user-info/register")
    fun submitUserInfo(@Body request: SubmitUserInfoRequest): Observable<LqkAdvertNetWorkResponse<Any>>

    /**
     * 获取广告策略
     */
    @POST("/api/client/get-strategy")
    fun fetchAdvertStrategy(): Observable<LqkAdvertNetWorkResponse<AdvertStrategy>>

    /**
     * 切换播放
     */
    @POST("/api/client/play-switch")
    fun switchPlay(@Body request: ClientOnlineRequest): Observable<LqkAdvertNetWorkResponse<Any>>

    /**
     * 上报终端上下线
     */
    @POST("/api/client/online")
    fun reportOnline(@Body request: ClientOnlineRequest): Observable<LqkAdvertNetWorkResponse<Any>>

    /**
     * 检查是否显示拍照
     */
    @POST("/api/image-monitor/is-monitor")
    fun checkShowTakePhoto(@Body request: CheckShowTakePhotoRequest): Call<LqkAdvertNetWorkResponse<CheckShowTakePhoto>>

    /**
     * 提交广告播放 exp 数据
     */
    @POST("/api/exp/play-exp")
    fun reportPlayExp(@Body request: PlayExpRequest): Call<LqkAdvertNetWorkResponse<Any>>

    /**
     * 提交广告播放日志
     */
    @POST("/api/ad-play-log/report")
    fun reportPlayerLog(@Body request: ReportPlayerLogRequest): Call<LqkAdvertNetWorkResponse<Any>>

    /**
     * 获取 LeJuLiang 广告
     */
    @EncryptDecrypt(encryptDecrypt = false)
    @GET
    fun fetchLeJuLiangAd(@Url url: String): Call<LeJuLiangResponse>

    /**
     * 请求 RuiQi 广告信息
     */
    @EncryptDecrypt(encryptDecrypt = false)
    @POST
    fun requestRuiQiAd(@Url url: String, @Body request: RuiQiRequest): Call<RuiQiAdResponse>

    /**
     * 京东媒体广告，上报心跳信息
     */
    @EncryptDecrypt(encryptDecrypt = false)
    @POST
    fun sendJdHeartbeat(@Url url: String, @Body request: JdHeartRequest): Call<JdMomediaAdResponse<Any>>

    /**
     * 请求京东媒体广告
     */
    @EncryptDecrypt(encryptDecrypt = false)
    @POST
    fun requestJdMomediaAd(
        @Url url: String,
        @Body request: JdmomediaRequest
    ): Call<JdMomediaAdResponse<JdMomediaResultData>>

    /**
     * 请求 PingXiaoBao 广告信息
     */
    @EncryptDecrypt(encryptDecrypt = false)
    @POST
    @FormUrlEncoded
    fun requestPingXiaoBaoAd(
        @Url url: String,
        @Field("payload") payload: String
    ): Call<PingXiaoBaoAdResponse>

    /**
     * 下载素材文件，原样返回数据
     */
    @GET
    fun downloadUrl(@Url url: String): Call<ResponseBody>

    /**
     * 以表单字段 payload 提交到指定地址，原样返回数据
     */
    @EncryptDecrypt(encryptDecrypt = false)
    @POST
    @FormUrlEncoded
    fun postPayloadToUrl(
        @Url url: String,
        @Field("payload") payload: String
    ): Call<ResponseBody>

    /**
     * 获取模拟结果
     */
    @GET("/wapi/simulate/get-result")
    fun fetchSimulationResult(
        @Query("request_id") requestId: String,
        @Query("channelId") channelId: String
    ): Call<Simulation>

    /**
     * 获取默认图片
     */
    @POST("/api/client/get-default-image")
    fun fetchDefaultImage(): Observable<LqkAdvertNetWorkResponse<AdvertDefaultImage>>

    /**
     * 请求 Zm 广告
     */
    @POST
    fun requestZmAd(@Url url: String, @Body request: ZmtAPIV3.ZmAdRequest): Call<ZmtAPIV3.ZmAdResponse>
}
