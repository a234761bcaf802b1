/*
 * Five sign-in label lambdas live here, each built once when the object is first accessed. Each
 * checks bits of `ci` via it.a and then passes one fixed string with `it` to an.a. While p.b() is
 * true, p.a and p.c wrap that call. When the check fails, the lambda calls it.n() alone. Three
 * lambdas take (it, ci) and two take a leading scope.
 */
package com.taltevex.app.ui

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Shared composable lambdas used by the sign-in screen.
object SignInComposableSingletons {
    /**
     * This is a separate instance from the share object's "Username" lambda. It has a different
     * key, and that key is repeated in the p.a call below.
     */
    val usernameLabel: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1846485559, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C84@4157L16:SignInScreen.kt#8z7eud")
        // The mask is 3. For ci = 2 the test is false and only it.n() runs. For ci = 1 the test is
        // true, and ci and 1 passes 1 as the second argument.
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                // The string argument here and the key above must stay paired with the g.a key.
                androidx.compose.d.p.a(-1846485559, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SignInScreenKt.lambda\$-1846485559.<anonymous> (SignInScreen.kt:84)")
            }
            androidx.compose.material3.an.a("Username", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            // On this path the password label is not passed to an.a.
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>

    val passwordLabel: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1531373440, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C91@4677L16:SignInScreen.kt#8z7eud")
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1531373440, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SignInScreenKt.lambda\$-1531373440.<anonymous> (SignInScreen.kt:91)")
            }
            androidx.compose.material3.an.a("Password", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>

    /**
     * The cast at the end runs when the object loads. A g.a result that is not a Function3 would
     * make the first access throw.
     */
    val finishSigningUpLabel: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-2106832390, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C111@6100L25:SignInScreen.kt#8z7eud")
        // The scope shape uses mask 0x11. For ci = 16 the result is 16, which equals 16, so the
        // test is false. For ci = 1 the result is 1, so the test is true.
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-2106832390, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SignInScreenKt.lambda\$-2106832390.<anonymous> (SignInScreen.kt:111)")
            }
            androidx.compose.material3.an.a("Finish signing up", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * This has the same structure as finishSigningUpLabel, with its own key and the string "Create
     * account".
     */
    val createAccountLabel: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-849332930, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C123@6938L22:SignInScreen.kt#8z7eud")
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-849332930, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SignInScreenKt.lambda\$-849332930.<anonymous> (SignInScreen.kt:123)")
            }
            androidx.compose.material3.an.a("Create account", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * This is a two-parameter lambda again, so its check below returns to mask 3 against 2.
     */
    val serverLabel: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-323278025, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C129@7251L14:SignInScreen.kt#8z7eud")
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-323278025, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SignInScreenKt.lambda\$-323278025.<anonymous> (SignInScreen.kt:129)")
            }
            androidx.compose.material3.an.a("Server", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>
}
