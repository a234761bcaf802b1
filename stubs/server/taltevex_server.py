#!/usr/bin/env python3
"""Stand-in for the Taltevex HTTP API server (the one ApiClient talks to).

Not the real service: a small replacement written from the program's own calls, so the program
and its tests can run on this machine. Python 3 standard library only.

    python3 stubs/server/taltevex_server.py [--port 8765] [--data DIR] [--files DIR]

  --port   port on 127.0.0.1 (else env TALTEVEX_STUB_PORT, else 8765; 0 picks a free one and
           prints it)
  --data   folder where everything the program sends is kept, as JSON files (default
           ./stub-server-data); voice uploads go to DIR/voices/
  --files  folder of served files (default DIR/files): /models/<file>, /audio/<songId>,
           /avatars/<name>, /files/..., and /api/songs/<id>/media/<item> from media/<id>/<item>;
           GET with Range (bytes=N-) is answered 206/416. /models and /files need no sign-in.
           models/plugins.json, if present, is the plugin catalogue (a list of PluginInfo);
           bytes and sha256 of each file are computed from the files in models/.

The program reaches it through its server setting: TALTEVEX_SERVER=http://127.0.0.1:8765 (or
-Dtaltevex.server=...).

Stand-in behaviour:
- Sign-in: any username and password; an unknown name is registered with that password, a known
  one must give the same password. A token is returned and kept until /api/logout.
- Plan: always the free plan. Only a test may change it, with
  POST /api/test/plan {"username": ..., "plan": {AccountPlan fields}} (an empty plan resets it).
- /api/license always refuses (403). Telegram sign-in is reported as not enabled.
- Songs come from POST /api/published-notes (UltraStar text); GET /api/songs/{id} returns the
  song with its notes read from that text.
- Shared performances (/api/performances, /api/performance-links) are answered from
  performances.json in --data; the program never creates one, so they are written there by hand or by
  a test (fields in README.md), their voices under DIR/voices/.
- POST /api/projects/signer answers a certificate signed with the stand-in root key
  (Ed25519 seed as hex in stubs/root-key.hex, or the file given by env TALTEVEX_ROOT_KEY).
"""

import argparse
import hashlib
import json
import os
import re
import secrets
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

LOCK = threading.Lock()
FREE_PLAN = {"tier": "free", "localPro": False, "trialUnlimited": False, "pro": False,
             "storage": {"usedBytes": 0, "maxProjectBytes": 50_000_000}, "published": 0}
TABLES = ("users", "tokens", "songs", "shares", "hub", "saved", "reports", "voices", "takes",
          "performances", "ranges", "plans", "nonces", "trash")


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())


class Store:
    """Every table is one JSON file in the data folder, rewritten whole on each change."""

    def __init__(self, folder):
        self.folder = folder
        os.makedirs(folder, exist_ok=True)
        self.t = {}
        for name in TABLES:
            path = os.path.join(folder, name + ".json")
            try:
                with open(path, encoding="utf-8") as f:
                    self.t[name] = json.load(f)
            except (OSError, ValueError):
                self.t[name] = {}

    def save(self, *names):
        for name in names:
            path = os.path.join(self.folder, name + ".json")
            with open(path + ".part", "w", encoding="utf-8") as f:
                json.dump(self.t[name], f, indent=1)
            os.replace(path + ".part", path)


def parse_ultrastar(text):
    """Notes of an UltraStar text in seconds (start, duration), UltraStar pitch 0 = MIDI 60."""
    head, notes, line_start = {}, [], True
    for number, raw in enumerate(text.splitlines()):
        line = raw.strip("\r")
        if line.startswith("#") and ":" in line:
            key, value = line[1:].split(":", 1)
            head[key.strip().upper()] = value.strip()
        elif line.startswith("-"):
            line_start = True
        elif line[:1] in (":", "*", "F", "R", "G"):
            parts = line.split(" ", 4)
            try:
                start, length, pitch = int(parts[1]), int(parts[2]), int(parts[3])
            except (IndexError, ValueError):
                continue
            notes.append({"start": start, "duration": length, "midi": pitch + 60,
                          "lyric": parts[4] if len(parts) > 4 else "", "lyricLineStart": line_start,
                          "type": line[0], "ultraStarLine": number + 1})
            line_start = False
    try:
        bpm = float(head.get("BPM", "").replace(",", "."))
        gap = float(head.get("GAP", "0").replace(",", ".") or 0) / 1000.0
    except ValueError:
        bpm, gap = 0.0, 0.0
    beat = 60.0 / (bpm * 4.0) if bpm > 0 else 0.0
    for n in notes:
        n["start"], n["duration"] = gap + n["start"] * beat, n["duration"] * beat
    return head, (bpm or None), notes


