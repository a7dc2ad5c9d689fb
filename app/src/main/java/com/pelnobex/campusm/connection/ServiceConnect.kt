package com.pelnobex.campusm.connection

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.cmApp
import org.dom4j.Document
import org.dom4j.DocumentHelper
import org.dom4j.Element
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts an XML payload to the app's server and reads the answer into a HashMap.
 */
class ServiceConnect {
    var app: cmApp? = null
    var dom4jpayload: Document? = null
    var url: String? = null

    /**
     * The answer's top element (inside the SOAP Body when it is an envelope) as a map; a connection
     * or parse failure gives a map whose "faultstring" holds the reason.
     */
    fun callService(): HashMap<String, Any?> = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
        connection.outputStream.use { it.write(dom4jpayload!!.asXML().toByteArray()) }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        val answer = stream.use { it.readBytes().toString(Charsets.UTF_8) }
        connection.disconnect()
        var top = DocumentHelper.parseText(answer).rootElement
        if (top.name == "Envelope") {
            top = top.elements().first { it.name == "Body" }.elements().first()
        }
        toMap(top)
    } catch (e: Exception) {
        Dbg.e("ServiceConnect", "call to $url failed", e)
        hashMapOf("faultstring" to e.toString())
    }

    private fun toMap(element: Element): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for (child in element.elements()) {
            val value: Any? = if (child.elements().isEmpty()) child.text else toMap(child)
            val held = map[child.name]
            map[child.name] = when {
                !map.containsKey(child.name) -> value
                held is MutableList<*> -> (held as MutableList<Any?>).apply { add(value) }
                else -> mutableListOf(held, value)
            }
        }
        return map
    }
}
