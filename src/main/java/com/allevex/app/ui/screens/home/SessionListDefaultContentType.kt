/*
 * Function object that returns null for any session item, whatever its value.
 */
package com.allevex.app.ui.screens.home

object SessionListDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
