/*
 * Observer that maps daily reports into banner lines for the fragment that owns it.
 */
package com.cyvivio.app.main.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.cyvivio.app.main.info.bean.DailyReport

/**
 * Turns the daily reports into banner lines. Nothing is delivered once the fragment has no view;
 * a null list is a failure.
 */
abstract class ReportListObserver(private val fragment: Fragment) : Observer<List<DailyReport>> {

    override fun onChanged(list: List<DailyReport>?) {
        // A fragment without a view drops the update entirely, so neither callback runs.
        if (fragment.view == null) return
        if (list == null) {
            onUpdateFail(null)
            return
        }
        // Keeps order and length. A blank date falls back to the first 10 characters of
        // updatedTime, the whole string if it is shorter, or an empty string if it is absent; a
        // null title becomes empty.
        onUpdateSuccess(list.map {
            // The report's own day, else the day part of its update time.
            val day = if (it.date.isNullOrEmpty()) (it.updatedTime ?: "").take(10) else it.date
            ReportBean(day, it.title ?: "")
        })
    }

    abstract fun onUpdateSuccess(list: List<ReportBean>)

    abstract fun onUpdateFail(res: String?)
}
