/*
 * Holds fixed model descriptions as values and gathers them into allModels. Each entry ties an id
 * to a task, a file name with its byte size and SHA-256 digest, a source url and a licence note.
 * Some entries also carry a runner id, extra ONNX parts or the ids they require. An entry gets its
 * runner either in its own declaration or through copy inside allModels. withBuiltInModels appends
 * alignEn and game to a given list and keeps the first entry for each id, so those two are present
 * even when that list lacks them.
 */
package com.taltevex.app.data

/**
 * The catalog of models the app can use, with where the downloadable ones
 * come from. Entries with an empty url are offline plugin models.
 */
object ModelCatalog {

    /**
     * Public and default, but declared without a runner. Only its copy in allModels gets runner
     * "htdemucs", so code that reads this value directly sees whatever runner DownloadableModel's
     * constructor gives by default. Its listed 165,612,636 bytes are about 2.5 times the
     * 66,762,490 of mdxVocFt.
     */
    val htdemucs: DownloadableModel = DownloadableModel(
        id = "htdemucs",
        task = ModelTask.Splitter,
        title = "HT-Demucs",
        description = "Meta’s separator, run on your own computer: the cleanest voice and backing. " +
            "About a minute for a song.",
        file = "htdemucs_fp16weights.onnx",
        bytes = 165_612_636L,
        sha256 = "d05c269d0178d2a72ad484b10b11dd370193fc923201c3b27a99f848745db70a",
        url = "https://huggingface.co/adowu/htdemucs-onnx/resolve/main/htdemucs_fp16weights.onnx",
        origin = "MIT",
        default = true,
    )

    /**
     * Like htdemucs, it gets its runner, "mdx", only through the copy in allModels. Its id
     * "mdx-voc-ft" differs from that runner, and knownModelIds holds the runner, not the id.
     * Marked not default, unlike htdemucs.
     */
    val mdxVocFt: DownloadableModel = DownloadableModel(
        id = "mdx-voc-ft",
        task = ModelTask.Splitter,
        title = "MDX-Net Voc FT",
        description = "Ultimate Vocal Remover’s voice model: smaller and quicker to fetch; " +
            "the voice slightly less clean.",
        file = "UVR-MDX-NET-Voc_FT.onnx",
        bytes = 66_762_490L,
        sha256 = "534b2070fcc7df514b13ef660dc8cbb328679c2374d04354a5c42bb14ecce111",
        url = "https://huggingface.co/Politrees/UVR_resources/resolve/main/models/MDXNet/UVR-MDX-NET-Voc_FT.onnx",
        origin = "MIT (Ultimate Vocal Remover)",
        default = false,
    )

    /**
     * Private, so other code sees it only as the copy in allModels with runner "whisper".
     * whisperSmall shares that runner, so the two entries differ by id, not by runner. At
     * 574,041,195 bytes it is the largest single file listed in this catalog.
     */
    private val whisperLarge: DownloadableModel = DownloadableModel(
        id = "whisper-large-v3-turbo",
        task = ModelTask.Lyrics,
        title = "Whisper large-v3 turbo",
        description = "OpenAI’s speech recogniser, its large model: hears sung words best, in " +
            "many languages. A minute or two for a song.",
        file = "ggml-large-v3-turbo-q5_0.bin",
        bytes = 574_041_195L,
        sha256 = "394221709cd5ad1f40c46e6031ca61bce88931e6e088c188294c6d5a55ffa7e2",
        url = "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/ggml-large-v3-turbo-q5_0.bin",
        origin = "MIT",
        default = true,
    )

    /**
     * Leaves default unset, so it takes DownloadableModel's default for that parameter. Its
     * 190,085,487 bytes against whisperLarge's 574,041,195 give a ratio of about 0.33, the third
     * its description names. Like whisperLarge, it gets runner "whisper" only in allModels.
     */
    private val whisperSmall: DownloadableModel = DownloadableModel(
        id = "whisper-small",
        task = ModelTask.Lyrics,
        title = "Whisper small",
        description = "The same recogniser, small: a third of the download and quicker; misses " +
            "more of the sung words.",
        file = "ggml-small-q5_1.bin",
        bytes = 190_085_487L,
        sha256 = "ae85e4a935d7a567bd102fe55afc16bb595bdb618e11b2fc7591bc08120411bb",
        url = "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/ggml-small-q5_1.bin",
        origin = "MIT",
    )

