/*
 * Shows a two-tab dialog for picking the playback device and the recording device, and shows the
 * timing of the device in use for each. The chosen devices and the active device ids come from
 * flows in DeviceChoiceStore, and the device lists come from Platform. The lists are re-read only
 * when refreshTick changes, which "Refresh" bumps after resetting the platform. Picks go back
 * through the store's setters. The resolved in-use id selects the stored delay passed to
 * OutputDelay or InputDelay, and both tabs share one delayTest.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.AudioDevice
import com.taltevex.app.Platform
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.ui.controls.DialogButton
import com.taltevex.app.ui.controls.RadioButton
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Chooses the devices that play and record, and shows the timing of the
 * device actually in use for each.
 */
@Composable
fun AudioDevicesDialog(
    onClose: () -> Unit,
    onLaidOut: () -> Unit = {},
    platform: Platform = koinInject(),
    prefs: DeviceChoiceStore = koinInject(),
) {
    val colors = LocalTaltevexColors.current
    val choice by prefs.choiceFlow.collectAsState()
    // A nullable pair: its first element feeds the output id and its second the input id, and
    // either may be the literal "default".
    val activeDevices by prefs.activeDevicesFlow.collectAsState()
    var tab by remember { mutableStateOf(AudioSource.Audio) }
    // Created once here rather than per tab, so both delay sections work on the same test state.
    val delayTest = rememberDelayTest(prefs)
    val scope = rememberCoroutineScope()
    // Bumped to re-read the device list after a "Refresh".
    var refreshTick by remember { mutableStateOf(0) }
    // Keyed on refreshTick, so the platform is listed again only after "Refresh" and not on every
    // recomposition. A listing that throws gives an empty list, so the dialog still draws.
    val outputDevices = remember(refreshTick) {
        runCatching { platform.listAudioDevices(input = false) }.getOrDefault(emptyList())
    }
    val inputDevices = remember(refreshTick) {
        runCatching { platform.listAudioDevices(input = true) }.getOrDefault(emptyList())
    }

    AppDialog(
        onClose,
        {
            DialogButton(onClose, Modifier.handCursor()) { Text("Close") }
        },
        {
            DialogButton(
                {
                    // The tick is bumped only after reset() returns. This way the re-listing
                    // reflects the reset platform. A failing reset is swallowed, and the lists are
                    // re-read anyway.
                    scope.launch {
                        runCatching { platform.reset() }
                        refreshTick++
                    }
                },
                Modifier.handCursor(),
            ) { Text("Refresh") }
        },
        { Text("Audio devices") },
    ) {
        // Keyed on Unit, so onLaidOut fires once when the content first composes, not on later
        // recompositions or tab switches.
        LaunchedEffect(Unit) { onLaidOut() }

        // The width stays between 380 and 540 dp whatever the device names' lengths.
        Column(
            modifier = Modifier.widthIn(380.dp, 540.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                TabPill("Audio", tab == AudioSource.Audio, colors) { tab = AudioSource.Audio }
                TabPill("Microphone", tab == AudioSource.Microphone, colors) { tab = AudioSource.Microphone }
            }

            // Content taller than 520 dp scrolls inside the dialog instead of growing it.
            Column(
                modifier = Modifier
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when (tab) {
                    AudioSource.Audio -> {
                        // When isAvailable() is false, no picker is offered; only the first listed
                        // output is shown, read-only.
                        if (platform.isAvailable()) {
                            Devices(
                                title = "Plays through",
                                devices = outputDevices,
                                chosen = choice.output,
                                colors = colors,
                                onChoose = { prefs.setOutputDevice(it) },
                            )
                        } else {
                            InUse("Plays through", outputDevices, colors)
                        }
                        // Three candidate ids go to inUseDeviceId: the store's active output, the
                        // chosen output, and the id of the listed device flagged isDefault. The
                        // resolved id keys outputDelays, so a device with no stored entry shows a
                        // delay of 0.
                        val outputId = inUseDeviceId(
                            activeDevices?.first,
                            choice.output?.id,
                            outputDevices.firstOrNull { it.isDefault }?.id,
                        )
                        val outputName = deviceName(outputId, outputDevices)
                        OutputDelay(
                            outputId,
                            outputName,
                            choice.outputDelays[outputId] ?: 0,
                            delayTest,
                            prefs,
                            colors,
                        )
                    }

                    AudioSource.Microphone -> {
                        // Read again only on refresh. A throwing call gives null, and then the
                        // isDefault flag decides the default below.
                        val preferredMic = remember(refreshTick) {
                            runCatching { NativeEngine.preferredMicrophone() }.getOrNull()
                        }
                        // The microphone picker is gated by isAvailableNow(), while the hint text
                        // below uses isAvailable(); the two checks can differ.
                        if (platform.isAvailableNow()) {
                            Devices(
                                title = "Records with",
                                devices = inputDevices,
                                chosen = choice.input,
                                colors = colors,
                                defaultName = inputDevices.firstOrNull { it.id == preferredMic }?.name,
                                onChoose = { prefs.setInputDevice(it) },
                            )
                        } else {
                            InUse("Records with", inputDevices, colors)
                        }
                        Text(
                            if (platform.isAvailable()) {
                                "With Bluetooth headphones the computer's own microphone records unless you choose theirs: recording through a headset's microphone makes what it plays sound like a phone call."
                            } else {
                                "Headphones without a microphone of their own (or an adapter's) may still be listed: choose the built-in microphone to sing into it."
                            },
                            fontSize = 12.sp,
                            color = colors.onSurfaceVariant,
                        )
                        // Nothing is shown when no active pair is known or when the active input
                        // is "default".
                        activeDevices?.second?.takeIf { it != "default" }?.let { activeInput ->
                            // The microphone in use differs from the one picked.
                            val mismatch = choice.input != null && choice.input?.id != activeInput
                            Text(
                                if (mismatch) {
                                    "Recording now from ${deviceName(activeInput, inputDevices)}, not the microphone chosen."
                                } else {
                                    "Recording now from ${deviceName(activeInput, inputDevices)}."
                                },
                                fontSize = 12.sp,
                                color = if (mismatch) colors.warning else colors.onSurfaceVariant,
                                fontWeight = if (mismatch) FontWeight.Medium else FontWeight.Normal,
                            )
                        }
                        // Unlike output, the default candidate here prefers the platform's
                        // preferred microphone over the isDefault flag.
                        val inputId = inUseDeviceId(
                            activeDevices?.second,
                            choice.input?.id,
                            preferredMic ?: inputDevices.firstOrNull { it.isDefault }?.id,
                        )
                        val inputName = deviceName(inputId, inputDevices)
                        InputDelay(
                            inputId,
                            inputName,
                            choice.inputDelays[inputId] ?: 0,
                            delayTest,
                            platform,
                            prefs,
                            colors,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Looks the id up in the listed devices. An unlisted id gives "this device" when it is "default",
 * and "the device in use" otherwise. For example, "usb-3" absent from the list gives "the device
 * in use".
 */
private fun deviceName(id: String, devices: List<AudioDevice>): String =
    devices.firstOrNull { it.id == id }?.name
        ?: if (id == "default") "this device" else "the device in use"

@Composable
private fun TabPill(label: String, active: Boolean, colors: ThemeColors, onClick: () -> Unit) {
    // A percentage shape: 50 percent rounds each end fully into a pill.
    val shape = RoundedCornerShape(50)
    // The active tab gets a 14 percent primary tint, and the inactive one uses the plain surface.
    val bg = if (active) colors.primary.copy(alpha = 0.14f) else colors.surface
    val border = if (active) colors.primary else colors.outline
    val fg = if (active) colors.primary else colors.onSurface
    Box(
        modifier = Modifier
            .clip(shape)
            .background(bg)
            .border(1.dp, border, shape)
            .pressable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) { Text(label, color = fg, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}

/**
 * Lists a radio group whose first entry, "System default", stands for a null choice. Matching is
 * by id, not object equality, so a stored pick still shows as selected after the list is rebuilt.
 */
@Composable
private fun Devices(
    title: String,
    devices: List<AudioDevice>,
    chosen: AudioDevice?,
    colors: ThemeColors,
    defaultName: String? = null,
    onChoose: (AudioDevice?) -> Unit,
) {
    Column {
        Text(title, fontSize = 13.sp, color = colors.onSurfaceVariant, fontWeight = FontWeight.Medium)

        // A caller-supplied name wins. Otherwise the first device flagged isDefault is used, and
        // with neither, the label has no name in parentheses.
        val defName = defaultName ?: devices.firstOrNull { it.isDefault }?.name
        val defaultLabel = if (defName != null) "System default ($defName)" else "System default"
        Option(defaultLabel, chosen == null) { onChoose(null) }

        for (device in devices) {
            Option(device.name, chosen?.id == device.id) { onChoose(device) }
        }

        // A pick can outlast the headset it names; until it is back, the
        // system default is used.
        if (chosen != null && devices.none { it.id == chosen.id }) {
            Text(
                "${chosen.name} is not connected; the system default is used until it is.",
                fontSize = 12.sp,
                color = colors.onSurfaceVariant,
            )
        }
    }
}

/**
 * The read-only view used when the platform offers no picker. It names only the first listed
 * device, or "This device" when the list is empty.
 */
@Composable
private fun InUse(title: String, devices: List<AudioDevice>, colors: ThemeColors) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, fontSize = 13.sp, color = colors.onSurfaceVariant, fontWeight = FontWeight.Medium)
        val device = devices.firstOrNull()
        Text(device?.name ?: "This device", color = colors.onSurface)
        Text(
            "Each one keeps its own timing: connect another and its timing shows here.",
            fontSize = 12.sp,
            color = colors.onSurfaceVariant,
        )
    }
}

/**
 * Both the whole row and the radio button run onClick, so tapping either the label or the button
 * selects the option.
 */
@Composable
private fun Option(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().pressable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected, onClick)
        Text(label, color = LocalTaltevexColors.current.onSurface)
    }
}
