/*
 * Shows the text of every phrase in a dialog, marks the phrase whose start the playback time has
 * reached, scrolls that row into view, and seeks when a row is tapped. hasAnyText uses the same
 * blank-text test the dialog uses to skip rows. Seek targets come from phraseWindowStart.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.phraseWindowStart
import com.taltevex.app.music.toText
import com.taltevex.app.ui.TaltevexDialogBody
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.clickCursor
import com.taltevex.app.ui.controls.TaltevexTextButton

/** True if any phrase has text that is not blank. */
fun hasAnyText(phrases: List<Phrase>): Boolean = phrases.any { it.toText().isNotBlank() }

@Composable
fun WholeLyricsDialog(
  phrases: List<Phrase>,
  time: Double,
  onSeek: (Double) -> Unit,
  onClose: () -> Unit,
) {
  val t = LocalTaltevexColors.current
  // the line the song is at, or -1 before the first line starts
  val active = remember(phrases) {
    // Remembered per phrases list only, so a later change to time alone does not move the
    // highlight while the dialog stays open. The 0.05 s slack lets a phrase starting at 12.03
    // count as reached when time is 12.0. The result is the last index whose start passes this
    // test, not necessarily the first.
    phrases.indexOfLast { it.start <= time + 0.05 }
  }
  TaltevexDialogBody(
    onClose,
    {
      TaltevexTextButton(onClick = onClose, modifier = Modifier.clickCursor()) {
        Text("Close")
      }
    },
    title = { Text("Whole lyrics") },
    content = {
      Column(
        modifier = Modifier.fillMaxWidth().padding(end = 8.dp).testTag("whole-lyrics"),
      ) {
        phrases.forEachIndexed { index, phrase ->
          // a line with no text gets no row
          val text = phrase.toText()
          if (!text.isBlank()) {
            val isActive = index == active
            // Each shown row keeps its own requester, remembered at its position in the loop.
            val requester = remember { BringIntoViewRequester() }
            // Keyed on Unit, so the scroll runs once when the row enters composition as active,
            // not on every recomposition.
            if (isActive) LaunchedEffect(Unit) { requester.bringIntoView() }
            val ink = if (isActive) t.ink else t.inkMuted
            Text(
              text,
              color = ink,
              fontSize = 16.sp,
              lineHeight = 22.sp,
              fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal,
              modifier = Modifier
                .fillMaxWidth()
                // a long pause before a line sets it apart from the one above
                .padding(top = if (index > 0 && phrase.gapBefore >= 4.0) 12.dp else 0.dp)
                .clip(RoundedCornerShape(6.dp))
                .bringIntoViewRequester(requester)
                .then(
                  if (isActive) Modifier.semantics { contentDescription = "$text, the line the song is at" }
                  else Modifier
                )
                .clickCursor()
                .clickable {
                  // The seek target comes from phraseWindowStart for this index, which may differ
                  // from phrase.start. The dialog closes only after the seek is issued.
                  onSeek(phraseWindowStart(phrases, index))
                  onClose()
                }
                .padding(horizontal = 6.dp, vertical = 2.dp),
            )
          }
        }
      }
    },
    maxWidth = 520.dp,
  )
}
