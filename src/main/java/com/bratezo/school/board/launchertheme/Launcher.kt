/*
 * Hosts the theme screen through an AppLayout created lazily for this activity. The default back
 * action runs only when canGoBack allows it.
 */
package com.bratezo.school.board.launchertheme

import android.app.Activity
import android.os.Bundle
import com.app.po20.AppLayout

class Launcher : Activity() {
    private val themeView by lazy { AppLayout(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeView.initialize(savedInstanceState)
    }
    override fun onBackPressed() {
        if (themeView.canGoBack())
            super.onBackPressed()
    }
}
