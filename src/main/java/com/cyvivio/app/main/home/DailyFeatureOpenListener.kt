/*
 * Opens a daily pick's content page in a web view when tapped. The address is built from the
 * daily-picks section and the pick's id, and the pick's title is used as the page title.
 */
package com.cyvivio.app.main.home

import android.view.View

import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.util.AppManager

class DailyFeatureOpenListener(val info: DailyPicks,
                               val fragment: HyHomeFragment,
                               val padding: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val webUrl = AppManager.getContentUrl("daily-picks", info.id.toString())
        WebActivity.startWebActivity(fragment.context, webUrl, info.title)

    }
}
