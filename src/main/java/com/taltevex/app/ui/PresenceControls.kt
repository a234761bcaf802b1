/*
 * Renders an editor for a VoicePresence value covering voice style, noise cleanup, pitch and
 * timing. It keeps no state of its own: each control builds a changed copy through the private
 * helpers and passes it to onChange, so the caller must feed the new value back in for the screen
 * to change. The strength sliders appear only while their feature is enabled. The cleanup row
 * appears only when a Progress is supplied.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.data.VoicePresence
import com.taltevex.app.ui.controls.Checkbox
import com.taltevex.app.ui.controls.FilterChip
import kotlin.math.roundToInt

/**
 * Each helper copies the value with one field changed and hands the copy to onChange, so every
 * other field keeps what the current value holds.
 */
private fun switchOff(onChange: (VoicePresence) -> Unit, v: VoicePresence) =
    onChange(v.copy(on = false))
private fun toggleClean(onChange: (VoicePresence) -> Unit, v: VoicePresence, checked: Boolean) =
    onChange(v.copy(clean = checked))
private fun changeAmount(onChange: (VoicePresence) -> Unit, v: VoicePresence, amount: Float) =
    onChange(v.copy(amount = amount))
/**
 * Picking a style also sets on to true, so choosing a style while "Original" is selected turns the
 * effect back on; style stores the position in STYLE_NAMES.
 */
private fun selectStyle(onChange: (VoicePresence) -> Unit, v: VoicePresence, index: Int) =
    onChange(v.copy(on = true, style = index))
private fun selectTune(onChange: (VoicePresence) -> Unit, v: VoicePresence, index: Int) =
    onChange(v.copy(tune = index))
private fun changeTuneAmount(onChange: (VoicePresence) -> Unit, v: VoicePresence, amount: Float) =
    onChange(v.copy(tuneAmount = amount))
private fun toggleTime(onChange: (VoicePresence) -> Unit, v: VoicePresence, checked: Boolean) =
    onChange(v.copy(time = checked))
private fun changeTimeAmount(onChange: (VoicePresence) -> Unit, v: VoicePresence, amount: Float) =
    onChange(v.copy(timeAmount = amount))

/**
 * style and tune hold positions in these lists, so the order matters; for example, tune 1 is
 * "Natural", the only pitch choice that shows a strength slider.
 */
private val STYLE_NAMES = listOf("Studio", "Bright", "Warm", "Hall", "Radio")
private val TUNE_NAMES = listOf("Original", "Natural", "Autotune")

