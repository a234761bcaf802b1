package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object ControlTilesLambdas {
  // a tile body that draws nothing
  val controlTilesLambda: @Composable BoxScope.() -> Unit = {}
}
