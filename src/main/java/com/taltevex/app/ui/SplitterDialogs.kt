/*
 * Builds a dialog for choosing a splitter model, downloading it and setting how the split runs,
 * then handing the chosen model to the caller. SplitterDialog seeds a TextHolder once from the
 * stored last choices and the current download states. Each recomposition, pick resolves that
 * holder against the live model and download flows into an ItemHolder that carries the model and
 * whether it can be used. SplitterPicker's dropdown writes a new id into the same holder. The
 * quality and processor options write straight into StageLayoutStore's last choices, while the
 * splitter id is stored only when Separate is pressed.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltevex.app.data.ModelChoices
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.DownloadState
import com.taltevex.app.data.ModelTask
import com.taltevex.app.data.PluginRepository
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.ui.buttons.AccentButton
import com.taltevex.app.ui.buttons.PlainButton
import com.taltevex.app.ui.share.OptionChip
import com.taltevex.app.ui.sing.SwitchRow

import org.koin.compose.koinInject

/**
 * Returns a copy with splitQuick cleared and every other choice kept; the quality setters below
 * pass these transforms to updateLastChoices.
 */
private fun withoutSplitQuick(choices: ModelChoices) = choices.copy(splitQuick = false)

private fun setBestQuality(layout: StageLayoutStore) {
    layout.updateLastChoices { withoutSplitQuick(it) }
}

private fun withSplitQuick(choices: ModelChoices) = choices.copy(splitQuick = true)

private fun setFasterQuality(layout: StageLayoutStore) {
    layout.updateLastChoices { withSplitQuick(it) }
}

private fun withSplitGentle(gentle: Boolean, choices: ModelChoices) =
    choices.copy(splitGentle = gentle)

private fun setSplitGentle(layout: StageLayoutStore, gentle: Boolean) {
    layout.updateLastChoices { withSplitGentle(gentle, it) }
}

/**
 * A null item makes Separate do nothing. Otherwise the chosen id is stored before onSeparate gets
 * the model, so the remembered splitter is the one last used to separate.
 */
private fun notifySplitterChoice(
    item: DownloadableModel?, keep: (TextHolder) -> Unit,
    choice: TextHolder, onSeparate: (DownloadableModel) -> Unit,
) {
    val model = item ?: return
    keep(choice)
    onSeparate(model)
}

@Composable
fun rememberSplitterChoice(models: PluginRepository, planOn: Boolean): TextHolder {
    val layout = koinInject<StageLayoutStore>()
    // remember has no keys, so the seed is computed once for this composition; later changes to
    // planOn, models or download states do not re-seed it. Example: splitters A (free, ready) and
    // B (paid), planOn false, last used B. B is filtered out of allowed, so A is picked as the
    // last ready allowed one.
    return remember {
        val lastChoices = layout.layout.value.lastChoices
        val status = models.downloadStates.value
        val splitters = models.models.value.filter { it.kind == ModelTask.Splitter }
        val allowed = splitters.filter { planOn || !it.paid }
        // Last used, else the last ready one the plan allows, else the first allowed, else any splitter.
        val model = allowed.firstOrNull { it.id == lastChoices.splitter }
            ?: allowed.lastOrNull { status[it.id] == DownloadState.Ready }
            ?: allowed.firstOrNull()
            ?: splitters.firstOrNull()
        TextHolder(model?.id)
    }
}

@Composable
fun pick(choice: TextHolder, models: PluginRepository, planOn: Boolean): ItemHolder {
    val status by models.downloadStates.collectAsState()
    val all by models.models.collectAsState()
    val splitters = all.filter { it.kind == ModelTask.Splitter }
    // An unknown or null id falls back to the first splitter. Ready needs both a Ready download
    // and a plan that allows the model. For example, a paid model that is Ready with planOn false
    // is shown but not ready.
    val current = splitters.firstOrNull { it.id == choice.text } ?: splitters.firstOrNull()
    return ItemHolder(
        current,
        current != null && status[current.id] == DownloadState.Ready && (planOn || !current.paid),
    )
}

@Composable
fun rememberSplitterKeeper(): (TextHolder) -> Unit {
    val layout = koinInject<StageLayoutStore>()
    // A holder with null text stores nothing, and the stored splitter is left as it was.
    return { value: TextHolder ->
        value.text?.let { id -> layout.updateLastChoices { it.copy(splitter = id) } }
    }
}