    /** Mel-Band RoFormer vocal separator. */
    private val melroformer: DownloadableModel = DownloadableModel(
        id = "melroformer", task = ModelTask.Splitter, title = "Mel-Band RoFormer",
        description = "Today’s cleanest open voice separator: the clearest vocal and the fewest " +
            "traces of music in it. Slow: several minutes for a song.",
        file = "mel-roformer-kim-vocals-fp16w.onnx",
        bytes = 469_011_537L, sha256 = "7b6fac20a00e2223812f6777272208001247fd27180443d2f9facb768866c192",
        url = "", origin = "MIT (Kimberley Jensen)",
        default = true, runner = "melroformer",
    )

    /** SOME: singing-to-MIDI notes. */
    private val some: DownloadableModel = DownloadableModel(
        id = "some", task = ModelTask.Notes, title = "SOME",
        description = "OpenVPI’s singing-to-MIDI model: notes and their boundaries straight from " +
            "the voice. Trained on sung pop and anime vocals.",
        file = "some-0119-continuous256.onnx",
        bytes = 488_006_827L, sha256 = "2a03b2df0f1d8ee7d0f9c368bea9f05be537a690ed403ff5ef776b09bf5b3424",
        url = "", origin = "MIT", default = true, runner = "some",
    )

    /** GAME: an encoder plus four further ONNX parts. */
    val game: DownloadableModel = DownloadableModel(
        id = "game", task = ModelTask.Notes, title = "GAME Large",
        description = "OpenVPI GAME 1.0.3 Large: detects the vocal melody, note pitches and " +
            "boundaries. Strong note-onset results in our comparison. Runs locally, offline.",
        file = "game-1.0.3-large-encoder.onnx",
        bytes = 393_801_733L, sha256 = "fbda7df8791d5cafd02ed33c65f9926c5514c750278c27fb8a59259b4c1d7464",
        url = "", origin = "CC BY-NC-SA 4.0 (weights); MIT (code)",
        default = true, runner = "game",
        encryptedOnly = true,
        parts = listOf(
            PluginPart("game-1.0.3-large-segmenter.onnx", 159_935_922L,
                "bf05ba683f47f605bc154519032bee0141d3630febccb40e9545ab4a92b28e66"),
            PluginPart("game-1.0.3-large-estimator.onnx", 153_459_702L,
                "0d4a6e13bf475f79967e252b401bb5f317aa6b96bbe6665d5f8b14b42b179926"),
            PluginPart("game-1.0.3-large-bd2dur.onnx", 4_569L,
                "6672d56b00f27a20e9bfaa92801c15e394bb520e49031d3ed2515b0a6cf27402"),
            PluginPart("game-1.0.3-large-dur2bd.onnx", 2_632L,
                "49d10d1ea186e43c51fd2c51cedb01a3852d363f1c7056ae77df50f7e8dd0996"),
        ),
    )

    /** RMVPE: singing pitch tracker, required by ROSVOT. */
    private val rmvpe: DownloadableModel = DownloadableModel(
        id = "rmvpe", task = ModelTask.Notes, title = "RMVPE",
        description = "A robust pitch tracker for singing, even over leftover music: the pitch " +
            "every 10 ms, made into notes.",
        file = "rmvpe-m4singer.onnx",
        bytes = 366_177_016L, sha256 = "32138acf8ed1a937cf882f2193b71bc9c59bf93e55d5ce1dacfaea36f41ebbc8",
        url = "", origin = "MIT", default = true, runner = "rmvpe",
    )

