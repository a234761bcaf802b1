/*
 * Six label lambdas live in this object, each created once on first access to the object and then
 * shared by every reader of the property. Each one first calls p.a with `it` and a fixed string,
 * then tests bits of its Int argument `ci` through it.a. When the test is true it makes its
 * material3 calls with fixed values and `it`, wrapped in p.a and p.c only while p.b() returns
 * true. When the test is false it calls it.n() instead. Four lambdas take (it, ci) and two take a
 * scope first.
 */
package com.taltevex.app.ui

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Shared composable lambdas used by the share sheet.
object ShareComposableSingletons {
    /**
     * The key number given to g.a is passed again to p.a in the body. The trailing cast is checked
     * when the object initializes, so a result that does not implement Function3 would throw
     * ClassCastException there.
     */
    val doneLabel: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1082078352, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C145@7929L12:Share.kt#8z7eud")
        // The three-parameter shape uses mask 0x11 against 16. For ci = 16 the test is 16 != 16,
        // which is false, so the else branch runs. For ci = 17 or ci = 0 the test is true. The
        // second argument is the low bit, ci and 1.
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                // The p.a call here and the p.c call below each have their own p.b() check. When
                // p.b() is false, the label call still runs but neither wrapper call does.
                androidx.compose.d.p.a(1082078352, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$ShareKt.lambda\$1082078352.<anonymous> (Share.kt:145)")
            }
            androidx.compose.material3.an.a("Done", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            // This branch runs only when the bit test is false, and it makes no label call.
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * This lambda has no scope parameter, so its test below uses mask 3 against 2 instead of 0x11
     * against 16.
     */
    val shareTitle: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(2062545835, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C91@3786L13:Share.kt#8z7eud")
        // For ci = 2 or ci = 6, ci and 3 is 2, so the test is false and it.n() runs. For ci = 0 or
        // ci = 3 the test is true.
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(2062545835, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$ShareKt.lambda\$2062545835.<anonymous> (Share.kt:91)")
            }
            androidx.compose.material3.an.a("Share", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>

    val specificPeopleLabel: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(699959650, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C95@4132L23:Share.kt#8z7eud")
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(699959650, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$ShareKt.lambda\$699959650.<anonymous> (Share.kt:95)")
            }
            androidx.compose.material3.an.a("Specific people", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>

    val publicHubLabel: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-2000957045, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C96@4277L20:Share.kt#8z7eud")
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-2000957045, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$ShareKt.lambda\$-2000957045.<anonymous> (Share.kt:96)")
            }
            androidx.compose.material3.an.a("Public \u00b7 Hub", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>

    /**
     * The text matches the sign-in object's "Username" property, but this is a separate lambda
     * with its own key number.
     */
    val usernameLabel: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(25578337, false) { it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C106@5056L16:Share.kt#8z7eud")
        if (it.a(ci and 3 != 2, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(25578337, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$ShareKt.lambda\$25578337.<anonymous> (Share.kt:106)")
            }
            androidx.compose.material3.an.a("Username", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function2<androidx.compose.d.o, Int, Unit>

    // Icon followed by the "Share" text, for the share button row.
    val shareButtonContent: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1103676278, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C112@5559L56,112@5617L45:Share.kt#8z7eud")
        // This is the same 0x11 test as doneLabel. On the true path, two calls run in order and
        // both receive the same `it`.
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1103676278, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$ShareKt.lambda\$-1103676278.<anonymous> (Share.kt:112)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.V.a(androidx.compose.c.a.a_2.b_2.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b, androidx.compose.e.z.f.d(18)), 0L, it, 432, 8)
            // Unlike the single-label calls, this call passes a non-null second argument that ac.a
            // builds from s.b and f.d(6). Its last Ints are 54 and 262140 rather than 6 and
            // 262142.
            androidx.compose.material3.an.a("Share", androidx.compose.b.f.ac.a(androidx.compose.e.s.b, androidx.compose.e.z.f.d(6), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 54, 0, 262140)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
}
