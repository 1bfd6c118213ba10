// stubs/server/server.js - a small working stand-in for the league's server, for tests and local runs.
// Answers every endpoint of ../shared/server-api.md (get.json.asp tr=1..7, log.activity, push_notifications_*,
// getads, contacto, feedback, dashboard, stats op=1..5, the consola /api/v1 auth, roster and cxc calls, /img/...)
// from data.json, computing standings, leaders, dashboards and balances on each request and keeping pushes,
// logs, messages, captain tokens, player changes and photos in memory while it runs.
// HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (pfx target/stub-keys.p12, password changeit).
// Plain Node 20, no packages.
// Extra, for tests: GET /stub/state shows the kept pushes, logs, messages and players, and the paths that got a
// league key over plain HTTP; POST /stub/reset reloads data.json and forgets it all; POST /stub/liga?tkn=LF20&estatus=0
// makes a league inactive (1: active again).
'use strict';
const http = require('http'), https = require('https'), fs = require('fs'), path = require('path');
const zlib = require('zlib'), crypto = require('crypto');

let D, S; // D: the data (players change in place), S: what was kept while running
function reset() {
  D = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
  S = { push: [], log: [], mensajes: [], tokens: {}, fotos: {}, claro: [] };
}
reset();

// ---------- helpers ----------
const ascii = s => s.replace(/[\u007f-\uffff]/g, c => '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0'));
function send(res, status, obj) {
  const body = ascii(JSON.stringify(obj));
  res.writeHead(status, { 'Content-Type': 'application/json; charset=ISO-8859-1', 'Content-Length': body.length, Connection: 'close' });
  res.end(body);
}
// urlencoded text -> object; bytes are taken as ISO-8859-1 (what the app's form bodies use)
function form(text, plusIsSpace) {
  const o = {};
  for (const kv of text.split('&')) {
    if (!kv) continue;
    const i = kv.indexOf('='), dec = s => (plusIsSpace ? s.replace(/\+/g, ' ') : s)
      .replace(/%([0-9a-fA-F]{2})/g, (m, h) => String.fromCharCode(parseInt(h, 16)));
    o[dec(i < 0 ? kv : kv.slice(0, i))] = i < 0 ? '' : dec(kv.slice(i + 1));
  }
  return o;
}
const int = v => (/^-?\d+$/.test(String(v)) ? parseInt(v, 10) : NaN);
const fmt = d => d.split('-').reverse().join('/');                       // 2025-03-08 -> 08/03/2025
const days = (a, b) => Math.round((Date.parse(b) - Date.parse(a)) / 864e5);
const money = n => (n < 0 ? '-' : '') + '$' + Math.abs(n).toFixed(2).replace(/\B(?=(\d{3})+(?!\d))/g, ',');
const sum = a => a.reduce((t, x) => t + x.monto, 0);

// ---------- the league's structure ----------
// the first league holds the tournaments and teams; a league answers only while active
const liga = tkn => D.ligas.find(l => l.tkn === tkn && l.Estatus === 1);
function grupoInfo(gid) {
  for (const t of D.torneos) for (const d of t.divisiones) for (const g of d.grupos)
    if (g.id === gid) return { g, d, t, dep: t.dep, sport: D.deportes[t.dep] };
}
const equipo = eid => D.equipos.find(e => e.eid === eid);
const info = e => Object.assign({ e }, grupoInfo(e.grupo));
const nombreEq = eid => (equipo(eid) || { nombre: '' }).nombre;
const played = g => g.st === 'jugado' || g.st === 'default';

// score of a game from the local side: goals, or sets won for games with set scores
function score(g) {
  if (!g.sets || g.st === 'default') return { l: g.gl || 0, v: g.gv || 0, pl: g.pl || 0, pv: g.pv || 0 };
  let l = 0, v = 0;
  for (const s of g.sets) { const [a, b] = s.split('-').map(Number); if (a > b) l++; else v++; }
  return { l, v, pl: 0, pv: 0 };
}
// one game seen by team eid
function side(g, eid) {
  const home = g.l === eid, s = score(g), vs = home ? g.v : g.l;
  const r = { vs, f: home ? s.l : s.v, c: home ? s.v : s.l, pf: home ? s.pl : s.pv, pc: home ? s.pv : s.pl };
  const st = { programado: [0, 'Por jugar'], jugado: [1, 'Final'], pospuesto: [2, 'Pospuesto'], cancelado: [3, 'Cancelado'] }[g.st]
    || (g.gana === eid ? [4, 'Gana por default'] : [5, 'Pierde por default']);
  r.codigost = st[0]; r.estatus = st[1];
  r.res = !played(g) ? '' : r.f > r.c ? 'G' : r.f < r.c ? 'P' : r.pf > r.pc ? 'EG' : r.pf < r.pc ? 'EP' : 'E';
  if (g.sets) r.sets = g.sets.map(x => (home ? x : x.split('-').reverse().join('-')));
  return r;
}
const byDate = (a, b) => (a.fecha + a.hora).localeCompare(b.fecha + b.hora);
const juegosDe = eid => D.partidos.filter(g => g.l === eid || g.v === eid).sort(byDate);

