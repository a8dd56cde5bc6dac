/*
 * Stores twelve captured values, four of them callbacks, and when invoked with a LazyListScope
 * passes all of them plus that scope to sessionAgentFilesScreenLambda27. The callbacks are not
 * called here; whether and when they run is up to the target function.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListScope
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.FilesDirectory

// Lambda that forwards to sessionAgentFilesScreenLambda27 with all captured values.
class SessionAgentFilesScreenExternalSyntheticLambda27(
    val flag: Boolean,
    val directory: FilesDirectory,
    val firstText: String,
    val secondText: String,
    val secondFlag: Boolean,
    val thirdText: String,
    val fourthText: String,
    val fifthText: String,
    val firstCallback: (String) -> Unit,
    val action: () -> Unit,
    val secondCallback: (FileEntry) -> Unit,
    val thirdCallback: (String) -> Unit
) : Function1<Any?, Any?> {

    /**
     * The argument must be a LazyListScope; anything else, including null, makes the cast throw.
     */
    override fun invoke(listScope: Any?): Any? {
        return sessionAgentFilesScreenLambda27(
            flag,
            directory,
            firstText,
            secondText,
            secondFlag,
            thirdText,
            fourthText,
            fifthText,
            firstCallback,
            action,
            secondCallback,
            thirdCallback,
            listScope as LazyListScope
        )
    }
}
