package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.taltevex.app.data.SongRepository
import com.taltevex.app.model.Note
import com.taltevex.app.model.SongMedia
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PitchPoint
import okio.Path

// The names the renderer, the exporter and the Shorts dialog use for the share types and their
// members.

typealias ShortsHost = ShareSession

typealias ShortsScene = SongShareData

typealias Segment = SongShareData

typealias ShortsPlayer = AudioPreviewPlayer

typealias VideoFormat = ShareFormat

internal typealias ShareTextLayouter = TextPainter

fun ShareSession.isMuted(): Boolean = isMuted

internal fun SongShareData.getNotes(): List<Note> = notes

internal fun SongShareData.getAccuracy(): List<Double?> = accuracy

internal fun SongShareData.getFrom(): Double = from

internal fun SongShareData.getTo(): Double = to

internal fun SongShareData.title(): String = title

internal fun SongShareData.artist(): String? = artist

internal val SongShareData.lines: List<Phrase> get() = phrases

internal val SongShareData.subtitle: String? get() = artist

internal val SongShareData.mvHit: List<PitchPoint> get() = trail

internal val SongShareData.states: HashMap<Long, TextLayoutResult?> get() = combs

internal val SongShareData.entries: HashMap<Long, TimeWarpCurve> get() = rows

internal val SongShareData.scores: HashMap<Long, Double> get() = parts

internal val SongShareData.pitchOffset: Int get() = trailShift

internal val SongShareData.showAccuracy: Boolean get() = marksVoice

internal fun SongShareData.pointsAt(t: Double): Int? = indexAt(t)

internal fun SongShareData.scorePercentAt(t: Double): Int? = accuracyPercent(t)

internal fun SongShareData.finalPosition(): Double = to

internal val TextPainter.lineHeight: Float get() = lineSpacing

internal val TextPainter.topInset: Float get() = lineSpacing

internal fun TextPainter.getContentTop(): Float = lineSpacing

internal fun TextPainter.topBleed(): Float = lineSpacing

internal fun TextPainter.layout(
    text: AnnotatedString,
    fontSizePx: Float,
    fontWeight: FontWeight,
    color: Color,
    maxWidth: Float? = null,
    textAlign: TextAlign = TextAlign.Start,
    singleLine: Boolean = false,
): TextLayoutResult = layoutText(text, fontSizePx, fontWeight, color, maxWidth, textAlign, singleLine)

internal fun TextPainter.layoutAnnotated(
    text: AnnotatedString,
    fontSizePx: Float,
    fontWeight: FontWeight,
    color: Color,
    maxWidth: Float? = null,
    textAlign: TextAlign = TextAlign.Start,
): TextLayoutResult = layoutText(text, fontSizePx, fontWeight, color, maxWidth, textAlign)

internal fun TextPainter.layoutLine(text: String, fontSizePx: Float, fontWeight: FontWeight, color: Color): TextLayoutResult =
    layoutText(text, fontSizePx, fontWeight, color)

internal fun TextPainter.measureText(text: String, fontSizePx: Float, fontWeight: FontWeight, color: Color): TextLayoutResult =
    layoutText(text, fontSizePx, fontWeight, color)

fun Checker.isEnabled(): Boolean = isEnabled

// The clip timing helpers of the renderer under the names the exporter calls them.

internal fun getEndPosition(song: SongShareData, options: ShortsOptions): Double = clipStart(song, options)

internal fun getEndCardStart(song: SongShareData, options: ShortsOptions): Double = videoDuration(song, options)

internal fun getAdjustedStart(song: SongShareData, options: ShortsOptions): Double = playbackStart(song, options)

internal fun getFadeAmount(song: SongShareData, options: ShortsOptions): Double = fadeInDuration(song, options)

/** A share item under the names the sing screen's share source builds it with. */
fun ShareItem(tracks: List<AudioClip>, voiceReverb: Float, coverImage: ImageBitmap?, coverPath: Path?, offset: Double): ShareItem =
    ShareItem(tracks, voiceReverb, coverImage, coverPath, offset, null)

/** Song share data under the names the sing screen's share source builds it with. */
fun SongShareData(
    title: String,
    artist: String?,
    notes: List<Note>,
    phrases: List<Phrase>,
    trail: List<PitchPoint>,
    accuracy: List<Double?>,
    from: Double,
    to: Double,
    points: List<Pair<Double, Int>>,
    showScore: Boolean,
    countIn: Boolean,
): SongShareData = SongShareData(title, artist, notes, phrases, trail, accuracy, from, to, points, 0, showScore, countIn)

/** The cover loader under the name the sing screen's share source calls it by; see [loadCover]. */
object CoverLoader {
    suspend fun loadCover(repo: SongRepository, media: SongMedia?): Pair<ImageBitmap?, Path?> =
        com.taltevex.app.ui.share.loadCover(repo, media)
}

/** The exporter's sound mix under the name the sing screen's clip renderer calls; see [sampleAudio]. */
object VideoExporter {
    suspend fun render(item: ShareItem, start: Double, duration: Double, fadeOut: Double): Pair<FloatArray, FloatArray> =
        sampleAudio(item, start, duration, fadeOut)
}
