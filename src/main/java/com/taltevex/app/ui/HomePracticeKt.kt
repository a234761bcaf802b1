/*
 * Builds three home-screen practice cards in Compose, plus the sentences they show. TodayCard
 * reads the streak, today's sung seconds and the recent-day flags from Practice for one day
 * string, then lays out a badge, text with a goal bar, and a row of dots. StartHereCard turns a
 * list of steps into a checklist where only the first unfinished step shows its detail and action
 * button. AccuracyTrend draws a small line chart from the first to the last accuracy value. Both
 * cards switch layout on their measured width: 640dp for TodayCard and 480dp for StartHereCard.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.data.Practice
import com.taltevex.app.data.secondsOnDay
import com.taltevex.app.data.streak
import com.taltevex.app.data.weekActivity
import com.taltevex.app.ui.controls.Button
import com.taltevex.app.ui.controls.IconButton
import kotlin.math.roundToInt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Today

/**
 * Rounds to the nearest whole second, then splits it into minutes and two-digit seconds, so 125.6
 * becomes 126 and then "2:06". Minutes are not capped, so 3725 gives "62:05".
 */
private fun formatMinutesSeconds(seconds: Double): String {
    val whole = seconds.roundToInt()
    return "${whole / 60}:${(whole % 60).toString().padStart(2, '0')}"
}

/**
 * The zero-streak case is checked first, so it wins whatever sungToday says. "day" stays singular
 * only for exactly 1, so a streak of 3 not yet sung today gives "3 days in a row. Sing today to
 * keep it".
 */
fun streakText(streak: Int, sungToday: Boolean): String = when {
    streak == 0 -> "Sing today to start a streak"
    sungToday -> "$streak day${if (streak == 1) "" else "s"} in a row"
    else -> "$streak day${if (streak == 1) "" else "s"} in a row. Sing today to keep it"
}

/**
 * 300 seconds is the five-minute goal. At or over it the total is shown, so 420 gives "7:00 sung".
 * In between, both the sung and the remaining time are rounded, so 90.4 gives "1:30 of 5:00 sung
 * today. 3:30 to go.". Zero falls to the encouragement text.
 */
fun fiveMinuteProgressText(todaySeconds: Double): String = when {
    todaySeconds >= 300.0 ->
        "Today's five minutes are done: ${formatMinutesSeconds(todaySeconds)} sung."
    todaySeconds > 0.0 ->
        "${formatMinutesSeconds(todaySeconds)} of 5:00 sung today. " +
            "${formatMinutesSeconds(300.0 - todaySeconds)} to go."
    else -> "Five minutes a day keeps your voice moving. " +
        "Record a warm-up or a song: every take you keep counts."
}

