package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

/**
 * Открывает камеру; при любой ошибке возвращает 0.
 */
internal class OpenCameraTask : suspend (CoroutineScope) -> Long {
    /**
     * Any thrown error, including a failed native open, becomes 0, so callers must treat 0 as
     * failure.
     */
    override suspend fun invoke(scope: CoroutineScope): Long =
        runCatching { MacCameraNative.open() }.getOrDefault(0L)
}
