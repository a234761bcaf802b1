/*
 * Draws a translucent overlay over its content whose opacity follows press and hover state from an
 * interaction source. On attach, a coroutine collects interactions, updates both flags, picks a
 * target alpha and animates toward it, redrawing on each animation frame. The draw pass reads the
 * current animated value.
 */
package com.taltevex.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.launch

internal class InteractionAlphaNode(private val interactionSource: InteractionSource) :
    DelegatingNode(), DrawModifierNode, CompositionLocalConsumerModifierNode {

    private var pressed = false
    private var hovered = false
    private val alpha = Animatable(0f)

    override fun onAttach() {
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> pressed = true
                    is PressInteraction.Release, is PressInteraction.Cancel -> pressed = false
                    is HoverInteraction.Enter -> hovered = true
                    is HoverInteraction.Exit -> hovered = false
                }
                // Press outranks hover: pressed while hovered gives 0.16, hover alone 0.08,
                // neither 0.
                val target = when {
                    pressed -> 0.16f
                    hovered -> 0.08f
                    else -> 0f
                }
                // A child coroutine lets collection keep going while animating; a newer animateTo
                // on the same Animatable cancels the one in flight.
                launch {
                    // Brightening takes 90 ms and fading takes 220 ms, so a release from 0.16 to 0
                    // fades over 220 ms.
                    alpha.animateTo(target, tween(if (target > alpha.value) 90 else 220)) {
                        invalidateDraw()
                    }
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        val value = alpha.value
        // Skips the rect entirely at zero alpha, the resting state.
        if (value > 0f) {
            drawRect(color = currentValueOf(LocalAppColors).overlay.copy(alpha = value))
        }
    }
}
