/*
 * Builds the main screen of an activity: ads, a grid of items and two lists of screenshots. The
 * layout is inflated and its three lists get their adapters before ViewModel.loadContents receives
 * this instance. The full-size screenshot list sits inside layout2, which acts as an overlay.
 * Tapping a small screenshot opens the overlay at the same position, and tapping a large one
 * closes it and scrolls the small list there. canGoBack closes an open overlay before back
 * navigation is allowed.
 */
package com.app.po20

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import java.util.Random

class AppLayout(val activity: Activity) {

    /**
     * Each lookup runs once, on first access, and caches its result, so none of these views may be
     * touched before initialize has called setContentView.
     */
    private val btnApplyTheme: Button by lazy { activity.findViewById(R.id.b_apply_theme) }
    private val layout2: FrameLayout by lazy { activity.findViewById(R.id.layout2) }
    private val rvGrid: RecyclerView by lazy { activity.findViewById(R.id.rv_grid) }
    private val rvScreens: RecyclerView by lazy { activity.findViewById(R.id.rv_screens) }
    private val rvLayout2: RecyclerView by lazy { activity.findViewById(R.id.rv_layout2) }
    private val ibShare: ImageButton by lazy { activity.findViewById(R.id.ib_share) }
    private val ibOptions: ImageButton by lazy { activity.findViewById(R.id.ib_option) }
    val tvDownloads: TextView by lazy { activity.findViewById(R.id.tv_downloads) }
    val tvAds: TextView by lazy { activity.findViewById(R.id.tv_ads) }
    internal val gridAdapter: GridAdapter by lazy { GridAdapter() }
    private val screenAdapter: ScreenAdapter by lazy { ScreenAdapter() }
    /**
     * This second instance uses a different row layout, which changes both the holder sizing and
     * the click behaviour in ScreenAdapter.
     */
    private val screenAdapter2: ScreenAdapter by lazy { ScreenAdapter(R.layout.ai_screen2) }

    init {
        // Every ad SDK call in this class is guarded by the same API level check, so older devices
        // run without any ads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StartAppSDK.initParams(activity, "YOUR_STARTAPP_APP_ID")
    }

