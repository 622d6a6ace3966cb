'use strict';
// Data of the backend stand-in: holds data.json in memory and shapes it into the JSON objects that
// the SDK's parsers (com.zaldaro.syossdk objects) read. Times are epoch milliseconds inside.
const fs = require('fs');

const MIN = 60000;
const HOUR = 60 * MIN;
const DAY = 24 * HOUR;
const STEP = 10 * MIN; // a device sends one reading every ten minutes
const HISTORY_DAYS = 40; // readings go back this far from the start
// The alarm a device shows when several are active: the first in this list wins.
const ALARM_ORDER = ['break', 'turned_off', 'critical_temperature', 'open_door', 'temperature_attention',
    'defrost', 'misconfigured_defrost'];

class ApiError extends Error {
    constructor(status, subject, message) {
        super(message);
        this.status = status;
        this.subject = subject;
    }
}

const round = (v, digits = 1) => v == null ? undefined : Math.round(v * 10 ** digits) / 10 ** digits;
const avg = values => values.length ? values.reduce((a, b) => a + b, 0) / values.length : undefined;
const date = t => t == null ? undefined : {v: t};

// Value of a daily profile of 24 hourly values at time t, straight between two hours.
function profile(values, t) {
    const h = (t % DAY) / HOUR;
    const i = Math.floor(h);
    return values[i] + (values[(i + 1) % 24] - values[i]) * (h - i);
}

// Turns the "*_at" numbers of data.json (minutes relative to start) into epoch milliseconds.
function absoluteTimes(node, start) {
    if (node === null || typeof node !== 'object') return;
    for (const key of Object.keys(node)) {
        if (key.endsWith('_at') && typeof node[key] === 'number') node[key] = start + node[key] * MIN;
        else absoluteTimes(node[key], start);
    }
}

class Db {
    constructor(file) {
        this.start = Date.now();
        Object.assign(this, JSON.parse(fs.readFileSync(file, 'utf8')));
        absoluteTimes(this, this.start);
        this.sessions = new Map(); // API token -> {token, user_id, expires, locale}
        this.verifications = new Map(); // verification session -> {code, email, phone, new_user, user_id, verified}
        this.ssoSessions = new Map(); // SSO session id -> {client_id, code, user_id}
        this.outbox = []; // verification messages that a mail or SMS service would have sent
        this.registrations = []; // push registration tokens
        this.beaconHistory = new Map(); // device id -> {history, logs}: event id -> record the beacon SDK uploaded; events: its telemetry over UDP; motion: file name -> file; commands and reports: see beaconRecords
        this.phoneNodes = new Map(); // "namespace/instance/additional id" -> phone node with its push token
        const logIds = this.alarms.flatMap(a => (a.activity_log || []).map(l => l.log_id));
        this.nextLogId = Math.max(0, ...logIds) + 1;
        this.nextNotificationId = Math.max(0, ...this.notifications.map(n => n.id)) + 1;
    }

    // look-ups
    user(id) { return this.users.find(u => u.user_id === id); }
    userByLogin(login) { return this.users.find(u => u.login === login); }
    client(id) { return this.clients.find(c => c.client_id === id); }
    company(id) { return this.companies.find(c => c.company_id === id); }
    store(id) { return this.stores.find(s => s.store_id === id); }
    module(id) { return this.modules.find(m => m.module_id === id); }
    moduleType(id) { return this.module_types.find(t => t.type_id === id); }
    thing(id) { return this.things.find(t => t.thing_id === id); }
    device(id) { return this.devices.find(d => d.device_id === id); }
    alarm(id) { return this.alarms.find(a => a.alarm_id === id); }
    alarmByTicket(ticketId) { return this.alarms.find(a => a.ticket && a.ticket.ticket_id === ticketId); }
    ticketStatus(id) { return this.ticket_statuses.find(s => s.id === id); }
    serviceOrderStatus(id) { return this.local_service_order_statuses.find(s => s.id === id); }
    storeOfThing(thing) { return this.store(this.module(thing.module_id).store_id); }
    thingsOfModule(moduleId) { return this.things.filter(t => t.module_id === moduleId); }
    modulesOfStore(storeId) { return this.modules.filter(m => m.store_id === storeId); }
    thingsOfStore(storeId) { return this.things.filter(t => this.module(t.module_id).store_id === storeId); }

