'use strict';
// REST methods of the backend stand-in, one entry a method name as the SDK's SyosAPI calls it
// ("user.login" is served at {apiPath}/{token}/user/login). Each handler gets a context
// (db, now, body, query, user, clientId, session, push) and returns the JSON object to answer,
// or throws an ApiError, which the server sends as {"message", "subject"} with its status.
const crypto = require('crypto');
const {ApiError, MIN, HOUR, DAY} = require('./db');

const TOKEN_TTL = (Number(process.env.EASYTEMP_BACKEND_TOKEN_TTL_MIN) || 720) * MIN;
const CODE_TTL = 30 * MIN;
const NOTIFICATION_TYPES = ['ticket_mention', 'break_ticket', 'open_door_alarm', 'gateway_nodata'];

const badRequest = message => new ApiError(400, 'BadRequest', message);
const notFound = message => new ApiError(404, 'NotFound', message);
const forbidden = message => new ApiError(403, 'Forbidden', message);
const randomToken = () => crypto.randomBytes(16).toString('hex');

// The SDK encodes query values twice (QueryDictionary.put, then makeCall): undo the second encoding.
function decodeAgain(v) {
    try {
        return decodeURIComponent(String(v ?? '').replace(/\+/g, ' '));
    } catch (e) {
        return String(v); // a value that was encoded once only
    }
}

// "yyyy-MM-dd'T'HH:mm:ss" and "yyyy-MM-dd" without a zone are UTC.
function utc(text, name) {
    const s = String(text || '');
    const t = Date.parse(/^\d{4}-\d\d-\d\d$/.test(s) ? s + 'T00:00:00Z' : /(Z|[+-]\d\d:?\d\d)$/.test(s) ? s : s + 'Z');
    if (Number.isNaN(t)) throw badRequest(`${name} is not a date: ${s}`);
    return t;
}

const ids = (v, name) => {
    const list = Array.isArray(v) ? v : v == null ? [] : [v];
    if (list.some(id => !Number.isInteger(Number(id)))) throw badRequest(`${name} must hold ids`);
    return list.map(Number);
};

function hasPermission(ctx, action) {
    return ctx.user.permissions.includes(action) || ctx.db.client(ctx.clientId).features.includes(action);
}

function needPermission(ctx, action) {
    if (!hasPermission(ctx, action)) throw forbidden(`Permission ${action} is needed`);
}

// A store of the current client that the user may see.
function visibleStore(ctx, storeId) {
    const store = ctx.db.storesOf(ctx.user, ctx.clientId).find(s => s.store_id === Number(storeId));
    if (!store) throw notFound(`Store ${storeId} not found`);
    return store;
}

function visibleThing(ctx, thing, what) {
    if (!thing) throw notFound(`${what} not found`);
    visibleStore(ctx, ctx.db.storeOfThing(thing).store_id);
    return thing;
}

const thingById = (ctx, id) => visibleThing(ctx, ctx.db.thing(Number(id)), `Thing ${id}`);

// A device by id, when the user may see the thing that it is fitted to.
function visibleDevice(ctx, id) {
    const device = ctx.db.device(Number(id));
    visibleThing(ctx, device && ctx.db.things.find(t => t.device_id === device.device_id), `Device ${id}`);
    return device;
}

function visibleModule(ctx, id) {
    const module = ctx.db.module(Number(id));
    if (!module) throw notFound(`Module ${id} not found`);
    visibleStore(ctx, module.store_id);
    return module;
}

const modulesOfUser = ctx => ctx.db.storesOf(ctx.user, ctx.clientId).flatMap(s => ctx.db.modulesOfStore(s.store_id));

const sameIds = (a, b) => String(a).toUpperCase() === String(b || '').toUpperCase();

function thingByIds(ctx, namespaceId, instanceId) {
    const thing = ctx.db.things.find(t => sameIds(t.namespace_id, namespaceId) && sameIds(t.instance_id, instanceId));
    return visibleThing(ctx, thing, `Thing ${namespaceId} ${instanceId}`);
}

function visibleAlarm(ctx, alarm, what) {
    if (!alarm) throw notFound(`${what} not found`);
    visibleThing(ctx, ctx.db.thing(alarm.thing_id), what);
    return alarm;
}

const alarmByTicket = (ctx, ticketId) => visibleAlarm(ctx, ctx.db.alarmByTicket(Number(ticketId)), `Ticket ${ticketId}`);

const storesOfBody = (ctx, value) => ids(value, 'store_id').map(id => visibleStore(ctx, id));

const isMaintainer = user => user.roles.includes(13);

function newSession(db, user) {
    const session = {token: randomToken(), user_id: user.user_id, expires: Date.now() + TOKEN_TTL, locale: null};
    db.sessions.set(session.token, session);
    return session;
}

// Grouped history of a device: mean temperature and summed door openings per interval.
function history(ctx, device, from, to, groupMinutes, includeLast) {
    const group = Math.max(1, groupMinutes) * MIN;
    if ((to - from) / group > 10000) throw badRequest('Range too large for this interval');
    const readings = ctx.db.readings(device, from, to, ctx.now);
    const buckets = new Map();
    for (const r of readings) {
        const key = r.time - r.time % group;
        if (!buckets.has(key)) buckets.set(key, []);
        buckets.get(key).push(r);
    }
    let total = 0;
    const list = [...buckets].map(([time, rs]) => {
        const temps = rs.filter(r => r.temperature != null).map(r => r.temperature);
        const openings = rs.reduce((n, r) => n + (r.openings || 0), 0);
        const opened = rs.reduce((n, r) => n + (r.opened || 0), 0);
        total += opened;
        return {time: {v: time}, temperature: temps.length ? Math.round(temps.reduce((a, b) => a + b) / temps.length * 10) / 10 : null,
            opening_count: openings, opened_time: opened, total_opened_time: total};
    });
    const last = readings[readings.length - 1];
    if (includeLast && last && last.time % group !== 0) {
        list.push({time: {v: last.time}, temperature: last.temperature ?? null, opening_count: 0, opened_time: 0, total_opened_time: total});
    }
    return list;
}

const duration = ms => {
    const s = Math.round(ms / 1000);
    return {raw: s, formated: `${String(Math.floor(s / 60)).padStart(2, '0')}:${String(s % 60).padStart(2, '0')}`};
};

