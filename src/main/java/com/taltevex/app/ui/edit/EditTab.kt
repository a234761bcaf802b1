/*
 * Three fixed edit tab choices, visible only inside this module.
 */
package com.taltevex.app.ui.edit

internal enum class EditTab { Tempo, Grid, More }
