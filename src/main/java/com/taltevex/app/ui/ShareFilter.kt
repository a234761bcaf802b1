package com.taltevex.app.ui

import com.taltevex.app.data.HubAccount

/**
 * Local has no source account; the other three map one-to-one to a HubAccount.
 */
enum class ShareFilter(val label: String, val source: HubAccount?) {
    Local("Local", null), Published("Published", HubAccount.Mine), Shared("Shared with you", HubAccount.Shared), Hub("Hub", HubAccount.Hub)
}
