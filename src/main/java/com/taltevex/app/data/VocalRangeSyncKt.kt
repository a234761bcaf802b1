package com.taltevex.app.data

import com.taltevex.app.music.VocalRange

private fun StageLayoutStore.observeLayout() = layout

internal suspend fun ApiClient.pushRangeInternal(range: VocalRange): Boolean = try {
    saveVocalRange(range)
    true
} catch (e: ApiException) {
    if (e.statusCode == 400) false else throw e  // a 400 is reported as false, anything else propagates
}

/**
 * Pushes any unsent local range first and returns once it is accepted. Otherwise it pulls the
 * server range, which replaces a differing local one unless a local edit was queued meanwhile.
 */
suspend fun syncVocalRange(client: ApiClient, store: StageLayoutStore, voiceId: String) {
    store.renameGuestRange(voiceId)

    // Set when a pending push was rejected; no backfill is attempted afterwards
    var pushRejected = false

    // --- Push pending local range first ---
    store.observeLayout().value.vocalRanges[voiceId]?.let { local ->
        if (voiceId in store.observeLayout().value.unsentRanges) {
            val success = client.pushRangeInternal(local)
            // Marked sent even when rejected, so a rejected range is not pushed again on the next
            // sync.
            store.markRangeSent(voiceId, local)
            if (success) return
            pushRejected = true
        }
    }

    // --- Pull latest from server ---
    val remote = client.getVocalRange()
    val current = store.observeLayout().value
    // Re-read after the network call, because an edit made while it ran must not be overwritten.
    if (voiceId in current.unsentRanges) return   // local range is still unsent; leave it
    val localAfterPush = current.vocalRanges[voiceId]

    if (remote != null) {
        if (remote != localAfterPush) store.assignRange(voiceId, remote)
    } else if (localAfterPush != null && !pushRejected) {
        client.pushRangeInternal(localAfterPush)   // server has none; backfill the local range
    }
}
