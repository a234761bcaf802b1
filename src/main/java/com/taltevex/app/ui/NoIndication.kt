/*
 * Supplies an indication factory that gives each interaction source its own InteractionAlphaNode
 * overlay.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.node.DelegatableNode

object NoIndication : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        InteractionAlphaNode(interactionSource)

    /**
     * Identity equality with a fixed hash makes every use of this singleton compare as the same
     * indication.
     */
    override fun hashCode(): Int = -19229

    override fun equals(other: Any?): Boolean = other === this
}
