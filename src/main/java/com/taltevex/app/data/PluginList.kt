package com.taltevex.app.data

import kotlinx.serialization.Serializable

/** Catalogue of plugins available for download. */
@Serializable
internal class PluginList(val plugins: List<PluginInfo> = emptyList())
