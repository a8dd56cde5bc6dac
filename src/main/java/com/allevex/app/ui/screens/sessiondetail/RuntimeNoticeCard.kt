/*
 * Renders a pending approval or input request as a card and sends the chosen action with the typed
 * answers. RuntimeNoticeCard keeps state per notice: field text in a plain map mirrored into an
 * observable draft, question answers in an observable map, and one error key shared by validation,
 * the fields and the questions. Each edit saves the text to RuntimeNoticeDraftStore in memory. A
 * lifecycle stop writes it to shared preferences, and a successful respondNotice clears it. The
 * primary button validates through handleRuntimeNoticeActionClick before submitting, other buttons
 * submit directly, and both end in onSubmit, which merges fields and answers into one response
 * map.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.allevex.app.R
import com.allevex.app.api.toMap
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestDraft
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestForm
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestOption
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestQuestion
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.applyNoticeObservation
import com.allevex.app.feature.sessiondetail.respondNotice
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal typealias RuntimeInputDraft = RuntimeInputRequestDraft

/** The text typed into a notice's input fields, by field key. */
data class RuntimeNoticeDraft(val inputs: Map<String, String> = emptyMap())

/** Notice drafts per session and notice: kept in memory while typed, written to the device on flush. */
class RuntimeNoticeDraftStore(context: Context) {
    /**
     * Private preferences file where each entry is a JSON object of field key to text, stored
     * under the key "sessionId/noticeId".
     */
    private val prefs = context.getSharedPreferences("runtime-notice-drafts", Context.MODE_PRIVATE)
    /**
     * Drafts not yet flushed, under the same "sessionId/noticeId" key; an entry here always wins
     * over the stored copy in read.
     */
    private val pending = HashMap<String, RuntimeNoticeDraft>()

    /**
     * Returns the in-memory draft if there is one, else parses the stored JSON and turns every
     * value into its string form; with neither it returns an empty draft. Example: stored {"n":5}
     * reads back as inputs {"n" to "5"}.
     */
    fun read(sessionId: String, noticeId: String) = pending["$sessionId/$noticeId"]
        ?: RuntimeNoticeDraft(prefs.getString("$sessionId/$noticeId", null)?.let { JSONObject(it).toMap().mapValues { e -> e.value.toString() } }.orEmpty())

    /**
     * Only updates memory; nothing reaches the preferences until flush.
     */
    fun save(sessionId: String, noticeId: String, draft: RuntimeNoticeDraft) { pending["$sessionId/$noticeId"] = draft }

    /**
     * Writes the pending draft and drops it from memory; with no pending draft the stored copy is
     * left as it is, so a second flush in a row writes nothing.
     */
    fun flush(sessionId: String, noticeId: String) {
        pending.remove("$sessionId/$noticeId")?.let { prefs.edit().putString("$sessionId/$noticeId", JSONObject(it.inputs).toString()).apply() }
    }

    /**
     * Removes both the in-memory and the stored copy, so a later read of this notice starts empty.
     */
    fun clear(sessionId: String, noticeId: String) {
        pending.remove("$sessionId/$noticeId")
        prefs.edit().remove("$sessionId/$noticeId").apply()
    }
}

/**
 * Must be provided above any RuntimeNoticeCard; reading it without a provider throws with this
 * message.
 */
internal val LocalRuntimeNoticeDraftStore = staticCompositionLocalOf<RuntimeNoticeDraftStore> { error("no notice draft store") }

/** The questions of an input request (raw "questions"), answered through its first action. */
@Suppress("UNCHECKED_CAST")
internal fun runtimeInputRequestForm(notice: RuntimeNotice): RuntimeInputRequestForm? {
    // Questions that are not a list of maps give an empty list. The id, prompt, option id and
    // label go through toString, so a missing one becomes the text "null". Only a literal true
    // sets multiple or allowCustom.
    val questions = (notice.raw["questions"] as? List<Map<String, Any?>>).orEmpty().map { q ->
        RuntimeInputRequestQuestion(
            q["id"].toString(), q["prompt"].toString(), q["header"] as? String, q["multiple"] == true, q["allowCustom"] == true,
            (q["options"] as? List<Map<String, Any?>>).orEmpty().map { RuntimeInputRequestOption(it["id"].toString(), it["label"].toString(), it["description"] as? String) },
        )
    }
    // Gives no form when there are no questions, and none when the notice has no action to answer
    // through, even if questions exist.
    return if (questions.isEmpty()) null else RuntimeInputRequestForm(notice.actions.firstOrNull() ?: return null, questions)
}

