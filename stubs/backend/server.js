'use strict';
// Stand-in for the EasyTemp backend, which can't be had here: the REST calls of the SDK's SyosAPI,
// the SSO pages, the images at https://{host}/... and the socket.io channel, over TLS on this
// machine only, and the beacon SDK's UDP services (udp.js). Start it with start.sh; see README.md.
const crypto = require('crypto');
const fs = require('fs');
const https = require('https');
const path = require('path');
const zlib = require('zlib');
const {Server} = require('socket.io');
const {Db, ApiError} = require('./db');
const {methods, addComment, alarmByTicket, crc32, firmwareBytes} = require('./api');
const udp = require('./udp');

const HOST = process.env.EASYTEMP_BACKEND_ADDRESS || '127.0.0.1';
const PORT = Number(process.env.EASYTEMP_BACKEND_PORT) || 443;
const API_PATH = '/restapi/';
const DATA = process.env.EASYTEMP_BACKEND_DATA || path.join(__dirname, 'data.json');
const RUN = path.join(__dirname, 'run');

let db = new Db(DATA);

function send(res, status, body, type = 'application/json; charset=UTF-8', headers = {}) {
    const data = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
    res.writeHead(status, {'Content-Type': type, 'Content-Length': data.length, ...headers});
    res.end(data);
}

// Errors in the form that the SDK's exceptionParser reads. A 401 goes out as 403: the JDK's
// HttpURLConnection (the app's host under the tests) drops the body of a 401 to the SDK's streamed POSTs.
const sendError = (res, e) => send(res, e.status === 401 ? 403 : e.status || 500, {message: e.message, subject: e.subject || 'ServerError'});

function readBody(req) {
    return new Promise((resolve, reject) => {
        const chunks = [];
        let size = 0;
        req.on('data', c => {
            size += c.length;
            if (size > 1 << 20) reject(new ApiError(413, 'BadRequest', 'Body too large'));
            else chunks.push(c);
        });
        req.on('end', () => {
            const text = Buffer.concat(chunks).toString('utf8');
            if (!text.trim()) return resolve({});
            if ((req.headers['content-type'] || '').includes('application/x-www-form-urlencoded')) {
                return resolve(Object.fromEntries(new URLSearchParams(text)));
            }
            try {
                resolve(JSON.parse(text));
            } catch (e) {
                reject(new ApiError(400, 'BadRequest', 'Body is not JSON'));
            }
        });
        req.on('error', reject);
    });
}

// The token segment is "public" or "<token>-<clientId>"; image requests send the token alone.
function signedIn(token, needClient = true) {
    const [key, client] = String(token || '').split('-');
    const session = db.sessions.get(key);
    if (!session) throw new ApiError(401, 'Unauthorized', 'Unknown user');
    if (session.expires < Date.now()) {
        db.sessions.delete(key);
        throw new ApiError(401, 'Unauthorized', 'Token expired');
    }
    const user = db.user(session.user_id);
    const clientId = Number(client);
    if (needClient && !user.client_ids.includes(clientId)) throw new ApiError(403, 'Forbidden', `No access to client ${client}`);
    return {session, user, clientId};
}

async function api(req, res, url) {
    const [token, ...parts] = url.pathname.slice(API_PATH.length).split('/');
    const name = parts.join('.');
    const handler = methods[name];
    if (!handler) throw new ApiError(404, 'NotFound', `Unknown method ${name}`);
    // A GET call's query stands for its body: the beacon SDK's SYOSApi asks with GET what the app's SDK posts.
    const query = Object.fromEntries(url.searchParams);
    const ctx = {db, now: Date.now(), host: req.headers.host || 'localhost', query,
        body: req.method === 'GET' ? query : await readBody(req), push};
    // a public method takes any token: the beacon SDK signs in again with the token that failed
    if (!handler.public) Object.assign(ctx, signedIn(token));
    send(res, 200, handler(ctx));
}

// solid-colour PNG images, made when first asked for

const images = new Map();

