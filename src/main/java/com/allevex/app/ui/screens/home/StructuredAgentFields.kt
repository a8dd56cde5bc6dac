/*
 * Renders an editable form from a schema object: each key under "properties" becomes a column with
 * a title, an optional description and one input chosen by the field's type or enum. It keeps no
 * state of its own. It shows the caller's values map and reports each edit through change, so the
 * caller must store the value and recompose. Text input shows the stored value with toString, so
 * typing 3 in an integer field stores 3.0 and then displays 3.0.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun StructuredAgentFields(
    schema: JSONObject,
    values: Map<String, Any?>,
    enabled: Boolean,
    change: (String, Any?) -> Unit
) {
    // Without a properties object nothing is drawn; a property whose value is not an object makes
    // getJSONObject throw.
    val properties = schema.optJSONObject("properties") ?: return
    properties.keys().asSequence().toList().forEach { fieldName ->
        val field = properties.getJSONObject(fieldName)
        val value = values[fieldName]
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(field.optString("title", fieldName))
            field.optString("description").takeIf { it.isNotEmpty() }?.let { Text(it) }
            when {
                // Cases are tried in order, so a boolean field that also has an enum still gets a
                // checkbox, and an enum wins over type array.
                field.optString("type") == "boolean" -> Checkbox(
                    checked = value == true,
                    onCheckedChange = { change(fieldName, it) },
                    enabled = enabled
                )
                field.has("enum") -> {
                    val options = field.getJSONArray("enum")
                    val names = field.optJSONArray("enumNames")
                    repeat(options.length()) { index ->
                        val option = options.getString(index)
                        TextButton(onClick = { change(fieldName, option) }, enabled = enabled) {
                            // The option equal to the current value gets a check mark prefix; the
                            // label comes from enumNames at the same index when that array exists.
                            Text(("✓ ".takeIf { value == option } ?: "") + (names?.optString(index) ?: option))
                        }
                    }
                }
                field.optString("type") == "array" -> {
                    val options = field.optJSONObject("items")?.optJSONArray("enum") ?: JSONArray()
                    // A value that is not a JSONArray counts as no selection.
                    val selected = (value as? JSONArray)
                        ?.let { array -> List(array.length()) { array.getString(it) } }
                        .orEmpty()
                    repeat(options.length()) { index ->
                        val option = options.getString(index)
                        Text(option)
                        // Each toggle sends a new array: with [a, b] selected, unchecking a sends
                        // [b] and checking c sends [a, b, c].
                        Checkbox(
                            checked = option in selected,
                            onCheckedChange = {
                                val next = if (it) selected + option else selected - option
                                change(fieldName, JSONArray(next))
                            },
                            enabled = enabled
                        )
                    }
                }
                else -> OutlinedTextField(
                    value = value?.toString() ?: "",
                    onValueChange = { raw ->
                        // Numeric fields report a Double; unparsable text is kept as is, empty text clears the value.
                        val parsed = when (field.optString("type")) {
                            "number", "integer" -> raw.toDoubleOrNull() ?: if (raw.isEmpty()) null else raw
                            else -> raw
                        }
                        change(fieldName, parsed)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled
                )
            }
        }
    }
}