/** Sends the answer; the answered notice leaves, a refusal stays on its card. */
internal fun respondNotice(
    sessionId: String,
    scope: CoroutineScope,
    stateDelegate: MutableState<SessionDetailState>,
    noticeResponseErrorsDelegate: MutableState<Map<String, String>>,
    controller: SessionDetailController,
    runtimeNoticeDraftStore: RuntimeNoticeDraftStore,
    context: Context,
    snackbarHostState: SnackbarHostState,
    notice: RuntimeNotice,
    action: RuntimeNoticeAction,
    response: Map<String, Any?>?,
) {
    // Clears this notice's last error before sending, so the card shows no stale refusal while the
    // request runs.
    noticeResponseErrorsDelegate.value -= notice.noticeId
    scope.launch {
        controller.respondNotice(sessionId, notice.noticeId, action.actionId, response)
            .onSuccess {
                // The stored draft is dropped only on success; after a failure the typed text
                // stays for another try.
                runtimeNoticeDraftStore.clear(sessionId, notice.noticeId)
                // The returned notice is merged as a partial observation (completeSnapshot =
                // false), so the other notices already in the state are kept.
                stateDelegate.value = applyNoticeObservation(stateDelegate.value, listOf(it), null, completeSnapshot = false)
            }
            .onFailure {
                // The error is keyed by notice id and uses the failure's message, or the generic
                // text when there is none; the snackbar always shows the generic text.
                noticeResponseErrorsDelegate.value += notice.noticeId to (it.message ?: context.getString(R.string.session_notice_response_failed))
                snackbarHostState.showSnackbar(context.getString(R.string.session_notice_response_failed))
            }
    }
}

/** A required field left empty, or an unanswered question, is marked (errorState = its key) instead of submitting. */
internal fun handleRuntimeNoticeActionClick(
    action: RuntimeNoticeAction, form: RuntimeInputRequestForm?, focusManager: FocusManager, text: String, drafts: MutableMap<String, RuntimeInputDraft>,
    onSubmit: (String, RuntimeNoticeAction) -> Unit, inputs: MutableMap<String, String>, draftState: MutableState<RuntimeNoticeDraft>,
    store: RuntimeNoticeDraftStore, notice: RuntimeNotice, errorState: MutableState<String?>,
) {
    // Required input fields are checked before questions, and the first failure wins: with a blank
    // required field "name" and an unanswered question "q1", errorState becomes "name". A field
    // counts as empty when it is absent or only whitespace. A question counts as unanswered when
    // it has no draft, or no chosen options and blank custom text.
    errorState.value = notice.inputFields.firstOrNull { it.required && inputs[it.key].isNullOrBlank() }?.key
        ?: form?.questions?.firstOrNull { q -> drafts[q.id].let { it == null || it.optionIds.isEmpty() && it.customText.isBlank() } }?.id
    // On a failed check nothing is saved or sent. The primary button is enabled only while
    // errorState is null, so it stays off until an edit clears the mark.
    if (errorState.value != null) return
    // Saves the current draft to memory before sending, so a later lifecycle stop can still flush
    // it if the response fails.
    store.save(notice.sessionId, notice.noticeId, draftState.value)
    handleRuntimeNoticeActionAlternateClick(action, form, focusManager, text, drafts, onSubmit, inputs, draftState, store, notice, errorState)
}

/** Another action (deny, cancel) submits as it is. */
internal fun handleRuntimeNoticeActionAlternateClick(
    action: RuntimeNoticeAction, form: RuntimeInputRequestForm?, focusManager: FocusManager, text: String, drafts: MutableMap<String, RuntimeInputDraft>,
    onSubmit: (String, RuntimeNoticeAction) -> Unit, inputs: MutableMap<String, String>, draftState: MutableState<RuntimeNoticeDraft>,
    store: RuntimeNoticeDraftStore, notice: RuntimeNotice, errorState: MutableState<String?>,
) {
    // Drops any mark left by an earlier primary click, since this path submits without checking.
    errorState.value = null
    // Ends text editing before the action is handed to onSubmit.
    focusManager.clearFocus()
    onSubmit(text, action)
}

