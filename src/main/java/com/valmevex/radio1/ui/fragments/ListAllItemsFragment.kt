/*
 * Lists all items of one home section in a vertical RecyclerView whose ListAllItemsAdapter is
 * given this fragment. onSetupView runs setType, which picks the header title and, for news, the
 * list background, and then setUI, which wires the views. For podcast lists only, setUI also loads
 * podcasts from url into App.podcastsModel and refreshes the adapter. Picked items reach other
 * screens through App fields rather than Intent extras, and child screens are stacked on
 * frameRoot.
 */
package com.valmevex.radio1.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.valmevex.radio1.R
import com.valmevex.radio1.adapters.ListAllItemsAdapter
import com.valmevex.radio1.enums.HomeItems
import com.valmevex.radio1.models.PodcastsModel
import com.valmevex.radio1.models.RadiosModel
import com.valmevex.radio1.models.TVsModel
import com.valmevex.radio1.models.newsmodels.NewsModel
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseFragment
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.PlayerActivity
import com.valmevex.radio1.ui.activities.VideoPlayerActivity

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_list_all_items.*

@SuppressLint("ValidFragment")
class ListAllItemsFragment(
    val type: HomeItems,
    val url: String = ""
) : BaseFragment() {

    // Header text chosen by setType; it stays empty for a type that has no branch there.
    var title = ""
    // Kept so onDestroy can cancel a podcast request that has not finished.
    var podcastsDisposable: Disposable? = null

    override fun getLayout(): Int {
        return R.layout.fragment_list_all_items
    }

    override fun onSetupView(rootView: View) {
        // setType must run first because setUI copies title into tvTitle.
        setType()
        setUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A podcast list left before its response arrives neither fills its gone views nor the
        // shared list. Only a podcast list clears App.podcastsModel, the list that getPodcasts
        // loaded.
        podcastsDisposable?.dispose()
        if (type == HomeItems.PODCASTS) App.podcastsModel = null
    }

    fun setType() {
        when (type) {
            HomeItems.RADIOS -> {
                title = "Radyolar"
            }
            HomeItems.TVS -> {
                title = "TV"
            }
            HomeItems.NEWS -> {
                title = "Haberler"
                // Only news lists get the page colour behind their rows; context!! throws if the
                // fragment has no context.
                recyclerView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPage))
            }
            HomeItems.TOP20 -> {
                title = "Top 20"
            }
            HomeItems.PODCASTS -> {
                title = "Podcast"
            }
            HomeItems.PODCASTCATEGORIES -> {
                title = "Podcast Kategorileri"
            }
            HomeItems.TOP40 -> {
                title = "Top 40"
            }
            else -> {
                // The title stays empty for such a type, and only this message is shown.
                Toast.makeText(context, "Bir hata oluştu.", Toast.LENGTH_LONG).show()
            }
        }
    }

    fun setUI() {
        ivBack.setOnClickListener { activity?.onBackPressed() }

        tvTitle.text = title

        if (type == HomeItems.PODCASTS) {
            // The request is asynchronous, so the adapter below is attached before any podcasts
            // arrive; the success callback hides this overlay.
            rlProgressBar.visibility = View.VISIBLE
            getPodcasts()
        }

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter =
            ListAllItemsAdapter(
                this
            )
    }

    fun getPodcasts() {
        // The fixed site prefix is cut from url before it is passed to the service, so a url made
        // of that prefix plus "podcast/x" is sent as "podcast/x". The stream is composed with
        // MainActivity.applySchedulers before subscribing.
        podcastsDisposable = (activity as MainActivity).networkingService.getPodcasts(
            url.replace("https://www.station.example/", "")
        ).compose((activity as MainActivity).applySchedulers())
            .subscribe({ models ->
                App.podcastsModel  = models

                // The adapter was attached before the data arrived, so it must be told to rebind.
                recyclerView.adapter?.notifyDataSetChanged()
                rlProgressBar.visibility = View.GONE
            }, {
                Toast.makeText(activity, "Bir hata oluştu.", Toast.LENGTH_LONG).show()
            })
    }

    fun goPlayerActivity(selectedRadio: RadiosModel) {
        // A radio pick clears selectedPodcasts, while a podcast pick sets it.
        App.selectedPodcasts = null
        App.selectedRadio = selectedRadio
        startActivity(Intent(activity, PlayerActivity::class.java))
    }

    fun goPlayerActivity(selectedPodcast: PodcastsModel) {
        // This needs getPodcasts to have succeeded: while App.podcastsModel is still null, the !!
        // throws. The whole loaded list is stored alongside the chosen episode.
        App.selectedPodcasts = App.podcastsModel!!
        // The episode is copied into a RadiosModel for App.selectedRadio, with its media used for
        // both url and url24k.
        val model = RadiosModel()
        model.logo = selectedPodcast.featuredImageUrl
        model.name = selectedPodcast.title
        model.url = selectedPodcast.media
        model.url24k = selectedPodcast.media
        App.selectedRadio = model
        startActivity(Intent(activity, PlayerActivity::class.java))
    }

    fun goNewsDetailFragment(selectedNews: NewsModel) {
        // Using add rather than replace keeps this list under the detail screen, and the back
        // stack entry lets back remove the detail screen.
        fragmentManager!!.beginTransaction().add(R.id.frameRoot, NewsDetailFragment(selectedNews))
            .addToBackStack("newsDetailFragment").commit()
        (activity as MainActivity).hideAllFragmentsInTab()
    }

    // Opens a further podcast list for the given url on top of this one. Any podcast list clears
    // the shared App.podcastsModel when it is destroyed.
    fun goPodcastList(url: String) {
        fragmentManager!!.beginTransaction().add(
            R.id.frameRoot, ListAllItemsFragment(
                HomeItems.PODCASTS,
                url
            )
        )
            .addToBackStack("listAllItemsFragment2").commit()
        (activity as MainActivity).hideAllFragmentsInTab()
    }

    fun goVideoPlayerActivity(selectedTV: TVsModel) {
        // Radio playback is paused, and its flag and player UI are updated, before the video
        // screen starts.
        if (App.isRadioPlaying) {
            App.radioPlayer.pause()
            App.isRadioPlaying = false
            (activity as MainActivity).reloadPlayerUI()
        }
        App.selectedTV = selectedTV
        startActivity(Intent(activity, VideoPlayerActivity::class.java))
    }
}
