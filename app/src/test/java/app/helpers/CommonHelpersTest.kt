// JsonLexer is library-internal; the test reaches it as the helpers do.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.util.Xml
import android.widget.EditText
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.play.core.internal.ag
import com.pelnobex.campusm.activity.FragmentHolder
import com.pelnobex.campusm.control.TextView
import com.pelnobex.campusm.fragment.beacons.BeaconRegisterFragment
import com.pelnobex.campusm.`object`.ActionBroker
import com.pelnobex.campusm.recent.RecentProfile
import com.pelnobex.campusm.tctc.R
import com.pelnobex.campusm.util.DataHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.internal.JsonLexer
import net.sqlcipher.database.SQLiteDatabase
import org.dom4j.DocumentHelper
import org.dom4j.Namespace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.StringReader
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

/**
 * Robolectric supplies the Android classes these helpers touch (Bundle, Xml, Canvas, Parcel, Log),
 * so the tests run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class CommonHelpersTest {

    /**
     * Checks the string-building helpers, including how they treat null and a negative count.
     */
    @Test
    fun stringsAndBuilders() {
        // A null string is written as the text "null" rather than rejected.
        assertEquals("null", builderFromString(null).toString())
        assertEquals("a1b", builderFromStringIntString("a", 1, "b").toString())
        // The marker's toString is "Int", so the result shows that the marker's text goes between
        // prefix and suffix.
        val marker = object : SimpleTypeMarker { override fun toString() = "Int" }
        assertEquals("<Int>", builderWithTypeMarker("<", marker, ">").toString())
        // With 1 as the first argument the four parts join as "a1b2"; with -1 the helper throws
        // NegativeArraySizeException.
        assertEquals("a1b2", concatStringIntStringInt(1, "a", 1, "b", 2))
        assertThrows(NegativeArraySizeException::class.java) { concatStringIntStringInt(-1, "a", 1, "b", 2) }
        // concatWithBuffer rejects a null first argument, while concatWithFragment writes a null
        // part as "null".
        assertThrows(NullPointerException::class.java) { concatWithBuffer(null, "x") }
        assertEquals("anullb", concatWithFragment("a", null, "b"))
        // The nested class's binary name puts $ between the outer and inner class, escaped as \$
        // in the Kotlin string.
        assertEquals("com.pelnobex.campusm.object.ActionBroker\$ActionInstance!",
            appendClassName(ActionBroker.ActionInstance(), StringBuilder(), "!"))
        // next() moves the parser onto the start tag of root, so "root" is the name the helper
        // appends.
        val parser = Xml.newPullParser().apply { setInput(StringReader("<root/>")); next() }
        assertEquals("tag:root", appendParserName(parser, StringBuilder("tag:")))
        assertEquals("x1;", appendIntAndChar(StringBuilder("x"), 1, ';'))
    }

    @Test
    fun valuesCollectionsBundlesAndRefs() {
        // The linked map keeps insertion order, so "a" staying first shows that putNewList
        // replaces the value in place, and that the list it returns is the one stored.
        val map = linkedMapOf<Any?, Any?>("a" to 1, "b" to 2)
        putNewList(map, "a").add(5)
        assertEquals(listOf("a", "b"), map.keys.toList())
        assertEquals(listOf(5), map["a"])
        val bundle = bundleOfTwo("k1", "v1", "k2", "v2")
        assertEquals(listOf("v1", "v2"), listOf(bundle.getString("k1"), bundle.getString("k2")))
        // The ref starts at 0 whatever argument is passed.
        assertEquals(0, newIntRef("ignored").element)
        // 0..9 ends at 9, and adding 1 gives 10.
        assertEquals(10, endInclusivePlus(0..9, 1))
        assertEquals(10f, scaleFromOrigin(5f, 2f, 3f, 1f))
        // Index 1 of "abc" is 'b', upper-cased to 'B'; index 3 is past the end and throws.
        assertEquals('B', invokeOnChar("abc", 1) { it.uppercaseChar() })
        assertThrows(StringIndexOutOfBoundsException::class.java) { invokeOnChar("abc", 3) { it } }
        // "a".hashCode() is 97, and (97 + 1) * 31 = 3038.
        assertEquals(3038, hashPlusTimes("a", 1, 31))
        // A null text counts as "null", four characters, so 4 + 1 = 5.
        assertEquals(5, lengthPlus(null, 1))
    }

    @Test
    fun loggingAnExceptionsMessage() {
        // The message goes into the given builder, so the builder ends as "failed: boom", and that
        // same text is what gets logged.
        val builder = StringBuilder("failed: ")
        logExceptionMessage(RuntimeException("boom"), builder, "Helpers")
        assertEquals("failed: boom", builder.toString())
        val cause = IllegalStateException("cause")
        // A null message yields "again: null", and the cause passed separately, not the exception,
        // is attached as the log's throwable.
        logExceptionWithCause(RuntimeException(null as String?), StringBuilder("again: "), "Helpers", cause)
        // ShadowLog keeps each tag's Log calls in order, with their level and throwable.
        val logs = ShadowLog.getLogsForTag("Helpers")
        assertEquals(listOf("failed: boom", "again: null"), logs.map { it.msg })
        assertEquals(listOf(Log.ERROR, Log.ERROR), logs.map { it.type })
        assertSame(cause, logs[1].throwable)
    }

    @Test
    fun databaseHelpersOnSqlCipherTypes() {
        val file = File.createTempFile("helpers", ".db")
        // SQLCipher opens or creates an encrypted file under the given passphrase.
        val database = SQLiteDatabase.openOrCreateDatabase(file.path, "key")
        // The third statement is not SQL, so execution stops there: the first insert is kept and
        // the fourth never runs, which the single-row count shows.
        assertThrows(android.database.SQLException::class.java) {
            execFourStatements(database, "CREATE TABLE t (k TEXT, v TEXT)", "INSERT INTO t VALUES ('k1', 'v1')",
                "NOT SQL", "INSERT INTO t VALUES ('k2', 'v2')")
        }
        val cursor = database.rawQuery("SELECT k, v FROM t", null)
        assertEquals(1, cursor.count)
        cursor.moveToFirst()
        val map = HashMap<Any?, Any?>()
        // Stores "value" under "put" and returns the cursor's v column, "v1".
        assertEquals("v1", putAndReadColumn(map, "put", "value", cursor, "v"))
        // Returns column 1 ("v1") and stores column 0 ("k1") under "read", as the map check
        // confirms.
        assertEquals("v1", putAndReadIndex(cursor, 0, map, "read", 1))
        assertEquals(mapOf("put" to "value", "read" to "k1"), map)
        cursor.close()
        database.close()
    }

    @Test
    fun libraryBridges() {
        val lexer = JsonLexer("{\"a\": 1}")
        // With the fourth argument 0 the error names the given offset 5; with 2 it names the
        // lexer's current position, 0, since nothing has been read yet.
        val atGiven = assertThrows(SerializationException::class.java) { failLexer(lexer, "bad", 5, 0, null) }
        assertTrue(atGiven.message, atGiven.message!!.contains("offset 5"))
        val atCurrent = assertThrows(SerializationException::class.java) { failLexer(lexer, "bad", 5, 2, null) }
        assertTrue(atCurrent.message, atCurrent.message!!.contains("offset 0"))

        val channel = Channel<Int>(Channel.UNLIMITED)
        channel.trySend(1)
        val cause = IllegalStateException("stop")
        // Cancelling with a cause closes the channel for receiving despite the buffered 1, and a
        // later receive throws CancellationException carrying that cause.
        cancelChannelConsumed(0, channel, cause, 0)
        assertTrue(channel.isClosedForReceive)
        val cancelled = assertThrows(CancellationException::class.java) { runBlocking { channel.receive() } }
        assertSame(cause, cancelled.cause)

        val canvas = Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // Two saves raise the count twice; restoring to the first save's count pops both.
        val saveCount = canvas.save()
        canvas.save()
        restoreCanvas(0, canvas, saveCount, 0)
        assertEquals(saveCount, canvas.saveCount)

        // The test expects value 1 to report the flag as set and 0 as not set.
        assertTrue(getBooleanFlag(Flags.HAS_ANNOTATIONS, 1, null))
        assertFalse(getBooleanFlag(Flags.HAS_ANNOTATIONS, 0, null))

        val wrapped = Any()
        val parcel = Parcel.obtain()
        // The object is written as a binder and read back through the helper; unwrapping yields
        // the same instance.
        parcel.writeStrongBinder(ObjectWrapper.wrap(wrapped).asBinder())
        parcel.setDataPosition(0)
        assertSame(wrapped, ObjectWrapper.unwrap<Any>(readBinderWrapper(parcel)))

        // The helper fills 2 and "x" into the pattern and the line appears under "PlayCore" at
        // DEBUG.
        logAndCreateTask(ag("PlayCore"), "got %d of %s", arrayOf(2, "x"))
        assertEquals(listOf("got 2 of x" to Log.DEBUG), ShadowLog.getLogsForTag("PlayCore").map { it.msg to it.type })

        val document = DocumentHelper.createDocument()
        // The element takes the namespace's prefix and URI, so its qualified name is "p:root".
        addElementQName("root", Namespace("p", "urn:x"), document)
        assertEquals(listOf("p:root", "urn:x"), document.rootElement.let { listOf(it.qualifiedName, it.namespaceURI) })
    }

    @Test
    fun appObjectHelpers() {
        val holder = Robolectric.buildActivity(FragmentHolder::class.java).setup().get()
        val fragment = BeaconRegisterFragment()
        // commitNow attaches the fragment at once, so it has resources when setFragmentText reads
        // the string.
        holder.supportFragmentManager.beginTransaction().add(fragment, "beacons").commitNow()
        val view = TextView(holder)
        // The first call finds no entry and shows the resource text "Done"; it also creates the
        // strings table that the insert below relies on.
        setFragmentText(fragment, R.string.image_crop_done, view)
        assertEquals("Done", view.text.toString())
        holder.openOrCreateDatabase(DataHelper.DATABASE_NAME, 0, null).use {
            it.execSQL("INSERT INTO strings (text, value) VALUES (?, ?)", arrayOf("Done", "Finished"))
        }
        // The table now maps "Done" to "Finished", so the stored value replaces the resource text.
        setFragmentText(fragment, R.string.image_crop_done, view)
        assertEquals("Finished", view.text.toString())

        val action = ActionBroker.ActionInstance()
        val extras = Bundle()
        configureAction(action, 1, 2, extras)
        assertEquals(listOf(1, 2), listOf(action.type, action.action))
        // The same Bundle instance is kept.
        assertSame(extras, action.extras)

        val profile = RecentProfile()
        val before = System.currentTimeMillis()
        updateRecentProfile(profile, "p1")
        assertEquals("p1", profile.profileID)
        // The date is read from the clock during the call, so it falls between the two readings.
        assertTrue(profile.date in before..System.currentTimeMillis())

        val text = EditText(holder).apply { setText("abc") }
        assertTrue(textEquals(text, "abc"))
        // A null never equals the view's text.
        assertFalse(textEquals(text, null))
    }
}