/** The first action is the primary one (it checks the form); an unlabelled one reads "Submit". */
@Composable
internal fun RuntimeNoticeActionsRow(
    items: List<RuntimeNoticeAction>, form: RuntimeInputRequestForm?, isReadOnly: Boolean, label: String, isSending: Boolean, isValid: Boolean,
    focusManager: FocusManager, draftState: MutableState<RuntimeNoticeDraft>, store: RuntimeNoticeDraftStore, notice: RuntimeNotice,
    drafts: MutableMap<String, RuntimeInputDraft>, errorState: MutableState<String?>, onSubmit: (String, RuntimeNoticeAction) -> Unit,
    inputs: MutableMap<String, String>, flowRow: FlowRowScope,
) = items.forEachIndexed { index, action ->
    val content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        if (action.label.isBlank()) `ComposableSingletons$SessionRuntimeControlsKt`.`lambda$1508703204` else { { Text(action.label) } }
    // Only the first button also needs isValid; the other buttons stay enabled through validation
    // marks, so an empty field never blocks them.
    if (index == 0) {
        Button(RuntimeNoticeActionClickHandler(action, form, focusManager, label, drafts, onSubmit, inputs, draftState, store, notice, errorState),
            enabled = !isReadOnly && !isSending && isValid, content = content)
    } else {
        OutlinedButton(RuntimeNoticeActionAlternateClickHandler(action, form, focusManager, label, drafts, onSubmit, inputs, draftState, store, notice, errorState),
            enabled = !isReadOnly && !isSending, modifier = Modifier.padding(start = 8.dp), content = content)
    }
}

/** Title and body of a notice; the compact form keeps the body to three lines. */
@Composable
internal fun RuntimeNoticeCardContent(
    notice: RuntimeNotice, isPrimary: Boolean, isSecondary: Boolean, label: String, onAction: (String, RuntimeNoticeAction) -> Unit, modifier: Modifier,
    isEditable: Boolean, isExpanded: Boolean, isCompact: Boolean, isEnabled: Boolean, onValueChange: (String) -> Unit,
) = Column(modifier) {
    val colors = LocalAAColors.current
    // The label is semibold only for the primary rendering.
    Text(label, color = colors.ink, fontWeight = if (isPrimary) FontWeight.SemiBold else null)
    // The body is capped at three lines only when compact and not expanded; a notice without a
    // body shows only its label.
    notice.body?.let { Text(it, color = colors.inkSoft, maxLines = if (isCompact && !isExpanded) 3 else Int.MAX_VALUE) }
}

/**
 * Gives the same content with isCompact forced to true, so the body is cut to three lines unless
 * isExpanded is set.
 */
@Composable
internal fun RuntimeNoticeCardCompactContent(
    notice: RuntimeNotice, isPrimary: Boolean, isSecondary: Boolean, label: String, onAction: (String, RuntimeNoticeAction) -> Unit, modifier: Modifier,
    isEditable: Boolean, isExpanded: Boolean, isCompact: Boolean, isEnabled: Boolean, onValueChange: (String) -> Unit,
) = RuntimeNoticeCardContent(notice, isPrimary, isSecondary, label, onAction, modifier, isEditable, isExpanded, true, isEnabled, onValueChange)

