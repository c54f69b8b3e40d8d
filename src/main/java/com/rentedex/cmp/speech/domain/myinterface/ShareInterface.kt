package com.rentedex.cmp.speech.domain.myinterface

import android.content.Intent
import android.support.v4.content.FileProvider
import com.rentedex.cmp.common.base.BaseApplication
import java.io.File

/** A page whose content can be shared as a picture: it prepares the picture, then share sends it. */
interface ShareInterface {
    /** Prepares the picture and hands its path to imp.share. */
    fun getSharePath(imp: ShareInterface)

    /** Offers the picture to the apps that take one (the system's share sheet). */
    fun share(path: String) {
        val context = BaseApplication.getInstance()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val send = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
