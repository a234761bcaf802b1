#!/usr/bin/env python3
"""Stand-ins for the ONNX models the app loads, which can't be had here.

Each is a tiny graph with the tensor names and shapes the app's code uses, computing its outputs
from its inputs with plain operators (pitch from zero crossings, confidence from loudness), so the
app's own pipelines run end to end. The ONNX protobuf bytes are written by hand; nothing beyond
Python is needed.

    python3 stubs/models/make_models.py            # the models bundled on the classpath
    python3 stubs/models/make_models.py DIR        # also the catalogue's models and plugins.json, into DIR

The catalogue's models are the three separators, the note models (RMVPE, SOME, GAME, ROSVOT,
YourMT3+), the CTC aligner and the two Whisper models, under the catalogue's file names. A whisper
.bin is whisper.cpp's ggml file, not ONNX: its stand-in is a few bytes that nothing reads, since the
engine stand-in has no recogniser and answers that lyrics recognition is not available.
"""
import json
import math
import os
import struct
import sys

# ---- protobuf ----
def varint(n):
    n &= (1 << 64) - 1
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        out.append(b | (0x80 if n else 0))
        if not n:
            return bytes(out)

def key(field, wire):
    return varint(field << 3 | wire)

def vint(field, n):
    return key(field, 0) + varint(n)

def blob(field, data):
    if isinstance(data, str):
        data = data.encode()
    return key(field, 2) + varint(len(data)) + data

# ---- ONNX messages ----
FLOAT, INT64, BOOL = 1, 7, 9

def tensor(name, values, dims, dtype=FLOAT):
    raw = struct.pack("<%d%s" % (len(values), "f" if dtype == FLOAT else "q"), *values)
    return b"".join(vint(1, d) for d in dims) + vint(2, dtype) + blob(8, name) + blob(9, raw)

def value_info(name, dims, dtype=FLOAT):
    dim = b"".join(blob(1, blob(2, d) if isinstance(d, str) else vint(1, d)) for d in dims)
    return blob(1, name) + blob(2, blob(1, vint(1, dtype) + blob(2, dim)))

def attr(name, value):
    if isinstance(value, float):
        return blob(1, name) + key(2, 5) + struct.pack("<f", value) + vint(20, 1)
    if isinstance(value, int):
        return blob(1, name) + vint(3, value) + vint(20, 2)
    return blob(1, name) + b"".join(vint(8, v) for v in value) + vint(20, 7)

class Graph:
    def __init__(self):
        self.nodes, self.inits, self.count = [], [], 0

    def const(self, values, dims=None, dtype=FLOAT):
        values = values if isinstance(values, list) else [values]
        self.count += 1
        name = "c%d" % self.count
        self.inits.append(tensor(name, values, [len(values)] if dims is None else dims, dtype))
        return name

    def ints(self, *values):
        return self.const(list(values), dtype=INT64)

    def op(self, kind, *inputs, out=None, **attrs):
        self.count += 1
        out = out or "t%d" % self.count
        self.nodes.append(b"".join(blob(1, i) for i in inputs) + blob(2, out) + blob(3, out) + blob(4, kind)
                          + b"".join(blob(5, attr(k, v)) for k, v in attrs.items()))
        return out

    def save(self, path, inputs, outputs):
        graph = (b"".join(blob(1, n) for n in self.nodes) + blob(2, "standin")
                 + b"".join(blob(5, t) for t in self.inits)
                 + b"".join(blob(11, value_info(*i)) for i in inputs)
                 + b"".join(blob(12, value_info(*o)) for o in outputs))
        model = vint(1, 7) + blob(2, "taltevex-standin") + blob(7, graph) + blob(8, blob(1, "") + vint(2, 13))
        with open(path, "wb") as f:
            f.write(model)

# ---- shared pieces ----
BIG = 1 << 62

def crossings(g, x, axis):
    """Zero crossings of x along axis (rank 3 [1, 1, n]), one per sample, padded back to n."""
    s = g.op("Sign", x)
    a = g.op("Slice", s, g.ints(0), g.ints(-1), g.ints(axis))
    b = g.op("Slice", s, g.ints(1), g.ints(BIG), g.ints(axis))
    c = g.op("Mul", g.op("Abs", g.op("Sub", b, a)), g.const(0.5))
    return g.op("Pad", c, g.ints(0, 0, 0, 0, 0, 1))

