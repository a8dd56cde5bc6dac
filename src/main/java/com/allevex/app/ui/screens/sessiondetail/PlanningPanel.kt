/*
 * Drives the plan review area of a session. runPlanningCommand sends one planning command through
 * the controller and stores the returned planning in the shared state, and PlanningPanel shows the
 * current proposal with buttons leading to those commands. The panel reloads the plan on every
 * resume through a lifecycle observer registered in a DisposableEffect. A proposal is hidden
 * locally by remembering its content hash in closed, so a later proposal with a different hash
 * shows again. Approve, revise, dismiss and retry appear only when planning.actions allows them;
 * export, copy and close always show.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.PlanningFailure
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.planReviewStatus
import com.allevex.app.feature.sessiondetail.planning
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.runtimeOperationErrorMessage
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sends a planning command ("/plan", approve, revise with feedback, dismiss, execute); an approved plan is executed at once. */
internal fun runPlanningCommand(
    sessionId: String, scope: CoroutineScope, state: MutableState<SessionDetailState>, controller: SessionDetailController, context: Context,
    snackbarHostState: SnackbarHostState, command: String, text: String?,
) {
    // All work runs inside the launched coroutine, so both the input check and controller failures
    // end as snackbars, not as exceptions to the caller.
    scope.launch {
        // A revise with null, empty or whitespace-only text never reaches the controller. The
        // snackbar result is dropped with let {} so the early return yields Unit.
        if (command == "revise" && text.isNullOrBlank()) return@launch snackbarHostState.showSnackbar(runtimeOperationErrorMessage(context, PlanningFailure(PlanningFailure.Reason.TaskRequired))).let {}
        // The text goes under key feedback for revise and under content for any other command, and
        // a null text sends an empty map. For example, ("/plan", "add tests") sends content=add
        // tests, while ("approve", null) sends nothing. On a successful approve this function
        // calls itself with execute and no text in the same scope. Approval and execution are
        // therefore two requests, and a failed execute shows its own snackbar while the approved
        // planning stays stored.
        controller.planning(sessionId, command, text?.let { mapOf((if (command == "revise") "feedback" else "content") to it) }.orEmpty())
            .onSuccess { state.value = state.value.copy(planning = it); if (command == "approve") runPlanningCommand(sessionId, scope, state, controller, context, snackbarHostState, "execute", null) }
            .onFailure { snackbarHostState.showSnackbar(runtimeOperationErrorMessage(context, it)) }
    }
}

/** The plan under review with its status and actions: approve, request changes, dismiss, retry a rejected start, copy, close. */
@Composable
internal fun PlanningPanel(sessionId: String, state: MutableState<SessionDetailState>, controller: SessionDetailController, snackbarHostState: SnackbarHostState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = LocalAAColors.current
    val clipboard = LocalClipboardManager.current
    val feedback = remember { mutableStateOf("") }
    val closed = remember { mutableStateOf<String?>(null) }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current!!
    val lifecycleOwner = LocalLifecycleOwner.current
    // The unchecked cast changes only the static type: SessionDetailLambda6 gets the same state
    // object the panel reads.
    @Suppress("UNCHECKED_CAST") val reload = SessionDetailLambda6(sessionId, scope, state.let { it as MutableState<Any?> }, controller, context)
    // The plan is read again whenever the screen resumes, so a plan written meanwhile shows.
    DisposableEffect(lifecycleOwner, sessionId) {
        // Only ON_RESUME calls reload; other events are ignored. The effect is keyed on
        // lifecycleOwner and sessionId, so a change of either disposes the effect through its
        // result and registers a fresh observer.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) reload() }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The value built here is the effect's DisposableEffectResult and receives the owner and
        // observer. It is what runs when the effect leaves composition or restarts.
        PlanningWritingTitleDisposable(lifecycleOwner, observer)
    }
    // Nothing renders without planning state. The observer above is registered before this return,
    // so a later resume can still load a plan.
    val planning = state.value.planning ?: return
    // A proposal whose contentHash equals closed stays hidden. A revised proposal with a new hash
    // shows again without closed being reset.
    val plan = planning.proposal?.takeIf { closed.value != it.contentHash } ?: return
    val actions = planning.actions.orEmpty()
    // run forwards to SessionDetailLambda7 with the current planning, feedback, state and closed.
    // A null text is passed as an empty string.
    @Suppress("UNCHECKED_CAST")
    fun run(command: String, text: String? = null) =
        SessionDetailLambda7(planning, sessionId, scope, feedback as MutableState<Any?>, controller, state as State<Any?>, closed as MutableState<Any?>, context, snackbarHostState)(command, text.orEmpty())
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).background(colors.raisedSurface, RoundedCornerShape(12.dp)).padding(12.dp)) {
        Text(stringResource(R.string.planning_title) + " · " + plan.title, color = colors.ink, fontWeight = FontWeight.SemiBold)
        // The status line shows only when planReviewStatus returns a string resource.
        planReviewStatus(planning, plan)?.let { Text(stringResource(it), color = colors.muted) }
        Text(plan.markdown, color = colors.inkSoft)
        // The feedback field exists only while revise is allowed. Its text lives in the remembered
        // feedback state.
        if ("revise" in actions) OutlinedTextField(feedback.value, { feedback.value = it }, Modifier.fillMaxWidth(), placeholder = `ComposableSingletons$SessionPlanningPanelKt`.`lambda$-621250723`)
        FlowRow {
            if ("approve" in actions) TextButton({ run("approve") }) { Text(stringResource(R.string.planning_approve)) }
            if ("revise" in actions) TextButton({
                // Revise goes through SessionDetailScreenKtExternalSyntheticLambda29 with the
                // current feedback text, together with the focus manager and keyboard controller.
                SessionDetailScreenKtExternalSyntheticLambda29(actions, false, context, state, sessionId, scope, feedback, closed, focusManager, keyboard, feedback, closed,
                    controller, snackbarHostState)(feedback.value)
            }) { Text(stringResource(R.string.planning_revise)) }
            if ("dismiss" in actions) TextButton({ run("dismiss") }) { Text(stringResource(R.string.planning_dismiss)) }
            // Retry start shows only while execute is allowed and executionStatus is not the
            // string started.
            if ("execute" in actions && planning.executionStatus != "started") TextButton({ run("execute") }) { Text(stringResource(R.string.planning_retry_start)) }
            TextButton({
                // Exports the plan as text/markdown with its title as subject, through the system
                // chooser.
                val send = Intent(Intent.ACTION_SEND).setType("text/markdown").putExtra(Intent.EXTRA_SUBJECT, plan.title).putExtra(Intent.EXTRA_TEXT, plan.markdown)
                context.startActivity(Intent.createChooser(send, context.getString(R.string.planning_export_title)))
            }, content = `ComposableSingletons$SessionPlanningPanelKt`.`lambda$-456382822`)
            TextButton({ clipboard.setText(AnnotatedString(plan.markdown)) }, content = `ComposableSingletons$SessionPlanningPanelKt`.`lambda$980783779`)
            // Closing only records the hash locally. No command is sent, so the planning state
            // itself is unchanged.
            TextButton({ closed.value = plan.contentHash }, content = `ComposableSingletons$SessionPlanningPanelKt`.`lambda$-1947622181`)
        }
    }
}
