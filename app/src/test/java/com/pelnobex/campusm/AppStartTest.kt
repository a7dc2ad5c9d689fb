/*
 * Runs the app's activities under Robolectric. start follows the chain of activities each one
 * launches, beginning at the launcher or, when the start.link property is set, at a view intent
 * for that link. restartRestoresSavedState saves the user's details, builds a second cmApp on the
 * same base context and checks that onCreate reads them back along with the asset defaults. The
 * companion helpers are shared with other tests.
 */
package com.pelnobex.campusm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.pelnobex.campusm.activity.DynamicLinkHandlerActivity
import com.pelnobex.campusm.startup.Main
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Launches the app as a user would and follows each screen that one starts. The start command runs
 * it with -Dstart.link=URL to open a link instead.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun start() {
        // With no property the link is empty, which picks the launcher path and its fixed chain
        // check; a link's chain is only printed.
        val link = System.getProperty("start.link").orEmpty()
        val chain = if (link.isEmpty()) followScreens(Intent(app(), Main::class.java))
        else followScreens(Intent(Intent.ACTION_VIEW, Uri.parse(link), app(), DynamicLinkHandlerActivity::class.java))
        println("screens: " + chain.joinToString(" -> "))
        if (link.isEmpty()) assertEquals(listOf("Main", "FragmentHolder"), chain)
    }

    @Test
    fun restartRestoresSavedState() {
        val app = app()
        app.personId = "1001"; app.password = "pw"; app.firstName = "Ada"; app.surname = "L"; app.email = "a@b.c"
        app.profileId = "p1"
        app.doneStartup["g1"] = "token"
        app.saveState()

        val restarted = restart(app)
        assertEquals(listOf("1001", "pw", "Ada", "L", "a@b.c", "p1"),
            listOf(restarted.personId, restarted.password, restarted.firstName, restarted.surname, restarted.email, restarted.profileId))
        assertEquals(mapOf("g1" to "token"), restarted.doneStartup)
        assertEquals("http://localhost:8080/campusm", restarted.defaults.getProperty("baseURL"))
    }

    companion object {
        fun app(): cmApp = RuntimeEnvironment.getApplication() as cmApp

        /** A new cmApp on the same files, as after the process restarts. */
        fun restart(app: cmApp): cmApp = cmApp().also {
            // A new instance has no context until attachBaseContext, which is protected, so
            // reflection calls it before onCreate reads the preferences and assets.
            ReflectionHelpers.callInstanceMethod<Any>(it, "attachBaseContext", ClassParameter.from(Context::class.java, app.baseContext))
            it.onCreate()
        }

        /** Starts the intent's activity and each one it starts in turn; the names of the screens. */
        fun followScreens(first: Intent): List<String> {
            val chain = ArrayList<String>()
            var intent: Intent? = first
            // The ten-screen cap ends the loop if activities keep starting one another.
            while (intent != null && chain.size < 10) {
                val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
                // Idling the main looper runs posted work, so an activity started from it is
                // recorded.
                shadowOf(Looper.getMainLooper()).idle()
                chain.add(activityClass.simpleName)
                // This is null when nothing was started, which ends the chain.
                intent = shadowOf(activity).nextStartedActivity
            }
            return chain
        }
    }
}
