/*
 * Holds seventeen captured values for one file entry, its TextFile and File, search state and
 * callbacks. When called with a Composer and an Int, it forwards everything to
 * sessionAgentFilesScreenLambda59 and returns its result. Nothing is computed or checked here
 * beyond the two casts.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.TextFile
import java.io.File

// Lambda that forwards to sessionAgentFilesScreenLambda59 with all captured values.
class SessionAgentFilesScreenExternalSyntheticLambda59(
    val entry: FileEntry,
    val textFile: TextFile,
    val file: File,
    val flag: Boolean,
    val firstText: String,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val secondText: String,
    val searchResult: SoraFileSearchResult,
    val searchController: SoraFileSearchController?,
    val action: () -> Unit,
    val firstCallback: (String) -> Unit,
    val secondCallback: (String) -> Unit,
    val modifier: Modifier,
    val firstNumber: Int,
    val secondNumber: Int,
    val thirdNumber: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * composer must be a Composer and changed a non-null Int; otherwise the cast throws.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // searchController may be null and is passed as it is. The three trailing numbers keep
        // their constructor order, ahead of composer and changed.
        return sessionAgentFilesScreenLambda59(
            entry,
            textFile,
            file,
            flag,
            firstText,
            secondFlag,
            thirdFlag,
            secondText,
            searchResult,
            searchController,
            action,
            firstCallback,
            secondCallback,
            modifier,
            firstNumber,
            secondNumber,
            thirdNumber,
            composer as Composer,
            changed as Int
        )
    }
}