def frame_pitch(g, x3, hop, rate):
    """Per-frame frequency in Hz and a 0..1 loudness confidence of x3 [1, 1, n], each [1, 1, T]."""
    def pool(v):
        return g.op("AveragePool", v, kernel_shape=[hop], strides=[hop])
    # Crossings are counted per sounding sample, and neighbouring frames are averaged by how much
    # of them sounds, so silence doesn't pull the pitch down.
    sounding = pool(g.op("Cast", g.op("Greater", g.op("Abs", x3), g.const(1e-4)), to=FLOAT))
    per_sample = g.op("Div", pool(crossings(g, x3, 2)), g.op("Max", sounding, g.const(1e-6)))
    power = pool(g.op("Mul", x3, x3))
    loud = g.op("Clip", g.op("Mul", g.op("Sqrt", power), g.const(20.0)), g.const(0.0, []), g.const(1.0, []))
    conf = g.op("Mul", loud, sounding)
    def around(v):
        return g.op("AveragePool", v, kernel_shape=[9], strides=[1], pads=[4, 4], count_include_pad=0)
    smooth = g.op("Div", around(g.op("Mul", per_sample, sounding)), g.op("Max", around(sounding), g.const(1e-6)))
    hz = g.op("Mul", smooth, g.const(rate / 2.0))
    return hz, conf

# ---- the models ----
def swiftf0(path):
    g = Graph()
    x3 = g.op("Unsqueeze", "audio", g.ints(1))
    hz, conf = frame_pitch(g, x3, 256, 16000)
    hz = g.op("Clip", hz, "fmin", "fmax")
    g.op("Squeeze", hz, g.ints(1), out="pitch")
    g.op("Squeeze", conf, g.ints(1), out="confidence")
    g.save(path, [("audio", [1, "n"]), ("fmin", []), ("fmax", [])],
           [("pitch", [1, "T"]), ("confidence", [1, "T"])])

def midi_bins(g, hz, conf, first, count, out=None):
    """[1, T, count] activations of the MIDI bins first.. for hz and conf [1, 1, T], and the MIDI [1, 1, T]."""
    midi = g.op("Add", g.op("Mul", g.op("Log", g.op("Max", hz, g.const(1e-3))), g.const(12 / math.log(2))),
                g.const(69 - 12 * math.log2(440)))
    dist = g.op("Abs", g.op("Sub", g.op("Transpose", midi, perm=[0, 2, 1]), g.const([float(first + k) for k in range(count)])))
    return g.op("Mul", g.op("Relu", g.op("Sub", g.const(1.0), dist)), g.op("Transpose", conf, perm=[0, 2, 1]), out=out), midi

def basicpitch(path):
    g = Graph()
    x3 = g.op("Transpose", "input_2", perm=[0, 2, 1])
    hz, conf = frame_pitch(g, x3, 256, 22050)
    frames, _ = midi_bins(g, hz, conf, 21, 88, out="StatefulPartitionedCall:1")
    previous = g.op("Slice", g.op("Pad", frames, g.ints(0, 1, 0, 0, 0, 0)), g.ints(0), g.ints(-1), g.ints(1))
    g.op("Relu", g.op("Sub", frames, previous), out="StatefulPartitionedCall:2")
    g.save(path, [("input_2", [1, "n", 1])],
           [("StatefulPartitionedCall:1", [1, "T", 88]), ("StatefulPartitionedCall:2", [1, "T", 88])])