# --- Ed25519 (RFC 8032), for the signer certificate -------------------------------------------
P = 2 ** 255 - 19
L = 2 ** 252 + 27742317777372353535851937790883648493
D = -121665 * pow(121666, P - 2, P) % P
GY = 4 * pow(5, P - 2, P) % P


def _xrecover(y):
    xx = (y * y - 1) * pow(D * y * y + 1, P - 2, P)
    x = pow(xx, (P + 3) // 8, P)
    if (x * x - xx) % P:
        x = x * pow(2, (P - 1) // 4, P) % P
    return P - x if x % 2 else x


G = (_xrecover(GY), GY, 1, _xrecover(GY) * GY % P)


def _add(a, b):
    x1, y1, z1, t1 = a
    x2, y2, z2, t2 = b
    aa, bb = (y1 - x1) * (y2 - x2) % P, (y1 + x1) * (y2 + x2) % P
    cc, dd = 2 * t1 * t2 * D % P, 2 * z1 * z2 % P
    e, f, g, h = bb - aa, dd - cc, dd + cc, bb + aa
    return (e * f % P, g * h % P, f * g % P, e * h % P)


def _mul(s, p):
    q = (0, 1, 1, 0)
    while s:
        if s & 1:
            q = _add(q, p)
        p, s = _add(p, p), s >> 1
    return q


def _encode(p):
    zi = pow(p[2], P - 2, P)
    x, y = p[0] * zi % P, p[1] * zi % P
    return (y | ((x & 1) << 255)).to_bytes(32, "little")


def ed25519_sign(seed, message):
    h = hashlib.sha512(seed).digest()
    a = int.from_bytes(h[:32], "little")
    a &= (1 << 254) - 8
    a |= 1 << 254
    public = _encode(_mul(a, G))
    r = int.from_bytes(hashlib.sha512(h[32:] + message).digest(), "little") % L
    big_r = _encode(_mul(r, G))
    k = int.from_bytes(hashlib.sha512(big_r + public + message).digest(), "little") % L
    return big_r + ((r + k * a) % L).to_bytes(32, "little")


def root_seed():
    default = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "root-key.hex")
    with open(os.environ.get("TALTEVEX_ROOT_KEY", default), encoding="ascii") as f:
        return bytes.fromhex(f.read().strip())[:32]


# --- HTTP --------------------------------------------------------------------------------------
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None
    files = None

    def log_message(self, fmt, *args):
        sys.stderr.write("stub-server: " + (fmt % args) + "\n")

    def send(self, status, body=b"", kind="application/json", headers=()):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def fail(self, status, message, code=None):
        body = {"error": message}
        if code:
            body["code"] = code
        self.send(status, body)

    def body_json(self):
        raw = self.raw_body()
        try:
            return json.loads(raw or b"{}")
        except ValueError:
            return None

    def raw_body(self):
        if not hasattr(self, "_raw"):
            self._raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        return self._raw

    def user(self):
        auth = self.headers.get("Authorization", "")
        token = auth[7:] if auth.startswith("Bearer ") else None
        return self.store.t["tokens"].get(token) if token else None

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_PATCH(self):
        self.route("PATCH")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        self.__dict__.pop("_raw", None)  # one handler serves every request of a kept-alive connection
        url = urlsplit(self.path)
        path = unquote(url.path)
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        try:
            with LOCK:
                self.dispatch(method, path, query)
        except BrokenPipeError:
            pass

    def dispatch(self, method, path, q):
        s, t = self.store, self.store.t
        if method == "POST" and path == "/api/login":
            return self.sign_in(self.body_json() or {})
        if path == "/api/auth/telegram" and method == "GET":
            return self.send(200, {"enabled": False})
        if path == "/api/auth/telegram/start" and method == "POST":
            nonce = secrets.token_hex(12)
            t["nonces"][nonce] = now()
            s.save("nonces")
            return self.send(200, {"nonce": nonce, "url": "http://127.0.0.1/telegram/" + nonce,
                                   "expiresAt": now()})
        if path == "/api/auth/telegram/check" and method == "POST":
            nonce = (self.body_json() or {}).get("nonce")
            if nonce not in t["nonces"]:
                return self.fail(410, "This sign-in has expired. Try again.")
            return self.send(200, {"setup": True, "suggested": "", "existing": False})
        if path == "/api/auth/telegram/finish" and method == "POST":
            body = self.body_json() or {}
            if t["nonces"].pop(body.get("nonce"), None) is None:
                return self.fail(410, "This sign-in has expired. Try again.")
            s.save("nonces")
            return self.sign_in(body)
        if path == "/api/plugins" and method == "GET":
            return self.send(200, {"plugins": self.plugins()})
        if path == "/api/app/latest" and method == "GET":
            return self.send(200, b"", "text/plain")
        if method == "POST" and path == "/api/test/plan":
            body = self.body_json() or {}
            if body.get("plan"):
                t["plans"][body.get("username", "")] = body["plan"]
            else:
                t["plans"].pop(body.get("username", ""), None)
            s.save("plans")
            return self.send(200, {})
        if method in ("GET", "HEAD") and re.match(r"^/(models|audio|avatars|files)/", path):
            if self.user() is None and not path.startswith(("/models/", "/files/")):
                return self.fail(401, "Sign in first.")
            return self.serve_file(os.path.join(self.files, path.lstrip("/")))

        me = self.user()
        if me is None:
            return self.fail(401, "Sign in first.")
        m = re.match(r"^/api/songs/([^/]+)/media/([^/]+)$", path)
        if m and method == "GET":
            return self.serve_file(os.path.join(self.files, "media", m.group(1), m.group(2)))
        m = re.match(r"^/voices/([^/]+)/([^/]+)$", path)
        if m and method == "GET":
            return self.serve_file(os.path.join(s.folder, "voices", m.group(1), m.group(2)))
        return self.api(method, path, q, me)

    def sign_in(self, body):
        t = self.store.t
        name, password = str(body.get("username", "")).strip(), str(body.get("password", ""))
        if not name or not password:
            return self.fail(400, "Enter a username and a password.")
        key = name.lower()
        user = t["users"].get(key)
        digest = hashlib.sha256(password.encode()).hexdigest()
        if user is None:
            user = t["users"][key] = {"username": name, "id": str(uuid.uuid4()), "password": digest}
        elif user["password"] != digest:
            return self.fail(401, "Incorrect username, email or password")
        token = secrets.token_hex(24)
        t["tokens"][token] = key
        self.store.save("users", "tokens")
        return self.send(200, {"token": token, "user": self.current_user(key)})

    def current_user(self, key):
        u = self.store.t["users"][key]
        return {"username": u["username"], "displayName": u["username"], "role": "user",
                "isAdmin": False, "isCreator": True, "id": u["id"]}

    def api(self, method, path, q, me):
        s, t = self.store, self.store.t
        body = self.body_json() if method in ("POST", "PUT", "PATCH") and \
            "octet-stream" not in self.headers.get("Content-Type", "") else None
        if path == "/api/me" and method == "GET":
            return self.send(200, self.current_user(me))
        if path == "/api/logout" and method == "POST":
            auth = self.headers.get("Authorization", "")
            t["tokens"].pop(auth[7:], None)
            s.save("tokens")
            return self.send(200, {})
        if path == "/api/me/vocal-range":
            if method == "GET":
                return self.send(200, {"vocalRange": t["ranges"].get(me)})
            if not isinstance(body, dict) or not isinstance(body.get("lowest"), int) or \
                    not isinstance(body.get("highest"), int) or body["lowest"] > body["highest"]:
                return self.fail(400, "Invalid vocal range.")
            t["ranges"][me] = {"lowest": body["lowest"], "highest": body["highest"]}
            s.save("ranges")
            return self.send(200, {})
        if path == "/api/plan" and method == "GET":
            plan = dict(FREE_PLAN, published=sum(1 for x in t["songs"].values()
                                                 if x["createdBy"] == me and t["hub"].get(x["id"], {}).get("published")))
            plan.update(t["plans"].get(me, {}))
            return self.send(200, plan)
        if path == "/api/license":
            return self.fail(403, "No licence is issued for this device.", "license_refused")
        if path == "/api/projects/signer" and method == "POST":
            key = (body or {}).get("publicKey", "")
            if not re.fullmatch(r"[0-9a-f]{64}", key):
                return self.fail(400, "Invalid public key.")
            cert = json.dumps({"version": 1, "purpose": "taltevex-project-signer", "publicKey": key,
                               "owner": t["users"][me]["username"]}, separators=(",", ":"))
            try:
                signature = ed25519_sign(root_seed(), ("taltevex-project-signer-v1\n" + cert).encode())
            except OSError:
                return self.fail(503, "The stand-in root key is missing.", "temporarily_unavailable")
            return self.send(200, {"body": cert, "signature": signature.hex()})
        if path == "/api/published-notes" and method == "POST":
            return self.publish(me, body or {})
        if path == "/api/takes" and method == "POST":
            t["takes"].setdefault(me, []).append(body)
            s.save("takes")
            return self.send(200, {})
        if path in ("/api/songs", "/api/hub") and method == "GET":
            return self.list_songs(me, q, "hub" if path == "/api/hub" else q.get("whose"))
        m = re.match(r"^/api/trash/([^/]+)$", path)
        if m and method == "DELETE":
            item = t["trash"].get(m.group(1))
            if item is None or item["createdBy"] != me:
                return self.fail(404, "Not in the trash.")
            del t["trash"][m.group(1)]
            s.save("trash")
            return self.send(200, {})
        m = re.match(r"^/api/hub/([^/]+)/save$", path)
        if m:
            saved = set(t["saved"].get(me, []))
            (saved.add if method == "POST" else saved.discard)(m.group(1))
            t["saved"][me] = sorted(saved)
            s.save("saved")
            return self.send(200, {})
        m = re.match(r"^/api/hub/([^/]+)/reports$", path)
        if m and method == "POST":
            song = t["songs"].get(m.group(1))
            if song is None:
                return self.fail(404, "No such song.")
            rid = str(uuid.uuid4())
            t["reports"][rid] = {"id": rid, "songId": song["id"], "owner": song["createdBy"], "by": me,
                                 "title": song["title"], "reason": body.get("reason", ""),
                                 "contact": body.get("contact", ""), "evidence": body.get("evidence", ""),
                                 "status": "open", "events": [{"action": "reported", "at": now()}]}
            s.save("reports")
            return self.send(200, {})
        if path == "/api/hub/reports/mine" and method == "GET":
            mine = [dict({k: r[k] for k in ("id", "title", "reason", "evidence", "status", "events")},
                         canAppeal=r["status"] == "open")
                    for r in t["reports"].values() if r["owner"] == me]
            return self.send(200, mine)
        m = re.match(r"^/api/hub/reports/([^/]+)/appeal$", path)
        if m and method == "POST":
            r = t["reports"].get(m.group(1))
            if r is None or r["owner"] != me:
                return self.fail(404, "No such report.")
            r["status"] = "appealed"
            r["events"].append({"action": "appealed", "note": body.get("note"), "at": now()})
            s.save("reports")
            return self.send(200, {})
        if path == "/api/performance-links" and method == "GET":
            ids = set(filter(None, q.get("voiceIds", "").split(",")))
            return self.send(200, [{"voiceId": p["voiceId"], "id": p["id"], "sharedAt": p["sharedAt"],
                                    "revoked": p.get("revoked", False)}
                                   for p in t["performances"].values() if p["voiceId"] in ids])
        if path == "/api/performances" and method == "GET":
            return self.send(200, [self.performance(p, me, False) for p in t["performances"].values()
                                   if p.get("project") == q.get("project")])
        m = re.match(r"^/api/performances/([^/]+)$", path)
        if m:
            p = t["performances"].get(m.group(1))
            if p is None:
                return self.fail(404, "No such performance.")
            if method == "GET":
                return self.send(200, self.performance(p, me, True))
            if p["owner"] != me:
                return self.fail(403, "Only the singer can remove this.", "permission_denied")
            del t["performances"][m.group(1)]
            s.save("performances")
            return self.send(200, {})
        m = re.match(r"^/api/songs/([^/]+)(/.*)?$", path)
        if m:
            return self.song_route(method, m.group(1), m.group(2) or "", me, body)
        return self.fail(404, "Unknown route " + path)

    def performance(self, p, me, details):
        keys = ("id", "name", "singer", "tempo", "transpose", "score", "sharedAt", "part") + \
            (("notes", "tolerance", "ignoreOctave", "voiceUrl") if details else ("voiceId",))
        out = {k: p[k] for k in keys if k in p}
        if not details:
            out["own"] = p["owner"] == me
        return out

    def visible(self, song, me):
        return song["createdBy"] == me or me in self.store.t["shares"].get(song["id"], {}) or \
            self.store.t["hub"].get(song["id"], {}).get("published")

    def summary(self, song, me):
        hub = self.store.t["hub"].get(song["id"], {})
        owner = self.store.t["users"].get(song["createdBy"], {}).get("username", song["createdBy"])
        return {"id": song["id"], "title": song["title"], "artist": song["artist"], "createdBy": owner,
                "hubPublished": bool(hub.get("published")),
                "hubSaved": song["id"] in self.store.t["saved"].get(me, [])}

    def list_songs(self, me, q, whose):
        t = self.store.t
        songs = sorted(t["songs"].values(), key=lambda x: x["createdAt"], reverse=True)
        if whose == "hub":
            songs = [x for x in songs if t["hub"].get(x["id"], {}).get("published")
                     and not t["hub"][x["id"]].get("blocked")]
        elif whose == "mine":
            songs = [x for x in songs if x["createdBy"] == me]
        elif whose == "shared":  # shared directly, or saved from the Hub
            songs = [x for x in songs if me in t["shares"].get(x["id"], {}) or x["id"] in t["saved"].get(me, [])]
        else:
            songs = [x for x in songs if x["createdBy"] == me or me in t["shares"].get(x["id"], {})]
        terms = q.get("q", "").lower().split()
        songs = [x for x in songs if all(w in x["title"].lower() or w in x["artist"].lower() for w in terms)]
        offset, limit = int(q.get("offset", 0)), int(q.get("limit", 50))
        page = songs[offset:offset + limit]
        more = "1" if offset + limit < len(songs) else "0"
        return self.send(200, [self.summary(x, me) for x in page], headers=[("X-Has-More", more)])

    def publish(self, me, body):
        t = self.store.t
        text = body.get("ultraStar")
        if not isinstance(text, str) or not body.get("projectKey"):
            return self.fail(400, "projectKey and ultraStar are required.")
        head, bpm, notes = parse_ultrastar(text)
        song = next((x for x in t["songs"].values()
                     if x["createdBy"] == me and x["projectKey"] == body["projectKey"]), None)
        if song is None:
            sid = str(uuid.uuid4())
            song = t["songs"][sid] = {"id": sid, "createdBy": me, "projectKey": body["projectKey"],
                                      "createdAt": time.time(), "settings": {}}
        song.update(title=body.get("title") or head.get("TITLE", ""), artist=body.get("artist") or head.get("ARTIST", ""),
                    bpm=bpm, notes=notes, app=body.get("app"), updatedAt=now())
        self.store.save("songs")
        return self.send(200, {"id": song["id"]})

    def song_route(self, method, sid, rest, me, body):
        s, t = self.store, self.store.t
        song = t["songs"].get(sid)
        if song is None or not self.visible(song, me):
            return self.fail(404, "No such song.")
        own = song["createdBy"] == me
        if rest == "" and method == "GET":
            return self.send(200, {"id": sid, "title": song["title"], "artist": song["artist"],
                                   "bpm": song["bpm"], "notes": song["notes"], "settings": song["settings"],
                                   "audioUrl": "/audio/" + sid if os.path.exists(
                                       os.path.join(self.files, "audio", sid)) else None})
        if rest == "" and method == "DELETE":
            if not own:
                return self.fail(403, "Only the owner can delete this song.", "permission_denied")
            trash_id = str(uuid.uuid4())
            t["trash"][trash_id] = dict(t["songs"].pop(sid), trashedAt=now())
            s.save("songs", "trash")
            return self.send(200, {"trashId": trash_id})
        if rest == "/settings" and method == "PATCH":
            if not own:
                return self.fail(403, "Only the owner can change this song.", "permission_denied")
            if not isinstance(body, dict):
                return self.fail(400, "Settings must be a JSON object.")
            song["settings"].update(body)
            s.save("songs")
            return self.send(200, song["settings"])
        if rest == "/shares":
            shares = t["shares"].setdefault(sid, {})
            if method == "POST":
                if not own:
                    return self.fail(403, "Only the owner can share this song.", "permission_denied")
                name = str((body or {}).get("username", "")).strip().lower()
                if name not in t["users"]:
                    return self.fail(404, "There is no user of that name.")
                shares.setdefault(name, now())
                s.save("shares")
            return self.send(200, self.share_list(sid))
        m = re.match(r"^/shares/([^/]+)$", rest)
        if m and method == "DELETE":
            if not own:
                return self.fail(403, "Only the owner can change sharing.", "permission_denied")
            t["shares"].get(sid, {}).pop(m.group(1).lower(), None)
            s.save("shares")
            return self.send(200, self.share_list(sid))
        if rest == "/hub":
            hub = t["hub"].setdefault(sid, {"published": False, "blocked": False, "termsVersion": ""})
            if method == "POST":
                if not own:
                    return self.fail(403, "Only the owner can publish this song.", "permission_denied")
                if body.get("published") and not body.get("accepted"):
                    return self.fail(400, "Accept the terms to publish.")
                hub.update(published=bool(body.get("published")), termsVersion=body.get("termsVersion", ""),
                           basis=body.get("basis", ""), evidence=body.get("evidence", ""))
                s.save("hub")
            return self.send(200, {k: hub[k] for k in ("published", "blocked", "termsVersion")})
        if rest == "/voices" and method == "GET":
            return self.send(200, list(t["voices"].get(sid, {}).values()))
        m = re.match(r"^/voices/([^/]+)$", rest)
        if m:
            return self.voice_route(method, song, m.group(1), me, body)
        return self.fail(404, "Unknown route")

    def share_list(self, sid):
        users = self.store.t["users"]
        return [{"username": users[k]["username"], "sharedAt": v}
                for k, v in sorted(self.store.t["shares"].get(sid, {}).items())]

    def voice_route(self, method, song, vid, me, body):
        s, t = self.store, self.store.t
        voices = t["voices"].setdefault(song["id"], {})
        if song["createdBy"] != me and method != "GET":
            return self.fail(403, "Only the owner can change voices.", "permission_denied")
        path = os.path.join(s.folder, "voices", song["id"], vid)
        if method == "PUT":
            data = self.raw_body()
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
            voice = voices.get(vid) or {"id": vid, "name": vid, "visible": True, "createdAt": now()}
            voice.update(url="/voices/%s/%s" % (song["id"], vid), updatedAt=now())
            voices[vid] = voice
            s.save("voices")
            return self.send(200, voice)
        voice = voices.get(vid)
        if voice is None:
            return self.fail(404, "No such voice.")
        if method == "PATCH":
            for k in ("name", "visible"):
                if k in (body or {}):
                    voice[k] = body[k]
            voice["updatedAt"] = now()
            s.save("voices")
            return self.send(200, voice)
        if method == "DELETE":
            del voices[vid]
            if os.path.exists(path):
                os.remove(path)
            s.save("voices")
            return self.send(200, {})
        return self.send(200, voice)

    def plugins(self):
        folder = os.path.join(self.files, "models")
        try:
            with open(os.path.join(folder, "plugins.json"), encoding="utf-8") as f:
                catalogue = json.load(f)
        except (OSError, ValueError):
            return []
        out = []
        for entry in catalogue:
            entry = dict(entry)
            files = [entry] + [dict(p) for p in entry.get("parts", [])]
            if not all(os.path.isfile(os.path.join(folder, x["file"])) for x in files):
                continue
            for x in files:
                full = os.path.join(folder, x["file"])
                with open(full, "rb") as f:
                    x["sha256"] = hashlib.sha256(f.read()).hexdigest()
                x["bytes"] = os.path.getsize(full)
            entry["parts"] = files[1:]
            entry["bytes"] = sum(x["bytes"] for x in files)
            out.append(entry)
        return out

    def serve_file(self, full):
        full = os.path.realpath(full)
        roots = (os.path.realpath(self.files), os.path.realpath(self.store.folder))
        if not any(full.startswith(r + os.sep) for r in roots) or not os.path.isfile(full):
            return self.fail(404, "No such file.")
        size = os.path.getsize(full)
        start = 0
        m = re.fullmatch(r"bytes=(\d+)-", self.headers.get("Range", ""))
        if m:
            start = int(m.group(1))
            if start >= size:
                return self.send(416, b"", "application/octet-stream",
                                 [("Content-Range", "bytes */%d" % size)])
        with open(full, "rb") as f:
            f.seek(start)
            data = f.read()
        if m:
            return self.send(206, data, "application/octet-stream",
                             [("Content-Range", "bytes %d-%d/%d" % (start, size - 1, size))])
        return self.send(200, data, "application/octet-stream")


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the Taltevex API server.")
    parser.add_argument("--port", type=int, default=int(os.environ.get("TALTEVEX_STUB_PORT", "8765")))
    parser.add_argument("--data", default="stub-server-data")
    parser.add_argument("--files", default=None)
    args = parser.parse_args()
    Handler.store = Store(os.path.abspath(args.data))
    Handler.files = os.path.abspath(args.files or os.path.join(args.data, "files"))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stub-server listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
