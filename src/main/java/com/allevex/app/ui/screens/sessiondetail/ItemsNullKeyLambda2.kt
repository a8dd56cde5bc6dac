package com.allevex.app.ui.screens.sessiondetail

/**
 * Same as ItemsNullKeyLambda: every item maps to null, ignoring input.
 */
public object ItemsNullKeyLambda2 : (Any?) -> Nothing? {
    public override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