    /** ROSVOT: note boundaries and pitch; needs RMVPE. */
    private val rosvot: DownloadableModel = DownloadableModel(
        id = "rosvot", task = ModelTask.Notes, title = "ROSVOT",
        description = "A singing-transcription model (ACL 2024): finds where each note and word " +
            "starts, then each note’s pitch. Trained on Mandarin pop; runs with RMVPE.",
        file = "rosvot-m4singer-enc.onnx",
        bytes = 99_773_495L, sha256 = "92e22c40ecce9895598dd2d87abc82095d1b3efc6c9bfc99e7605890cbb5e8d6",
        url = "", origin = "MIT", default = true, runner = "rosvot",
        requires = listOf("rmvpe"),
        parts = listOf(
            PluginPart("rosvot-m4singer-mel.onnx", 1_139_096L,
                "00955f551ec7ad5b2a3460ab62b93d4d8fc4219e9fa7cb1947e206c540d39157"),
            PluginPart("rosvot-m4singer-rwbd.onnx", 45_179_331L,
                "483712ac28b8b16dec9fc27081caa9ebc2f6571b5737ba2b02987211b08512da"),
            PluginPart("rosvot-m4singer-dec.onnx", 1_939_997L,
                "05d1d6c831426a4d0ae09f80ab8482f763a492d862005a54ca986d8755760bd8"),
        ),
    )

    /** YourMT3+: its singing-voice channel, for comparison only. */
    private val yourmt3: DownloadableModel = DownloadableModel(
        id = "yourmt3", task = ModelTask.Notes, title = "YourMT3+",
        description = "A music transcriber (2024) that hears the singing even in the full mix: " +
            "its singing-voice channel, note by note. About a minute for a song.",
        file = "yourmt3-moe-ps-encoder.onnx",
        bytes = 208_934_574L, sha256 = "000caaab9eb3e5efde3c13221bb0eff4fbde8589ebe9636e48d92d22c86e1fae",
        url = "", origin = "GPL-3.0 (code), weights unstated — for comparison only",
        default = true, runner = "yourmt3",
        parts = listOf(
            PluginPart("yourmt3-moe-ps-decoder.onnx", 92_814_869L,
                "491112426296971dfe84024fc9aaa08da2512add7bf74cc6900cabd871141791"),
        ),
    )

    /** English word timing for Whisper's recognised words. */
    val alignEn: DownloadableModel = DownloadableModel(
        id = "align-en",
        task = ModelTask.Alignment,
        title = "English lyric alignment",
        description = "Locates Whisper's existing words and syllables in the vocal audio using " +
            "wav2vec2 CTC. English only; download once to improve timing offline.",
        file = "wav2vec2-base-960h-uint8.onnx",
        bytes = 95_212_816L,
        sha256 = "1d9a366c27b2966625cd5035ac3db8847c53bba617169912bb251b42975a3a22",
        url = "https://huggingface.co/onnx-community/wav2vec2-base-960h-ONNX/resolve/" +
            "729c1a6730fb549c20a1c73a3d3f96f11020225e/onnx/model_uint8.onnx",
        origin = "Apache-2.0",
        runner = "ctc-en",
    )

    /**
     * Eleven entries, each with a distinct id, kept in this order; every runner set here also
     * appears in knownModelIds. Worked sizes: game's encoder plus its four parts list 707,204,558
     * bytes. rosvot's encoder and three parts list 148,031,919, or 514,208,935 together with the
     * rmvpe it requires. game is encryptedOnly and its part names end in .onnx, so isComplete
     * returns false for it as listed. resolveState then ignores any preserved state and asks its
     * fallback.
     */
    val allModels: List<DownloadableModel> = listOf(
        mdxVocFt.copy(runner = "mdx"),
        htdemucs.copy(runner = "htdemucs"),
        melroformer,
        whisperLarge.copy(runner = "whisper"),
        whisperSmall.copy(runner = "whisper"),
        some,
        game,
        rmvpe,
        rosvot,
        yourmt3,
        alignEn,
    )
}
