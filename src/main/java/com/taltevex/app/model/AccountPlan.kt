package com.taltevex.app.model

import kotlinx.serialization.Serializable

/** Guncel abonelik durumu + bulut depolama kullanimi. */
@Serializable
data class AccountPlan(
    val tier: String = "free",
    val trialEndsAt: String? = null,
    val localPro: Boolean = false,
    val localProUntil: String? = null,
    val trialUnlimited: Boolean = false,
    val plan: String? = null,
    val pro: Boolean = false,
    val activeUntil: String? = null,
    val storage: CloudStorage = CloudStorage(),
    val published: Int = 0,
)
