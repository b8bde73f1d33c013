#!/usr/bin/env python3
# Stand-in for the quiz game's online server; it is not the real server. It answers the game's
# binary packet protocol on HTTP POST (any path, the game uses /session) and keeps, in memory or
# in the JSON file given by --store: each player's session (serial, clock), name, uploaded score
# and profile bytes, and one small question pack that it offers. Billing always answers unpaid.
# Start (the game always connects to port 80 of the JAD's Glu-Host):
#   python3 stubs/server.py [--host 127.0.0.1] [--port 80] [--store FILE]
# (or STUB_HOST, STUB_PORT, STUB_STORE). One line per packet goes to stderr; SIGTERM stops it.

import argparse, base64, json, os, secrets, signal, struct, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

OK, HELLO, NAME, START, PING, GOODBYE, UPLOAD, SCORES, DATA, QA, FAILURE, OFFER = \
    19, 20, 21, 28, 24, 25, 29, 30, 32, 43, 50, 60
COMMITS = (61, 62, 63)
NO_REPLY = (OK, FAILURE, 42, 48)   # the game keeps none of these waiting for an answer
PACK_NAME = 'General Knowledge'
UNPAID_TERM = (1, 2, 4)            # pay per level (type 0 in the game), with no level paid

# level|question|answer A|B|C|D|correct|second (level 15: the answers in their right order)
QUESTIONS = """\
0|How many legs does a spider have?|6|8|10|12|1|0
0|Which colour do you get by mixing blue and yellow?|Green|Purple|Orange|Brown|0|3
0|Which animal is called the ship of the desert?|Horse|Camel|Elephant|Donkey|1|3
1|How many days are there in a leap year?|364|365|366|367|2|1
1|What is frozen water called?|Steam|Ice|Dew|Fog|1|0
1|Which planet is closest to the Sun?|Venus|Earth|Mercury|Mars|2|0
2|How many sides does a hexagon have?|5|6|7|8|1|3
2|Which instrument has 88 keys?|Guitar|Violin|Piano|Flute|2|0
2|On which continent is Egypt?|Asia|Africa|Europe|Oceania|1|0
3|What is the largest ocean on Earth?|Atlantic|Indian|Arctic|Pacific|3|0
3|Which gas do plants take in from the air?|Oxygen|Nitrogen|Carbon dioxide|Helium|2|0
3|How many minutes are there in two hours?|100|120|140|160|1|0
4|Who wrote Romeo and Juliet?|Charles Dickens|William Shakespeare|Jane Austen|Mark Twain|1|0
4|What is the capital of Canada?|Toronto|Vancouver|Ottawa|Montreal|2|0
4|Which metal is liquid at room temperature?|Mercury|Lead|Tin|Zinc|0|1
5|What is the chemical symbol for gold?|Ag|Au|Gd|Go|1|0
5|How many players does a football team have on the pitch?|9|10|11|12|2|1
5|Which is the longest river in South America?|Amazon|Orinoco|Parana|Magdalena|0|2
6|In which year did the Titanic sink?|1905|1912|1918|1923|1|2
6|Which organ makes insulin?|Liver|Kidney|Pancreas|Spleen|2|0
6|What is the capital of Australia?|Sydney|Melbourne|Canberra|Perth|2|0
7|Who painted The Starry Night?|Claude Monet|Vincent van Gogh|Pablo Picasso|Paul Cezanne|1|0
7|What is the hardest natural substance?|Quartz|Diamond|Granite|Topaz|1|3
7|How many bones are in the adult human body?|186|206|226|246|1|2
8|Which element has the atomic number 1?|Helium|Hydrogen|Lithium|Oxygen|1|0
8|Which language has the most native speakers?|Spanish|English|Mandarin Chinese|Hindi|2|0
8|What is the smallest prime number?|0|1|2|3|2|1
9|Who developed the theory of general relativity?|Isaac Newton|Niels Bohr|Albert Einstein|Max Planck|2|0
9|What is the largest planet in the Solar System?|Saturn|Jupiter|Neptune|Uranus|1|0
9|In which country is the city of Marrakesh?|Algeria|Tunisia|Morocco|Egypt|2|0
10|Which blood cells help the blood to clot?|Red cells|White cells|Platelets|Plasma cells|2|1
10|In which year did the Berlin Wall fall?|1987|1989|1991|1993|1|2
10|What is the capital of New Zealand?|Auckland|Wellington|Christchurch|Hamilton|1|0
11|Who composed The Four Seasons?|Bach|Handel|Vivaldi|Mozart|2|0
11|What is the SI unit of electrical resistance?|Volt|Ampere|Ohm|Watt|2|0
11|Which ancient wonder stood at Alexandria?|The Colossus|The Lighthouse|The Hanging Gardens|The Mausoleum|1|0
12|Who discovered radium with her husband Pierre?|Marie Curie|Lise Meitner|Rosalind Franklin|Ada Lovelace|0|1
12|What is the longest bone in the human body?|Tibia|Humerus|Femur|Fibula|2|0
12|Which mountains divide Europe from Asia in Russia?|Carpathians|Urals|Caucasus|Altai|1|2
13|Which treaty ended the First World War with Germany?|Paris|Versailles|Utrecht|Vienna|1|0
13|What is the most abundant gas in the air?|Oxygen|Carbon dioxide|Nitrogen|Argon|2|0
13|Which Greek letter stands for a circle's circumference over its diameter?|Alpha|Pi|Sigma|Omega|1|2
14|Which planet has a day longer than its year?|Mercury|Venus|Mars|Jupiter|1|0
14|Who wrote One Hundred Years of Solitude?|Jorge Luis Borges|Gabriel Garcia Marquez|Mario Vargas Llosa|Pablo Neruda|1|2
14|In which year was the Battle of Hastings?|1016|1066|1096|1106|1|2
15|Put these planets in order, nearest the Sun first|Mercury|Venus|Earth|Mars
15|Put these in order, earliest first|Fall of Rome|Magna Carta|Columbus sails west|French Revolution
15|Put these animals in order, smallest first|Mouse|Cat|Horse|Elephant
"""