// standings of one group, from its played regular-season games
function tabla(gid) {
  const gi = grupoInfo(gid), rows = new Map();
  for (const e of D.equipos.filter(x => x.grupo === gid))
    rows.set(e.eid, { e, jj: 0, jg: 0, je: 0, jp: 0, af: 0, ac: 0, eg: 0, ep: 0, reg: 0, adm: e.adm || 0, max: 0, maxc: 0, sin: 0, cero: 0 });
  for (const g of D.partidos) {
    if (g.fase || !played(g) || !rows.has(g.l) || !rows.has(g.v)) continue;
    for (const eid of [g.l, g.v]) {
      const r = rows.get(eid), s = side(g, eid), sets5 = g.sets && g.sets.length === 5;
      r.jj++; r.af += s.f; r.ac += s.c;
      r.max = Math.max(r.max, s.f); r.maxc = Math.max(r.maxc, s.c);
      if (s.f === 0) r.sin++;
      if (s.c === 0) r.cero++;
      if (s.res === 'G') { r.jg++; r.reg += gi.dep === 'C' && sets5 ? 2 : 3; }
      else if (s.res === 'P') { r.jp++; r.reg += gi.dep === 'C' && sets5 ? 1 : 0; }
      else { r.je++; r.reg += 1; if (s.res === 'EG') { r.eg++; r.reg += 1; } if (s.res === 'EP') r.ep++; }
    }
  }
  const list = [...rows.values()];
  for (const r of list) r.pts = r.reg + r.adm;
  list.sort((a, b) => b.pts - a.pts || (b.af - b.ac) - (a.af - a.ac) || b.af - a.af || a.e.nombre.localeCompare(b.e.nombre));
  list.forEach((r, i) => { r.rank = i + 1; });
  return { gi, list };
}
const grupoJson = (nombre, labels, rows, cells) => {
  const o = { grupo: nombre };
  labels.forEach((l, i) => { o['etiqueta-' + (i + 1)] = l; });
  o['lista-body'] = rows.map((r, i) => {
    const b = { 'nom-equipo': r.e.nombre, equipoID: r.e.eid, rank: String(i + 1) };
    cells(r).forEach((c, k) => { b['d' + (k + 1)] = String(c); });
    return b;
  });
  return o;
};
const gruposDiv = eid => info(equipo(eid)).d.grupos.map(g => tabla(g.id));

