/*
 * Pairs an optional model with a ready flag; selected returns item.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.DownloadableModel

class ItemHolder(
    val item: DownloadableModel?,
    val ready: Boolean,
) {
    val selected: DownloadableModel? get() = item
}
