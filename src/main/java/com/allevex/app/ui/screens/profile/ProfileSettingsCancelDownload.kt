/*
 * Returns a lambda that calls cancelDownload on the given update view model each time it is
 * invoked.
 */
package com.allevex.app.ui.screens.profile

import com.allevex.app.feature.update.AppUpdateViewModel

internal fun ProfileSettingsCancelDownload(
    updateViewModel: AppUpdateViewModel,
): () -> Unit = {
    updateViewModel.cancelDownload()
}
