package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test

class BridgesLabelTest {
    @get:Rule
    val rule = createComposeRule()

    /** A lowered label object (icon, spacer and text through the bridges) renders as a Button's content. */
    @Test
    fun labelObjectRendersAsButtonContent() {
        rule.setContent {
            Button(onClick = {}, content = unsafeCast<@Composable RowScope.() -> Unit>(AccountMenuSingletons.openTelegramButtonContent))
        }
        rule.onNodeWithText("Open Telegram").assertExists()
    }
}