/** One approval or input request: its text, its fields and questions, and its actions. */
@Composable
internal fun RuntimeNoticeCard(notice: RuntimeNotice, isSubmitting: Boolean, disabled: Boolean, submitError: String?, onRespond: (Any?, Any?) -> Unit, showHeader: Boolean) {
    val colors = LocalAAColors.current
    val store = LocalRuntimeNoticeDraftStore.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val focusManager = LocalFocusManager.current
    // Keyed by notice id, so a different notice in the same place reloads its own draft from the
    // store.
    val draftState = remember(notice.noticeId) { mutableStateOf(store.read(notice.sessionId, notice.noticeId)) }
    // A plain, non-observable copy of the field text that validation and onSubmit read. Each edit
    // also rebuilds draftState from it, and draftState is what the fields display.
    val inputs = remember(notice.noticeId) { draftState.value.inputs.toMutableMap() }
    // Question answers by question id; because this is a state map, a chip tap recomposes the
    // chips.
    val drafts = remember(notice.noticeId) { mutableStateMapOf<String, RuntimeInputDraft>() }
    val errorState = remember(notice.noticeId) { mutableStateOf<String?>(null) }
    // Not keyed by notice, so the expanded or compact choice carries over to the next notice shown
    // here.
    val expanded = remember { mutableStateOf(false) }
    // Rebuilt whenever the notice value changes, not only when its id changes.
    val form = remember(notice) { runtimeInputRequestForm(notice) }
    // Flushes this notice's draft to preferences on each ON_STOP; the effect restarts when the
    // lifecycle owner or the notice id changes.
    DisposableEffect(lifecycleOwner, notice.noticeId) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) store.flush(notice.sessionId, notice.noticeId) }
        lifecycleOwner.lifecycle.addObserver(observer)
        RuntimeNoticeCardDisposable(lifecycleOwner, observer, store, notice)
    }
    // A disabled card, or one waiting for a response, blocks edits and every button.
    val enabled = !disabled && !isSubmitting
    // The text argument is ignored. The response merges field text with answers, and an answer
    // wins on a shared key; an answer is its custom text when useCustom is set, else its chosen
    // option ids. Example: inputs {"why":"ok"} and q1 choosing [a] give {"why":"ok","q1":[a]}.
    // With nothing entered the response is null.
    val onSubmit: (String, RuntimeNoticeAction) -> Unit = { _, action ->
        onRespond(action, (inputs + drafts.mapValues { (_, d) -> if (d.useCustom) d.customText else d.optionIds }).ifEmpty { null })
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).background(colors.raisedSurface, RoundedCornerShape(12.dp)).padding(12.dp)) {
        if (showHeader) Text(stringResource(R.string.session_notice_pending_response), color = colors.muted)
        // A notice without a title uses the fallback text, which is also the label passed to the
        // actions row.
        val title = notice.title ?: stringResource(R.string.session_approval_fallback)
        // Tapping the content switches between the full body and the three-line body.
        if (expanded.value) RuntimeNoticeCardContentInvoker(notice, true, false, title, onSubmit, Modifier.clickable { expanded.value = false }, enabled, true, false, enabled) {}()
        else RuntimeNoticeCardCompactContentInvoker(notice, true, false, title, onSubmit, Modifier.clickable { expanded.value = true }, enabled, false, true, enabled) {}()
        // Each edit updates the map, the observable draft and the in-memory store together, and
        // clears any mark, which re-enables the primary button.
        notice.inputFields.forEach { field ->
            OutlinedTextField(
                value = draftState.value.inputs[field.key].orEmpty(),
                onValueChange = { inputs[field.key] = it; draftState.value = RuntimeNoticeDraft(inputs.toMap()); store.save(notice.sessionId, notice.noticeId, draftState.value); errorState.value = null },
                label = { Text(field.label) },
                isError = errorState.value == field.key,
                supportingText = if (errorState.value == field.key) { { Text(stringResource(R.string.runtime_config_issue_required)) } } else null,
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // A question whose id matches errorState shows its prompt in the error color.
        form?.questions?.forEach { question ->
            Text(question.prompt, color = if (errorState.value == question.id) colors.errorText else colors.ink)
            FlowRow {
                // In a multiple-choice question a tap toggles that option: [a] and then a tap on b
                // gives [a, b], and a tap on a gives [b]. Otherwise a tap replaces the choice with
                // just that option. Either way useCustom is reset.
                question.options.forEach { option ->
                    val draft = drafts[question.id] ?: RuntimeInputDraft()
                    FilterChip(
                        selected = option.id in draft.optionIds,
                        onClick = {
                            drafts[question.id] = draft.copy(optionIds = if (question.multiple) if (option.id in draft.optionIds) draft.optionIds - option.id else draft.optionIds + option.id else listOf(option.id), useCustom = false)
                            errorState.value = null
                        },
                        label = { Text(option.label) },
                        enabled = enabled,
                        modifier = Modifier.padding(end = 6.dp),
                    )
                }
            }
        }
        // The refusal supplied by the caller, shown above the buttons.
        submitError?.let { Text(it, color = colors.errorText) }
        // Read-only mirrors !enabled, and validity is simply the absence of an error mark.
        FlowRow { RuntimeNoticeActionsRowContent(notice.actions, form, !enabled, title, isSubmitting, errorState.value == null, focusManager,
            draftState, store, notice, drafts, errorState, onSubmit, inputs)(this) }
    }
}
