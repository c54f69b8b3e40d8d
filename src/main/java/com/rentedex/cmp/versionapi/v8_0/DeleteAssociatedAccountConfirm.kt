/*
 * When the delete dialog is confirmed, removes the stored associated account and restarts message
 * polling, but only if the account has an id. It then deletes the VPN profile for the account's
 * server and closes the fragment without the unsaved-changes prompt.
 */
package com.rentedex.cmp.versionapi.v8_0

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.ui.serversite.AccountMsgManager
import com.rentedex.cmp.vpn.GarsaDexVPNUtils

internal class DeleteAssociatedAccountConfirm(private val click: DeleteAssociatedAccountClick) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        var id = click.fragment.assAcc.id
        if (null != id) {
            AssociatedAccountManager.deleteAssociatedAccount(id)
            AccountMsgManager.startPollAssociatedMsg()
        }
        GarsaDexVPNUtils.getInstance().deleteVPN(click.fragment.assAcc.serverId)
        click.fragment.finish(true)
    }
}
