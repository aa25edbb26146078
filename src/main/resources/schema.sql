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

CREATE TABLE IF NOT EXISTS mat_types_alimentations (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_alimentations (
  idalimentation SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_batteries_situations (
  id SERIAL PRIMARY KEY, idbatterie INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_types_sims (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_sims (
  idsim SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_sim_situations (
  id SERIAL PRIMARY KEY, idsim INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_sims_abonnements (
  id SERIAL PRIMARY KEY, idsim INTEGER NOT NULL, idabonnement INTEGER NOT NULL, datedebut TIMESTAMP, datefin TIMESTAMP,
  commentaire TEXT, idjob INTEGER, datemaj TIMESTAMP, loginmaj VARCHAR(255), gestionnaire INTEGER
);

CREATE TABLE IF NOT EXISTS mat_centrales_voie_types (
  id SERIAL PRIMARY KEY, typecentrale INTEGER, voie VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mat_centrales_voies (
  idcentrale INTEGER NOT NULL, idvoie INTEGER NOT NULL, nom VARCHAR(255), idjob BIGINT, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP, PRIMARY KEY (idcentrale, idvoie)
);

CREATE TABLE IF NOT EXISTS mat_centrales_range (
  id SERIAL PRIMARY KEY, idcentrale INTEGER NOT NULL, heuredebut VARCHAR(5), heurefin VARCHAR(5), modetransmission INTEGER
);

CREATE TABLE IF NOT EXISTS mat_types_capteurs (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_capteurs (
  idcapteur SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_capteurs_situations (
  id SERIAL PRIMARY KEY, idcapteur INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_types_telecoms (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_telecoms (
  idtelecom SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_telecom_situations (
  id SERIAL PRIMARY KEY, idtelecom INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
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

CREATE TABLE IF NOT EXISTS stations_suivies (
  login VARCHAR(255) NOT NULL, typesite INTEGER NOT NULL, codesite INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS mat_materiels_divers (
  idmaterieldivers SERIAL PRIMARY KEY, numserie VARCHAR(255), reference VARCHAR(255), idtype INTEGER, gestionnaire INTEGER,
  idjob INTEGER, donnees JSONB, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_materiels_divers_situations (
  id SERIAL PRIMARY KEY, idmaterieldivers INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);