def log(text):
    sys.stderr.write(time.strftime('%H:%M:%S ') + text + '\n')
    sys.stderr.flush()


def utf(s):
    """Java's writeUTF: u16 length, then modified UTF-8."""
    b = bytearray()
    for (u,) in struct.iter_unpack('>H', s.encode('utf-16-be', 'surrogatepass')):
        if 0 < u < 0x80:
            b.append(u)
        elif u < 0x800:
            b += bytes((0xC0 | u >> 6, 0x80 | u & 0x3F))
        else:
            b += bytes((0xE0 | u >> 12, 0x80 | u >> 6 & 0x3F, 0x80 | u & 0x3F))
    return struct.pack('>H', len(b)) + bytes(b)


class Reader:
    """Java's DataInputStream over one packet payload."""
    def __init__(self, data):
        self.data, self.pos = data, 0

    def take(self, n):
        if n < 0 or self.pos + n > len(self.data):
            raise ValueError('payload too short')
        self.pos += n
        return self.data[self.pos - n:self.pos]

    def num(self, fmt):
        return struct.unpack(fmt, self.take(struct.calcsize(fmt)))[0]

    def utf(self):
        b, units, i = self.take(self.num('>H')), [], 0
        while i < len(b):
            c = b[i]
            if c < 0x80:
                units.append(c); i += 1
            elif c < 0xE0:
                units.append((c & 0x1F) << 6 | b[i + 1] & 0x3F); i += 2
            else:
                units.append((c & 0x0F) << 12 | (b[i + 1] & 0x3F) << 6 | b[i + 2] & 0x3F); i += 3
        return struct.pack('>%dH' % len(units), *units).decode('utf-16-be', 'surrogatepass')


def unscramble(payload, serial, clock, user, seq):
    """Undoes the XOR the game puts on UPLOAD payloads (MillionaireCanvas.sendPacket): a 48-bit
    LCG seeded with clock + user id + sequence, mixed with the serial sent in HELLO."""
    key, seed, out = serial.encode('ascii'), clock + user + seq, bytearray(payload)
    for i in range(len(out)):
        seed = (seed * 0x5DEECE66D + 17) & 0xFFFFFFFFFFFF
        out[i] ^= (key[i % len(key)] ^ seed) & 0xFF
    return bytes(out)


def build_pack():
    """16 entries of s32 length + bytes: entry 0 is level 15, entry 1 + L is level L."""
    rows = [line.split('|') for line in QUESTIONS.splitlines()]
    pack = b''
    for level in [15] + list(range(15)):
        qs = [r[1:] for r in rows if int(r[0]) == level]
        entry = struct.pack('>i', len(qs))
        for q in qs:
            entry += b''.join(utf(s) for s in q[:5])
            if level != 15:
                entry += struct.pack('>bb', int(q[5]), int(q[6]))
        pack += struct.pack('>i', len(entry)) + entry
    return pack


class Store:
    def __init__(self, path):
        self.path = path
        self.db = {'next_user': 1, 'next_data': 1, 'users': {}, 'scores': [], 'data': {}}
        if path and os.path.exists(path):
            with open(path) as f:
                self.db = json.load(f)
        pack = base64.b64encode(build_pack()).decode()
        pack_id = next((i for i, d in self.db['data'].items() if d['key'] == 'pack:' + PACK_NAME), None)
        self.db['data'][pack_id or self.new_data()] = {'key': 'pack:' + PACK_NAME, 'bytes': pack}
        self.save()

    def new_data(self):
        self.db['next_data'] += 1
        return str(self.db['next_data'] - 1)

    def save(self):
        if self.path:
            with open(self.path + '.tmp', 'w') as f:
                json.dump(self.db, f)
            os.replace(self.path + '.tmp', self.path)

    def packs(self):
        return [(int(i), d['key'][5:], base64.b64decode(d['bytes']))
                for i, d in self.db['data'].items() if d['key'].startswith('pack:')]


