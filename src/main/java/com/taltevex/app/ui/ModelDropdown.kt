/*
 * Renders a model picker in which a trigger card shows the current choice and opens a menu with
 * one card per option, each showing plan, download status and at most one action.
 * buildModelOptions turns the catalog into that option list, resolveState maps each option to a
 * DownloadState, and ModelOptionCard draws both the trigger and every menu row. ModelDropdown
 * keeps only two pieces of local state, the open flag and the measured trigger width, which the
 * trigger card and the menu share. All changes leave through callbacks: onPick gets the option id,
 * onDownload and onStop get the option's plugin, and onUnlock takes no argument.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.ModelTask
import com.taltevex.app.data.DownloadState
import com.taltevex.app.ui.controls.AppButton
import com.taltevex.app.ui.controls.AppDropdownMenu

// ── Models dropdown ──────────────────────────────────────────────────────────
//
// A dropdown that lists every model for a feature along with its download state
// (downloaded, downloading, paused, failed, or not yet downloaded), and the model
// can be selected even if it still needs to be fetched.
//
// Each feature supplies one flat list of options (built-in first, downloadable
// after) and the dropdown renders it directly.

@Composable
internal fun ModelDropdown(
    options: List<ModelOption>,
    selectedId: String?,
    states: Map<String, DownloadState>,
    planOn: Boolean,
    p: ThemeColors,
    onPick: (String) -> Unit,
    onDownload: (DownloadableModel) -> Unit,
    onStop: (DownloadableModel) -> Unit,
    onUnlock: () -> Unit,
    enabled: Boolean = true,
) {
    // A selectedId that is null or matches no option leaves selected null, so the trigger falls
    // back to a placeholder card.
    val selected = options.firstOrNull { it.id == selectedId }
    var expanded by remember { mutableStateOf(false) }
    // Holds the trigger's width in pixels, and stays 0 until the first layout pass reports a size.
    var triggerWidthPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The size callback writes into state, so the menu below picks up the measured width on
        // the next recomposition.
        Box(Modifier.fillMaxWidth().onSizeChanged { triggerWidthPx = it.width }) {
            // The placeholder has an empty id and a null plugin, so its card shows no action
            // button and its metadata reads "Free · Download required".
            val trigger = selected ?: ModelOption("", "Choose a model", "Choose the model to use on this computer.", null)

            // With nothing selected the trigger state is Missing rather than Ready, so the status
            // text asks for a download.
            val triggerState = selected?.let { resolveState(states, it) } ?: DownloadState.Missing
            // A selection counts as locked only when isPluginInstalled() is true and the plan is
            // off; with no selection it is never locked.
            val locked = selected?.isPluginInstalled() == true && !planOn

            // The trigger card shows the current model and toggles the menu.
            ModelOptionCard(
                option = trigger,
                state = triggerState,
                p = p,
                selected = expanded,
                modifier = Modifier.testTag("model-picker"),
                trigger = true,
                enabled = enabled && options.isNotEmpty(),
                locked = locked,
                onDownload = { trigger.plugin?.let(onDownload) },
                onStop = { trigger.plugin?.let(onStop) },
                onUnlock = onUnlock,
                onClick = { expanded = !expanded },
            )

            // The menu matches the trigger's width once it has been measured.
            AppDropdownMenu(
                expanded = expanded && enabled,
                onDismissRequest = { expanded = false },
                modifier = Modifier
                    .then(
                        if (triggerWidthPx > 0) Modifier.width(with(density) { triggerWidthPx.toDp() })
                        else Modifier
                    )
                    .heightIn(max = 480.dp)
                    .testTag("model-options"),
                offset = DpOffset(0.dp, 6.dp),
                shape = RoundedCornerShape(18.dp),
                containerColor = p.background,
                tonalElevation = 0.dp,
                shadowElevation = 24.dp,
                border = BorderStroke(1.5.dp, p.primary.copy(alpha = 0.55f)),
            ) {
                // Rows appear in list order, which is the built-in models first and then the
                // sorted catalog models from buildModelOptions.
                options.forEach { option ->
                    val state = resolveState(states, option)
                    // More than one row can show as selected if options contain duplicate ids.
                    val isSelected = option.id == selectedId
                    // Tapping a row closes the menu before reporting the id, so the pick is sent
                    // even if the caller recomposes at once.
                    ModelOptionCard(
                        option = option,
                        state = state,
                        p = p,
                        selected = isSelected,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp).testTag("model-option-${option.id}"),
                        locked = option.isPluginInstalled() && !planOn,
                        onDownload = { option.plugin?.let(onDownload) },
                        onStop = { option.plugin?.let(onStop) },
                        onUnlock = onUnlock,
                        onClick = {
                            expanded = false
                            onPick(option.id)
                        },
                    )
                }
            }
        }
    }
}

/**
 * One model row, used both as the dropdown's trigger and as an entry in its menu.
 * It shows the model's title, detail, plan and download status, plus the action
 * that fits the state (unlock, stop, download).
 */
