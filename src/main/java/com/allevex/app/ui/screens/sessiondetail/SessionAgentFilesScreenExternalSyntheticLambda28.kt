/*
 * Captures thirteen values, with directory and fourthText allowed to be null, and when called with
 * a Composer and an Int passes them plus those two to sessionAgentFilesScreenLambda28, returning
 * its result.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composer
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.FilesDirectory

// Lambda that forwards to sessionAgentFilesScreenLambda28 with all captured values.
class SessionAgentFilesScreenExternalSyntheticLambda28(
    val firstText: String,
    val secondText: String,
    val directory: FilesDirectory?,
    val flag: Boolean,
    val thirdText: String,
    val fourthText: String?,
    val secondFlag: Boolean,
    val firstCallback: (String) -> Unit,
    val action: () -> Unit,
    val secondCallback: (FileEntry) -> Unit,
    val thirdCallback: (String) -> Unit,
    val firstNumber: Int,
    val secondNumber: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Both arguments arrive untyped, so composer must be a Composer and changed a non-null Int, or
     * a cast throws before any forwarding happens.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // firstNumber and secondNumber pass through unchanged, ahead of the composer and changed
        // arguments.
        return sessionAgentFilesScreenLambda28(
            firstText,
            secondText,
            directory,
            flag,
            thirdText,
            fourthText,
            secondFlag,
            firstCallback,
            action,
            secondCallback,
            thirdCallback,
            firstNumber,
            secondNumber,
            composer as Composer,
            changed as Int
        )
    }
}
