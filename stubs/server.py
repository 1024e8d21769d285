#!/usr/bin/env python3
"""Stand-in for the app's REST server, which can't be had: the app's calls, answered as {success, message,
data} from the state in seed.json, which changes as the app calls it. Usage: server.py [port] (8765)."""
import json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
state = json.load(open(os.path.join(HERE, 'seed.json')))
state.update(funds=[], bids=[], tokens={})


def market(m):  # session flags come from the times and the clock
    now = time.strftime('%H:%M')
    return dict(m, today_open_result=m['result'], is_open_session_active=now < m['open_time'],
                is_close_session_active=now < m['close_time'], is_closed_today=now >= m['close_time'])


def user(field, value):
    return next((u for u in state['users'] if str(u[field]) == str(value)), None)


def reply(ok, message, data=None):
    return dict(success=ok, message=message, data=data)


def check_mobile(q, b):
    u = user('mobile', b['mobile'])
    return reply(True, 'OK', dict(exists=True, user_id=u['id'], name=u['name'], has_mpin=u['has_mpin'])) if u \
        else reply(True, 'This mobile number is not registered', dict(exists=False))


def login(q, b):
    u = user('mobile', b['mobile'])
    if not u or u['password'] != b['password']:
        return reply(False, 'Wrong mobile number or password')
    return reply(True, 'Welcome', dict(user_id=u['id'], name=u['name'], mobile=u['mobile'], balance='%g' % u['balance'],
                                       bet_status=u['bet_status']))


def funds_request(q, b):
    u = user('id', b['user_id'])
    if b['type'] == 'withdraw' and b['amount'] > u['balance']:
        return reply(False, 'Insufficient balance')
    more = dict(utr=b['details']) if b['type'] == 'deposit' else dict(mode='Bank', details=b['details'])
    state['funds'].insert(0, dict(id=len(state['funds']) + 1, user_id=u['id'], amount=str(b['amount']), type=b['type'],
                                  status='pending', created_at=time.strftime('%Y-%m-%d %H:%M'), **more))
    return reply(True, b['type'].capitalize() + ' request submitted')


def place_bid(q, b):
    u = user('id', b['user_id'])
    m = market(next(m for m in state['markets'] + state['starline'] if m['id'] == b['bazar_id']))
    if u['bet_status'] == 'locked':
        return reply(False, 'Betting is locked for your account')
    if m.get('is_holiday') or not m['is_%s_session_active' % b['session'].lower()]:
        return reply(False, b['session'] + ' session is closed')
    if b['points'] > u['balance']:
        return reply(False, 'Insufficient balance')
    u['balance'] -= b['points']
    state['bids'].insert(0, dict(b, bazar_name=m['name'], created_at=time.strftime('%Y-%m-%d %H:%M')))
    return reply(True, 'Bid placed')


def update_token(q, b):
    state['tokens'][str(b['user_id'])] = b['token']
    return reply(True, 'Token saved')


ROUTES = {
    'check-mobile': check_mobile, 'login': login, 'funds-request': funds_request, 'place-bid': place_bid,
    'update-token': update_token,
    'funds-history': lambda q, b: reply(True, 'OK', [f for f in state['funds'] if str(f['user_id']) == q['user_id']
                                                     and q['type'] in ('all', f['type'])]),
    'markets': lambda q, b: reply(True, 'OK', dict(markets=[market(m) for m in state['markets']])),
    'starline-markets': lambda q, b: reply(True, 'OK', [market(m) for m in state['starline']]),
    'wallet-balance': lambda q, b: reply(True, 'OK', dict(balance=user('id', q['user_id'])['balance'])),
    'my-bids': lambda q, b: reply(True, 'OK', [x for x in state['bids'] if str(x['user_id']) == q['user_id']]),
    'game-rates': lambda q, b: reply(True, 'OK', state['rates']),
    'charts': lambda q, b: reply(True, 'OK', state['results']),
    # The banner is served here too, so its address is this server's.
    'app-details': lambda q, b: reply(True, 'OK', dict(state['app'], banner_image='http://%s/banner.png' % q['host'])),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        name = url.path.strip('/')
        if name == 'banner.png':
            return self.send(open(os.path.join(HERE, name), 'rb').read(), 'image/png')
        query = dict({k: v[0] for k, v in parse_qs(url.query).items()}, host=self.headers['Host'])
        length = int(self.headers.get('Content-Length') or 0)
        body = json.loads(self.rfile.read(length)) if length else {}
        answer = ROUTES[name](query, body) if name in ROUTES else reply(False, 'Not found')
        self.send(json.dumps(answer).encode())

    def send(self, data, kind='application/json'):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
