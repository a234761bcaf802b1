/*
 * Shows a banner for each non-null storage warning, with an action opening the server's published
 * page.
 */
package com.taltevex.app

class StorageWarningCollector(private val app: AppContainer) : suspend (String?) -> Unit {

    override suspend fun invoke(warning: String?) {
        if (warning != null) {
            app.listener().onEvent(
                BannerMessage(
                    "$warning Your recording is kept on this device.",
                    "Manage storage",
                    true,
                ) {
                    // Reads the server when clicked and trims trailing slashes, so one slash
                    // precedes published.
                    app.openUrl()(
                        app.sessionHolder().state.value.server.trimEnd('/') +
                            "/published",
                    )
                },
            )
        }
    }
}