    fun initialize(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // The splash request is made before setContentView, with the same savedInstanceState
            // the activity received.
            StartAppAd.showSplash(
                activity, savedInstanceState, SplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY)
            )
        activity.setContentView(R.layout.layout)
        // The adapters are attached before the ViewModel calls, so content loaded through this
        // instance has a list ready to show it.
        rvScreens.adapter = screenAdapter
        rvLayout2.adapter = screenAdapter2
        rvGrid.adapter = gridAdapter
        ViewModel.create(activity)
        ViewModel.loadContents(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val ad = activity.findViewById<Banner>(R.id.ad_view)
            val adParent = activity.findViewById<FrameLayout>(R.id.ad_parent)
            ad.setBannerListener(object : BannerListener {
                override fun onReceiveAd(banner: View?) {
                    // The visibility change is posted to the main looper, so it runs on the UI
                    // thread whichever thread the SDK calls back on.
                    Handler(Looper.getMainLooper()).post {
                        adParent.visibility = View.VISIBLE
                    }
                }

                override fun onFailedToReceiveAd(banner: View?) {
                    Handler(Looper.getMainLooper()).post {
                        adParent.visibility = View.GONE
                    }
                }

                override fun onImpression(banner: View?) {

                }

                override fun onClick(banner: View?) {

                }

            })
            ad.loadAd()
        }
        // Turns off nested scrolling for the grid, so it does not act as a nested scrolling child
        // of an enclosing scroll container.
        ViewCompat.setNestedScrollingEnabled(rvGrid, false)
        btnApplyTheme.setOnClickListener { ViewModel.onActionTap(this) }
        ibShare.setOnClickListener { ViewModel.share(activity) }
        ibOptions.setOnClickListener { ViewModel.options(it, activity) }
    }

    /**
     * pos comes from a tap in the small list, so the large list opens at the screenshot that was
     * tapped.
     */
    fun showLayout2(pos: Int) {
        if (layout2.visibility != View.VISIBLE) layout2.visibility = View.VISIBLE
        rvLayout2.scrollToPosition(pos)
    }

    fun hideLayout2(pos: Int) {
        if (layout2.visibility == View.VISIBLE) layout2.visibility = View.GONE
        rvScreens.scrollToPosition(pos)
    }

    /**
     * Returns false after it hides an open overlay, with an interstitial shown about half the
     * time, and true when no overlay was open.
     */
    fun canGoBack(): Boolean {
        if (layout2.visibility == View.VISIBLE) {
            layout2.visibility = View.GONE
            if (Random().nextBoolean() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StartAppAd.showAd(activity)
            }
            return false
        }
        return true
    }

    fun openItem(gridModel: GridModel) {
        ViewModel.createNOpenLink(activity, gridModel.pack)
    }

    companion object {
        class Diff : DiffUtil.ItemCallback<GridModel>() {
            /**
             * Items are matched by pack, so two entries with the same pack count as one item
             * for diffing.
             */
            override fun areItemsTheSame(oldItem: GridModel, newItem: GridModel): Boolean {
                return oldItem.pack == newItem.pack
            }

            override fun areContentsTheSame(oldItem: GridModel, newItem: GridModel): Boolean {
                // Relies on GridModel's equals, so a change in any compared field causes a rebind.
                return oldItem == newItem
            }
        }

        class GridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imThumb: ImageView
            val tvName: TextView
            /**
             * The width given to each thumbnail is one third of the screen width minus six radii.
             * For example, with widthPixels 1080 and radius 12, (1080 - 72) * 0.33 = 332.64, so
             * the width is 332 and the height is 332.64 * 1.775 = 590.4, or 590.
             */
            val radius = 4.toPx()

            init {
                tvName = itemView.findViewById(R.id.tv_name)
                imThumb = itemView.findViewById(R.id.iv_thumb)
                val thumbWidth = ((itemView.context.resources.displayMetrics.widthPixels - radius * 6) * 0.33f)
                imThumb.layoutParams.width = thumbWidth.toInt()
                imThumb.layoutParams.height = (thumbWidth * 1.775f).toInt()
            }
        }

        class ScreenHolder(itemView: View, screen: Boolean) : RecyclerView.ViewHolder(itemView) {
            val imThumb: ImageView
            val radius = 8.toPx().toFloat()

            init {
                imThumb = itemView.findViewById(R.id.iv_screen)
                // Only the small row layout is sized here. For example, a screen_height of 600 px
                // gives a width of 600 / 2.0277 = 295.9, or 295. The large layout keeps its XML
                // size.
                if (screen) {
                    val height =
                        itemView.context.resources.getDimensionPixelSize(R.dimen.screen_height)
                    imThumb.layoutParams.width = (height / 2.0277f).toInt()
                    imThumb.layoutParams.height = height
                }
            }
        }

    }

    inner class GridAdapter : ListAdapter<GridModel, GridHolder>(Diff()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ai_grid, parent, false)
            return GridHolder(view)
        }

        override fun onBindViewHolder(holder: GridHolder, position: Int) {
            val item = getItem(position)
            holder.imThumb.load(item.thumb) {
                // Only the top-left and top-right corners are rounded. The two bottom radii are 0.
                transformations(RoundedCornersTransformation(holder.radius.toFloat(), holder.radius.toFloat(), 0f, 0f))
            }
            holder.tvName.text = item.title
            // The listener captures the item bound at this moment, so a tap opens the link for
            // that item's pack.
            holder.itemView.setOnClickListener { openItem(item) }
        }

    }

    inner class ScreenAdapter(
        private val layoutId: Int = R.layout.ai_screen
    ) : RecyclerView.Adapter<ScreenHolder>() {
        /**
         * The list is fixed at three asset files. Positions 0 to 2 match between the two screen
         * adapters, which is what lets the show and hide calls scroll to the same screenshot.
         */
        private val items = listOf("screen_1.webp", "screen_2.webp", "screen_3.webp")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenHolder {
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ScreenHolder(view, layoutId == R.layout.ai_screen)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ScreenHolder, pos: Int) {
            val screen = "file:///android_asset/screen/" + items[pos]
            holder.imThumb.load(screen) {
                transformations(RoundedCornersTransformation(holder.radius))
            }
            holder.itemView.setOnClickListener {
                // Which way a tap goes depends on the row layout: small rows open the overlay, and
                // large rows close it.
                if (layoutId == R.layout.ai_screen) showLayout2(pos) else hideLayout2(pos)
            }
        }

    }
}
