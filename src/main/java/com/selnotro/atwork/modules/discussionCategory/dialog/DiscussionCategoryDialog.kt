/*
 * Shows a modal dialog for entering a discussion group category name and passes the confirmed,
 * trimmed name to OnNameConfirmListener. The init block inflates the layout and initViews wires
 * the views, so the content view is set during construction. Input is limited twice: an
 * InputFilter rejects any inserted chunk holding characters other than CJK ideographs, ASCII
 * letters and digits, and a TextWatcher cuts text longer than 20 characters. On confirm the name
 * is checked against the caller's list for duplicates and for a reserved substring before the
 * callback runs and the dialog dismisses.
 */
package com.selnotro.atwork.modules.discussionCategory.dialog

import android.app.Activity
import android.app.Dialog
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse
import com.selnotro.atwork.utils.KeyboardUtils
import com.selnotro.atwork.utils.ToastUtil

/**
 * 关于群组分类 名称输入dialog
 */
class DiscussionCategoryDialog(context: Activity, dataList: ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry>, name: String, onCustomDialogListener: OnNameConfirmListener) : Dialog(context, R.style.app_discussion_dialog) {

    private lateinit var rlDialog: RelativeLayout
    private lateinit var ivClearEt: ImageView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var etDiscussionCategoryName: EditText

    private val mContext: Activity = context
    private val mDataList: ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> = dataList
    private val callback: OnNameConfirmListener = onCustomDialogListener

    /**
     * Starts as the caller's name, is cleared by the clear icon, and is reset to the trimmed input
     * on each confirm tap.
     */
    private var categoryName: String
    /**
     * Set during the duplicate scan and reset right after, so each confirm tap starts from false.
     */
    private var isRepeatName = false
    private var hasShowOverFlowTips = false
    private var lastText: String = ""

    /**
     * Returning "" discards the whole inserted chunk, and returning null accepts it unchanged.
     * shouldFilter stays true only when every char is allowed, so one disallowed char, as in
     * pasting "ab-c", drops all four.
     */
    private val nameFilter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        //限制输入内容(中文/数字/英文字母)，最多20个字符
        var shouldFilter = true
        for (i in source.indices) {
            val codepoint = source[i]
            if (!isChineseChar(codepoint) && ('a'.toInt() > codepoint.toInt() || 'z'.toInt() < codepoint.toInt()) && ('A'.toInt() > codepoint.toInt() || 'Z'.toInt() < codepoint.toInt() ) && (codepoint.toInt() < '0'.toInt() || codepoint.toInt() > '9'.toInt() )) {
                shouldFilter = false
            }
        }
        // dest.length minus the replaced span is the length kept outside the edit, so 20 kept
        // chars block any insertion. Only the existing length is checked: pasting 5 chars into 18
        // passes here, and the watcher then cuts the 23 chars to 20.
        if (dest.length - (dend-dstart) >= 20 || !shouldFilter) {
            ""
        } else null
    }

    init {
        categoryName = name
        val v: View = View.inflate(mContext, R.layout.dialog_add_discussion_group, null)
        initViews(v)
    }

    private fun initViews(v: View) {
        etDiscussionCategoryName = v.findViewById<EditText>(R.id.etDiscussionCategoryName)!!
        tvCancel = v.findViewById<TextView>(R.id.tvCancel)!!
        tvConfirm = v.findViewById<TextView>(R.id.tvConfirm)!!
        ivClearEt = v.findViewById<ImageView>(R.id.ivClearEt)!!
        rlDialog = v.findViewById<RelativeLayout>(R.id.rlDialog)!!
        // The watcher and filter are attached only later in this method, so a pre-filled name is
        // not checked by them.
        if (!TextUtils.isEmpty(categoryName)) {
            ivClearEt.visibility = View.VISIBLE
            etDiscussionCategoryName.setText(categoryName)
            etDiscussionCategoryName.setSelection(categoryName.length)
        } else {
            ivClearEt.visibility = View.GONE
        }
        rlDialog.setOnClickListener {
            KeyboardUtils.hideKeyboard(mContext, etDiscussionCategoryName)
            dismiss()
        }
        // Clearing the text makes onTextChanged see empty input, which hides this icon.
        ivClearEt.setOnClickListener { view: View? ->
            categoryName = ""
            etDiscussionCategoryName.setText("")
        }

        tvCancel.setOnClickListener {
            KeyboardUtils.hideKeyboard(mContext, etDiscussionCategoryName)
            dismiss()
        }

        tvConfirm.setOnClickListener {
            val s = etDiscussionCategoryName.text.toString()
            categoryName = s.trim()
            // Whitespace-only input trims to empty, and the tap then does nothing, leaving the
            // dialog open.
            if (!TextUtils.isEmpty(categoryName)) {
                if (!categoryName.contains("默认")) {
                    // Exact, case-sensitive comparison that checks every entry and does not stop
                    // at the first match.
                    for (i in 0 until mDataList.size) {
                        if (mDataList[i].name == categoryName) {
                            isRepeatName = true
                        }
                    }
                    if (isRepeatName) {
                        isRepeatName = false
                        ToastUtil.showToast("群组名已存在")
                    } else {
                        callback.callBack(categoryName)
                        KeyboardUtils.hideKeyboard(mContext, etDiscussionCategoryName)
                        dismiss()
                    }
                } else {
                    ToastUtil.showToast("不能使用“默认”字段")
                }
            }
        }
        etDiscussionCategoryName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (!TextUtils.isEmpty(charSequence)) {
                    if (!TextUtils.isEmpty(lastText)) {
                        if (charSequence!!.length > 1) {
                            lastText = charSequence.toString()
                        }
                    }
                }
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Text over 20 chars, for example 23 after a paste, is cut to its first 20. That
                // setText re-enters this method with 20 chars, takes the else branch and shows the
                // clear icon.
                if (!TextUtils.isEmpty(charSequence) && !hasShowOverFlowTips) {
                    if (charSequence!!.length > 20) {
                        val subSequence = charSequence.subSequence(0, 20).toString()
                        etDiscussionCategoryName.setText(subSequence)
                        etDiscussionCategoryName.setSelection(subSequence.length)
                        Toast.makeText(mContext, "不能输入超过20个字符", Toast.LENGTH_SHORT).show()
                    } else {
                        ivClearEt.visibility = View.VISIBLE
                    }
                } else {
                    // Empty text lands here and hides the clear icon.
                    hasShowOverFlowTips = false
                    ivClearEt.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // Assigning the array replaces any filters set on this EditText in the layout XML.
        etDiscussionCategoryName.filters = arrayOf(nameFilter)
        setContentView(v)

    }


    /**
     * Receives the trimmed, non-empty, non-duplicate name just before the dialog hides the
     * keyboard and dismisses.
     */
    interface OnNameConfirmListener {
        fun callBack(name: String)
    }

    /**
     * Only the two named CJK ideograph blocks count, so CJK punctuation and the extension blocks
     * are rejected by the filter.
     */
    fun isChineseChar(c: Char):Boolean{
        val ub = Character.UnicodeBlock.of(c)
        return (ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
    }

    /** Callable from any thread (the callers' timers): the focus moves on the main thread. */
    fun focusInput() = etDiscussionCategoryName.post {
        // Making the field focusable in touch mode lets requestFocus succeed before the keyboard
        // is shown.
        etDiscussionCategoryName.isFocusable = true
        etDiscussionCategoryName.isFocusableInTouchMode = true
        etDiscussionCategoryName.requestFocus()
        KeyboardUtils.showKeyboard(mContext, etDiscussionCategoryName)
    }


}
