package com.taltevex.app.ui

import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.DeviceChoiceStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens this window's audio engine on demand and releases it again, coordinated through
 * the action queue.
 */
class AudioEngineSource(
    private val settings: DeviceChoiceStore,
    actionQueue: ActionQueue?,
) {
    // Tells the queue whether an engine is held and playing, and pauses it on request.
    private val session = actionQueue?.add(
        { engine != null },
        { engine?.playing ?: false },
        { engine?.pause() },
    )

    private var engine: NativeEngine? = null

    /** The engine this window currently holds, or null when it holds none. */
    fun current(): NativeEngine? = engine

    /** Returns the held engine or opens one. Throws when the action queue refuses. */
    suspend fun open(): NativeEngine {
        engine?.let { return it }
        val tab = session
        if (tab != null && !tab.runExclusive()) {
            error("Finish recording or calibration in the other window first.")
        }
        settings.pending.value = true
        // Runs to the end even if the caller is cancelled, so an opened engine is always either
        // stored or closed, never left running.
        return withContext(NonCancellable) {
            val opened = try {
                withContext(Dispatchers.Default) {
                    val neb = NativeEngine(48000)
                    val choice = settings.choiceFlow.value
                    neb.setOutputDevice(choice.output?.id)
                    neb.setInputDevice(choice.input?.id)
                    neb.setVoiceReverb(0f)
                    neb.start()
                    neb
                }
            } catch (closed: Throwable) {
                // Another open may have stored an engine meanwhile; the pending flag then stays
                // set.
                if (engine == null) settings.pending.value = false
                throw closed
            }
            val held = engine
            // close() may have run while the engine was starting; storing it then would leave an
            // engine nothing releases.
            if (!closing && held == null) {
                settings.applyTo(opened)
                engine = opened
                return@withContext opened
            }
            // Closing, or another engine was stored meanwhile: drop the one just opened.
            withContext(Dispatchers.Default) { opened.close() }
            // Hands back the engine stored by the other open instead of failing.
            held ?: run {
                settings.pending.value = false
                throw CancellationException("Closed while it opened")
            }
        }
    }

    private var closing = false

    /** Releases the held engine and leaves the action queue. */
    fun close() {
        // Set first so an open still in progress drops its engine.
        closing = true
        val tab = engine
        if (tab == null) {
            session?.remove()
            return
        }
        engine = null
        settings.pending.value = false
        // Runs off the caller. The queue is left only after the engine is closed.
        MainScope().launch {
            withContext(Dispatchers.Default) {
                tab.pause()
                tab.micStop()
            }
            // Short pause between stopping and closing the engine.
            delay(600)
            withContext(Dispatchers.Default) { tab.close() }
            session?.remove()
        }
    }
}
