/*
 * Same web activity as its parent, launched through its own starter so the page opens as this
 * class with the statusHeight-extended URL.
 */
package com.cyvivio.app.main.web.activity

import android.content.Context

class InvestNoteWebActivity:BarrichClassWebActivity(){
    override fun usingWhiteFontOnStatus(): Boolean {
        return false
    }
    companion object {

        fun startInvestNoteWebActivity(context: Context,url:String) {

            LiveClassWebActivity.startActivity(context, "",
                newUrl(context, url), "", false,  true,InvestNoteWebActivity::class.java)
        }
    }
}
