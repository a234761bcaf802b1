package com.taltevex.app

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.ProjectFileKind
import com.taltevex.app.di.startApp
import com.taltevex.app.ui.App
import com.taltevex.app.ui.DetachedEditors
import com.taltevex.app.ui.editorTabs
import com.taltevex.app.ui.edit.LocalTabsState
import org.koin.core.context.GlobalContext
import com.taltevex.app.ui.TaltevexTheme
import okio.Path.Companion.toPath
import java.nio.file.Paths

/**
 * The program's start: the platform and its data folder, diagnostics, the single-instance lock
 * (a second start hands its project files to the first and ends), the native libraries, the
 * services, then the main window.
 */
fun main(args: Array<String>) {
    val platform = DesktopPlatform()
    val dataDir = Paths.get(platform.getBasePath().toString())
    Diagnostics.initialize(dataDir)
    val lock = SingleInstanceLock.acquire(
        dataDir,
        args = args.toList(),
        // The native library is not loaded yet in a second start.
        onActivationAccepted = { pid -> runCatching { NativeEngine.nativeAllowForeground(pid) } },
    ) ?: return
    runCatching { DesktopPlatform.loadNativeAudio() }.onFailure { platform.logError("native.audio", it) }
    runCatching { DesktopPlatform.loadVideoLibs() }.onFailure { platform.logError("native.video", it) }
    val container = startApp(platform)
    container.start()
    container.updateChecker.startPeriodicCheck()
    args.filter { ProjectFileKind.hasKnownExtension(it) }.forEach { platform.openFileRequests().trySend(it.toPath()) }
    application {
        val tabs = remember { editorTabs(GlobalContext.get()) }
        val state = rememberWindowState(size = DpSize(DeviceSize.Desktop.width.dp, DeviceSize.Desktop.height.dp))
        Window(
            onCloseRequest = { tabs.requestCloseAll { lock.close(); exitApplication() } },
            state = state,
            title = devTitle("Taltevex", platform.isDevMode()),
        ) {
            DisposableEffect(window) {
                lock.setOnActivate { WindowFocus.bringToFront(window) }
                lock.setListener { paths -> paths.forEach { platform.openFileRequests().trySend(it.toPath()) } }
                val reopen = WindowFocus.listenForReopen { WindowFocus.bringToFront(window) }
                onDispose {
                    reopen.close()
                    lock.setOnActivate(null)
                    lock.setListener(null)
                }
            }
            CompositionLocalProvider(LocalTabsState provides tabs) { TaltevexTheme { App(container) } }
        }
        DetachedEditors(tabs)
    }
    lock.close()
}