    // Stores of a client that a user may see: all of them, or the user's store_ids.
    storesOf(user, clientId) {
        return this.stores.filter(s => s.client_id === clientId && (!user.store_ids || user.store_ids.includes(s.store_id)));
    }

    // Users who may see a store: they are mentioned, notified and listed for its tickets.
    usersOfStore(store) {
        return this.users.filter(u => u.client_ids.includes(store.client_id) && (!u.store_ids || u.store_ids.includes(store.store_id)));
    }

    // readings of a device (a stand-in for the devices, which report on their own profile)

    lastSeen(device, now) {
        const t = device.last_seen_at == null ? now : Math.min(now, device.last_seen_at);
        return t - t % STEP;
    }

    // A device unseen for an hour (or none) is offline, as the app reads it.
    offline(device, now) {
        return !device || this.lastSeen(device, now) + HOUR <= now;
    }

    reading(device, t) {
        const r = {time: t};
        if (device.temperature) r.temperature = round(profile(device.temperature, t));
        if (device.humidity) r.humidity = round(profile(device.humidity, t));
        if (device.path) {
            r.lat = round(profile(device.path.map(p => p[0]), t), 5);
            r.lng = round(profile(device.path.map(p => p[1]), t), 5);
        }
        if (device.openings) {
            // the hour's openings spread over its six readings
            const n = device.openings[Math.floor((t % DAY) / HOUR)];
            const j = Math.floor((t % HOUR) / STEP);
            r.openings = Math.floor(n * (j + 1) / 6) - Math.floor(n * j / 6);
            r.opened = r.openings * (device.open_seconds || 30);
        }
        return r;
    }

    // Readings from `from` to `to` (both included) that the device has sent by `now`.
    readings(device, from, to, now) {
        const first = this.start - HISTORY_DAYS * DAY;
        const last = Math.min(to, this.lastSeen(device, now));
        const list = [];
        for (let t = Math.ceil(Math.max(from, first) / STEP) * STEP; t <= last; t += STEP) list.push(this.reading(device, t));
        return list;
    }

    // Mean temperature and humidity of the last four hours of readings (the app shows them as the
    // 4-hour average), and the last reading itself.
    current(device, now) {
        const last = this.lastSeen(device, now);
        const recent = this.readings(device, last - 4 * HOUR + 1, last, now);
        return {
            last: this.reading(device, last),
            temperature: round(avg(recent.filter(r => r.temperature != null).map(r => r.temperature))),
            humidity: round(avg(recent.filter(r => r.humidity != null).map(r => r.humidity))),
        };
    }

    beaconRecords(device) {
        // commands: {sequence, body, relevance_lost, done} waiting for the device; reports: what the phone relayed back
        if (!this.beaconHistory.has(device.device_id)) {
            this.beaconHistory.set(device.device_id, {history: new Map(), logs: new Map(), events: [], motion: new Map(), acc_events: [], commands: [], reports: []});
        }
        return this.beaconHistory.get(device.device_id);
    }

    // alarms

    activeAlarms(thingId, now) {
        return this.alarms.filter(a => a.thing_id === thingId && a.start_at <= now && (a.end_at == null || a.end_at > now));
    }

    snoozed(thing, now) {
        return thing.alarms_disabled && thing.alarms_disabled.until_at > now ? thing.alarms_disabled : null;
    }

