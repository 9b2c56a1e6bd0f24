/*
 * Runs a launcher-theme screen from one process-wide object whose state outlives any single
 * activity. loadContents fetches a JSON catalogue on a worker thread, falling back to a cached
 * file, and load parses it into modelList, dlValue and possibly new PACK_NAME and INTENT_ACTION
 * values. onSuccessful then posts to the main thread to fill the grid, the download label and the
 * ad label. A tap on the action either sends INTENT_ACTION to the PACK_NAME package or shows a
 * dialog. The rating prompt is driven by shared-preference timestamps, and create must run before
 * results are posted so that showRate is current.
 */
package com.app.po20

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Base64
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.ViewCompat
import java.io.File
import java.net.URL
import org.json.JSONObject

/**
 * On API 23 and later, a network counts only if it uses cellular, Wi-Fi or ethernet transport. No
 * active network gives null capabilities and so false. Older versions use NetworkInfo.isConnected
 * instead, and any exception, such as a denied permission, also yields false.
 */
fun Activity.hasInternetConnected(): Boolean {
    return try {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
            false
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
    } catch (e: Exception) {
        false
    }
}

/**
 * getPackageInfo throws when the package isn't found, and every exception maps to false, so a
 * blank or unknown name reads as not installed.
 */
fun Context.hasDownloaded(pack: String): Boolean {
    try {
        packageManager.getPackageInfo(pack, 0)
        return true
    } catch (e: Exception) {
        return false
    }
}

/**
 * Scales by the system density and truncates, so 10 at density 2.75 gives 27.
 */
fun Int.toPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

object ViewModel {
    private const val RATE_COUNT = "KEY_rate_count"
    private const val RATE_TIMESTAMP = "KEY_rate_timestamp"
    private const val APPLYING_TIMESTAMP = "KEY_applying_timestamp"

    // Fixes showRate once from stored preferences. Later prompts from onSuccessFinish use this
    // value until the next call.
    fun create(activity: Activity) {
        showRate = shouldShowAlert(activity)
    }

    private var showRate = false
    private var PACK_NAME = "com.example.turbo.launcher3"
    private var INTENT_ACTION = "indian.plusone.phone.launcher.intent.action.THEME_CHANGE"
    // Shown as "500+" until the catalogue entry for this app supplies dl_count.
    private var dlValue = 500

    // This same instance is handed to the grid adapter. load clears and refills it on the worker
    // thread.
    private val modelList = mutableListOf<GridModel>()

    // Has three outcomes. If the launcher is installed, the theme-change intent is sent. If
    // PACK_NAME is set but not installed, a dialog offers its store page. If PACK_NAME is blank, a
    // dialog based on connectivity appears, and offline it offers Reload through loadContents.
    internal fun onActionTap(layout: AppLayout) {
        val sharedPreferences = layout.activity.getSharedPreferences(
            "FILE_PREFERENCES", Context.MODE_PRIVATE
        )
        if (PACK_NAME.isNotBlank() && layout.activity.hasDownloaded(PACK_NAME)) {
            try {
                val intent = Intent(INTENT_ACTION).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                intent.setPackage(PACK_NAME)
                // The launcher receives this app's package name under the "package" extra.
                intent.putExtra("package", layout.activity.packageName)
                layout.activity.startActivity(intent)
                // The new apply time lets shouldShowAlert pass its first check once more. Setting
                // the count to 0 allows prompts again after earlier ones used up the limit. Any
                // exception in this block is swallowed, and the activity then stays open.
                sharedPreferences.edit()
                    .putLong(APPLYING_TIMESTAMP, System.currentTimeMillis())
                    .putInt(RATE_COUNT, 0).apply()
                // Closes every activity in this task after the intent is sent and the preferences
                // are queued.
                layout.activity.finishAffinity()
            } catch (e: Exception) {
            }
        } else {
            if (PACK_NAME.isNotBlank()) {
                AlertDialog.Builder(layout.activity).setTitle("Error!! Supported Launcher(Ad) not installed")
                    .setMessage("Oops!! We are unable to find supported launcher installed in your device\n To Download Supported Launcher can we redirect you to Google Play Store?")
                    .setPositiveButton("Okay") { _, _ ->
                        openAd(layout.activity)
                    }.setNegativeButton("Not Now", null).create().show()
            } else if (layout.activity.hasInternetConnected()) AlertDialog.Builder(
                layout.activity
            )
                .setTitle("An error has occurred!!")
                .setMessage("We are not able to find supported launcher on your phone\nPlease try again after some time")
                .setPositiveButton("Okay", null).create().show() else AlertDialog.Builder(
                layout.activity
            )
                .setTitle("An error has occurred!!")
                .setMessage("We are not able to find supported launcher on your phone\nPlease Connect to Internet at once and try reloading again")
                .setPositiveButton("Reload") { _, _ ->
                    loadContents(layout)
                }.setNegativeButton("Cancel", null).create().show()
        }
    }

