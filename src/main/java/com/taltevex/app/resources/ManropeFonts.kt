/*
 * Declares five Manrope font weights as Compose FontResource values, exposed as extension
 * properties on ResourceReader.Fonts so callers write ResourceReader.Fonts.manropeBold. Each
 * weight repeats one three-part pattern: a private lazy holder, the getter that returns it, and a
 * factory that builds the resource. The factory runs only on the first read, and later reads
 * return that same instance. Each resource lists a single item with an empty qualifier set.
 */
@file:OptIn(InternalResourceApi::class)

package com.taltevex.app.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Kotlin's lazy is synchronized by default, so concurrent first reads still build only one
 * instance.
 */
private val manropeBoldFont by lazy { createManropeBold() }
internal val ResourceReader.Fonts.manropeBold: FontResource get() = manropeBoldFont
/**
 * The id keeps the file's underscore name, and the path is the readResource prefix followed by
 * font/manrope_bold.ttf.
 */
private fun createManropeBold(): FontResource = FontResource("font:manrope_bold", setOf(ResourceItem(emptySet(), "composeResources/com.taltevex.app.resources/font/manrope_bold.ttf", -1L, -1L)))
private val manropeExtraBoldFont by lazy { createManropeExtraBold() }
internal val ResourceReader.Fonts.manropeExtraBold: FontResource get() = manropeExtraBoldFont
private fun createManropeExtraBold(): FontResource = FontResource("font:manrope_extrabold", setOf(ResourceItem(emptySet(), "composeResources/com.taltevex.app.resources/font/manrope_extrabold.ttf", -1L, -1L)))
private val manropeMediumFont by lazy { createManropeMedium() }
internal val ResourceReader.Fonts.manropeMedium: FontResource get() = manropeMediumFont
private fun createManropeMedium(): FontResource = FontResource("font:manrope_medium", setOf(ResourceItem(emptySet(), "composeResources/com.taltevex.app.resources/font/manrope_medium.ttf", -1L, -1L)))
private val manropeRegularFont by lazy { createManropeRegular() }
internal val ResourceReader.Fonts.manropeRegular: FontResource get() = manropeRegularFont
private fun createManropeRegular(): FontResource = FontResource("font:manrope_regular", setOf(ResourceItem(emptySet(), "composeResources/com.taltevex.app.resources/font/manrope_regular.ttf", -1L, -1L)))
private val manropeSemiboldFont by lazy { createManropeSemibold() }
internal val ResourceReader.Fonts.manropeSemibold: FontResource get() = manropeSemiboldFont
private fun createManropeSemibold(): FontResource = FontResource("font:manrope_semibold", setOf(ResourceItem(emptySet(), "composeResources/com.taltevex.app.resources/font/manrope_semibold.ttf", -1L, -1L)))