    // The alarm type the thing's device shows, and the alarm behind it.
    alarmState(thing, now) {
        if (this.snoozed(thing, now)) return {type: 'alarm_disabled'};
        const active = this.activeAlarms(thing.thing_id, now)
            .sort((a, b) => ALARM_ORDER.indexOf(a.alarm_type) - ALARM_ORDER.indexOf(b.alarm_type));
        return active.length ? {type: active[0].alarm_type, alarm: active[0]} : {type: 'no_alarm'};
    }

    addLog(alarm, userId, type, data, now) {
        const log = {log_id: this.nextLogId++, activity_type: type, user_id: userId, channel: 'app', time_at: now, data};
        alarm.activity_log = alarm.activity_log || [];
        alarm.activity_log.push(log);
        return log;
    }

    addNotification(userId, type, alarm, byUserId, now) {
        const n = {id: this.nextNotificationId++, user_id: userId, type, alarm_id: alarm.alarm_id, time_at: now,
            is_checked: false, mention_by_user_id: byUserId};
        this.notifications.push(n);
        return n;
    }

    // JSON shapes read by the SDK

    userJson(user, clientId, token) {
        return {user_id: user.user_id, name: user.name, login: user.login, token, role: user.role, roles: user.roles,
            namespace_id: user.namespace_id, client_id: clientId, client_name: this.client(clientId).name,
            password_expired: user.password_expired};
    }

    mentionUserJson(user, clientId) {
        return {user_id: user.user_id, client_id: clientId, login: user.login, email: user.email, phone: user.phone, name: user.name};
    }

    deviceJson(thing, now) {
        const device = this.device(thing.device_id);
        const state = this.alarmState(thing, now);
        if (!device) return {device_id: null, alarm_type: state.type};
        const {last, temperature, humidity} = this.current(device, now);
        return {
            device_id: device.device_id, namespace_id: device.namespace_id, instance_id: device.instance_id, type: device.type,
            temperature, temperature_last: last.temperature, detect_time: date(last.time),
            has_temp: device.has_temp, has_humidity: device.has_humidity, humidity, humidity_last: last.humidity,
            has_motion: device.has_motion, alarm_id: state.alarm && state.alarm.alarm_id, alarm_type: state.type,
            alarm_date: state.alarm && date(state.alarm.start_at),
            alarms: this.activeAlarms(thing.thing_id, now).map(a => ({alarm_type: a.alarm_type, alarm_start: date(a.start_at)})),
        };
    }

    thingJson(thing, now) {
        const p = thing.product;
        const snooze = this.snoozed(thing, now);
        return {
            thing_id: thing.thing_id, namespace_id: thing.namespace_id, instance_id: thing.instance_id, nickname: thing.nickname,
            oee: thing.oee, disable_alarm_status: snooze ? snooze.reason : undefined,
            // an offset from the centre of the thing's module on the store map, as the app draws it
            location: thing.location ? {x: thing.location[0], y: thing.location[1]} : undefined,
            device: this.deviceJson(thing, now),
            product: {name: p.name, temperature_min: p.temperature_min ?? undefined, temperature_max: p.temperature_max ?? undefined, section: p.section},
        };
    }

    moduleJson(module, now, withThings = true) {
        const type = this.moduleType(module.type_id);
        // the SDK reads the first ring of a closed polygon of five points
        const ring = module.location && [...module.location, module.location[0]].map(([x, y]) => ({x, y}));
        return {
            module_id: module.module_id, namespace_id: module.namespace_id, instance_id: module.instance_id,
            nickname: module.nickname, class: module.class, type: type && type.name, type_id: module.type_id,
            settings: module.settings, location: ring ? [ring] : undefined,
            things: withThings ? this.thingsOfModule(module.module_id).map(t => this.thingJson(t, now)) : undefined,
        };
    }

