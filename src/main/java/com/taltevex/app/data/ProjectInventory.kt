package com.taltevex.app.data

import kotlinx.serialization.Serializable

/**
 * Inventory of a project package: a digest for each listed file.
 */
@Serializable
data class ProjectInventory(
    val version: Int,
    val files: Map<String, ProjectFileDigest>,
)
