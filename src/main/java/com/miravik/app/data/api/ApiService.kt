/*
 * Declares the server's REST endpoints as suspend Retrofit calls, each returning the raw Response
 * so that RetrofitClient.ask can take its body or turn a thrown failure into null. Request bodies
 * are the data classes, sent as JSON by the Gson converter, and queries carry the user id and the
 * history type. The list screens hand getStarlineMarkets, getMyBids, getGameRates, getCharts and
 * getFundsHistory to ListActivity.load.
 */
package com.miravik.app.data.api

import com.miravik.app.data.model.Market
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The REST calls of the app; every reply is a CommonResponse.
 */
interface ApiService {
    @POST("check-mobile")
    suspend fun checkMobile(@Body request: CheckMobileRequest): Response<CommonResponse<CheckMobileData>>

    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<CommonResponse<LoginData>>

    @GET("markets")
    suspend fun getMarkets(): Response<CommonResponse<MarketsData>>

    /**
     * Unlike markets, the starline reply carries a bare list in data rather than one wrapped in
     * MarketsData.
     */
    @GET("starline-markets")
    suspend fun getStarlineMarkets(): Response<CommonResponse<List<Market>>>

    /**
     * The user id goes as a query parameter, as in wallet-balance?user_id=7.
     */
    @GET("wallet-balance")
    suspend fun getWalletBalance(@Query("user_id") userId: Int): Response<CommonResponse<WalletData>>

    @GET("app-details")
    suspend fun getAppDetails(): Response<CommonResponse<AppDetails>>

    @POST("update-token")
    suspend fun updateToken(@Body request: UpdateTokenRequest): Response<CommonResponse<Any>>

    @POST("funds-request")
    suspend fun requestFunds(@Body request: FundsRequest): Response<CommonResponse<Any>>

    /**
     * type is deposit, withdraw or all as the screens pass it; the tests expect paths such as
     * /funds-history?user_id=7&type=withdraw.
     */
    @GET("funds-history")
    suspend fun getFundsHistory(@Query("user_id") userId: Int, @Query("type") type: String): Response<CommonResponse<List<FundsHistoryData>>>

    @POST("place-bid")
    suspend fun placeBid(@Body request: BidRequest): Response<CommonResponse<Any>>

    @GET("my-bids")
    suspend fun getMyBids(@Query("user_id") userId: Int): Response<CommonResponse<List<BidData>>>

    @GET("game-rates")
    suspend fun getGameRates(): Response<CommonResponse<List<GameRate>>>

    @GET("charts")
    suspend fun getCharts(): Response<CommonResponse<List<GameResultItem>>>
}
