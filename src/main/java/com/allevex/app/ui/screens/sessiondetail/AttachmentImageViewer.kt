/*
 * Shows a list of attachment previews in a full-screen dialog: a horizontal pager of zoomable
 * images above a scrolling strip of thumbnails, with a close button. The pager state is the shared
 * selection. Each page change scrolls the strip to that index and reports it through onSelected,
 * and the thumbnails receive the same pager state and coroutine scope. A local preview hands its
 * uri to Coil as is. A remote one becomes a Coil request built from the controller's request,
 * carrying a bearer Authorization header and using its cache key for both caches. Anything whose
 * media type is not an image shows its name on a plain card instead.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.SubcomposeAsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.AttachmentImageRequest
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.imageRequest
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.LocalAAColors
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X
import kotlinx.coroutines.CoroutineScope
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage

/** Coil request for an attachment, loaded with the session's token and cached under the attachment's key. */
internal fun AttachmentImageRequest.toImageRequest(context: Context): ImageRequest =
    ImageRequest.Builder(context)
        .data(url)
        .httpHeaders(NetworkHeaders.Builder().set("Authorization", "Bearer $authorizationToken").build())
        .memoryCacheKey(cacheKey)
        .diskCacheKey(cacheKey)
        .build()

/**
 * Both preview variants wrap an attachment that has a name; this picks it, so callers need not
 * branch on the variant.
 */
private val AttachmentPreview.name: String
    get() = when (this) {
        is AttachmentPreview.Local -> attachment.name
        is AttachmentPreview.Remote -> attachment.name
    }

/**
 * Only a media type starting with the lowercase prefix counts. "image/png" is an image and
 * "application/pdf" is not; "IMAGE/PNG" is not either, because the check is case-sensitive.
 */
internal val AttachmentPreview.isImage: Boolean
    get() = when (this) {
        is AttachmentPreview.Local -> attachment.mediaType
        is AttachmentPreview.Remote -> attachment.mediaType
    }.startsWith("image/")

/**
 * Composable because the remote case reads LocalContext to build the Coil request. A local
 * attachment's uri goes to Coil directly with no headers, while a remote one is fetched with the
 * controller's token and cache key.
 */
@Composable
private fun AttachmentPreview.model(sessionId: String, controller: SessionDetailController): Any = when (this) {
    is AttachmentPreview.Local -> attachment.uri
    is AttachmentPreview.Remote -> controller.imageRequest(sessionId, attachment).toImageRequest(LocalContext.current)
}

/** Full-screen viewer of a message's or the composer's attachments: a zoomable pager over a row of thumbnails. */
@Composable
fun AttachmentImages(
    items: List<AttachmentPreview>,
    initialPage: Int,
    sessionId: String,
    controller: SessionDetailController,
    snackbarHostState: SnackbarHostState,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit = {},
) {
    val colors = LocalAAColors.current
    // Fixed dark colours, independent of the app theme, so the viewer always shows white controls
    // on black.
    val palette = AttachmentPreviewPalette(
        background = Color.Black,
        actionSurface = Color.White.copy(alpha = 0.16f),
        actionContent = Color.White,
        thumbnailSurface = Color(0xFF262626),
        selectionBorder = Color.White,
        fallbackText = Color.White.copy(alpha = 0.72f),
    )
    // The page count lambda reads items.size each time, so the pager follows the list's length.
    // initialPage only applies when the state is first created, not on later recompositions.
    val pagerState = rememberPagerState(initialPage) { items.size }
    // Scroll state of the thumbnail strip, moved by the page-change effect in the content.
    val listState = rememberLazyListState()
    // Scope tied to this composition and handed to the thumbnail items, so work launched from a
    // tap is cancelled when the dialog leaves.
    val scope = rememberCoroutineScope()
    // usePlatformDefaultWidth = false lets the dialog fill the screen width, and
    // decorFitsSystemWindows = false lets the black background reach under the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        content = AttachmentImagesLambda21(palette, colors, pagerState, items, listState, sessionId, controller, scope, snackbarHostState, onSelected, onDismiss)
            as @Composable () -> Unit,
    )
}

/**
 * Body of the dialog: its content lambda is called with the composer it is handed and 0 as its
 * change flags.
 */