    /**
     * The rating prompt is allowed only when a theme was applied after the last "Rate Now" tap,
     * fewer than four prompts are counted, and more than an hour (HOUR_IN_MILLIS) has passed since
     * the last prompt. A zero apply timestamp means nothing was ever applied, so no prompt is
     * shown.
     */
    private fun shouldShowAlert(activity: Activity): Boolean {
        val sharedPreferences = activity.getSharedPreferences(
            "FILE_PREFERENCES", Context.MODE_PRIVATE
        )
        val time = sharedPreferences.getLong(APPLYING_TIMESTAMP, 0)
        return if (time == 0L) false else {
            // RATE_TIMESTAMP is written only by a successful "Rate Now" tap. An apply older than
            // that tap blocks the prompt.
            if (time > sharedPreferences.getLong(RATE_TIMESTAMP, 0)) {
                return if (sharedPreferences.getInt(RATE_COUNT, 0) > 3) false
                else {
                    val lastPopup = sharedPreferences.getLong(POPUP_TIMESTAMP, 0)
                    (System.currentTimeMillis() - lastPopup) > DateUtils.HOUR_IN_MILLIS
                }
            } else false
        }
    }

    // Network failure and offline mode both yield an empty string, so both take the cache path.
    // Downloaded text always overwrites the cache file before it is parsed.
    internal fun loadContents(layout: AppLayout) {
        Thread {
            val file = File(layout.activity.cacheDir, "cplao.txt")
            val json = if (layout.activity.hasInternetConnected()) {
                try {
                    URL("https://content-host.example/cplao.json").readText()
                } catch (e: Exception) {
                    ""
                }
            } else ""
            // Fall back to the cached copy when nothing could be downloaded
            val content = if (json.isEmpty()) {
                if (!file.exists()) {
                    // With nothing downloaded and no cache, the screen is still refreshed from the
                    // current modelList, which is empty on a first run.
                    onSuccessful(layout)
                    return@Thread
                } else {
                    file.readText()
                }
            } else json.also { file.writeText(it) }
            // An empty cache file skips parsing, and earlier list contents are kept.
            if (content.isNotEmpty()) {
                load(layout.activity, content)
                onSuccessful(layout)
            } else onSuccessful(layout)
        }.start()
    }

    // Holds the time of the last shown prompt. onSuccessFinish writes it, and shouldShowAlert
    // compares it against one hour.
    private const val POPUP_TIMESTAMP = "KEY_popup_timestamp"

    private fun onSuccessFinish(activity: Activity) {
        // Cleared before showing, so the prompt appears at most once per create call. The popup
        // time is saved, and the prompt counted, before the dialog is shown.
        if (showRate) {
            showRate = false
            val sharedPreferences = activity.getSharedPreferences(
                "FILE_PREFERENCES", Context.MODE_PRIVATE
            )
            // Example: a stored count of 3 becomes 4 here, and shouldShowAlert then returns false
            // until onActionTap resets the count.
            sharedPreferences.edit().putLong(POPUP_TIMESTAMP, System.currentTimeMillis())
                .putInt(RATE_COUNT, sharedPreferences.getInt(RATE_COUNT, 0) + 1).apply()
            showRateAlert(activity)
        }
    }

