/*
 * Function object that returns null for any item, whatever its value.
 */
package com.allevex.app.ui.screens.home

object DeviceListDefaultContentTypeAlt : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
