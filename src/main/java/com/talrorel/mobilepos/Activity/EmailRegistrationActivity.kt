/*
 * Collects contact and company details, checks them, passes them to the MyWebService service in an
 * intent, and shows the reply that comes back as a broadcast. onResume registers a
 * MyRequestReceiver for the action named by the serviceResponse string resource, and onPause
 * unregisters it, so this activity hears replies only while it is resumed. A submit click runs
 * validation. On failure the first problem is reported; otherwise sendRegistrationRequest sets
 * waitForResponse and starts the service. The receiver parses success and message from the JSON
 * reply and shows a dialog whose OK button closes the activity.
 */
package com.talrorel.mobilepos.Activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import com.talrorel.mobilepos.R
import com.talrorel.mobilepos.Utility.MyPreferences
import com.talrorel.mobilepos.Utility.S2kUtility

import org.json.JSONException
import org.json.JSONObject

class EmailRegistrationActivity : BaseActivity() {
    private lateinit var myPre: MyPreferences
    private var waitForResponse = false
    /**
     * Broadcast action for service replies, read from resources in each onResume.
     */
    private var processResponse = ""
    private var receiver: MyRequestReceiver? = null

    private lateinit var contactName: EditText
    private lateinit var contactEmail: EditText
    private lateinit var contactPhone: EditText
    private lateinit var companyName: EditText
    private lateinit var companyId: EditText

    private inner class MyRequestReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only replies tagged RegistrationEmail lead to any dialog; other request types are
            // parsed and then ignored.
            val requestType = intent.getStringExtra("requestType")
            val response = intent.getStringExtra("response")
            // This is cleared before parsing, so a reply that fails to parse still ends the wait,
            // and a registration reply that fails shows a server error.
            waitForResponse = false
            try {
                // A reply missing the success or message key also throws JSONException and ends in
                // the server error alert.
                val obj = JSONObject(response)
                val success = obj.getBoolean("success")
                val message = obj.getString("message")

                // Both branches show the server's message the same way, so a failed registration
                // also ends with the dialog that closes the activity on OK.
                if (success) {
                    if (requestType == "RegistrationEmail")
                        showRegistrationResponseMessageAlert(message)
                } else {
                    if (requestType == "RegistrationEmail")
                        showRegistrationResponseMessageAlert(message)
                }
            } catch (e: JSONException) {
                if (requestType == "RegistrationEmail")
                    S2kUtility.getErrorAlert(this@EmailRegistrationActivity, "Server error, please try again later")
                e.printStackTrace()
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_registeration)

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar!!.title = "Registration"

        myPre = MyPreferences(this)

        findViews()
    }

    override fun onResume() {
        // A new receiver is created and registered on every resume, and onPause unregisters it, so
        // at most one is registered at a time.
        processResponse = baseContext.resources.getString(R.string.serviceResponse)
        val filter = IntentFilter(processResponse)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        receiver = MyRequestReceiver()
        registerReceiver(receiver, filter)
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        unregisterReceiver(receiver)
        super.onPause()
    }

    private fun findViews() {
        contactName = findViewById(R.id.contactName)
        contactEmail = findViewById(R.id.contactEmail)
        contactPhone = findViewById(R.id.contactPhone)
        companyName = findViewById(R.id.companyName)
        companyId = findViewById(R.id.companyId)
    }

    /**
     * Acts only for the submit button and ignores clicks from any other view.
     */
    fun checkBtnClick(view: View) {
        if (view.id == R.id.submitBtn) {
            if (inputFieldsValidation()) {
                sendRegistrationRequest()
            } else {
                showInputFieldNotValidAlert()
            }
        }
    }

    /**
     * Name, email and phone must be non-blank, and the trimmed email must match the address pattern.
     * Company name and id are optional.
     */
    private fun inputFieldsValidation(): Boolean {
        if (contactName.text.toString().trim().length > 0
            && contactEmail.text.toString().trim().length > 0
            && contactPhone.text.toString().trim().length > 0
        ) {
            return isValidEmail(contactEmail.text.toString().trim())

        }
        return false
    }

    /**
     * Checks in the same order as inputFieldsValidation and reports only the first failure,
     * focusing that field. A non-blank but malformed email gets an error without a change of
     * focus.
     */
    private fun showInputFieldNotValidAlert() {
        if (contactName.text.toString().trim().isEmpty()) {
            contactName.requestFocus()
            S2kUtility.getErrorAlert(this, "Contact Name is required")
        } else if (contactEmail.text.toString().trim().isEmpty()) {
            contactEmail.requestFocus()
            S2kUtility.getErrorAlert(this, "Contact Email is required")
        } else if (contactPhone.text.toString().trim().isEmpty()) {
            contactPhone.requestFocus()
            S2kUtility.getErrorAlert(this, "Contact Phone is required")
        } else if (!isValidEmail(contactEmail.text.toString().trim())) {
            S2kUtility.getErrorAlert(this, "Email is not valid")
        }
    }

    private fun sendRegistrationRequest() {
        waitForResponse = true
        // All fields are sent trimmed, and the optional company fields may be empty strings; the
        // target URL comes from stored preferences.
        val intent = Intent(this, MyWebService::class.java)
        intent.putExtra("requestType", "RegistrationEmail")
        intent.putExtra("requestURL", myPre.serviceUrl)
        intent.putExtra("contactName", contactName.text.toString().trim())
        intent.putExtra("contactEmail", contactEmail.text.toString().trim())
        intent.putExtra("contactPhone", contactPhone.text.toString().trim())
        intent.putExtra("companyName", companyName.text.toString().trim())
        intent.putExtra("companyId", companyId.text.toString().trim())
        startService(intent)
    }

    fun showRegistrationResponseMessageAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setPositiveButton("OK"
            ) { dialog, id -> finish() }

        builder.create().show()
    }

    private fun isValidEmail(target: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target)
            .matches()
    }
}
