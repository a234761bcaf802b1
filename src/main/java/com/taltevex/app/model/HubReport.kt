/*
 * Serializable report record with title, reason, evidence and status; events default to an empty
 * list and canAppeal to false.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class HubReport(
    val id: String,
    val title: String,
    val reason: String,
    val evidence: String,
    val status: String,
    val events: List<HubEvent> = emptyList(),
    val canAppeal: Boolean = false,
) {
    companion object
}
