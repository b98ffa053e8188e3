/*
 * Builds the settings screen. It shows the version from AppConstants and shows the logout button
 * only when UserSession reports a login. Each row tap goes to an IntentHelper or Validators call
 * that opens another screen or dials a number.
 */
package com.alveza.lxy.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity

import app.core.base.helper.UserSession
import app.dialog.DialogUtils
import app.util.IntentHelper
import app.util.Validators
import app.config2.AppConstants
import ui.callback.ClickDebounceListener

import kotlinx.android.synthetic.main.activity_set.*

class SetActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        getHeadBar().setTitle("设置")


        // Visibility is decided once in onCreate, so a login change while this screen stays open
        // is not reflected.
        if (UserSession.isLoggedIn) {
            btnExit.visibility = View.VISIBLE
        } else {
            btnExit.visibility = View.GONE
        }
        val versionName ="版本号：" + AppConstants.currentVersion
        tvVersion.text = versionName
        btnExit.setOnClickListener(object : ClickDebounceListener() {

            override fun onClick(v: View) {
                super.onClick(v)
                // Logout runs only after confirmation. The session is cleared before the login
                // screen opens, and then this activity finishes so Back does not return to it.
                DialogUtils.createDialogFromText(mActivity,
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            UserSession.clear()
                            IntentHelper.openLogin(this@SetActivity.mActivity)
                            this@SetActivity.finish()
                        }, DialogInterface.OnClickListener { _, _ -> },
                        "", "确认退出？", "确认", "取消")
            }
        })

        ll_change_pwd.setOnClickListener(View.OnClickListener {
            IntentHelper.openChangePassword(this@SetActivity.mActivity)
        })

        ll_about.setOnClickListener(View.OnClickListener {
            IntentHelper.openAbout(this@SetActivity.mActivity)
        })


        ll_call_center.setOnClickListener(View.OnClickListener {
            // The dialled number is written here in the code rather than read from configuration.
            Validators.dialNumber("01234567890", this@SetActivity.mActivity)
        })


        ll_official_weixin.setOnClickListener(View.OnClickListener {
            IntentHelper.openOfficial(this@SetActivity.mActivity)
        })

    }
}
