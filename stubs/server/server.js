// Local stand-in for the app's hosted backend: a Parse Server (PostgreSQL) at /parse,
// with mail and push stand-ins that write JSON lines to run/mail.log and run/push.log,
// plus a reverse-geocoding stand-in at /maps/api/geocode/json (nearest place in places.txt).
const fs = require('fs');
const path = require('path');
process.chdir(__dirname); // the files adapter works relative to the current directory
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(__dirname, 'run', 'logs'); // read when parse-server loads
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = Number(process.env.PORT || 1337);
const PGPORT = Number(process.env.PGPORT || 55432);
const APP_ID = 'pockupation';
const CLIENT_KEY = 'pockupation-client-key';
const MASTER_KEY = 'pockupation-master-key';
const SERVER_URL = `http://localhost:${PORT}/parse`;
const RUN = path.join(__dirname, 'run');
fs.mkdirSync(path.join(RUN, 'files'), { recursive: true });

const appendLine = (file, obj) => fs.appendFileSync(path.join(RUN, file), JSON.stringify(obj) + '\n');
const readLines = file => fs.readFileSync(path.join(__dirname, file), 'utf8')
  .split('\n').map(s => s.trim()).filter(s => s && !s.startsWith('#'));

// Stands in for a mail provider.
const emailAdapter = {
  sendPasswordResetEmail: ({ link, user }) => appendLine('mail.log', { to: user.get('email'), link }),
  sendVerificationEmail: ({ link, user }) => appendLine('mail.log', { to: user.get('email'), link }),
  sendMail: ({ to, text }) => appendLine('mail.log', { to, link: text }),
};

// Stands in for the push provider: logs each push with the installations it would reach.
const pushAdapter = {
  getValidPushTypes: () => ['android', 'ios'],
  send(body, installations) {
    const where = body.where || {};
    let channels = body.channels || where.channels;
    if (channels && channels.$in) channels = channels.$in;
    appendLine('push.log', {
      channels: channels || null,
      alert: body.data && body.data.alert,
      installations: installations.map(i => i.objectId),
    });
    return Promise.resolve(installations.map(i => ({
      device: { deviceToken: i.deviceToken, deviceType: i.deviceType }, transmitted: true,
    })));
  },
};

const api = new ParseServer({
  appId: APP_ID,
  clientKey: CLIENT_KEY,
  masterKey: MASTER_KEY,
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  appName: 'Pockupation',
  databaseURI: `postgres://pockupation:pockupation@127.0.0.1:${PGPORT}/pockupation`,
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  protectedFields: { _User: { '*': ['email'], authenticated: [] } },
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: '../run/files' /* = ./run/files */ }),
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  emailAdapter,
  push: { adapter: pushAdapter },
  cloud: Parse => {
    // A test device never registers with a push provider: give it a unique placeholder token.
    Parse.Cloud.beforeSave('_Installation', req => {
      const inst = req.object;
      if (!inst.get('deviceToken')) {
        inst.set('deviceToken', 'placeholder-' + (inst.get('installationId') || Date.now() + '-' + Math.random()));
      }
    });
  },
});

const places = readLines('places.txt').map(line => {
  const [name, lat, lng] = line.split('|');
  return { name, lat: Number(lat), lng: Number(lng) };
});
const rad = d => d * Math.PI / 180;
function distance(lat1, lng1, lat2, lng2) {
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2
    + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lng2 - lng1) / 2) ** 2;
  return Math.asin(Math.min(1, Math.sqrt(a)));
}

async function seedCategories() {
  const headers = { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' };
  // Not a count: PostgreSQL's count of a whole class is an estimate, 0 on a new table.
  const answer = await (await fetch(`${SERVER_URL}/classes/PCCategory?limit=1`, { headers })).json();
  if (!Array.isArray(answer.results)) throw new Error('query answered ' + JSON.stringify(answer));
  if (answer.results.length > 0) return console.log('categories ready');
  const requests = readLines('categories.txt').map(categoryName => (
    { method: 'POST', path: '/parse/classes/PCCategory', body: { categoryName } }));
  const out = await fetch(`${SERVER_URL}/batch`, { method: 'POST', headers, body: JSON.stringify({ requests }) });
  if (!out.ok) throw new Error('batch answered ' + out.status);
  console.log('categories ready (seeded %d)', requests.length);
}

async function main() {
  await api.start();
  const app = express();
  // The old Android SDK sends client pushes without the master key (a hosted setting allowed it).
  app.post('/parse/push', (req, res, next) => {
    req.headers['x-parse-master-key'] = MASTER_KEY;
    next();
  });
  app.use('/parse', api.app);
  app.get('/maps/api/geocode/json', (req, res) => {
    const parts = String(req.query.latlng || '').split(',');
    const [lat, lng] = parts.map(s => (s.trim() === '' ? NaN : Number(s)));
    if (parts.length !== 2 || !Number.isFinite(lat) || !Number.isFinite(lng)) {
      return res.json({ status: 'INVALID_REQUEST', results: [] });
    }
    const best = places.reduce((a, b) => (distance(lat, lng, a.lat, a.lng) <= distance(lat, lng, b.lat, b.lng) ? a : b));
    res.json({ status: 'OK', results: [{ formatted_address: best.name }] });
  });
  app.listen(PORT, '127.0.0.1', () => {
    console.log(`listening on http://localhost:${PORT}`);
    const seed = () => seedCategories().catch(e => {
      console.error('seeding failed, trying again:', e.message);
      setTimeout(seed, 500);
    });
    seed();
  });
}

main().catch(e => {
  console.error(e);
  process.exit(1);
});