function op3(eid) {
  return { grupos: gruposDiv(eid).map(({ gi, list }) => gi.dep === 'C'
    ? grupoJson(gi.g.nombre, ['JJ', 'JG', 'JP', 'DS', 'PTS'], list, r => [r.jj, r.jg, r.jp, (r.af >= r.ac ? '+' : '') + (r.af - r.ac), r.pts])
    : grupoJson(gi.g.nombre, ['JJ', 'JG', 'JE', 'JP', 'PTS'], list, r => [r.jj, r.jg, r.je, r.jp, r.pts])) };
}
function op5(eid) {
  const prom = (n, r) => (r.jj ? n / r.jj : 0).toFixed(2), of = [], de = [];
  for (const { gi, list } of gruposDiv(eid)) {
    const o = [...list].sort((a, b) => b.af - a.af || a.jj - b.jj || a.e.nombre.localeCompare(b.e.nombre));
    const d = [...list].sort((a, b) => a.ac - b.ac || b.jj - a.jj || a.e.nombre.localeCompare(b.e.nombre));
    of.push(grupoJson(gi.g.nombre, ['JJ', gi.sport.af, 'PROM', 'MAX', 'SIN'], o, r => [r.jj, r.af, prom(r.af, r), r.max, r.sin]));
    de.push(grupoJson(gi.g.nombre, ['JJ', gi.sport.ac, 'PROM', 'MAX', 'CERO'], d, r => [r.jj, r.ac, prom(r.ac, r), r.maxc, r.cero]));
  }
  return { ofensiva: { grupos: of }, defensiva: { grupos: de } };
}
// individual leaders of the team's division, from the per-game player scores
function op4(eid) {
  const it = info(equipo(eid)), eqs = new Set(D.equipos.filter(e => grupoInfo(e.grupo).d === it.d).map(e => e.eid));
  const agg = new Map();
  for (const g of D.partidos) if (played(g)) for (const s of g.stats || []) {
    const j = D.jugadores.find(p => p.id === s.j);
    if (!j || !eqs.has(j.eid)) continue;
    const a = agg.get(j.id) || { j, jj: 0 };
    a.jj++;
    for (const k of Object.keys(s)) if (k !== 'j') a[k] = (a[k] || 0) + s[k];
    agg.set(j.id, a);
  }
  return { scores: it.sport.categorias.map(c => {
    const val = a => (c.vbkey ? (a[c.key] || 0) / a[c.vbkey] : a[c.key] || 0);
    const list = [...agg.values()].filter(a => (c.vbkey ? (a[c.vbkey] || 0) >= c.min : true) && val(a) > 0)
      .sort((a, b) => val(b) - val(a) || a.jj - b.jj || a.j.apellido.localeCompare(b.j.apellido)).slice(0, 10);
    const o = { descripcion: c.descripcion, 'etiqueta-jj': 'JJ', 'etiqueta-score': c.etiqueta };
    if (c.pc) { o['etiqueta-pc'] = c.pc; o['etiqueta-vb'] = c.vb; }
    o['lista-body'] = list.map((a, i) => {
      const rank = i && val(list[i - 1]) === val(a) ? null : i + 1;
      a.rank = rank || list[i - 1].rank;
      const b = { 'nom-jugador': a.j.nombre + ' ' + a.j.apellido, 'nom-equipo': nombreEq(a.j.eid), equipoID: a.j.eid,
        jugadorID: a.j.id, ranking: String(a.rank), jj: String(a.jj), 'val-score': String(a[c.key] || 0) };
      if (c.pc) { b.pc = val(a).toFixed(3); b.vb = String(a[c.vbkey]); }
      return b;
    });
    return o;
  }) };
}
const rolRow = (g, eid) => {
  const s = side(g, eid);
  return { fecha: fmt(g.fecha), hora: g.hora, cancha: g.cancha, equipovs: nombreEq(s.vs), jornada: g.jornada,
    estatus: s.estatus, equipovsID: s.vs, tipo2leg: g.leg || 0, codigost: s.codigost };
};
const resRow = (g, eid) => {
  const s = side(g, eid);
  const o = { fecha: fmt(g.fecha), hora: g.hora, equipovs: nombreEq(s.vs), equipovsID: s.vs, jornada: g.jornada,
    estatus: s.estatus, puntos: s.f, puntosvs: s.c, pdesempate: s.pf, pdesempatevs: s.pc, codigost: s.codigost, tipo2leg: g.leg || 0 };
  if (s.sets && g.st === 'jugado') { o.sets_count = s.sets.length; o.sets_data = s.sets; }
  return o;
};
function dashboard(eid) {
  const it = info(equipo(eid)), juegos = juegosDe(eid);
  const hechos = juegos.filter(played).reverse();
  const r = tabla(it.g.id).list.find(x => x.e.eid === eid);
  // streak: how many of the latest results in a row share the latest outcome
  const out = g => side(g, eid).res[0];
  let n = 0;
  while (n < hechos.length && out(hechos[n]) === out(hechos[0])) n++;
  const pal = { G: ['ganado', 'ganados'], P: ['perdido', 'perdidos'], E: ['empatado', 'empatados'] };
  const resumen = { etapa: 'Temporada regular', grupo: it.g.nombre, JJ: String(r.jj), JG: String(r.jg) };
  if (it.dep !== 'C') resumen.JE = String(r.je);
  Object.assign(resumen, { JP: String(r.jp), AF: String(r.af), AC: String(r.ac),
    racha: n ? n + ' ' + pal[out(hechos[0])][n > 1 ? 1 : 0] : 'Sin juegos', 'color-racha': n && out(hechos[0]) === 'G' ? 'G' : 'R',
    ShootOut: it.sport.shootout, EG: String(r.eg), EP: String(r.ep), PuntosAdm: r.adm ? 1 : 0, PtsReg: String(r.reg), PtsAdm: String(r.adm),
    TAF: it.sport.af, TAC: it.sport.ac, TPS: 'PTS', Puntos: String(r.pts) });
  return {
    avisos: D.avisos.filter(a => !a.eids || a.eids.includes(eid)).sort((a, b) => b.posted.localeCompare(a.posted))
      .map(a => ({ detalle: a.detalle, avisoid: a.id, prioridad: a.prioridad, resumen: a.resumen, posted: fmt(a.posted),
        diastranscurridos: days(a.posted, D.hoy) })),
    'proximos-partidos': juegos.filter(g => g.st === 'programado' || g.st === 'pospuesto').slice(0, 3).map(g => rolRow(g, eid)),
    'resumen-estadisticas': [resumen],
    'resultados-recientes': hechos.slice(0, 3).map(g => {
      const x = resRow(g, eid);
      return { fecha: x.fecha, hora: x.hora, estatus: x.estatus, jornada: x.jornada, equipovsID: x.equipovsID, equipovs: x.equipovs,
        puntos: x.puntos, puntosvs: x.puntosvs, codigost: x.codigost, pdesempate: x.pdesempate, pdesempatevs: x.pdesempatevs };
    }),
  };
}
// a team's account statement: the division's fees plus the team's own charges, discounts and payments
function saldo(eid) {
  const it = info(equipo(eid)), c = D.cuentas[eid] || {};
  const cargos = it.d.cuotas.map((q, i) => Object.assign({ ref: 'CUO-' + eid + '-' + (i + 1) }, q)).concat(c.cargos || []);
  const desc = c.descuentos || [], pagos = c.pagos || [];
  if (!cargos.length && !desc.length && !pagos.length) return {};
  const total = sum(cargos) - sum(desc) - sum(pagos);
  const vencido = Math.max(0, sum(cargos.filter(x => x.vence < D.hoy)) - sum(desc) - sum(pagos));
  const mov = [].concat(cargos.map(x => ['Cargo', x]), desc.map(x => ['Descuento', x]), pagos.map(x => ['Pago', x]))
    .sort((a, b) => b[1].fecha.localeCompare(a[1].fecha));
  const ult = [...pagos].sort((a, b) => b.fecha.localeCompare(a.fecha))[0];
  return { saldo: money(total), situacion: vencido > 0 ? 'atraso' : total > 0 ? 'pendiente' : 'al corriente', vencido: money(vencido),
    cargos: money(sum(cargos)), descuentos: money(sum(desc)), pagos: money(sum(pagos)),
    ultimo_pago: ult ? { fecha: fmt(ult.fecha), monto: money(ult.monto), concepto: ult.concepto, referencia: ult.ref }
      : { fecha: '', monto: '', concepto: '', referencia: '' },
    detalle: mov.map(([tipo, x]) => ({ fecha: fmt(x.fecha), tipo, concepto: x.concepto, monto: money(x.monto), referencia: x.ref })) };
}
function equipoJson(e) {
  const it = info(e), l = D.ligas[0];
  return { Estatus: 1, nomEquipo: e.nombre, dts: l.dts, nombre: l.Nombre, 'url-liga': l.url, nomGrupo: it.g.nombre,
    nomDivision: it.d.nombre, divisionid: it.d.id, nomTorneo: it.t.nombre, torneoid: it.t.id,
    'tipo-deporte': it.dep, 'nombre-deporte': it.sport.nombre, 'menu-opciones': JSON.stringify(e.menu || it.sport.menu) };
}