// A ticket comment from the socket channel: stored in the ticket's activity log, sent to the
// ticket's room, and a "mention" notification pushed to each user named as @login.
function addComment(ctx, ticketId, comment) {
    const alarm = alarmByTicket(ctx, ticketId);
    if (typeof comment !== 'string' || !comment.trim()) throw badRequest('comment is empty');
    const store = ctx.db.storeOfThing(ctx.db.thing(alarm.thing_id));
    const logins = new Set([...comment.matchAll(/@([\w.-]+)/g)].map(m => m[1]));
    const mentioned = ctx.db.usersOfStore(store).filter(u => logins.has(u.login));
    const log = ctx.db.addLog(alarm, ctx.user.user_id, 'ticket_commented',
        {comment, mentions: mentioned.map(u => u.user_id)}, ctx.now);
    ctx.push(`ticket:${ticketId}`, 'event', {ticket_id: Number(ticketId), data: ctx.db.logJson(log, store.client_id)});
    for (const u of mentioned.filter(u => u !== ctx.user)) {
        const n = ctx.db.addNotification(u.user_id, 'mention', alarm, ctx.user.user_id, ctx.now);
        ctx.push(`user:${u.user_id}`, 'notification', ctx.db.notificationJson(n));
    }
    return log;
}

// Marks a handler that answers without a signed-in user (token segment "public").
const open = handler => Object.assign(handler, {public: true});