def voiceclean(path):
    """Passes the voice through unchanged, delayed by the real model's 1440 samples (kept in the state)."""
    g = Graph()
    held = g.op("Slice", "states", g.ints(0), g.ints(1440), g.ints(0))
    rest = g.op("Slice", "states", g.ints(1440), g.ints(BIG), g.ints(0))
    line = g.op("Concat", held, "input_frame", axis=0)
    level = g.op("Add", g.op("Mul", "atten_lim_db", g.const(0.0, [])), g.const(1.0, []))
    g.op("Mul", g.op("Slice", line, g.ints(0), g.ints(480), g.ints(0)), level, out="enhanced_audio_frame")
    g.op("Concat", g.op("Slice", line, g.ints(480), g.ints(BIG), g.ints(0)), rest, axis=0, out="new_states")
    g.save(path, [("input_frame", [480]), ("states", [45304]), ("atten_lim_db", [])],
           [("enhanced_audio_frame", [480]), ("new_states", [45304])])

def scaled(path, name, dims, factor, stems=0):
    """A separator: the voice as a share of the mix (stem 4 of 4 for HT-Demucs)."""
    g = Graph()
    part = g.op("Mul", name, g.const(factor))
    if stems:
        part = g.op("Tile", g.op("Unsqueeze", part, g.ints(1)), g.ints(1, stems, 1, 1))
    g.op("Identity", part, out="output")
    g.save(path, [(name, dims)], [("output", dims[:1] + [stems] + dims[1:] if stems else dims)])

def some(path):
    """SOME: MIDI 0..127 probabilities per 512-sample frame at 44.1 kHz; a bound where the voice starts or stops."""
    g = Graph()
    hz, conf = frame_pitch(g, g.op("Unsqueeze", "waveform", g.ints(1)), 512, 44100)
    voiced = g.op("Cast", g.op("Greater", conf, g.const(0.5)), to=FLOAT)
    midi_bins(g, hz, g.op("Mul", conf, voiced), 0, 128, out="probs")
    previous = g.op("Slice", g.op("Pad", voiced, g.ints(0, 0, 1, 0, 0, 0)), g.ints(0), g.ints(-1), g.ints(2))
    g.op("Squeeze", g.op("Abs", g.op("Sub", voiced, previous)), g.ints(1), out="bounds")
    g.save(path, [("waveform", [1, "n"])], [("probs", [1, "T", 128]), ("bounds", [1, "T"])])

GAME_HOP = 512 / 44100