// ---------- players ----------
const customNames = () => { const n = { text: 0, numeric: 0 }; return D.customs.map(c => 'custom_' + (c.type === 'text' ? 'a' : 'n') + ++n[c.type]); };
const jugador = (id, eid) => D.jugadores.find(j => j.id === id && j.eid === eid && !j.deleted);
const posNombre = (j) => (info(equipo(j.eid)).sport.posiciones.find(p => p.id === j.pos) || { value: '' }).value;
const st = (j, k) => j[k] || 0;
const rosterJson = j => ({ jugador_id: j.id, nombre: { first: j.nombre, last: j.apellido }, fecha_nacimiento: j.fecha, jersey: j.jersey,
  posicion: posNombre(j), status: { auth_new: st(j, 'auth_new'), auth_inactivate: st(j, 'auth_inactivate'), auth_reactivate: st(j, 'auth_reactivate') } });
function profileJson(eid, j) {
  const names = customNames(), o = {};
  if (j) Object.assign(o, { jugador_id: j.id,
    nombre: { dato_actual: j.nombre, dato_nuevo: j.nuevo_nombre || '', pendiente: j.nuevo_nombre ? 1 : 0 },
    apellido: { dato_actual: j.apellido, dato_nuevo: j.nuevo_apellido || '', pendiente: j.nuevo_apellido ? 1 : 0 },
    fecha_nacimiento: j.fecha, jersey: j.jersey, posicion_id: j.pos,
    status: { auth_new: st(j, 'auth_new'), inactivo: st(j, 'inactivo'), auth_inactivate: st(j, 'auth_inactivate'),
      auth_reactivate: st(j, 'auth_reactivate'), has_photo: st(j, 'foto') } });
  o.posiciones = info(equipo(eid)).sport.posiciones;
  o.customs = D.customs.map((c, i) => Object.assign({ label: c.label, type: c.type }, j ? { value: (j.custom || {})[names[i]] || '' } : {},
    { required: c.required, max_length: c.max_length }));
  return o;
}
// create (no jugador) or edit a player from a profile.asp POST body; returns an error text or null
function guardaJugador(eid, j, b) {
  const f = k => (b[k] || '').trim(), sport = info(equipo(eid)).sport, names = customNames();
  const m = /^(\d{1,2})\/(\d{1,2})\/(\d{4})$/.exec(f('fecha_nacimiento'));
  if (!f('nombre') || !f('apellido')) return 'Nombre y apellido son obligatorios.';
  if (!sport.posiciones.some(p => p.id === int(f('posicion_id')))) return 'Posici\u00f3n inv\u00e1lida.';
  if (!m || m[1] < 1 || m[1] > 12 || m[2] < 1 || m[2] > 31) return 'Fecha de nacimiento inv\u00e1lida.';
  const custom = Object.assign({}, j && j.custom);
  for (let i = 0; i < D.customs.length; i++) {
    const c = D.customs[i], v = f(names[i]);
    if (v) custom[names[i]] = v;
    const val = custom[names[i]] || '';
    if (c.required && !val) return 'Falta el dato: ' + c.label + '.';
    if (val.length > c.max_length || (c.type === 'numeric' && val && !/^\d+$/.test(val))) return 'Dato inv\u00e1lido: ' + c.label + '.';
  }
  if (!j) {
    const id = Math.max(eid * 100, ...D.jugadores.filter(x => x.eid === eid).map(x => x.id)) + 1;
    D.jugadores.push({ id, eid, nombre: f('nombre'), apellido: f('apellido'), fecha: f('fecha_nacimiento'), jersey: f('numero'),
      pos: int(f('posicion_id')), auth_new: 1, custom });
    return null;
  }
  // a registered player's name changes wait for the league; a new (temporal) one is changed at once
  for (const [k, nk] of [['nombre', 'nuevo_nombre'], ['apellido', 'nuevo_apellido']]) {
    if (st(j, 'auth_new')) j[k] = f(k);
    else if (f(k) !== j[k]) j[nk] = f(k);
  }
  Object.assign(j, { fecha: f('fecha_nacimiento'), jersey: f('numero'), pos: int(f('posicion_id')), custom });
  return null;
}
function tarea(j, b) {
  const ok = message => ({ code: 0, message }), no = message => ({ code: 1, message });
  if (b.deactivate === '1') {
    if (st(j, 'inactivo')) return no('El jugador ya est\u00e1 inactivo.');
    if (st(j, 'auth_inactivate')) return no('La baja ya fue solicitada.');
    j.auth_inactivate = 1; return ok('Solicitud de baja enviada a la liga.');
  }
  if (b.reactivate === '1') {
    if (!st(j, 'inactivo')) return no('El jugador ya est\u00e1 activo.');
    if (st(j, 'auth_reactivate')) return no('La reactivaci\u00f3n ya fue solicitada.');
    j.auth_reactivate = 1; return ok('Solicitud de reactivaci\u00f3n enviada a la liga.');
  }
  if (b.revoke === '1') {
    const k = { 1: 'auth_inactivate', 2: 'auth_reactivate', 3: 'nuevo_nombre', 4: 'nuevo_apellido' }[b.revoke_type];
    if (!k) return null;
    if (!j[k]) return no('No hay solicitud pendiente.');
    j[k] = k.startsWith('auth') ? 0 : ''; return ok('Solicitud cancelada.');
  }
  if (b.delete_image === '1') {
    if (!st(j, 'foto')) return no('El jugador no tiene imagen.');
    j.foto = 0; delete S.fotos[j.id]; return ok('Imagen eliminada.');
  }
  return null;
}
// multipart/form-data body -> { name: { data, filename, type } }
function multipart(buf, ctype) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ctype || ''), parts = {};
  if (!m) return parts;
  const sep = Buffer.from('--' + (m[1] || m[2]));
  for (let i = buf.indexOf(sep); i >= 0;) {
    const start = i + sep.length + 2, next = buf.indexOf(sep, start);
    if (next < 0) break;
    const part = buf.subarray(start, next - 2), he = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, he).toString('latin1');
    const name = /[;\s]name="([^"]*)"/i.exec(head), fn = /filename="([^"]*)"/i.exec(head), ct = /content-type:\s*([^\r\n]+)/i.exec(head);
    if (name && he >= 0) parts[name[1]] = { data: part.subarray(he + 4), filename: fn && fn[1], type: ct && ct[1].trim() };
    i = next;
  }
  return parts;
}

