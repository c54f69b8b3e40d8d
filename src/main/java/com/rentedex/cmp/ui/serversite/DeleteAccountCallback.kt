/*
 * Dialog button callback that deletes the fragment's associated account by id when one exists and
 * restarts message polling. It then removes the VPN record for that server and closes without the
 * unsaved-changes prompt.
 */
package com.rentedex.cmp.ui.serversite

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.vpn.GarsaDexVPNUtils

internal class DeleteAccountCallback(private val parent: DeleteAccountLambda) : MaterialDialog.SingleButtonCallback {

    @Override
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val assId = parent.fragment.assAcc!!.id
        if (assId != null) {
            AssociatedAccountManager.deleteAssociatedAccount(assId)
            AccountMsgManager.startPollAssociatedMsg()
        }
        // The VPN record is deleted even when the account id is null.
        GarsaDexVPNUtils.getInstance().deleteVPN(parent.fragment.assAcc!!.getServerId())
        parent.fragment.finish(true)
    }
}
