/*
 * Binds live chat messages (Living) into list rows, choosing one of two layouts by whether a
 * message belongs to the signed-in customer. getItemViewTypeImpl marks such messages with view
 * type 1, getLayoutIdByViewType turns that type into a layout, and the init lambda given to the
 * base adapter then fills each row. It sets the sender name, time, emoji-transformed text, bubble
 * side and colours, an optional quoted message and an image list. Avatar and image loading go
 * through the optional chatImageDownload; when it is null, nothing is loaded but views are still
 * shown or hidden.
 */
package com.cyvivio.app.main.market.feature.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.feature.EmojiHelper
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.widget.ChatLinearLayout
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

/**
 * 实时直播聊天室的适配器
 */
class ChatRecyclerViewAdapter(context: Context, var chatImageDownload: ChatImageDownload? = null) :
        AbsRecyclerAdapterKt<Living>(context, items = mutableListOf(), init = { itemView: View, home: Living, _ ->

            val layout: ChatLinearLayout = itemView.findViewById(R.id.living_content_layout_id)
            //标题
            val title: TextView = itemView.findViewById(R.id.living_title_id)
            //时间
            val time: TextView = itemView.findViewById(R.id.living_time_id)
            //内容
            val content: TextView = itemView.findViewById(R.id.living_content_id)
            //头像
            val head: RoundCornerImageView = itemView.findViewById(R.id.living_head_id)
            //标记
            val mark: TextView = itemView.findViewById(R.id.living_mark_id)
            //图片
            val imageRecyclerView: RecyclerView = itemView.findViewById(R.id.living_content_image_rv_id)
            //引用消息
            val fromMessageLayout: View? = itemView.findViewById(R.id.living_from_message_layout_id)
            //引用消息 标题
            val fromMessageTitle: TextView? = itemView.findViewById(R.id.living_from_message_title_id)
            //引用消息 时间
            val fromMessageTime: TextView? = itemView.findViewById(R.id.living_from_message_time_id)
            //引用消息 内容
            val fromMessageContent: TextView? = itemView.findViewById(R.id.living_from_message_content_id)
            //引用消息 图片
            val fromMessageImage: RecyclerView? = itemView.findViewById(R.id.living_from_message_rv_id)


            val customerId = AccountUtil.getCustomerId(context)
            val user = home.isUser()

            val drawColor = UIUtils.getColorByAttr(context, if (user) R.attr.living_chat_content_bg_user else R.attr.living_chat_content_bg_teacher)

            content.setTextColor(UIUtils.getColorByAttr(context, if (user) R.attr.living_chat_content_user else R.attr.living_chat_content_teacher))

            if (user) {
                // Own messages are drawn pointing right in the "me" colours; this setTextColor
                // runs after the earlier one, so it replaces the user text colour.
                if (home.isMe(customerId)) {
                    layout.drawRightDirection(UIUtils.getColorByAttr(context, R.attr.living_chat_content_bg_me))
                    content.setTextColor(UIUtils.getColorByAttr(context, R.attr.living_chat_content_me))
                } else
                    layout.drawLeftDirection(drawColor)
                // The mark is hidden for user messages and shown for every other sender.
                mark.visibility = View.GONE
            } else {
                layout.drawLeftDirection(drawColor)
                mark.visibility = View.VISIBLE
            }

            title.text = home.teacherName
            time.text = LivingPresenter.formatTime(home.pushTime.toLong())
            content.text = EmojiHelper.transform(context, home.message ?: "")
            content.visibility = if (TextUtils.isEmpty(home.message)) View.GONE else View.VISIBLE

            head.setOnClickListener {
                // Only teacher messages open the detail screen; other avatars ignore clicks. The
                // listener is set again on every bind, so a recycled row always refers to its
                // current item.
                if (home.isTeacher()) {
                    AppUtil.jumpGreatMasterActivity(context, home)
                }
            }

            if (home.fromMessage != null) {
                // fromMessage is read through the item property, so it is copied to a local after
                // the null check and then used for the whole quoted block.
                val fromMessage = home.fromMessage!!

                fromMessageLayout?.visibility = View.VISIBLE
                fromMessageTitle?.text = fromMessage.teacherName
                // The quoted time comes from createTime parsed with NumberUtils.toLong and shown
                // as HH:mm:ss, unlike the main time, which uses LivingPresenter.formatTime.
                fromMessageTime?.text = DateTimeUtils.convertToDate(NumberUtils.toLong(fromMessage.createTime), "HH:mm:ss")
                fromMessageContent?.text = EmojiHelper.transform(context, fromMessage.message ?: "")

                // Quoted images show only when the list is non-empty and this layout has the
                // quoted RecyclerView; the quoted views are nullable lookups, so every use goes
                // through a safe call.
                if (fromMessage.imgs != null && fromMessage.imgs!!.isNotEmpty() && fromMessageImage != null) {
                    fromMessageImage.visibility = View.VISIBLE
                    chatImageDownload?.showChatImages(fromMessage.imgs!!, fromMessageImage, 80f)
                } else {
                    // Visibility is reset in every branch because rows are recycled and would
                    // otherwise keep the previous item's state.
                    fromMessageImage?.visibility = View.GONE
                }
            } else {
                fromMessageLayout?.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(home.header)) {
                chatImageDownload?.downloadHead(head, home.header)
            }

            if (home.imgs != null && home.imgs!!.isNotEmpty()) {
                imageRecyclerView.visibility = View.VISIBLE
                chatImageDownload?.showChatImages(home.imgs!!, imageRecyclerView)
            } else {
                imageRecyclerView.visibility = View.GONE
            }

        }) {

    // The item is taken non-null, so the position must be inside the list; other senders fall back
    // to the base view type.
    override fun getItemViewTypeImpl(position: Int): Int {
        val item = getItem(position)!!
        return if (item.isMe(AccountUtil.getCustomerId(context))) {
            1
        } else super.getItemViewTypeImpl(position)
    }

    override fun getLayoutIdByViewType(viewType: Int): Int {
        // View type 1 uses the own-message layout; every other type uses the shared detail layout.
        return if (viewType == 1) R.layout.item_home_living_my_detail else R.layout.item_home_living_detail
    }
}