    // A store's map, or one module of it.
    storeMapJson(store, now, moduleId) {
        const modules = this.modulesOfStore(store.store_id).filter(m => moduleId == null || m.module_id === moduleId);
        const devices = this.thingsOfStore(store.store_id).map(t => this.device(t.device_id)).filter(Boolean);
        return {
            store_id: store.store_id, nodata: devices.length === 0,
            offline: devices.length > 0 && devices.every(d => this.offline(d, now)),
            app_solve_alarm_flow: store.app_solve_alarm_flow, maps: store.maps,
            modules: modules.map(m => this.moduleJson(m, now)),
        };
    }

    storeJson(store) {
        const company = this.company(store.company_id);
        return {store_id: store.store_id, name: store.name, code: store.code, deleted: store.deleted,
            company_id: store.company_id, company_name: company.name, company_icon: company.icon_address,
            type_settings: store.type_settings};
    }

    thingDataJson(thing, now, withNeighbours) {
        const module = this.module(thing.module_id);
        const device = this.device(thing.device_id);
        const p = thing.product;
        const {last, temperature, humidity} = this.current(device, now);
        const day = this.readings(device, last.time - DAY + 1, last.time, now).map(r => r.temperature).filter(v => v != null);
        const defrosts = this.alarms.filter(a => a.thing_id === thing.thing_id && a.alarm_type.endsWith('defrost')
            && a.end_at != null && a.start_at > now - 7 * DAY);
        return {
            thing_id: thing.thing_id, namespace_id: thing.namespace_id, instance_id: thing.instance_id, store_id: module.store_id,
            temperature, temperature_last: last.temperature, temperature_avg: round(avg(day)),
            temperature_min: day.length ? Math.min(...day) : undefined, temperature_max: day.length ? Math.max(...day) : undefined,
            humidity, humidity_last: last.humidity, detect_time: date(last.time),
            defrost_standard_frequency: thing.defrost_standard_frequency,
            defrost_average_duration: Math.round(avg(defrosts.map(a => (a.end_at - a.start_at) / MIN)) || 0),
            // the SDK reads these two into float fields, which take JSON integers only
            product_temperature_min: p.temperature_min == null ? undefined : Math.round(p.temperature_min),
            product_temperature_max: p.temperature_max == null ? undefined : Math.round(p.temperature_max),
            product_humidity_min: p.humidity_min ?? undefined, product_humidity_max: p.humidity_max ?? undefined,
            product_name: p.name, product_range_name: p.range_name, product_section: p.section,
            device_id: device.device_id, device_namespace_id: device.namespace_id, device_instance_id: device.instance_id,
            device_has_motion: device.has_motion,
            settings: {show_device_id: module.settings.show_device_id_instead_thing_id,
                display_type_name: module.settings.display_type_name, can_has_doors: module.settings.can_has_doors},
            other_things: withNeighbours ? this.thingsOfModule(module.module_id).filter(t => t !== thing).map(t =>
                ({thing_id: t.thing_id, has_motion_sensor: (this.device(t.device_id) || {}).has_motion || 0})) : undefined,
            module_id: String(module.module_id), module_nickname: module.nickname,
            module_namespace_id: module.namespace_id, module_instance_id: module.instance_id,
            module_type: (this.moduleType(module.type_id) || {}).name,
        };
    }

    // A thing as the equipment lists show it.
    equipmentJson(thing, user, now) {
        const module = this.module(thing.module_id);
        const p = thing.product;
        const int = v => v == null ? undefined : Math.round(v);
        const snooze = this.snoozed(thing, now);
        // the list reads no alarm as an empty type, and a device unseen for an hour as "offline" unless its alarms are off
        const device = this.deviceJson(thing, now);
        if (device.alarm_type === 'no_alarm') device.alarm_type = '';
        if (!snooze && this.offline(this.device(thing.device_id), now)) device.alarm_type = 'offline';
        return {
            thing_id: thing.thing_id, nickname: thing.nickname, module_nickname: module.nickname, oee: thing.oee,
            device,
            product_temperature_min: int(p.temperature_min), product_temperature_max: int(p.temperature_max),
            product_humidity_min: int(p.humidity_min), product_humidity_max: int(p.humidity_max),
            module_type_id: module.type_id, show_device_id_instead_thing_id: module.settings.show_device_id_instead_thing_id,
            alarm_disabled_off_until: snooze ? date(snooze.until_at) : undefined,
            favorite: user.favorites.includes(thing.thing_id),
        };
    }

