/*
 * Opens a daily pick when its row is tapped. Content with a .pdf extension goes to the PDF viewer
 * at a fixed host. A pick with no content, or any other extension, opens its daily-picks page in a
 * web view under its title.
 */
package com.cyvivio.app.main.home

import android.view.View

import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.util.AppManager

class DailyFeatureClickListener(val item: DailyPicks,
                                val fragment: HyHomeFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (item.content != null) {
            val content = item.content!!

            // The match is exact, so an extension of ".PDF" or "pdf" falls through to the web page
            // branch.
            if (".pdf" == content.ext) {
                // The content url is joined directly after the fixed host and port, with nothing
                // inserted between them.
                val url1 = "http://app.host.example:8090" + content.url
                PdfActivity.start(fragment.requireContext(), url1, content.name, 0)
            } else {
                //点击每日精选列表进入到特定文章
                WebActivity.startWebActivity(fragment.context,
                    AppManager.getContentUrl("daily-picks", item.id.toString()),
                    item.title)
            }

        } else {
            //点击每日精选列表进入到特定文章
            WebActivity.startWebActivity(fragment.context,
                AppManager.getContentUrl("daily-picks", item.id.toString()),
                item.title)
        }
    }
}