internal fun AttachmentImagesContent(
    palette: AttachmentPreviewPalette,
    colors: AlleVexColors,
    pagerState: PagerState,
    items: List<AttachmentPreview>,
    listState: LazyListState,
    sessionId: String,
    controller: SessionDetailController,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    val content: @Composable () -> Unit = {
        FullscreenBlackSystemBars()
        LaunchedEffect(pagerState.currentPage) {
            onSelected(pagerState.currentPage)
            // The empty check keeps the scroll from targeting an index in an empty strip. With
            // items present, the strip scrolls so the current page's thumbnail is in view.
            if (items.isNotEmpty()) listState.animateScrollToItem(pagerState.currentPage)
        }
        Column(Modifier.fillMaxSize().background(palette.background)) {
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End).padding(8.dp)) {
                Icon(Lucide.X, contentDescription = stringResource(R.string.common_close), tint = palette.actionContent)
            }
            // weight(1f) gives the pager all the height left after the close button and the strip.
            // The two 96f values become the 96 by 96 dp card size of non-image pages.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                pageContent = AttachmentImagesLambda3(items, sessionId, controller, palette, 96f, 96f) as @Composable PagerScope.(Int) -> Unit,
            )
            LazyRow(
                state = listState,
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys combine index and name, e.g. "2:photo.jpg", so two attachments with the
                // same name still get distinct keys.
                items(
                    items.size,
                    key = AttachmentPreviewItemKey({ index, item -> "$index:${(item as AttachmentPreview).name}" }, items),
                    contentType = AttachmentPreviewItemType(items),
                ) { index -> AttachmentPreviewItemContent(items, pagerState, sessionId, controller, palette, scope)(this, index) }
            }
        }
    }
    // Runs the composable lambda on the composer passed in, with 0 for its change flags.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, 0)
}

/**
 * One pager page. items[page] must exist, so page has to be below items.size. An image fills the
 * page above its name; any other type shows a thumbnailWidth by thumbnailHeight card with up to
 * three lines of the name.
 */
internal fun AttachmentPagerPage(
    items: List<AttachmentPreview>,
    sessionId: String,
    controller: SessionDetailController,
    palette: AttachmentPreviewPalette,
    thumbnailWidth: Float,
    thumbnailHeight: Float,
    pagerScope: PagerScope,
    page: Int,
    composer: Composer,
    changed: Int,
) {
    val content: @Composable () -> Unit = {
        val item = items[page]
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The name shows under the image, so a page whose image fails to load still tells what it is.
            if (item.isImage) Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                // weight(1f) leaves room below for the one-line name, and ContentScale.Fit keeps
                // the whole image visible before zooming.
                ZoomableAsyncImage(
                    model = item.model(sessionId, controller),
                    contentDescription = item.name,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentScale = ContentScale.Fit,
                )
                Text(item.name, color = palette.fallbackText, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
            } else {
                // A non-image page is a fixed-size card centred in the page, not a zoomable view.
                Box(
                    Modifier.size(thumbnailWidth.dp, thumbnailHeight.dp).clip(RoundedCornerShape(12.dp)).background(palette.thumbnailSurface),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(item.name, color = palette.fallbackText, fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, 0)
}

/**
 * A 56 dp square in the strip. The selected one gets a 2 dp border and the others a zero-width
 * transparent one, so shape and size match either way. Images are cropped to fill the square;
 * other files show two lines of their name.
 */
@Composable
internal fun PreviewThumbnail(
    item: AttachmentPreview,
    isSelected: Boolean,
    sessionId: String,
    controller: SessionDetailController,
    palette: AttachmentPreviewPalette,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        Modifier.size(56.dp).clip(shape).background(palette.thumbnailSurface)
            .border(if (isSelected) 2.dp else 0.dp, if (isSelected) palette.selectionBorder else Color.Transparent, shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (item.isImage) {
            // SubcomposeAsyncImage lets the loading and success slots be composables of their own,
            // taken here from ComposableSingletons$AttachmentImagesKt.
            SubcomposeAsyncImage(
                model = item.model(sessionId, controller),
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize(),
                loading = `ComposableSingletons$AttachmentImagesKt`.`lambda$215742190`,
                success = `ComposableSingletons$AttachmentImagesKt`.`lambda$-352563631`,
                contentScale = ContentScale.Crop,
            )
        } else {
            Text(item.name, color = palette.fallbackText, fontSize = 10.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(4.dp))
        }
    }
}

/**
 * A translucent white box with a small spinner centred in it, sized by the caller's modifier.
 */
@Composable
internal fun ImageLoadingPlaceholder(modifier: Modifier) {
    Box(modifier.background(Color.White.copy(alpha = 0.08f)), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    }
}
