// JsonLexer and cancelConsumed are library-internal; they are reached from here on purpose.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.helpers

import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.play.core.internal.ag
import com.google.android.play.core.tasks.i
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.control.TextView
import com.pelnobex.campusm.fragment.beacons.BeaconRegisterFragment
import com.pelnobex.campusm.`object`.ActionBroker
import com.pelnobex.campusm.recent.RecentProfile
import com.pelnobex.campusm.util.DataHelper

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.KotlinNothingValueException
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.serialization.json.internal.JsonLexer

import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

import org.dom4j.Document
import org.dom4j.Element
import org.dom4j.Namespace
import org.dom4j.QName
import org.xmlpull.v1.XmlPullParser

// Small shared helpers for building strings, bundles and collections and for a few library calls.

fun builderFromChar(ch: Char): StringBuilder = StringBuilder().append(ch)

/**
 * StringBuilder.append writes "null" for a null string, so a null value gives a builder holding
 * "null"; the same holds for every nullable value appended in this file.
 */
fun builderFromString(value: String?): StringBuilder = StringBuilder().append(value)

/**
 * For example ("id=", 7, ";") gives a builder holding "id=7;", returned so the caller can keep
 * appending.
 */
fun builderFromStringIntString(prefix: String?, number: Int, suffix: String?): StringBuilder =
    StringBuilder().append(prefix).append(number).append(suffix)

fun builderFromTwoStrings(first: String?, second: String?): StringBuilder =
    StringBuilder().append(first).append(second)

fun builderFromThreeStrings(first: String?, second: String?, third: String?): StringBuilder =
    StringBuilder().append(first).append(second).append(third)

/**
 * The marker is written through its toString(), so the text depends on how that type renders
 * itself.
 */
fun builderWithTypeMarker(prefix: String?, marker: SimpleTypeMarker?, suffix: String?): StringBuilder =
    StringBuilder().append(prefix).append(marker).append(suffix)

/**
 * Any list already stored under the key is replaced. The new empty list is returned, and the map
 * holds that same object, so items the caller adds later show up in the map. Overwriting a key in
 * a LinkedHashMap keeps its original insertion position.
 */
