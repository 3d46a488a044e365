/*
 * Gson-mapped holder for one flag, which stays null until the JSON sets isInMaintenanceMode.
 */
package com.valmevex.radio1.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MaintenanceModel {

    @SerializedName("isInMaintenanceMode")
    @Expose
    var isInMaintenanceMode: Boolean? = null

}
