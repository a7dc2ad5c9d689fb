/*
 * Sends a person-update XML request and, when the service reports success, copies the changed
 * fields into the app state and saves it. The public updatePerson blocks its caller while the
 * private suspend version works on the IO dispatcher. That version adds personId and
 * currentPassword, then one element per non-empty field of PersonUpdateDetails, calls
 * ServiceConnect and reads the result. onComplete receives that outcome; false covers both a
 * faultstring reply and any status other than "S".
 */
package com.pelnobex.campusm.util

import android.content.Context
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.connection.ServiceConnect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.dom4j.Document
import org.dom4j.DocumentHelper
import org.dom4j.Element
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

object PersonUpdater {
    const val endpoint = "updatePerson"

    fun updatePerson(
        context: Context,
        newDetails: PersonUpdateDetails,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // runBlocking holds the calling thread until the request and onComplete have both
        // finished, so the result is known once this returns.
        runBlocking {
            val hasPassed = updatePerson(context, newDetails)
            onComplete?.invoke(hasPassed)
        }
    }

    private suspend fun updatePerson(
        context: Context,
        newDetails: PersonUpdateDetails
    ): Boolean = withContext(Dispatchers.IO) {
        val app = context.applicationContext as cmApp

        val serviceConnect = ServiceConnect()
        val doc: Document = DocumentHelper.createDocument()
        val root: Element =
            doc.addElement(endpoint, "http://campusm.gw.com/campusm")

        // Add the person ID and current password tags
        NetworkHelper.createdom4jElementWithContent(root, "personId", app.personId)
        NetworkHelper.createdom4jElementWithContent(root, "currentPassword", app.password)

        // Use reflection to go through the properties of the DTO.
        val cls = PersonUpdateDetails::class
        // Add non-empty string properties with reflection
        cls.primaryConstructor!!.parameters.forEach { param ->
            val paramName = param.name
            // Properties are matched to constructor parameters by name, so element order follows
            // the constructor: newPassword, emailAddress, firstName, surname.
            val prop = cls.memberProperties.find { it.name == paramName }
            val value = prop?.get(newDetails)
            // Null and empty values are skipped: with only firstName "Ann" set, the payload holds
            // personId, currentPassword and firstName.
            if (value is String && value.isNotEmpty()) {
                // Add the property to the XML query's DOM
                NetworkHelper.createdom4jElementWithContent(root, paramName, value)
            }
        }

        // Send network request
        serviceConnect.app = app
        serviceConnect.dom4jpayload = doc
        // The root element name and the URL's last path segment both come from endpoint.
        serviceConnect.url = "${app.defaults.getProperty("baseURL")}/$endpoint"
        val response = serviceConnect.callService()

        // If there's a faultstring property (kvpairs), then there's an error
        if (response.containsKey("faultstring")) {
            return@withContext false
        }

        // Otherwise, parse the results
        val returnStatus = response["returnStatus"]
        // A returnStatus that is not a HashMap, or has no type, gives false; only type "S" counts
        // as success.
        val hasPassed = (returnStatus as? HashMap<String, String>)?.get("type") == "S"

        // App fields change only after success, and each uses the same non-empty rule as the
        // payload, so skipped fields keep their old values.
        if (hasPassed) {
            // Update data on campusM side
            newDetails.firstName
                ?.takeIf { s -> s.isNotEmpty() }
                ?.let {
                    app.firstName = it
                }
            newDetails.surname
                ?.takeIf { s -> s.isNotEmpty() }
                ?.let {
                    app.surname = it
                }
            newDetails.emailAddress
                ?.takeIf { s -> s.isNotEmpty() }
                ?.let {
                    app.email = it
                }
            newDetails.newPassword
                ?.takeIf { s -> s.isNotEmpty() }
                ?.let {
                    // Storing the new password means the next update sends it as currentPassword.
                    app.password = it
                }

            // Reflect change in saved state
            app.saveState()
        }

        hasPassed
    }
}
