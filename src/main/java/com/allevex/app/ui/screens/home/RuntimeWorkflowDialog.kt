/*
 * Shows a blocking dialog for the coordinator's current runtime operation and polls it every 1.5
 * seconds while an operation exists. The operation JSON's state decides which open interactions,
 * errors and buttons appear. Each open interaction is drawn by RuntimeWorkflowInput, which keeps
 * its own input state and builds the JSON response sent back through coordinator.respond. A shared
 * pending flag disables controls while a response or an open request runs, and onOpenAccepted is
 * also called on its own once the state reports messageAccepted and the coordinator is not
 * binding.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessions.AgentForm
import com.allevex.app.feature.sessions.RuntimeWorkflowCoordinator
import com.allevex.app.ui.designsystem.runtimeErrorText
import com.allevex.app.ui.designsystem.runtimeOperationErrorMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun RuntimeWorkflowDialog(
  coordinator: RuntimeWorkflowCoordinator,
  onOpenAccepted: suspend () -> Unit,
) {
  val operation by coordinator.operation.collectAsState()
  val errorValue by coordinator.error.collectAsState()
  val context = LocalContext.current
  val error = errorValue?.let { runtimeOperationErrorMessage(context, it, R.string.new_session_create_failed) }
  val binding by coordinator.binding.collectAsState()
  val scope = rememberCoroutineScope()
  // Keyed on the operation id, so a new operation starts with pending reset to false.
  var pending by remember(operation?.optString("id")) { mutableStateOf(false) }
  // With no operation nothing is drawn and the polling effect below leaves composition, which
  // cancels it.
  val request = operation ?: return
  // Poll the operation while the dialog is shown.
  LaunchedEffect(request.optString("id")) {
    while (true) {
      delay(1_500)
      coordinator.refresh()
    }
  }
  val state = request.getJSONObject("state")
  val interactions = state.optJSONArray("interactions")?.let { array ->
    (0 until array.length()).map { array.getJSONObject(it) }
  }.orEmpty()
  val active = interactions.filter { it.optString("status") == "open" }
  // Any of these phases ends the workflow: only Dismiss remains instead of the accepted-message
  // dismiss button.
  val terminal = state.optString("phase") in setOf("failed", "rejected", "cancelled", "expired", "outcome_unknown")
  val messageAccepted = state.optBoolean("messageAccepted")
  // Fires when messageAccepted flips to true for this id; binding is not a key, so a later change
  // in binding alone does not rerun it.
  LaunchedEffect(request.optString("id"), messageAccepted) {
    if (messageAccepted && !binding) onOpenAccepted()
  }
  val failure = state.optJSONObject("failure")?.let {
    runtimeErrorText(
      context,
      it.optString("code").ifBlank { null },
      it.optString("message").ifBlank { null },
    )
  }
  // Nothing to ask or report: no open interaction, no error, no failure, and the phase is not
  // terminal.
  if (active.isEmpty() && error == null && failure == null && !terminal) return
  AlertDialog(
    onDismissRequest = {},
    title = { Text(active.firstOrNull()?.getString("title") ?: stringResource(R.string.new_session_create_failed)) },
    text = {
      Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        (error ?: failure)?.let { Text(it) }
        active.forEach { interaction ->
          key(interaction.getString("interactionId"), interaction.getString("ownerGeneration")) {
            RuntimeWorkflowInput(interaction, pending) { action, response ->
              scope.launch {
                pending = true
                // The finally block clears pending even when respond throws, so the controls do
                // not stay disabled.
                try { coordinator.respond(interaction, action, response) } finally { pending = false }
              }
            }
          }
        }
      }
    },
    confirmButton = {
      if (messageAccepted) {
        TextButton(
          onClick = { scope.launch { pending = true; try { onOpenAccepted() } finally { pending = false } } },
          enabled = !pending && !binding,
        ) { Text(stringResource(if (binding) R.string.planning_binding else R.string.planning_open_created)) }
      }
    },
    dismissButton = {
      if (state.optBoolean("canCancel") || state.optBoolean("canCancelInitialization")) {
        // Cancel does not set pending, so other controls stay enabled while it runs.
        TextButton(onClick = { scope.launch { coordinator.cancel() } }, enabled = !pending) { Text(stringResource(R.string.planning_cancel)) }
      }
      if (terminal) {
        TextButton(onClick = { coordinator.dismiss() }) { Text(stringResource(R.string.dismiss)) }
      } else if (messageAccepted) {
        TextButton(onClick = { coordinator.dismiss() }, enabled = !binding && !pending) {
          Text(stringResource(R.string.message_dialog_dismiss))
        }
      }
    },
  )
}

@Composable
fun RuntimeWorkflowInput(request: JSONObject, busy: Boolean, respond: (String, JSONObject?) -> Unit) {
  val kind = request.getString("kind")
  // Not keyed on anything itself; it resets only through the key block in the caller.
  var text by remember { mutableStateOf(request.optJSONObject("metadata")?.optString("initialValue").orEmpty()) }
  var selected by remember { mutableStateOf("") }
  var confirmed by remember { mutableStateOf(false) }
  val schema = request.optJSONObject("metadata")?.optJSONObject("formSchema") ?: JSONObject()
  // Form values start from the schema defaults and are rebuilt when the interaction id changes.
  val values = remember(request.optString("interactionId")) { mutableStateMapOf<String, Any?>().apply { putAll(AgentForm.defaults(schema)) } }
  Text(request.getString("title"))
  if (request.has("message")) Text(request.optString("message"))
  when (kind) {
    "confirm" -> Checkbox(checked = confirmed, onCheckedChange = { confirmed = it }, enabled = !busy)
    "select" -> {
      val options = request.optJSONObject("metadata")?.optJSONArray("options")
      // Missing options give an empty range, so the !! below is only reached when options is
      // non-null.
      for (index in 0 until (options?.length() ?: 0)) {
        val option = options!!.getJSONObject(index)
        val id = option.getString("id")
        TextButton(onClick = { selected = id }, enabled = !busy) { Text("${if (selected == id) "✓ " else ""}${option.getString("label")}") }
      }
    }
    "form" -> StructuredAgentFields(
      schema = schema,
      values = values,
      enabled = !busy,
    ) { key, value ->
      if (value == null) values.remove(key) else values[key] = value
    }
    "input", "editor" -> OutlinedTextField(
      value = text,
      onValueChange = { text = it },
      modifier = Modifier.fillMaxWidth(),
      enabled = !busy,
      singleLine = kind == "input",
    )
  }
  val actions = request.getJSONArray("actions")
  for (index in 0 until actions.length()) {
    val action = actions.getJSONObject(index)
    val actionId = action.getString("actionId")
    // Form accept needs a valid form and select submit needs a chosen option; every other action
    // only waits for busy to clear.
    val enabled = !busy &&
      (kind != "form" || actionId != "accept" || AgentForm.valid(schema, values)) &&
      (kind != "select" || actionId != "submit" || selected.isNotEmpty())
    TextButton(
      onClick = {
        val response = when {
          // For example, a confirm submit with the box ticked sends
          // {"kind":"confirm","status":"submitted","value":true}. Any action other than form
          // accept or submit sends a null response.
          kind == "form" && actionId == "accept" ->
            JSONObject().put("kind", "form").put("values", JSONObject(values.toMap()))
          actionId == "submit" -> JSONObject().put("kind", kind).put("status", "submitted").also { value ->
            when (kind) {
              "confirm" -> value.put("value", confirmed)
              "input", "editor" -> value.put("text", text)
              "select" -> value.put("optionId", selected)
            }
          }
          else -> null
        }
        respond(actionId, response)
      },
      enabled = enabled,
    ) {
      Text(action.getString("label"))
    }
  }
}
