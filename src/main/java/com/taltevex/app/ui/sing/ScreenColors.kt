/*
 * Provides one cached composable lambda for each piece of content the sing screen draws, including
 * plain labels, icon-and-label button content, dialog titles and notices, and one host that calls
 * musicPanel. Each private field wraps a private builder with composableLambdaInstance and a
 * numeric key, and that builder repeats the same key when it opens its trace event. The object
 * creates the fields once, on first use, and the public getters return them unchanged. Fields
 * typed Function3 take a RowScope receiver, and fields typed Function2 take only the composer and
 * change bits. Every builder runs the same steps in the same order: record source information, ask
 * the composer whether to run, optionally start a trace, emit its content, optionally end the
 * trace, or otherwise skip to the end of the group.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Share
import androidx.compose.ui.unit.sp
import com.taltevex.app.ui.packed
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.M3Icon
import com.taltevex.app.ui.M3Text
import com.taltevex.app.ui.SpacerBridge
import com.taltevex.app.ui.unsafeCast
import androidx.compose.runtime.InternalComposeApi
import com.taltevex.app.music.MusicPlayer

/**
 * Cached composable lambdas for the labels, buttons and dialog texts of the sing screen.
 */
object ScreenColors {
  /**
   * Created once when the object is first initialized, so getOkText returns this same instance on
   * every call. The key 1963773889 is the same value buildOkText passes to traceEventStart. It
   * differs from every other key in this object, so two lambdas never share a composer group
   * identity. The block forwards the RowScope receiver, the composer and the change bits to the
   * builder unchanged.
   */
  private val okText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1963773889,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildOkText(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * This is the two-argument shape. There is no RowScope receiver, so it can be invoked wherever
   * only a composer and change bits are available. The Function2 fields cast with a plain as,
   * while the Function3 fields go through unsafeCast; both routes end at the declared field type.
   */
  private val cameraErrorText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        230277359,
        false
    ) { composer: Composer, changed: Int ->
        buildCameraErrorText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * Row content that renders only the words "Sign in". Because it is typed with a RowScope first
   * parameter, it can only be passed where a RowScope receiver lambda is expected.
   */
  private val signInText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        820641075,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildSignInText(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Row content for the "Back to start" label. The negative key is still an ordinary Int, and
   * buildBackToStartText repeats it exactly in its trace call.
   */
  private val backToStartText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -2086221503,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildBackToStartText(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Plain content that renders the "Keep singing with Songwell" line. It uses the two-bit skip
   * test in its builder rather than the RowScope variant.
   */
  private val keepSingingText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1593492677,
        false
    ) { composer: Composer, changed: Int ->
        buildKeepSingingText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * Holds the longest string in this object, the guest mode explanation. The builder passes it to
   * M3Text with the same trailing arguments as the short labels.
   */
  private val guestModeText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1694551930,
        false
    ) { composer: Composer, changed: Int ->
        buildGuestModeText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * Icon, spacer and label content for sharing. Its builder emits three children in a fixed order,
   * so reordering them changes what appears first in whatever row invokes it.
   */
  private val shareButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        652011231,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildShareButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Same three-part layout as shareButton, but with the Edit icon and the word "Edit".
   * editNotesButton reuses this layout with a longer label.
   */
  private val editButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1001926274,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildEditButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * One of several lambdas that render the single word "Cancel". Each keeps its own key, so
   * merging them into one field would change which composer group each call site occupies.
   */
  private val cancelButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -284944070,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildCancelButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Plain content for the notice that a recording's video and voice are removed from the device.
   * It only renders that text and performs no removal itself.
   */
  private val removedNotice: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1456756587,
        false
    ) { composer: Composer, changed: Int ->
        buildRemovedNotice(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * Record button content: a 16.dp record icon followed by a label that is offset with start
   * padding instead of a SpacerBridge.
   */
  private val recordButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -4005906,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildRecordButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * A second "Cancel" label in row form, with its own key and builder. It is kept apart from
   * cancelButton even though both render identical text.
   */
  private val cancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1286741380,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildCancelLabel(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Plain label reading "Record into", built with the two-bit skip test because it has no RowScope
   * parameter.
   */
  private val recordIntoText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        881223936,
        false
    ) { composer: Composer, changed: Int ->
        buildRecordIntoText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * An Add icon followed by the word "Track". As with recordButton, the gap comes from start
   * padding on the text, here 4.dp, rather than from a spacer.
   */
  private val trackButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1819858281,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildTrackButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Row content with only the text "Your range". Like the other Function3 fields, it goes through
   * unsafeCast after composableLambdaInstance.
   */
  private val yourRangeText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1966741370,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildYourRangeText(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Row content that shows "Test again". Its builder emits one M3Text and nothing else.
   */
  private val testAgainButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1860979628,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildTestAgainButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Row content for the word "Save". saveNotesButton and saveRenameButton render the same word
   * under different keys.
   */
  private val saveButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1615755058,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildSaveButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Repeat icon, 4.dp spacer and a "Repeat" label. This is the only label here that passes a
   * non-zero text size, 13.sp, so its M3Text trailing integers differ from the plain labels.
   */
  private val repeatButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -692605084,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildRepeatButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * "Save" content used near the snippet editing texts. It is identical in output to saveButton
   * but has a separate key and trace label.
   */
  private val saveNotesButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        241126946,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildSaveNotesButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * A "Cancel" label that sits beside saveNotesButton in the snippet flow. It also has a distinct
   * key.
   */
  private val cancelSnippetButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        714645889,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildCancelSnippetButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Plain title text "Rename the snippet", emitted with no RowScope receiver.
   */
  private val renameSnippetText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1872540285,
        false
    ) { composer: Composer, changed: Int ->
        buildRenameSnippetText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * A "Cancel" label paired with saveRenameButton. Its builder is byte-for-byte the same as the
   * other cancel builders except for the key and trace label.
   */
  private val cancelRenameButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1499043826,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildCancelRenameButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * A "Save" label paired with cancelRenameButton, with its own group key.
   */
  private val saveRenameButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -684181391,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildSaveRenameButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * A "Cancel" label that follows the voice rename title. The field name says voice, but its
   * content is only the word.
   */
  private val cancelVoiceButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1158207374,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildCancelVoiceButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Plain title text "Rename the voice track". It uses the two-argument shape like
   * renameSnippetText.
   */
  private val renameVoiceText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -201173770,
        false
    ) { composer: Composer, changed: Int ->
        buildRenameVoiceText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * The only field whose builder emits no M3Text. It calls musicPanel with MusicPlayer.Class, the
   * composer and the constant 6.
   */
  private val musicPlayerHost: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2134118552,
        false
    ) { composer: Composer, changed: Int ->
        buildMusicPlayerHost(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * Row content with the text "Decide for me". It has a single child, so there is no icon or
   * spacer.
   */
  private val decideForMeButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1405362903,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildDecideForMeButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Plain heading text "Choose your stage", emitted without a RowScope receiver.
   */
  private val chooseStageText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1564349458,
        false
    ) { composer: Composer, changed: Int ->
        buildChooseStageText(
            composer,
            changed
        )
    } as Function2<Composer, Int, Unit>

  /**
   * Edit icon, 6.dp spacer and "Edit notes" label. The icon size, spacer width and order are the
   * same as in editButton.
   */
  private val editNotesButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1696738841,
        false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        buildEditNotesButton(
            scope,
            composer,
            changed
        )
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

  /**
   * Every getter returns its stored field, so repeated calls hand out the identical lambda object
   * rather than building a new one. The getters perform no work and take no composer.
   */
  public fun getOkText(): Function3<RowScope, Composer, Int, Unit> = okText

  /**
   * Returns the Function2 camera message lambda. Callers must supply a composer and change bits
   * when they invoke it.
   */
  public fun getCameraErrorText(): Function2<Composer, Int, Unit> = cameraErrorText

  public fun getSignInText(): Function3<RowScope, Composer, Int, Unit> = signInText

  public fun getBackToStartText(): Function3<RowScope, Composer, Int, Unit> = backToStartText

  public fun getKeepSingingText(): Function2<Composer, Int, Unit> = keepSingingText

  public fun getGuestModeText(): Function2<Composer, Int, Unit> = guestModeText

  /**
   * Returns the share content lambda. Its RowScope parameter means it is invoked with a row
   * receiver.
   */
  public fun getShareButton(): Function3<RowScope, Composer, Int, Unit> = shareButton

  public fun getEditButton(): Function3<RowScope, Composer, Int, Unit> = editButton

  public fun getCancelButton(): Function3<RowScope, Composer, Int, Unit> = cancelButton

  public fun getRemovedNotice(): Function2<Composer, Int, Unit> = removedNotice

  public fun getRecordButton(): Function3<RowScope, Composer, Int, Unit> = recordButton

  public fun getCancelLabel(): Function3<RowScope, Composer, Int, Unit> = cancelLabel

  public fun getRecordIntoText(): Function2<Composer, Int, Unit> = recordIntoText

  public fun getTrackButton(): Function3<RowScope, Composer, Int, Unit> = trackButton

  public fun getYourRangeText(): Function3<RowScope, Composer, Int, Unit> = yourRangeText

  public fun getTestAgainButton(): Function3<RowScope, Composer, Int, Unit> = testAgainButton

  public fun getSaveButton(): Function3<RowScope, Composer, Int, Unit> = saveButton

  public fun getRepeatButton(): Function3<RowScope, Composer, Int, Unit> = repeatButton

  public fun getSaveNotesButton(): Function3<RowScope, Composer, Int, Unit> = saveNotesButton

  public fun getCancelSnippetButton(): Function3<RowScope, Composer, Int, Unit> = cancelSnippetButton

  public fun getRenameSnippetText(): Function2<Composer, Int, Unit> = renameSnippetText

  public fun getCancelRenameButton(): Function3<RowScope, Composer, Int, Unit> = cancelRenameButton

  public fun getSaveRenameButton(): Function3<RowScope, Composer, Int, Unit> = saveRenameButton

  public fun getCancelVoiceButton(): Function3<RowScope, Composer, Int, Unit> = cancelVoiceButton

  public fun getRenameVoiceText(): Function2<Composer, Int, Unit> = renameVoiceText

  /**
   * Returns the lambda that runs buildMusicPlayerHost. This is the one getter whose content is not
   * a text label.
   */
  public fun getMusicPlayerHost(): Function2<Composer, Int, Unit> = musicPlayerHost

  public fun getDecideForMeButton(): Function3<RowScope, Composer, Int, Unit> = decideForMeButton

  public fun getChooseStageText(): Function2<Composer, Int, Unit> = chooseStageText

  /**
   * Returns the last field, the Edit notes content. It is built and cached in the same way as
   * editButton.
   */
  public fun getEditNotesButton(): Function3<RowScope, Composer, Int, Unit> = editNotesButton

  /**
   * Renders the single word "OK" when the composer decides the group must run. The scope parameter
   * comes from the RowScope receiver of okText.
   */
  private fun buildOkText(scope: RowScope, composer: Composer, changed: Int) {
    // Registers source information for this group with the composer before any decision is made,
    // so it is recorded whether the content runs or is skipped.
    sourceInformation(composer, "C211@10601L10:SingScreen.kt#uorssi")
    // For RowScope lambdas, the bits 0x11 are checked against 0x10. For example, changed = 0x10
    // masks to 0x10, the test is false, and the composer may skip. changed = 0x11 masks to 0x11,
    // the test is true, and the group runs. Bit 0 is passed separately as the second argument.
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      // Tracing is only opened when a trace is in progress. It carries the same key as the okText
      // field plus the incoming change bits, so the event can be matched to this lambda.
      if (isTraceInProgress()) traceEventStart(
          1963773889,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1963773889.<anonymous> (SingScreen.kt:211)"
      )
      // Emits the label. Everything except the text and the composer is left at null, zero or
      // false, and the three trailing integers are passed through as given.
      M3Text(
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
      // Closes the trace event opened above. It sits inside the same branch so that a start
      // without an end cannot occur when the group is skipped.
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "The camera did not start". It has no RowScope parameter, so its skip test uses two
   * low bits instead of 0x11.
   */
  private fun buildCameraErrorText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C209@10449L32:SingScreen.kt#uorssi")
    // The two-argument form masks with 3 and compares to 2. For example, changed = 2 gives 2, the
    // test is false, and skipping is allowed. changed = 3 gives 3 and changed = 0 gives 0, both
    // not 2, so the text is emitted.
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          230277359,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$230277359.<anonymous> (SingScreen.kt:209)"
      )
      // The message is a fixed English string with no formatting arguments. Changing the wording
      // only requires editing this literal.
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders the "Sign in" label with the RowScope skip test. The result is the same M3Text call as
   * buildOkText with different text.
   */
  private fun buildSignInText(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C218@10998L15:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          820641075,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$820641075.<anonymous> (SingScreen.kt:218)"
      )
      // Same argument layout as the other plain labels, so the trailing 6, 0 and 262142 are kept
      // unchanged.
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Back to start". The trace label names a different lambda key than its neighbours,
   * matching the negative key of its field.
   */
  private fun buildBackToStartText(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C219@11111L21:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -2086221503,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-2086221503.<anonymous> (SingScreen.kt:219)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Keep singing with Songwell" using the two-bit skip test.
   */
  private fun buildKeepSingingText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C216@10747L33:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          1593492677,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1593492677.<anonymous> (SingScreen.kt:216)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders the guest mode sentence as a single M3Text. Nothing limits its length here, so
   * wrapping and styling are left to M3Text and its callers.
   */
  private fun buildGuestModeText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C217@10801L106:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1694551930,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1694551930.<anonymous> (SingScreen.kt:217)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Emits icon, spacer and text in that order. The source information string lists three entries,
   * one for each emitted child.
   */
  private fun buildShareButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer,
        "C521@31607L63,521@31672L28,521@31702L13:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          652011231,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$652011231.<anonymous> (SingScreen.kt:521)"
      )
      // The icon has no content description (null) and is sized to 18.dp. The trailing 432 and 8
      // are the integers passed for every 18.dp and 16.dp icon call in this object.
      M3Icon(
          Icons.Filled.Share,
          null,
          Modifier.size(18.dp),
          0L,
          composer,
          432,
          8
      )
      // A fixed 6.dp horizontal gap, created with Modifier.width, separates the icon from the
      // label.
      SpacerBridge(Modifier.width(6.dp),
          composer,
          6
      )
      // The label is plain "Share" with default arguments. Only the icon above carries a modifier.
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Same structure as buildShareButton, with the Edit icon and the word "Edit". The sizes are
   * 18.dp for the icon and 6.dp for the gap.
   */
  private fun buildEditButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer,
        "C528@32067L62,528@32131L28,528@32161L12:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1001926274,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1001926274.<anonymous> (SingScreen.kt:528)"
      )
      M3Icon(
          Icons.Filled.Edit,
          null,
          Modifier.size(18.dp),
          0L,
          composer,
          432,
          8
      )
      SpacerBridge(Modifier.width(6.dp),
          composer,
          6
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Cancel". The skip test and trace calls are identical to the other RowScope label
   * builders.
   */
  private fun buildCancelButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C826@58303L14:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -284944070,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-284944070.<anonymous> (SingScreen.kt:826)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders the removal notice text only. It takes no action on files.
   */
  private fun buildRemovedNotice(composer: Composer, changed: Int) {
    sourceInformation(composer, "C824@57956L57:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1456756587,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1456756587.<anonymous> (SingScreen.kt:824)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Two children only. The icon is followed directly by the text, and the 6.dp gap comes from
   * padding on the text's own modifier.
   */
  private fun buildRecordButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer,
        "C1076@74574L64,1077@74655L46:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -4005906,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-4005906.<anonymous> (SingScreen.kt:1076)"
      )
      // The record icon is 16.dp, smaller than the 18.dp icons in the share, edit and track
      // content.
      M3Icon(
          Icons.Filled.FiberManualRecord,
          null,
          Modifier.size(16.dp),
          0L,
          composer,
          432,
          8
      )
      // This call passes a modifier in the second argument. With that modifier, its trailing
      // integers are 54, 0 and 262140 instead of the 6, 0 and 262142 used by labels without one.
      M3Text(
          "Record",
          Modifier.padding(start = 6.dp),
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Cancel" under its own key, separate from buildCancelButton.
   */
  private fun buildCancelLabel(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1080@74815L14:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1286741380,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1286741380.<anonymous> (SingScreen.kt:1080)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Record into" using the two-bit skip test, since the lambda has no RowScope receiver.
   */
  private fun buildRecordIntoText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C1043@72215L19:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          881223936,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$881223936.<anonymous> (SingScreen.kt:1043)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * An Add icon at 18.dp, then "Track" offset by 4.dp start padding. This is the same two-child
   * pattern as buildRecordButton.
   */
  private fun buildTrackButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer,
        "C1065@73994L50,1066@74065L45:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          1819858281,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1819858281.<anonymous> (SingScreen.kt:1065)"
      )
      M3Icon(
          Icons.Filled.Add,
          null,
          Modifier.size(18.dp),
          0L,
          composer,
          432,
          8
      )
      // Passes a padding modifier, so it uses the same 54, 0 and 262140 trailing values as the
      // Record label.
      M3Text(
          "Track",
          Modifier.padding(start = 4.dp),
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Your range" as one M3Text inside the RowScope skip test.
   */
  private fun buildYourRangeText(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1148@78739L18:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          1966741370,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1966741370.<anonymous> (SingScreen.kt:1148)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Test again". The text is the only thing that differs from the other single-label
   * builders.
   */
  private fun buildTestAgainButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1153@79169L18:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1860979628,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1860979628.<anonymous> (SingScreen.kt:1153)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Save" under the saveButton key.
   */
  private fun buildSaveButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1347@91213L12:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1615755058,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1615755058.<anonymous> (SingScreen.kt:1347)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Icon at 16.dp, a 4.dp spacer, then the label. This is the only builder that combines a spacer
   * with a non-default text argument.
   */
  private fun buildRepeatButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer,
        "C1352@91531L64,1352@91597L28,1352@91627L32:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -692605084,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-692605084.<anonymous> (SingScreen.kt:1352)"
      )
      // Uses Icons.Filled.Repeat with no content description. It shares the 16.dp size with the
      // record icon.
      M3Icon(
          Icons.Filled.Repeat,
          null,
          Modifier.size(16.dp),
          0L,
          composer,
          432,
          8
      )
      // The gap here is 4.dp, narrower than the 6.dp spacers in the share, edit and edit notes
      // content.
      SpacerBridge(Modifier.width(4.dp),
          composer,
          6
      )
      // The fifth argument carries 13.sp through packed, where the other labels pass 0L. Alongside
      // it, the trailing integers change to 24582, 0 and 262126 instead of 6, 0 and 262142.
      M3Text(
          "Repeat",
          null,
          0L,
          null,
          13.sp.packed,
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Save" for the notes flow under its own key.
   */
  private fun buildSaveNotesButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1504@100925L12:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          241126946,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$241126946.<anonymous> (SingScreen.kt:1504)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Cancel" for the snippet flow. Its output is the same as the other cancel builders.
   */
  private fun buildCancelSnippetButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1505@101028L14:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          714645889,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$714645889.<anonymous> (SingScreen.kt:1505)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders the "Rename the snippet" title with the two-bit skip test.
   */
  private fun buildRenameSnippetText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C1502@100655L26:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          1872540285,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1872540285.<anonymous> (SingScreen.kt:1502)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Cancel" for the rename dialog.
   */
  private fun buildCancelRenameButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1533@102671L14:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1499043826,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1499043826.<anonymous> (SingScreen.kt:1533)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Save" for the rename dialog.
   */
  private fun buildSaveRenameButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1544@103221L12:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -684181391,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-684181391.<anonymous> (SingScreen.kt:1544)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Cancel" under the key tied to the voice rename title.
   */
  private fun buildCancelVoiceButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1545@103324L14:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1158207374,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1158207374.<anonymous> (SingScreen.kt:1545)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders the "Rename the voice track" title.
   */
  private fun buildRenameVoiceText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C1542@102940L30:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -201173770,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-201173770.<anonymous> (SingScreen.kt:1542)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Delegates all of its content to musicPanel. It keeps the same skip, trace and skipToGroupEnd
   * wrapping as the text builders.
   */
  private fun buildMusicPlayerHost(composer: Composer, changed: Int) {
    sourceInformation(composer, "C1701@114243L51:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -2134118552,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-2134118552.<anonymous> (SingScreen.kt:1701)"
      )
      // Passes MusicPlayer.Class, the current composer and the constant 6. No state from this
      // object flows into the call.
      musicPanel(MusicPlayer.Class, composer, 6)
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders "Decide for me" as row content.
   */
  private fun buildDecideForMeButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C1739@117149L21:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1405362903,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1405362903.<anonymous> (SingScreen.kt:1739)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * Renders the "Choose your stage" heading with the two-bit skip test.
   */
  private fun buildChooseStageText(composer: Composer, changed: Int) {
    sourceInformation(composer, "C1732@116505L25:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          -1564349458,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$-1564349458.<anonymous> (SingScreen.kt:1732)"
      )
      M3Text(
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
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }

  /**
   * The last builder. It has the same three-child layout as buildEditButton and renders "Edit
   * notes".
   */
  private fun buildEditNotesButton(scope: RowScope, composer: Composer, changed: Int) {
    sourceInformation(composer,
        "C1845@123885L62,1845@123949L28,1845@123979L18:SingScreen.kt#uorssi")
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(
          1696738841,
          changed,
          -1,
          "com.taltevex.app.ui.sing.ComposableSingletons\$SingScreenKt.lambda\$1696738841.<anonymous> (SingScreen.kt:1845)"
      )
      M3Icon(
          Icons.Filled.Edit,
          null,
          Modifier.size(18.dp),
          0L,
          composer,
          432,
          8
      )
      SpacerBridge(Modifier.width(6.dp),
          composer,
          6
      )
      // The label "Edit notes" uses only default arguments. The spacing comes from the spacer
      // above rather than from padding.
      M3Text(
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
      // Ends the trace event for the Edit notes lambda. When the composer chose to skip, the else
      // branch below runs instead and no trace call is made.
      if (isTraceInProgress()) traceEventEnd()
    }
    else composer.skipToGroupEnd()
  }
}
