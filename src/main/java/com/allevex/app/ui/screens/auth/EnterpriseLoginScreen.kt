/*
 * Shows the enterprise sign-in form and signs in with an organization, username and password,
 * trying saved credentials automatically when they exist. An AuthController built once per context
 * reads saved credentials to fill the fields, and submit() checks input, runs the sign-in in a
 * coroutine and either moves on to Sessions or shows a message from errorText(). The flag
 * isSubmitting is shared by submit(), the input rows and the button, so only one attempt runs at a
 * time and the form stays locked while it runs.
 */
package com.allevex.app.ui.screens.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.api.AinowCloudException
import com.allevex.app.api.ApiException
import com.allevex.app.api.AuthApi
import com.allevex.app.feature.auth.AuthController
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.auth.EnterpriseCredentialStore
import com.allevex.app.feature.auth.EnterpriseCredentials
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.designsystem.AuthErrorNotice
import com.allevex.app.ui.designsystem.BackPill
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.ScreenScaffold
import com.composables.icons.lucide.Building2
import com.composables.icons.lucide.KeyRound
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.UserRound
import kotlinx.coroutines.launch

@Composable
fun EnterpriseLoginScreen(navigate: (AppDestination) -> Unit) {
    val colors = LocalAAColors.current
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    // Keyed on the context, so the controller and its two stores are built once and kept across
    // recompositions unless the context changes.
    val controller = remember(context) {
        AuthController(
            api = AuthApi(),
            sessionStore = AuthSessionStore(context),
            enterpriseCredentialStore = EnterpriseCredentialStore(context),
        )
    }
    // Full saved credentials, including the password, which trigger automatic sign-in. In preview
    // (inspection) mode this stays null so storage is never read.
    val autoCredentials: EnterpriseCredentials? = remember(controller) {
        if (inspectionMode) null else controller.savedEnterpriseCredentials()
    }
    // When full credentials exist they also fill the fields; otherwise only the saved identity is
    // used to prefill organization and username, and the password is left for the user.
    val savedIdentity: EnterpriseCredentials? = remember(controller, autoCredentials) {
        autoCredentials ?: if (inspectionMode) null else controller.savedEnterpriseIdentity()
    }
    val scope = rememberCoroutineScope()
    // Organization and username use rememberSaveable, so they survive configuration changes, while
    // password, isSubmitting and errorMessage below use plain remember and start again from their
    // initial values when the state is recreated.
    val organization = rememberSaveable { mutableStateOf(savedIdentity?.organization.orEmpty()) }
    val username = rememberSaveable { mutableStateOf(savedIdentity?.username.orEmpty()) }
    val password = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val onBack = remember(navigate) { { navigate(AppDestination.LoginMethods) } }
    // Strings are read here while composing, because errorText() and submit() run outside
    // composition, including from the coroutine, where stringResource cannot be called.
    val missingFieldsText = stringResource(R.string.enterprise_login_missing_fields)
    val failedText = stringResource(R.string.enterprise_login_failed)
    val invalidCredentialsText = stringResource(R.string.enterprise_login_invalid_credentials)
    val unreachableText = stringResource(R.string.enterprise_login_unreachable)
    val ssoDisabledText = stringResource(R.string.enterprise_login_sso_disabled)
    // Maps a sign-in failure to the message shown below the form.
    fun errorText(error: Throwable): String {
        // The checks run in order, so a network failure wins over everything else. A server
        // message is checked before the 401 case, so a 401 that carries the message "x" shows "x"
        // and not the generic invalid-credentials text.
        if (error is AinowCloudException && error.networkFailure) return unreachableText
        if (error is AinowCloudException) error.serverMessage?.let { return it }
        if (error is AinowCloudException && error.statusCode == 401) return invalidCredentialsText
        if (error is ApiException && error.statusCode == 422) return ssoDisabledText
        // A 400, 401 or 403 from ApiException all show the same invalid-credentials message. Any
        // other error shows its own message, or the generic failure text when that is null.
        if (error is ApiException && error.statusCode in setOf(400, 401, 403)) return invalidCredentialsText
        return error.message ?: failedText
    }
    fun submit(org: String, user: String, secret: String, automatic: Boolean) {
        // Makes repeated taps or Enter presses do nothing while an attempt is still running.
        if (isSubmitting.value) return
        val trimmedOrg = org.trim()
        val trimmedUser = user.trim()
        // Organization and username are checked after trimming, so "  " counts as empty. The
        // password is neither trimmed nor changed, so spaces in it are kept and sent.
        if (trimmedOrg.isEmpty() || trimmedUser.isEmpty() || secret.isEmpty()) {
            errorMessage.value = missingFieldsText
            return
        }
        // The flag is set before the coroutine starts, so a second call made right away returns at
        // the guard above. It also disables every input and the button.
        isSubmitting.value = true
        errorMessage.value = null
        scope.launch {
            // signInWithEnterprise returns a Result. Each branch clears isSubmitting itself, so
            // the form unlocks whether the attempt succeeds or fails.
            controller.signInWithEnterprise(
                organization = trimmedOrg,
                username = trimmedUser,
                password = secret,
                deviceName = mobileDeviceName(),
            ).onSuccess {
                isSubmitting.value = false
                navigate(AppDestination.Sessions)
            }.onFailure { error ->
                isSubmitting.value = false
                errorMessage.value = errorText(error)
                // Only automatic attempts clear the password field, so after a failed automatic
                // sign-in the user must type it in. Manual attempts keep what was typed so it can
                // be corrected.
                if (automatic) password.value = ""
            }
        }
    }
    // Signs in right away when complete credentials were saved earlier.
    LaunchedEffect(autoCredentials) {
        // The result of the LaunchedEffect is keyed on autoCredentials, so this runs once for that
        // value rather than on every recomposition. When the value is null nothing happens and the
        // user fills in the form.
        autoCredentials?.let { saved -> submit(saved.organization, saved.username, saved.password, true) }
    }
    // The system back gesture goes to the same place as the back pill, the login method list.
    BackHandler { onBack() }

    ScreenScaffold {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp)
                .padding(top = 74.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            BackPill(stringResource(R.string.common_back), onClick = onBack)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_brand_logo),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)),
                )
                Text(
                    text = stringResource(R.string.enterprise_login_title),
                    color = colors.ink,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 30.sp,
                )
                Text(
                    text = stringResource(R.string.enterprise_login_subtitle),
                    color = colors.muted,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                AuthInputRow(
                    value = organization.value,
                    onValueChange = { organization.value = it },
                    label = stringResource(R.string.enterprise_login_organization),
                    icon = Lucide.Building2,
                    isEnabled = !isSubmitting.value,
                )
                AuthInputRow(
                    value = username.value,
                    onValueChange = { username.value = it },
                    label = stringResource(R.string.enterprise_login_username),
                    icon = Lucide.UserRound,
                    isEnabled = !isSubmitting.value,
                )
                // Pressing the keyboard's submit action on the password field takes the same
                // manual path as the button below.
                AuthInputRow(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = stringResource(R.string.enterprise_login_password),
                    icon = Lucide.KeyRound,
                    isPassword = true,
                    isEnabled = !isSubmitting.value,
                    keyboardType = KeyboardType.Password,
                    onSubmit = { submit(organization.value, username.value, password.value, false) },
                )
            }
            // Shown only while a message is set. submit() clears it at the start of each valid
            // attempt.
            errorMessage.value?.let { AuthErrorNotice(message = it) }
            // The label and enabled state both follow isSubmitting, so the button reads as in
            // progress and cannot be tapped again until the attempt ends.
            LoginMethodButton(
                text = if (isSubmitting.value) {
                    stringResource(R.string.enterprise_login_submitting)
                } else {
                    stringResource(R.string.enterprise_login_submit)
                },
                primary = true,
                enabled = !isSubmitting.value,
            ) { submit(organization.value, username.value, password.value, false) }
        }
    }
}

@Preview
@Composable
private fun EnterpriseLoginLightPreview() {
    // Design-time preview under the "light" theme name.
    AlleVexTheme("light", `ComposableSingletons$EnterpriseLoginScreenKt`.`lambda$-2016368364` as @Composable () -> Unit)
}

/**
 * The same preview under the "dark" theme name, with the night UI mode turned on.
 */
@Preview(uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun EnterpriseLoginDarkPreview() {
    AlleVexTheme("dark", `ComposableSingletons$EnterpriseLoginScreenKt`.`lambda$-164796336` as @Composable () -> Unit)
}
