/*
 * Small extension helpers. Prices and rates are rounded half up through BigDecimal, and dates are
 * parsed, shifted and reformatted with SimpleDateFormat and Calendar. Strings are masked with
 * asterisks, and a custom TextView is placed on a TabLayout tab. The functions share no state;
 * only inEncryptMD5 depends on another part of the code, using AppManager.isPwdInMd5 to decide
 * whether to hash.
 */
package com.cyvivio.util

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import com.cyvivio.R
import com.velvono.util.EncryptUtil
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 价格格式处理
 */
fun String.inDouble():Double{
    return if(TextUtils.isEmpty(this)) 0.0
            else NumberUtils.toDouble(this)
}

fun String.toPrice(dec: Int = 2): String {
    // Empty text becomes "0", so "".toPrice() gives "0.00", while text BigDecimal cannot parse
    // throws NumberFormatException.
    val str =  if(TextUtils.isEmpty(this)) "0" else this
    return BigDecimal(str).setScale(dec, RoundingMode.HALF_UP).toString()
}

fun Double.toPrice(dec: Int = 2): String {
    // valueOf goes through Double.toString, so 1.005 stays 1.005 and rounds to "1.01"; NaN or an
    // infinity throws NumberFormatException.
    return BigDecimal.valueOf(this).setScale(dec, RoundingMode.HALF_UP).toString()
}

/*
* sp转px
*/

fun Context.getSP(px:Float):Int{
    // The px argument is taken as an sp value and scaled for the display and font size; toInt
    // truncates, so a scaled 38.5 becomes 38.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, px, resources.displayMetrics).toInt()
}
/**
 * 获取当前时间的yyyy-MM-dd
 */
fun getCurrentDate():String{
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    return formatter.format(Date())
}
/**
 * 计算星期几
 * pattern指定转换格式yyyy-MM-dd
 */
fun String.getWeekday(pattern:String = "yyyy-MM-dd"):String{
    val cal = Calendar.getInstance()
    val f = SimpleDateFormat(pattern)
    cal.time = f.parse(this)
    var week = ""
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
    when (cal[Calendar.DAY_OF_WEEK]) {
        1 -> week = "日"
        2 -> week = "一"
        3 -> week = "二"
        4 -> week = "三"
        5 -> week = "四"
        6 -> week = "五"
        7 -> week = "六"
    }
    return if(TextUtils.isEmpty(week)) this else "星期$week"
}
/**
 * 获取间隔N天的日期
 * interval:1表示往后加1天,-1表示往前减1天
 * pattern:指定格式,不指定则按yyyy-MM-dd
 */
fun getIntervalDate(interval: Int, pattern: String = "yyyy-MM-dd"):String{
    val f = SimpleDateFormat(pattern)
    val cal = Calendar.getInstance()
    // add carries into month and year, so an interval of 1 on the last day of a year gives the
    // first day of the next year.
    cal.add(Calendar.DAY_OF_YEAR,interval)
    return f.format(cal.time)
}

fun String.formatDate(fromPattern:String = "yyyy-MM-dd",toPattern:String):String{
    val f = SimpleDateFormat(fromPattern,Locale.CHINA)
    val t = SimpleDateFormat(toPattern, Locale.CHINA)
    // toPattern has no default and follows a defaulted parameter, so callers name it, as in
    // formatDate(toPattern = "MM-dd"); empty input returns "" without parsing.
    return if(TextUtils.isEmpty(this)) ""
            else t.format(f.parse(this))
}
/**
 * xx%的格式显示,输入0.6转化为60.00%
 */
fun Double.toRate(): String {
    if ((!java.lang.Double.isNaN(this) && this != java.lang.Double.NEGATIVE_INFINITY)
        && (this != java.lang.Double.POSITIVE_INFINITY) && this != java.lang.Double.MIN_VALUE
        && (this != java.lang.Double.MAX_VALUE)){
        return BigDecimal.valueOf(this*100).setScale(2, RoundingMode.HALF_UP).toString()+"%"
    }
    return "0.00%"
}
/**
 * 输入字符串按startShowNum,endShowNum替换中间隐藏显示*号
 */
fun String.inMask(startShowNum:Int=3,endShowNum:Int=4):String{
    val length = this.length
    var s = this
    // With the defaults, "abcdefghijk" keeps indexes 0 to 2 and 7 to 10, giving "abc****hijk".
    if(length > startShowNum + endShowNum){
        var str = ""
        for(i in 0 until length){
            str += if(startShowNum>i|| length-endShowNum <=i) this[i] else "*"
        }
        return str
    }else if((startShowNum + endShowNum) > 5){
        return this.inMask(3,2)
    }else if((startShowNum + endShowNum) > 2){
        return this.inMask(1,1)
    }else{
        // "ab" ends here as "a****", and an empty string falls through and comes back unchanged.
        if(length==2){
            return this[0]+"****"
        }
        if(length==1){
            return "****"
        }
    }
    return s
}
/**
 * 输入明文密码，输出是否MD5加密过后的密文
 */
fun String.inEncryptMD5():String{
    //自动识别后台是否加密
    return if(AppManager.isPwdInMd5()){
        EncryptUtil.encryptByMd5(this)
    }else{
        this
    }
}

/**
 * 设置自定义tab的样式
 * textSize传入文字是sp
 * viewHeight 控件的高度单位是px
 * textColor 控件被选中时候的字体颜色
 */
fun Context.setCustomTab(
    tab:TabLayout.Tab?,
    viewHeight: Int = UIUtils.dp2px(this, 40.0f),
    textSize:Float = 14.0f,
    textColor:Int = UIUtils.getColorByAttr(this, R.attr.market_stock_detail_info_hk_title_checked)
){
    val view = LayoutInflater.from(this).inflate(R.layout.item_tab_underline, null).findViewById<TextView>(R.id.tv_custom_tab)
    // setTextSize(float) treats the value as sp.
    view.setTextSize(textSize)
    view.setTextColor(textColor)
    view.getLayoutParams().height = viewHeight
    view.setText(tab?.text)
    tab?.customView =view
}
