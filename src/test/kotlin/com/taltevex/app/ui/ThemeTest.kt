package com.taltevex.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.controls.PrimaryButton
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ThemeTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun modeChoosesTheSchemeAndLookSetsFlatMode() {
        val seen = mutableMapOf<String, ThemeColors>()
        rule.setContent {
            TaltevexTheme(ThemeMode.Dark, ThemeLook.Glass) { seen["dark"] = LocalThemeColors.current }
            TaltevexTheme(ThemeMode.Light, ThemeLook.Flat) { seen["light"] = LocalAppColors.current }
        }
        rule.waitForIdle()
        val dark = seen.getValue("dark")
        val light = seen.getValue("light")
        assertEquals(DarkScheme, dark)
        assertTrue(dark.isDark)
        assertFalse(dark.flatMode)
        assertFalse(light.isDark)
        assertTrue(light.flatMode)
        assertEquals(Color(0xFFF6F4EE), light.background)
    }

    @Test
    fun buttonIsFilledWithTheThemePrimary() {
        var colors: ThemeColors? = null
        rule.setContent {
            TaltevexTheme(ThemeMode.Light) {
                colors = LocalTaltevexColors.current
                PrimaryButton({}, Modifier.testTag("button")) { Spacer(Modifier.size(40.dp)) }
            }
        }
        val pixels = rule.onNodeWithTag("button").captureToImage().toPixelMap()
        assertEquals(colors!!.primary, pixels[pixels.width / 2, pixels.height / 2])
    }
}