const methods = {
    // sign-in, account and permissions

    'user.login': open(ctx => {
        const login = decodeAgain(ctx.query.login);
        const user = ctx.db.userByLogin(login);
        if (!user || user.password !== decodeAgain(ctx.query.password)) {
            throw new ApiError(401, 'Unauthorized', 'Log-in, password or both is not valid');
        }
        user.app_version = decodeAgain(ctx.query.app_version);
        return ctx.db.userJson(user, user.client_id, newSession(ctx.db, user).token);
    }),

    'user.getCurrent': ctx => ctx.db.userJson(ctx.user, ctx.clientId, ctx.session.token),

    'user.logout': ctx => {
        ctx.db.sessions.delete(ctx.session.token);
        return {result: true};
    },

    'user.changePassword': ctx => {
        const {oldPassword, password} = ctx.body;
        if (oldPassword !== ctx.user.password) throw new ApiError(400, 'PWD-MISMATCH', 'The current password is not correct');
        if (typeof password !== 'string' || password.length < 8) {
            throw new ApiError(400, 'PWD-WEAK', 'The new password must have at least 8 characters');
        }
        ctx.user.password = password;
        ctx.user.password_expired = false;
        return {result: true};
    },

    'user.updateTokenLocale': ctx => {
        ctx.session.locale = ctx.body.locale;
        return {result: true};
    },

    'user.beginVerification': open(ctx => {
        const {phone, email, new_user: isNew} = ctx.body;
        if (!email && !phone) throw badRequest('email or phone is needed');
        // the app sends the country code's digits and the number with no "+"
        const digits = s => String(s || '').replace(/\D/g, '');
        const user = ctx.db.users.find(u => (email && u.email === email) || (phone && digits(u.phone) === digits(phone)));
        if (isNew && user) throw new ApiError(409, 'USER-EXISTS', 'A user with this e-mail or phone already exists');
        if (!isNew && !user) throw notFound('No user has this e-mail or phone');
        const session = randomToken();
        // four digits: the app's code field (CodeEditText) completes at four
        const code = String(crypto.randomInt(0, 10000)).padStart(4, '0');
        ctx.db.verifications.set(session, {code, email, phone, new_user: !!isNew, user_id: user && user.user_id,
            verified: false, expires: ctx.now + CODE_TTL});
        // the message that an e-mail or SMS service would deliver
        const message = {to: phone || email, session, text: `EasyTemp: your verification code is ${code}`, time: ctx.now};
        ctx.db.outbox.push(message);
        console.log(`verification code for ${message.to}: ${code}`);
        return {session};
    }),

    'user.finishVerification': open(ctx => {
        const v = verification(ctx, false);
        if (String(ctx.body.code) !== v.code) throw new ApiError(400, 'CODE-INVALID', 'The verification code is not valid');
        v.verified = true;
        return {result: true};
    }),

    'user.signup': open(ctx => {
        const v = verification(ctx, true);
        const {name, login, password, occupation} = ctx.body;
        if (!v.new_user) throw badRequest('This verification is not for a new user');
        if (!login || !name || typeof password !== 'string' || password.length < 8) {
            throw badRequest('name, login and a password of at least 8 characters are needed');
        }
        if (ctx.db.userByLogin(login)) throw new ApiError(409, 'LOGIN-EXISTS', 'This login is already in use');
        const defaults = ctx.db.signup;
        ctx.db.users.push({
            user_id: Math.max(...ctx.db.users.map(u => u.user_id)) + 1, login, password, name, occupation,
            email: v.email, phone: v.phone, role: defaults.role, roles: defaults.roles, namespace_id: '',
            client_ids: defaults.client_ids, client_id: defaults.client_ids[0], store_ids: defaults.store_ids,
            password_expired: false, permissions: defaults.permissions, favorites: [],
            notification_settings: {ticket_mention: true, break_ticket: true, open_door_alarm: true, gateway_nodata: false},
        });
        ctx.db.verifications.delete(ctx.body.session);
        return {result: true};
    }),

    'user.resetPassword': open(ctx => {
        const v = verification(ctx, true);
        const {password} = ctx.body;
        if (v.new_user) throw badRequest('This verification is for a new user');
        if (typeof password !== 'string' || password.length < 8) {
            throw new ApiError(400, 'PWD-WEAK', 'The new password must have at least 8 characters');
        }
        const user = ctx.db.user(v.user_id);
        user.password = password;
        user.password_expired = false;
        ctx.db.verifications.delete(ctx.body.session);
        return {result: true};
    }),

    'user.roleInfo': ctx => {
        const user = ctx.db.user(Number(ctx.body.user_id));
        if (!user || !user.client_ids.includes(ctx.clientId)) throw notFound(`User ${ctx.body.user_id} not found`);
        return {roles: user.roles.map(id => ({role_id: id}))};
    },

    'user.beginDeactivation': ctx => {
        ctx.user.deactivation_requested_at = ctx.now;
        return {message: 'Your request was registered: an administrator will deactivate your account.'};
    },

    'obac.getPermissions': ctx => {
        const answer = {};
        for (const rule of ctx.body.rules || []) answer[rule.action] = {global: hasPermission(ctx, rule.action)};
        return answer;
    },

    // clients, companies, stores, modules

    'client.getAll': ctx => ({
        data: ctx.user.client_ids.map(id => ctx.db.client(id)).filter(c => c.active || ctx.body.showInactive)
            .map(c => ({client_id: c.client_id, name: c.name, icon_address: c.icon_address, type: c.type})),
    }),

    'client.getFeatures': ctx => {
        const clientId = Number(ctx.body.client_id);
        if (!ctx.user.client_ids.includes(clientId)) throw notFound(`Client ${ctx.body.client_id} not found`);
        return {data: ctx.db.client(clientId).features.map(feature => ({feature, status: true}))};
    },

    // Read by the SSO screen with a plain GET: https://{host}/restapi/public/client/getPublicInfo?slug=
    'client.getPublicInfo': open(ctx => {
        const client = ctx.db.clients.find(c => c.slug === ctx.query.slug && c.active);
        if (!client) throw notFound(`Client ${ctx.query.slug} not found`);
        return {name: client.name, slug: client.slug, icon_address: client.icon_address,
            features: {feature_carrefour_sso_openid: client.sso}};
    }),

    // SSO steps: GET step=openid_get_url gives the identity provider's page (served by server.js);
    // POST step=openid_callback (a form) trades the code of its redirect for an API token.
    'auth.login': open(ctx => {
        const params = {...ctx.query, ...ctx.body};
        if (params.step === 'openid_get_url') {
            const client = ctx.db.clients.find(c => c.sso && c.active && (c.sso_provider || c.slug) === params.sso_provider);
            if (!client) throw notFound(`No SSO provider ${params.sso_provider}`);
            const id = randomToken();
            ctx.db.ssoSessions.set(id, {client_id: client.client_id, code: null, user_id: null});
            return {url: `https://${ctx.host}/sso/login?session_id=${id}`, session_id: id};
        }
        if (params.step === 'openid_callback') {
            const sso = ctx.db.ssoSessions.get(params.session_id);
            let code = null;
            try {
                code = new URL(params.openid_callback_req).searchParams.get('code');
            } catch (e) { /* not a URL: no code */ }
            if (!sso || !sso.code || code !== sso.code) {
                throw new ApiError(401, 'Unauthorized', 'Log-in, password or both is not valid');
            }
            ctx.db.ssoSessions.delete(params.session_id);
            const user = ctx.db.user(sso.user_id);
            const json = ctx.db.userJson(user, sso.client_id, `${newSession(ctx.db, user).token}-${sso.client_id}`);
            return {...json, password_expired: user.password_expired ? 1 : 0};
        }
        throw badRequest(`Unknown step ${params.step}`);
    }),

    'company.getAll': ctx => ({
        data: ctx.db.companies.filter(c => c.client_id === ctx.clientId)
            .map(c => ({company_id: c.company_id, name: c.name, icon_address: c.icon_address, deleted: c.deleted})),
    }),

    'store.getAll': ctx => ({data: ctx.db.storesOf(ctx.user, ctx.clientId).map(s => ctx.db.storeJson(s))}),

    'report.getStoreList': ctx => ctx.db.storeMapJson(visibleStore(ctx, ctx.body.store_id), ctx.now),

    // The SDK reads a location for each module: one not placed on a floor plan (a vehicle) has an empty ring.
    'report.getStoreMap': ctx => {
        const store = visibleStore(ctx, ctx.body.store_id);
        const map = ctx.db.storeMapJson(store, ctx.now, ctx.body.module_id == null ? undefined : Number(ctx.body.module_id));
        map.modules.forEach(m => { m.location = m.location || [[]]; });
        return map;
    },

    'module.getNames': ctx => ({
        data: ctx.db.modulesOfStore(visibleStore(ctx, ctx.body.store_id).store_id).map(m => ctx.db.moduleJson(m, ctx.now, false)),
    }),

    'module.get': ctx => {
        const {namespace_id: ns, instance_id: inst} = ctx.body;
        const module = ctx.db.modules.find(m => sameIds(m.namespace_id, ns) && sameIds(m.instance_id, inst));
        if (!module) throw notFound(`Module ${ns} ${inst} not found`);
        visibleStore(ctx, module.store_id);
        return {module_id: module.module_id, namespace_id: module.namespace_id, instance_id: module.instance_id,
            class: module.class, store_id: module.store_id, deleted: false,
            things: ctx.db.thingsOfModule(module.module_id).map(t => ({thing_id: t.thing_id, namespace_id: t.namespace_id, instance_id: t.instance_id}))};
    },

    'module.editNickname': ctx => {
        needPermission(ctx, 'module_manage');
        const module = visibleModule(ctx, ctx.body.module_id);
        module.nickname = nickname(ctx.body.nickname);
        return {result: true};
    },

    'module.editThingNickname': ctx => {
        needPermission(ctx, 'thing_manage');
        const thing = thingById(ctx, ctx.body.thing_id);
        if (thing.module_id !== Number(ctx.body.module_id)) throw notFound(`Thing ${thing.thing_id} is not in module ${ctx.body.module_id}`);
        thing.nickname = nickname(ctx.body.nickname);
        return {result: true};
    },

    'module.getClientModuleTypes': ctx => ({
        data: ctx.db.module_types.filter(t => t.client_id === ctx.clientId && (t.active || ctx.body.showInactive))
            .map(t => ({type_id: t.type_id, image_address: t.image_address, real_type_id: t.real_type_id})),
    }),

    // things and their readings

    'thing.get': ctx => {
        const {thing_id: id, namespace_id: ns, instance_id: inst, check_neighbor: neighbours} = ctx.body;
        const thing = id != null ? thingById(ctx, id) : thingByIds(ctx, ns, inst);
        return ctx.db.thingDataJson(thing, ctx.now, !!neighbours);
    },

    // A sensor's QR code names its device: the thing that the device is fitted to.
    'device.get': ctx => ctx.db.thingDataJson(beaconThing(ctx, decodeAgain(ctx.query.namespace_id), decodeAgain(ctx.query.instance_id)).thing,
        ctx.now, true),

    'report.getEquipmentsHealthData': ctx => ({
        data: storesOfBody(ctx, ctx.body.store_id).map(store => ({
            store_id: store.store_id, name: store.name, code: store.code, type_settings: store.type_settings,
            things: ctx.db.thingsOfStore(store.store_id)
                .filter(t => !ctx.body.device_only || t.device_id != null)
                .filter(t => !ctx.body.alarm_type || ctx.db.alarmState(t, ctx.now).type === ctx.body.alarm_type)
                .map(t => ctx.db.equipmentJson(t, ctx.user, ctx.now)),
        })),
    }),

    'report.getEquipmentPath': ctx => {
        const thing = thingById(ctx, ctx.body.thing_id);
        const device = ctx.db.device(thing.device_id);
        const from = utc(ctx.body.start_date, 'start_date');
        const to = utc(ctx.body.end_date, 'end_date');
        if (!device || !device.path) return {data: []};
        return {
            data: ctx.db.readings(device, from, to, ctx.now).map(r => ({detect_time: {v: r.time}, location_x: r.lat,
                location_y: r.lng, temperature: r.temperature, humidity: r.humidity})),
        };
    },

    'report.getThingsStat': ctx => {
        const stat = {things: 0, online: 0, offline: 0};
        for (const store of storesOfBody(ctx, ctx.body.store_id)) {
            for (const thing of ctx.db.thingsOfStore(store.store_id)) {
                const device = ctx.db.device(thing.device_id);
                const online = !ctx.db.offline(device, ctx.now);
                const type = ctx.db.alarmState(thing, ctx.now).type;
                stat.things++;
                stat[online ? 'online' : 'offline']++;
                stat[type] = (stat[type] || 0) + 1;
            }
        }
        return stat;
    },

    'report.getAlarmsCount': ctx => {
        const count = {};
        const oee = [];
        for (const store of storesOfBody(ctx, ctx.body.store_id)) {
            for (const thing of ctx.db.thingsOfStore(store.store_id)) {
                oee.push(thing.oee);
                for (const alarm of ctx.db.activeAlarms(thing.thing_id, ctx.now)) {
                    count[alarm.alarm_type] = (count[alarm.alarm_type] || 0) + 1;
                }
                if (ctx.db.snoozed(thing, ctx.now)) count.alarm_disabled = (count.alarm_disabled || 0) + 1;
            }
        }
        count.oee = oee.length ? oee.reduce((a, b) => a + b) / oee.length : null;
        return count;
    },

    'report.getTemperatureHistory': ctx => {
        const b = ctx.body;
        const from = utc(b.startDate, 'startDate');
        const to = utc(b.endDate, 'endDate');
        const group = Number(b.groupInterval) || 10;
        const includeLast = String(b.includeLast) === 'true';
        const data = {};
        if (b.device_id != null) {
            data[String(b.device_id)] = history(ctx, visibleDevice(ctx, b.device_id), from, to, group, includeLast);
        } else {
            for (const id of ids(b.thing_id, 'thing_id')) {
                const thing = thingById(ctx, id);
                const device = ctx.db.device(thing.device_id);
                if (device) data[String(id)] = history(ctx, device, from, to, group, includeLast);
            }
            // the app copies one thing's openings onto another's temperatures by position: the things share their times
            const times = [...new Set(Object.values(data).flat().map(p => p.time.v))].sort((x, y) => x - y);
            for (const id of Object.keys(data)) {
                const at = new Map(data[id].map(p => [p.time.v, p]));
                let total = 0;
                data[id] = times.map(t => {
                    const p = at.get(t) || {time: {v: t}, temperature: null, opening_count: 0, opened_time: 0, total_opened_time: total};
                    total = p.total_opened_time;
                    return p;
                });
            }
        }
        return {data};
    },

    'report.getMediaTemp': ctx => {
        const from = utc(ctx.body.start_date, 'start_date');
        const to = ctx.body.interval == null ? ctx.now : from + Number(ctx.body.interval) * MIN;
        const answer = {};
        for (const id of ids(ctx.body.thing_ids, 'thing_ids')) {
            const device = ctx.db.device(thingById(ctx, id).device_id);
            const temps = device ? ctx.db.readings(device, from, to, ctx.now).map(r => r.temperature).filter(v => v != null) : [];
            if (temps.length) answer[id] = Math.round(temps.reduce((a, b) => a + b) / temps.length * 10) / 10;
            else if (ctx.body.show_undefined) answer[id] = null;
        }
        return answer;
    },

    // Computed from the defrost alarms of the last seven days: hours between two defrosts and
    // their mean duration.
    'report.getDefrostWeeklyStats': ctx => {
        const answer = {};
        for (const id of ids(ctx.body.thing_ids, 'thing_ids')) {
            thingById(ctx, id);
            const defrosts = ctx.db.alarms.filter(a => a.thing_id === id && a.alarm_type.endsWith('defrost')
                && a.end_at != null && a.start_at > ctx.now - 7 * DAY);
            const mean = defrosts.length ? defrosts.reduce((n, a) => n + a.end_at - a.start_at, 0) / defrosts.length : 0;
            answer[id] = {period: defrosts.length ? Math.round(7 * 24 / defrosts.length) : 0, duration: duration(mean)};
        }
        return answer;
    },

    'report.occurrencesDetailed': ctx => {
        const thing = thingById(ctx, ctx.body.thing_id);
        const from = utc(ctx.body.startDateStr, 'startDateStr');
        const to = utc(ctx.body.endDateStr, 'endDateStr') + DAY;
        return {
            data: ctx.db.alarms.filter(a => a.thing_id === thing.thing_id && a.start_at >= from && a.start_at < to)
                .sort((a, b) => b.start_at - a.start_at).map(a => ({alarm_type: a.alarm_type, date: {v: a.start_at}})),
        };
    },

    'report.alarmList': ctx => {
        const answer = {};
        for (const id of ids(ctx.body.thing_ids, 'thing_ids')) {
            thingById(ctx, id);
            answer[id] = ctx.db.alarms.filter(a => a.thing_id === id && a.alarm_type === 'open_door' && a.start_at <= ctx.now)
                .sort((a, b) => b.start_at - a.start_at)
                .map(a => ({start_time: {v: a.start_at}, end_time: a.end_at == null ? undefined : {v: a.end_at},
                    duration: duration((a.end_at == null ? ctx.now : a.end_at) - a.start_at)}));
        }
        return answer;
    },

    // alarms and tickets

    'report.getAlarm2': ctx => ctx.db.alarmJson(visibleAlarm(ctx, ctx.db.alarm(Number(ctx.body.alarm_id)), 'Alarm is'), true),

    'report.getAlarms2': ctx => {
        const stores = storesOfBody(ctx, ctx.body.store_id).map(s => s.store_id);
        const things = ids(ctx.body.thing_id, 'thing_id');
        return {
            data: ctx.db.alarms.filter(a => a.start_at <= ctx.now)
                .filter(a => stores.includes(ctx.db.storeOfThing(ctx.db.thing(a.thing_id)).store_id))
                .filter(a => !things.length || things.includes(a.thing_id))
                .filter(a => ctx.body.showInactive || a.end_at == null || a.end_at > ctx.now)
                .sort((a, b) => b.start_at - a.start_at)
                .map(a => ctx.db.alarmJson(a, !!ctx.body.getActivityData)),
        };
    },

    'ticket.getAll': ctx => {
        const things = ids(ctx.body.thing_id, 'thing_id').map(id => thingById(ctx, id).thing_id);
        return {data: ctx.db.alarms.filter(a => a.ticket && things.includes(a.thing_id)).map(a => ctx.db.alarmJson(a, false))};
    },

    // A new status for the ticket, or for its local service order when the status is one of the
    // order's. A ticket that the app may not solve any more is changed by maintainers only.
    'ticket.changeStatus': ctx => {
        const {ticket_id: ticketId, new_status_id: statusId, feedback} = ctx.body;
        const alarm = alarmByTicket(ctx, ticketId);
        const ticket = alarm.ticket;
        const order = ticket.local_service_order;
        const status = ctx.db.ticketStatus(Number(statusId));
        const orderStatus = order && ctx.db.serviceOrderStatus(Number(statusId));
        if (!status && !orderStatus) throw badRequest(`Unknown status ${statusId}`);
        if (!ctx.db.ticketStatus(ticket.status_id).custom_attributes.mobile_solve && !isMaintainer(ctx.user)) {
            throw forbidden('Only a maintainer may change this ticket');
        }
        if (orderStatus) order.status_id = orderStatus.id;
        else ticket.status_id = status.id;
        ticket.status_changed_at = ctx.now;
        if (feedback && feedback.alarm_reason) ticket.activity_reason = feedback.alarm_reason;
        const store = ctx.db.storeOfThing(ctx.db.thing(alarm.thing_id));
        const log = ctx.db.addLog(alarm, ctx.user.user_id, 'ticket_status_changed', {new_status_id: Number(statusId), feedback}, ctx.now);
        ctx.push(`ticket:${ticket.ticket_id}`, 'event', {ticket_id: ticket.ticket_id, data: ctx.db.logJson(log, store.client_id)});
        for (const u of ctx.db.usersOfStore(store).filter(u => u !== ctx.user)) {
            ctx.push(`user:${u.user_id}`, 'notification', ctx.db.notificationJson(ctx.db.addNotification(u.user_id, 'ticket', alarm, null, ctx.now)));
        }
        return {result: true};
    },

    'ticket.getAllTicketReasons': ctx => {
        const alarm = alarmByTicket(ctx, ctx.body.ticket_id);
        return {data: ctx.db.ticket_reasons.filter(r => !r.alarm_types || r.alarm_types.includes(alarm.alarm_type)).map(reasonJson)};
    },

    'ticket.getLocalServiceOrderReasons': ctx => ({data: ctx.db.local_service_order_reasons.map(reasonJson)}),

    'ticket.getStatuses': ctx => ({
        data: ctx.db.ticket_statuses.filter(s => !ctx.body.ticket_type || s.ticket_type === ctx.body.ticket_type)
            .map(s => ctx.db.statusJson(s)),
    }),

    'ticket.usersForMention': ctx => {
        const alarm = ctx.body.ticket_id ? alarmByTicket(ctx, ctx.body.ticket_id)
            : visibleAlarm(ctx, ctx.db.alarm(Number(ctx.body.alarm_id)), `Alarm ${ctx.body.alarm_id}`);
        const store = ctx.db.storeOfThing(ctx.db.thing(alarm.thing_id));
        return {data: ctx.db.usersOfStore(store).map(u => ctx.db.mentionUserJson(u, store.client_id))};
    },

    // snoozing a thing's alarms

    'thing.getAlarmDisableReasons': ctx => ({data: ctx.db.alarm_disable_reasons}),

    'thing.setAlarmsEnabled': ctx => {
        needPermission(ctx, 'thing_manage');
        const thing = thingById(ctx, ctx.body.thing_id);
        const {disabled_time: hours, status, comment} = ctx.body;
        if (hours == null) {
            delete thing.alarms_disabled;
        } else {
            if (!(Number(hours) > 0)) throw badRequest('disabled_time must be a number of hours');
            if (!ctx.db.alarm_disable_reasons.some(r => r.id === status)) throw badRequest(`Unknown reason ${status}`);
            thing.alarms_disabled = {until_at: ctx.now + Number(hours) * HOUR, reason: status, comment: comment || '', user_id: ctx.user.user_id};
        }
        return {result: true};
    },

    // favourites

    'favorite.get': ctx => ({result: ctx.user.favorites.includes(thingById(ctx, ctx.body.thing_id).thing_id)}),

    'favorite.set': ctx => {
        const id = thingById(ctx, ctx.body.thing_id).thing_id;
        ctx.user.favorites = ctx.user.favorites.filter(f => f !== id);
        if (ctx.body.status) ctx.user.favorites.push(id);
        return {result: true};
    },

    'report.getFavorites': ctx => {
        const stores = storesOfBody(ctx, ctx.body.store_id).map(s => s.store_id);
        return {
            data: ctx.user.favorites.map(id => ctx.db.thing(id)).filter(t => t && stores.includes(ctx.db.storeOfThing(t).store_id)).map(t => {
                const device = ctx.db.deviceJson(t, ctx.now);
                const int = v => v == null ? undefined : Math.round(v);
                return {thing_id: t.thing_id, nickname: t.nickname, alarm_type: device.alarm_type,
                    range_min: int(t.product.temperature_min), range_max: int(t.product.temperature_max),
                    event: {device_id: device.device_id, temperature: device.temperature_last}};
            }),
        };
    },

    // notifications, their settings, push registration

    // Newest first; with start_date or start_ids only those since then or above those ids.
    'report.getUserNotifications': ctx => {
        const from = ctx.body.start_date ? utc(ctx.body.start_date, 'start_date') : null;
        const startIds = ctx.body.start_ids || {};
        const since = n => (from == null && startIds[n.type] == null) || (from != null && n.time_at >= from)
            || (startIds[n.type] != null && n.id > startIds[n.type]);
        return {
            data: ctx.db.notifications.filter(n => n.user_id === ctx.user.user_id && n.time_at <= ctx.now && since(n))
                .map(n => ctx.db.notificationJson(n)).filter(n => n.client_id === ctx.clientId)
                .sort((a, b) => b.time.v - a.time.v || b.id - a.id),
        };
    },

    'user.getNotificationsEnabled': ctx => ({app: ctx.user.notification_settings}),

    'user.setNotificationsEnabled': ctx => {
        const settings = ctx.body.settings || [];
        if (settings.some(s => s.channel !== 'app' || !NOTIFICATION_TYPES.includes(s.type))) throw badRequest('Unknown notification setting');
        for (const s of settings) ctx.user.notification_settings[s.type] = !!s.enabled;
        return {result: true};
    },

    // client_id -1 removes the registration.
    'user.saveRegistrationToken': ctx => {
        const {fcm_token: token, app_version: appVersion, client_id: clientId} = ctx.body;
        if (!token) throw badRequest('fcm_token is needed');
        const old = ctx.db.registrations.find(r => r.fcm_token === token);
        ctx.db.registrations = ctx.db.registrations.filter(r => r !== old);
        if (Number(clientId) !== -1) {
            ctx.db.registrations.push({fcm_token: token, user_id: ctx.user.user_id, client_id: Number(clientId),
                app_version: appVersion, disabled: old ? old.disabled : 0});
        }
        return {result: true};
    },

    'user.getUserPushStatus': ctx => {
        const reg = ctx.db.registrations.find(r => r.fcm_token === ctx.body.fcm_token && r.user_id === ctx.user.user_id);
        return reg ? {result: true, disabled: reg.disabled} : {result: false};
    },

    'user.setUserPushStatus': ctx => {
        const reg = ctx.db.registrations.find(r => r.fcm_token === ctx.body.fcm_token && r.user_id === ctx.user.user_id);
        if (reg) reg.disabled = String(ctx.body.disabled) === '1' ? 1 : 0;
        return {result: !!reg};
    },

    // the beacon SDK's device calls (BesashiApi): names, keys, authentication, history and logs

    // names in the order of the beacons asked for; null for one the user may not see
    'device.getName': ctx => ({
        result: (ctx.body.beacons || []).map(b => {
            try {
                return beaconThing(ctx, b.namespaceId, b.instanceId).thing.nickname;
            } catch (e) {
                return null;
            }
        }),
    }),

    'device.getEncryptionKeys': ctx => {
        const {device} = beaconThing(ctx, ctx.body.data && ctx.body.data.namespace_id, ctx.body.data && ctx.body.data.instance_id);
        if (!hasPermission(ctx, 'device_manage')) throw forbidden('Access denied');
        return {data: device.encryption_keys || []};
    },

    // What the phone writes back to the beacon's auth characteristic: the first 8 bytes of the
    // beacon's challenge, the user id and 4 random bytes, encrypted with the beacon's first key.
    'device.signData': ctx => {
        const data = ctx.body.data || {};
        const {device, store} = beaconThing(ctx, data.namespace_id, data.instance_id);
        const salt = Buffer.from(String(data.salt || ''), 'base64');
        if (salt.length < 8) throw badRequest('salt must have 8 bytes at least');
        const block = Buffer.alloc(16);
        salt.copy(block, 0, 0, 8);
        block.writeUInt32LE(ctx.user.user_id, 8);
        crypto.randomBytes(4).copy(block, 12);
        const keys = device.encryption_keys || [];
        return {client_id: store.client_id, data: (keys.length ? speck(block, Buffer.from(keys[0], 'base64')) : block).toString('base64')};
    },

    // a door opening or closing that a beacon's link recorded, kept with the beacon's records
    'device.saveAccEvent': ctx => {
        const {device} = beaconThing(ctx, ctx.body.namespace_id, ctx.body.instance_id);
        ctx.db.beaconRecords(device).acc_events.push(ctx.body);
        return {result: true};
    },

    'device.getLastHistoryTime': ctx => {
        const {device} = beaconThing(ctx, ctx.body.namespace_id, ctx.body.instance_id);
        const last = records => Math.max(0, ...[...records.values()].map(r => r.start_time.v));
        const saved = ctx.db.beaconRecords(device);
        return {historyTime: {v: last(saved.history)}, logTime: {v: last(saved.logs)}};
    },

    'device.saveHistory': ctx => saveRecords(ctx, 'history'),

    'device.saveLog': ctx => saveRecords(ctx, 'logs'),

    // Motion files of a beacon (short_ident: its namespace and instance ids), kept by name.
    'device.saveMotionHistory': ctx => {
        const ident = String(ctx.body.short_ident || '');
        const {device} = beaconThing(ctx, ident.slice(0, 4), ident.slice(4));
        if (!Array.isArray(ctx.body.files)) throw badRequest('files must be a list');
        for (const f of ctx.body.files) {
            ctx.db.beaconRecords(device).motion.set(f.name, {name: f.name, size: Buffer.from(String(f.data), 'base64').length,
                time_diff: ctx.body.time_diff, mac_address: ctx.body.mac_address});
        }
        return {result: true};
    },

    // the beacon SDK's device commands (bidirectional) and firmware updates

    // The commands still waiting for each device asked for that the user may see, oldest first.
    'bidirectional.getDeviceCommands': ctx => ({
        commands: (ctx.body.devices || []).flatMap(d => ctx.db.beaconRecords(beaconThing(ctx, d.namespace_id, d.instance_id).device)
            .commands.filter(c => !c.done).map(c => ({
                head: {lastSequenceNumber: c.sequence, relevanceLostTime: Math.floor(c.relevance_lost / 1000),
                    namespace_id: d.namespace_id, instance_id: d.instance_id},
                body: c.body,
            }))),
    }),

    // What the devices answered, or that a command timed out. An answer starts with the sequence number
    // (4 bytes, little-endian) of the command it answers, which is then done; 0 for a notification that
    // the device raised itself.
    'bidirectional.messagesReport': ctx => {
        for (const r of ctx.body.responses || []) {
            const records = ctx.db.beaconRecords(beaconThing(ctx, r.head && r.head.namespace_id, r.head && r.head.instance_id).device);
            const answer = r.execute_timeout ? null : Buffer.from(String(r.body || ''), 'base64');
            if (answer && answer.length < 4) throw badRequest('An answer starts with a sequence number');
            const sequence = answer ? answer.readUInt32LE(0) : Number(r.last_sequence_number);
            records.reports.push({mac_address: r.mac_address, sequence, timeout: !answer, answer: answer && answer.subarray(4).toString('base64')});
            const command = answer && records.commands.find(c => c.sequence === sequence);
            if (command) command.done = true;
        }
        return {result: true};
    },

    // Where a beacon is, what it is, when it was last heard and how it was made.
    'report.getDeviceInfo': ctx => {
        const {device, thing} = beaconThing(ctx, ctx.body.namespace_id, ctx.body.instance_id);
        const module = ctx.db.module(thing.module_id);
        const store = ctx.db.store(module.store_id);
        const m = device.manufacture;
        const uploaded = [...ctx.db.beaconRecords(device).history.values()].sort((a, b) => a.start_time.v - b.start_time.v).pop();
        return {client_name: ctx.db.client(store.client_id).name, store_name: store.name, module_name: module.nickname, type: device.type,
            last_data: {detect_time: {v: ctx.db.lastSeen(device, ctx.now)}, battery: uploaded && uploaded.battery},
            manuf_info: m && {...m, manufacture_date: {v: m.manufacture_at},
                release_info: {...m.release_info, released_at: {v: m.release_info.released_at}}}};
    },

    // An update is approved for a beacon that the user may see and manage or a phone node of the client.
    'device.shouldPerformOta': ctx => {
        const r = ctx.body.request || {};
        if (r.new_firmware_id == null) throw badRequest('new_firmware_id is needed');
        const node = ctx.db.phoneNodes.get(phoneNodeKey({...r, additional_id: r.mac_address}));
        if (!node || node.client_id !== ctx.clientId) {
            beaconThing(ctx, r.namespace_id, r.instance_id);
            needPermission(ctx, 'device_manage');
        }
        return {result: true};
    },

    // phone nodes (phones that forward beacons): one counts as activated once its push token is saved

    'core.savePushToken': ctx => {
        if (!ctx.body.token || !ctx.body.namespace_id || !ctx.body.instance_id) throw badRequest('token, namespace_id and instance_id are needed');
        ctx.db.phoneNodes.set(phoneNodeKey(ctx.body), {...ctx.body, user_id: ctx.user.user_id, client_id: ctx.clientId});
        return {result: true};
    },

    'core.checkIsActivatedPhoneNode': ctx => {
        const node = ctx.db.phoneNodes.get(phoneNodeKey(ctx.body));
        return node && node.client_id === ctx.clientId ? {token: node.token} : {};
    },

    // the beacon SDK's store, module and device look-ups (SYOSApi, a GET with a query)

    'store.getNames': ctx => {
        const code = String(ctx.body.code || '').toUpperCase();
        return {data: ctx.db.storesOf(ctx.user, ctx.clientId).filter(s => s.code.toUpperCase().includes(code))
            .map(s => ({store_id: s.store_id, name: s.name, code: s.code}))};
    },

    'store.get': ctx => ctx.db.storeJson(visibleStore(ctx, ctx.body.store_id)),

    'report.getStoreReport': ctx => {
        const store = visibleStore(ctx, ctx.body.store_id);
        return {store_id: store.store_id, name: store.name, ...methods['report.getThingsStat'](ctx)};
    },

    'report.getSummary': ctx => ({
        data: ctx.db.thingsOfStore(visibleStore(ctx, ctx.body.store_id).store_id).map(t => ctx.db.equipmentJson(t, ctx.user, ctx.now)),
    }),

    'module.getAll': ctx => ({data: modulesOfUser(ctx).map(m => ctx.db.moduleJson(m, ctx.now, false))}),

    'module.getAllWithThings': ctx => ({data: modulesOfUser(ctx).map(m => ctx.db.moduleJson(m, ctx.now))}),

    'module.getModuleByThing': ctx => {
        const thing = ctx.db.things.find(t => sameIds(t.instance_id, ctx.body.instance_id));
        return ctx.db.moduleJson(ctx.db.module(visibleThing(ctx, thing, `Thing ${ctx.body.instance_id}`).module_id), ctx.now, false);
    },

    'thing.getNames': ctx => ({
        data: ctx.db.thingsOfModule(visibleModule(ctx, ctx.body.module_id).module_id).map(t => ({thing_id: t.thing_id, nickname: t.nickname})),
    }),

    // the products of the things that the user may see, by name
    'product.getNames': ctx => {
        const products = new Map(modulesOfUser(ctx).flatMap(m => ctx.db.thingsOfModule(m.module_id)).map(t => [t.product.name, t.product]));
        return {data: [...products.values()].map(p => ({name: p.name, range_name: p.range_name, section: p.section}))};
    },

    'device.getDeviceByInstanceId': ctx => ctx.db.deviceJson(beaconThing(ctx, null, ctx.body.instance_id).thing, ctx.now),

    'report.getSensorInfo': ctx => ctx.db.thingDataJson(thingById(ctx, ctx.body.thing_id), ctx.now, false),

    // a sensor's readings on a day ("yyyy-MM-dd"), hour by hour
    'report.getChartData': ctx => {
        const device = visibleDevice(ctx, ctx.body.device_id);
        const from = utc(ctx.body.date, 'date');
        return {device_id: device.device_id, data: history(ctx, device, from, from + DAY - 1, 60, false)};
    },

    // A beacon fitted to a thing in place of the thing's device: a new one is added, one fitted to
    // another thing must be taken off it first.
    'install.installDevice': ctx => {
        needPermission(ctx, 'device_manage');
        const {namespace_id: ns, instance_id: inst} = ctx.body;
        const thing = thingById(ctx, ctx.body.thing_id);
        let device = ctx.db.devices.find(d => sameIds(d.namespace_id, ns) && sameIds(d.instance_id, inst));
        const fitted = device && ctx.db.things.find(t => t.device_id === device.device_id);
        if (fitted && fitted !== thing) throw new ApiError(409, 'DEVICE-INSTALLED', `Device ${ns} ${inst} is installed on thing ${fitted.thing_id}`);
        if (!device) {
            if (!/^[0-9A-F]{4}$/i.test(ns) || !/^[0-9A-F]{6}$/i.test(inst)) throw badRequest('namespace_id and instance_id must be hex ids');
            device = {device_id: Math.max(...ctx.db.devices.map(d => d.device_id)) + 1, namespace_id: ns.toUpperCase(),
                instance_id: inst.toUpperCase(), type: ctx.body.type || 'beacon_t', has_temp: 1, has_humidity: false, has_motion: 0};
            ctx.db.devices.push(device);
        }
        thing.device_id = device.device_id;
        return ctx.db.thingDataJson(thing, ctx.now, false);
    },

    'device.getOtaImage': ctx => {
        const firmware = ctx.db.ota_firmwares.find(f => f.firmware_id === Number(ctx.body.firmware_id));
        if (!firmware) throw notFound(`Firmware ${ctx.body.firmware_id} not found`);
        return {ota_app_file: otaImage(firmware).toString('base64'), ota_bl_file: ''};
    },

    // NPS surveys

    'survey.getUserSurveys': ctx => ({
        data: ctx.db.surveys.filter(s => s.user_id === ctx.user.user_id && s.client_id === ctx.clientId)
            .map(s => ({user_survey_id: s.user_survey_id, layout: s.layout, screens: s.screens, response: s.response})),
    }),

    'survey.respond': ctx => {
        const survey = ctx.db.surveys.find(s => s.user_survey_id === Number(ctx.body.user_survey_id) && s.user_id === ctx.user.user_id);
        if (!survey) throw notFound(`Survey ${ctx.body.user_survey_id} not found`);
        if (!ctx.body.response || typeof ctx.body.response !== 'object') throw badRequest('response must be an object');
        survey.response = ctx.body.response;
        return {result: true};
    },
};

