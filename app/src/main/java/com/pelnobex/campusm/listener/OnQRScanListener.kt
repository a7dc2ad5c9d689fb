/*
 * Runs a WebView JavaScript callback with the result of a QR scan activity. The callback's name
 * comes from the action's "cb" extra. subscribeForQrEvent registers the listener with the
 * FragmentHolder only when that name is non-empty. onActivityResult then handles request code 800,
 * posts delivery to the main looper and unregisters itself. A scan result calls the callback with
 * "contents" and the encoded text, while a null intent or empty result calls it with "error" and
 * "user cancelled".
 */
package com.pelnobex.campusm.listener

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.webkit.WebView
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.activity.FragmentHolder
import com.pelnobex.campusm.`object`.ActionBroker
import com.pelnobex.campusm.util.Utils

class OnQRScanListener(private val fragmentHolder: FragmentHolder,
                                                  private val webView: WebView,
                                                  private val sendingAction: ActionBroker.ActionInstance) : FragmentHolder.OnActivityResultListener() {

    private val className = OnQRScanListener::class.qualifiedName

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Dbg.d(className, "receiving result for activity")
        // An action without a callback name returns here and skips the unregistering below.
        if (!isQRScanObject(this.sendingAction)) return

        val callback = this.sendingAction.extras.getString("cb", "")
        // Other request codes produce no callback but still unregister the listener.
        if (requestCode == 800) {
            if (data != null) {
                // A non-null intent with any other action gets no callback at all.
                if (data.action != null && data.action == "com.google.zxing.client.android.SCAN") {
                    val scanResult = data.getStringExtra("SCAN_RESULT")
                    Dbg.d(className, "got scan result: $scanResult")
                    val mHandler = Handler(Looper.getMainLooper())
                    // Posted to the main looper because WebView.evaluateJavascript must run on the
                    // UI thread.
                    mHandler.post { deliverScanResult(scanResult, callback) }
                }
            } else {
                val mHandler = Handler(Looper.getMainLooper())
                mHandler.post { deliverCancel(callback) }
            }
        }
        // Reached for every result that passes the check, so the listener handles a single result.
        this.fragmentHolder.removeOnActivityResultListener(this)
    }

    private fun deliverScanResult(scanResult: String?, callback: String) {
        // For example, with cb "onScan" an empty result runs onScan("error","user cancelled");
        // while other text is HTML-decoded and then JSON-string encoded.
        val deliverResult = if (scanResult!!.isEmpty()) {
            "$callback(\"error\",\"user cancelled\");"
        } else {
            "$callback(\"contents\",\"" + Utils.stringEncodedJson(Html.fromHtml(scanResult).toString()) + "\");"
        }
        webView.evaluateJavascript(deliverResult, null)
    }

    private fun deliverCancel(callback: String) {
        "$callback(\"error\",\"user cancelled\");".let { deliverResult ->
            webView.evaluateJavascript(deliverResult, null)
        }
    }

    fun subscribeForQrEvent() {
        if (isQRScanObject(this.sendingAction)) {
            this.fragmentHolder.addOnActivityResultListener(this)
        }
    }

    companion object {

        /**
         * A missing "cb" extra defaults to an empty string, so it returns false.
         */
        fun isQRScanObject(action: ActionBroker.ActionInstance): Boolean {
            val callback = action.extras.getString("cb", "")
            return callback.isNotEmpty()
        }
    }
}
