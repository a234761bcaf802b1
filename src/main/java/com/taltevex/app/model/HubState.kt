/*
 * Serializable state holding published and blocked flags, both false unless set, plus a
 * termsVersion string.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class HubState(
    val published: Boolean = false,
    val blocked: Boolean = false,
    val termsVersion: String = "",
) {
    companion object
}
