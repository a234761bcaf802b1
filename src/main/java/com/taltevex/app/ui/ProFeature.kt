/*
 * Lists the Pro features an offer can name, each carrying three texts: headline, which
 * ProOfferHost shows as the dialog title; pitch, the explanatory body shown under it; and perk,
 * the one-line benefit shown last.
 */
package com.taltevex.app.ui

/** Pro features that can be offered, each with the text of its offer. */
enum class ProFeature(val headline: String, val pitch: String, val perk: String) {
    Karaoke(
        "Turn any song into karaoke",
        "Separate a recording into vocals and an instrumental on your computer, then choose your practice mix.",
        "Vocal and instrumental separation",
    ),
    Notes(
        "Spend less time transcribing",
        "Use advanced AI note models on your computer, then refine the melody in the desktop editor.",
        "Advanced AI note models",
    ),
    Lyrics(
        "Bring the words into your song",
        "Transcribe the lyrics and align syllables with the melody, then review them in the editor.",
        "AI lyrics and syllable alignment",
    ),
    /**
     * Share is about publishing and sending songs, while SharedSong's pitch covers what Free and
     * Pro keep after singing a shared song.
     */
    Share(
        "Share songs to sing",
        "Publish to Hub or share a song with specific people. Free accounts can sing it and keep recordings and results locally.",
        "Share songs with anyone",
    ),
    /**
     * Headline and perk are the same text here, so the dialog shows it both as the title and as
     * the last line.
     */
    SharedSong(
        "Keep your practice in sync",
        "Free includes Shared and Hub singing with local recordings. Pro stores your voice recordings and results in the cloud for your other devices.",
        "Keep your practice in sync",
    ),
    Downloads(
        "Download the tracks",
        "Export audio from your own projects, your voice recordings or a mix of the tracks you choose.",
        "Download tracks and your own mixes",
    ),
    MoreSongs(
        "Share your songs",
        "Publish to your account or Hub, share songs and keep your singing with you across supported devices.",
        "Share and publish your songs",
    );
}
