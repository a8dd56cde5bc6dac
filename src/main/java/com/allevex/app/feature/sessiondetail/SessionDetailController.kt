package com.allevex.app.feature.sessiondetail

/**
 * Size of the first timeline fetch, kept separate from the page size used for later loads.
 */
private const val INITIAL_TIMELINE_LIMIT: Int = 100

private const val TIMELINE_PAGE_LIMIT: Int = 100
