/*
 * Compose UI for Hub, with three composables: a panel that publishes or withdraws one track, a
 * dialog to report a track, and a dialog that lists the user's own reports and accepts appeals.
 * Each composable keeps its inputs in remembered MutableState holders and reads them through
 * delegated vars for rendering. On submit it passes the holders themselves, not their values, to a
 * block object launched on the composition's coroutine scope, so that block can write results,
 * errors and the busy flag back into the UI. Initial data is loaded through app.apiClient in a
 * LaunchedEffect. Each submit button is enabled by client-side checks that are recomputed on every
 * recomposition.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.AppContainer
import com.taltevex.app.model.HubReport
import com.taltevex.app.model.HubState
import com.taltevex.app.ui.components.TaltevexButton
import com.taltevex.app.ui.components.TaltevexCheckbox
import com.taltevex.app.ui.components.TaltevexDropdownMenu
import com.taltevex.app.ui.components.TaltevexDropdownMenuItem
import com.taltevex.app.ui.components.TaltevexOutlinedButton
import com.taltevex.app.ui.components.TaltevexTextButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/** Publishes a track to Hub or withdraws it, after the user confirms the rights basis. */
@Composable
fun HubShareControls(
    id: String,
    onBusy: (Boolean) -> Unit,
    app: AppContainer = koinInject(),
) {
    val c = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    // Keyed by id, so the loaded Hub state, the chosen license, the details and the confirmation
    // all start over when the panel is shown for a different track.
    val hubState = remember(id) { mutableStateOf<HubState?>(null) }
    var state by hubState
    val licenseState = remember(id) { mutableStateOf("original") }
    var license by licenseState
    val detailsState = remember(id) { mutableStateOf("") }
    var details by detailsState
    val confirmedState = remember(id) { mutableStateOf(false) }
    var confirmed by confirmedState
    // busy and error use unkeyed remember, so a change of id does not reset them.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Runs when id first enters composition and again whenever id changes; the run for the
    // previous id is cancelled.
    LaunchedEffect(id) {
        try {
            state = app.apiClient.getHubState(id)
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so it is rethrown before the general
            // catch; otherwise a cancelled load would show up as an error message and the
            // coroutine would not finish as cancelled.
            throw e
        } catch (e: Exception) {
            // state stays null on failure, so the spinner gives way to this message and the submit
            // button stays disabled.
            error = e.message
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Only this inner column scrolls, and its height is capped at 330dp, so long text cannot
        // push the submit button in the outer column out of view.
        Column(
            modifier = Modifier
                .widthIn(max = 500.dp)
                .heightIn(max = 330.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Everyone signed in to Taltevex can discover this track and add it to Shared with you. The original project stays yours.",
                color = c.textMuted,
                fontSize = 13.sp,
            )
            // The spinner shows only while neither a result nor an error has arrived. blocked is
            // checked before published, so a blocked track shows the blocked message even if
            // published is also true.
            if (state == null && error == null) {
                CircularProgressIndicator()
            } else if (state?.blocked == true) {
                Text("Blocked after review. Open My reports in Hub to appeal.", color = c.coral)
            } else if (state?.published == true) {
                Text(
                    "This track is in Hub. Withdrawing removes Hub access; direct shares remain.",
                    color = c.textMuted,
                )
            } else if (state != null) {
                // Remembered inside this branch, so the menu's open flag is discarded whenever the
                // form leaves composition.
                var licenseMenuOpen by remember { mutableStateOf(false) }
                val licenses = mapOf(
                    "original" to "I own all included material",
                    "licensed" to "I have permission / a license",
                    "public_domain" to "The material is in the public domain",
                )
                Box {
                    TaltevexOutlinedButton(onClick = { licenseMenuOpen = true }, enabled = !busy) {
                        // getValue throws for a missing key; license only ever holds its initial
                        // "original" or a key chosen from this same map.
                        Text(licenses.getValue(license))
                    }
                    TaltevexDropdownMenu(
                        expanded = licenseMenuOpen,
                        onDismissRequest = { licenseMenuOpen = false },
                    ) {
                        licenses.forEach { (key, label) ->
                            TaltevexDropdownMenuItem(
                                text = { Text(label) },
                                onClick = {
                                    license = key
                                    licenseMenuOpen = false
                                },
                            )
                        }
                    }
                }
                // The field label changes with the license: evidence is asked for unless the
                // material is declared original.
                OutlinedTextField(
                    value = details,
                    onValueChange = { details = it.take(4000) },
                    modifier = Modifier.fillMaxWidth().inputField(),
                    enabled = !busy,
                    label = {
                        Text(
                            if (license == "original") "Rights details (optional)"
                            else "License / public-domain evidence"
                        )
                    },
                    minLines = 2,
                )
                Row {
                    TaltevexCheckbox(
                        checked = confirmed,
                        onCheckedChange = { confirmed = it },
                        enabled = !busy,
                    )
                    Text(
                        "I confirm a lawful basis to publicly share every included recording, composition, lyric and image, and authorize Taltevex to host and provide access to this project.",
                        color = c.text,
                        fontSize = 13.sp,
                    )
                }
            }
            TaltevexTextButton(
                onClick = { app.openUrl(app.session.value.server.trimEnd('/') + "/copyright") },
            ) {
                Text("Copyright policy")
            }
            error?.let { Text(it, color = c.coral) }
        }
        // Copied into a local val because a property delegated to State cannot be smart-cast.
        // Since && binds tighter than ||, a published track needs only !busy and not blocked.
        // Example: with license "licensed" and details "  ok  ", the trimmed length is 2, which is
        // below 10, so Share stays disabled even when the box is confirmed.
        val current = state
        // Withdrawing needs no confirmation; publishing needs it plus evidence unless the material is original.
        val canSubmit = !busy && current != null && !current.blocked &&
            (current.published || confirmed && (license == "original" || details.trim().length >= 10))
        // busy and onBusy(true) are set before launching, so the fields and this button disable on
        // the next recomposition. target is the state captured at the moment of the tap.
        TaltevexButton(
            onClick = {
                val target = state ?: return@TaltevexButton
                busy = true
                onBusy(true)
                scope.launch(
                    block = HubPublisher(
                        app,
                        id,
                        target,
                        onBusy,
                        licenseState,
                        detailsState,
                        confirmedState,
                        hubState,
                        errorState,
                        busyState,
                    ),
                )
            },
            enabled = canSubmit,
        ) {
            // Before the state loads, the label reads "Share in Hub" while the button stays
            // disabled.
            Text(if (current?.published == true) "Withdraw from Hub" else "Share in Hub")
        }
    }
}

/** Form to report a Hub track. */
@Composable
fun HubReportDialog(id: String, onClose: () -> Unit, app: AppContainer = koinInject()) {
    val c = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    // All of this dialog's fields use unkeyed remember, so they last as long as the dialog does.
    val reasonState = remember { mutableStateOf("") }
    var reason by reasonState
    val contactEmailState = remember { mutableStateOf("") }
    var contactEmail by contactEmailState
    val detailsState = remember { mutableStateOf("") }
    var details by detailsState
    // acknowledged only gates the button, so unlike the other fields its holder is not passed to
    // ReportUploader.
    var acknowledged by remember { mutableStateOf(false) }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val submittedState = remember { mutableStateOf(false) }
    var submitted by submittedState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Dismissal is ignored while busy. To submit, the user must acknowledge, give a reason of at
    // least 20 trimmed characters, an email containing '@' and details of at least 10 trimmed
    // characters; a 19-character reason keeps the button disabled. Once submitted is true, the
    // same button closes the dialog.
    TaltevexDialog(
        onDismissRequest = { if (!busy) onClose() },
        confirmButton = {
            val canSubmit = !busy && (
                submitted || acknowledged && reason.trim().length >= 20 &&
                    '@' in contactEmail && details.trim().length >= 10
                )
            TaltevexButton(
                onClick = {
                    if (submitted) {
                        onClose()
                    } else {
                        // No onBusy call here; busy alone disables the fields and blocks dismissal
                        // while ReportUploader runs.
                        busy = true
                        scope.launch(
                            block = ReportUploader(
                                app,
                                id,
                                reasonState,
                                contactEmailState,
                                detailsState,
                                submittedState,
                                errorState,
                                busyState,
                            ),
                        )
                    }
                },
                enabled = canSubmit,
            ) {
                Text(if (submitted) "Done" else "Submit report")
            }
        },
        dismissButton = {
            if (!submitted) {
                // Cancel is hidden after submission, leaving Done as the only button.
                TaltevexTextButton(onClick = onClose, enabled = !busy) { Text("Cancel") }
            }
        },
        title = { Text("Report shared track") },
        text = {
            Column(
                modifier = Modifier
                    .widthIn(max = 500.dp)
                    .heightIn(max = 450.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // After submission the form is replaced by a confirmation, but any error still
                // shows below it.
                if (submitted) {
                    Text("Report received. It will be reviewed and the decision will appear in My reports.")
                } else {
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { reason = it.take(4000) },
                        modifier = Modifier.fillMaxWidth().inputField(),
                        enabled = !busy,
                        label = { Text("Reason") },
                        minLines = 3,
                    )
                    // Capped at 320 characters; the only content check is for '@' in canSubmit.
                    OutlinedTextField(
                        value = contactEmail,
                        onValueChange = { contactEmail = it.take(320) },
                        modifier = Modifier.fillMaxWidth().inputField(),
                        enabled = !busy,
                        label = { Text("Contact email") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = details,
                        onValueChange = { details = it.take(4000) },
                        modifier = Modifier.fillMaxWidth().inputField(),
                        enabled = !busy,
                        label = { Text("Details") },
                        minLines = 2,
                    )
                    Row {
                        TaltevexCheckbox(
                            checked = acknowledged,
                            onCheckedChange = { acknowledged = it },
                            enabled = !busy,
                        )
                        Text(
                            "I confirm this report is accurate and I am authorized to submit it. The notice may be shared with the publisher.",
                            fontSize = 13.sp,
                        )
                    }
                }
                error?.let { Text(it, color = c.coral) }
            }
        },
    )
}

/** Lists the user's reports with their review notes and lets appealable ones be appealed. */
@Composable
fun HubReportsDialog(onClose: () -> Unit, app: AppContainer = koinInject()) {
    val c = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    val reportsState = remember { mutableStateOf<List<HubReport>?>(null) }
    var reports by reportsState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val selectedState = remember { mutableStateOf<HubReport?>(null) }
    var selected by selectedState
    val appealNoteState = remember { mutableStateOf("") }
    var appealNote by appealNoteState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState

    // The Unit key loads the list once, when the dialog enters composition. Later changes to
    // reports can only come through reportsState, which is handed to HubReportsLoader.
    LaunchedEffect(Unit) {
        try {
            reports = app.apiClient.getHubReports()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = e.message
        }
    }

    TaltevexDialog(
        onDismissRequest = { if (!busy) onClose() },
        confirmButton = {
            TaltevexTextButton(onClick = onClose, enabled = !busy) { Text("Close") }
        },
        title = { Text("My reports") },
        text = {
            Column(
                modifier = Modifier
                    .widthIn(max = 500.dp)
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The spinner shows until either the list or an error arrives.
                if (reports == null && error == null) {
                    CircularProgressIndicator()
                }
                // A null list yields false here, so "No reports." appears only after a successful
                // load that returned an empty list.
                if (reports?.isEmpty() == true) {
                    Text("No reports.")
                }
                (reports ?: emptyList()).forEach { report ->
                    Text("${report.title} \u00b7 ${report.status}", color = c.text)
                    Text(report.reason, color = c.textMuted, fontSize = 13.sp)
                    // Events without a note are skipped, so only review actions that carry text
                    // are listed.
                    report.events
                        .filter { it.note != null }
                        .forEach { event ->
                            Text("${event.action}: ${event.note}", color = c.textMuted, fontSize = 12.sp)
                        }
                    // Choosing a report replaces any earlier selection and clears the previous
                    // appeal text.
                    if (report.canAppeal) {
                        TaltevexTextButton(
                            onClick = {
                                selected = report
                                appealNote = ""
                            },
                        ) {
                            Text("Appeal")
                        }
                    }
                }
                // A single appeal form sits below the whole list, for whichever report was
                // selected last.
                selected?.let { report ->
                    Text("Appeal: ${report.title}")
                    OutlinedTextField(
                        value = appealNote,
                        onValueChange = { appealNote = it.take(4000) },
                        modifier = Modifier.fillMaxWidth().inputField(),
                        label = { Text("Appeal statement") },
                        minLines = 3,
                    )
                    // Requires at least 20 characters after trimming leading and trailing
                    // whitespace; for example, "  too short text here  " trims to 19 characters,
                    // so the button stays disabled.
                    TaltevexButton(
                        onClick = {
                            busy = true
                            scope.launch(
                                block = HubReportsLoader(
                                    app,
                                    report,
                                    appealNoteState,
                                    reportsState,
                                    selectedState,
                                    errorState,
                                    busyState,
                                ),
                            )
                        },
                        enabled = !busy && appealNote.trim().length >= 20,
                    ) {
                        Text("Submit appeal")
                    }
                }
                // Errors from the initial load or from an appeal are shown here, below the list.
                error?.let { Text(it, color = c.coral) }
            }
        },
    )
}
