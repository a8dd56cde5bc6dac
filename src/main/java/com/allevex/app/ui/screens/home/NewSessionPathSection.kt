/*
 * Renders a directory picker: a header with an optional back pill, a bar showing the current path
 * with up, select or collapse controls, and a lazy list of subdirectories beneath it.
 * ChoosePathSection holds the only local state, an isExpanded flag, and passes derived enable
 * flags and callbacks down to CurrentDirectoryBar and PathRow. All navigation goes through caller
 * callbacks (onParent, onOpenEntry, onSelectCurrent). This code only redraws from the currentPath,
 * entries, isLoading and error it is handed. Choosing the current directory collapses the list,
 * and moving up or into an entry opens it again.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.allevex.app.R
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.ui.designsystem.BackGlyph
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.UpGlyph
import com.allevex.app.ui.designsystem.noRippleClickable
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Folder
import com.composables.icons.lucide.Lucide

/**
 * Shows one directory level at a time. After an up or open action it waits for the caller to pass
 * a new currentPath, parentPath and entries. The list area takes the leftover height of this
 * Column through weight, so how tall the list gets depends on the height the caller's modifier
 * gives the section.
 */
@Composable
internal fun ChoosePathSection(
    currentPath: String,
    currentPathLabel: String,
    parentPath: String?,
    entries: List<NewSessionPathEntry>,
    isLoading: Boolean,
    error: String?,
    isActive: Boolean,
    canSelect: Boolean,
    modifier: Modifier,
    onBack: (() -> Unit)?,
    onParent: () -> Unit,
    onSelectCurrent: (() -> Unit)? = null,
    onOpenEntry: (NewSessionPathEntry) -> Unit,
    title: String? = null,
    selectionEnabled: Boolean = true,
    onRetry: (() -> Unit)? = null,
    collapsible: Boolean = false,
    currentBlockBorderColor: Color? = null,
) {
    // Starts expanded and survives configuration changes through rememberSaveable. It is not keyed
    // on currentPath, so a collapsed state carries over when the path changes. For that reason
    // every navigation handler below sets it back to true.
    var isExpanded by rememberSaveable { mutableStateOf(true) }
    // The scroll state is not reset when the directory changes. Items are told apart only by their
    // path keys.
    val directoryListState = rememberLazyListState()
    val haptics = LocalHapticFeedback.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The height is fixed at 32dp. SpaceBetween pushes the back pill to the far end from the
        // title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null title falls back to the default string resource.
            Text(
                text = title ?: stringResource(R.string.new_session_choose_path),
                color = LocalAAColors.current.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 21.sp,
            )
            // The pill appears only when onBack is supplied. It is disabled, not hidden, when
            // selectionEnabled is false.
            if (onBack != null) {
                SmallPill(
                    selected = isActive,
                    onClick = onBack,
                    enabled = selectionEnabled,
                ) {
                    BackGlyph(if (isActive) Color(0xFFA1A1AA) else Color(0xFF555555))
                    Text(
                        text = stringResource(R.string.common_back),
                        color = if (isActive) Color(0xFFA1A1AA) else Color(0xFF555555),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                    )
                }
            }
        }
        // Both flags are worked out here, not in the bar. Going up needs a parent, enabled
        // selection and no load in progress. Selecting also needs error == null. For example,
        // canSelect=true, selectionEnabled=true, isLoading=false and error="denied" still gives a
        // disabled check button.
        CurrentDirectoryBar(
            path = currentPathLabel,
            isActive = isActive,
            borderColor = currentBlockBorderColor,
            canGoUp = parentPath != null && selectionEnabled && !isLoading,
            canSelect = canSelect && selectionEnabled && !isLoading && error == null,
            onUp = {
                isExpanded = true
                onParent()
            },
            onSelect = onSelectCurrent?.let {
                {
                    // The caller's handler runs before the list collapses and the haptic fires. If
                    // it throws, the section stays expanded.
                    it()
                    isExpanded = false
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                }
            },
            selectionEnabled = selectionEnabled,
            isExpanded = isExpanded,
            onToggle = if (collapsible) {
                {
                    // Exists only when collapsible is true. Each tap flips the expansion, so the
                    // chevron is the only way to collapse or reopen in that mode.
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    isExpanded = !isExpanded
                }
            } else {
                null
            },
            onBarClick = if (!collapsible && !isExpanded) {
                {
                    // Exists only in non-collapsible mode while collapsed, which in practice means
                    // after a selection. Tapping anywhere on the bar then reopens the list. Once
                    // expanded, the bar stops being clickable.
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    isExpanded = true
                }
            } else {
                null
            },
        )

        // Loading and error states force the list area open even when collapsed, so their messages
        // are never hidden behind a collapsed bar.
        if (isExpanded || isLoading || error != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = directoryListState,
                ) {
                    // Exactly one branch is shown, and loading wins over error. With
                    // isLoading=true and error="x", only the loading message appears.
                    when {
                        isLoading -> {
                            item {
                                PathMessage(stringResource(R.string.new_session_loading_directory), isActive)
                            }
                        }
                        error != null -> {
                            item {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    PathMessage(error, isActive)
                                    // The retry link shows only if onRetry is given. Its click is
                                    // disabled while selectionEnabled is false.
                                    if (onRetry != null) {
                                        Text(
                                            text = stringResource(R.string.common_retry),
                                            modifier = Modifier
                                                .clickable(enabled = selectionEnabled, onClick = onRetry)
                                                .padding(vertical = 12.dp),
                                            color = LocalAAColors.current.inkSoft,
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            // The ".." row's key is made from currentPath plus "/..", which keeps
                            // it apart from entry keys unless an entry's path equals that exact
                            // string. Tapping it does the same thing as the bar's up button.
                            if (parentPath != null) {
                                item(key = currentPath + "/..") {
                                    PathRow(
                                        label = "..",
                                        icon = Lucide.Folder,
                                        isActive = isActive,
                                        enabled = selectionEnabled,
                                        onClick = {
                                            isExpanded = true
                                            onParent()
                                        },
                                    )
                                }
                            }
                            // The empty message is shown below any ".." row, so the user can still
                            // go up from an empty directory.
                            if (entries.isEmpty()) {
                                item {
                                    PathMessage(stringResource(R.string.new_session_empty_directory), isActive)
                                }
                            }
                            // Each entry's path is its item key. LazyColumn needs keys to be
                            // unique, so every entry must have a distinct path. The click reads
                            // entries[index] from the list captured at composition.
                            items(
                                count = entries.size,
                                key = { entries[it].path },
                            ) { index ->
                                PathRow(
                                    label = entries[index].name,
                                    icon = Lucide.Folder,
                                    isActive = isActive,
                                    enabled = selectionEnabled,
                                    onClick = {
                                        isExpanded = true
                                        onOpenEntry(entries[index])
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 56dp rounded bar holding the current path. It shows at most one trailing action, and the
 * collapse chevron takes priority over the check button. The up button can appear next to either
 * one.
 */
@Composable
private fun CurrentDirectoryBar(
    path: String,
    isActive: Boolean,
    borderColor: Color?,
    canGoUp: Boolean,
    canSelect: Boolean,
    onUp: () -> Unit,
    onSelect: (() -> Unit)?,
    selectionEnabled: Boolean,
    isExpanded: Boolean,
    onToggle: (() -> Unit)?,
    onBarClick: (() -> Unit)?,
) {
    // An explicit borderColor overrides the default border for both active and inactive states.
    val effectiveBorderColor = borderColor ?: if (isActive) Color(0xFF27272A) else Color(0xFFE8E8E8)
    // Clip comes before background so the fill stays inside the rounded corners. The click
    // modifier comes before padding, so the padded edges are tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(if (isActive) LocalAAColors.current.raisedSurface else Color(0xFFF7F7F7))
            .border(
                width = 1.dp,
                color = effectiveBorderColor,
                shape = RoundedCornerShape(18.dp),
            )
            .then(if (onBarClick != null) Modifier.noRippleClickable(selectionEnabled, onBarClick) else Modifier)
            .padding(start = 13.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.Folder,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isActive) Color(0xFFA1A1AA) else Color(0xFF555555),
        )
        // A middle ellipsis with softWrap off keeps both the start and the last segment of a long
        // path visible on a single line.
        Text(
            text = path,
            modifier = Modifier.weight(1f),
            color = LocalAAColors.current.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 20.sp,
            overflow = TextOverflow.MiddleEllipsis,
            softWrap = false,
            maxLines = 1,
        )
        // There is no separate enabled check here because canGoUp already includes
        // selectionEnabled and the loading state. While those block it, the button is removed
        // instead of greyed out.
        if (canGoUp) {
            CircleMiniButton(
                selected = isActive,
                onClick = onUp,
            ) {
                UpGlyph(muted = false)
            }
        }
        when {
            // In collapsible mode this branch always wins, so onSelect cannot be reached from the
            // bar even when the caller supplies it.
            onToggle != null -> {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .noRippleClickable(selectionEnabled, onToggle),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (isExpanded) Lucide.ChevronDown else Lucide.ChevronRight,
                        contentDescription = stringResource(
                            if (isExpanded) R.string.new_session_collapse_directory else R.string.new_session_expand_directory
                        ),
                        modifier = Modifier.size(20.dp),
                        tint = LocalAAColors.current.inkSoft,
                    )
                }
            }
            // The check button stays visible when canSelect is false. It is only disabled and
            // dimmed.
            onSelect != null -> {
                CircleMiniButton(
                    selected = isActive,
                    enabled = canSelect,
                    onClick = onSelect,
                ) {
                    Icon(
                        imageVector = Lucide.Check,
                        contentDescription = stringResource(R.string.common_done),
                        modifier = Modifier.size(22.dp),
                        tint = when {
                            // The disabled check comes first, so it overrides the active tint.
                            !canSelect -> if (isActive) Color(0xFF52525B) else Color(0xFFBDBDBD)
                            isActive -> Color(0xFFA1A1AA)
                            else -> Color(0xFF555555)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one 58dp list row: a leading icon, a label cut off at the end with an ellipsis, and a
 * trailing chevron. When enabled is false the click does nothing, but the row looks the same.
 */
@Composable
private fun PathRow(
    label: String,
    icon: ImageVector,
    isActive: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .clip(RoundedCornerShape(12.dp))
            .noRippleClickable(enabled, onClick)
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isActive) Color(0xFFA1A1AA) else Color(0xFF777777),
        )
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = LocalAAColors.current.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Icon(
            imageVector = Lucide.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isActive) Color(0xFF71717A) else Color(0xFFA8A6A0),
        )
    }
}

/**
 * Draws the loading, empty and error text inside the list. The 18dp top padding separates it from
 * the rows above.
 */
@Composable
internal fun PathMessage(
    message: String,
    isActive: Boolean,
) {
    Text(
        text = message,
        modifier = Modifier.padding(start = 4.dp, top = 18.dp),
        color = if (isActive) Color(0xFFA1A1AA) else Color(0xFF777777),
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
