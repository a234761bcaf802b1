package com.taltevex.app.ui

import com.taltevex.app.data.DownloadableModel

/**
 * One model choice: its id, title, detail line, the optional downloadable
 * plugin behind it and whether it is the recommended one.
 */
internal data class ModelOption(
    val id: String,
    val title: String,
    val detail: String,
    val plugin: DownloadableModel? = null,
    val recommended: Boolean = false,
) {
    /**
     * This returns false both when there is no plugin and when the plugin is not installed.
     */
    fun isPluginInstalled(): Boolean = plugin?.paid ?: false
}