// ---------- pictures: solid-colour PNGs ----------
const CRC = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc32 = b => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return ~c >>> 0; };
function chunk(type, data) {
  const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
  len.writeUInt32BE(data.length); crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
function png(color, w = 64, h = 64) {
  const rgb = [1, 3, 5].map(i => parseInt(color.slice(i, i + 2), 16)), row = Buffer.alloc(1 + 3 * w);
  for (let x = 0; x < w; x++) row.set(rgb, 1 + 3 * x);
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr.set([8, 2, 0, 0, 0], 8);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
function imagen(p) {
  const l = D.ligas[0];
  let m;
  if ((m = /^\/img\/usuarios\/(usrt?)_(\d+)\.jpg$/.exec(p))) {
    const j = D.jugadores.find(x => x.id === int(m[2]) && !x.deleted);
    if (!j || !st(j, 'foto') || (m[1] === 'usrt') !== !!st(j, 'auth_new')) return null;
    return S.fotos[j.id] || { data: png('#90a4ae'), type: 'image/png' };
  }
  if (!p.startsWith('/img/' + l.dts + '/')) return null;
  const rest = p.slice(l.dts.length + 6);
  let color;
  if (rest === 'logo_principal.jpg') color = l.logo;
  else if ((m = /^equipos\/eq_es_(\d+)\.jpg$/.exec(rest)) && equipo(int(m[1]))) color = equipo(int(m[1])).color;
  else if (rest === 'banners/' + l.banner.img) return { data: png(l.banner.color, 320, 100), type: 'image/png' };
  else if ((m = /^General\/(.+)$/.exec(rest))) {
    const c = [].concat(...D.croquis.map(g => g.items)).find(x => x.thumbnail === m[1]);
    color = c && c.color;
  }
  return color ? { data: png(color), type: 'image/png' } : null;
}

// ---------- the endpoints ----------
function handle(req, res, body) {
  const u = new URL(req.url, 'http://stub'), q = Object.fromEntries(u.searchParams), p = u.pathname, M = req.method;
  const eid = int(q.eid !== undefined ? q.eid : q.equipo_id), L = liga(q.tkn);
  const e = L && equipo(eid), text = body.toString('latin1');
  const only = (...ms) => { if (ms.includes(M)) return false; send(res, 405, { message: 'M\u00e9todo no permitido' }); return true; };
  if (q.tkn !== undefined && !req.socket.encrypted && !p.startsWith('/stub/')) S.claro.push(p); // a league key sent in the clear
  const capitan = () => {
    const t = S.tokens[req.headers['access-token'] || ''];
    return t && L && t.tkn === L.tkn ? D.capitanes.find(c => c.usuario === t.usuario) : null;
  };

  if (p.startsWith('/img/')) {
    const img = M === 'GET' && imagen(p);
    if (!img) { res.writeHead(404, { 'Content-Type': 'text/plain' }); return res.end('not found'); }
    res.writeHead(200, { 'Content-Type': img.type, 'Content-Length': img.data.length, Connection: 'close' });
    return res.end(img.data);
  }
  switch (p) {
    case '/get.json.asp': {
      if (only('GET', 'POST')) return;
      const tr = int(q.tr);
      if (tr === 1) {
        const l = D.ligas.find(x => x.tkn === q.tkn);
        if (!l) return send(res, 200, { 'datos-liga': { Nombre: '', Estatus: 0, dts: '', 'url-liga': '', Error: 'Clave de liga no encontrada.' } });
        const o = { Nombre: l.Nombre, Estatus: l.Estatus, dts: l.dts, 'url-liga': l.url };
        if (!l.Estatus) o.Error = l.Error;
        return send(res, 200, { 'datos-liga': o });
      }
      if (tr === 2) return send(res, 200, { 'lista-torneos': L ? D.torneos.map(t => ({ nomTorneo: t.nombre, TorneoID: t.id })) : [] });
      const tor = L && D.torneos.find(t => t.id === int(q.tor));
      if (tr === 3) return send(res, 200, { 'lista-divisiones': tor ? tor.divisiones.map(d => ({ nomDivision: d.nombre, DivisionID: d.id })) : [] });
      if (tr === 4) {
        const div = tor && tor.divisiones.find(d => d.id === int(q.div));
        const eqs = div ? D.equipos.filter(x => grupoInfo(x.grupo).d === div) : [];
        return send(res, 200, { 'lista-equipos': eqs.map(x => ({ nomEquipo: x.nombre, nomGrupo: grupoInfo(x.grupo).g.nombre, EquipoID: x.eid })) });
      }
      if (tr === 5) {
        if (!e) return send(res, 200, {});
        const j = equipoJson(e);
        return send(res, 200, { 'tipo-deporte': j['tipo-deporte'], 'nombre-deporte': j['nombre-deporte'], 'menu-opciones': j['menu-opciones'] });
      }
      if (tr === 6) return send(res, 200, e ? equipoJson(e) : { Estatus: 0, Error: 'Equipo no encontrado.' });
      if (tr === 7) return send(res, 200, { croquis: L ? D.croquis.map(g => ({ grupo: g.grupo,
        items: g.items.map(({ color, ...i }) => i) })) : [] });
      return send(res, 400, { message: 'tr inv\u00e1lido' });
    }
    case '/log.activity.asp':
      if (!Object.keys(q).length) return send(res, 200, { ok: 1 }); // connectivity probe
      if (!L) return send(res, 400, { message: 'Liga no encontrada' });
      S.log.push({ fecha: new Date().toISOString(), host: req.headers.host, tkn: q.tkn, tso: q.tso, ta: int(q.ta) });
      return send(res, 200, { ok: 1 });
    case '/push_notifications_new.asp': {
      if (only('POST')) return;
      if (!e) return send(res, 400, { message: 'Liga o equipo no encontrado' });
      const old = S.push.find(x => x.uuid === q.uuid && x.eid === eid);
      const reg = { tkn: q.tkn, eid, uuid: q.uuid || '', fire: q.fire || '', tso: q.tso, pn: [q.pn1, q.pn2, q.pn3, q.pn4], syn: q.syn || '' };
      if (old) Object.assign(old, reg); else S.push.push(reg);
      return send(res, old ? 200 : 201, { ok: 1 });
    }
    case '/push_notifications_update.asp': {
      if (only('POST')) return;
      if (!L || !q.uuid) return send(res, 400, { message: 'Datos incompletos' });
      const regs = S.push.filter(x => x.uuid === q.uuid && x.tkn === q.tkn);
      regs.forEach(x => { x.fire = q.fire || ''; });
      if (!regs.length) S.push.push({ tkn: q.tkn, eid: 0, uuid: q.uuid, fire: q.fire || '', pn: [] });
      return send(res, 200, { updated: regs.length });
    }
    case '/push_notifications_delete.asp': {
      if (only('POST')) return;
      if (!L || !q.uuid || isNaN(eid)) return send(res, 400, { message: 'Datos incompletos' });
      const n = S.push.length;
      S.push = S.push.filter(x => !(x.uuid === q.uuid && x.eid === eid && x.tkn === q.tkn));
      return send(res, 200, { deleted: n - S.push.length });
    }
    case '/getads.json.asp': {
      const b = L && L.banner;
      return send(res, 200, b ? { time: b.time, img: b.img, txt: b.txt } : {});
    }
    case '/contacto.asp': case '/feedback.asp': {
      if (only('POST')) return;
      const f = form(text, true), fb = p === '/feedback.asp';
      if (!L) return send(res, 200, { mensaje: 'Liga no encontrada.' });
      if (!(f.fNombre || '').trim() || !(f.fComentario || '').trim())
        return send(res, 200, { mensaje: 'Por favor escribe tu nombre y tu comentario.' });
      S.mensajes.push({ tipo: fb ? 'feedback' : 'contacto', tkn: q.tkn, eid, nombre: f.fNombre, email: f.fEmail || '',
        telefono: f.fTelefono || '', comentario: f.fComentario, version: f.fVersion || '' });
      return send(res, 200, { mensaje: fb ? 'Gracias, tu comentario fue recibido.' : 'Tu mensaje fue recibido, la liga te contactar\u00e1 pronto.' });
    }
    case '/dashboard.json.asp': case '/stats.json.asp': {
      if (only('GET', 'POST')) return;
      if (!L) return send(res, 401, { message: 'Servicio suspendido' });
      if (!e) return send(res, 404, { message: 'Equipo no encontrado' });
      if (p === '/dashboard.json.asp') return send(res, 200, dashboard(eid));
      const op = int(q.op);
      if (op === 1) return send(res, 200, { 'lista-juegos-body': juegosDe(eid).map(g => rolRow(g, eid)) });
      if (op === 2) return send(res, 200, { resultados: juegosDe(eid).filter(played).map(g => resRow(g, eid)) });
      if (op === 3) return send(res, 200, op3(eid));
      if (op === 4) return send(res, 200, op4(eid));
      if (op === 5) return send(res, 200, op5(eid));
      return send(res, 400, { message: 'op inv\u00e1lido' });
    }
    case '/api/v1/auth/auth.asp': {
      if (only('POST')) return;
      const f = form(text, true), c = D.capitanes.find(x => x.usuario === f.username);
      if (!L) return send(res, 200, { message: 'Liga no encontrada.', code: 2 });
      if (!c || c.password !== f.password) return send(res, 200, { message: 'Usuario o contrase\u00f1a incorrectos.', code: 1 });
      const token = crypto.randomBytes(16).toString('hex');
      S.tokens[token] = { usuario: c.usuario, tkn: L.tkn };
      return send(res, 200, { message: 'Bienvenido', code: 0, nombre: c.nombre, permissions: { saldo: c.saldo },
        equipos: c.equipos, access_token: token });
    }
    case '/api/v1/auth/valida.asp': {
      if (only('POST')) return;
      const c = capitan();
      return send(res, 200, c ? { access_granted: 1, permissions: { saldo: c.saldo }, nombre: c.nombre } : { access_granted: 0 });
    }
    case '/api/v1/cxc/saldo.asp': {
      if (only('GET')) return;
      if (!L) return send(res, 401, { message: 'Servicio suspendido' });
      const c = capitan();
      if (!c || !c.saldo || !c.equipos.includes(eid) || !e) return send(res, 200, { code: 10, message: 'No es capit\u00e1n del equipo' });
      return send(res, 200, saldo(eid));
    }
    case '/api/v1/roster/roster_list.asp': {
      if (only('POST')) return;
      const id = int(form(text, true).equipo_id), t = L && equipo(id), c = capitan();
      if (!L) return send(res, 401, { message: 'Servicio suspendido' });
      if (!t) return send(res, 404, { message: 'Equipo no encontrado' });
      const js = D.jugadores.filter(j => j.eid === id && !j.deleted).sort((a, b) => a.apellido.localeCompare(b.apellido));
      return send(res, 200, { is_capitan: c && c.equipos.includes(id) ? 1 : 0, jugadores: {
        activos: js.filter(j => !st(j, 'inactivo')).map(rosterJson), inactivos: js.filter(j => st(j, 'inactivo')).map(rosterJson) } });
    }
    case '/api/v1/roster/profile.asp': case '/api/v1/roster/task.asp': case '/api/v1/roster/upload.asp': {
      if (only(p.endsWith('profile.asp') ? 'GET' : 'POST', 'POST')) return;
      const c = capitan();
      if (!c || !e || !c.equipos.includes(eid)) return send(res, 401, { message: 'Sin permiso de capit\u00e1n', code: 10 });
      const hasJ = q.jugador_id !== undefined && q.jugador_id !== '' && q.jugador_id !== '0';
      const j = hasJ ? jugador(int(q.jugador_id), eid) : null;
      if (hasJ && !j) return send(res, 404, { message: 'Jugador no encontrado.', code: 2 });
      if (p.endsWith('task.asp')) {
        const r = j && tarea(j, form(text, true));
        return r ? send(res, 200, r) : send(res, 400, { message: 'Acci\u00f3n no v\u00e1lida.', code: 1 });
      }
      if (p.endsWith('upload.asp')) {
        const parts = multipart(body, req.headers['content-type']), f = parts.file;
        if (!j) return send(res, 400, { message: 'Falta el jugador.', code: 1 });
        if (!f || !f.data.length || (parts.fileUploadType && parts.fileUploadType.data.toString() !== '1'))
          return send(res, 200, { code: 1, message: 'No se recibi\u00f3 la imagen.' });
        const type = f.data[0] === 0x89 ? 'image/png' : f.data[0] === 0xff ? 'image/jpeg' : (f.type && f.type !== 'image/*' ? f.type : 'image/jpeg');
        S.fotos[j.id] = { data: Buffer.from(f.data), type, filename: f.filename };
        j.foto = 1;
        return send(res, 200, { code: 0, message: 'Imagen actualizada.' });
      }
      if (M === 'GET') return send(res, 200, profileJson(eid, j));
      const b = form(text, false);
      if (b.delete === '1') {
        if (!j) return send(res, 200, { message: 'Falta el jugador.', code: 1 });
        j.deleted = true; delete S.fotos[j.id];
        return send(res, 200, { message: 'Jugador eliminado.', code: 0 });
      }
      const err = guardaJugador(eid, j, b);
      if (err) return send(res, 400, { message: err, code: 1 });
      const id = j ? j.id : D.jugadores[D.jugadores.length - 1].id;
      return send(res, 200, { message: j ? 'Cambios guardados.' : 'Jugador agregado, pendiente de autorizaci\u00f3n.', code: 0, jugador_id: id });
    }
    case '/stub/state':
      return send(res, 200, { push: S.push, log: S.log, mensajes: S.mensajes, jugadores: D.jugadores, claro: S.claro });
    case '/stub/liga': {
      const l = D.ligas.find(x => x.tkn === q.tkn);
      if (only('POST')) return;
      if (!l) return send(res, 404, { message: 'Liga no encontrada' });
      l.Estatus = int(q.estatus) ? 1 : 0;
      return send(res, 200, { tkn: l.tkn, Estatus: l.Estatus });
    }
    case '/stub/reset':
      if (only('POST')) return;
      reset();
      return send(res, 200, { ok: 1 });
  }
  send(res, 404, { message: 'No encontrado' });
}

function onRequest(req, res) {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    try { handle(req, res, Buffer.concat(chunks)); } catch (err) { console.error(err); send(res, 500, { message: 'Error del servidor' }); }
  });
}

const host = '127.0.0.1', pfx = path.join(__dirname, '..', '..', 'target', 'stub-keys.p12');
const httpPort = 80, httpsPort = 443;
let waiting = 2;
const up = what => () => { console.log('stub server: ' + what); if (!--waiting) console.log('stub server ready'); };
http.createServer(onRequest).listen(httpPort, host, up('http on ' + host + ':' + httpPort));
https.createServer({ pfx: fs.readFileSync(pfx), passphrase: 'changeit' }, onRequest).listen(httpsPort, host, up('https on ' + host + ':' + httpsPort));
