/*
 * Runs the native camera access check as a suspend function; the scope argument is never used.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

/** 摄像头权限：状态为 0 时申请一次；为 3 时返回 true；其余（含读取失败）返回 false。 */
internal class CameraAccessChecker : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // A failed status read becomes 2, which falls through to false.
        val status = runCatching { MacCameraNative.access() }
            .getOrElse { 2 }
        return when (status) {
            0 ->
                runCatching { MacCameraNative.request() }.getOrDefault(false)
            3 -> true
            else -> false
        }
    }
}
