package com.taltevex.app.ui.share

import kotlinx.serialization.Serializable

/**
 * The kind of image a share cover is made from.
 */
@Serializable
public enum class CoverKind {
    /**
     * The serialized form is the constant name, so renaming a constant changes the stored value.
     */
    TitleCard,

    ThisFrame,

    BestMoment,
}
