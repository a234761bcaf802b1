package com.taltevex.app.ui.sing

import androidx.compose.b.f.`as`
import androidx.compose.b.f.ac
import androidx.compose.b.f.av
import androidx.compose.b.f.ax
import androidx.compose.c.a.a_2
import androidx.compose.c.a.b.Z
import androidx.compose.c.a.b.a
import androidx.compose.c.a.b.af
import androidx.compose.c.a.b.t
import androidx.compose.c.a.b.w
import androidx.compose.d.d.g
import androidx.compose.d.h
import androidx.compose.d.o
import androidx.compose.d.p
import androidx.compose.e.s
import androidx.compose.material3.an
import androidx.compose.material3.u
import com.taltevex.app.music.MusicPlayer

/**
 * Cached composable lambdas for the labels, buttons and dialog texts of the sing screen.
 */
object ScreenColors {
  /**
   * Every field below is built once, when the object is first used, and its getter hands back that
   * same instance each time. Each key passed to g.a is unique in this file and equals the key the
   * matching build function passes to p.a. Changing one without the other breaks that pairing.
   */
  private val okText: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        1963773889,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildOkText(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  /**
   * Two-argument form with no `as` scope parameter. Its build function therefore tests `changed
   * and 3` instead of `changed and 0x11`.
   */
  private val cameraErrorText: Function2<o, Int, Unit> = androidx.compose.d.d.g.a(
        230277359,
        false
    ) { composer: o, changed: Int ->
        buildCameraErrorText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val signInText: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        820641075,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildSignInText(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val backToStartText: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -2086221503,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildBackToStartText(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val keepSingingText: Function2<o, Int, Unit> = g.a(
        1593492677,
        false
    ) { composer: o, changed: Int ->
        buildKeepSingingText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val guestModeText: Function2<o, Int, Unit> = g.a(
        -1694551930,
        false
    ) { composer: o, changed: Int ->
        buildGuestModeText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val shareButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        652011231,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildShareButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val editButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1001926274,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildEditButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  /**
   * This is one of four lambdas that show "Cancel" (with cancelLabel, cancelSnippetButton,
   * cancelRenameButton and cancelVoiceButton making five). Each has its own key, so they must not
   * be merged by reusing one key.
   */
  private val cancelButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -284944070,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildCancelButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val removedNotice: Function2<o, Int, Unit> = g.a(
        -1456756587,
        false
    ) { composer: o, changed: Int ->
        buildRemovedNotice(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val recordButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -4005906,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildRecordButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val cancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1286741380,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildCancelLabel(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val recordIntoText: Function2<o, Int, Unit> = g.a(
        881223936,
        false
    ) { composer: o, changed: Int ->
        buildRecordIntoText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val trackButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        1819858281,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildTrackButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val yourRangeText: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        1966741370,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildYourRangeText(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val testAgainButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1860979628,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildTestAgainButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  /**
   * "Save" appears here, in saveNotesButton and in saveRenameButton, each under a different key.
   * Sharing a key between two of them would give both one identity.
   */
  private val saveButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1615755058,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildSaveButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val repeatButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -692605084,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildRepeatButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val saveNotesButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        241126946,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildSaveNotesButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val cancelSnippetButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        714645889,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildCancelSnippetButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val renameSnippetText: Function2<o, Int, Unit> = g.a(
        1872540285,
        false
    ) { composer: o, changed: Int ->
        buildRenameSnippetText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val cancelRenameButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1499043826,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildCancelRenameButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val saveRenameButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -684181391,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildSaveRenameButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val cancelVoiceButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1158207374,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildCancelVoiceButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val renameVoiceText: Function2<o, Int, Unit> = g.a(
        -201173770,
        false
    ) { composer: o, changed: Int ->
        buildRenameVoiceText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  /**
   * This lambda is the only one here that emits no text. It forwards to musicPanel instead.
   */
  private val musicPlayerHost: Function2<o, Int, Unit> = g.a(
        -2134118552,
        false
    ) { composer: o, changed: Int ->
        buildMusicPlayerHost(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val decideForMeButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        -1405362903,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildDecideForMeButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  private val chooseStageText: Function2<o, Int, Unit> = g.a(
        -1564349458,
        false
    ) { composer: o, changed: Int ->
        buildChooseStageText(
            composer,
            changed
        )
    } as Function2<o, Int, Unit>

  private val editNotesButton: Function3<`as`, androidx.compose.d.o, Int, Unit> = g.a(
        1696738841,
        false
    ) { scope: `as`, composer: o, changed: Int ->
        buildEditNotesButton(
            scope,
            composer,
            changed
        )
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

  /**
   * The getters below only return the cached fields. Calling one twice gives the identical object,
   * not a new lambda.
   */
  public fun getOkText(): Function3<`as`, o, Int, Unit> = okText

  public fun getCameraErrorText(): Function2<o, Int, Unit> = cameraErrorText

  public fun getSignInText(): Function3<`as`, o, Int, Unit> = signInText

  public fun getBackToStartText(): Function3<`as`, o, Int, Unit> = backToStartText

  public fun getKeepSingingText(): Function2<o, Int, Unit> = keepSingingText

  public fun getGuestModeText(): Function2<o, Int, Unit> = guestModeText

  public fun getShareButton(): Function3<`as`, o, Int, Unit> = shareButton

  public fun getEditButton(): Function3<`as`, o, Int, Unit> = editButton

  public fun getCancelButton(): Function3<`as`, o, Int, Unit> = cancelButton

  public fun getRemovedNotice(): Function2<o, Int, Unit> = removedNotice

  public fun getRecordButton(): Function3<`as`, o, Int, Unit> = recordButton

  public fun getCancelLabel(): Function3<`as`, o, Int, Unit> = cancelLabel

  public fun getRecordIntoText(): Function2<o, Int, Unit> = recordIntoText

  public fun getTrackButton(): Function3<`as`, o, Int, Unit> = trackButton

  public fun getYourRangeText(): Function3<`as`, o, Int, Unit> = yourRangeText

  public fun getTestAgainButton(): Function3<`as`, o, Int, Unit> = testAgainButton

  public fun getSaveButton(): Function3<`as`, o, Int, Unit> = saveButton

  public fun getRepeatButton(): Function3<`as`, o, Int, Unit> = repeatButton

  public fun getSaveNotesButton(): Function3<`as`, o, Int, Unit> = saveNotesButton

  public fun getCancelSnippetButton(): Function3<`as`, o, Int, Unit> = cancelSnippetButton

  public fun getRenameSnippetText(): Function2<o, Int, Unit> = renameSnippetText

  public fun getCancelRenameButton(): Function3<`as`, o, Int, Unit> = cancelRenameButton

  public fun getSaveRenameButton(): Function3<`as`, o, Int, Unit> = saveRenameButton

  public fun getCancelVoiceButton(): Function3<`as`, o, Int, Unit> = cancelVoiceButton

  public fun getRenameVoiceText(): Function2<o, Int, Unit> = renameVoiceText

  public fun getMusicPlayerHost(): Function2<o, Int, Unit> = musicPlayerHost

  public fun getDecideForMeButton(): Function3<`as`, o, Int, Unit> = decideForMeButton

  public fun getChooseStageText(): Function2<o, Int, Unit> = chooseStageText

  public fun getEditNotesButton(): Function3<`as`, o, Int, Unit> = editNotesButton

  @h
  private fun buildOkText(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C211@10601L10:SingScreen.kt#uorssi")
    // For the three-argument lambdas, bits 0x10 and 0x01 of `changed` decide the first argument to
    // composer.a. For changed = 0x10 the test `0x10 != 0x10` is false. For 0x11, 0x00 or 0x01 it
    // is true. The low bit is passed separately as the second argument.
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      // The body of p.a runs only when p.b() returns true. The matching p.c() below is guarded by
      // the same call. Both must stay guarded together so that each opening call gets its closing
      // call.
      if (p.b()) p.a(
          1963773889,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1963773889.<anonymous> (SingScreen.kt:211)"
      )
      // The trailing 6, 0 and 262142 travel with this argument list. 262142 is 0x3FFFE: every bit
      // from 1 through 17 is set and bit 0 is clear. Calls that supply more arguments use a
      // different mask (see Record, Track and Repeat).
      an.a(
          "OK",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildCameraErrorText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C209@10449L32:SingScreen.kt#uorssi")
    // For the two-argument lambdas the test uses the low two bits. For changed = 2 the result is
    // false. For changed = 0, 1 or 3 it is true.
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          230277359,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$230277359.<anonymous> (SingScreen.kt:209)"
      )
      an.a(
          "The camera did not start",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildSignInText(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C218@10998L15:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          820641075,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$820641075.<anonymous> (SingScreen.kt:218)"
      )
      an.a(
          "Sign in",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildBackToStartText(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C219@11111L21:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -2086221503,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-2086221503.<anonymous> (SingScreen.kt:219)"
      )
      an.a(
          "Back to start",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildKeepSingingText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C216@10747L33:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          1593492677,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1593492677.<anonymous> (SingScreen.kt:216)"
      )
      an.a(
          "Keep singing with Songwell",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildGuestModeText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C217@10801L106:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          -1694551930,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1694551930.<anonymous> (SingScreen.kt:217)"
      )
      // This text is long and passed as one string, with no line breaks of its own. Any wrapping
      // depends on the call that receives it.
      an.a(
          "Guest mode includes the first minute. Sign in to sing the full song. Your local recording is kept.",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildShareButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer,
        "C521@31607L63,521@31672L28,521@31702L13:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          652011231,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$652011231.<anonymous> (SingScreen.kt:521)"
      )
      // An icon call followed by a spacer call and then the text, in that fixed order. The
      // position string above lists three entries, one for each of these calls.
      u.a(
          af.a(a_2.b_2.a),
          null,
          av.c(s.b,
              androidx.compose.e.z.f.d(18)
          ),
          0L,
          composer,
          432,
          8
      )
      // A gap of 6 is placed between the icon and the text. Repeat uses 4 instead.
      ax.a(av.a(s.b, androidx.compose.e.z.f.d(6)),
          composer,
          6
      )
      an.a(
          "Share",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildEditButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer,
        "C528@32067L62,528@32131L28,528@32161L12:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1001926274,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1001926274.<anonymous> (SingScreen.kt:528)"
      )
      u.a(
          t.a(a_2.b_2.a),
          null,
          av.c(s.b,
              androidx.compose.e.z.f.d(18)
          ),
          0L,
          composer,
          432,
          8
      )
      ax.a(av.a(s.b, androidx.compose.e.z.f.d(6)),
          composer,
          6
      )
      an.a(
          "Edit",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildCancelButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C826@58303L14:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -284944070,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-284944070.<anonymous> (SingScreen.kt:826)"
      )
      an.a(
          "Cancel",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildRemovedNotice(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C824@57956L57:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          -1456756587,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1456756587.<anonymous> (SingScreen.kt:824)"
      )
      an.a(
          "Its video and voice are removed from this device.",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildRecordButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer,
        "C1076@74574L64,1077@74655L46:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -4005906,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-4005906.<anonymous> (SingScreen.kt:1076)"
      )
      // Record has no separate spacer call. The 6 passed through ac.a inside the text call plays
      // that role.
      u.a(
          w.a(a_2.b_2.a),
          null,
          av.c(s.b,
              androidx.compose.e.z.f.d(16)
          ),
          0L,
          composer,
          432,
          8
      )
      // The second argument is non-null here, unlike in the plain labels. Together with that, the
      // flag argument rises from 6 to 54 and the mask drops from 262142 to 262140 (0x3FFFC), which
      // clears bit 1.
      an.a(
          "Record",
          ac.a(s.b,
              androidx.compose.e.z.f.d(6),
              0f,
              0f,
              0f,
              14,
              null
          ),
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          54,
          0,
          262140
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildCancelLabel(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1080@74815L14:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1286741380,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1286741380.<anonymous> (SingScreen.kt:1080)"
      )
      an.a(
          "Cancel",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildRecordIntoText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1043@72215L19:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          881223936,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$881223936.<anonymous> (SingScreen.kt:1043)"
      )
      an.a(
          "Record into",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildTrackButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer,
        "C1065@73994L50,1066@74065L45:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          1819858281,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1819858281.<anonymous> (SingScreen.kt:1065)"
      )
      u.a(
          a.a(a_2.b_2.a),
          null,
          av.c(s.b,
              androidx.compose.e.z.f.d(18)
          ),
          0L,
          composer,
          432,
          8
      )
      // This follows the same pattern as Record: a non-null second argument, flags of 54 and a
      // mask of 262140. The gap here is 4 instead of 6.
      an.a(
          "Track",
          ac.a(s.b,
              androidx.compose.e.z.f.d(4),
              0f,
              0f,
              0f,
              14,
              null
          ),
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          54,
          0,
          262140
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildYourRangeText(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1148@78739L18:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          1966741370,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1966741370.<anonymous> (SingScreen.kt:1148)"
      )
      an.a(
          "Your range",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildTestAgainButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1153@79169L18:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1860979628,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1860979628.<anonymous> (SingScreen.kt:1153)"
      )
      an.a(
          "Test again",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildSaveButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1347@91213L12:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1615755058,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1615755058.<anonymous> (SingScreen.kt:1347)"
      )
      an.a(
          "Save",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildRepeatButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer,
        "C1352@91531L64,1352@91597L28,1352@91627L32:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -692605084,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-692605084.<anonymous> (SingScreen.kt:1352)"
      )
      // The icon uses a 16 size where Share and Edit use 18. Changing it alters only this button.
      u.a(
          Z.a(a_2.b_2.a),
          null,
          av.c(s.b,
              androidx.compose.e.z.f.d(16)
          ),
          0L,
          composer,
          432,
          8
      )
      ax.a(av.a(s.b,
              androidx.compose.e.z.f.d(4)
          ),
          composer,
          6
      )
      // Repeat is the only label that sets the fifth argument (via u.a(13)). The flag becomes
      // 24582 (0x6006) and the mask becomes 262126 (0x3FFEE), so bit 4 is cleared compared with
      // 262142.
      an.a(
          "Repeat",
          null,
          0L,
          null,
          androidx.compose.e.z.u.a(13),
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          24582,
          0,
          262126
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildSaveNotesButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1504@100925L12:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          241126946,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$241126946.<anonymous> (SingScreen.kt:1504)"
      )
      an.a(
          "Save",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildCancelSnippetButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1505@101028L14:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          714645889,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$714645889.<anonymous> (SingScreen.kt:1505)"
      )
      an.a(
          "Cancel",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildRenameSnippetText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1502@100655L26:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          1872540285,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1872540285.<anonymous> (SingScreen.kt:1502)"
      )
      an.a(
          "Rename the snippet",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildCancelRenameButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1533@102671L14:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1499043826,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1499043826.<anonymous> (SingScreen.kt:1533)"
      )
      an.a(
          "Cancel",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildSaveRenameButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1544@103221L12:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -684181391,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-684181391.<anonymous> (SingScreen.kt:1544)"
      )
      an.a(
          "Save",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildCancelVoiceButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1545@103324L14:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1158207374,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1158207374.<anonymous> (SingScreen.kt:1545)"
      )
      an.a(
          "Cancel",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildRenameVoiceText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1542@102940L30:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          -201173770,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-201173770.<anonymous> (SingScreen.kt:1542)"
      )
      an.a(
          "Rename the voice track",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildMusicPlayerHost(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1701@114243L51:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          -2134118552,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-2134118552.<anonymous> (SingScreen.kt:1701)"
      )
      // The constant 6 is passed here exactly as in the text calls. MusicPlayer.Class is passed as
      // the first argument, not taken from this lambda's parameters.
      musicPanel(MusicPlayer.Class, composer, 6)
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildDecideForMeButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1739@117149L21:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          -1405362903,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1405362903.<anonymous> (SingScreen.kt:1739)"
      )
      an.a(
          "Decide for me",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildChooseStageText(composer: androidx.compose.d.o, changed: Int) {
    p.a(composer, "C1732@116505L25:SingScreen.kt#uorssi")
    if (composer.a(changed and 3 != 2, changed and 1)) {
      if (p.b()) p.a(
          -1564349458,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1564349458.<anonymous> (SingScreen.kt:1732)"
      )
      an.a(
          "Choose your stage",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }

  @h
  private fun buildEditNotesButton(scope: `as`, composer: androidx.compose.d.o, changed: Int) {
    // The position string has three entries, matching the icon, spacer and text calls below. The
    // icon t.a(...) is the same as in buildEditButton, so the two buttons differ only in their
    // text and key.
    p.a(composer,
        "C1845@123885L62,1845@123949L28,1845@123979L18:SingScreen.kt#uorssi")
    if (composer.a(changed and 0x11 != 0x10, changed and 1)) {
      if (p.b()) p.a(
          1696738841,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1696738841.<anonymous> (SingScreen.kt:1845)"
      )
      // This has the same size (18) and gap (6) as buildEditButton. Keep the two in step if they
      // are meant to look alike.
      u.a(
          t.a(a_2.b_2.a),
          null,
          av.c(s.b,
              androidx.compose.e.z.f.d(18)
          ),
          0L,
          composer,
          432,
          8
      )
      ax.a(av.a(s.b, androidx.compose.e.z.f.d(6)),
          composer,
          6
      )
      an.a(
          "Edit notes",
          null,
          0L,
          null,
          0L,
          null,
          null,
          null,
          0L,
          null,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          null,
          composer,
          6,
          0,
          262142
      )
      if (p.b()) p.c()
    }
    else composer.n()
  }
}