/** Streak, today's five minutes and the last seven days; one row on wide screens, stacked otherwise. */
@Composable
fun TodayCard(practice: Practice, today: String) {
    val colors = LocalAppColors.current
    // The streak, today's seconds and the week flags all come from the same today string, so the
    // three parts of the card describe the same day.
    val streak = practice.streak(today)
    val todaySeconds = practice.secondsOnDay(today)
    val week = practice.weekActivity(today)
    // Today counts as sung as soon as any positive number of seconds is recorded for it, which
    // picks between the two nonzero streak sentences.
    val line = streakText(streak, todaySeconds > 0.0)
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .testTag("today-card")
            .panel(colors, RoundedCornerShape(18.dp))
            .padding(16.dp),
    ) {
        // The badge turns muted grey when there is no streak and uses the accent colour otherwise.
        val tint = if (streak > 0) colors.accent else colors.muted

        // Badge, Words and Week are local composables inside BoxWithConstraints. They capture
        // colors, tint, line and week, so either layout branch can place them without passing
        // arguments.
        @Composable
        fun Badge() {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(tint.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no content description and carries no information of its own; the
                // streak sentence beside it does.
                Icon(
                    Icons.Filled.Today,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = tint,
                )
            }
        }

        @Composable
        fun Words(modifier: Modifier) {
            Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Column {
                    Text("Today", color = colors.muted, fontSize = 13.sp)
                    Text(
                        line,
                        color = colors.ink,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The bar's share is seconds over 300, clamped to 0..1. So 150 seconds fills half
                // the bar, and 600 seconds fills it fully rather than overflowing.
                GoalBar((todaySeconds / 300.0).coerceIn(0.0, 1.0).toFloat(), colors)
                Text(
                    fiveMinuteProgressText(todaySeconds),
                    color = colors.muted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }

        @Composable
        fun Week() {
            // Screen readers get one sentence for the whole row that counts the true flags. Four
            // sung days read as "4 of the last 7 days sung".
            Row(
                Modifier.semantics {
                    contentDescription = "${week.count { it }} of the last 7 days sung"
                },
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                week.forEachIndexed { index, sung ->
                    // The last dot is today; an unsung today gets a thicker ring.
                    val isToday = index == week.lastIndex
                    // A sung day is a filled accent dot. An unsung earlier day is a hollow dot
                    // with a thin track-coloured ring. An unsung today has a ring in the ink
                    // colour.
                    Box(
                        Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(if (sung) colors.accent else Color.Transparent)
                            .border(
                                if (isToday && !sung) 2.dp else 1.dp,
                                if (sung) colors.accent else if (isToday) colors.ink else colors.track,
                                CircleShape,
                            ),
                    )
                }
            }
        }

        // From 640dp wide, badge, words and week share one row, and the words take the leftover
        // width. Narrower cards stack a badge-and-week row above full-width words.
        if (maxWidth >= 640.dp) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Badge()
                Words(Modifier.weight(1f))
                Week()
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Badge()
                    // The weighted spacer pushes the week dots to the right edge of the top row.
                    Spacer(Modifier.weight(1f))
                    Week()
                }
                Words(Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * A full-width track shows the goal, with a rounded fill covering the share fraction of it. The
 * fill turns from accent to success colour once share reaches 1.
 */
@Composable
private fun GoalBar(share: Float, p: AppColors) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(50))
            .background(p.track)
            .semantics {
                // The share is read out as a rounded percentage, so 0.5 gives "50% of today's five
                // minutes".
                contentDescription = "${(share * 100).roundToInt()}% of today's five minutes"
            },
    ) {
        // At zero no fill box is composed, so only the empty track shows.
        if (share > 0f) {
            Box(
                Modifier
                    .fillMaxWidth(share)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(50))
                    .background(if (share >= 1f) p.success else p.accent),
            )
        }
    }
}

