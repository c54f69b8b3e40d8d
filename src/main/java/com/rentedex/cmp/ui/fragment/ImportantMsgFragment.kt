/*
 * Shows one greeting in a fragment. The greeting id from the arguments bundle drives a lazy fetch
 * of the greeting record, whose fields set the background image, the text-area background, the
 * HTML body in a WebView and a link opened by tapping the mask. For sharing, it asks the server
 * for a rendered image of the same greeting at a fixed size, writes the bytes to a file on
 * external storage and passes the file path to the ShareInterface given by the caller. greetingId
 * is read in onCreate, so it must run before loadData or getSharePath; a missing id is
 * concatenated into the URLs as the text "null".
 */
package com.rentedex.cmp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentedex.cmp.R
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.entity.ImportantMsg
import com.rentedex.cmp.lib_http.handler.CMPImageResponseHandler
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.speech.domain.myinterface.ShareInterface
import com.rentedex.cmp.speech.ui.base.LazyBaseFragment
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.utiles.toast.ToastUtils
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject

class ImportantMsgFragment : LazyBaseFragment(), ShareInterface {
    companion object {
        /**
         * Puts the ids into the arguments bundle so they survive fragment recreation; onCreate
         * reads greetingId back from it.
         */
        fun newInstance(msg: ImportantMsg): ImportantMsgFragment {
            val fragment = ImportantMsgFragment()

            val bundle = Bundle()
            bundle.putString("messageId", msg.messageId)
            bundle.putString("greetingId", msg.greetingId)
            fragment.arguments = bundle
            return fragment
        }
    }


    private var greetingId: String? = null

    lateinit var image: ImageView
    lateinit var text: TextView
    lateinit var mask: View
    /**
     * Holds the last URL built by loadData or getSharePath; each call overwrites it.
     */
    private var imageUrl = ""
    lateinit var textBg: ConstraintLayout
    lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            greetingId = it.getString("greetingId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // loadData writes to these lateinit views, so it must not run before onCreateView has
        // assigned them, or it throws UninitializedPropertyAccessException.
        val view = inflater.inflate(R.layout.fragment_important_msg, null)
        image = view.findViewById(R.id.iv_important)
        mask = view.findViewById(R.id.mask)
        text = view.findViewById(R.id.tv_important_text)
        textBg = view.findViewById(R.id.cl_text_bg)
        webView = view.findViewById(R.id.wv_important_text)
        webView.settings.javaScriptEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webViewClient = object : WebViewClient() {}
        // Swallow drag gestures so the text area does not scroll
        webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        return view
    }

    override fun loadData() {
        OkHttpRequestUtil.getAsync(ServerInfoManager.getServerInfo().serverurlForRentedex + "/rest/greeting/getGreeting/" + greetingId, object : CMPStringHttpResponseHandler() {
            override fun onError(error: JSONObject?) {
                LogUtils.e("getGreeting请求失败" + error)
            }

            override fun onSuccess(result: String?) {
                // The response may arrive after the fragment has lost its host; returning here
                // avoids Glide and resource calls with no activity.
                if (activity == null) return
                val json = JSONObject(result)
                val dataJson = json.optJSONObject("data")
                // Views change only when a data object exists and its state is 0; any other state
                // leaves the layout defaults.
                if (dataJson != null && dataJson.optInt("state") == 0) {
                    imageUrl = ServerInfoManager.getServerInfo().serverurlForRentedex + "/rest/commonImage/showImage?id=" + dataJson.optString("mobileImgUrl") + "&type=image"
                    Glide.with(activity!!)
                            .asBitmap()
                            .load(imageUrl)
                            .into(image)
                    val maskSet = dataJson.optInt("mobileMaskSet")
                    // Values other than 0 or 1 keep whatever background the layout already sets.
                    when (maskSet) {
                        0 -> {
                            textBg.background = resources.getDrawable(R.drawable.important_msg_text_content_bg_none)
                        }
                        1 -> {
                            textBg.background = resources.getDrawable(R.drawable.important_msg_text_content_bg)
                        }
                    }

                    val data: String = dataJson.optString("mobileDetails")
                    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)

                    // optString gives an empty string when the key is missing, so tapping the mask
                    // then does nothing.
                    val skip = dataJson.optString("mobileSkipUrl")
                    val clickListener = View.OnClickListener {
                        if (!skip.isNullOrEmpty()) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(skip)))
                        }
                    }
                    mask.setOnClickListener(clickListener)
                }
            }


        })
    }

    /**
     * Returns an empty title for screenshots of this page.
     */
    override fun getScreenShotPageTitle(): String {
        return ""
    }

    override fun getSharePath(imp: ShareInterface) {
        // The dialog is dismissed on both the error path and the success path, including when
        // writing fails.
        val dialog = CMPDialogUtile.showProgressDialog(activity as Activity, "正在准备图片")
        dialog.show()

        // The server renders the share image at this fixed pixel size, which is passed as query
        // parameters.
        val width = 720
        val height = 1366

        imageUrl = ServerInfoManager.getServerInfo().serverurlForRentedex + "/rest/m3/greeting/share/image?greetingId=$greetingId&width=$width&height=$height"
        OkHttpRequestUtil.getAsync(imageUrl, object : CMPImageResponseHandler() {
            override fun onError(result: JSONObject?) {
                dialog.dismiss()
                LogUtils.e("图片下载失败，请稍后重试" + result)
                activity?.let { ToastUtils.showTopToast(it as Activity, "图片下载失败，请稍后重试") }
            }

            override fun onSuccess(result: ByteArray?) {
                val rootPath = Environment.getExternalStorageDirectory()
                val path = rootPath.path + File.separator + "temp.png"
                val f = File(path)
                // Any earlier temp.png is removed first, so this fixed path only ever holds the
                // newest share image.
                if (f.exists()) {
                    f.delete()
                }
                try {
                    f.createNewFile()
                    // A null body makes result!! throw; the finally block still dismisses the
                    // dialog, and use closes the stream either way.
                    FileOutputStream(f).use { fos -> fos.write(result!!) }
                    imp.share(f.path)
                } finally {
                    dialog.dismiss()
                }
            }

        })
    }

    /**
     * Forwards to ShareInterface's default share, naming the interface explicitly in the super
     * call.
     */
    override fun share(path: String) {
        super<ShareInterface>.share(path)
    }

}
