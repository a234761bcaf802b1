package com.taltevex.app.data

/** Account filter choice; [label] is null for [All]. */
enum class HubAccount(val label: String?) {
    /**
     * Labels are unique lowercase strings; All alone has none to match.
     */
    All(null),
    Mine("mine"),
    Shared("shared"),
    Hub("hub"),
}
