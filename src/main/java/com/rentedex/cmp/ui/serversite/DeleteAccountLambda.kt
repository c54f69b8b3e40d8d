package com.rentedex.cmp.ui.serversite

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rentedex.cmp.R

/** The delete button of the account form: once confirmed, DeleteAccountCallback removes the account. */
class DeleteAccountLambda(val fragment: AddAssociatedAccountFragment, private val view: View) {

    fun invoke(v: View) {
        MaterialDialog.Builder(view.context)
            .content(R.string.ass_delete_message)
            .positiveText(R.string.common_sure)
            .negativeText(R.string.common_cancel)
            .onPositive(DeleteAccountCallback(this))
            .show()
    }
}