def game(prefix):
    """GAME's five parts on 512-sample frames at 44.1 kHz: the encoder gives each frame's MIDI and
    voicing, the segmenter puts a boundary wherever the voice starts or stops, bd2dur and the
    estimator measure and pitch the segments (as many slots as frames)."""
    g = Graph()
    hz, conf = frame_pitch(g, g.op("Unsqueeze", "waveform", g.ints(1)), 512, 44100)
    voiced = g.op("Cast", g.op("Greater", conf, g.const(0.5)), to=FLOAT)
    _, midi = midi_bins(g, hz, conf, 0, 1)
    features = g.op("Transpose", g.op("Concat", g.op("Mul", midi, voiced), voiced, axis=1), perm=[0, 2, 1])
    g.op("Identity", features, out="x_seg")
    g.op("Identity", features, out="x_est")
    seconds = g.op("Mul", "duration", g.const(0.0))
    g.op("Squeeze", g.op("Greater", g.op("Add", conf, seconds), g.const(-1.0)), g.ints(1), out="maskT")
    g.save(prefix + "encoder.onnx", [("waveform", [1, "n"]), ("duration", [1])],
           [("x_seg", [1, "T", 2]), ("x_est", [1, "T", 2]), ("maskT", [1, "T"], BOOL)])

    g = Graph()
    frame = g.op("CumSum", g.op("Cast", "maskT", to=FLOAT), g.const(1, [], INT64))
    g.op("Equal", g.op("Add", frame, g.op("Mul", "durations", g.const(0.0))), g.const(1.0), out="boundaries")
    g.save(prefix + "dur2bd.onnx", [("durations", [1, 1]), ("maskT", [1, "T"], BOOL)], [("boundaries", [1, "T"], BOOL)])

    g = Graph()
    v = g.op("Gather", "x_seg", g.const(1, [], INT64), axis=2)
    previous = g.op("Slice", g.op("Pad", v, g.ints(0, 1, 0, 0)), g.ints(0), g.ints(-1), g.ints(1))
    edge = g.op("Greater", g.op("Abs", g.op("Sub", v, previous)), g.const(0.5))
    g.op("And", g.op("Or", "known_boundaries", edge), "maskT", out="boundaries")
    g.save(prefix + "segmenter.onnx", [("x_seg", [1, "T", 2]), ("language", [1], INT64), ("known_boundaries", [1, "T"], BOOL),
           ("prev_boundaries", [1, "T"], BOOL), ("t", [1]), ("maskT", [1, "T"], BOOL), ("threshold", []), ("radius", [], INT64)],
           [("boundaries", [1, "T"], BOOL)])

    def slots(g):
        """[1, T, N] one-hot of each frame's segment, and the frame count of each segment [1, N]."""
        index = g.op("Sub", g.op("CumSum", g.op("Cast", "boundaries", to=FLOAT), g.const(1, [], INT64)), g.const(1.0))
        count = g.op("Cast", g.op("Gather", g.op("Shape", "boundaries"), g.const(1, [], INT64)), to=FLOAT)
        n = g.op("Range", g.const(0.0, []), count, g.const(1.0, []))
        onehot = g.op("Cast", g.op("Equal", g.op("Unsqueeze", index, g.ints(2)), n), to=FLOAT)
        return onehot, g.op("ReduceSum", onehot, g.ints(1), keepdims=0)

    g = Graph()
    onehot, frames = slots(g)
    g.op("Mul", frames, g.const(GAME_HOP), out="durations")
    g.op("Greater", g.op("Add", frames, g.op("Mul", g.op("Cast", g.op("ReduceMax", g.op("Cast", "maskT", to=FLOAT), keepdims=0), to=FLOAT), g.const(0.0))),
         g.const(0.0), out="maskN")
    g.save(prefix + "bd2dur.onnx", [("boundaries", [1, "T"], BOOL), ("maskT", [1, "T"], BOOL)],
           [("durations", [1, "N"]), ("maskN", [1, "N"], BOOL)])

    g = Graph()
    onehot, frames = slots(g)
    def per_slot(k):
        return g.op("ReduceSum", g.op("Mul", onehot, g.op("Gather", "x_est", g.const(k, [1], INT64), axis=2)), g.ints(1), keepdims=0)
    heard = per_slot(1)
    share = g.op("Div", heard, g.op("Max", frames, g.const(1.0)))
    g.op("And", g.op("And", g.op("Greater", share, g.op("Add", "threshold", g.const(0.3, []))), "maskN"),
         g.op("Cast", g.op("ReduceMax", g.op("Cast", "maskT", to=FLOAT), keepdims=0), to=BOOL), out="presence")
    g.op("Div", per_slot(0), g.op("Max", heard, g.const(1.0)), out="scores")
    g.save(prefix + "estimator.onnx", [("x_est", [1, "T", 2]), ("boundaries", [1, "T"], BOOL), ("maskT", [1, "T"], BOOL),
           ("maskN", [1, "N"], BOOL), ("threshold", [])], [("presence", [1, "N"], BOOL), ("scores", [1, "N"])])

