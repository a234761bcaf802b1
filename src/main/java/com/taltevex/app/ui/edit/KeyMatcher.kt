/*
 * Gives a key event to the piano key state first, and falls back to handleKeyEvent only when
 * neither the model nor the caller is blocked and no drag is running.
 */
package com.taltevex.app.ui.edit

internal class KeyMatcher(
    private val keyState: PianoKeyState,
    private val blocked: Boolean,
    private val model: EditorState
) : Function1<Any, Boolean> {
    fun matches(event: Any): Boolean {
        return if (keyState.handleKey(event, blocked)) {
            true
        } else if (!model.isBlocked && model.dragState == null && !blocked) {
            handleKeyEvent(model as EditorHost, event)
        } else {
            false
        }
    }

    /**
     * Unwraps the Compose event to its native event, which PianoKeyState wraps again.
     */
    override fun invoke(p1: Any): Boolean {
        return matches((p1 as androidx.compose.ui.input.key.KeyEvent).nativeKeyEvent)
    }
}
