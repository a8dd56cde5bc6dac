/*
 * Key function that ignores its item and always returns null.
 */
package com.allevex.app.ui.screens.sessiondetail

public object ItemsNullKeyLambda : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
