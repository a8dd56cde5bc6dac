/*
 * Wraps seven sheet display values in a three-argument function. Each call takes inner content, a
 * Composer and an Int, and passes them to sheetLambda3 after the seven stored values, in a fixed
 * order.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.SystemFontFamily
import com.allevex.app.ui.designsystem.AlleVexColors

internal class SheetLambda3(
    private val online: Boolean,
    private val enabled: Boolean,
    private val placeholder: String,
    private val description: String,
    private val colors: AlleVexColors,
    private val family: SystemFontFamily,
    private val state: MutableState<String>,
) : Function3<(Composer, Int) -> Unit, Composer, Int, Unit> {
    override fun invoke(innerContent: (Composer, Int) -> Unit, composer: Composer, changed: Int) {
        // online, enabled and the strings are fixed per instance; only state is shared.
        sheetLambda3(online, enabled, placeholder, description, colors, family, state, innerContent, composer, changed)
    }
}
