#!/usr/bin/env python3
"""Replacement server for the three hosts that the app asks and that can't be had here:
the lab API (api.opendevicelab.com), the update host (updates.example) and the comment
site (labsite.example). It answers on 127.0.0.1 port 80 from the data in stubs/data;
stubs/hosts points those names at it. Comments posted while it runs are kept in memory."""
import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


LABS = load('labs.json')
COMMENTS = load('comments.json')
PENDING = []
LOCK = threading.Lock()


def values(params, key):
    """The comma-separated values of a parameter, without empty ones."""
    return [v.strip().lower() for v in ','.join(params.get(key, [])).split(',') if v.strip()]


def find_labs(params):
    labs = LABS
    for key, field in (('countries', lambda l: [l['loc']['country']]),
                       ('brands', lambda l: l['brands_available']),
                       ('types', lambda l: [l['type']]),
                       ('id', lambda l: [str(l['id'])])):
        wanted = values(params, key)
        if wanted or (key == 'id' and key in params):
            labs = [l for l in labs if any(v.lower() in wanted for v in field(l))]
    return labs


def submit_comment(params):
    first = {k: v[0].strip() for k, v in params.items()}
    name, email, content = first.get('name', ''), first.get('email', ''), first.get('content', '')
    post_id = first.get('post_id', '')
    if not name or not content or '@' not in email:
        return {'status': 'error', 'error': 'Please give a name, a valid e-mail address and a comment.'}
    if post_id not in [str(l['id']) for l in LABS]:
        return {'status': 'error', 'error': 'No lab with the id %s.' % post_id}
    comment = {'post_id': post_id, 'name': name, 'email': email, 'content': content,
               'rating': first.get('rating', ''), 'openclosed': first.get('openclosed', ''),
               'parent': first.get('comment_parent', '0'), 'date': int(time.time())}
    with LOCK:
        if any(c['post_id'] == post_id and c['email'] == email and c['content'] == content for c in PENDING):
            return {'status': 'error', 'error': 'Duplicate comment: you have already said that.'}
        PENDING.append(comment)
    return {'status': 'pending'}


def get_post(params):
    post_id = ''.join(params.get('post_id', []))
    return {'status': 'ok', 'post': {'id': post_id, 'comments': COMMENTS.get(post_id, [])}}


class Handler(BaseHTTPRequestHandler):
    def answer(self, params):
        host = self.headers.get('Host', '').split(':')[0]
        path = urlsplit(self.path).path
        if host == 'updates.example' and path == '/odl/update-odl.json':
            body = {'app_version': load('update.json')['app_version']}
        elif host == 'labsite.example' and path.startswith('/wp'):
            action = ''.join(params.get('json', []))
            if action == 'respond.submit_comment':
                body = submit_comment(params)
            elif action == 'get_post':
                body = get_post(params)
            else:
                body = {'status': 'error', 'error': 'Unknown method %s.' % action}
        elif host == 'api.opendevicelab.com':
            body = find_labs(params)
        else:
            self.send_error(404)
            return
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(parse_qs(urlsplit(self.path).query, keep_blank_values=True))

    def do_POST(self):
        params = parse_qs(urlsplit(self.path).query, keep_blank_values=True)
        length = int(self.headers.get('Content-Length') or 0)
        for key, vals in parse_qs(self.rfile.read(length).decode('utf-8')).items():
            params.setdefault(key, []).extend(vals)
        self.answer(params)

    def log_message(self, fmt, *args):
        sys.stderr.write('stub server: %s\n' % (fmt % args))


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
