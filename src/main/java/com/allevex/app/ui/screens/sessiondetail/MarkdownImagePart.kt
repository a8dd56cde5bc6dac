/*
 * A sealed choice between a run of commonmark nodes and a picture given by its source and
 * description.
 */
package com.allevex.app.ui.screens.sessiondetail

import org.commonmark.node.Node

sealed interface MarkdownImagePart {
    data class Words(val nodes: List<Node>) : MarkdownImagePart

    data class Picture(
        val source: String,
        val description: String,
    ) : MarkdownImagePart
}