def rosvot(prefix):
    """ROSVOT's four parts on 128-sample frames at 24 kHz: log loudness as the mel, an onset where
    the voice starts or stops, each voiced frame's MIDI as a one-hot feature, and the pooled
    feature as the pitch logits."""
    g = Graph()
    power = g.op("AveragePool", g.op("Mul", g.op("Unsqueeze", "wav", g.ints(1)), g.op("Unsqueeze", "wav", g.ints(1))),
                 kernel_shape=[128], strides=[128])
    loudness = g.op("Log", g.op("Add", g.op("Sqrt", power), g.const(1e-5)))
    g.op("Tile", g.op("Transpose", loudness, perm=[0, 2, 1]), g.ints(1, 1, 40), out="mel")
    g.save(prefix + "mel.onnx", [("wav", [1, "n"])], [("mel", [1, "T", 40])])

    def onsets(g, extra=None):
        # Unvoiced frames and the padding past the audio (whose mel rows are zero) are quiet.
        padding = g.op("Cast", g.op("Equal", g.op("ReduceSum", g.op("Abs", "mel"), g.ints(2), keepdims=0), g.const(0.0)), to=FLOAT)
        quiet = g.op("Max", g.op("Cast", "uv", to=FLOAT), padding)
        previous = g.op("Slice", g.op("Pad", quiet, g.ints(0, 1, 0, 0)), g.ints(0), g.ints(-1), g.ints(1))
        onset = g.op("Abs", g.op("Sub", quiet, previous))
        if extra:
            onset = g.op("Max", onset, g.op("Cast", extra, to=FLOAT))
        g.op("Sub", g.op("Mul", onset, g.const(8.0)), g.const(4.0), out="logits")
        return quiet

    ins = [("mel", [1, "t", 40]), ("pitch", [1, "t"], INT64), ("uv", [1, "t"], INT64)]
    g = Graph()
    onsets(g)
    g.save(prefix + "rwbd.onnx", ins, [("logits", [1, "t"])])

    g = Graph()
    voiced = g.op("Sub", g.const(1.0), onsets(g, "word_bd"))
    lo, hi = 1127 * math.log(1 + 50 / 700), 1127 * math.log(1 + 900 / 700)
    mel = g.op("Add", g.op("Mul", g.op("Sub", g.op("Cast", "pitch", to=FLOAT), g.const(1.0)), g.const((hi - lo) / 254)), g.const(lo))
    hz = g.op("Mul", g.op("Sub", g.op("Exp", g.op("Div", mel, g.const(1127.0))), g.const(1.0)), g.const(700.0))
    midi = g.op("Add", g.op("Mul", g.op("Log", hz), g.const(12 / math.log(2))), g.const(69 - 12 * math.log2(440)))
    onehot = g.op("Cast", g.op("Equal", g.op("Unsqueeze", g.op("Round", midi), g.ints(2)), g.const([float(k) for k in range(128)])), to=FLOAT)
    g.op("Mul", onehot, g.op("Unsqueeze", voiced, g.ints(2)), out="attn_feat")
    g.op("Identity", voiced, out="attn")
    g.save(prefix + "enc.onnx", ins + [("word_bd", [1, "t"], INT64)],
           [("logits", [1, "t"]), ("attn_feat", [1, "t", 128]), ("attn", [1, "t"])])

    g = Graph()
    g.op("Identity", "notes", out="logits")
    g.save(prefix + "dec.onnx", [("notes", [1, "n", 128])], [("logits", [1, "n", 128])])

