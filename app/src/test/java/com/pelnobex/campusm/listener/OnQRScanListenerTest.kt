/*
 * Checks that a subscribed QR-scan listener turns one scan result into a single JavaScript call on
 * the web view, named by the action's "cb" extra. Each test subscribes through subscribe, then
 * scanResult hands a result to the activity and reads the last script the web view evaluated.
 */
package com.pelnobex.campusm.listener

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import com.pelnobex.campusm.activity.FragmentHolder
import com.pelnobex.campusm.`object`.ActionBroker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnQRScanListenerTest {
    private val holder = Robolectric.buildActivity(FragmentHolder::class.java).setup().get()
    private val webView = WebView(holder)
    private val scan = Intent("com.google.zxing.client.android.SCAN")

    private fun subscribe(extras: Bundle) {
        val action = ActionBroker.ActionInstance().apply { setExtras(extras) }
        OnQRScanListener(holder, webView, action).subscribeForQrEvent()
    }

    /** Scans as the web app does and returns what reached the web view. */
    private fun scanResult(result: Intent?): String? {
        holder.startActivityForResult(scan, 800)
        shadowOf(holder).receiveResult(scan, Activity.RESULT_OK, result)
        // Idling the main looper lets the posted result reach the listener and the web view before
        // the script is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    private fun scanned(text: String) = Intent(scan).putExtra("SCAN_RESULT", text)

    @Test
    fun scanResultReachesTheWebViewOnce() {
        subscribe(Bundle().apply { putString("cb", "onScan") })
        // The &amp; entity arrives decoded as &, and each quote gains a backslash inside the
        // second string argument.
        assertEquals("onScan(\"contents\",\"say \\\"hi\\\" & go\");", scanResult(scanned("say \"hi\" &amp; go")))
        // the listener removed itself
        assertEquals("onScan(\"contents\",\"say \\\"hi\\\" & go\");", scanResult(scanned("again")))
    }

    @Test
    fun emptyOrMissingResultIsACancel() {
        // Both an empty SCAN_RESULT and a null result intent must give the cancel error; the index
        // gives each round its own callback name, so a script left from the first round can't pass
        // the second.
        listOf(scanned(""), null).forEachIndexed { i, result ->
            subscribe(Bundle().apply { putString("cb", "cb$i") })
            assertEquals("cb$i(\"error\",\"user cancelled\");", scanResult(result))
        }
    }

    @Test
    fun actionWithoutCallbackIsNotSubscribed() {
        subscribe(Bundle())
        // With no "cb" extra no listener is added, so the web view never evaluates any script.
        assertNull(scanResult(scanned("text")))
    }
}
