CREATE TABLE IF NOT EXISTS users (
  login VARCHAR(255) PRIMARY KEY,
  admin VARCHAR(1),
  codecontributeur DOUBLE PRECISION
);

CREATE TABLE IF NOT EXISTS mat_types_equipements (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_equipements_materiels (
  idequipement INTEGER NOT NULL, typemateriel VARCHAR(50) NOT NULL, idmateriel INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS mat_types_centrales (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_centrales (
  idcentrale SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_centrales_situations (
  id SERIAL PRIMARY KEY, idcentrale INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_equipements (
  idequipement SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_equipements_situations (
  id SERIAL PRIMARY KEY, idequipement INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_equipements_photos (
  id SERIAL PRIMARY KEY, idequipement INTEGER NOT NULL, emplacement VARCHAR(255), commentaire TEXT
);

CREATE TABLE IF NOT EXISTS contacts (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), telephone VARCHAR(50), email VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS cms_reponses (
  idcms INTEGER NOT NULL, idenquete INTEGER NOT NULL, idcontact INTEGER NOT NULL, reponse JSONB, datemaj TIMESTAMP,
  PRIMARY KEY (idcms, idenquete, idcontact)
);
