/*
 * Robolectric tests that drive the account screens end to end: sign-in through an identity
 * provider's page, sign-up with an emailed code, password reset with a phone code, expired and
 * voluntary password changes, and the field checks that run before anything is sent. Each test
 * types into and taps views through AppDriver and the tap helper, and moves to the screen that
 * opened next with go. Codes sent to the user are read back with AppDriver.lastCode, and the
 * outcome is often confirmed through AuthManager or SyosAPI. settle runs after every test.
 */
package com.weltabex.easytemp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hbb20.CountryCodePicker
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.authorization.ChangePasswordActivity
import com.weltabex.easytemp.activities.authorization.EXTRA_CONFIG_CHANGE_PASSWORD
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.authorization.SsoLoginActivity
import com.weltabex.easytemp.activities.authorization.reset_password.CreateNewPasswordActivity
import com.weltabex.easytemp.activities.authorization.reset_password.ResetPasswordDataActivity
import com.weltabex.easytemp.activities.authorization.signup.SignupDataActivity
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.restapi.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @After
    fun finishRequests() = settle()

    /**
     * isShown is true only when the view and all its ancestors are visible, so a field inside a
     * hidden layout counts as not shown.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** What the browser does on the identity provider's page: fills its form, posts it, and returns where it is sent. */
    private fun signInOnPage(page: String, login: String, password: String): String {
        val html = URL(page).readText()
        // The form action is resolved against the page URL, so a relative action also works. If
        // the page has no action, !! fails the test.
        val action = URL(URL(page), Regex("action=\"([^\"]*)\"").find(html)!!.groupValues[1])
        // The hidden inputs keep their page values, and the login and password are added after
        // them. The pattern needs the attributes in the order type, name, value.
        val fields = Regex("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").findAll(html)
            .map { it.groupValues[1] to it.groupValues[2] } + sequenceOf("login" to login, "password" to password)
        val post = action.openConnection() as HttpsURLConnection
        // Redirects are not followed, so the 302 status and its Location header can be read. That
        // Location is where the browser would go next.
        post.instanceFollowRedirects = false
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Only the values are URL-encoded. The keys match \w+ and need no encoding.
        post.outputStream.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        assertEquals(302, post.responseCode)
        return post.getHeaderField("Location")
    }

    /** The WebView's request to navigate to a URL, as the WebView hands it to its client. */
    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * confirm defaults to the new password, so a mismatch is tested only when a different third
     * argument is passed.
     */
    private fun changePassword(screen: Activity, old: String, new: String, confirm: String = new) {
        AppDriver.type(screen, R.id.old_password_edit_text, old)
        AppDriver.type(screen, R.id.new_password_edit_text, new)
        AppDriver.type(screen, R.id.new_password_confirm_edit_text, confirm)
        tap(screen, R.id.update_password_button)
    }

    /** Which rows of the checklist (capitals, small letters, digits, symbols) show as met. */
    private fun checklist(screen: Activity) = listOf(R.id.capital_letters_text, R.id.small_letters_text, R.id.numbers_text,
        R.id.special_characters_text).map {
        screen.findViewById<TextView>(it).currentTextColor == ContextCompat.getColor(screen, R.color.change_password_ok)
    }

    @Test
    fun ssoSignInThroughTheIdentityProvidersPage() {
        AppDriver.useStandIn()
        // This token's push status is awaited at the end of the test, after sign-in, until it
        // reads 0.
        pushTokenOfDevice("fcm-a4")
        val login = launch()
        tap(login, R.id.ssoButton)
        val sso = go(login)
        AppDriver.type(sso, R.id.clientIdEditText, "FrioExpresso")
        tap(sso, R.id.ssoLoginButton)
        val web = sso.findViewById<WebView>(R.id.sso_webview)
        // Polls until the WebView has loaded a first page.
        AppDriver.waitUntil { shadowOf(web).lastLoadedUrl != null }
        assertTrue(web.isShown)
        // a redirect whose code the server refuses closes the page, and the button opens it again
        val refused = shadowOf(web).lastLoadedUrl
        // The redirect reuses everything before "/sso/" in the loaded URL and points at
        // oauth_continue with a code the server refuses. A true result means the client took the
        // navigation itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            navigation(refused.substringBefore("/sso/") + "/web/oauth_continue?code=refused")))
        assertFalse(web.isShown)
        tap(sso, R.id.ssoLoginButton)
        // Waits until a URL other than the refused one has loaded, which shows the button opened a
        // new page.
        AppDriver.waitUntil { shadowOf(web).lastLoadedUrl != refused }
        assertTrue(web.isShown)

        // The Location returned by signInOnPage is the provider's redirect back to the app.
        val redirect = signInOnPage(shadowOf(web).lastLoadedUrl, "diego", "diego@123")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, navigation(redirect)))
        // the login screen below hears of the sign-in and opens home
        assertTrue(go(login) is MainActivity)
        val user = AuthManager.getInstance().currentUser
        assertEquals("diego", user.login)
        assertTrue(user.isVehicles && user.canDisableAlarms())
        // Only one client, with id 2, is available to this user.
        assertEquals(listOf(2L), AuthManager.getInstance().availableClients.map { it.id })
        AppDriver.waitUntil { SyosAPI.getUserPushStatus("fcm-a4").execute() == 0 }
    }

    @Test
    fun signUpWithAnEmailCodeThenSignIn() {
        AppDriver.useStandIn()
        var login = launch()
        tap(login, R.id.create_account)
        val data = go(login)
        AppDriver.type(data, R.id.pdf_email_edit_text, "nova@bompreco.example")
        tap(data, R.id.pdf_next_button)
        val code = go(data)
        // The code screen shows the address masked, keeping only its first three letters.
        assertTrue(AppDriver.screenText(code).any { it.contains("nov*****@bompreco.example") })
        // lastCode returns the code that was sent to that address, so no code is typed in by hand.
        AppDriver.type(code, R.id.vc_code_edit_text, AppDriver.lastCode("nova@bompreco.example"))
        val account = go(code)
        AppDriver.type(account, R.id.create_account_name_edit_text, "Nova Silva")
        AppDriver.type(account, R.id.create_account_username_edit_text, "nova")
        AppDriver.type(account, R.id.create_account_occupation_edit_text, "Repositora")
        AppDriver.type(account, R.id.create_account_password_edit_text, "nova@2024")
        tap(account, R.id.create_account_complete_button)
        val result = go(account)
        tap(result, R.id.ca_result_close_button)
        login = go(result)
        assertTrue(login is LoginActivity)

        // The new account signs in with the password chosen at sign-up.
        signIn(login, "nova", "nova@2024")
        assertTrue(go(login) is MainActivity)
        assertEquals("Nova Silva", AuthManager.getInstance().currentUser.name)
    }

    @Test
    fun resetPasswordWithAPhoneCode() {
        AppDriver.useStandIn()
        var login = launch()
        tap(login, R.id.resetPasswordTextView)
        val data = go(login)
        // With BR picked, the number is keyed with its country code, so lastCode looks it up as
        // "55" plus "11990000002".
        data.findViewById<CountryCodePicker>(R.id.pdf_country_code_picker).setCountryForNameCode("BR")
        AppDriver.type(data, R.id.pdf_phone_number_edit_text, "11990000002")
        tap(data, R.id.pdf_next_button)
        val code = go(data)
        AppDriver.type(code, R.id.vc_code_edit_text, AppDriver.lastCode("5511990000002"))
        val newPassword = go(code)
        AppDriver.type(newPassword, R.id.new_password_edit_text, "bruno#2024")
        AppDriver.type(newPassword, R.id.new_password_repeat_edit_text, "bruno#2024")
        tap(newPassword, R.id.new_password_complete_button)
        val result = go(newPassword)
        tap(result, R.id.rp_result_to_login_button)
        login = go(result)

        // The old password now fails with the login_error_text toast, and only the new one leads
        // home.
        signIn(login, "bruno", "bruno@123")
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_error_text) }
        signIn(login, "bruno", "bruno#2024")
        assertTrue(go(login) is MainActivity)
    }

    @Test
    fun changeTheExpiredPasswordThenAgainFromSettings() {
        AppDriver.useStandIn()
        val login = launch()
        signIn(login, "carla", "carla@123")
        // An expired password sends sign-in to ChangePasswordActivity instead of home.
        val forced = go(login) as ChangePasswordActivity
        AppDriver.type(forced, R.id.new_password_edit_text, "carla")
        assertTrue(shown(forced, R.id.new_password_check_layout))
        assertEquals(listOf(false, true, false, false), checklist(forced))

        // The new password meets every rule, so only the server's check of the old password can
        // fail. Its message appears under the old-password field.
        changePassword(forced, "wrong-password", "Carla#2024")
        AppDriver.waitUntil { shown(forced, R.id.old_password_error_text_view) }
        assertEquals("The current password is not correct", text(forced, R.id.old_password_error_text_view))
        // "Carla#2024" has a capital, small letters, digits and "#", so all four rows are met.
        assertEquals(listOf(true, true, true, true), checklist(forced))
        changePassword(forced, "carla@123", "Carla#2024")
        val home = go(forced)
        assertTrue(home is MainActivity)
        assertFalse(AuthManager.getInstance().currentUser.isPasswordExpired)

        val config = openSettings(home)
        tap(config, R.id.change_password_layout)
        val fromSettings = go(config) as ChangePasswordActivity
        assertFalse(shown(fromSettings, R.id.logo_image_view_1))
        changePassword(fromSettings, "Carla#2024", "Carla#2025")
        // Once the screen finishes, the API confirms the new password and rejects the previous
        // one.
        AppDriver.waitUntil { fromSettings.isFinishing }
        assertEquals("carla", SyosAPI.login("carla", "Carla#2025", "").execute().login)
        assertThrows(ApiException::class.java) { SyosAPI.login("carla", "Carla#2024", "").execute() }
    }

    @Test
    fun passwordRulesStopTheChangeBeforeItIsSent() {
        // Opened directly with EXTRA_CONFIG_CHANGE_PASSWORD set to true, and no user signed in.
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            Intent().putExtra(EXTRA_CONFIG_CHANGE_PASSWORD, true)).setup().get()
        // Tapping with every field empty reports empty_password_error under the old-password field
        // first.
        tap(screen, R.id.update_password_button)
        assertEquals(screen.getString(R.string.empty_password_error), text(screen, R.id.old_password_error_text_view))

        changePassword(screen, "old", "Abcdefg1")
        // "Abcdefg1" lacks only a symbol, so the checklist is [true, true, true, false].
        assertEquals(listOf(true, true, true, false), checklist(screen))
        // The "ç" is a letter outside ASCII, which shows not_ascii_letter_error.
        changePassword(screen, "old", "Abcdef1!ç")
        assertTrue(shown(screen, R.id.not_ascii_letter_error))
        screen.findViewById<View>(R.id.new_password_edit_text).requestFocus()
        changePassword(screen, "old", "Ab1!")
        // The short-password error is checked after focus moves from the new-password field to the
        // confirm field.
        screen.findViewById<View>(R.id.new_password_confirm_edit_text).requestFocus()
        assertTrue(shown(screen, R.id.short_password_error))
        changePassword(screen, "old", "Abcdef1!", "Abcdef1?")
        assertTrue(shown(screen, R.id.new_password_confirm_error_text))
        // The loading layout stays hidden, so none of these attempts reached the request.
        assertFalse(shown(screen, R.id.cp_loading_layout))

        // a second opening checks its own new password, here an empty one
        val again = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            Intent().putExtra(EXTRA_CONFIG_CHANGE_PASSWORD, true)).setup().get()
        AppDriver.type(again, R.id.old_password_edit_text, "old")
        tap(again, R.id.update_password_button)
        assertFalse(shown(again, R.id.cp_loading_layout))
    }

    @Test
    fun contactAndNewPasswordFormsCheckTheirFields() {
        // No AppDriver.useStandIn call here: every check in this test happens on the screen.
        val data = AppDriver.open(SignupDataActivity::class.java)
        tap(data, R.id.pdf_next_button)
        // A blank form gives a toast rather than an error on a field.
        assertEquals(data.getString(R.string.pdf_empty_data_error), ShadowToast.getTextOfLatestToast())
        AppDriver.type(data, R.id.pdf_phone_number_edit_text, "123")
        tap(data, R.id.pdf_next_button)
        assertEquals(data.getString(R.string.pdf_phone_number_error), fieldError(data, R.id.pdf_phone_number_input_layout))
        // The phone is cleared so that only the incomplete address "nova@" is judged.
        AppDriver.type(data, R.id.pdf_phone_number_edit_text, "")
        AppDriver.type(data, R.id.pdf_email_edit_text, "nova@")
        tap(data, R.id.pdf_next_button)
        assertEquals(data.getString(R.string.pdf_invalid_email_address), fieldError(data, R.id.pdf_email_input_layout))

        val reset = AppDriver.open(CreateNewPasswordActivity::class.java)
        AppDriver.type(reset, R.id.new_password_edit_text, "abc")
        tap(reset, R.id.new_password_complete_button)
        // "abc" is too short. The next eight-letter pair differs only in its last letter, so just
        // the repeat field is flagged.
        assertEquals(reset.getString(R.string.new_password_length_error), fieldError(reset, R.id.new_password_input_layout))
        AppDriver.type(reset, R.id.new_password_edit_text, "abcdefgh")
        AppDriver.type(reset, R.id.new_password_repeat_edit_text, "abcdefgx")
        tap(reset, R.id.new_password_complete_button)
        assertEquals(reset.getString(R.string.new_password_repeat_error), fieldError(reset, R.id.new_password_repeat_input_layout))
        // Fixing the length clears the earlier error, no next screen starts, and neither progress
        // bar is left showing.
        assertNull(fieldError(reset, R.id.new_password_input_layout))
        assertNull(shadowOf(reset).nextStartedActivity)
        assertFalse(shown(reset, R.id.new_password_progress_bar) || shown(data, R.id.pdf_progress_bar))
    }

    @Test
    fun aWrongCodeIsRefusedAndAResentCodeWorks() {
        AppDriver.useStandIn()
        val data = AppDriver.open(ResetPasswordDataActivity::class.java)
        AppDriver.type(data, R.id.pdf_email_edit_text, "ana@bompreco.example")
        tap(data, R.id.pdf_next_button)
        val code = go(data)
        val sent = AppDriver.lastCode("ana@bompreco.example")
        // Picks a code that surely differs from the one sent: "1111" when "0000" was sent,
        // otherwise "0000".
        AppDriver.type(code, R.id.vc_code_edit_text, if (sent == "0000") "1111" else "0000")
        AppDriver.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.contains("not valid"))
        assertNull(shadowOf(code).nextStartedActivity)

        // button1 is the dialog's positive button, and it closes the dialog before the code is
        // resent.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        tap(code, R.id.vc_resend_code)
        // Waits for the resend to finish, so lastCode then returns the newly sent code.
        AppDriver.waitUntil { !shown(code, R.id.vc_progress_bar) }
        AppDriver.type(code, R.id.vc_code_edit_text, AppDriver.lastCode("ana@bompreco.example"))
        assertTrue(go(code) is CreateNewPasswordActivity)
    }

    @Test
    fun ssoRefusesABlankClientAndOneWithoutSso() {
        AppDriver.useStandIn()
        val sso = AppDriver.open(SsoLoginActivity::class.java)
        // A blank client name is refused at once with a toast, with no wait.
        tap(sso, R.id.ssoLoginButton)
        assertEquals("Preencha o nome do cliente", ShadowToast.getTextOfLatestToast())
        AppDriver.type(sso, R.id.clientIdEditText, "bompreco")
        tap(sso, R.id.ssoLoginButton)
        // A client that exists but has no SSO is refused by the server, and the WebView never
        // loads any page.
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Cliente não autorizado" }
        assertNull(shadowOf(sso.findViewById<WebView>(R.id.sso_webview)).lastLoadedUrl)
    }
}
