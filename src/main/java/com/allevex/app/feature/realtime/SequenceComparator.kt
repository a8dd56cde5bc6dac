/*
 * Orders session event envelopes by sequence alone, so equal sequences compare as ties;
 * EventIdTiebreakComparator can wrap it to break those ties.
 */
package com.allevex.app.feature.realtime

import com.allevex.app.api.RemoteSessionEventEnvelope

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class SequenceComparator : Comparator<RemoteSessionEventEnvelope> {
    /**
     * compareValues puts a null sequence before any non-null one.
     */
    override fun compare(a: RemoteSessionEventEnvelope, b: RemoteSessionEventEnvelope): Int =
        compareValues(a.sequence, b.sequence)
}
