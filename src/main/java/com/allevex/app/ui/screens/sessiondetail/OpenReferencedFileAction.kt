/*
 * Function object that takes a file path and forwards it, with the bound scope, pending-path state
 * and pager state, to openReferencedFile.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OpenReferencedFileAction(
    private val scope: CoroutineScope,
    private val pendingOpenFilePath: MutableState<String?>,
    private val pagerState: PagerState,
) : (String) -> Unit {
    override fun invoke(path: String) {
        openReferencedFile(scope, pendingOpenFilePath, pagerState, path)
    }
}
