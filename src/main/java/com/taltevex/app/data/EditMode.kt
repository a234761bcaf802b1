/*
 * Declares two modes, Sing and Edit, as a plain enum.
 */
package com.taltevex.app.data

enum class EditMode {
    Sing,
    Edit,
    ;
}
