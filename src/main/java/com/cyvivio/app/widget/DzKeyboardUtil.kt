/*
 * Runs an on-screen custom keyboard inside a host view. It has two number layouts, one letter
 * layout, and a header bar with a close button and a system-keyboard switch button. The
 * constructor registers this object as the action listener of all three KeyboardViews, so every
 * key press arrives in onKey, which edits the EditText last passed to setEditText, showKeyboard or
 * showNumberKeyboard. The shared state is which views are visible, plus isNumberKeyboard, which
 * records the active mode for later re-openings. Key presses do nothing until an EditText is
 * attached, and the companion helpers build an instance and open the second number layout in one
 * call.
 */
package com.cyvivio.app.widget

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.common.listener.Callback
import com.velvono.util.UIUtils
import java.util.Locale

class DzKeyboardUtil(context: Context, parentView: View) : KeyboardView.OnKeyboardActionListener {
    /**
     * When true, the header switch has handed input to the system IME and all three custom layouts
     * are hidden; both header click handlers branch on it.
     */
    var isUseSystemKeyboard=false // 是否是使用系统输入法
    lateinit var mHeaderView: View// 键盘header
    /**
     * Only showNumberKeyboard(EditText) touches this, and it uses a safe call.
     */
    var mHeaderFirstChildLayout: View?=null// 键盘header的子布局
    lateinit var mSwitchSystemView: TextView// 键盘header的切换系统键盘按钮
    lateinit var mCloseKeyboardView: View// 键盘header的关闭键盘
    private var mCallback: Callback? = null
    lateinit var mNumberView: KeyboardView
    lateinit var mNumberView2: KeyboardView
    lateinit var mLetterView: KeyboardView
    lateinit var mNumberKeyboard: Keyboard
    lateinit var mNumberKeyboard2: Keyboard
    lateinit var mLetterKeyboard: Keyboard
    /**
     * Remembers the last mode shown so showKeyboard and the switch-back handler reopen it;
     * showNumberKeyboard2 also sets it true, so reopening from the number-only layout lands on the
     * first number layout.
     */
    var isNumberKeyboard =true
    /**
     * Starts true because switchCaseKeyboard assumes the letter keys begin uppercase; it must stay
     * in step with the actual key labels and codes.
     */
    var isUpper = true
    /**
     * Target of every key edit; onKey does nothing while this is null.
     */
    var mEditText: EditText?=null
    lateinit var context:Context

