/*
 * Lists every wallet entry by asking funds-history with type all for the stored user and showing
 * the rows through FundsHistoryAdapter.
 */
package com.miravik.app.ui.wallet

import com.miravik.app.data.api.FundsHistoryData
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.ui.ListActivity
import com.miravik.app.ui.funds.FundsHistoryAdapter
import com.miravik.app.utils.SharedPrefsHelper

/**
 * Every wallet entry of the user.
 */
class PassbookActivity : ListActivity<FundsHistoryData>("Passbook") {

    override suspend fun load() = RetrofitClient.apiService.getFundsHistory(SharedPrefsHelper(this).getUserId(), "all")

    /**
     * FundsHistoryAdapter receives its rows through submitList rather than its constructor.
     */
    override fun adapterFor(items: List<FundsHistoryData>) = FundsHistoryAdapter().apply { submitList(items) }
}
