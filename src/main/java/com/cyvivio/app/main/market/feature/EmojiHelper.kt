/*
 * Turns bracketed emoji tags in plain text into inline image spans and removes the last tag or
 * character from such text. Four page lists pair tags with drawable ids; getEmojiMap merges them
 * with extra alias tags into EMOJI_MAP when the companion object loads. transform scans a string
 * for bracketed runs, looks each one up in EMOJI_MAP and covers matches with square ImageSpans
 * from getImageSpan. delete uses the same map and the trailing-space rule that transform applies
 * to text ending in ']'.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan

import com.cyvivio.R
import com.velvono.util.UIUtils

class EmojiHelper {
    companion object {
        /**
         * Each page holds 21 entries: tags paired with drawable ids, then one entry with an empty
         * key; getEmojiMap skips empty keys, so those entries never reach EMOJI_MAP.
         */
        val pager1: List<Pair<String, Int>> = mutableListOf(
                "[微笑]" to R.drawable.bc_weixiao,
                "[撇嘴]" to R.drawable.bc_piezui,
                "[色]" to R.drawable.bc_se,
                "[发呆]" to R.drawable.bc_fadai,
                "[得意]" to R.drawable.bc_deyi,
                "[流泪]" to R.drawable.bc_liulei,
                "[害羞]" to R.drawable.bc_haixiu,
                "[闭嘴]" to R.drawable.bc_bizui,
                "[瞌睡]" to R.drawable.bc_keshui,
                "[大哭]" to R.drawable.bc_daku,
                "[尴尬]" to R.drawable.bc_ganga,
                "[发怒]" to R.drawable.bc_fanu,
                "[调皮]" to R.drawable.bc_tiaopi,
                "[呲牙]" to R.drawable.bc_ziya,
                "[惊讶]" to R.drawable.bc_jingya,
                "[难过]" to R.drawable.bc_nanguo,
                "[抓狂]" to R.drawable.bc_zhuakuang,
                "[吐]" to R.drawable.bc_tu,
                "[偷笑]" to R.drawable.bc_touxiao,
                "[可爱]" to R.drawable.bc_keai,
                "" to R.drawable.bc_shanchu)

        val pager2: List<Pair<String, Int>> = mutableListOf(
                "[白眼]" to R.drawable.bc_baiyan,
                "[傲慢]" to R.drawable.bc_aoman,
                "[困]" to R.drawable.bc_kun,
                "[惊恐]" to R.drawable.bc_jingkong,
                "[憨笑]" to R.drawable.bc_hanxiao,
                "[悠闲]" to R.drawable.bc_youxian,
                "[咒骂]" to R.drawable.bc_zhouma,
                "[疑问]" to R.drawable.bc_yiwen,
                "[嘘]" to R.drawable.bc_xu,
                "[晕]" to R.drawable.bc_yun,
                "[衰]" to R.drawable.bc_shuai,
                "[骷髅]" to R.drawable.bc_kulou,
                "[拜拜]" to R.drawable.bc_baibai,
                "[鼓掌]" to R.drawable.bc_guzhang,
                "[坏笑]" to R.drawable.bc_huaixiao,
                "[鄙视]" to R.drawable.bc_bishi,
                "[委屈]" to R.drawable.bc_weiqu,
                "[快哭了]" to R.drawable.bc_kuaikule,
                "[亲亲]" to R.drawable.bc_qinqin,
                "[可怜]" to R.drawable.bc_kelian,
                "" to R.drawable.bc_shanchu)

        /**
         * The first tag repeats one from pager1 with the same drawable, so its second map write
         * changes nothing.
         */
        val pager3: List<Pair<String, Int>> = mutableListOf(
                "[调皮]" to R.drawable.bc_tiaopi,
                "[doge]" to R.drawable.bc_doge,
                "[二哈]" to R.drawable.bc_erha,
                "[喵]" to R.drawable.bc_miao,
                "[猪头]" to R.drawable.bc_zhutou,
                "[啤酒]" to R.drawable.bc_pijiu,
                "[咖啡]" to R.drawable.bc_kafei,
                "[玫瑰]" to R.drawable.bc_meigui,
                "[凋谢]" to R.drawable.bc_diaoxie,
                "[嘴巴]" to R.drawable.bc_zuiba,
                "[红心]" to R.drawable.bc_hongxin,
                "[裂开]" to R.drawable.bc_liekai,
                "[炸弹]" to R.drawable.bc_zhadan,
                "[月亮]" to R.drawable.bc_yueliang,
                "[太阳]" to R.drawable.bc_taiyang,
                "[礼物]" to R.drawable.bc_liwu,
                "[抱抱]" to R.drawable.bc_baobao,
                "[赞]" to R.drawable.bc_zan,
                "[踩]" to R.drawable.bc_cai,
                "[握手]" to R.drawable.bc_woshou,
                "" to R.drawable.bc_shanchu)

        /**
         * Five real tags only; the fifteen empty-key entries with id 0 fill the page to 21 and are
         * dropped by getEmojiMap.
         */
        val pager4: List<Pair<String, Int>> = mutableListOf(
                "[胜利]" to R.drawable.bc_shengli,
                "[抱拳]" to R.drawable.bc_baoquan,
                "[勾引]" to R.drawable.bc_gouyin,
                "[拳头]" to R.drawable.bc_quantou,
                "[OK]" to R.drawable.bc_ok,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to 0,
                "" to R.drawable.bc_shanchu)

        /**
         * A width or height of zero or less falls back to the drawable's intrinsic size; the
         * bounds start at 0,0, and the span is aligned to the text baseline.
         */
        private fun getImageSpan(context: Context, drawableId: Int, width: Int = 0, height: Int = 0): ImageSpan? {
            val drawable = context.resources.getDrawable(drawableId, null)
            var w = width
            var h = height
            if (w <= 0) {
                w = drawable.intrinsicWidth
            }
            if (h <= 0) {
                h = drawable.intrinsicHeight
            }
            var span: ImageSpan? = null
            if (drawable != null) {
                drawable.setBounds(0, 0, w, h)
                span = ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE)
            }
            return span
        }

        /**
         * Companion properties initialize in textual order, so this must stay below pager1 to
         * pager4, or getEmojiMap would read them before they are set.
         */
        private val EMOJI_MAP: Map<String, Int> = getEmojiMap()

        /**
         * The aliases map extra tags onto drawables already used by the pages; tags that appear in
         * more than one page keep the last id written.
         */
        private fun getEmojiMap(): Map<String, Int> {
            val list = mutableListOf<Pair<String, Int>>()
            list.addAll(pager1)
            list.addAll(pager2)
            list.addAll(pager3)
            list.addAll(pager4)

            val map = mutableMapOf<String, Int>()

            map["[猫]"] = R.drawable.bc_miao
            map["[费解]"] = R.drawable.bc_yiwen
            map["[哈哈]"] = R.drawable.bc_ziya
            map["[哼]"] = R.drawable.bc_aoman
            map["[调谢]"] = R.drawable.bc_diaoxie
            map["[吃惊]"] = R.drawable.bc_jingya
            map["[悲伤]"] = R.drawable.bc_nanguo
            map["[花心]"] = R.drawable.bc_se
            map["[挤眼]"] = R.drawable.bc_tiaopi
            map["[鲜花]"] = R.drawable.bc_meigui
            // This loop runs after the aliases, so a page tag equal to an alias key would replace
            // the alias's drawable.
            for (item in list) {
                if (item.first.length > 0) {
                    map[item.first] = item.second
                }
            }
            return map
        }

        /**
         * Returns an empty string unchanged; otherwise returns a SpannableStringBuilder whose text
         * may be one character longer than content.
         */
        fun transform(context: Context, content: String): CharSequence {
            if (content == "") {
                return content
            }
            var result: CharSequence = content
            var ct = content
            // Example: "a[微笑]" (length 5) becomes "a[微笑] " (length 6), so the text no longer ends
            // on a tag.
            if (content.endsWith("]")) {
                ct = "$content "
            }
            val builder = SpannableStringBuilder(ct)
            // Colour value 0 is fully transparent in ARGB.
            val colorSpan = ForegroundColorSpan(0)
            // For "a[微笑]" the span covers the appended space at 5..6; for text not ending in ']'
            // or "] " it is zero-length at the end.
            if (!content.endsWith("]") && !content.endsWith("] ")) {
                builder.setSpan(colorSpan, ct.length, ct.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                builder.setSpan(colorSpan, ct.length - 1, ct.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The same value is used for width and height, so every emoji span is square.
            val width = UIUtils.dp2px(context, 25F)
            val height = width
            var start = -1
            var index = 0
            // start is -1 while no '[' is open; end is one past the current index, so
            // substring(start, end) includes the closing ']'. Example: in "a[微笑]b" '[' at 1 sets
            // start, ']' at 4 gives end 5 and key "[微笑]", which is spanned over 1..5.
            for (c in ct) {
                val end = index + 1
                // A second '[' while one is open is ignored, so "[x[微笑]" yields key "[x[微笑]",
                // which is not in the map and stays plain text.
                if ('[' == c && start == -1) {
                    start = index
                } else if (']' == c && start != -1) {
                    val key = ct.substring(start, end)
                    val sourceId = EMOJI_MAP[key]
                    if (sourceId != null) {
                        val imageSpan = getImageSpan(context, sourceId, width, height)
                        if (null != imageSpan) {
                            builder.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }

                    // Reset after every ']', matched or not, so the next '[' can open a new key.
                    start = -1
                }
                index = end
            }

            result = builder
            return result
        }

        // Removes the trailing bracketed tag (with a space before it), otherwise the last character
        fun delete(content: String): CharSequence {
            var result: CharSequence = content
            val length = content.length
            // Text ending in "] " is the form transform produces for text ending in a tag.
            if (content.endsWith("] ") || content.endsWith("]")) {
                var startIndex = -1
                // Scans back from the end to the nearest '['; an earlier ']' in between does not
                // stop the scan.
                for (i in length - 1 downTo 0) {
                    val c = content[i]
                    if (c == '[') {
                        startIndex = i
                        // A space directly before the '[' is removed together with the tag.
                        // Example: "ab [微笑] " gives startIndex 2 and result "ab".
                        if (i > 0 && content[i-1] == ' ') {
                            --startIndex
                        }
                        break
                    }
                }
                // Text ending in ']' with no '[' anywhere loses only its last character, e.g. "a]"
                // becomes "a".
                if (startIndex == -1) {
                    return content.substring(0, length - 1)
                }

                // The key runs to the end, so it includes any space before '[' or after ']'.
                val key = content.substring(startIndex, length)
                if (EMOJI_MAP[key] == null) {
                    // Whether or not the key is in EMOJI_MAP, content still ends in ']' or "] "
                    // here, so the text is cut at startIndex; an unknown tag such as "x[abc]"
                    // becomes "x".
                    if (content.endsWith("] ") || content.endsWith("]")) {
                        result = content.substring(0, startIndex)
                    } else {
                        result = content.substring(0, length - 1)
                    }
                } else {
                    result = content.substring(0, startIndex)
                }
            } else {
                // Content must not be empty: for length 0, substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                if (content.length == 1) {
                    result = ""
                } else {
                    result = content.substring(0, length - 1)
                }
            }
            return result
        }
    }
}