@Composable
fun SplitterPicker(
    choice: TextHolder,
    models: PluginRepository,
    planOn: Boolean,
    onDownload: (DownloadableModel) -> Unit,
    onStop: (DownloadableModel) -> Unit,
) {
    val palette = LocalThemeColors.current
    val status by models.downloadStates.collectAsState()
    val all by models.models.collectAsState()
    // Resolved again here from the same flows, so a dropdown pick shows up here and in the
    // dialog's Separate button alike. The dropdown is drawn only when at least one splitter
    // exists.
    val current = pick(choice, models, planOn).item
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (current != null) {
            ModelDropdown(
                buildModelOptions(all, ModelTask.Splitter),
                current.id,
                status,
                planOn,
                palette,
                { id: String -> choice.text = id },
                onDownload,
                onStop,
                { ProOfferState.select(ProFeature.Karaoke) },
            )
        }
        Text("Models are downloaded once, when you ask, and kept on this computer.", fontSize = 12.sp)
        // The model's runner names the engine, and a blank runner falls back to the model id. The
        // quality chips appear only when this equals "melroformer".
        val engine = current?.let { it.runner.ifBlank { it.id } }
        SplitSpeed(engine == "melroformer", palette)
        if (!planOn) {
            Text(
                "The cleaner splitters come with Songlark Pro: see what they give \u2192",
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).handCursor()
                    .clickable { ProOfferState.select(ProFeature.Karaoke) }
                    .padding(vertical = 2.dp),
                color = palette.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun SplitSpeed(quickWay: Boolean, palette: ThemeColors) {
    val layout = koinInject<StageLayoutStore>()
    // Collected as state, so the chips and switch follow every store update, including those they
    // make themselves.
    val lastChoices = layout.layout.collectAsState().value.lastChoices
    Column(Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (quickWay) {
            Text("Quality", color = palette.muted, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The two chips are opposite views of the single splitQuick flag, so exactly one
                // of them shows as selected.
                OptionChip("Best quality", !lastChoices.splitQuick, true) { setBestQuality(layout) }
                OptionChip("Faster", lastChoices.splitQuick, true) { setFasterQuality(layout) }
            }
            Text(
                if (lastChoices.splitQuick)
                    "About twice as quick. The voice may be a touch less clean where its parts join."
                else
                    "The cleanest split: every moment is heard twice. A song takes a few times its own length.",
                fontSize = 12.sp,
                lineHeight = 16.sp,
            )
        }
        // The switch saves splitGentle at once, whether or not the user then separates or cancels.
        SwitchRow(
            "Keep this computer responsive",
            lastChoices.splitGentle,
            palette,
            { gentle: Boolean -> setSplitGentle(layout, gentle) },
        )
        Text(
            if (lastChoices.splitGentle)
                "Part of the processor is left for your other apps. The split takes a little longer."
            else
                "The split takes all the processor's fast cores: quicker, and everything else slows down meanwhile.",
            fontSize = 12.sp,
            lineHeight = 16.sp,
        )
    }
}

@Composable
fun SplitterDialog(
    title: String,
    name: String,
    detail: String,
    models: PluginRepository,
    planOn: Boolean,
    onDownload: (DownloadableModel) -> Unit,
    onStop: (DownloadableModel) -> Unit,
    onSeparate: (DownloadableModel) -> Unit,
    onDismiss: () -> Unit,
) {
    val palette = LocalThemeColors.current
    val choice = rememberSplitterChoice(models, planOn)
    // picked.ready both enables Separate and picks its cursor, so a model that is not downloaded,
    // or is paid without the plan, cannot be sent on.
    val picked = pick(choice, models, planOn)
    val keep = rememberSplitterKeeper()
    AppDialog(
        onDismiss,
        {
            // Pressing Separate stores the choice and passes the resolved model on. It does not
            // call onDismiss itself.
            AccentButton(
                { notifySplitterChoice(picked.item, keep, choice, onSeparate) },
                Modifier.handCursor(picked.ready),
                picked.ready,
            ) { Text("Separate") }
        },
        {
            PlainButton(onDismiss, Modifier.handCursor()) { Text("Cancel") }
        },
        { Text(title) },
        {
            // The minimum width keeps the dialog from resizing as the picker's hint texts change
            // length.
            Column(Modifier.widthIn(min = 420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(name, color = palette.muted, fontWeight = FontWeight.SemiBold)
                Text(detail, fontSize = 13.sp)
                Text(
                    "Splitter",
                    Modifier.padding(top = 6.dp),
                    color = palette.muted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                SplitterPicker(choice, models, planOn, onDownload, onStop)
            }
        },
    )
}