function png(hex, width, height) {
    const chunk = (type, data) => {
        const body = Buffer.concat([Buffer.from(type), data]);
        const crc = Buffer.alloc(4);
        crc.writeUInt32BE(crc32(body));
        const length = Buffer.alloc(4);
        length.writeUInt32BE(data.length);
        return Buffer.concat([length, body, crc]);
    };
    const rgb = [1, 3, 5].map(i => parseInt(hex.slice(i, i + 2), 16));
    const row = Buffer.alloc(1 + width * 3);
    for (let x = 0; x < width; x++) row.set(rgb, 1 + x * 3);
    const header = Buffer.alloc(13);
    header.writeUInt32BE(width, 0);
    header.writeUInt32BE(height, 4);
    header.set([8, 2, 0, 0, 0], 8); // 8-bit RGB
    return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', header),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(height).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

function image(req, res, url) {
    let address = url.pathname;
    const raw = address.match(/^\/companyiconraw\/(\d+)$/);
    if (raw) address = (db.company(Number(raw[1])) || {}).icon_address;
    const spec = db.images[address];
    if (!spec) return false;
    const cookie = (req.headers.cookie || '').split(';').map(c => c.trim().split('=')).find(([k]) => k === 'token');
    try {
        signedIn(cookie && cookie[1], false);
    } catch (e) {
        send(res, 401, 'Unauthorized', 'text/plain');
        return true;
    }
    if (!images.has(address)) images.set(address, png(spec.color, spec.width, spec.height));
    send(res, 200, images.get(address), 'image/png');
    return true;
}

// The identity provider's login page for SSO clients; it sends the browser on to
// /web/oauth_continue?code=..., the address that the app's web view catches.

const escape = s => String(s).replace(/[&<>"]/g, c => ({'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c]));

function loginPage(sessionId, message) {
    return `<!DOCTYPE html><html><head><meta charset="utf-8"><title>EasyTemp SSO</title></head><body>
<form method="post" action="/sso/login"><p>${escape(message || 'Sign in')}</p>
<input type="hidden" name="session_id" value="${escape(sessionId)}">
<p><input name="login" placeholder="login"></p><p><input name="password" type="password" placeholder="password"></p>
<p><button type="submit">Sign in</button></p></form></body></html>`;
}

async function sso(req, res, url) {
    if (url.pathname === '/web/oauth_continue') return send(res, 200, '<p>Signed in: back to the app.</p>', 'text/html; charset=utf-8');
    const form = req.method === 'POST' ? await readBody(req) : Object.fromEntries(url.searchParams);
    const session = db.ssoSessions.get(form.session_id);
    if (!session) return send(res, 404, '<p>Unknown or used sign-in session.</p>', 'text/html; charset=utf-8');
    if (req.method !== 'POST') return send(res, 200, loginPage(form.session_id), 'text/html; charset=utf-8');
    const user = db.userByLogin(form.login);
    if (!user || user.password !== form.password || !user.client_ids.includes(session.client_id)) {
        return send(res, 401, loginPage(form.session_id, 'Log-in, password or both is not valid'), 'text/html; charset=utf-8');
    }
    session.user_id = user.user_id;
    session.code = crypto.randomBytes(12).toString('hex');
    const host = req.headers.host || 'localhost';
    send(res, 302, '', 'text/plain', {Location: `https://${host}/web/oauth_continue?code=${session.code}&state=${form.session_id}`});
}

const apkFirmwareOf = url => db.apk_firmwares.find(f => f.firmware_id === Number(url.searchParams.get('firmware_id')));

// A phone-app firmware file, as the beacon SDK downloads it (https://{host}/{token}/firmware?firmware_id=..).
function apkFirmware(res, url) {
    signedIn(url.pathname.split('/')[1]);
    const firmware = apkFirmwareOf(url);
    if (!firmware) throw new ApiError(404, 'NotFound', 'Unknown firmware');
    send(res, 200, firmwareBytes(firmware.firmware_id, 'apk', firmware.size), 'application/vnd.android.package-archive');
}

// Helpers for tests and manual tries: the verification messages "sent", the records that the beacon
// SDK uploaded for a device (and what an operator queues for it), a phone-app firmware offered to the
// phones, and a fresh start.
function standIn(req, res, url) {
    if (url.pathname === '/stand-in/apk-firmware' && req.method === 'POST') {
        const firmware = apkFirmwareOf(url);
        if (!firmware) return send(res, 404, {message: 'Unknown firmware', subject: 'NotFound'});
        firmware.offered = true;
        return send(res, 200, firmware);
    }
    if (url.pathname === '/stand-in/outbox') {
        const to = url.searchParams.get('to');
        return send(res, 200, {data: db.outbox.filter(m => !to || m.to === to)});
    }
    if (url.pathname === '/stand-in/beacon-records') {
        const [ns, inst] = ['namespace_id', 'instance_id'].map(k => String(url.searchParams.get(k)).toUpperCase());
        const device = db.devices.find(d => d.namespace_id === ns && d.instance_id === inst);
        if (!device) return send(res, 404, {message: 'Unknown device', subject: 'NotFound'});
        const {history, logs, events, motion, acc_events, commands, reports} = db.beaconRecords(device);
        if (req.method === 'GET') {
            return send(res, 200, {history: [...history.values()], logs: [...logs.values()], events, motion: [...motion.values()], acc_events, commands, reports});
        }
        // POST: what an operator queues for the device: a command (body=<base64>) or a firmware update (ota_firmware_id)
        if (url.searchParams.has('ota_firmware_id')) device.ota_firmware_id = Number(url.searchParams.get('ota_firmware_id'));
        if (url.searchParams.has('body')) {
            const sequence = commands.length + 1;
            const body = Buffer.concat([Buffer.alloc(4), Buffer.from(url.searchParams.get('body'), 'base64')]);
            body.writeUInt32LE(sequence);
            commands.push({sequence, body: body.toString('base64'), relevance_lost: Date.now() + 86400000, done: false});
        }
        return send(res, 200, {commands, ota_firmware_id: device.ota_firmware_id});
    }
    if (url.pathname === '/stand-in/reset' && req.method === 'POST') {
        db = new Db(DATA);
        images.clear();
        io.disconnectSockets(true);
        return send(res, 200, {result: true});
    }
    send(res, 404, {message: 'Not found', subject: 'NotFound'});
}

async function route(req, res) {
    const url = new URL(req.url, 'https://localhost');
    try {
        if (url.pathname.startsWith(API_PATH)) return await api(req, res, url);
        if (url.pathname === '/sso/login' || url.pathname === '/web/oauth_continue') return await sso(req, res, url);
        if (url.pathname.startsWith('/stand-in/')) return standIn(req, res, url);
        if (/^\/[^/]+\/firmware$/.test(url.pathname)) return apkFirmware(res, url);
        if (!image(req, res, url)) send(res, 404, {message: `Not found: ${url.pathname}`, subject: 'NotFound'});
    } catch (e) {
        if (!(e instanceof ApiError)) console.error(e);
        sendError(res, e);
    }
}

const server = https.createServer({key: fs.readFileSync(path.join(RUN, 'key.pem')), cert: fs.readFileSync(path.join(RUN, 'cert.pem'))}, route);

// socket.io: the ticket chat and the notification feed. The app connects to wss://{host} with
// auth {token: "<token>-<clientId>"}, joins rooms "ticket:<id>", sends 'api:ticket.comment' and
// listens to 'event' (an activity-log entry in "data") and 'notification'.

const io = new Server(server);

function push(room, event, payload) {
    io.to(room).emit(event, payload);
}

io.use((socket, next) => {
    try {
        socket.data = signedIn(socket.handshake.auth && socket.handshake.auth.token);
        next();
    } catch (e) {
        next(new Error(e.message));
    }
});

io.on('connection', socket => {
    const context = () => ({db, now: Date.now(), push, ...signedIn(socket.handshake.auth.token)});
    // Runs one request of the socket, answering through the ack when the app asks for one.
    const answer = fn => (message, ack) => {
        let reply;
        try {
            reply = fn(context(), message || {}) || {result: true};
        } catch (e) {
            if (!(e instanceof ApiError)) console.error(e);
            reply = {error: {message: e.message, subject: e.subject || 'ServerError'}};
        }
        if (typeof ack === 'function') ack(reply);
    };
    const ticketOf = room => {
        const m = /^ticket:(\d+)$/.exec(room || '');
        if (!m) throw new ApiError(400, 'BadRequest', `Unknown room ${room}`);
        return Number(m[1]);
    };
    socket.join(`user:${socket.data.user.user_id}`);
    socket.on('room:join', answer((ctx, msg) => {
        alarmByTicket(ctx, ticketOf(msg.room));
        socket.join(msg.room);
    }));
    socket.on('room:leave', answer((ctx, msg) => {
        ticketOf(msg.room);
        socket.leave(msg.room);
    }));
    socket.on('api:ticket.comment', answer((ctx, msg) => {
        const log = addComment(ctx, msg.ticket_id, msg.comment);
        return {result: true, log_id: log.log_id};
    }));
});

// the beacon SDK's telemetry over UDP and the time server, for the signed-in context of a token
udp.listen(HOST, token => ({db, now: Date.now(), ...signedIn(token)}));

server.listen(PORT, HOST, () => console.log(`backend stand-in on https://localhost:${PORT} (${HOST}), data ${DATA}`));
