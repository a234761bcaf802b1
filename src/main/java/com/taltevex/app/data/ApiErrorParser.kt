package com.taltevex.app.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.util.Locale

/**
 * Converts an API error response body into a typed [ApiException].
 */
fun toApiException(status: Int, body: String, fallback: String = "Server error $status"): ApiException {
    val root = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
    val error = root?.get("error") as? JsonObject
    // `code` may also ride on `error.code` — check both, like
    // `message` and `error` below.
    val code = extractText(root?.get("code")) ?: extractText(error?.get("code"))
    // `error` may be a flat string OR an object carrying nested code/message.
    val body2 =
        extractText(root?.get("error"))
            ?: extractText(error?.get("message"))
            ?: extractText(root?.get("message"))

    // Error codes that mean "the feature exists but is not live for you
    // right now" — when paired with HTTP 403 the message becomes
    // "Coming soon" instead of the raw server wording.
    val FEATURE_UNAVAILABLE_CODES =
        setOf("feature_disabled", "feature_unavailable", "temporarily_unavailable")
    // Codes are compared lowercased in the root locale, so "Feature_Disabled" matches too.
    val codeMatchesFeature = code?.lowercase(Locale.ROOT) in FEATURE_UNAVAILABLE_CODES

    // Codes that must surface even when they ride on HTTP 403, so they are
    // never masked behind "Coming soon".
    val PERMISSION_REQUIRED_CODES =
        setOf(
            "pro_required", "encrypted_model_required", "account_blocked",
            "admin_reauth", "email_signup_closed", "permission_denied",
        )
    val codeIsPermission = code?.lowercase(Locale.ROOT) in PERMISSION_REQUIRED_CODES

    // Generic 403 placeholders do not identify a feature gate on their own.
    val messageIsPlaceholder =
        body2 == null ||
            Regex("""(?:forbidden|(?:server )?error\s*403|403(?: forbidden)?)\.?""", RegexOption.IGNORE_CASE)
                .matches(body2)
    // A 403 is shown as "Coming soon" when its code names a feature gate, or when the message says
    // nothing and the code is not a permission code.
    val looksLikeComingSoon =
        status == 403 &&
            (codeMatchesFeature || (!codeIsPermission && messageIsPlaceholder))

    val message =
        if (looksLikeComingSoon) "Coming soon" else (body2 ?: fallback)
    return ApiException(
        statusCode = status,
        message = message,
        errorCode = code,
        temporarilyUnavailable = looksLikeComingSoon,
    )
}

/**
 * Only non-blank JSON strings count, trimmed; numbers, booleans, null and objects give null.
 */
private fun extractText(element: JsonElement?): String? {
    val primitive = element as? JsonPrimitive ?: return null
    if (!primitive.isString) return null
    val trimmed = primitive.contentOrNull?.trim() ?: return null
    return trimmed.ifEmpty { null }
}

/** The parser under the name and parameter names its callers use. */
object ApiErrorParser {
    fun toApiException(statusCode: Int, body: String, defaultMessage: String = "Server error $statusCode"): ApiException =
        com.taltevex.app.data.toApiException(statusCode, body, defaultMessage)
}