// A beacon by the ids that its advertisements carry (without a namespace id, the instance id alone), with
// the thing it measures and its store, when the user may see it; a device that measures nothing (a
// repeater) names its store.
function beaconThing(ctx, namespaceId, instanceId) {
    const device = ctx.db.devices.find(d => (!namespaceId || sameIds(d.namespace_id, namespaceId)) && sameIds(d.instance_id, instanceId));
    if (device && device.store_id) return {device, store: visibleStore(ctx, device.store_id)};
    const thing = visibleThing(ctx, device && ctx.db.things.find(t => t.device_id === device.device_id), `Device ${namespaceId} ${instanceId}`);
    return {device, thing, store: ctx.db.storeOfThing(thing)};
}

// Records that the SDK uploads, {mac_address, namespace_id, instance_id, <kind>: [...]} in "history",
// kept by event id, so a record sent again replaces the one before.
function saveRecords(ctx, kind) {
    const upload = ctx.body.history || {};
    if (!Array.isArray(upload[kind])) throw badRequest(`history.${kind} must be a list`);
    const {device} = beaconThing(ctx, upload.namespace_id, upload.instance_id);
    const records = ctx.db.beaconRecords(device)[kind];
    for (const r of upload[kind]) {
        if (!Number.isInteger(r.event_id) || !r.start_time || !Number.isFinite(r.start_time.v)) throw badRequest('A record needs event_id and start_time');
        records.set(r.event_id, r);
    }
    return {result: true};
}