    init {
        this.context=context;
        isNumberKeyboard = true
        isUpper = true

        // The key codes defined in these XML layouts are what the when in onKey dispatches on.
        mNumberKeyboard = Keyboard(this.context,R.xml.dz_keyboard_numbers)
        mNumberKeyboard2 = Keyboard(this.context,R.xml.dz_keyboard_numbers2)
        mLetterKeyboard = Keyboard(this.context,R.xml.dz_keyboard_letter)
        mNumberView = parentView.findViewById(R.id.keyboard_number)
        mNumberView2 = parentView.findViewById(R.id.keyboard_number2)
        mLetterView = parentView.findViewById(R.id.keyboard_letter)
        mHeaderView= parentView.findViewById(R.id.ll_keyboard)
        mHeaderFirstChildLayout=parentView.findViewById(R.id.ll_keyboard_switch_layout_id)
        mSwitchSystemView=parentView.findViewById(R.id.tv_sys_keyboard)
        mCloseKeyboardView=parentView.findViewById(R.id.tv_close_keyboard)
        mNumberView.keyboard = mNumberKeyboard
        mNumberView.isEnabled = true
        mNumberView.isPreviewEnabled = false
        // Registering this object on all three views makes onKey the single entry point for every
        // layout.
        mNumberView.setOnKeyboardActionListener(this)
        mNumberView2.keyboard = mNumberKeyboard2
        mNumberView2.isEnabled = true
        mNumberView2.isPreviewEnabled = false
        mNumberView2.setOnKeyboardActionListener(this)

        mLetterView.keyboard = mLetterKeyboard
        mLetterView.isEnabled = true
        mLetterView.isPreviewEnabled = false
        mLetterView.setOnKeyboardActionListener(this)
        // Close hides the whole panel, header included, and also dismisses the system IME when it
        // was in use; the cast requires the context to be an Activity.
        mCloseKeyboardView.setOnClickListener (
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    hideKeyboard()
                    if(isUseSystemKeyboard){
                        UIUtils.hideSoftKeyboard(this@DzKeyboardUtil.context as Activity)
                    }
                }
            }
        )
        mSwitchSystemView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Going from system back to custom: focus is dropped and the IME is hidden
                    // right away. After 300 ms on the UI thread, the last-used layout is reopened
                    // and focus is restored.
                    if(isUseSystemKeyboard){//系统切换自定义
                        if (mEditText != null) mEditText!!.isFocusableInTouchMode = false
                        if (mEditText != null) mEditText!!.clearFocus()
                        UIUtils.hideSoftKeyboard(this@DzKeyboardUtil.context as Activity)
                        isUseSystemKeyboard=false
                        // The button label names the mode a tap would switch to: system_keyboard
                        // while the custom keyboard is active, custom_keyboard otherwise.
                        mSwitchSystemView.text=this@DzKeyboardUtil.context.getString(R.string.system_keyboard)
                        mSwitchSystemView.postDelayed(Runnable {
                            if(isNumberKeyboard){
                                showNumberKeyboard()
                            }else{
                                showLetterKeyboard()
                            }
                            if (mEditText != null) mEditText!!.isFocusableInTouchMode = true
                            if (mEditText != null) mEditText!!.requestFocus()
                        }, 300)

                    }else{//自定义切换系统
                        // Going from custom to system: the field becomes touch-focusable. After
                        // 300 ms it is focused, the IME is shown and all three layouts are hidden,
                        // while the header stays visible so the switch button remains reachable.
                        isUseSystemKeyboard=true
                        if (mEditText != null) mEditText!!.isFocusableInTouchMode = true
                        mSwitchSystemView.text=this@DzKeyboardUtil.context.getString(R.string.custom_keyboard)
                         mSwitchSystemView.postDelayed(Runnable {
                            if (mEditText != null) mEditText!!.requestFocus()
                            UIUtils.showSoftInput(mEditText)
                            mNumberView.visibility=View.GONE
                            mNumberView2.visibility=View.GONE
                            mLetterView.visibility=View.GONE
                        }, 300)
                    }

                }
            }
        )
    }

    fun setEditText(editText: EditText) {
        mEditText = editText
    }

    override fun onPress(primaryCode: Int) {}

    override fun onRelease(primaryCode: Int) {}

    /**
     * Special keys use negative codes: -1, -2, -3, -4 and -5 are the framework Keyboard constants
     * KEYCODE_SHIFT, KEYCODE_MODE_CHANGE, KEYCODE_CANCEL, KEYCODE_DONE and KEYCODE_DELETE, and the
     * rest are this class's constants. Any other code is inserted at selectionStart as a single
     * character, for example 65 becomes "A".
     */
    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        if (mEditText!=null) {
            val editable = mEditText!!.text
            val start = mEditText!!.selectionStart
            when (primaryCode) {
                -2, KEY_NUMBER_ABC, KEY_LETTER_123-> {// 字母和数字切换
                    if (isNumberKeyboard) {
                        showLetterKeyboard()
                    } else {
                        showNumberKeyboard()
                    }
                }

                -3 -> {// 关闭键盘
                    hideKeyboard()
                }

                -4, KEY_NUMBER_DONE, KEY_LETTER_DONE-> {// 完成
                    // The panel is hidden before the callback receives the raw key code and
                    // "done".
                    hideKeyboard()
                    mCallback?.nextStep(primaryCode, "done")
                }

                -5, KEY_NUMBER_DELETE, KEY_LETTER_DELETE-> {// 删除
                    // The callback fires before the deletion and even when nothing is removed.
                    // Only the character before the cursor is deleted, so a cursor at 0 or an
                    // empty field leaves the text unchanged.
                    mCallback?.nextStep(primaryCode, "delete")
                    if (editable.isNotEmpty() && start > 0) {
                        editable.delete(start - 1, start)
                    }
                }

                -1, KEY_LETTER_CAPS-> {// 大小写切换
                    switchCaseKeyboard()
                    // switchCaseKeyboard mutates the key objects in place; assigning the keyboard
                    // again makes the view redraw with the new labels.
                    mLetterView!!.keyboard = mLetterKeyboard
                }
                // Multi-character keys insert a fixed string at the cursor without replacing any
                // selection.
                KEY_NUMBER_300 -> editable.insert(start, "300")
                KEY_NUMBER_600 -> editable.insert(start, "600")

                KEY_LETTER_SPACE, KEY_NUMBER_SPACE -> editable.insert(start, " ")
                // Clear empties the whole field regardless of the cursor position.
                KEY_NUMBER_CLEAR -> editable.clear()
                KEY_NUMBER_08 -> editable.insert(start, "08")
                KEY_NUMBER_00 -> editable.insert(start, "00")
                KEY_NUMBER_000 -> editable.insert(start, "000")
                else -> editable.insert(start, Character.toString(primaryCode.toChar()))
            }
        }
    }

    override fun onText(text: CharSequence?) {}

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun swipeUp() {}

    override fun swipeDown() {}

    /**
     * 显示自定义键盘
     */
    fun showKeyboard(editText: EditText) {
        // Records the field and reopens whichever mode was used last; the visibility of the
        // header's switch button is left as it is.
        mEditText = editText
        mHeaderView.visibility = View.VISIBLE
        if(isNumberKeyboard){
            showNumberKeyboard()
        }else{
            showLetterKeyboard()
        }
    }

    /**
     * 隐藏自定义键盘
     */
    fun hideKeyboard() {
        // Hides everything, header included; closeCustomKeyboard differs only in keeping the
        // header visible.
        mHeaderView.visibility = View.GONE
        mNumberView.visibility = View.GONE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }

    /**
     * 隐藏自定义键盘，保留键盘header
     */
    fun closeCustomKeyboard() {
        mHeaderView.visibility = View.VISIBLE
        mNumberView.visibility = View.GONE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }

    private fun isKeyboardShown(): Boolean {
        // Header visibility serves as the shown flag, so a header left visible by
        // closeCustomKeyboard still counts as shown.
        return mHeaderView.visibility==View.VISIBLE
    }

    fun setCallback(callback: Callback?) {
        mCallback = callback
    }

    /**
     * 切换大小写
     */
    private fun switchCaseKeyboard() {

        // Only keys whose label is a letter change: the label's case flips and codes[0] shifts by
        // 32, the ASCII distance between cases, so 'A' (65) becomes 'a' (97) and back.
        val keyboard=mLetterKeyboard
        val keys = keyboard.keys

        if (this.isUpper) {
            this.isUpper = false

            for (key in keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().lowercase(Locale.getDefault())
                    key.codes[0] = key.codes[0] + 32
                }
            }
        } else {
            this.isUpper = true
            for (key in keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().uppercase(Locale.getDefault())
                    key.codes[0] = key.codes[0] - 32
                }
            }
        }

    }

    /**
     * 判断是否是大小写字母
     */
    private fun isLetter(str: String): Boolean {
        val wordStr = "abcdefghijklmnopqrstuvwxyz";
        // True when the lowercased label occurs in the alphabet string; digits and symbols give
        // false, and null labels are filtered out by the caller.
        return wordStr.contains(str.lowercase(Locale.getDefault()));
    }

    /**
     * 显示字母键盘
     */
    internal fun showLetterKeyboard() {
        // These show methods switch only the layout views and never touch the header.
        this.isNumberKeyboard = false
        mNumberView.visibility = View.GONE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.VISIBLE
    }

    /**
     * 显示数字键盘
     */
    internal fun showNumberKeyboard() {
        this.isNumberKeyboard = true
        mNumberView.visibility = View.VISIBLE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }
    /**
     * Private and reached only through showNumberKeyboard(EditText); it still sets
     * isNumberKeyboard true, so a later mode toggle or showKeyboard falls back to the first number
     * layout.
     */
    private fun showNumberKeyboard2() {
        this.isNumberKeyboard = true
        mNumberView2.visibility = View.VISIBLE
        mNumberView.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }

    /**
     * Number-only entry point: it shows the header and its first child layout but hides the system
     * switch button, so the IME cannot be chosen from here.
     */
    fun showNumberKeyboard(editText: EditText) {
        this.mEditText = editText
        mHeaderView.visibility = View.VISIBLE
        mHeaderFirstChildLayout?.visibility = View.VISIBLE
        mSwitchSystemView.visibility = View.GONE
        showNumberKeyboard2()
    }

    companion object {
        //自定义字符
        /**
         * 数字键盘1 特殊功能键值 Tag
         */
        const val KEY_NUMBER_000 = -11 // 000
        /**
         * Negative values, like the framework's own special codes, let onKey tell them apart from
         * character codes it would otherwise insert.
         */
        const val KEY_NUMBER_DELETE = -15 // 删除
        const val KEY_NUMBER_CLEAR = -25 // 清空
        const val KEY_NUMBER_00 = -21 // 00
        const val KEY_NUMBER_08 = -31 // 08
        const val KEY_NUMBER_SPACE = -35 // 空格
        const val KEY_NUMBER_DONE = -45 // 完成
        const val KEY_NUMBER_ABC = -41 // 字母
        const val KEY_NUMBER_300 = -43//300
        const val KEY_NUMBER_600 = -42//600
        /**
         * 英文键盘字母 特殊功能键值 Tag
         */
        const val KEY_LETTER_123 = -141
        const val KEY_LETTER_DELETE = -139
        const val KEY_LETTER_CAPS = -131
        const val KEY_LETTER_DONE = -143
        const val KEY_LETTER_SPACE = -142
        /**
         * Builds the instance and attaches the callback that receives done and delete events.
         */
        fun create(context: Context, parentView: View, callback: Callback?): DzKeyboardUtil {
            val util = DzKeyboardUtil(context, parentView)
            util.setCallback(callback)
            return util
        }

        /**
         * Reuses target when one is given. Otherwise it looks up the keyboard root inside
         * parentView and builds a new instance, which registers listeners on those views again. It
         * then hides the IME, focuses the field and opens the second number layout, and callers
         * should pass the returned instance back as target.
         */
        fun showNumberKeyboardOnly(context: Activity, et: EditText, parentView: View, callback: Callback?, target: DzKeyboardUtil?): DzKeyboardUtil {
            var mDzKeyBoard =target
            var view = parentView
            if (null==mDzKeyBoard) {
                view = view.findViewById(dz.astock.huiyang.R.id.ll_keyboard_root_layout_id)
                mDzKeyBoard = create(context, view, callback)
            }
            //隐藏系统输入键盘
                UIUtils.hideSoftKeyboard(context)
            et.requestFocus()
            et.isFocusableInTouchMode = true
            mDzKeyBoard.showNumberKeyboard(et)
            return mDzKeyBoard
        }
    }
}
