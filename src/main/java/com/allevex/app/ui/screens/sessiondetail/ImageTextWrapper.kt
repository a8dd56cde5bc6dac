/*
 * A commonmark custom node that carries a style node alongside a list of content nodes.
 */
package com.allevex.app.ui.screens.sessiondetail

import org.commonmark.node.CustomNode
import org.commonmark.node.Node

class ImageTextWrapper(
    val styleNode: Node,
    val content: List<Node>,
) : CustomNode()
