/*
 * Holds eighteen captured values for one file entry, its TextFile and File, search state, two
 * actions and two callbacks. On a two-argument call, it forwards them with a Composer and an Int
 * to sessionAgentFilesScreenLambda74 and returns its result.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composer
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.TextFile
import java.io.File

// Lambda that forwards to sessionAgentFilesScreenLambda74 with all captured values.
class SessionAgentFilesScreenExternalSyntheticLambda74(
    val firstText: String,
    val secondText: String,
    val entry: FileEntry,
    val textFile: TextFile,
    val file: File,
    val flag: Boolean,
    val thirdText: String,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val fourthText: String,
    val searchResult: SoraFileSearchResult,
    val searchController: SoraFileSearchController?,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val firstCallback: (String) -> Unit,
    val secondCallback: (String) -> Unit,
    val firstNumber: Int,
    val secondNumber: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Casting changed to Int fails on null or any other type, as does casting composer to anything
     * but a Composer.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The arguments mirror constructor order exactly. firstAction and secondAction are both ()
        // -> Unit, and both callbacks are (String) -> Unit, so swapping a pair would still compile
        // but call the wrong one.
        return sessionAgentFilesScreenLambda74(
            firstText,
            secondText,
            entry,
            textFile,
            file,
            flag,
            thirdText,
            secondFlag,
            thirdFlag,
            fourthText,
            searchResult,
            searchController,
            firstAction,
            secondAction,
            firstCallback,
            secondCallback,
            firstNumber,
            secondNumber,
            composer as Composer,
            changed as Int
        )
    }
}
