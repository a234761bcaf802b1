/*
 * Draws a tappable score chip and a dropdown that shows a text summary of the score. From the
 * points and the optional accuracy it builds the display strings, one accessibility description
 * and a summary from ScoreFormatter. The chip and the menu share one remembered expanded flag:
 * tapping the chip flips it, and dismissing the menu clears it. The inline flag picks a pill or a
 * card layout. In both layouts a known accuracy becomes the large figure and the points shrink to
 * a secondary line.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.music.ScoreFormatter
import com.taltevex.app.ui.HintTooltip
import com.taltevex.app.ui.LocalSingTheme
import com.taltevex.app.ui.appClickable
import com.taltevex.app.ui.controls.ThemedDropdownMenu
import com.taltevex.app.ui.pressScale
import com.taltevex.app.ui.themedSurface
import kotlin.math.roundToInt

/**
 * Score chip showing the points and, when known, the accuracy. It is either a compact
 * pill ([inline]) or a larger card; tapping it toggles a menu with the score summary.
 */
@Composable
fun GameScore(
    points: Int,
    accuracy: Double?,
    modifier: Modifier = Modifier,
    completed: Boolean = false,
    source: String? = null,
    inline: Boolean = false,
) {
    val colors = LocalSingTheme.current
    // The hifi theme gets one fixed colour for the star and points, and every other theme uses its
    // own accent.
    val scoreColor: Color = if (colors.isHifi) Color(0xFFFFD166) else colors.accent
    // Accuracy is treated as a fraction and rounded to a whole percent, so 0.876 becomes 87.6,
    // then 88, then "88%". A null accuracy gives a null text, and that null is what every later
    // layout branch tests. roundToInt throws on NaN.
    val accuracyText = accuracy?.let { "${(it * 100).roundToInt()}%" }
    // The description replaces the spoken text of the chip's children. With accuracy 0.5 and 120
    // points it reads "Accuracy 50%, 120 points", and with no accuracy it reads "Score: 120".
    val semantic = accuracyText?.let { "Accuracy $it, $points points" } ?: "Score: $points"
    // This summary feeds both the tooltip and the dropdown text, so the two always show the same
    // wording.
    val summary = ScoreFormatter.scoreSummary(
        points = points,
        hasAccuracy = accuracy != null,
        completed = completed,
        sourceLabel = source,
    )
    // The flag is kept across recompositions but not across process death. Only the chip's click
    // handler and the menu's dismiss callback change it.
    var expanded by remember { mutableStateOf(false) }
    // Tabular figures keep the digits from shifting while the score changes.
    val numberStyle = TextStyle(fontFeatureSettings = "tnum")

    // The menu sits in the same Box as the chip, so the dropdown opens anchored to the chip's
    // bounds.
    Box(modifier = modifier) {
        HintTooltip(summary) {
            if (inline) {
                // The pill lays out accuracy, star and points in one row, using a fully rounded
                // shape at 50 percent of its height.
                Row(
                    modifier = Modifier
                        .testTag("game-score")
                        .semantics { contentDescription = semantic }
                        .themedSurface(colors, RoundedCornerShape(50), elevation = 4.dp)
                        .pressScale()
                        .appClickable(onClickLabel = "Score details", role = Role.Button) {
                            // Toggling rather than setting true lets a second tap on the chip
                            // close a menu that is already open.
                            expanded = !expanded
                        }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (accuracyText != null) {
                        Text(
                            text = accuracyText,
                            modifier = Modifier.padding(end = 3.dp),
                            color = colors.textPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            style = numberStyle,
                        )
                    }
                    // The star is decorative and has a null description because the chip's
                    // semantics already speak the points.
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier.size(if (accuracyText != null) 13.dp else 16.dp),
                        tint = scoreColor,
                    )
                    // Points take 18sp bold when they are the only figure, and 13sp semibold
                    // beside an accuracy.
                    Text(
                        text = points.toString(),
                        color = scoreColor,
                        fontSize = if (accuracyText != null) 13.sp else 18.sp,
                        fontWeight = if (accuracyText != null) FontWeight.SemiBold else FontWeight.Bold,
                        style = numberStyle,
                    )
                }
            } else {
                // The card stacks the accuracy and its caption above a row with the star and
                // points.
                Column(
                    modifier = Modifier
                        .testTag("game-score")
                        .semantics { contentDescription = semantic }
                        .themedSurface(colors, RoundedCornerShape(16.dp), elevation = 4.dp)
                        .pressScale()
                        .appClickable(onClickLabel = "Score details", role = Role.Button) {
                            // This does the same toggle as the pill branch, so both layouts open
                            // the same menu.
                            expanded = !expanded
                        }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                ) {
                    if (accuracyText != null) {
                        Text(
                            text = accuracyText,
                            color = colors.textPrimary,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                            style = numberStyle,
                        )
                        Text(
                            text = "Accuracy",
                            color = colors.textSecondary,
                            fontSize = 11.sp,
                        )
                    }
                    // With no accuracy this row is the whole card, so the star grows to 22dp, the
                    // text to 28sp and the gap to 6dp.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(if (accuracyText != null) 4.dp else 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Star,
                            contentDescription = null,
                            modifier = Modifier.size(if (accuracyText != null) 13.dp else 22.dp),
                            tint = scoreColor,
                        )
                        Text(
                            text = points.toString(),
                            color = scoreColor,
                            fontSize = if (accuracyText != null) 13.sp else 28.sp,
                            fontWeight = if (accuracyText != null) FontWeight.SemiBold else FontWeight.Bold,
                            style = numberStyle,
                        )
                    }
                }
            }
        }

        // The width is capped at 320dp so a long summary wraps instead of stretching the menu
        // across the screen.
        ThemedDropdownMenu(
            expanded,
            { expanded = false },
            Modifier.widthIn(max = 320.dp),
        ) {
            // The theme is read again here, and the "score-hint" tag lets tests find the opened
            // summary apart from the chip.
            Text(
                text = summary,
                modifier = Modifier
                    .padding(horizontal = 14.dp, vertical = 8.dp)
                    .testTag("score-hint"),
                color = LocalSingTheme.current.textPrimary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
        }
    }
}
