/*
 * Builds a privacy consent dialog on BaseDialog by supplying a layout resource, a width scale and
 * an initView step. The fluent setters store texts that initView applies through setData, or write
 * them straight to the views if these already exist. initView also builds a sentence with two
 * clickable links. Every agree, refuse or link tap is reported through the single
 * PrivacyClickListener; without one, the buttons still dismiss the dialog.
 */
package com.cyvivio.app.widget.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.cyvivio.R

class PrivacyDialog(context: Context) : BaseDialog(context) {
    private var mTitle: CharSequence? = null
    private var mSubmit: CharSequence? = null
    private var mCancel: CharSequence? = null
    private var mContent: CharSequence? = null
    private var mContentFuction: CharSequence? = null
    private var mTitleView: TextView? = null
    private var mContentView: TextView? = null
    private var mContentFunctionView: TextView? = null
    private var mSubmitView: TextView? = null
    private var mCancelView: TextView? = null
    private var mSubmitListener: PrivacyClickListener? = null

    init {
        // Blocks both the back key and outside taps, so the user can only leave by agreeing or
        // refusing.
        setCancelable(false)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dialog_privacy
    }

    override fun getWidthScale(): Float {
        return 0.85f
    }

    override fun initView() {
        mTitleView = findViewById(R.id.privacy_title_id)
        mContentView = findViewById(R.id.privacy_content_id)
        mContentFunctionView = findViewById(R.id.privacy_content_function_id)
        mSubmitView = findViewById(R.id.privacy_confirm)
        mCancelView = findViewById(R.id.privacy_cancel)
        // setData must run after the lookups above, because texts set before the views existed
        // were only stored in fields.
        setData()
        setOnClickListener()


        val mProtocolKey = getString(R.string.service_protocol)
        val mProtocolSpan = SpannableString(mProtocolKey)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The listener tells the links apart by this string: "0" means the service
                // protocol link and "1" means the privacy link.
                mSubmitListener?.onClickProtocol("0")

            }

            // Replaces the default link styling with the btn_blue color and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColor(R.color.btn_blue)
                ds.isUnderlineText = false
            }
        }

        val mPrivacyKey = getString(R.string.privacy_protocol)
        val mPrivacySpan = SpannableString(mPrivacyKey)
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                mSubmitListener?.onClickProtocol("1")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColor(R.color.btn_blue)
                ds.isUnderlineText = false
            }
        }

        // Each span covers its whole label, from 0 to its length, so every character of the label
        // reacts to taps.
        mProtocolSpan.setSpan(clickableSpan, 0, mProtocolKey.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mPrivacySpan.setSpan(clickableSpan2, 0, mPrivacyKey.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)


        // append adds to any existing text, so the sentence reads content2, service link,
        // content3, privacy link, content4 in that order. Running initView again would repeat the
        // sentence.
        mContentFunctionView?.append(getString(R.string.privacy_dialog_content2))
        mContentFunctionView?.append(mProtocolSpan)
        mContentFunctionView?.append(getString(R.string.privacy_dialog_content3))
        mContentFunctionView?.append(mPrivacySpan)
        mContentFunctionView?.append(getString(R.string.privacy_dialog_content4))
        // Without LinkMovementMethod, the TextView passes no taps to the ClickableSpans and the
        // links do nothing.
        mContentFunctionView?.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * A null or empty field leaves the layout's default text in place.
     */
    private fun setData() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView?.text = mTitle
        }

        if (!TextUtils.isEmpty(mSubmit)) {
            mSubmitView?.text = mSubmit
        }

        if (!TextUtils.isEmpty(mCancel)) {
            mCancelView?.text = mCancel
        }

        if (!TextUtils.isEmpty(mContent)) {
            mContentView?.text = mContent
        }
    }

    private fun setOnClickListener() {
        // The listener is called before dismiss, so it still sees the dialog as showing.
        mSubmitView?.setOnClickListener {
            mSubmitListener?.onAgree()
            dismiss()
        }
        mCancelView?.setOnClickListener {
            mSubmitListener?.onRefuse()
            dismiss()
        }
    }

    /**
     * This also calls Dialog.setTitle, and it keeps the value so that a call made before initView
     * still takes effect.
     */
    fun setTitle(title: String): PrivacyDialog {
        super.setTitle(title)
        mTitle = title;
        if (!TextUtils.isEmpty(title)) {
            mTitleView?.text = title
        }
        return this
    }

    fun setSubmit(submit: CharSequence): PrivacyDialog {
        mSubmit = submit
        if (!TextUtils.isEmpty(submit)) {
            mSubmitView?.text = mSubmit
        }
        return this
    }

    /**
     * The color is not stored, so a call made before initView has no effect.
     */
    fun setTitleColor(color: Int): PrivacyDialog {
        mTitleView?.setTextColor(color)
        return this
    }

    fun setOnPrivacyClickListener(listener: PrivacyClickListener): PrivacyDialog {
        mSubmitListener = listener
        return this
    }

    interface PrivacyClickListener {
        fun onClickProtocol(name: String)

        fun onAgree()

        fun onRefuse()
    }
}
