package com.taltevex.app.ui.sing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.taltevex.app.music.MusicPlayer
import com.taltevex.app.music.venueName
import com.taltevex.app.ui.invokeComposable

/** Each venue's colour; the backdrop shows it faintly so the stage's texts stay readable over it. */
private fun venueColor(venue: MusicPlayer): Color = when (venue) {
    MusicPlayer.Hall -> Color(0xFF9C2F45)
    MusicPlayer.Bar -> Color(0xFFB8741A)
    MusicPlayer.Lounge -> Color(0xFF1E7F7A)
    MusicPlayer.Hundred -> Color(0xFF6A3FA8)
    MusicPlayer.Chairs -> Color(0xFF3E8A3A)
    MusicPlayer.Judges -> Color(0xFF2F5CB0)
    MusicPlayer.Class -> Color(0xFF5B6678)
}

/** The stage's backdrop for [venue]: a plain placeholder, one solid shape in the venue's colour. */
@Composable
fun MusicPanel(venue: MusicPlayer, modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxSize()
            .background(venueColor(venue).copy(alpha = 0.35f), RoundedCornerShape(16.dp))
            .testTag("stage-${venueName(venue)}"),
    )
}

/** [MusicPanel] in the lowered form the label lambdas call. */
fun musicPanel(venue: MusicPlayer, composer: Composer, changed: Int) = invokeComposable({ MusicPanel(venue) }, composer, 0)