@Composable
private fun ModelOptionCard(
    option: ModelOption,
    state: DownloadState,
    p: ThemeColors,
    selected: Boolean,
    modifier: Modifier = Modifier,
    trigger: Boolean = false,
    enabled: Boolean = true,
    locked: Boolean = false,
    onDownload: () -> Unit,
    onStop: () -> Unit,
    onUnlock: () -> Unit,
    onClick: () -> Unit,
) {
    // The same shape is used for clipping, the background and the border, so all three share one
    // outline.
    val shape = RoundedCornerShape(14.dp)
    // One interaction source feeds hover, focus and click together, so the colours track the same
    // pointer and keyboard state that the click modifier sees.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    // On the trigger, selected means the menu is open, so its border stays in the primary colour
    // while the menu is shown.
    val borderColor = when {
        selected -> p.primary
        focused -> p.primary
        else -> p.border
    }

    // Selection takes priority over hover, so hovering a selected row does not change its tint.
    val background = when {
        selected -> p.primary.copy(alpha = 0.08f)
        hovered -> p.text.copy(alpha = 0.06f)
        else -> p.surface
    }
    // Ready has two labels depending on whether the option has a plugin. Progress is truncated
    // rather than rounded, so 0.456 shows as 45%, and the raw value is used here without the
    // clamping applied to the bar.
    val statusText = when (state) {
        DownloadState.Ready -> if (option.plugin == null) "Included with the app" else "Downloaded"
        is DownloadState.Downloading -> "Downloading \u00b7 ${(state.progress * 100).toInt()}%"
        is DownloadState.Paused -> "Paused \u00b7 ${(state.progress * 100).toInt()}%"
        is DownloadState.Failed -> "Download needs retry"
        else -> "Download required"
    }
    // Null entries, such as size and label for a plugin-less option, are dropped before joining.
    // For example, an unlocked downloading plugin at 0.3 progress reads "Free · Downloading · 30%
    // · <size> · <label>". "Pro" appears only on locked rows.
    val metadata = listOf(
        if (option.isPluginInstalled() && locked) "Pro" else "Free",
        statusText,
        option.plugin?.let { it.bytes.toMegabytesLabel() },
        option.plugin?.let { labelFor(it) },
    ).filterNotNull().joinToString(" · ")

    Row(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(background)
            .border(if (selected || focused) 1.5.dp else 1.dp, borderColor, shape)
            .handCursor(enabled)
            .hoverable(interactionSource, enabled)
            .semantics { this.selected = selected }
            .appClickable(interactionSource, LocalIndication.current, enabled, role = Role.Button, onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title takes the remaining width so the Recommended tag stays at the row's
                // trailing edge.
                Text(
                    option.title,
                    Modifier.weight(1f),
                    color = if (enabled) p.text else p.muted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (option.recommended) Recommendation(p)
            }
            Text(
                option.detail,
                color = p.muted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
            // Only the Ready state turns the metadata line green, and every other state uses the
            // muted colour.
            Text(
                metadata,
                color = if (state == DownloadState.Ready) p.success else p.muted,
                fontSize = 11.sp,
            )

            when (state) {
                is DownloadState.Downloading, is DownloadState.Paused -> {
                    // The progress lambda repeats the state check because the smart cast from the
                    // outer branch is not kept inside it. The value is clamped to 0..1 so that
                    // values outside the range cannot overflow the bar.
                    LinearProgressIndicator(
                        progress = {
                            when (state) {
                                is DownloadState.Downloading -> state.progress
                                is DownloadState.Paused -> state.progress
                                else -> 0f
                            }.coerceIn(0f, 1f)
                        },
                        color = if (state is DownloadState.Paused) p.muted else p.primary,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                is DownloadState.Failed -> {
                    // A failed download shows its reason under the metadata in the danger colour.
                    Text(
                        state.reason,
                        color = p.danger,
                        fontSize = 11.sp,
                    )
                }
                else -> {}
            }
        }

        // Missing and any other non-Ready state fall through to "Download". This label is used
        // only by the download button branch below.
        val downloadAction = when (state) {
            is DownloadState.Paused -> "Continue"
            is DownloadState.Failed -> "Retry"
            else -> "Download"
        }

        when {
            // The branches are checked in order and at most one button is shown. Built-in options
            // never get an action.
            option.plugin == null ->
                Unit

            // Locked rows show Unlock even while downloading or paused, which hides Stop and
            // Download until the plan is on.
            locked ->
                AppButton(
                    onClick = onUnlock,
                    modifier = Modifier.handCursor(enabled),
                    enabled = enabled,
                ) { Text("Unlock") }

            // Only an active download offers Stop, while a paused one falls through to the
            // Continue button.
            state is DownloadState.Downloading ->
                AppButton(
                    onClick = onStop,
                    modifier = Modifier.handCursor(enabled).testTag("model-stop-${option.id}"),
                    enabled = enabled,
                ) { Text("Stop") }

            // Ready plugins show no button. Missing, Paused and Failed share one button that calls
            // onDownload and changes only its label.
            state != DownloadState.Ready ->
                AppButton(
                    onClick = onDownload,
                    modifier = Modifier.handCursor(enabled).testTag("model-download-${option.id}"),
                    enabled = enabled,
                ) {
                    Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(downloadAction, Modifier.padding(start = 6.dp), fontSize = 12.sp)
                }
        }

        // The trigger always shows the arrow, and menu rows show a check only when selected, so
        // the trigger never shows a check.
        if (trigger) {
            Icon(
                Icons.Default.KeyboardArrowDown,
                contentDescription = "Choose a model",
                modifier = Modifier.size(22.dp),
                tint = p.muted,
            )
        } else if (selected) {
            Icon(
                Icons.Default.Check,
                contentDescription = "Selected",
                modifier = Modifier.size(22.dp),
                tint = p.success,
            )
        }
    }
}

/** The small "Recommended" tag set against the success colour. */
@Composable
private fun Recommendation(p: ThemeColors) {
    Text(
        "Recommended",
        Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(p.success.copy(alpha = 0.12f))
            .padding(horizontal = 7.dp, vertical = 4.dp),
        color = p.success,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Returns a fixed label for the "game" id and the model's licence for every other id, and the
 * result is shown as the last metadata item.
 */
fun labelFor(model: DownloadableModel): String = when (model.id) {
    "game" -> "OpenVPI"
    else -> model.licence
}

/**
 * Builds a feature's flat option list: built-in models first, then the catalog models
 * for [task].
 */
internal fun buildModelOptions(
    catalog: List<DownloadableModel>,
    task: ModelTask,
    includeBuiltInModels: Boolean = false,
): List<ModelOption> {
    // Only catalog entries whose kind matches the task are kept. Built-in entries are added
    // separately below.
    val catalogForTask = catalog.filter { it.kind == task }

    // Notes, Lyrics and Splitter each mark one id as recommended, and any other task marks none.
    val defaultId = when (task) {
        ModelTask.Notes -> "game"
        ModelTask.Lyrics -> "whisper-large-v3-turbo"
        ModelTask.Splitter -> "melroformer"
        else -> null
    }

    // The sort is stable and ascending on the key 0, 1 or 2. For example, [A, game, B] for Notes
    // with nothing installed becomes [A, B, game], and entries for which isPluginInstalled() is
    // true go last.
    val list = catalogForTask
        .map { ModelOption(it.id, it.title, it.detail, it, it.id == defaultId) }
        .sortedWith(compareBy {
            when {
                it.recommended    -> 1
                it.isPluginInstalled() -> 2
                else               -> 0
            }
        })

    // The two built-in options are added only for Notes and only when requested. They have no
    // plugin, so they resolve to Ready and never show a download action.
    val builtins = when {
        includeBuiltInModels && task == ModelTask.Notes -> listOf(
            ModelOption(
                id = "swiftf0",
                title = "SwiftF0",
                detail = "A tiny pitch network. Fast, offline; included with the app.",
                plugin = null,
            ),
            ModelOption(
                id = "basicpitch",
                title = "Basic Pitch",
                detail = "Spotify’s note network, with note onsets. Offline; included with the app.",
                plugin = null,
            ),
        )
        else -> emptyList()
    }

    // Built-ins always come before catalog models, and the catalog order is not applied to them.
    return builtins + list
}

/**
 * An option without a plugin always resolves to Ready. Otherwise the lookup uses the plugin's id,
 * not the option's id, and an absent entry means Missing.
 */
private fun resolveState(
    states: Map<String, DownloadState>,
    option: ModelOption,
): DownloadState = option.plugin?.let { states[it.id] ?: DownloadState.Missing } ?: DownloadState.Ready