def failure(code, title, message):
    return struct.pack('>h', code) + utf(title) + utf(message)


def unpaid_terms():
    # START: s64 time (-1: none bought), s16 terms, each u8 u8 u8 UTF; levels paid: 0
    return struct.pack('>qhBBB', -1, 1, *UNPAID_TERM) + utf('0')


def answer(store, ptype, seq, user, payload):
    """Returns (log text, [(type, user, payload)]) for one packet from the game."""
    db, r = store.db, Reader(payload)
    if ptype == PING:
        return 'PING', []        # the game keeps no ping waiting, so a POLL would be dropped
    if ptype in NO_REPLY:
        return 'type %d (%d bytes), no answer' % (ptype, len(payload)), []
    if ptype == HELLO:
        r.num('>h')
        title, props = r.utf(), {}
        for _ in range(r.num('>h')):
            k = r.utf()
            props[k] = r.utf()
        # a game logging in again sends the serial it was given as the title
        uid = next((u for u, x in db['users'].items() if x['serial'] == title), None)
        if uid is None:
            uid, db['next_user'] = str(db['next_user']), db['next_user'] + 1
            db['users'][uid] = {'serial': secrets.token_hex(6), 'name': ''}
        me = db['users'][uid]
        me['clock'] = int(time.time() * 1000)
        store.save()
        reply = utf(me['serial']) + utf('stand-in') + struct.pack('>iq', 1, me['clock'])
        return ('HELLO title=%r %s -> user %s serial %s' % (title, props, uid, me['serial']),
                [(HELLO, int(uid), reply)])
    me = db['users'].get(str(user))
    if me is None:
        return 'type %d from unknown user %d' % (ptype, user), \
            [(FAILURE, user, failure(2001, 'Session Failure', 'Unknown user %d.' % user))]
    out = lambda t, p: [(t, user, p)]
    if ptype == NAME:
        me['name'] = r.utf()
        store.save()
        return 'NAME %r' % me['name'], out(OK, b'\x01')
    if ptype == UPLOAD:
        r = Reader(unscramble(payload, me['serial'], me['clock'], user, seq))
        board, stream, value = r.utf(), r.utf(), r.num('>q')
        blobs = [(r.utf(), r.take(r.num('>i'))) for _ in range(r.num('>h'))]
        if r.pos != len(r.data):
            raise ValueError('upload does not decode')
        for old in [s for s in db['scores'] if (s['user'], s['board'], s['stream']) == (user, board, stream)]:
            db['scores'].remove(old)
            for _, i in old['data']:
                db['data'].pop(str(i), None)
        ids = []
        for key, blob in blobs:
            ids.append(int(store.new_data()))
            db['data'][str(ids[-1])] = {'key': key, 'bytes': base64.b64encode(blob).decode()}
        db['scores'].append({'user': user, 'board': board, 'stream': stream, 'value': value,
                             'name': me['name'] or 'Player %d' % user, 'date': int(time.time()),
                             'data': [[k, i] for (k, _), i in zip(blobs, ids)]})
        store.save()
        return ('UPLOAD %s/%s value=%d blobs=%s -> ids %s' % (board, stream, value,
                [(k, len(b)) for k, b in blobs], ids), out(UPLOAD, struct.pack('>i', ids[0] if ids else 0)))
    if ptype == SCORES:
        board, stream, _, limit = r.utf(), r.utf(), r.num('>i'), r.num('>h')
        rows = sorted((s for s in db['scores'] if (s['board'], s['stream']) == (board, stream)),
                      key=lambda s: (-s['value'], s['date']))[:max(limit, 0)]
        reply = utf(board) + utf(stream) + struct.pack('>h', len(rows))
        for rank, s in enumerate(rows, 1):
            reply += struct.pack('>ii', rank, s['date']) + utf(s['name'])
            reply += struct.pack('>qh', s['value'], len(s['data']))
            reply += b''.join(utf(k) + struct.pack('>q', i) for k, i in s['data'])
        return 'SCORES %s/%s limit %d -> %d rows' % (board, stream, limit, len(rows)), out(SCORES, reply)
    if ptype == DATA:
        scope, key, did = r.num('>b'), r.utf(), r.num('>q')
        d = db['data'].get(str(did))
        if d is None:
            return ('GET_DATA %d %r %d -> none' % (scope, key, did),
                    out(FAILURE, failure(4004, 'Data Failure', 'No data %d.' % did)))
        blob = base64.b64decode(d['bytes'])
        return ('GET_DATA %d %r %d -> %s, %d bytes' % (scope, key, did, d['key'], len(blob)),
                out(DATA, struct.pack('>i', len(blob)) + blob))
    if ptype == OFFER:
        query = r.utf()
        if query == 'PLAY':
            return 'OFFER PLAY -> unpaid terms', out(START, unpaid_terms())
        if query != 'PACKS':
            return ('OFFER %r -> unknown' % query,
                    out(FAILURE, failure(4002, 'Game Failure', 'Offer Not Found. (%s)' % query)))
        packs = store.packs()
        # tags 2: not 0 or 1, which the game takes for billing questions outside the pack list
        reply = struct.pack('>B', 2) + utf(query) + utf('%d question pack(s)' % len(packs))
        reply += struct.pack('>ih', 0, len(packs))
        for pid, name, blob in packs:
            reply += struct.pack('>q', pid) + utf(name) + struct.pack('>ii', 4, len(blob))
        return 'OFFER PACKS -> %s' % [(p[0], p[1], len(p[2])) for p in packs], out(QA, reply)
    if ptype == QA:
        return 'QA answer %d -> unpaid terms' % r.num('>q'), out(START, unpaid_terms())
    if ptype == GOODBYE:
        return 'GOODBYE', out(GOODBYE, struct.pack('>bii', 0, 0, 0))
    if ptype in COMMITS:
        return 'COMMIT %d' % ptype, out(OK, b'\x01')
    return 'type %d unknown' % ptype, out(FAILURE, failure(4002, 'Game Failure',
                                                          'Protocol Not Found. (%d)' % ptype))


