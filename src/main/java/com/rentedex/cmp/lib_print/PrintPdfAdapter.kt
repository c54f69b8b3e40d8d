/*
 * Feeds an existing file on disk to the Android print framework as one print document. onLayout
 * reports the file without a page count, and onWrite copies the file's bytes unchanged into the
 * destination the system supplies.
 */
package com.rentedex.cmp.lib_print

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal open class PrintPdfAdapter(private val mFilePath: String) : PrintDocumentAdapter() {

    override fun onLayout(oldAttributes: PrintAttributes, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal, callback: LayoutResultCallback, extras: Bundle) {
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        // The file path doubles as the document name. The content type is set but no page count is
        // given.
        val pdi = PrintDocumentInfo.Builder(mFilePath).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build()
        // The true flag reports the layout as changed on every call, whatever the attributes.
        callback.onLayoutFinished(pdi, true)
    }

    override fun onWrite(pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal, callback: WriteResultCallback) {
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            input = FileInputStream(mFilePath)
            output = FileOutputStream(destination.fileDescriptor)
            // Copies in 10 KiB chunks. The loop ends when read returns -1 at end of file.
            val buf = ByteArray(1024 * 10)
            var len = 0
            len = input.read(buf)
            while (len > 0) {
                output.write(buf, 0, len)
                len = input.read(buf)
            }
            // The requested page ranges are ignored: the whole file is always written, and
            // ALL_PAGES is reported.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            callback.onWriteFailed(e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onWriteFailed(e.message)
        } finally {
            // Each stream is closed in its own try, so a failure closing output still lets input
            // close.
            try {
                output?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