    statusJson(status) {
        return status && {id: status.id, name: status.name, custom_attributes: status.custom_attributes};
    }

    logJson(log, clientId) {
        const d = log.data || {};
        const author = log.user_id == null ? null : this.user(log.user_id);
        return {
            log_id: log.log_id, activity_type: log.activity_type, channel: log.channel, time: date(log.time_at),
            user_name: author ? author.name : 'EasyTemp',
            data: {new_status_id: d.new_status_id || 0, comment: d.comment, feedback: d.feedback,
                users: (d.mentions || []).map(id => this.mentionUserJson(this.user(id), clientId))},
        };
    }

    alarmJson(alarm, withLog) {
        const thing = this.thing(alarm.thing_id);
        const module = this.module(thing.module_id);
        const store = this.store(module.store_id);
        const device = this.device(thing.device_id);
        const ticket = alarm.ticket;
        const status = ticket && this.ticketStatus(ticket.status_id);
        const order = ticket && ticket.local_service_order;
        const orderStatus = order && this.serviceOrderStatus(order.status_id);
        const int = v => v == null ? undefined : Math.round(v);
        return {
            alarm_id: alarm.alarm_id, alarm_type: alarm.alarm_type, thing_id: thing.thing_id, thing_instance_id: thing.instance_id,
            thing_nickname: thing.nickname, module_id: module.module_id, module_instance_id: module.instance_id,
            module_type: (this.moduleType(module.type_id) || {}).name, module_nickname: module.nickname,
            show_device_id_instead_thing_id: module.settings.show_device_id_instead_thing_id === 1,
            store_id: store.store_id, store_name: store.name, product_name: thing.product.name,
            alarm_range_min: int(thing.product.temperature_min), alarm_range_max: int(thing.product.temperature_max),
            device_instance_id: device && device.instance_id, temperature: alarm.temperature ?? undefined,
            alarm_created_at: date(alarm.start_at), alarm_end_time: date(alarm.end_at),
            ticket_id: ticket ? ticket.ticket_id : 0, ticket_type_name: ticket && ticket.type_name,
            ticket_status_id: status && status.id, ticket_status_name: status && status.name,
            ticket_status_changed_at: ticket && date(ticket.status_changed_at),
            ticket_status_custom_attributes: status && status.custom_attributes,
            ticket_activity_reason: ticket && ticket.activity_reason || undefined,
            local_service_order: orderStatus && {ticket_id: order.ticket_id, status_id: orderStatus.id,
                status_name: orderStatus.name, custom_attributes: orderStatus.custom_attributes},
            activity_log: withLog ? (alarm.activity_log || []).map(l => this.logJson(l, store.client_id)) : undefined,
        };
    }

    notificationJson(n) {
        const alarm = this.alarm(n.alarm_id);
        const thing = this.thing(alarm.thing_id);
        const module = this.module(thing.module_id);
        const store = this.store(module.store_id);
        const by = n.mention_by_user_id == null ? null : this.user(n.mention_by_user_id);
        return {
            id: n.id, type: n.type, client_id: store.client_id, alarm_id: alarm.alarm_id,
            ticket_id: alarm.ticket ? alarm.ticket.ticket_id : 0, thing_id: thing.thing_id, store_id: store.store_id,
            store_name: store.name, section_name: thing.product.section, module_instance_id: module.instance_id,
            module_nickname: module.nickname, is_checked: n.is_checked, mention_by_name: by ? by.name : undefined,
            time: date(n.time_at),
        };
    }
}

module.exports = {Db, ApiError, MIN, HOUR, DAY, STEP};
