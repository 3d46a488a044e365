package com.valmevex.radio1.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valmevex.radio1.R
import com.valmevex.radio1.adapters.NotificationsAdapter
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.models.newsmodels.NewsModel
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseActivity
import com.valmevex.radio1.presentation.BaseFragment
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.utils.RxBus
import com.valmevex.radio1.utils.RxEvent
import io.reactivex.disposables.Disposable

class NotificationsFragment : BaseFragment() {

    lateinit var notificationResult: Array<NewsModel>
    var notificationsDisposable: Disposable? = null

    override fun getLayout(): Int {
        return R.layout.fragment_notifications
    }

    override fun onSetupView(rootView: View) {
        setUI()
        resetBubbleCount()
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A response that arrives after the screen is gone has no views to fill.
        notificationsDisposable?.dispose()
    }

    fun setUI() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Bildirimler"
    }

    fun resetBubbleCount(){
        App.notificationCount = 0
        SaveToLocalUtil.SaveInteger(requireContext(), SaveToLocalUtil.KEY_NOTIFICATION_COUNT, 0)
        RxBus.publish(RxEvent.EventReloadNotificationBubble(App.notificationCount))
    }

    fun getData() {
        notificationsDisposable = (requireActivity() as BaseActivity).networkingService.notifications.compose((requireActivity() as BaseActivity).applySchedulers()).subscribe({ response ->
            notificationResult = response
            prepareNotificationData()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = NotificationsAdapter(this@NotificationsFragment)
            if(response.isNotEmpty()){
                SaveToLocalUtil.SaveInteger(requireContext(),SaveToLocalUtil.KEY_LAST_NOTIFICATION_ID, response[0].id)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlProgressBar).visibility = View.GONE
            if(App.notificationID != "") {
                // A pushed id that is not in the list opens no detail, and is cleared all the same.
                response.firstOrNull { it.id?.toString() == App.notificationID }?.let { goNotificationDetail(it) }
                App.notificationID = ""
            }
        }, {
            Toast.makeText(requireContext(), "Bir hata oluştu.", Toast.LENGTH_LONG).show()
        })
    }

    fun goNotificationDetail(data: NewsModel) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        val transaction = fragmentManager!!.beginTransaction()
        transaction.add(R.id.frameRoot, NotificationDetailFragment(data)).addToBackStack("notificationDetailFragment").commit()
        (requireActivity() as MainActivity).hideAllFragmentsInTab()
    }

    // Marks every notification newer than the last seen one as unread
    fun prepareNotificationData() {
        for (item in notificationResult) {
            if (item.id == SaveToLocalUtil.GetInteger(requireActivity(), SaveToLocalUtil.KEY_LAST_NOTIFICATION_ID)) {
                break
            }
            item.isRead = false
        }
    }
}