def yourmt3(prefix):
    """YourMT3+: the encoder turns 10 ms frames at 16 kHz into note events, three tokens each (time,
    velocity, pitch of program 100), kept in cross_kv; the decoder gives the token for its step,
    found from the length of past_kv: 339 (events start), 440 (program 100), the events, then 1."""
    g = Graph()
    hz, conf = frame_pitch(g, "audio", 160, 16000)
    _, midi = midi_bins(g, hz, conf, 0, 1)
    v = g.op("Reshape", g.op("Cast", g.op("Greater", conf, g.const(0.5)), to=FLOAT), g.ints(-1))
    r = g.op("Reshape", g.op("Round", midi), g.ints(-1))
    # The pitch two frames on, where it is sounding, so a note's first frames don't start a blip.
    def ahead(x):
        return g.op("Slice", g.op("Pad", x, g.ints(0, 2)), g.ints(2), g.ints(BIG), g.ints(0))
    r = g.op("Mul", g.op("Where", g.op("Cast", ahead(v), to=BOOL), ahead(r), r), v)
    def before(x):
        return g.op("Slice", g.op("Pad", x, g.ints(1, 0)), g.ints(0), g.ints(-1), g.ints(0))
    pv, pr = before(v), before(r)
    changed = g.op("Cast", g.op("Not", g.op("Equal", r, pr)), to=FLOAT)
    on = g.op("Mul", v, g.op("Max", g.op("Sub", g.const(1.0), pv), changed))
    off = g.op("Mul", pv, g.op("Max", g.op("Sub", g.const(1.0), v), changed))
    frames = g.op("Cast", g.op("Gather", g.op("Shape", v), g.const(0, [], INT64)), to=FLOAT)
    time = g.op("Add", g.op("Range", g.const(0.0, []), frames, g.const(1.0, [])), g.const(3.0))
    def slot(velocity, pitch, flag):
        cols = [time, g.op("Add", g.op("Mul", time, g.const(0.0)), g.const(velocity)), g.op("Add", pitch, g.const(209.0)), flag]
        return g.op("Concat", *[g.op("Unsqueeze", c, g.ints(1)) for c in cols], axis=1)
    pair = g.op("Concat", g.op("Unsqueeze", slot(337.0, pr, off), g.ints(1)), g.op("Unsqueeze", slot(338.0, r, on), g.ints(1)), axis=1)
    g.op("Reshape", pair, g.ints(-1, 4), out="cross_kv")
    g.save(prefix + "encoder.onnx", [("audio", [1, 1, "n"])], [("cross_kv", ["s", 4])])

    g = Graph()
    step = g.op("Cast", g.op("Gather", g.op("Shape", "past_kv"), g.const(4, [], INT64)), to=FLOAT)
    flags = g.op("Gather", "cross_kv", g.const(3, [], INT64), axis=1)
    tokens = g.op("Slice", "cross_kv", g.ints(0), g.ints(3), g.ints(1))
    position = g.op("Sub", g.op("CumSum", flags, g.const(0, [], INT64)), g.const(1.0))
    event = g.op("Floor", g.op("Div", g.op("Sub", step, g.const(2.0, [])), g.const(3.0, [])))
    part = g.op("Sub", g.op("Sub", step, g.const(2.0, [])), g.op("Mul", event, g.const(3.0, [])))
    chosen = g.op("Mul", g.op("Cast", g.op("Equal", position, event), to=FLOAT), flags)
    row = g.op("MatMul", g.op("Unsqueeze", chosen, g.ints(0)), tokens)
    pick = g.op("Cast", g.op("Equal", g.op("Range", g.const(0.0, []), g.const(3.0, []), g.const(1.0, [])), part), to=FLOAT)
    value = g.op("ReduceSum", g.op("Mul", row, pick), keepdims=0)
    value = g.op("Where", g.op("Less", event, g.op("ReduceSum", flags, keepdims=0)), value, g.const(1.0, []))
    value = g.op("Where", g.op("Equal", step, g.const(1.0, [])), g.const(440.0, []), value)
    value = g.op("Where", g.op("Equal", step, g.const(0.0, [])), g.const(339.0, []), value)
    value = g.op("Add", value, g.op("Mul", g.op("Cast", "input_ids", to=FLOAT), g.const(0.0)))
    vocabulary = g.op("Range", g.const(0.0, []), g.const(596.0, []), g.const(1.0, []))
    g.op("Cast", g.op("Equal", value, vocabulary), to=FLOAT, out="logits")
    g.op("Concat", "past_kv", g.op("ConstantOfShape", g.ints(8, 2, 1, 6, 1, 64)), axis=4, out="present_kv")
    g.save(prefix + "decoder.onnx", [("input_ids", [1, 1], INT64), ("past_kv", [8, 2, 1, 6, "L", 64]), ("cross_kv", ["s", 4])],
           [("logits", [1, 596]), ("present_kv", [8, 2, 1, 6, "L1", 64])])

def wav2vec2(path):
    """The CTC aligner hears no letters: every 20 ms frame (320 samples at 16 kHz) is the blank."""
    g = Graph()
    frames = g.op("AveragePool", g.op("Unsqueeze", "input_values", g.ints(1)), kernel_shape=[320], strides=[320])
    blank = g.const([10.0] + [0.0] * 31)
    g.op("Add", g.op("Mul", g.op("Transpose", frames, perm=[0, 2, 1]), g.const(0.0)), blank, out="logits")
    g.save(path, [("input_values", [1, "n"])], [("logits", [1, "T", 32])])

def whisper(path):
    """A stand-in for a whisper.cpp model: its ggml magic and a note; the engine stand-in never opens it."""
    with open(path, "wb") as f:
        f.write(struct.pack("<I", 0x67676D6C) + b"taltevex stand-in: no speech recogniser\n")

