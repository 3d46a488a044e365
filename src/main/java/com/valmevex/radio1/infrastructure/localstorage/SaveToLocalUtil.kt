/*
 * Reads and writes strings, integers, booleans and integer lists in Android shared preferences.
 * The scalar getters and setters all open the private file RunningAssistant.preferences and save
 * with commit, which blocks until the write is stored. The list pair uses the default preferences
 * file instead, so a list saved with saveArray is only readable through loadArray. The key fields
 * are mutable and shared, so a key must hold the same text when a value is saved and when it is
 * loaded.
 */
package com.valmevex.radio1.infrastructure.localstorage

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity

object SaveToLocalUtil {
    var KEY_IS_HQ = "KEY_IS_HQ"
    var KEY_APP_INITILIZED = "KEY_APP_INITILIZED"
    var KEY_IS_SHUFFLING = "KEY_IS_SHUFFLING"
    var KEY_FAVORITES_LIST = "KEY_FAVORITES_LIST"
    var KEY_FAVORITES_LIST_SIZE = "KEY_FAVORITES_LIST_SIZE"
    var KEY_IS_MOBILE_DATA_MODE = "KEY_IS_MOBILE_DATA_MODE"

    var KEY_NOTIFICATION_COUNT = "KEY_NOTIFICATION_COUNT"
    var KEY_LAST_NOTIFICATION_ID = "KEY_LAST_NOTIFICATION_ID"

    /**
     * A missing key gives the same result as a stored empty value.
     */
    fun GetString(activity: FragmentActivity, key: String): String? {
        val prefs = activity.getSharedPreferences(
                "RunningAssistant.preferences", Context.MODE_PRIVATE
        )
        return prefs.getString(key, "")
    }

    fun SaveString(activity: Context, key: String, myValue: String) {
        val prefs = activity.getSharedPreferences(
                "RunningAssistant.preferences", Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putString(key, myValue)
        editor.commit()
    }

    /**
     * A missing key gives null, which callers turn into their own default.
     */
    fun GetInteger(activity: FragmentActivity, key: String): Int? {
        val prefs = activity.getSharedPreferences("RunningAssistant.preferences", Context.MODE_PRIVATE)
        return if (prefs.contains(key)) prefs.getInt(key, 0) else null
    }

    fun SaveInteger(activity: Context, key: String, myValue: Int?) {
        val prefs = activity.getSharedPreferences("RunningAssistant.preferences", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // myValue must not be null, because the !! throws before anything is put or committed.
        editor.putInt(key, myValue!!)
        editor.commit()
    }

    fun GetBool(activity: FragmentActivity, key: String): Boolean? {
        val prefs = activity.getSharedPreferences("RunningAssistant.preferences", Context.MODE_PRIVATE)
        // Unlike GetInteger, a missing key reads as false here, so this nullable return is never
        // null.
        return prefs.getBoolean(key, false)
    }

    /**
     * This overload takes an Application and is exposed as a static method to Java callers. It
     * reads the same file and keys as the FragmentActivity overload.
     */
    @JvmStatic
    fun GetBool(activity: Application, key: String): Boolean? {
        val prefs = activity.getSharedPreferences("RunningAssistant.preferences", Context.MODE_PRIVATE)
        return prefs.getBoolean(key, false)
    }

    fun SetBool(activity: Context, key: String, myValue: Boolean) {
        val prefs = activity.getSharedPreferences("RunningAssistant.preferences", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(key, myValue)
        editor.commit()
    }

    /**
     * This overload writes to the same file as the Context overload.
     */
    fun SetBool(activity: Application, key: String, myValue: Boolean) {
        val prefs = activity.getSharedPreferences("RunningAssistant.preferences", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(key, myValue)
        editor.commit()
    }

    fun saveArray(activity: Context, array: ArrayList<Int>, key: String, keySize: String): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val editor = prefs.edit()

        // The list is stored as its size plus one entry per index
        editor.putInt(keySize, array.size)
        for (i in array.indices) {
            // Each element is stored as a decimal string under key_index. For example, [5, 12]
            // with key F gives F_0 = "5", F_1 = "12" and a size of 2.
            editor.remove(key + "_" + i)
            editor.putString(key + "_" + i, array[i].toString())
        }
        // Returns whether commit stored the size and all entries in one write.
        return editor.commit()
    }

    fun loadArray(activity: Context, key: String, keySize: String): ArrayList<Int> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // A missing size key gives 0, so a list that was never saved loads as empty.
        val size = prefs.getInt(keySize, 0)
        val array = ArrayList<Int>()
        for (i in 0 until size) {
            // Every index below size must hold a numeric string. A missing entry makes !! throw,
            // and non-numeric text makes toInt throw NumberFormatException.
            array.add(prefs.getString(key + "_" + i, null)!!.toInt())
        }
        return array
    }
}
