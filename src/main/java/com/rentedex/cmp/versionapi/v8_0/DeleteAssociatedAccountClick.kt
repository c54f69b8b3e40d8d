package com.rentedex.cmp.versionapi.v8_0

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rentedex.cmp.R

/** The delete button of the account form: once confirmed, DeleteAssociatedAccountConfirm removes the account. */
class DeleteAssociatedAccountClick(val fragment: AddAssociatedAccountFragment, private val btnDelete: View) : View.OnClickListener {

    override fun onClick(v: View) {
        MaterialDialog.Builder(btnDelete.context)
            .content(R.string.ass_delete_message)
            .positiveText(R.string.common_sure)
            .negativeText(R.string.common_cancel)
            .onPositive(DeleteAssociatedAccountConfirm(this))
            .show()
    }
}
