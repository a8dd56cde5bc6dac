/*
 * Opens the profile page of the full app from Home and checks it against the shared StandInServer.
 * It covers the account view, edits to nickname, email, avatar and password, the stored
 * appearance, sidebar and language choices, the archived shortcut, sign-out and the updates page.
 * signIn obtains a ticket from AinowCloudApi and exchanges it for an access token saved in the
 * store. The After hook signs in again and resets the account fields that the tests change, so the
 * shared server's account returns to its seed values. Account changes are confirmed through
 * AuthApi.me, not only on screen.
 */
package com.allevex.app.ui.screens.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import com.allevex.app.BuildConfig
import com.allevex.app.MainActivity
import com.allevex.app.R
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.allText
import com.allevex.app.click
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.settle
import com.allevex.app.type
import com.allevex.app.waitFor
import com.allevex.stubs.StandInServer
import java.io.ByteArrayOutputStream
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The profile page opened from Home in the signed-in app, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    private val server = StandInServer.shared
    private val store = AuthSessionStore(RuntimeEnvironment.getApplication())
    private val api = AuthApi()
    /**
     * Filled by signIn, and replaced whenever restoreAccount manages a fresh sign-in.
     */
    private var token = ""

    @Before
    fun signIn() {
        val ticket = AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
        token = api.exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel").accessToken
        store.save(server.url, token, "user-1", "admin")
    }

    @After
    fun restoreAccount() {
        // If signing in fails, token keeps its previous value and the resets below use it.
        runCatching { signIn() } // a new token after a sign-out; the old one still holds after a password change
        api.updateDisplayName(server.url, token, "Alice")
        api.sendEmailCode(server.url, token, "alice@acme.test")
        // Rebinding the email needs a code, read from the server's record for that address.
        api.bindEmail(server.url, token, "alice@acme.test", server.emailCode("alice@acme.test"))
        api.clearAvatar(server.url, token)
        // Sets the seed password back so the next signIn succeeds.
        api.changePassword(server.url, token, StandInServer.PASSWORD)
    }

    /** Starts the app signed in and opens the profile from Home's account button. */
    private fun open(): Activity {
        store.save(server.url, token, "user-1", "admin")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.click(activity.getString(R.string.profile_account))
        // Waits for the seeded display name, the sign that the profile has loaded.
        activity.waitFor("Alice")
        return activity
    }

    /**
     * Checks first, then polls about every 70 ms for up to 5 s. On timeout it fails through check
     * with an IllegalStateException.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            settle(50)
        }
    }

    /**
     * Reads the account fresh from the server on each call.
     */
    private fun me() = api.me(server.url, token)

    @Test
    fun accountPageShowsTheStandInAccount() {
        val activity = open()
        assertTrue(activity.getString(R.string.profile_official_service) in activity.allText())
        // Clicking the name opens the account details that are checked next.
        activity.click("Alice")
        val texts = activity.allText()
        listOf("alice@acme.test", activity.getString(R.string.profile_email_verified), activity.getString(R.string.profile_role_admin), "user-1")
            .forEach { assertTrue(texts.toString(), it in texts) }
    }

    @Test
    fun nicknameEmailAvatarAndPasswordChangeTheStandInAccount() {
        val activity = open()
        val save = activity.getString(R.string.common_save)
        val saving = activity.getString(R.string.common_saving)
        activity.click("Alice")
        activity.click(activity.getString(R.string.profile_nickname))
        activity.type(activity.getString(R.string.profile_nickname), "Alice B")
        activity.click(save)
        waitUntil { me().displayName == "Alice B" }
        waitUntil { activity.allText().none { it == save || it == saving } } // the dialog has closed (not just saving) before the next one opens

        activity.click(activity.getString(R.string.profile_email))
        activity.waitFor(activity.getString(R.string.profile_send_code))
        activity.type(activity.getString(R.string.profile_email), "alice@new.test")
        activity.click(activity.getString(R.string.profile_send_code))
        activity.waitFor(activity.getString(R.string.profile_code_sent))
        activity.type(activity.getString(R.string.profile_email_code), "000000")
        activity.click(save)
        // A wrong code first: the error message must appear with the dialog still open for the
        // real code.
        activity.waitFor("The code is not valid.")
        activity.type(activity.getString(R.string.profile_email_code), server.emailCode("alice@new.test")!!)
        activity.click(save)
        waitUntil { me().email == "alice@new.test" }
        waitUntil { activity.allText().none { it == save || it == saving } } // the dialog has closed (not just saving) before the next one opens

        activity.click(activity.getString(R.string.profile_avatar_change))
        val request = shadowOf(activity).nextStartedActivityForResult
        val image = Uri.parse("content://media/picked/1")
        // A 40×40 PNG encoded in memory and registered as the content of the picked URI, so the
        // app reads real image bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity.contentResolver).registerInputStream(image, png.toByteArray().inputStream())
        // Delivers the picker result to the request the app started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(image))
        // The stored avatar must be a JPEG data URL, even though a PNG was picked.
        waitUntil { me().avatarUrl?.startsWith("data:image/jpeg;base64,") == true }
        activity.waitFor(activity.getString(R.string.common_delete))
        activity.click(activity.getString(R.string.common_delete))
        waitUntil { me().avatarUrl == null }

        activity.click(activity.getString(R.string.profile_change_password))
        // First a password that is too short, then a mismatched confirmation. Each shows its
        // message before the valid pair is saved.
        activity.type(activity.getString(R.string.profile_new_password), "short")
        activity.click(save)
        activity.waitFor(activity.getString(R.string.profile_password_min_length))
        activity.type(activity.getString(R.string.profile_new_password), "wonderland-8")
        activity.type(activity.getString(R.string.profile_confirm_password), "wonderland-9")
        activity.click(save)
        activity.waitFor(activity.getString(R.string.auth_passwords_do_not_match))
        activity.type(activity.getString(R.string.profile_confirm_password), "wonderland-8")
        activity.click(save)
        // The change is proven by signing in with the new password. restoreAccount changes it
        // back.
        waitUntil { runCatching { AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, "wonderland-8", "Pixel", "2.1.0") }.isSuccess }
    }

    @Test
    fun appearanceSidebarAndLanguageAreStoredAndApplied() {
        val activity = open()
        activity.click(activity.getString(R.string.profile_dark))
        activity.click(activity.getString(R.string.profile_session_view))
        activity.click(activity.getString(R.string.profile_language))
        activity.click(activity.getString(R.string.profile_simplified_chinese))
        // A context with the Simplified Chinese locale gives the expected label in that language,
        // which must appear once the app has switched.
        val zh = activity.createConfigurationContext(Configuration(activity.resources.configuration).apply { setLocale(Locale.SIMPLIFIED_CHINESE) })
        activity.waitFor(zh.getString(R.string.profile_language_follow_system))
        val preferences = activity.getSharedPreferences("app-preferences", Context.MODE_PRIVATE)
        // The three preference keys must read back as the values chosen on screen.
        assertEquals(listOf("dark", "session", "zh"), listOf("appearance", "sidebar", "language").map { preferences.getString(it, null) })
    }

    @Test
    fun archivedShortcutLeavesTheProfile() {
        val activity = open()
        activity.click(activity.getString(R.string.profile_archived_sessions))
        // The shortcut leaves the profile, so its settings heading is gone.
        assertFalse(activity.getString(R.string.profile_settings) in activity.allText())
    }

    @Test
    fun signOutAfterConfirmingShowsTheSignInMethods() {
        val activity = open()
        activity.click(activity.getString(R.string.profile_sign_out))
        activity.click(activity.getString(R.string.profile_sign_out), last = true)
        activity.waitFor(activity.getString(R.string.auth_choose_login))
        // After sign-out the store's token reads back as an empty string.
        assertEquals("", store.readAccessToken())
    }

    @Test
    fun updatesPageShowsTheVersionAndUpToDate() {
        val activity = open()
        activity.click(activity.getString(R.string.profile_updates))
        // Waits for the button first, since a check started at launch may still be running.
        activity.waitFor(activity.getString(R.string.profile_check_updates)) // the check made at start may still run
        activity.click(activity.getString(R.string.profile_check_updates))
        activity.waitFor(activity.getString(R.string.update_up_to_date))
        // The page shows the app's own version name.
        assertTrue(BuildConfig.VERSION_NAME in activity.allText())
    }
}
