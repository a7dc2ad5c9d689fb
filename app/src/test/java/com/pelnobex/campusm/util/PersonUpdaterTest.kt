/*
 * Tests PersonUpdater against a local AppServer holding one person, whose details the app is given
 * before each test, and then MyProfileManager's stored instance id. The server checks personId and
 * the current password, writes each non-empty field and answers S or E. Each test then compares
 * the outcome with the app's fields and, after a restart, with what was saved.
 */
package com.pelnobex.campusm.util

import com.pelnobex.campusm.AppStartTest.Companion.app
import com.pelnobex.campusm.AppStartTest.Companion.restart
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.AppServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PersonUpdaterTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        val people = Files.createTempFile("people", ".csv")
        Files.writeString(people, "1001,secret,Ada,Lovelace,ada@example.org\n")
        // Port 0 lets the server take a free port, which baseURL then carries.
        server = AppServer.start(0, people)
        val app = app()
        app.defaults.setProperty("baseURL", "http://localhost:${server.address.port}/campusm")
        app.personId = "1001"; app.password = "secret"; app.firstName = "Ada"; app.surname = "Lovelace"; app.email = "ada@example.org"
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * outcome stays null unless the callback runs before updatePerson returns; the tests expect
     * true or false, so it must.
     */
    private fun update(details: PersonUpdateDetails): Boolean? {
        var outcome: Boolean? = null
        PersonUpdater.updatePerson(app(), details) { outcome = it }
        return outcome
    }

    private fun names() = app().let { listOf(it.firstName, it.surname, it.email, it.password) }

    @Test
    fun updateChangesServerAndAppAndSurvivesRestart() {
        // The server skips the empty surname, and the app keeps its old surname too.
        assertEquals(true, update(PersonUpdateDetails("newpw", "grace@example.org", "Grace", "")))
        val changed = listOf("Grace", "Lovelace", "grace@example.org", "newpw")
        assertEquals(changed, names())
        assertEquals(changed, restart(app()).let { listOf(it.firstName, it.surname, it.email, it.password) })
        // the server holds the new password: the next request is accepted with it
        assertEquals(true, update(PersonUpdateDetails(null, null, null, "Hopper")))
        assertEquals("Hopper", app().surname)
    }

    @Test
    fun wrongPasswordAndStoppedServerChangeNothing() {
        app().password = "wrong"
        // The server answers E for the wrong password, giving false, and the app keeps all its
        // fields, including the wrong password set here.
        assertEquals(false, update(PersonUpdateDetails("x", "x@example.org", "X", "Y")))
        assertEquals(listOf("Ada", "Lovelace", "ada@example.org", "wrong"), names())
        app().password = "secret"
        server.stop(0)
        // With the server stopped the request fails and again nothing changes.
        assertEquals(false, update(PersonUpdateDetails("x", "x@example.org", "X", "Y")))
        assertEquals(listOf("Ada", "Lovelace", "ada@example.org", "secret"), names())
    }

    @Test
    fun myProfileIdSurvivesInitAndBuildsUrl() {
        val app = app()
        MyProfileManager.saveMyProfileInstanceId(app, 7)
        // init reads the saved id back, so a profile is available.
        MyProfileManager.init(app)
        assertTrue(MyProfileManager.isMyProfileAvailable())
        assertEquals(7, MyProfileManager.getMyProfileInstanceId())
        MyProfileManager.clear(app)
        assertEquals(-1, MyProfileManager.getMyProfileInstanceId())
        assertFalse(MyProfileManager.isMyProfileAvailable())
        // A second init finds nothing, so clear also removed the stored id.
        MyProfileManager.init(app)
        assertFalse(MyProfileManager.isMyProfileAvailable())
        app.startupData["webHost"] = "https://Host.example.org"
        // The host is lowercased and the myprofile path is added.
        assertEquals("https://host.example.org/product/myprofile/myprofile", MyProfileManager.myProfilePIUrl(app))
    }
}
