/*
 * Optional literal title and description, plus optional label and description keys.
 */
package com.allevex.app.feature.devices

public data class RuntimeConfigCopy(
    public val title: String?,
    public val description: String?,
    public val labelKey: String?,
    public val descriptionKey: String?,
)