def rmvpe(path):
    g = Graph()
    hz, conf = frame_pitch(g, g.op("Unsqueeze", "audio", g.ints(1)), 160, 16000)
    voiced = g.op("Cast", g.op("Greater", conf, g.const(0.5)), to=FLOAT)
    g.op("Squeeze", g.op("Mul", hz, voiced), g.ints(1), out="f0")
    g.save(path, [("audio", [1, "n"])], [("f0", [1, "T"])])

# The server's plugin catalogue (DIR/plugins.json) for the models written into DIR, under the app's
# catalogue ids, so the app lists them and checks their downloads: the server adds each file's size and
# checksum. GAME is left out: the app adds it itself, and only encrypted, so it stays out of reach.
CATALOGUE = [
    ("mdx-voc-ft", "splitter", "mdx", "MDX-Net Voc FT", ["UVR-MDX-NET-Voc_FT.onnx"]),
    ("htdemucs", "splitter", "htdemucs", "HT-Demucs", ["htdemucs_fp16weights.onnx"]),
    ("melroformer", "splitter", "melroformer", "Mel-Band RoFormer", ["mel-roformer-kim-vocals-fp16w.onnx"]),
    ("whisper-large-v3-turbo", "lyrics", "whisper", "Whisper large-v3 turbo", ["ggml-large-v3-turbo-q5_0.bin"]),
    ("whisper-small", "lyrics", "whisper", "Whisper small", ["ggml-small-q5_1.bin"]),
    ("some", "notes", "some", "SOME", ["some-0119-continuous256.onnx"]),
    ("rmvpe", "notes", "rmvpe", "RMVPE", ["rmvpe-m4singer.onnx"]),
    ("rosvot", "notes", "rosvot", "ROSVOT", ["rosvot-m4singer-%s.onnx" % p for p in ("enc", "mel", "rwbd", "dec")]),
    ("yourmt3", "notes", "yourmt3", "YourMT3+", ["yourmt3-moe-ps-encoder.onnx", "yourmt3-moe-ps-decoder.onnx"]),
    ("align-en", "alignment", "ctc-en", "English lyric alignment", ["wav2vec2-base-960h-uint8.onnx"]),
]

def catalogue(path):
    entries = [{"id": i, "kind": kind, "runner": runner, "title": title, "detail": "A stand-in model.",
                "file": files[0], "licence": "stand-in", "parts": [{"file": f} for f in files[1:]],
                "requires": ["rmvpe"] if i == "rosvot" else []}
               for i, kind, runner, title, files in CATALOGUE]
    with open(path, "w", encoding="utf-8") as f:
        json.dump(entries, f, indent=1)

if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    bundled = os.path.join(here, "..", "..", "src", "main", "resources", "models")
    os.makedirs(bundled, exist_ok=True)
    swiftf0(os.path.join(bundled, "swiftf0.onnx"))
    basicpitch(os.path.join(bundled, "basicpitch.onnx"))
    voiceclean(os.path.join(bundled, "voiceclean.onnx"))
    if len(sys.argv) > 1:
        out = sys.argv[1]
        os.makedirs(out, exist_ok=True)
        scaled(os.path.join(out, "htdemucs_fp16weights.onnx"), "mix", [1, 2, 343980], 0.25, stems=4)
        scaled(os.path.join(out, "UVR-MDX-NET-Voc_FT.onnx"), "input", [1, 4, 3072, 256], 0.5)
        scaled(os.path.join(out, "mel-roformer-kim-vocals-fp16w.onnx"), "spec", [1, 4, 1025, 801], 0.5)
        rmvpe(os.path.join(out, "rmvpe-m4singer.onnx"))
        some(os.path.join(out, "some-0119-continuous256.onnx"))
        game(os.path.join(out, "game-1.0.3-large-"))
        rosvot(os.path.join(out, "rosvot-m4singer-"))
        yourmt3(os.path.join(out, "yourmt3-moe-ps-"))
        wav2vec2(os.path.join(out, "wav2vec2-base-960h-uint8.onnx"))
        whisper(os.path.join(out, "ggml-large-v3-turbo-q5_0.bin"))
        whisper(os.path.join(out, "ggml-small-q5_1.bin"))
        catalogue(os.path.join(out, "plugins.json"))
