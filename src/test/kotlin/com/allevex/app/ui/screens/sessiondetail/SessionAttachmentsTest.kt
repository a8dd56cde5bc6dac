/*
 * Exercises the session screen's attachments, message rendering, copy, share and edit against the
 * shared StandInServer under Robolectric. Some tests run the full MainActivity (startApp,
 * openInApp); others compose single pieces of the screen in a bare ComponentActivity (show). The
 * lazily built store signs in through the server's cloud sign-in and SSO exchange. The controller,
 * the app and the direct SessionsApi calls all read the server URL and token from it. Most tests
 * act on the screen, then read the server's own state back (timeline items, share records), so a
 * pass means the request really reached the server.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import coil3.SingletonImageLoader
import coil3.request.SuccessResult
import com.allevex.app.BuildConfig
import com.allevex.app.MainActivity
import com.allevex.app.R
import com.allevex.app.type
import com.allevex.app.ui.screens.home.sessionDisplayTitle
import com.allevex.app.allText
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.api.UploadFilePart
import com.allevex.app.click
import com.allevex.app.freshClock
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import com.allevex.app.feature.sessiondetail.imageRequest
import com.allevex.app.feature.sessiondetail.uploadAttachments
import com.allevex.app.nodes
import com.allevex.app.settle
import com.allevex.stubs.StandInServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/** The session's attachments, images, markdown, copy, share and edit against the stand-in, composed in a bare activity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionAttachmentsTest {
    /**
     * Read through shared, whose getter also points the app's cloud and server URL properties at
     * this server, so the sign-in and app calls below go to it.
     */
    private val server = StandInServer.shared
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Signs in on first use. AinowCloudApi gives a ticket with the server's base URL and an SSO
     * token, AuthApi exchanges that token for an access token, and both are saved for u-alice as
     * member. The server accepts each SSO token only once, because the exchange removes it.
     */
    private val store by lazy {
        val ticket = AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
        val token = AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel").accessToken
        AuthSessionStore(context).apply { save(ticket.serverBaseUrl, token, "u-alice", "member") }
    }
    private val controller by lazy { SessionDetailController(store, context) }
    /**
     * One host state for every composed piece; show places a SnackbarHost for it after the
     * content, so messages such as "Copied" become findable text.
     */
    private val snackbar = SnackbarHostState()
    /**
     * Set only by startApp; tests that use show leave it null, so idle tears nothing down for
     * them.
     */
    private var app: ActivityController<MainActivity>? = null

    private fun show(content: @Composable () -> Unit): ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { content(); SnackbarHost(snackbar) } }.also { settle() }

    @Before
    fun start() {
        freshClock()
    }

    /** Work left on the main looper at a test's end stalls Compose's snapshot notifications in the next test. */
    @After
    fun idle() {
        app?.pause()?.stop()?.destroy() // the screen's stream and loads end with it, not in a later test
        settle(1000)
    }

    /**
     * Tries up to 300 times with a 20 ms sleep and settle(100) between tries, so at least 6
     * seconds pass in sleep alone before the last check decides. A failing last check reports
     * seen(), an empty string unless the caller passes the screen's text.
     */
    private fun waitUntil(seen: () -> Any? = { "" }, check: () -> Boolean) {
        repeat(300) { if (check()) return; Thread.sleep(20); settle(100) }
        assertTrue("timed out ${seen()}", check())
    }

    /**
     * An 8 by 8 bitmap filled with one color and encoded as PNG; the PNG encoder is lossless and
     * ignores the quality argument.
     */
    private fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Blocks until the controller's upload to sess-1 ends; getOrThrow fails the test on an error
     * result, and single() requires exactly one attachment back. The server serves the stored file
     * only through sess-1's attachment path.
     */
    private fun upload(part: UploadFilePart): TimelineAttachment = runBlocking { controller.uploadAttachments("sess-1", listOf(part)).getOrThrow().single() }

    /**
     * Answers the activity's latest startActivityForResult with RESULT_OK and a ClipData that
     * holds every uri: the first as the clip's own item, the rest appended. The multiple-pick
     * contracts read their results from that ClipData. At least one uri is needed, since uris[0]
     * is read.
     */
    private fun Activity.returnPick(vararg uris: Uri) {
        val request = shadowOf(this).nextStartedActivityForResult
        val result = Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } }
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, result)
        settle()
    }

    private fun s(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Reads the timeline from the server through SessionsApi, so checks see what was stored rather
     * than what the screen shows.
     */
    private fun items(sessionId: String) = SessionsApi().getSessionTimelineChanges(store.readServerUrl(), store.readAccessToken(), sessionId, 0, 500).items

    private fun startApp(sidebar: String): Activity {
        // commit() writes at once, so MainActivity reads this sidebar value as it starts.
        context.getSharedPreferences("app-preferences", Context.MODE_PRIVATE).edit().putString("sidebar", sidebar).commit()
        store.readAccessToken() // signed in before the app starts
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { app = it }.get()
    }

    /** MainActivity signed in, the session opened from the sessions list. */
    private fun openInApp(sessionId: String): Activity {
        // The server lists a session only when its archived flag matches the request, so the
        // session is unarchived first to make sure it shows in the list that is clicked.
        SessionsApi().updateSession(store.readServerUrl(), store.readAccessToken(), sessionId, archived = false)
        val activity = startApp("session")
        val title = SessionsApi().getSessionMeta(store.readServerUrl(), store.readAccessToken(), sessionId).session.title.sessionDisplayTitle()
        waitUntil { title in activity.allText() }
        activity.click(title)
        waitUntil { s(R.string.session_attachment_file) in activity.allText() }
        return activity
    }

    @Test
    fun theComposerUploadsRetriesAndSendsFilesWithTheMessageWithinTheLimit() {
        val activity = openInApp("sess-1")
        val notes = File(context.cacheDir, "later.txt").apply { delete() }
        activity.click(s(R.string.session_attachment_file))
        // MAX_PENDING_ATTACHMENTS + 1 uris in one pick, one more than the limit. None of these
        // files is ever written.
        activity.returnPick(*Array(MAX_PENDING_ATTACHMENTS + 1) { Uri.fromFile(File(context.cacheDir, "n$it.txt")) })
        waitUntil { s(R.string.session_attachment_limit, MAX_PENDING_ATTACHMENTS) in activity.allText() }
        activity.click(s(R.string.session_attachment_file))
        // later.txt was deleted above, so its first upload fails and a Retry control appears.
        // Writing the file afterwards lets the retry succeed.
        activity.returnPick(Uri.fromFile(notes))
        waitUntil { s(R.string.common_retry) in activity.allText() }
        notes.writeText("written later")
        activity.click(s(R.string.common_retry))
        activity.type(s(R.string.session_input), "See the notes")
        // Each time the message is not yet on the server, the check taps Send and returns false.
        // Send is therefore pressed again until the server stores the message, for example while
        // the retried upload is still running.
        waitUntil { items("sess-1").any { it.text == "See the notes" } || false.also { activity.click(s(R.string.common_send)) } }
        // The message must carry exactly one attachment, later.txt, so nothing from the over-limit
        // pick went with it.
        assertEquals("later.txt", items("sess-1").last { it.text == "See the notes" }.attachments.single().name)
    }

    @Test
    fun aMessagesImageOpensInTheViewerAndItsFileInAnotherApp() {
        val shot = upload(UploadFilePart("shot.png", "image/png", png(android.graphics.Color.GREEN)))
        val report = upload(UploadFilePart("report.txt", "text/plain", "quarterly".toByteArray()))
        // Sent through SessionsApi, not the screen. The server copies each named file's stored
        // metadata into the message's attachments and answers 404 for an unknown id.
        SessionsApi().sendMessage(store.readServerUrl(), store.readAccessToken(), "sess-1", "with-files", "Two files", listOf(shot.fileId, report.fileId))
        val activity = openInApp("sess-1")
        waitUntil { "report.txt" in activity.allText() && "shot.png" in activity.allText() }
        activity.click("report.txt")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        // The started activity carries the view intent inside EXTRA_INTENT, so the content URI is
        // taken from that inner intent.
        val view = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("content://com.allevex.app.fileprovider/attachments/${report.fileId}/report.txt", view.data.toString())
        assertEquals("quarterly", context.contentResolver.openInputStream(view.data!!)!!.reader().readText())
        activity.click("shot.png")
        waitUntil { activity.allText().count { it == "shot.png" } == 4 } // message, pager page and its name, thumbnail strip
    }

    @Test
    fun repliesRenderAsMarkdownAndASentMessageIsEdited() {
        SessionsApi().sendMessage(store.readServerUrl(), store.readAccessToken(), "sess-1", "md-1", "Look at **these**", emptyList())
        val activity = openInApp("sess-1")
        // The reply shows without asterisks, so its bold markup was rendered. The user's own
        // message is still found by its raw text below.
        waitUntil { "Received: Look at these" in activity.allText() }
        activity.click("Look at **these**")
        activity.type("Look at **these**", "Look at those")
        activity.click(s(R.string.common_save))
        // The check needs only some timeline item on the server with the new text.
        waitUntil { items("sess-1").any { it.text == "Look at those" } }
    }

    @Test
    fun theHeaderSharesTheWholeSession() {
        val activity = openInApp("sess-1")
        activity.click(s(R.string.session_share))
        // No reply is given from the header: Reply is not taken, the whole session is shared.
        activity.click(s(R.string.session_share_reply))
        activity.click(s(R.string.session_share_create))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        val link = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // server.share looks the record up by the link's last path segment. A share from the
        // header stores scope "session" and no item.
        assertEquals(listOf("sess-1", "session"), server.share(link).let { listOf(it.getString("sessionId"), it.getString("scope")) })
    }

    @Test
    fun aPreparedSessionsFirstMessageCreatesItAndTheScreenGoesOnAsThatSession() {
        val activity = startApp("")
        waitUntil({ activity.allText() }) { s(R.string.home_new_session_in_project) in activity.allText() }
        activity.click(s(R.string.home_new_session_in_project))
        waitUntil({ activity.allText() }) { "GPT-5" in activity.allText() }
        activity.click(s(R.string.new_session_start_chat))
        waitUntil({ activity.allText() }) { s(R.string.session_attachment_file) in activity.allText() }
        activity.type(s(R.string.session_input), "Start from here")
        activity.click(s(R.string.common_send))
        // Both creating a session with text and sending a message make the server add an assistant
        // item "Received: " plus the text. This text appearing therefore means the first message
        // created a session and the screen now shows it.
        waitUntil({ activity.allText() }) { "Received: Start from here" in activity.allText() }
    }

    @Test
    fun pickedFileAndPhotoUploadAFailedUploadRetriesAndTheLimitIsKept() {
        val attachments = mutableStateOf<List<PendingAttachment>>(emptyList())
        // Starts at "old", so the later null check shows that the uploads cleared it.
        val retryId = mutableStateOf<String?>("old")
        val draft = mutableStateOf("")
        val drafts = SessionComposerDraftStore(context, "u-alice")
        val notes = File(context.cacheDir, "notes.txt").apply { writeText("hello") }
        // photo.png is not written until after the first pick, so its first upload fails while
        // notes.txt, written above, succeeds.
        val photo = File(context.cacheDir, "photo.png")
        val activity = show {
            val scope = rememberCoroutineScope()
            val ctx = LocalContext.current
            // Both launchers and the retry action get the same state objects, so uploads from
            // either picker and a retry all update one list.
            @Suppress("UNCHECKED_CAST")
            val files = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(),
                SessionDetailScreenKtExternalSyntheticLambda37(ctx, attachments, scope, snackbar, draft, retryId, drafts, "sess-1", "sess-1", null, controller) as (List<Uri>) -> Unit)
            @Suppress("UNCHECKED_CAST")
            val photos = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(),
                SessionDetailScreenKtExternalSyntheticLambda36(ctx, attachments, scope, snackbar, draft, retryId, drafts, "sess-1", "sess-1", null, controller) as (List<Uri>) -> Unit)
            val retry = SessionDetailRetryAttachment(attachments, retryId, draft, drafts, "sess-1", "sess-1", null, scope, ctx, controller)
            Column {
                Text("File", Modifier.clickable(onClick = OpenFilePickerAction(files, ctx, scope, snackbar)))
                Text("Photos", Modifier.clickable(onClick = OpenPhotoPickerAction(photos, ctx, scope, snackbar)))
                // Each row reads "name state" and retries that attachment when tapped, so
                // "photo.png Failed" is both checked and clicked below.
                attachments.value.forEach { Text("${it.name} ${it.uploadState}", Modifier.clickable { retry(it) }) }
            }
        }
        activity.click("File")
        activity.returnPick(Uri.fromFile(notes))
        activity.click("Photos")
        activity.returnPick(Uri.fromFile(photo))
        waitUntil { "photo.png Failed" in activity.allText() && "notes.txt Uploaded" in activity.allText() }
        assertEquals(null, retryId.value)
        // The server keeps the part's Content-Type and uses application/octet-stream when none is
        // sent, so text/plain here comes from the app.
        assertEquals("text/plain", attachments.value.first().uploaded!!.mediaType)

        photo.writeBytes(png(android.graphics.Color.RED))
        activity.click("photo.png Failed")
        waitUntil { "photo.png Uploaded" in activity.allText() }
        // The server records the byte count it received, so matching the file's length means the
        // retry sent the newly written PNG.
        assertEquals(photo.length(), attachments.value.last().uploaded!!.size)

        activity.click("File")
        // Two are already attached, so MAX_PENDING_ATTACHMENTS - 1 more would pass the limit by
        // one. The whole pick is refused and the count stays 2.
        activity.returnPick(*Array(MAX_PENDING_ATTACHMENTS - 1) { Uri.fromFile(File(context.cacheDir, "n$it.txt")) })
        waitUntil { "You can attach up to 10 files" in activity.allText() }
        assertEquals(2, attachments.value.size)
    }

    @Test
    fun imageViewerPagesThroughThumbnailsAndLoadsWithTheSessionToken() {
        val images = listOf(Color.Red, Color.Blue).mapIndexed { i, c -> upload(UploadFilePart("shot$i.png", "image/png", png(c.hashCode()))) }
        // Without a valid bearer token the server answers attachment reads with 401. A
        // SuccessResult from Coil therefore shows that the controller's image request carries the
        // session token.
        val loaded = runBlocking { SingletonImageLoader.get(context).execute(controller.imageRequest("sess-1", images[1]).toImageRequest(context)) }
        assertTrue(loaded.toString(), loaded is SuccessResult)

        var selected = -1
        val activity = show { AttachmentImages(images.map { AttachmentPreview.Remote(it) }, 0, "sess-1", controller, snackbar, {}, { selected = it }) }
        assertEquals(0, selected)
        // The name shows as text under the image, so a page whose image fails still tells what it is.
        assertTrue(activity.nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "shot0.png" } })
        // Clickable nodes narrower than 300 px are taken as the thumbnails. The last one belongs
        // to the second image, so tapping it must move the selection to 1.
        val thumbnails = activity.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInRoot.width < 300 }
        thumbnails.last().config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil { selected == 1 }
    }

    @Test
    fun markdownRendersStylesFormulasAndAFailedPictureWithRetry() {
        // The server has no route for missing.png and the picture request carries no token, so the
        // server answers 401 and the picture fails. The text also mixes bold, strike-through,
        // code, a display formula and inline math.
        val text = "**Bold** and ~~gone~~ `code`\n\n![chart](${server.url}/missing.png)\n\n$$\\cancel{x} + 1$$\n\nInline \$a^2\$ end."
        val activity = show { MarkdownText(text, Color.Black) }
        waitUntil { "Could not load the image" in activity.allText() }
        val texts = activity.allText()
        // The styled spans read as one plain text, and the inline $a^2$ is expected to stay
        // literal, dollar signs included.
        assertTrue(texts.toString(), "Bold and gone code" in texts && "Inline \$a^2\$ end." in texts)
        assertTrue(texts.toString(), "chart" in texts && "Retry" in texts)
        assertFalse("the display formula is drawn, not shown as text", texts.any { "cancel" in it })
    }

    @Test
    fun copyPutsTheTextOnTheClipboardAndShareCreatesALinkForTheReply() {
        val shareScope = mutableStateOf(SessionShareScope.None)
        val itemIds = mutableStateOf<List<String>>(emptyList())
        val activity = show {
            val scope = rememberCoroutineScope()
            val clipboard = LocalClipboardManager.current
            Column {
                Text("Copy", Modifier.clickable { CopyMessageAction(clipboard, context, scope, snackbar)("The answer is 42") })
                Text("Share", Modifier.clickable { RequestShareAction("sess-1", shareScope, itemIds)(listOf("item-1")) })
            }
            SessionShareDialog("sess-1", controller, shareScope, itemIds, snackbar)
        }
        activity.click("Copy")
        // The text is read from the system clipboard service, which checks that it reached
        // Android's clipboard.
        assertEquals("The answer is 42", (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        waitUntil { "Copied" in activity.allText() }
        activity.click("Share")
        assertEquals(SessionShareScope.Reply, shareScope.value)
        // The server refuses a reply share without an itemId with 400, so the record checked below
        // shows that the dialog sent item-1.
        activity.click("Create link")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        val send = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf("reply", "item-1"), server.share(send.getStringExtra(Intent.EXTRA_TEXT)!!).let { listOf(it.getString("scope"), it.getString("itemId")) })
        assertEquals(SessionShareScope.None, shareScope.value)
    }
}