/** Controls for the voice fixes: style, noise cleanup, pitch and timing. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PresenceControls(
    value: VoicePresence,
    p: ThemeColors,
    cleanup: Progress? = null,
    onChange: (VoicePresence) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The "Original" chip is selected whenever on is false, whatever style holds;
            // switching off leaves style unchanged.
            FilterChip(selected = !value.on,
                onClick =  { switchOff(onChange, value) },
                label =  { Text("Original") },
                modifier =  Modifier.semantics { contentDescription = describeStyle("Original") }
            )
            // At most one chip is selected: "Original" when off, otherwise the chip whose position
            // equals style; if style is outside 0..4, no chip is highlighted.
            STYLE_NAMES.forEachIndexed { i, name ->
                FilterChip(selected = value.on && value.style == i,
                    onClick =  { selectStyle(onChange, value, i) },
                    label =  { Text(name) },
                    modifier =  Modifier.semantics { contentDescription = describeStyle(name) }
                )
            }
        }
        if (value.on) {
            Amount("Voice style intensity", value.amount, p, onChange = { changeAmount(onChange, value, it) })
        }

        if (cleanup != null) {
            // The checks run in order: no note while cleanup is unchecked or a working message
            // exists, then a percentage, then "Cleaned", then "Waiting". For example, sequence
            // 0.426 gives 42.6, rounded to "Cleaning… 43%".
            val cleanNote = when {
                !value.clean || cleanup.working != null -> null
                cleanup.sequence != null -> "Cleaning… ${(cleanup.sequence * 100).roundToInt()}%"
                cleanup.done -> "Cleaned"
                else -> "Waiting"
            }
            FixRow("Clean up noise", p, cleanNote) {
                Checkbox(checked = value.clean, onCheckedChange = { toggleClean(onChange, value, it) },
                    modifier =  Modifier.semantics { contentDescription = describeClean() }
                )
            }
            // The working message takes the place of the note and is shown in the warning colour,
            // but only while cleanup is checked.
            if (value.clean && cleanup.working != null) {
                Text(text = cleanup.working,color =  p.warning,
                    fontSize =  12.sp,modifier =  Modifier.padding(bottom = 4.dp)
                )
            }

        }
        FixRow("Pitch", p) {
            Segments(TUNE_NAMES, selected = value.tune, p = p, described = { describePitch(it) },
                onSelect = { selectTune(onChange, value, it) }
            )
        }
        // Only tune 1 ("Natural") has a strength setting; "Original" and "Autotune" show no
        // slider.
        if (value.tune == 1) {
            Amount("Pitch strength", value.tuneAmount, p, onChange = { changeTuneAmount(onChange, value, it) })
        }
        FixRow("Timing on the beat", p) {
            Checkbox(checked = value.time, onCheckedChange = { toggleTime(onChange, value, it) },
                modifier =  Modifier.semantics { contentDescription = describeTiming() }
            )
        }
        if (value.time) {
            Amount("Timing strength", value.timeAmount, p, onChange = { changeTimeAmount(onChange, value, it) })
        }
    }
}

/**
 * Lays out a label with an optional muted note on the left and a control on the right.
 * SpaceBetween pushes them apart, and FlowRow lets the control wrap onto its own line when the
 * width is too small.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FixRow(
    name: String,
    p: ThemeColors,
    says: String? = null,
    control: @Composable () -> Unit
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalArrangement = Arrangement.Center,
        itemVerticalAlignment = Alignment.CenterVertically
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.heightIn(min = 36.dp)) {
            Text(text = name,color =  p.text,
                fontSize =  14.sp,maxLines =  1
            )
            if (says != null) {
                Text(text = says,color =  p.muted,
                    fontSize =  12.sp,maxLines =  1
                )
            }
        }
        control()
    }
}

/**
 * Pairs a slider with a rounded percent readout; for example, 0.375 becomes 37.5 and shows "38%".
 * The semantics expose the 0..1 range to accessibility services.
 */
@Composable
private fun Amount(described: String, amount: Float, p: ThemeColors, onChange: (Float) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Slider(amount, p, onChange,
            Modifier.weight(1f).semantics {
                contentDescription = described
                progressBarRangeInfo = ProgressBarRangeInfo(amount, 0f..1f)
                // Values that accessibility services request are clamped before use, so 1.3 is
                // passed on as 1.0; returning true reports the action as handled.
                setProgress { target ->
                    onChange(target.coerceIn(0f, 1f))
                    true
                }
            })
        Text(text = "${(amount * 100).roundToInt()}%",color =  p.muted,
            fontSize =  12.sp,modifier =  Modifier.widthIn(min = 34.dp)
        )
    }
}

/**
 * Draws a pill-shaped track in which the selected option is raised. Each option is selectable with
 * the radio-button role, so accessibility services read the options as a single choice.
 */
@Composable
private fun Segments(names: List<String>, selected: Int, p: ThemeColors, described: (String) -> String, onSelect: (Int) -> Unit) {
    val shape = RoundedCornerShape(50)
    Row(modifier = Modifier.track(p, shape).padding(2.dp)) {
        names.forEachIndexed { i, name ->
            val on = i == selected
            Box(modifier = Modifier
                .then(if (on) Modifier.raised(p, shape) else Modifier)
                .segmentStyle()
                .selectable(selected = on, role = Role.RadioButton, onClick = {onSelect(i)})
                .semantics { contentDescription = described(name) }
                .heightIn(min = 32.dp)
                .padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = name,color =  if (on) p.selectedText else p.text,
                    fontSize =  13.sp,fontWeight =  if (on) FontWeight.Medium else FontWeight.Light,
                    maxLines =  1
                )
            }
        }
    }
}

/**
 * These builders supply the accessibility descriptions; for example, describeStyle("Warm") gives
 * "Voice style Warm" and describePitch("Natural") gives "Pitch Natural".
 */
private fun describeClean() = "Clean up noise"

private fun describeTiming() = "Timing on the beat"

private fun describeStyle(name: String) = "Voice style " + name

private fun describePitch(name: String) = "Pitch " + name
