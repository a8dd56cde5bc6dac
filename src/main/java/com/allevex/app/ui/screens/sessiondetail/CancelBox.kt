package com.allevex.app.ui.screens.sessiondetail

import org.scilab.forge.jlatexmath.Box
import ru.noties.jlatexmath.awt.BasicStroke
import ru.noties.jlatexmath.awt.Graphics2D
import ru.noties.jlatexmath.awt.geom.Line2D

/** \cancel draws a slash, \bcancel a backslash, \xcancel both. */
internal enum class CancelMode { Slash, Backslash, Cross }

/** The base box with its cancel strokes drawn over it, reaching clearance past its corners. */
internal class CancelBox(
    private val base: Box,
    private val interline: Float,
    private val clearance: Float,
    private val mode: CancelMode,
) : Box() {
    init {
        width = base.width
        height = base.height
        depth = base.depth
    }

    override fun draw(g2: Graphics2D, x: Float, y: Float) {
        base.draw(g2, x, y)
        val stroke = g2.stroke
        g2.stroke = BasicStroke(interline, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER)
        val top = y - height - clearance / 2
        val bottom = y + depth + clearance / 2
        if (mode != CancelMode.Backslash) g2.draw(Line2D.Float(x, bottom, x + width, top))
        if (mode != CancelMode.Slash) g2.draw(Line2D.Float(x, top, x + width, bottom))
        g2.stroke = stroke
    }

    override fun getLastFontId(): Int = base.lastFontId
}
