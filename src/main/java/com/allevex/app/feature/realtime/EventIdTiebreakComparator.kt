/*
 * Orders session event envelopes with the supplied comparator and uses eventId only when that
 * comparator reports a tie, so equal primary keys still get a fixed order.
 */
package com.allevex.app.feature.realtime

import com.allevex.app.api.RemoteSessionEventEnvelope

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class EventIdTiebreakComparator(
    private val thenBy: Comparator<RemoteSessionEventEnvelope>
) : Comparator<RemoteSessionEventEnvelope> {
    override fun compare(a: RemoteSessionEventEnvelope, b: RemoteSessionEventEnvelope): Int {
        val primary = thenBy.compare(a, b)
        if (primary != 0) {
            return primary
        }
        // compareValues puts a null eventId before any non-null one.
        return compareValues(a.eventId, b.eventId)
    }
}