fun putNewList(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

/**
 * The returned list is the one stored in the map, so later additions are visible through the map.
 */
fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

/**
 * Bundle.putString accepts a null value; the bundle then maps the key to null.
 */
fun newStringBundle(key: String?, value: String?): Bundle {
    val bundle = Bundle()
    bundle.putString(key, value)
    return bundle
}

// Bit 2 of the mask means the lexer's current position is used instead of the given one.
fun failLexer(lexer: JsonLexer, message: String, position: Int, defaultsMask: Int, marker: Any?): KotlinNothingValueException =
    if (defaultsMask and 2 != 0) lexer.fail(message) else lexer.fail(message, position)

/**
 * The new ref's element starts at 0.
 */
fun newIntRef(result: Any?): Ref.IntRef = Ref.IntRef()

/**
 * The new ref's element starts as null.
 */
fun newObjectRef(result: Any?): Ref.ObjectRef<Any?> = Ref.ObjectRef<Any?>()

/**
 * The new element becomes the document's root element.
 */
fun addElementQName(name: String?, ns: Namespace?, document: Document): Element =
    document.addElement(QName(name, ns))

/**
 * The InlineMarker calls bracket the restore as the finally part of an inline call. restoreToCount
 * pops the canvas save stack back to saveCount, undoing clips and transforms made since the
 * matching save, and Android throws for counts below 1.
 */
fun restoreCanvas(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    canvas.restoreToCount(saveCount)
    InlineMarker.finallyEnd(endMarker)
}

/**
 * With a null cause the channel is cancelled without one. A cause that is not a
 * CancellationException is wrapped in one.
 */
fun cancelChannelConsumed(startMarker: Int, channel: ReceiveChannel<*>, cause: Throwable?, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    channel.cancelConsumed(cause)
    InlineMarker.finallyEnd(endMarker)
}

/**
 * The resource string is passed through DataHelper.getDatabaseString before display, so the view
 * shows that lookup's result.
 */
fun setFragmentText(fragment: BeaconRegisterFragment, stringId: Int, view: TextView) {
    view.setText(DataHelper.getDatabaseString(fragment.getString(stringId)))
}

/**
 * The instance is changed in place in this order, and nothing is returned.
 */
fun configureAction(instance: ActionBroker.ActionInstance, type: Int, action: Int, extras: Bundle?) {
    instance.setType(type); instance.setAction(action); instance.setExtras(extras)
}

/**
 * Stamps the profile with the current wall-clock time in epoch milliseconds.
 */
fun updateRecentProfile(profile: RecentProfile, profileId: String?) {
    profile.setProfileID(profileId); profile.setDate(System.currentTimeMillis())
}

/**
 * The builder keeps the appended message (or "null" when the exception has none), so reusing the
 * same builder repeats it.
 */
fun logExceptionMessage(exception: Exception, builder: StringBuilder, tag: String?) {
    builder.append(exception.message)
    Dbg.e(tag, builder.toString())
}

fun bundleOfTwo(keyA: String?, valueA: String?, keyB: String?, valueB: String?): Bundle =
    Bundle().apply { putString(keyA, valueA); putString(keyB, valueB) }

/**
 * The logged text comes from exception, while cause is passed separately as the third argument to
 * Dbg.e and may be null.
 */
fun logExceptionWithCause(exception: Exception, builder: StringBuilder, tag: String?, cause: Exception?) {
    builder.append(exception.message)
    Dbg.e(tag, builder.toString(), cause)
}

fun appendMixed(builder: StringBuilder, prefix: String?, ch: Char, suffix: String?) {
    builder.append(prefix)
    builder.append(ch)
    builder.append(suffix)
}

/**
 * No transaction is opened here. If one statement throws, the earlier ones stay applied and the
 * later ones do not run.
 */
fun execFourStatements(database: SQLiteDatabase, first: String, second: String, third: String, fourth: String) {
    database.execSQL(first)
    database.execSQL(second)
    database.execSQL(third)
    database.execSQL(fourth)
}

/**
 * A null expected always gives false.
 */
fun textEquals(text: EditText, expected: String?): Boolean = text.getText().toString().equals(expected)

/**
 * The flag's value is read out of the packed flags int by BooleanFlagField.get.
 */
fun getBooleanFlag(field: Flags.BooleanFlagField, flags: Int, expression: String?): Boolean = field.get(flags)

/**
 * The parcel is recycled after the binder is read, so the caller must not touch it afterwards.
 */
fun readBinderWrapper(parcel: Parcel): IObjectWrapper =
    IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()).also { parcel.recycle() }

/**
 * For example, value 10, origin 4, scale 2 and offset 1 give (10 - 4) * 2 + 1 = 13.
 */
fun scaleFromOrigin(value: Float, origin: Float, scale: Float, offset: Float): Float = (value - origin) * scale + offset

/**
 * The args are spread as varargs to logger.d, and then a newly constructed i is returned.
 */
fun logAndCreateTask(logger: ag, message: String?, args: Array<Any?>): i<Any?> {
    logger.d(message, *args)
    return i()
}

/**
 * A null value becomes "null" through toString(), so it counts as length 4; ("abc", 2) gives 5.
 */
fun lengthPlus(value: String?, extra: Int): Int = value.toString().length + extra

/**
 * index must lie in 0 until sequence.length, or the lookup throws.
 */
fun invokeOnChar(sequence: CharSequence, index: Int, function: (Char) -> Any?): Any? = function(sequence[index])

/**
 * capacity only sizes the initial buffer, and a negative value throws. ("a", 1, "b", 2) gives
 * "a1b2".
 */
fun concatStringIntStringInt(capacity: Int, first: String?, second: Int, third: String?, fourth: Int): String =
    StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString()

