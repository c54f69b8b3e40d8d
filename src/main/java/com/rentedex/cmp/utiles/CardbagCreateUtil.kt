/*
 * Opens web pages in StackWebViewActivity for three flows: creating a card bag entry, viewing a
 * summary, and sending card bag items on for reimbursement. Each method puts its arguments into a
 * JSONObject and wraps that JSON string, with the page address, in a StackPageInfo. It then puts
 * the address and that object into an explicit Intent. Before launching, each method passes the
 * intent to CMPIntentUtil.isUpdateUrl; when that returns true, a toast built from
 * header_update_message and MAppManager.updateProcess is shown and no activity starts. Only
 * onCreateCardbag writes the shared isHomeCreateCardbag flag.
 */
package com.rentedex.cmp.utiles

import android.content.Context
import android.content.Intent

import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.ListUtils
import com.rentedex.cmp.m3_base.entity.StackPageInfo
import com.rentedex.cmp.m3_base.manager.MAppManager
import com.rentedex.cmp.ui.StackWebViewActivity
import com.rentedex.cmp.utiles.intent.CMPIntentUtil
import com.rentedex.rongyun.entity.TabData

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object CardbagCreateUtil {

    /**
     * Process-wide flag that holds the isOpenDetail value from the latest onCreateCardbag call;
     * JvmStatic exposes its accessors as static members to Java callers.
     */
    @JvmStatic
    var isHomeCreateCardbag = false

    @JvmStatic
    fun onCreateCardbag(ctx: Context, templateId: String? = null, formId: String? = null, id: String? = null,
                        name: String? = null, conditionId: String? = null, isOpenDetail: Boolean) {

        // Assigned before the update check, so the flag changes even when the page is then not
        // opened.
        this@CardbagCreateUtil.isHomeCreateCardbag = isOpenDetail

        val json = JSONObject()
        try {
            // Only non-null arguments become keys; with all five null the page receives the string
            // of an empty JSON object.
            if (templateId != null) {
                json.put("templateId", templateId)
            }
            if (formId != null) {
                json.put("formId", formId)
            }
            if (id != null) {
                json.put("id", id)
            }
            if (name != null) {
                json.put("name", name)
            }
            if (conditionId != null) {
                json.put("conditionId", conditionId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val intent = Intent()
        // The same address goes into both pageInfo and the url extra, so the two must be edited
        // together.
        val pageInfo = StackPageInfo("http://ocr.v5.cmp/v1.0.0/html/createOcr.html", json.toString(), "", true, true, true)
        intent.putExtra("url", "http://ocr.v5.cmp/v1.0.0/html/createOcr.html")
        intent.putExtra("useNativebanner", true)
        // The cast picks the Serializable overload of putExtra.
        intent.putExtra("pageInfo", pageInfo as Serializable)
        intent.setClass(ctx, StackWebViewActivity::class.java)

        // Runs only after the intent is fully built, because isUpdateUrl is given the finished
        // intent.
        if (CMPIntentUtil.isUpdateUrl(intent)) {
            ctx.getString(R.string.header_update_message, MAppManager.updateProcess).toast()
            return
        }
        ctx.startActivity(intent)

    }

    @JvmStatic
    fun openFormPageBySummaryId(ctx: Context, summaryId: String) {
        val json = JSONObject()
        try {
            // summaryId is sent as given; this method does no empty check.
            json.put("summaryId", summaryId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val intent = Intent()
        val pageInfo = StackPageInfo("http://collaboration.v5.cmp/v/html/details/summary.html", json.toString(), "", true, true, true)
        intent.putExtra("url", "http://collaboration.v5.cmp/v/html/details/summary.html")
        intent.putExtra("useNativebanner", true)
        intent.putExtra("pageInfo", pageInfo as Serializable)
        intent.setClass(ctx, StackWebViewActivity::class.java)

        if (CMPIntentUtil.isUpdateUrl(intent)) {
            ctx.getString(R.string.header_update_message, MAppManager.updateProcess).toast()
            return
        }
        ctx.startActivity(intent)
    }

    @JvmStatic
    fun submitReimbursement(ctx: Context, data: TabData, cardbagDataList: List<Long>) {

        // An empty list returns early without opening anything, which also keeps the substring
        // below from getting an end index of -1.
        if (ListUtils.isEmpty(cardbagDataList))
            return

        val json = JSONObject()
        try {
            json.put("templateId", data.templateId.toString())
            json.put("formId", data.formId.toString())
            val invoiceString = StringBuilder()
            // Each id is followed by a comma, so the list [12, 34] builds 12,34, before the last
            // comma is trimmed.
            for (i in cardbagDataList.indices) {
                invoiceString.append(cardbagDataList[i]).append(",")
            }
            // drop the trailing separator
            val substring = invoiceString.toString().substring(0, invoiceString.length - 1)
            // The page receives the ids as one comma-joined string, such as 12,34, not as a JSON
            // array.
            json.put("invoiceIdList", substring)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val intent = Intent()
        val pageInfo = StackPageInfo("http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html", json.toString(), "", true, true, true)
        intent.putExtra("url", "http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html")
        intent.putExtra("useNativebanner", true)
        intent.putExtra("pageInfo", pageInfo as Serializable)
        intent.setClass(ctx, StackWebViewActivity::class.java)

        if (CMPIntentUtil.isUpdateUrl(intent)) {
            ctx.getString(R.string.header_update_message, MAppManager.updateProcess).toast()
            return
        }
        ctx.startActivity(intent)

    }
}
