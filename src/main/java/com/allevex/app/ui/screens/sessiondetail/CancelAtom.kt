/*
 * Lays out a jlatexmath atom whose base gets a cancel mark of the given mode.
 */
package com.allevex.app.ui.screens.sessiondetail

import org.scilab.forge.jlatexmath.Atom
import org.scilab.forge.jlatexmath.Box
import org.scilab.forge.jlatexmath.StrutBox
import org.scilab.forge.jlatexmath.TeXEnvironment

internal class CancelAtom(
    private val base: Atom?,
    private val mode: CancelMode,
) : Atom() {
    override fun createBox(env: TeXEnvironment): Box {
        val interline = env.teXFont.getDefaultRuleThickness(env.style)
        // A null base becomes a zero-size strut, so the mark is drawn over an empty box.
        val box = base?.createBox(env) ?: StrutBox(0f, 0f, 0f, 0f)

        // Clearance is twice the rule thickness, for example 0.8 when the thickness is 0.4.
        return CancelBox(
            base = box,
            interline = interline,
            clearance = 2f * interline,
            mode = mode,
        )
    }
}
