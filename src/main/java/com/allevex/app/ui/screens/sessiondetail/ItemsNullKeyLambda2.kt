/*
 * Singleton key function that returns null for every item passed.
 */
package com.allevex.app.ui.screens.sessiondetail

public object ItemsNullKeyLambda2 : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
