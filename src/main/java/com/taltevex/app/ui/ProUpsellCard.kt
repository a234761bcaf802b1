package com.taltevex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A card with the offer of [feature]; its button opens the Pro offer. */
@Composable
fun ProUpsellCard(colors: ThemeColors, feature: ProFeature, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().panel(colors, RoundedCornerShape(12.dp)).padding(12.dp)) {
        Text(feature.headline, color = colors.text, fontWeight = FontWeight.SemiBold)
        Text(feature.pitch, color = colors.textDim, fontSize = 13.sp)
        TextButton({ ProOfferState.select(feature) }, Modifier.handCursor()) { Text("See Pro", color = colors.accent) }
    }
}
