/*
 * Lets the user change their password. Three password fields are read and checked locally in a
 * fixed order, and only then is the server's changePassword call sent through RxHelper. A checkbox
 * switches all three fields between shown and masked together. Each failed check shows one toast
 * and stops, so a tap produces at most one message. A successful reply closes the screen; a
 * failure shows the server's message and keeps the user here.
 */
package com.alveza.lxy.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import com.google.android.material.textfield.TextInputEditText
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity
import com.hjq.toast.ToastUtils

//修改密码

class ChangePassWordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initEvent, because initEvent and checkInfo look up every
        // view by id in this layout.
        setContentView(R.layout.activity_change_password)
        headBar.setTitle("修改密码")
        initEvent()
    }

    fun initEvent() {
        findViewById<Button>(R.id.btn_change_password).setOnClickListener {
            checkInfo()
        }
        // Every toggle rewrites all three fields, so the old, new and confirm fields are always
        // shown or hidden together.
        findViewById<CheckBox>(R.id.chk_show).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Checked uses 0x0091 (visible-password text); unchecked falls back to 0x0081.
                findViewById<TextInputEditText>(R.id.edt_old_password).inputType = 0x0091
                findViewById<TextInputEditText>(R.id.edt_new_password).inputType = 0x0091
                findViewById<TextInputEditText>(R.id.edt_confirm_new_password).inputType = 0x0091
            } else {
                findViewById<TextInputEditText>(R.id.edt_old_password).inputType = 0x0081
                findViewById<TextInputEditText>(R.id.edt_new_password).inputType = 0x0081
                findViewById<TextInputEditText>(R.id.edt_confirm_new_password).inputType = 0x0081
            }
        }
    }

    /**
     * The checks run in order: old password present, new password present and at least 6
     * characters, confirmation present, then confirmation equal. For example, a new password of
     * "abc12" fails the length check before the confirmation is read, even if it matches.
     */
    fun checkInfo() {
        val old_password: String = findViewById<TextInputEditText>(R.id.edt_old_password).getText().toString()
        val new_password: String = findViewById<TextInputEditText>(R.id.edt_new_password).getText().toString()
        val confirm_new_password: String = findViewById<TextInputEditText>(R.id.edt_confirm_new_password).getText().toString()
        if (TextUtils.isEmpty(old_password)) {
            ToastUtils.show("请输入旧密码")
            return
        }
        if (TextUtils.isEmpty(new_password)) {
            ToastUtils.show("请输入新密码")
            return
        }
        if (new_password.length < 6) {
            ToastUtils.show("请输入至少6位新密码")
            return
        }
        if (TextUtils.isEmpty(confirm_new_password)) {
            ToastUtils.show("请输入确认新密码")
            return
        }
        // The strings are compared exactly, so a trailing space in only one of the two fields
        // makes them differ.
        if (!new_password.equals(confirm_new_password)) {
            ToastUtils.show("请输入两次输入的密码是正确")
            return
        }
        // The request goes out only after every local check has passed; success closes this
        // screen.
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().changePassword(old_password, new_password), object : RxCallback<String?>() {
            override fun onSuccess(value: String?, body: CallbackListener.EntityBody?) {
                ToastUtils.show("修改成功")
                finish()
            }

            // The server's message is shown as it is, and the fields keep their text for another
            // try.
            override fun onFailure(StatusMsg: String?, StatusCode: Int) {
                ToastUtils.show(StatusMsg)
            }
        })
    }

}
