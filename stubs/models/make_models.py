#!/usr/bin/env python3
"""Stand-ins for the ONNX models the app loads, which can't be had here.

Each is a tiny graph with the tensor names and shapes the app's code uses, computing its outputs
from its inputs with plain operators (pitch from zero crossings, confidence from loudness), so the
app's own pipelines run end to end. The ONNX protobuf bytes are written by hand; nothing beyond
Python is needed.

    python3 stubs/models/make_models.py            # the models bundled on the classpath
    python3 stubs/models/make_models.py DIR        # also the catalogue's separators, RMVPE and SOME, into DIR
"""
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
FLOAT, INT64 = 1, 7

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
    per_sample = g.op("AveragePool", crossings(g, x3, 2), kernel_shape=[hop], strides=[hop])
    smooth = g.op("AveragePool", per_sample, kernel_shape=[9], strides=[1], pads=[4, 4], count_include_pad=0)
    hz = g.op("Mul", smooth, g.const(rate / 2.0))
    power = g.op("AveragePool", g.op("Mul", x3, x3), kernel_shape=[hop], strides=[hop])
    conf = g.op("Clip", g.op("Mul", g.op("Sqrt", power), g.const(20.0)), g.const(0.0, []), g.const(1.0, []))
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

def rmvpe(path):
    g = Graph()
    hz, conf = frame_pitch(g, g.op("Unsqueeze", "audio", g.ints(1)), 160, 16000)
    voiced = g.op("Cast", g.op("Greater", conf, g.const(0.5)), to=FLOAT)
    g.op("Squeeze", g.op("Mul", hz, voiced), g.ints(1), out="f0")
    g.save(path, [("audio", [1, "n"])], [("f0", [1, "T"])])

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
