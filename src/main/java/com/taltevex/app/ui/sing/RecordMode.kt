package com.taltevex.app.ui.sing

/** The record mode is the singing input type: voice alone or video. */
typealias RecordMode = SingInputType

/** The video look is the shape kind of the camera window. */
typealias VideoLook = ShapeKind
