package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessions.SessionsState

/* synthetic */ class NewSessionScreenContent(
    val dismissToLast: Function1<*, *>,
    val sessionsState: SessionsState,
    val map: Map<*, *>,
    val leadingText: String?,
    val middleText: String?,
    val trailingText: String?,
    val labelFontScale: Function1<*, *>,
    val enabledSwitcher: Function4<*, *, *, *, *>,
    val enabledSessions: Function2<*, *, *>,
    val labelPath: Function3<*, *, *, *>,
    val labels: Function4<*, *, *, *, *>,
    val sessionsSwitcher: Function3<*, *, *, *>,
    val poolForVersion: Function3<*, *, *, *>,
    val text: Function1<*, *>,
    val action: () -> Unit,
    val enabled: Boolean,
    val label: String?,
    val expanded: Boolean,
    val themeChromeFontSize: Function4<*, *, *, *, *>,
    val readableOnColor: Int,
    val flags: Int,
    val projectVersion: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The composer and changed flags arrive untyped and are cast. Null or another type throws.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // This call takes over twenty positional arguments of overlapping types: three Strings,
        // three Ints and several function types. Keep it aligned with the target's parameter
        // order. Strings, Ints and Booleans are the values given at construction.
        return NewSessionScreenKt.newSessionScreenContent(
            dismissToLast, sessionsState, map, leadingText, middleText,
            trailingText, labelFontScale, enabledSwitcher,
            enabledSessions, labelPath, labels, sessionsSwitcher,
            poolForVersion, text, action,
            enabled, label, expanded,
            themeChromeFontSize,
            readableOnColor, flags,
            projectVersion, composer as Composer, changed as Int
        )
    }
}
