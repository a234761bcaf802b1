/*
 * Holds the account menu's fixed pieces of Compose UI (text labels, menu item icons and the
 * contents of several buttons) as composable lambdas that are built once, when the object is first
 * used, and then shared by every caller. Each field passes its body to composableLambdaInstance
 * under its own integer key. Each body records a source string, asks the composer whether it must
 * run, and then either emits its icon, spacer and text calls between optional trace markers or
 * skips to the end of its group. Fields typed Function3 take a RowScope argument so they can be
 * placed inside a row, while Function2 fields take only the composer and the change flags. No
 * field holds mutable state, and every label is a string literal, so changing a wording means
 * editing the matching field. The file-level opt-in lets these calls use APIs marked
 * InternalComposeApi without an opt-in on each call.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Update
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Cached composable lambdas (labels, icons and button contents) used by the account menu.
@Suppress("UNCHECKED_CAST")
object AccountMenuSingletons {
    /**
     * Key -136503068 identifies this lambda's group and is repeated as the trace key below. Every
     * field in this object has a different key, and a new field needs a key of its own. The false
     * argument is the tracked flag; the body reads only literals and its own parameters.
     */
    val saveLogsButtonContent = composableLambdaInstance(-136503068, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        // Records a source string for Compose tooling. Its leading number, 110, matches the number
        // in the trace label below, so keep the two consistent when either is edited.
        sourceInformation(composer, "C110@5757L28:AccountMenu.kt#8z7eud")
        // With a RowScope parameter, the bits in 0x11 decide whether to skip. If changed is 16,
        // the masked value is 16, the test is false and the composer may skip. If changed is 0 or
        // 17, the test is true and the body runs. The lowest bit is passed separately to
        // shouldExecute.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            // Tracing calls run only while a trace is active. The end call below is guarded by the
            // same check, so each start is paired with an end.
            if (isTraceInProgress()) {
                traceEventStart(-136503068, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-136503068.<anonymous> (AccountMenu.kt:110)")
            }
            // The trailing 262142 is 0x3FFFE: bits 1 through 17 are set and bit 0 is clear. So
            // only the first argument, the string, counts as supplied, and every later argument
            // takes its default. The flags value 6 is 3 shifted left by 1, which sets the bits for
            // that first argument.
            M3Text("Save diagnostic logs", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Runs when shouldExecute returns false. The group's earlier output is kept, and none
            // of the calls above run.
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * Button content laid out as icon, spacer and text, in that order, inside the row the caller
     * provides.
     */
    val openTelegramButtonContent = composableLambdaInstance(-1814412402, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C118@6166L80,119@6298L28,120@6343L21:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1814412402, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-1814412402.<anonymous> (AccountMenu.kt:118)")
            }
            // 432 is 48 plus 384, which is 3 shifted left by 4 plus 3 shifted left by 7. This sets
            // the same flags for the second and third arguments, the null description and the 18
            // dp size. The default mask 8 is bit 3, so only the fourth argument, 0L, takes its
            // default.
            M3Icon(Icons.AutoMirrored.Filled.OpenInNew, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            // The gap here is 8 dp, as in the Sign in row. The check-for-updates row uses 6 dp, so
            // the rows are not spaced alike.
            SpacerBridge(Modifier.width(8.dp), composer, 6)
            M3Text("Open Telegram", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * Shows the same "Close" label as closeDialogButtonContent but is a separate instance with its
     * own key. Editing one leaves the other unchanged.
     */
    val closeButtonContent = composableLambdaInstance(-629176128, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C123@6460L13:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-629176128, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-629176128.<anonymous> (AccountMenu.kt:123)")
            }
            M3Text("Close", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * Has no RowScope parameter, so it is a Function2 and is cast with as rather than unsafeCast.
     * Its text is the same as contactSupportItemText, yet the two are separate fields.
     */
    val contactSupportTitle = composableLambdaInstance(-197982532, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C102@5077L23:AccountMenu.kt#8z7eud")
        // Without a receiver the mask is 0x3. If changed is 2, the test is false and the composer
        // may skip. If changed is 0, 1 or 3, the body runs.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-197982532, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-197982532.<anonymous> (AccountMenu.kt:102)")
            }
            M3Text("Contact support", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * The only button content here whose label passes a font weight. The other labels rely on the
     * default weight.
     */
    val signInButtonContent = composableLambdaInstance(-1066158291, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C159@9122L76,160@9254L28,161@9303L49:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1066158291, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-1066158291.<anonymous> (AccountMenu.kt:159)")
            }
            // Uses the same size and flags as the Open Telegram icon. Login comes from the
            // auto-mirrored set, so it flips in right-to-left layouts.
            M3Icon(Icons.AutoMirrored.Filled.Login, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            SpacerBridge(Modifier.width(8.dp), composer, 6)
            // FontWeight.Medium fills the seventh argument. The default mask 262078 is 262142
            // minus 64, which clears bit 6 so that argument counts as supplied. The flags value
            // 1572870 is 6 plus 1572864, and 1572864 is 3 shifted left by 19: the first argument's
            // bits plus the seventh argument's slot.
            M3Text("Sign in", null, 0L, null, 0L, null, FontWeight.Medium, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1572870, 0, 262078)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * Text only, with no icon or spacer, unlike the Sign in content above it.
     */
    val createAccountButtonContent = composableLambdaInstance(1891116026, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C168@9882L22:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1891116026, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$1891116026.<anonymous> (AccountMenu.kt:168)")
            }
            M3Text("Create account", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * The text and icon of each menu item are separate Function2 fields. Their source strings
     * share the number 193 and differ only in offset.
     */
    val microphoneItemText = composableLambdaInstance(-285677444, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C193@11480L26:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-285677444, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$-285677444.<anonymous> (AccountMenu.kt:193)")
            }
            M3Text("Microphone & audio", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Icon half of the microphone item, paired with microphoneItemText above.
     */
    val microphoneItemIcon = composableLambdaInstance(814388159, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C193@11526L29:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(814388159, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$814388159.<anonymous> (AccountMenu.kt:193)")
            }
            // 48 is 3 shifted left by 4, the flags for the second argument only. The default mask
            // 12 sets bits 2 and 3, so the third and fourth arguments, the null modifier and 0L,
            // take defaults, and no explicit size is applied here.
            M3Icon(Icons.Filled.Mic, null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Text half of the vocal range item. Its source number, 203, is shared with
     * vocalRangeItemIcon.
     */
    val vocalRangeItemText = composableLambdaInstance(-518050610, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C203@12238L24:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-518050610, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$-518050610.<anonymous> (AccountMenu.kt:203)")
            }
            M3Text("Your vocal range", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Uses the same flags and masks as the microphone icon; only the vector and the key differ.
     */
    val vocalRangeItemIcon = composableLambdaInstance(1121127313, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C203@12282L34:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1121127313, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1121127313.<anonymous> (AccountMenu.kt:203)")
            }
            M3Icon(Icons.Filled.GraphicEq, null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Text half of the plugins item. Unlike the items above, its icon's source number is 213
     * rather than the same 212.
     */
    val pluginsItemText = composableLambdaInstance(130176847, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C212@12811L15:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(130176847, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$130176847.<anonymous> (AccountMenu.kt:212)")
            }
            M3Text("Plugins", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Extension icon for the plugins item, using the same 48 and 12 values as every other plain
     * menu icon.
     */
    val pluginsItemIcon = composableLambdaInstance(1769354770, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C213@12862L34:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1769354770, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1769354770.<anonymous> (AccountMenu.kt:213)")
            }
            M3Icon(Icons.Filled.Extension, null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Second field with the text "Contact support". It is separate from contactSupportTitle, which
     * has a different key and source number.
     */
    val contactSupportItemText = composableLambdaInstance(389231987, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C214@13013L23:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(389231987, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$389231987.<anonymous> (AccountMenu.kt:214)")
            }
            M3Text("Contact support", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * SupportAgent icon paired with contactSupportItemText. The pair's source numbers are 214 and
     * 215.
     */
    val contactSupportItemIcon = composableLambdaInstance(990321654, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C215@13072L37:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(990321654, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$990321654.<anonymous> (AccountMenu.kt:215)")
            }
            M3Icon(Icons.Filled.SupportAgent, null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Text half of the about item. It shares source number 216 with aboutItemIcon.
     */
    val aboutItemText = composableLambdaInstance(1037459444, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C216@13223L13:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1037459444, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1037459444.<anonymous> (AccountMenu.kt:216)")
            }
            M3Text("About", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Info icon for the about item, using the same call shape as the other filled icons.
     */
    val aboutItemIcon = composableLambdaInstance(1638549111, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C216@13256L29:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1638549111, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1638549111.<anonymous> (AccountMenu.kt:216)")
            }
            M3Icon(Icons.Filled.Info, null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Text half of the sign-out item. Its trace key 778404304 appears only in this field.
     */
    val signOutItemText = composableLambdaInstance(778404304, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C218@13429L16:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(778404304, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$778404304.<anonymous> (AccountMenu.kt:218)")
            }
            M3Text("Sign out", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Logout is auto-mirrored, like Login and OpenInNew, while the other menu icons come from
     * Icons.Filled and are not.
     */
    val signOutItemIcon = composableLambdaInstance(-1877385069, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C218@13465L44:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1877385069, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$-1877385069.<anonymous> (AccountMenu.kt:218)")
            }
            // The arguments match the other menu icons: 48 marks the null second argument, and 12
            // leaves the third and fourth at their defaults.
            M3Icon(Icons.AutoMirrored.Filled.Logout, null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
    /**
     * Follows the Open Telegram layout, with the same 432 and 8 values for the icon, but its
     * spacer is 6 dp wide instead of 8 dp.
     */
    val checkUpdatesButtonContent = composableLambdaInstance(505837859, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C276@16958L70,276@17065L28,276@17095L25:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(505837859, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$505837859.<anonymous> (AccountMenu.kt:276)")
            }
            // Only the Update vector differs from the other 18 dp button icons; the flags 432 and
            // default mask 8 are the same.
            M3Icon(Icons.Filled.Update, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            SpacerBridge(Modifier.width(6.dp), composer, 6)
            M3Text("Check for updates", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * Same "Close" text and flags as closeButtonContent, kept under its own key 2122437428.
     */
    val closeDialogButtonContent = composableLambdaInstance(2122437428, false, 
    fun(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C281@17272L13:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2122437428, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$2122437428.<anonymous> (AccountMenu.kt:281)")
            }
            M3Text("Close", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }).let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
    /**
     * The only field whose text is the app name. It has no row receiver and is cast to Function2.
     */
    val appTitle = composableLambdaInstance(48589616, false, 
    fun(composer: Composer, changed: Int) {
        sourceInformation(composer, "C255@15266L15:AccountMenu.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(48589616, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$48589616.<anonymous> (AccountMenu.kt:255)")
            }
            // Uses the same flags as the other plain labels: 6 for the first argument and 262142
            // leaving every later argument at its default.
            M3Text("Taltevex", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function2<Composer, Int, Unit>
}