const phoneNodeKey = b => [b.namespace_id, b.instance_id, b.additional_id].map(v => String(v || '').toUpperCase()).join('/');

const CRC_TABLE = Array.from({length: 256}, (_, n) => {
    for (let k = 0; k < 8; k++) n = n & 1 ? 0xEDB88320 ^ (n >>> 1) : n >>> 1;
    return n >>> 0;
});
const crc32 = bytes => (bytes.reduce((c, b) => CRC_TABLE[(c ^ b) & 0xFF] ^ (c >>> 8), 0xFFFFFFFF) ^ 0xFFFFFFFF) >>> 0;

// The bytes of a firmware file: made from its id and part, the same each time.
const firmwareBytes = (id, part, size) => crypto.createHash('shake256', {outputLength: size}).update(`${id} ${part}`).digest();

// An application image in the layout that OtaFirmware reads: its 16-byte description (image type 1,
// version, init packet size, the init packet's CRC32, the firmware's size and CRC32; little-endian),
// the init packet, the firmware.
function otaImage(firmware) {
    const init = firmwareBytes(firmware.firmware_id, 'init', firmware.init_size);
    const code = firmwareBytes(firmware.firmware_id, 'app', firmware.size);
    const description = Buffer.alloc(16);
    description.writeUInt8(1, 0);
    description.writeUInt8(firmware.version, 1);
    description.writeUInt16LE(init.length, 2);
    description.writeUInt32LE(crc32(init), 4);
    description.writeUInt32LE(code.length, 8);
    description.writeUInt32LE(crc32(code), 12);
    return Buffer.concat([description, init, code]);
}

