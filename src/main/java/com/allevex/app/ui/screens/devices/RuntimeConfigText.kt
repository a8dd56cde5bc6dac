/*
 * Turns runtime configuration fields, copy blocks and validation issues into user-facing strings
 * from local Android resources. Each text lookup tries a chain of sources in a fixed order and
 * stops at the first one that gives a value. First comes a special case for required model-gateway
 * fields. Next, a server-supplied copy key is matched against a fixed table, then a per-kind
 * default. Last comes the raw text carried on the field or copy object. Issue codes map one-to-one
 * onto resource ids with no fallback.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.allevex.app.R
import com.allevex.app.feature.devices.RuntimeConfigCopy
import com.allevex.app.feature.devices.RuntimeConfigField
import com.allevex.app.feature.devices.RuntimeConfigFieldKind
import com.allevex.app.feature.devices.RuntimeConfigIssue

/**
 * The required model gateway check comes first, so a required gateway field shows its dedicated
 * label even when it carries a known label key. A non-required gateway field with no known key
 * gets the generic gateway label from componentLabelRes. A kind with no entry there falls back to
 * field.title.
 */
@Composable
internal fun runtimeConfigTitle(field: RuntimeConfigField): String {
  if (field.kind is RuntimeConfigFieldKind.ModelGateway && field.required) {
    return stringResource(R.string.runtime_config_model_gateway_required_label)
  }
  return runtimeConfigCopyRes(field.copy.labelKey)?.let { stringResource(it) }
    ?: componentLabelRes(field.kind)?.let { stringResource(it) }
    ?: field.title
}

/**
 * Follows the same order as runtimeConfigTitle. It can return null when the key is unknown, the
 * kind has no description resource and copy.description is null, so callers must handle a missing
 * description.
 */
@Composable
internal fun runtimeConfigDescription(field: RuntimeConfigField): String? {
  if (field.kind is RuntimeConfigFieldKind.ModelGateway && field.required) {
    return stringResource(R.string.runtime_config_model_gateway_required_description)
  }
  return runtimeConfigCopyRes(field.copy.descriptionKey)?.let { stringResource(it) }
    ?: componentDescriptionRes(field.kind)?.let { stringResource(it) }
    ?: field.copy.description
}

/**
 * For the title, copy.title is tried before the caller's titleRes, so titleRes is used only when
 * the key is unknown and copy.title is null. There is no per-kind step here. The description
 * becomes null when the key is unknown and copy.description is null.
 */
@Composable
internal fun runtimeConfigText(copy: RuntimeConfigCopy, titleRes: Int): Pair<String, String?> {
  val title =
    runtimeConfigCopyRes(copy.labelKey)?.let { stringResource(it) }
      ?: copy.title
      ?: stringResource(titleRes)
  val description =
    runtimeConfigCopyRes(copy.descriptionKey)?.let { stringResource(it) } ?: copy.description
  return title to description
}

/**
 * Only KeyValue, CustomModels and ModelGateway (any instance, via the is check) have a default
 * label. Every other kind returns null, which sends the caller on to field.title.
 */
private fun componentLabelRes(kind: RuntimeConfigFieldKind): Int? {
  return when (kind) {
    RuntimeConfigFieldKind.KeyValue -> R.string.runtime_config_key_value_label
    RuntimeConfigFieldKind.CustomModels -> R.string.runtime_config_custom_models_label
    is RuntimeConfigFieldKind.ModelGateway -> R.string.runtime_config_model_gateway_label
    else -> null
  }
}

/**
 * Matches componentLabelRes kind for kind, so a kind has a default description exactly when it has
 * a default label.
 */
private fun componentDescriptionRes(kind: RuntimeConfigFieldKind): Int? {
  return when (kind) {
    RuntimeConfigFieldKind.KeyValue -> R.string.runtime_config_key_value_description
    RuntimeConfigFieldKind.CustomModels -> R.string.runtime_config_custom_models_description
    is RuntimeConfigFieldKind.ModelGateway -> R.string.runtime_config_model_gateway_description
    else -> null
  }
}

