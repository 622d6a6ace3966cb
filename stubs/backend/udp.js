'use strict';
// Stand-in for the backend's two UDP services that the beacon SDK uses, which can't be had here: the
// telemetry link of BesashiApi.sendBeaconEvents (port 7777) and the time server that TimeManager asks
// through MuTime (SNTP, port 123), on this machine only. server.js starts them.
const dgram = require('dgram');
const path = require('path');
const protobuf = require('protobufjs');
const {beaconThing, speck} = require('./api');

const TELEMETRY_PORT = 7777; // BesashiApi's environments
const NTP_PORT = 123;
const NEXT_TRANSMIT_DELAY = 30000; // ms the phone waits before its next packet
const NTP_EPOCH = 2208988800; // seconds from 1900 to 1970

// the messages' schema, which ships with the SDK
const proto = protobuf.loadSync(path.join(__dirname, '..', '..', 'src', 'main', 'proto', 'messages.proto'));
const UdpPacket = proto.lookupType('sellavia.beacon.UdpPacket');
const UdpResponse = proto.lookupType('sellavia.beacon.UdpResponse');
const Event = proto.lookupType('sellavia.beacon.Event');

const crc8 = bytes => bytes.reduce((crc, b) => {
    crc ^= b;
    for (let i = 0; i < 8; i++) crc = ((crc << 1) ^ (crc & 0x80 ? 0x31 : 0)) & 0xFF;
    return crc;
}, 0xFF);

// The 15 plain bytes of an encrypted frame: the CRC byte and the payload decrypted with the first of
// the device's keys whose result passes the frame's check, crc8 of the MAC (last byte first) ^ crc8
// of the payload; null when none does.
function decrypt(device, header, raw) {
    const block = Buffer.from([header.crc, ...raw]);
    const mac = Buffer.from(header.macAddress.split(':').reverse().join(''), 'hex');
    for (const key of device.encryption_keys || []) {
        const plain = speck(block, Buffer.from(key, 'base64'), true);
        if (plain[0] === (crc8(mac) ^ crc8(plain.subarray(1)))) return plain.subarray(1);
    }
    return null;
}

// A temperature beacon's payload as BeaconFrame reads it: battery, door openings and temperature in
// bytes 0-4, average, minimum and maximum in half degrees from 20, four 12-bit ranges, the sequence.
function beaconPayload(p) {
    const x = p.readInt32LE(1);
    const half = i => p.readInt8(i) / 2 + 20;
    return {batteryLevel: p[0] * 8 + 1630, openingCount: (x >> 12) & 0xFFFFF, temperature: (((x & 0xFFF) << 20) >> 20) * 0.05,
        temperatureAvg: half(5), temperatureMin: half(6), temperatureMax: half(7),
        range: [p.readUInt16LE(8) & 0xFFF, p.readUInt16LE(9) >> 4, p.readUInt16LE(11) & 0xFFF, p.readUInt16LE(12) >> 4].map(value => ({value})),
        sequenceNumber: p[14]};
}

// One UdpPacket: the user's token is checked, each event of a beacon that the user may see is kept
// (an encrypted temperature frame decrypted), and the reply holds for each event the firmware update
// offered to its beacon (0: none, or the beacon runs it already) and the sequence number of the last
// command waiting for it, the decrypted frames of the events that ask for it, and the newest phone-app
// firmware offered when the phone's app is older (0: none).
function telemetry(message, session) {
    const packet = UdpPacket.toObject(UdpPacket.decode(message), {longs: Number, enums: String, defaults: true});
    let ctx;
    try {
        ctx = session(packet.accessToken);
    } catch (e) {
        return {sequence: packet.sequence, code: 'UNAUTHORIZED'};
    }
    const apk = ctx.db.apk_firmwares.filter(f => f.offered && f.version_code > (packet.phoneState || {}).appVersion).pop();
    const reply = {sequence: packet.sequence, code: 'OK', nextTransmitDelay: NEXT_TRANSMIT_DELAY, frame: [], fwUpdate: [], lastDeviceCommandId: [],
        deviceFwUpdate: apk ? apk.firmware_id : 0};
    for (const event of packet.beaconEvent) {
        reply.fwUpdate.push(0);
        reply.lastDeviceCommandId.push({});
        const header = event.frame && event.frame.frameHeader;
        let device;
        try {
            device = header && beaconThing(ctx, header.namespaceID, header.instanceID).device;
        } catch (e) {
            continue;
        }
        if (!device) continue;
        const firmware = ctx.db.ota_firmwares.find(f => f.firmware_id === device.ota_firmware_id);
        if (firmware && firmware.version !== header.firmwareVersion) reply.fwUpdate[reply.fwUpdate.length - 1] = firmware.firmware_id;
        const waiting = ctx.db.beaconRecords(device).commands.filter(c => !c.done).pop();
        if (waiting) reply.lastDeviceCommandId[reply.lastDeviceCommandId.length - 1] = {value: waiting.sequence};
        const plain = header.isEncrypted && event.frame.protocol === 'SYOS_BEACON' && event.frame.payloadRaw.length === 15
            && decrypt(device, header, event.frame.payloadRaw);
        if (plain) {
            event.frame = {...event.frame, payloadRaw: Buffer.alloc(0), payload: beaconPayload(plain)};
            if (event.onlineDecrypt) reply.frame.push(event.frame);
        }
        ctx.db.beaconRecords(device).events.push(Event.toObject(Event.fromObject(event), {longs: Number, enums: String, bytes: String}));
    }
    return reply;
}

const ntpTime = (buffer, offset, ms) => {
    buffer.writeUInt32BE(Math.floor(ms / 1000) + NTP_EPOCH, offset);
    buffer.writeUInt32BE(Math.floor((ms % 1000) / 1000 * 2 ** 32), offset + 4);
};

// An SNTP server reply (RFC 4330) from this machine's clock: the request's transmit time comes back
// as the originate time, beside the times of its receipt and of the reply.
function sntp(request) {
    const received = Date.now();
    if (request.length < 48 || (request[0] & 7) !== 3) return null;
    const reply = Buffer.alloc(48);
    reply[0] = (request[0] & 0x38) | 4; // no leap second, the client's version, server mode
    reply[1] = 1; // stratum 1: its own clock
    reply[2] = request[2];
    reply.writeInt8(-20, 3); // precision about a microsecond
    reply.write('LOCL', 12);
    ntpTime(reply, 16, received);
    request.copy(reply, 24, 40, 48);
    ntpTime(reply, 32, received);
    ntpTime(reply, 40, Date.now());
    return reply;
}

// session(token) gives the signed-in context of an API token, or throws.
function listen(host, session) {
    const serve = (port, answer) => {
        const socket = dgram.createSocket('udp4');
        socket.on('message', (message, peer) => {
            try {
                const reply = answer(message);
                if (reply) socket.send(reply, peer.port, peer.address);
            } catch (e) {
                console.error(`UDP ${port}: ${e.message}`);
            }
        });
        socket.on('error', e => console.error(`UDP ${port}: ${e.message}`));
        socket.bind(port, host);
    };
    serve(TELEMETRY_PORT, message => UdpResponse.encode(UdpResponse.fromObject(telemetry(message, session))).finish());
    serve(NTP_PORT, sntp);
}

module.exports = {listen};
