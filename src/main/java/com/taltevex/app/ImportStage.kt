/*
 * Import stages, each with a display label and a flag for whether cancelling is allowed.
 */
package com.taltevex.app

enum class ImportStage(val label: String, val cancellable: Boolean) {
    Preparing("Preparing audio…", cancellable = true),
    Separating("Separating vocals", cancellable = true),
    Cancelling("Cancelling…", cancellable = false),
    Finishing("Finishing import…", cancellable = false),
    ;

    /**
     * Returns the cancellable flag unchanged, so Preparing and Separating give true.
     */
    val isCancellable: Boolean get() = cancellable

    /** Preparing and separating report progress; cancelling and finishing don't. */
    val tracksProgress: Boolean get() = this == Preparing || this == Separating
}
