/*
 * Loads startup data into the static fields on App, then opens MainActivity. onSetupView reads the
 * notification state from storage and the launch intent. On first run it stores default favorites
 * and settings, then reloads the favorites into App.menuList. It then starts a chain of network
 * calls: a maintenance check, then radios, TVs, news, top 20, top 40, and finally notifications
 * together with the redirect. Each step saves its result to App before it calls the next step. Any
 * failure after the maintenance check shows a toast and stops the chain.
 */
package com.valmevex.radio1.ui.activities

import android.content.Intent
import android.widget.Toast
import com.valmevex.radio1.R
import com.valmevex.radio1.enums.PushNotificationTypes
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseActivity

class SplashActivity:BaseActivity() {

    override fun onSetupView() {
        // A missing stored count falls back to 0. The ID is an empty string when the launch intent
        // has no extras.
        App.notificationCount = SaveToLocalUtil.GetInteger(this, SaveToLocalUtil.KEY_NOTIFICATION_COUNT) ?: 0
        App.notificationID = intent?.extras?.getString("notificationID")?:""

        if((intent!=null)&&(intent.extras!=null)){
            // A launch with extras but no "type" key counts as normal. So any push launch without
            // a type also sets goNotificationsFragment.
            val type = intent?.extras?.getString("type")?: PushNotificationTypes.normal.value
            if(type == PushNotificationTypes.normal.value){
                App.goNotificationsFragment = true
            }

        }

        // First launch: store default favorites and settings
        if(SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_APP_INITILIZED) != true){
            // Writes the current App.menuList as the default favorites. The initialized flag is
            // set last, after all the defaults are written.
            SaveToLocalUtil.saveArray(this,App.menuList, SaveToLocalUtil.KEY_FAVORITES_LIST, SaveToLocalUtil.KEY_FAVORITES_LIST_SIZE)
            SaveToLocalUtil.SetBool(this, SaveToLocalUtil.KEY_IS_HQ, true)
            SaveToLocalUtil.SetBool(this, SaveToLocalUtil.KEY_IS_SHUFFLING, false)
            SaveToLocalUtil.SetBool(this, SaveToLocalUtil.KEY_APP_INITILIZED, true)
        }

        // This runs on every launch, so menuList always ends up as the stored list, whether it was
        // just seeded or changed later by the user.
        App.menuList = SaveToLocalUtil.loadArray(this, SaveToLocalUtil.KEY_FAVORITES_LIST, SaveToLocalUtil.KEY_FAVORITES_LIST_SIZE)


        checkIfMaintenanceModeIsOn()
    }

    fun checkIfMaintenanceModeIsOn(){
        // A null isInMaintenanceMode, or a failed check, is handled the same way as maintenance
        // being off. In maintenance mode only the toast appears and the screen stays on the
        // splash.
        networkingService.ifMaintenanceModeOn
            .compose(applySchedulers())
            .subscribe(
                {
                    if(it.isInMaintenanceMode==true){
                            Toast.makeText(this,"Uygulamamız bakım modundadır. En kısa sürede daha kaliteli olarak buradayız. Teşekkürler.",
                                Toast.LENGTH_LONG).show()
                    }
                    else{
                        (application as App).initializeInfrastructure()

                        // Runs after initializeInfrastructure and before the data chain starts.
                        reloadRetroFit()

                        getRadios()
                    }
                },
                {
                    (application as App).initializeInfrastructure()

                    reloadRetroFit()

                    getRadios()
                }
            )
    }

    fun getRadios() {
        networkingService.getRadios()
            .compose(applySchedulers())
            .subscribe(
                    {

                        // Each get method follows the same pattern: store the result on App, then
                        // call the next method. On error it shows a toast, and MainActivity is
                        // never started.
                        App.radiosResult = it

                        getTVs()
                    },
                    {
                        Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                    }
            )
    }

    fun getTVs() {
        networkingService.getTVs()
            .compose(applySchedulers())
            .subscribe(
                    {

                        App.tvsResult = it

                        getNews()
                    },
                    {
                        Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                    }
            )
    }

    fun getNews() {
        networkingService.news
            .compose(applySchedulers())
            .subscribe(
                    {

                        App.newsResult = it

                        getTop20()
                    },
                    {
                        Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                    }
            )
    }

    fun getTop20() {
        networkingService.top20
            .compose(applySchedulers())
            .subscribe(
                    {

                        App.top20Result = it

                        getTop40()
                    },
                    {
                        Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                    }
            )
    }

    fun getTop40() {
        networkingService.top40
            .compose(applySchedulers())
            .subscribe(
                    {

                        App.top40Result = it

                        // This call only subscribes and returns, so redirectMain runs without
                        // waiting for the notifications result.
                        getNotifications()

                        redirectMain()
                    },
                    {
                        Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                    }
            )
    }

    fun getNotifications() {
        networkingService.notifications
            .compose(applySchedulers())
            .subscribe(
                    {

                        if(it.size > 0){

                            // Saves the ID of the first element, or 0 if that ID is null. An empty
                            // list leaves the stored value as it was.
                            SaveToLocalUtil.SaveInteger(this, SaveToLocalUtil.KEY_LAST_NOTIFICATION_ID, it[0].id?:0)

                        }
                    },
                    {
                        Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                    }
            )
    }


    fun redirectMain(){
        // The splash activity is not finished here.
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

}
