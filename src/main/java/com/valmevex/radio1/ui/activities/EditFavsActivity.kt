/*
 * Edits the stored favourites. The ids load into arrayToSave, EditFavsAdapter changes that list in
 * place, and every pause writes it back to storage and to App.menuList.
 */
package com.valmevex.radio1.ui.activities

import androidx.recyclerview.widget.LinearLayoutManager

import com.valmevex.radio1.R
import com.valmevex.radio1.adapters.EditFavsAdapter
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseActivity

import kotlinx.android.synthetic.main.activity_edit_favs.*

class EditFavsActivity : BaseActivity() {

    // The stored favourites; EditFavsAdapter removes from and appends to this list.
    lateinit var arrayToSave: ArrayList<Int>

    override fun getContentView(): Int {
        return R.layout.activity_edit_favs
    }

    override fun onSetupView() {
        // loadArray takes the same two keys that saveArray gets in onPause, so reading and writing
        // meet the same stored data.
        arrayToSave = SaveToLocalUtil.loadArray(this, SaveToLocalUtil.KEY_FAVORITES_LIST, SaveToLocalUtil.KEY_FAVORITES_LIST_SIZE)

        ivBack.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = EditFavsAdapter(arrayToSave, this)
    }

    override fun onPause() {
        super.onPause()
        // Runs before MainActivity resumes, so its home list is rebuilt from the new order.
        SaveToLocalUtil.saveArray(this, arrayToSave, SaveToLocalUtil.KEY_FAVORITES_LIST, SaveToLocalUtil.KEY_FAVORITES_LIST_SIZE)
        // Copied, so App.menuList stays fixed until the next pause even if the list changes
        // meanwhile.
        App.menuList = ArrayList(arrayToSave)
    }
}