// Speck128 encryption (or decryption) of one 16-byte block (words little-endian), as the beacons use it.
function speck(block, key, decrypt = false) {
    const M = (1n << 64n) - 1n;
    const ror = (v, r) => ((v >> BigInt(r)) | (v << BigInt(64 - r))) & M;
    const rol = (v, r) => ror(v, 64 - r);
    const word = (b, i) => b.readBigUInt64LE(i);
    const m = key.length / 8;
    const k = [word(key, 0)];
    const l = [];
    for (let i = 1; i < m; i++) l.push(word(key, 8 * i));
    for (let i = 0; i < 29 + m; i++) {
        l[i + m - 1] = ((k[i] + ror(l[i], 8)) & M) ^ BigInt(i);
        k.push(rol(k[i], 3) ^ l[i + m - 1]);
    }
    let y = word(block, 0);
    let x = word(block, 8);
    for (const rk of decrypt ? k.reverse() : k) {
        if (decrypt) {
            y = ror(y ^ x, 3);
            x = rol(((x ^ rk) - y) & M, 8);
        } else {
            x = ((ror(x, 8) + y) & M) ^ rk;
            y = rol(y, 3) ^ x;
        }
    }
    const out = Buffer.alloc(16);
    out.writeBigUInt64LE(y, 0);
    out.writeBigUInt64LE(x, 8);
    return out;
}

function verification(ctx, mustBeVerified) {
    const v = ctx.db.verifications.get(ctx.body.session);
    if (!v || v.expires < ctx.now || (mustBeVerified && !v.verified)) {
        throw new ApiError(400, 'SESSION-INVALID', 'The verification session is not valid');
    }
    return v;
}

function nickname(value) {
    if (typeof value !== 'string' || !value.trim()) throw badRequest('nickname is empty');
    return value.trim();
}

function reasonJson(r) {
    return {reason_id: r.reason_id, name: r.name, reason_type: r.reason_type, new_status: r.new_status,
        new_local_service_order_status: r.new_local_service_order_status};
}

module.exports = {methods, addComment, alarmByTicket, beaconThing, speck, crc32, firmwareBytes};
