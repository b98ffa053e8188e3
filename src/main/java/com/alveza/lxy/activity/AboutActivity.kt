/*
 * Shows the about screen under a fixed title and opens one of two fixed web pages when its
 * matching row is tapped.
 */
package com.alveza.lxy.activity

import android.os.Bundle
import android.widget.LinearLayout
import app.util.IntentHelper
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity

class AboutActivity : BaseActivity() {

    /**
     * Must run after setContentView, because both rows are looked up in that layout.
     */
    fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_privacy_agreement).setOnClickListener (
                { IntentHelper.openWebView(mActivity, "", "http://api.app.example/about/2.html") })

        findViewById<LinearLayout>(R.id.ll_user_service).setOnClickListener (
              { IntentHelper.openWebView(mActivity, "", "http://api.app.example/about/1.html") })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initEvent runs, or its row lookups fail.
        setContentView(R.layout.activity_about)
        getHeadBar().setTitle("关于我们")
        initEvent()
    }
}
