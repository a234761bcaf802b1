package com.taltevex.app.ui

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Cached composable lambdas (labels, icons and button contents) used by the account menu.
@Suppress("UNCHECKED_CAST")
object AccountMenuSingletons {
    /**
     * Each entry pairs a fixed integer key with its lambda. The same key is passed again inside
     * the body and appears in that body's label string, so all three must be changed together. No
     * two entries in this object share a key.
     */
    val saveLogsButtonContent = androidx.compose.d.d.g.a(-136503068, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C110@5757L28:AccountMenu.kt#8z7eud")
        // The first argument is true unless (changed and 0x11) equals exactly 16. For example,
        // changed = 16 gives 16 and skips to the else branch, while changed = 0 or 17 runs the
        // body. The low bit is passed on separately as the second argument.
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                // The key and label here repeat the ones given where the entry is created. Only
                // the key argument changes from entry to entry; the other arguments follow the
                // same pattern everywhere.
                androidx.compose.d.p.a(-136503068, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-136503068.<anonymous> (AccountMenu.kt:110)")
            }
            androidx.compose.material3.an.a("Save diagnostic logs", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            // This check mirrors the one before the body, so the call after a body is made only
            // under the same condition as the call before it.
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            // This is the branch taken when the mask test above fails; the text is not emitted on
            // this pass.
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    val openTelegramButtonContent = androidx.compose.d.d.g.a(-1814412402, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        // Three source spans are recorded here because this body emits three pieces in order: an
        // icon, a spacer and a text.
        androidx.compose.d.p.a(composer, "C118@6166L80,119@6298L28,120@6343L21:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1814412402, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-1814412402.<anonymous> (AccountMenu.kt:118)")
            }
            // The icon is given an 18-unit size, and the spacer that follows is 8 units wide.
            // Reordering these three calls changes the visual order inside the button.
            androidx.compose.material3.u.a(androidx.compose.c.a.a.a.h.a(androidx.compose.c.a.a_2.a.a_3.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b, androidx.compose.e.z.f.d(18)), 0L, composer, 432, 8)
            androidx.compose.b.f.ax.a(androidx.compose.b.f.av.a(androidx.compose.e.s.b, androidx.compose.e.z.f.d(8)), composer, 6)
            androidx.compose.material3.an.a("Open Telegram", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    /**
     * This is a separate entry from closeDialogButtonContent, even though both show "Close". They
     * have different keys, so each can be edited without affecting the other.
     */
    val closeButtonContent = androidx.compose.d.d.g.a(-629176128, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C123@6460L13:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-629176128, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-629176128.<anonymous> (AccountMenu.kt:123)")
            }
            androidx.compose.material3.an.a("Close", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    /**
     * Two-argument entries test changed against mask 0x3 instead of 0x11. The body skips only when
     * (changed and 0x3) equals 2. For example, changed = 2 skips, and changed = 3 runs the body.
     */
    val contactSupportTitle = androidx.compose.d.d.g.a(-197982532, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C102@5077L23:AccountMenu.kt#8z7eud")
        // Mask 0x3 applies here because this lambda takes no scope parameter.
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-197982532, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-197982532.<anonymous> (AccountMenu.kt:102)")
            }
            androidx.compose.material3.an.a("Contact support", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val signInButtonContent = androidx.compose.d.d.g.a(-1066158291, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C159@9122L76,160@9254L28,161@9303L49:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1066158291, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$-1066158291.<anonymous> (AccountMenu.kt:159)")
            }
            // Same icon, spacer and text layout as openTelegramButtonContent: an 18-unit icon,
            // then an 8-unit spacer.
            androidx.compose.material3.u.a(androidx.compose.c.a.a.a.e.a(androidx.compose.c.a.a_2.a.a_3.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b, androidx.compose.e.z.f.d(18)), 0L, composer, 432, 8)
            androidx.compose.b.f.ax.a(androidx.compose.b.f.av.a(androidx.compose.e.s.b, androidx.compose.e.z.f.d(8)), composer, 6)
            // Unlike the other text calls, this one passes a value in the seventh position. Its
            // first flag argument is therefore 1572870 instead of 6, and its last argument is
            // 262078 instead of 262142. These flag values go together with that extra argument and
            // must be updated if the arguments change.
            androidx.compose.material3.an.a("Sign in", null, 0L, null, 0L, null, androidx.compose.e.y.a.u.a.e(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1572870, 0, 262078)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    val createAccountButtonContent = androidx.compose.d.d.g.a(1891116026, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C168@9882L22:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1891116026, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda\$1891116026.<anonymous> (AccountMenu.kt:168)")
            }
            androidx.compose.material3.an.a("Create account", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    val microphoneItemText = androidx.compose.d.d.g.a(-285677444, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C193@11480L26:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-285677444, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$-285677444.<anonymous> (AccountMenu.kt:193)")
            }
            androidx.compose.material3.an.a("Microphone & audio", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val microphoneItemIcon = androidx.compose.d.d.g.a(814388159, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C193@11526L29:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(814388159, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$814388159.<anonymous> (AccountMenu.kt:193)")
            }
            // Icon entries in this object pass no size and use flags 48 and 12. The sized button
            // icons use 432 and 8 instead. These flag pairs go together with which arguments are
            // supplied.
            androidx.compose.material3.u.a(androidx.compose.c.a.b.am.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 48, 12)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val vocalRangeItemText = androidx.compose.d.d.g.a(-518050610, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C203@12238L24:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-518050610, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$-518050610.<anonymous> (AccountMenu.kt:203)")
            }
            androidx.compose.material3.an.a("Your vocal range", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val vocalRangeItemIcon = androidx.compose.d.d.g.a(1121127313, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C203@12282L34:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1121127313, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1121127313.<anonymous> (AccountMenu.kt:203)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.B.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 48, 12)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val pluginsItemText = androidx.compose.d.d.g.a(130176847, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C212@12811L15:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(130176847, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$130176847.<anonymous> (AccountMenu.kt:212)")
            }
            androidx.compose.material3.an.a("Plugins", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val pluginsItemIcon = androidx.compose.d.d.g.a(1769354770, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C213@12862L34:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1769354770, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1769354770.<anonymous> (AccountMenu.kt:213)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.v.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 48, 12)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    /**
     * This is kept distinct from contactSupportTitle, which shows the same text under a different
     * key.
     */
    val contactSupportItemText = androidx.compose.d.d.g.a(389231987, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C214@13013L23:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(389231987, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$389231987.<anonymous> (AccountMenu.kt:214)")
            }
            androidx.compose.material3.an.a("Contact support", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val contactSupportItemIcon = androidx.compose.d.d.g.a(990321654, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C215@13072L37:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(990321654, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$990321654.<anonymous> (AccountMenu.kt:215)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.ak.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 48, 12)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val aboutItemText = androidx.compose.d.d.g.a(1037459444, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C216@13223L13:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1037459444, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1037459444.<anonymous> (AccountMenu.kt:216)")
            }
            androidx.compose.material3.an.a("About", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val aboutItemIcon = androidx.compose.d.d.g.a(1638549111, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C216@13256L29:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1638549111, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$1638549111.<anonymous> (AccountMenu.kt:216)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.F.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 48, 12)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val signOutItemText = androidx.compose.d.d.g.a(778404304, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C218@13429L16:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(778404304, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$778404304.<anonymous> (AccountMenu.kt:218)")
            }
            androidx.compose.material3.an.a("Sign out", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val signOutItemIcon = androidx.compose.d.d.g.a(-1877385069, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C218@13465L44:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1877385069, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$-1877385069.<anonymous> (AccountMenu.kt:218)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.a.a.f.a(androidx.compose.c.a.a_2.a.a_3.a), null, null, 0L, composer, 48, 12)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
    val checkUpdatesButtonContent = androidx.compose.d.d.g.a(505837859, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        // All three recorded spans fall on line 276 because the icon, spacer and text are written
        // on a single line.
        androidx.compose.d.p.a(composer, "C276@16958L70,276@17065L28,276@17095L25:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(505837859, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$505837859.<anonymous> (AccountMenu.kt:276)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.al.a(androidx.compose.c.a.a_2.b_2.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b, androidx.compose.e.z.f.d(18)), 0L, composer, 432, 8)
            // This spacer is 6 units wide, narrower than the 8 units used by the other
            // icon-and-text buttons.
            androidx.compose.b.f.ax.a(androidx.compose.b.f.av.a(androidx.compose.e.s.b, androidx.compose.e.z.f.d(6)), composer, 6)
            androidx.compose.material3.an.a("Check for updates", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    val closeDialogButtonContent = androidx.compose.d.d.g.a(2122437428, false, 
    @androidx.compose.d.h
    fun(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C281@17272L13:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x11 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(2122437428, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$2122437428.<anonymous> (AccountMenu.kt:281)")
            }
            androidx.compose.material3.an.a("Close", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
    /**
     * This is the only entry whose text is the app name rather than a menu label.
     */
    val appTitle = androidx.compose.d.d.g.a(48589616, false, 
    @androidx.compose.d.h
    fun(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C255@15266L15:AccountMenu.kt#8z7eud")
        if (composer.a(changed and 0x3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(48589616, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$AccountMenuKt.lambda$48589616.<anonymous> (AccountMenu.kt:255)")
            }
            androidx.compose.material3.an.a("Taltevex", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }) as Function2<androidx.compose.d.o, Int, Unit>
}