// Maps known copy keys to local string resources; unknown or missing keys yield null.
private fun runtimeConfigCopyRes(key: String?): Int? {
  // Keys must match exactly, because a string when compares with equals, and a null key falls to
  // else. The runtimeConfigComponents keys resolve to the same resources as componentLabelRes and
  // componentDescriptionRes. A field sending those keys therefore reads the same as one relying on
  // its kind.
  return when (key) {
    "dashboard.device.runtimeConfigFields.codexExecutablePath.label" ->
      R.string.runtime_config_field_codex_executable_path
    "dashboard.device.runtimeConfigFields.codexExecutablePath.description" ->
      R.string.runtime_config_field_codex_executable_path_description
    "dashboard.device.runtimeConfigFields.claudeExecutablePath.label" ->
      R.string.runtime_config_field_claude_executable_path
    "dashboard.device.runtimeConfigFields.claudeExecutablePath.description" ->
      R.string.runtime_config_field_claude_executable_path_description
    "dashboard.device.runtimeConfigFields.codexHome.label" -> R.string.runtime_config_field_codex_home
    "dashboard.device.runtimeConfigFields.codexHome.description" ->
      R.string.runtime_config_field_codex_home_description
    "dashboard.device.runtimeConfigFields.useSystemCodex.label" ->
      R.string.runtime_config_field_use_system_codex
    "dashboard.device.runtimeConfigFields.useSystemCodex.description" ->
      R.string.runtime_config_field_use_system_codex_description
    "dashboard.device.runtimeConfigFields.ipcEnabled.label" -> R.string.runtime_config_field_ipc_enabled
    "dashboard.device.runtimeConfigFields.ipcEnabled.description" ->
      R.string.runtime_config_field_ipc_enabled_description
    "dashboard.device.runtimeConfigFields.ipcDeeplinkHandoff.label" ->
      R.string.runtime_config_field_ipc_deeplink_handoff
    "dashboard.device.runtimeConfigFields.ipcDeeplinkHandoff.description" ->
      R.string.runtime_config_field_ipc_deeplink_handoff_description
    "dashboard.device.runtimeConfigFields.modelGatewayApiKey.label" ->
      R.string.runtime_config_gateway_key
    "dashboard.device.runtimeConfigFields.modelGatewayApiKey.description" ->
      R.string.runtime_config_gateway_key_description
    "dashboard.device.runtimeConfigFields.modelGatewayBaseUrl.label" ->
      R.string.runtime_config_gateway_url
    "dashboard.device.runtimeConfigFields.modelGatewayBaseUrl.description" ->
      R.string.runtime_config_gateway_url_description
    "dashboard.device.runtimeConfigComponents.keyValue.label" ->
      R.string.runtime_config_key_value_label
    "dashboard.device.runtimeConfigComponents.keyValue.description" ->
      R.string.runtime_config_key_value_description
    "dashboard.device.runtimeConfigComponents.customModels.label" ->
      R.string.runtime_config_custom_models_label
    "dashboard.device.runtimeConfigComponents.customModels.description" ->
      R.string.runtime_config_custom_models_description
    "dashboard.device.runtimeConfigComponents.modelGateway.label" ->
      R.string.runtime_config_model_gateway_label
    "dashboard.device.runtimeConfigComponents.modelGateway.description" ->
      R.string.runtime_config_model_gateway_description
    else -> null
  }
}

/**
 * Used as an expression with no else branch, this when must cover every RuntimeConfigIssue case.
 * Adding a new issue therefore fails to compile until a resource branch is added here. Unlike the
 * text helpers, this function never returns null.
 */
internal fun runtimeConfigIssueRes(issue: RuntimeConfigIssue): Int {
  return when (issue) {
    RuntimeConfigIssue.Required -> R.string.runtime_config_issue_required
    RuntimeConfigIssue.InvalidNumber -> R.string.runtime_config_issue_number
    RuntimeConfigIssue.InvalidJson -> R.string.runtime_config_issue_json
    RuntimeConfigIssue.DuplicateVariable -> R.string.runtime_config_issue_duplicate_variable
    RuntimeConfigIssue.DuplicateModel -> R.string.runtime_config_issue_duplicate_model
    RuntimeConfigIssue.DuplicateEffort -> R.string.runtime_config_issue_duplicate_effort
    RuntimeConfigIssue.UnsupportedValue -> R.string.runtime_config_issue_unsupported_value
    RuntimeConfigIssue.ChooseOption -> R.string.runtime_config_issue_choose_option
    RuntimeConfigIssue.TooLong -> R.string.runtime_config_issue_too_long
    RuntimeConfigIssue.InvalidFormat -> R.string.runtime_config_issue_format
    RuntimeConfigIssue.OutOfRange -> R.string.runtime_config_issue_range
    RuntimeConfigIssue.InvalidItemCount -> R.string.runtime_config_issue_item_count
    RuntimeConfigIssue.DuplicateItems -> R.string.runtime_config_issue_duplicate_items
    RuntimeConfigIssue.IncompleteGroup -> R.string.runtime_config_issue_incomplete_group
    RuntimeConfigIssue.UnsupportedField -> R.string.runtime_config_issue_unsupported_field
  }
}
