#!/usr/bin/env python3
"""Stand-in for the talk-radio REST API and its media hosts; it is not the real service.

Serves, on 127.0.0.1, the JSON API under /api/ from data.json (read again on every request, so
editing the file changes what the app shows), generated WAV tones under /media/<name>.wav
(?seconds=N for length, default 5), .pls/.m3u playlists from data.json's "playlists", solid-colour
PNG pictures under /images/<name>.png and small article pages under /articles/<code>.html.
Relative URLs in data.json ("/media/...") are sent as absolute URLs built from the Host header.

Usage: python3 server.py [port]    (default 8642)
"""
import hashlib
import json
import math
import os
import re
import struct
import sys
import zlib
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')


def load_data():
    with open(DATA_FILE, encoding='utf-8') as f:
        return json.load(f)


def colour(name):
    return hashlib.md5(name.encode()).digest()[:3]


def wav(name, seconds):
    """8 kHz mono 16-bit PCM tone; the pitch follows the name."""
    rate, freq = 8000, 220 + colour(name)[0] * 2
    frames = b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                      for i in range(int(rate * seconds)))
    header = struct.pack('<4sI4s4sIHHIIHH4sI', b'RIFF', 36 + len(frames), b'WAVE', b'fmt ', 16, 1, 1,
                         rate, rate * 2, 2, 16, b'data', len(frames))
    return header + frames


def png(name, size=64):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    rows = (b'\x00' + colour(name) * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def code_of(item):
    return item.get('shortUrl', '').rstrip('/').rsplit('/', 1)[-1]


class Handler(BaseHTTPRequestHandler):
    def absolute(self, url):
        return 'http://%s%s' % (self.headers.get('Host', '127.0.0.1'), url) if url.startswith('/') else url

    def program(self, p):
        """The program as the API sends it: without its shows and podcasts."""
        return {k: v for k, v in p.items() if k not in ('shows', 'podcasts')}

    def audio(self, items):
        return [dict(i, audioFeed=self.absolute(i['audioFeed'])) for i in items]

    def news(self, n):
        return {'headline': n['headline'], 'url': self.absolute('/articles/%s.html' % code_of(n))}

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def json(self, value):
        if value is None:
            self.send(404, b'{"error": "not found"}', 'application/json')
        else:
            self.send(200, json.dumps(value).encode(), 'application/json')

    def do_GET(self):
        url = urlparse(self.path)
        path, query = unquote(url.path), parse_qs(url.query, keep_blank_values=True)
        try:
            data = load_data()
        except (OSError, ValueError) as e:
            return self.send(500, str(e).encode(), 'text/plain')
        programs = data.get('programs', [])
        by_id = {str(p['programID']): p for p in programs}
        news = data.get('news', {})
        all_news = [n for items in news.values() for n in items]
        m = re.fullmatch(r'/api/programs/(\d+)(?:/(shows|podcasts))?', path)
        if path == '/api/config':
            self.json(data.get('config'))
        elif path == '/api/nowplaying':
            self.json({'programs': [self.program(p) for p in programs if p.get('nowPlaying')]})
        elif path == '/api/nowplaying/podcasts':
            self.json({'programs': [self.program(p) for p in programs if p.get('podcasts')]})
        elif path == '/api/programs' and 'ids' in query:
            ids = query['ids'][0].split(',')
            self.json([self.program(by_id[i]) for i in ids if i in by_id])
        elif m:
            p = by_id.get(m.group(1))
            self.json(None if p is None else self.audio(p.get(m.group(2), [])) if m.group(2) else self.program(p))
        elif path.startswith('/api/news/'):
            items = news.get(path[len('/api/news/'):])
            self.json(None if items is None else [self.news(n) for n in items])
        elif path.startswith('/api/shortcodes/programs/'):
            code = path.rsplit('/', 1)[-1]
            self.json(next((self.program(p) for p in programs if code_of(p) == code), None))
        elif path.startswith('/api/shortcodes/news/'):
            code = path.rsplit('/', 1)[-1]
            self.json(next((self.news(n) for n in all_news if code_of(n) == code), None))
        elif re.fullmatch(r'/media/[\w.-]+\.wav', path):
            seconds = min(float(query.get('seconds', ['5'])[0]), 600)
            self.send(200, wav(path[7:-4], seconds), 'audio/wav')
        elif re.fullmatch(r'/media/[\w.-]+\.(pls|m3u)', path):
            entries = data.get('playlists', {}).get(path[7:])
            if entries is None:
                return self.json(None)
            urls = [self.absolute(e) for e in entries]
            if path.endswith('.pls'):
                lines = ['[playlist]'] + ['File%d=%s' % (i + 1, u) for i, u in enumerate(urls)]
                lines += ['NumberOfEntries=%d' % len(urls), 'Version=2']
                self.send(200, ('\n'.join(lines) + '\n').encode(), 'audio/x-scpls')
            else:
                self.send(200, ('#EXTM3U\n' + '\n'.join(urls) + '\n').encode(), 'audio/x-mpegurl')
        elif re.fullmatch(r'/images/[\w.-]+\.png', path):
            self.send(200, png(path[8:-4]), 'image/png')
        elif re.fullmatch(r'/articles/[\w-]+\.html', path):
            n = next((n for n in all_news if code_of(n) == path[10:-5]), None)
            if n is None:
                return self.json(None)
            page = '<html><body><h1>%s</h1><p>%s</p></body></html>' % (escape(n['headline']), escape(n.get('text', '')))
            self.send(200, page.encode(), 'text/html; charset=utf-8')
        else:
            self.json(None)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    print('Stand-in API server on http://127.0.0.1:%d/api/' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