def walk(body):
    """Splits the request body (u8 count, then packets u8 1, s16 len, type, seq, s32 user,
    payload). Returns the whole packets and how many bytes the next one still lacks."""
    if not body:
        return [], 1
    packets, pos = [], 1
    for _ in range(body[0]):
        end = pos + 9 + (struct.unpack_from('>H', body, pos + 1)[0] if pos + 3 <= len(body) else 0)
        if end > len(body):
            return packets, end - len(body)
        ptype, seq, user = struct.unpack_from('>Bbi', body, pos + 3)
        packets.append((ptype, seq, user, body[pos + 9:end]))
        pos = end
    return packets, 0


class Handler(BaseHTTPRequestHandler):
    def take(self, n, body):
        """Reads up to n more bytes onto body, stopping early on a timeout or the end."""
        try:
            while n > 0:
                more = self.rfile.read1(n)
                if not more:
                    break
                body, n = body + more, n - len(more)
        except OSError:
            pass
        return body

    def do_POST(self):
        self.connection.settimeout(5)
        body = b''
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            while True:
                size = int(self.rfile.readline().split(b';')[0] or b'0', 16)
                if size == 0:
                    break
                body = self.take(size + 2, body)[:-2]
        else:
            body = self.take(int(self.headers.get('Content-Length') or 0), body)
        packets, lack = walk(body)
        replies = []
        with self.server.lock:
            for ptype, seq, user, payload in packets:
                try:
                    text, out = answer(self.server.store, ptype, seq, user, payload)
                except (ValueError, IndexError, UnicodeError, struct.error) as e:
                    text = 'type %d unreadable (%s)' % (ptype, e)
                    out = [(FAILURE, user, failure(4000, 'Game Failure', 'Bad packet. (%d)' % ptype))]
                if any(len(p) > 32767 for _, _, p in out):   # the game reads the length as a s16
                    out = [(FAILURE, user, failure(4005, 'Game Failure', 'Answer too long.'))]
                log('user %d seq %d %s%s' % (user, seq, text, ''.join(' -> %d' % t for t, _, _ in out)))
                replies += [struct.pack('>BhBbi', 1, len(p), t, seq, u) + p for t, u, p in out]
        if lack:
            log('incomplete packet dropped (%d bytes missing)' % lack)
        data = bytes([len(replies)]) + b''.join(replies)
        self.send_response(200)
        self.send_header('Content-Type', 'application/octet-stream')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.send_error(405, 'POST packets only')

    def log_message(self, *args):
        pass


def main():
    p = argparse.ArgumentParser(description='Stand-in for the quiz game\'s online server.')
    p.add_argument('--host', default=os.environ.get('STUB_HOST', '127.0.0.1'))
    p.add_argument('--port', type=int, default=int(os.environ.get('STUB_PORT', '80')))
    p.add_argument('--store', default=os.environ.get('STUB_STORE'), help='JSON file that keeps the state')
    args = p.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.store, server.lock = Store(args.store), threading.Lock()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    log('listening on %s:%d, store %s' % (args.host, args.port, args.store or '(memory)'))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
        log('stopped')


if __name__ == '__main__':
    main()