    // RATE_TIMESTAMP is recorded only when the market-scheme launch succeeds. The web fallback and
    // "Ask Later" record nothing beyond the popup time that is already saved.
    private fun showRateAlert(activity: Activity) {
        AlertDialog.Builder(activity).setTitle("How much do you rate?")
            .setMessage("Please write about how you feel about this theme with higher ratings, It won't take more than a minute.\n Thanks a lot")
            .setPositiveButton("Rate Now") { _, _ ->
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "market://details?id=${activity.packageName}"
                            )
                        )
                    )
                    activity.getSharedPreferences("FILE_PREFERENCES", Context.MODE_PRIVATE).edit()
                        .putLong(RATE_TIMESTAMP, System.currentTimeMillis()).apply()
                } catch (e: Exception) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=${activity.packageName}"
                            )
                        )
                    )
                }
            }.setNegativeButton("Ask Later", null).create().show()
    }

    // Tries the market scheme first. If that launch throws, the web store page for the same id is
    // opened.
    fun createNOpenLink(activity: Activity, item: String) {
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=$item")
                )
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=$item"
                    )
                )
            )
        }
    }

    // The clipboard gets this app's package name only when the market-scheme launch succeeds. The
    // web fallback copies nothing.
    private fun openAd(activity: Activity) {
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=$PACK_NAME"
                    )
                )
            )
            val clipboard = activity.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            clipboard.setPrimaryClip(
                ClipData.newPlainText("package", activity.packageName)
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=$PACK_NAME"
                    )
                )
            )
        }
    }

    private fun onSuccessful(layout: AppLayout) {
        // Posted to the main looper because loadContents calls this from its worker thread and the
        // body touches views.
        Handler(Looper.getMainLooper()).post {
            layout.gridAdapter.submitList(modelList)
            // The rating prompt is considered only when there is at least one theme to show.
            if (modelList.isNotEmpty()) onSuccessFinish(layout.activity)
            layout.tvDownloads.text = translateDl()
            // The ad label is shown first, then hidden when the PACK_NAME launcher is installed.
            layout.tvAds.visibility = View.VISIBLE
            if (PACK_NAME.isNotEmpty() && layout.activity.hasDownloaded(PACK_NAME)) layout.tvAds.visibility =
                View.GONE
        }
    }

    // For example, 500 gives "500+", 1500 gives "1.5 k+" and 2500000 gives "2.5 M+". String.format
    // uses the default locale, so the decimal separator can differ.
    private fun translateDl(): String {
        return if (dlValue >= 1000000) "${String.format(
            "%.1f", dlValue / 1000000f
        )} M+" else if (dlValue >= 1000) "${String.format(
            "%.1f", dlValue / 1000f
        )} k+" else "$dlValue+"
    }

    private fun load(activity: Activity, content: String) {
        val json = JSONObject(content)
        try {

            // The "cplao" field is Base64-decoded to UTF-8 and split on "^".
            val formPack = Base64.decode(
                json.optString(
                    "cplao", ""
                ), Base64.DEFAULT
            ).toString(Charsets.UTF_8).split("^")
            // Only exactly two parts replace INTENT_ACTION and PACK_NAME. Any other count, or a
            // decode exception, keeps the previous values.
            if (formPack.size == 2) {
                INTENT_ACTION = formPack[0]
                PACK_NAME = formPack[1]
            }
        } catch (e: Exception) {
        }

        // If there is no "themes" array, modelList and dlValue are left untouched.
        val themes = json.optJSONArray("themes")
        val arrayList = arrayListOf<GridModel>()
        val appPackageName = activity.packageName
        themes?.let {
            for (i in 0 until it.length()) {
                val theme = it.getJSONObject(i)
                val model = GridModel(
                    theme.optString("title"),
                    theme.optString("pack"),
                    theme.optString("thumb"),
                    theme.optLong("time")
                )
                // This app's own entry only sets dlValue and is never listed, so a missing
                // dl_count sets dlValue to 0 and shows "0+". Entries whose package is already
                // installed are skipped. Missing fields become "" or 0 through the opt getters.
                if (model.pack == appPackageName) dlValue = theme.optInt(
                    "dl_count"
                )
                else if (!activity.hasDownloaded(model.pack)) arrayList.add(model)
            }
            //Sorting with data
            if (arrayList.size > 1) arrayList.sortByDescending { d -> d.time }
            //Adding values
            modelList.apply {
                // The list is replaced as a whole, so repeated loads don't duplicate entries.
                clear()
                addAll(arrayList)
            }
        }
    }

    //See privacy policy by this function
    private fun policy(activity: Activity) {
        // If no activity can open the page, the exception is ignored and nothing happens.
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("http://content-host.example/policy.htm")
                )
            )
        } catch (e: Exception) {
        }
    }

    internal fun share(activity: Activity) {
        try {
            // The text is built from the app-name resource and this app's store link, then offered
            // through a chooser. Any failure is ignored.
            val text = String.format(
                "Hey!! I am using " + activity.resources.getString(
                    R.string.name
                ) + ", This is very impressive.\nDownload free it now from %s",
                "https://play.google.com/store/apps/details?id=${activity.packageName}"
            )
            activity.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                        Intent.EXTRA_TEXT, text
                    ), "Share..."
                )
            )
        } catch (e: Exception) {
        }
    }

    //Popup menu with rate and privacy policy options
    internal fun options(view: View?, activity: Activity) {
        // Item ids are generated on each call, and the listener compares against these captured
        // values.
        val popupMenu = PopupMenu(activity, view)
        val rate = ViewCompat.generateViewId()
        val policy = ViewCompat.generateViewId()
        popupMenu.menu.add(
            Menu.FIRST, rate,
            Menu.FIRST, "Rate Theme"
        )
        popupMenu.menu.add(
            Menu.FIRST, policy,
            Menu.FIRST, "Read Privacy Policy"
        )
        popupMenu.setOnMenuItemClickListener {
            if (it != null) {
                return@setOnMenuItemClickListener when (it.itemId) {
                    rate -> {
                        // Unlike "Rate Now" in the dialog, this path records no RATE_TIMESTAMP.
                        ViewModel.createNOpenLink(activity, activity.packageName)
                        true
                    }
                    policy -> {
                        ViewModel.policy(activity)
                        true
                    }
                    else -> true
                }
            }
            false
        }
        popupMenu.show()
    }
}
