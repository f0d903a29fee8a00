/*
 * Sets the bitmap pager adapter's interval to 5000 and then starts its auto scroll, in that order.
 */
package com.cyvivio.app.main.home

import com.cyvivio.app.widget.adapter.NewBitmapPagerAdapter

class BitmapPagerAutoScrollStarter(val adapter: NewBitmapPagerAdapter<*>) : Runnable{

    override fun run() {
        adapter.setIntervalTime(5000)
        adapter.startAutoScroll()
    }
}