@Composable
fun StartHereCard(steps: List<StartStep>, onHide: () -> Unit) {
    val colors = LocalAppColors.current
    // The first step not yet done is the one to work on; -1 when all are done.
    val current = steps.indexOfFirst { !it.done }
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .testTag("start-here")
            .panel(colors, RoundedCornerShape(18.dp))
            .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 16.dp),
    ) {
        // Narrow decides where the current step's action button goes: under its text below 480dp,
        // or at the end of the row otherwise.
        val narrow = maxWidth < 480.dp
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Start here", color = colors.muted, fontSize = 13.sp)
                    Text(
                        "Three steps to your first hit",
                        color = colors.ink,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                HintBubble("Put this away") {
                    // onHide is passed straight through as the close button's click handler; the
                    // card keeps no hidden state of its own.
                    IconButton(onHide, Modifier.pressEffect()) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = "Put Start here away",
                            tint = colors.muted,
                        )
                    }
                }
            }
            // Each step row merges its descendants' semantics, so the circle, title, detail and
            // button are read as one item.
            steps.forEachIndexed { index, step ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(end = 8.dp)
                        .semantics(mergeDescendants = true) {},
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A done step gets a filled success circle with a check. The current step gets
                    // a faint highlight fill and ring around its number. Any other step is hollow
                    // with a track ring and a muted number.
                    Box(
                        Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(
                                if (step.done) {
                                    colors.success
                                } else if (index == current) {
                                    colors.highlight.copy(alpha = 0.18f)
                                } else {
                                    Color.Transparent
                                },
                            )
                            .border(
                                1.dp,
                                if (step.done) colors.success else if (index == current) colors.highlight else colors.track,
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (step.done) {
                            Icon(
                                Icons.Filled.Check,
                                contentDescription = "Done",
                                modifier = Modifier.size(16.dp),
                                tint = Color(0xFF06301F),
                            )
                        } else {
                            // The number is 1-based, so index 0 shows "1".
                            Text(
                                (index + 1).toString(),
                                color = if (index == current) colors.highlight else colors.muted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                    Column(Modifier.weight(1f)) {
                        Text(
                            step.title,
                            color = if (step.done) colors.muted else colors.ink,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        // Only the current step shows its detail. When every step is done, current
                        // is -1 and no row shows a detail or a button.
                        if (index == current) {
                            Text(
                                step.detail,
                                color = colors.muted,
                                fontSize = 13.sp,
                                lineHeight = 18.sp,
                            )
                        }
                        // On narrow screens the action sits under the text, full width.
                        if (index == current && narrow) {
                            // In the narrow case the button sits inside the text column at full
                            // width. Its test tag uses the same 1-based number as the circle, such
                            // as "start-step-1".
                            Button(
                                step.action,
                                Modifier
                                    .padding(top = 8.dp)
                                    .fillMaxWidth()
                                    .pressEffect()
                                    .testTag("start-step-${index + 1}"),
                            ) {
                                Text(step.actionLabel, maxLines = 1)
                            }
                        }
                    }
                    // This is the wide-layout counterpart: the button is placed after the weighted
                    // text column. Together with the narrow branch, this gives exactly one button
                    // for the current step at any width.
                    if (index == current && !narrow) {
                        Button(
                            step.action,
                            Modifier
                                .pressEffect()
                                .testTag("start-step-${index + 1}"),
                        ) {
                            Text(step.actionLabel, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun AccuracyTrend(accuracies: List<Double>, p: AppColors, modifier: Modifier = Modifier) {
    // With fewer than two values there is no line to draw, so nothing is shown. This also
    // guarantees the divisor size - 1 in the x formula is at least 1.
    if (accuracies.size < 2) return
    // The values are multiplied by 100 and rounded for the labels, so 0.624 shows as 62%.
    val first = (accuracies.first() * 100).roundToInt()
    val last = (accuracies.last() * 100).roundToInt()
    // A series counts as improved when the last value is equal to or above the first. For example,
    // 0.62 then 0.70 gives 62% to 70%, drawn in the success colour.
    val improved = last >= first
    Row(
        modifier
            .testTag("accuracy-trend")
            .semantics(mergeDescendants = true) {
                contentDescription =
                    "Accuracy over your last ${accuracies.size} takes: from $first% to $last%"
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("$first%", color = p.muted, fontSize = 12.sp, maxLines = 1)
        Canvas(
            Modifier
                .weight(1f)
                .widthIn(max = 160.dp)
                .height(22.dp),
        ) {
            // Values are scaled between their minimum and min + span. For 0.50 and 0.52 the span
            // is raised from 0.02 to 0.05, so 0.52 sits 40% of the way up instead of at the top.
            val low = accuracies.min()
            // A minimum span keeps a nearly flat series from looking like wild swings.
            val span = (accuracies.max() - low).coerceAtLeast(0.05)
            val inset = 3.dp.toPx()
            val path = Path()
            accuracies.forEachIndexed { index, value ->
                val x = inset + (size.width - 2 * inset) * index / (accuracies.size - 1)
                // Canvas y grows downward, so the lowest value lands on the bottom inset and
                // higher values are subtracted upward from there.
                val y = size.height - inset - (size.height - 2 * inset) * ((value - low) / span).toFloat()
                if (index == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
                // The last point gets a dot in the same colour as the line, marking the most
                // recent take.
                if (index == accuracies.lastIndex) {
                    drawCircle(
                        if (improved) p.success else p.accent,
                        radius = 3.dp.toPx(),
                        center = Offset(x, y),
                    )
                }
            }
            // The path is stroked only after the loop has added every point. The dot drawn inside
            // the loop is therefore painted first, and the line passes over it.
            drawPath(
                path,
                if (improved) p.success else p.accent,
                style = Stroke(
                    width = 2.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }
        Text(
            "$last%",
            color = if (improved) p.success else p.accent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
