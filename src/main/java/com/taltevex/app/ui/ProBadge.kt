package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

/** The Pro badge that opens the plan dialog for [feature] (PlanBadge in ModelChoice.kt). */
@Composable
fun ProBadge(colors: ThemeColors, feature: ProFeature) = PlanBadge(colors, feature, currentComposer, 0)
