package com.taltevex.app.ui.edit

/**
 * A menu entry paired with its click action.
 */
class MenuItem(val item: EditorScreenState, val onClick: () -> Unit)