fun concatStringIntWithCapacity(capacity: Int, head: String?, n: Int): String =
    StringBuilder(capacity).append(head).append(n).toString()

fun concatThreeWithCapacity(capacity: Int, first: String?, second: String?, third: String?): String =
    StringBuilder(capacity).append(first).append(second).append(third).toString()

/**
 * The name is the runtime class's binary name, so nested classes appear as "Outer$Inner".
 */
fun appendClassName(value: Any, builder: StringBuilder, suffix: String?): String {
    builder.append(value.javaClass.name)
    builder.append(suffix)
    return builder.toString()
}

/**
 * A null head gives "null" followed by the number, for example "null5".
 */
fun buildWithInt(head: String?, n: Int): String = head + n

fun concatStringIntString(head: String?, n: Int, tail: String?): String = head + n + tail

fun concatStringLong(head: String?, n: Long): String = head + n

/**
 * The fragment is rendered by its toString().
 */
fun concatWithFragment(head: String?, fragment: Fragment?, tail: String?): String = head + fragment + tail

fun concatWithObject(head: String?, value: Any?): String = head + value

/**
 * head must be non-null, because the StringBuffer(String) constructor throws on null.
 */
fun concatWithBuffer(head: String?, tail: String?): String = StringBuffer(head).append(tail).toString()

fun concatTwo(first: String?, second: String?): String = first + second

/**
 * Int arithmetic wraps silently on overflow.
 */
fun hashPlusTimes(value: String, add: Int, factor: Int): Int = (value.hashCode() + add) * factor

fun concatThree(first: String?, second: String?, third: String?): String = first + second + third

fun concatFour(first: String?, second: String?, third: String?, fourth: String?): String =
    first + second + third + fourth

fun concatFive(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String =
    first + second + third + fourth + fifth

/**
 * The caller's builder keeps both appended parts, and the returned string is its whole content.
 */
fun appendIntAndChar(builder: StringBuilder, n: Int, ch: Char): String {
    builder.append(n)
    builder.append(ch)
    return builder.toString()
}

/**
 * The builder is changed in place. The result includes whatever it held before.
 */
fun appendIntAndString(builder: StringBuilder, n: Int, suffix: String?): String {
    builder.append(n)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The builder keeps the appended value and char after the call.
 */
fun appendStringAndChar(builder: StringBuilder, value: String?, ch: Char): String {
    builder.append(value)
    builder.append(ch)
    return builder.toString()
}

/**
 * The builder keeps both strings after the call.
 */
fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

/**
 * suffix is written first, then a, then b.
 */
fun appendThree(builder: StringBuilder, suffix: String?, a: String?, b: String?): String =
    builder.append(suffix).append(a).append(b).toString()

/**
 * The map is updated before the cursor read, so the entry stays even if the read throws.
 * getColumnIndex returns -1 for an unknown column, and reading -1 fails.
 */
fun putAndReadColumn(map: HashMap<Any?, Any?>, key: String?, value: String?, cursor: Cursor, column: String?): String? {
    map.put(key, value)
    return cursor.getString(cursor.getColumnIndex(column))
}

/**
 * Both reads use the cursor's current row, so the cursor must already be positioned on a row.
 */
fun putAndReadIndex(cursor: Cursor, valueIndex: Int, map: HashMap<Any?, Any?>, key: String?, resultIndex: Int): String? {
    map.put(key, cursor.getString(valueIndex))
    return cursor.getString(resultIndex)
}

/**
 * For example, 1..5 with extra 2 gives 7.
 */
fun endInclusivePlus(range: IntRange, extra: Int): Int = range.endInclusive + extra

/**
 * getName is null for events such as text, and the builder then gets "null".
 */
fun appendParserName(parser: XmlPullParser, builder: StringBuilder): String {
    builder.append(parser.getName())
    return builder.toString()
}

/**
 * StringBuffer synchronizes its methods, unlike StringBuilder.
 */
fun bufferFromString(value: String?): StringBuffer = StringBuffer().append(value)
