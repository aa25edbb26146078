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

-- Excel import jobs: job logs, the materiel referential (MAT_TYPES), various materiel, subscriptions,
-- and the referentials, piezometers, station links and events that the import writes
CREATE TABLE IF NOT EXISTS job_logs (
  id SERIAL PRIMARY KEY, idjob BIGINT NOT NULL, etat VARCHAR(50), message TEXT, valeur TEXT, fichier TEXT, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS job_fichiers (
  id SERIAL PRIMARY KEY, idjob BIGINT NOT NULL, fichier TEXT, datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_types (
  code VARCHAR(255) NOT NULL, id INTEGER NOT NULL, libelle VARCHAR(255), PRIMARY KEY (code, id)
);

INSERT INTO mat_types (code, id, libelle) VALUES ('MAT_SITUATIONS.CODEETAT', 1, 'Sur site'),
  ('MAT_SITUATIONS.CODEETAT', 2, 'En stock'), ('MAT_SITUATIONS.CODEETAT', 3, 'En maintenance'),
  ('MAT_SITUATIONS.CODEETAT', 4, 'Réformé') ON CONFLICT DO NOTHING;

CREATE TABLE IF NOT EXISTS mat_types_modems (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), fournisseur INTEGER
);

CREATE TABLE IF NOT EXISTS mat_types_materiels_divers (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), donnees JSONB, datefermeture TIMESTAMP, loginmaj VARCHAR(255), datemaj TIMESTAMP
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

CREATE TABLE IF NOT EXISTS mat_abonnements (
  id SERIAL PRIMARY KEY, numligne VARCHAR(255), datefermeture TIMESTAMP, idjob INTEGER, gestionnaire INTEGER, donnees JSONB,
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS mat_abonnements_situations (
  id SERIAL PRIMARY KEY, idabonnement INTEGER NOT NULL, codesite INTEGER, typesite INTEGER, etat INTEGER, datedebut TIMESTAMP,
  datefin TIMESTAMP, codeevenement INTEGER, idjob INTEGER, gestionnaire INTEGER, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS intervenants (
  id SERIAL PRIMARY KEY, nom VARCHAR(255), email VARCHAR(255), telephone VARCHAR(50), idjob BIGINT, donnees JSONB,
  loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS communes (
  code VARCHAR(10) PRIMARY KEY, nom VARCHAR(255), codepostal VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS codes_sandre (
  champ VARCHAR(255) NOT NULL, code INTEGER NOT NULL, libelle VARCHAR(255), idjob BIGINT, donnees JSONB, loginmaj VARCHAR(255),
  datemaj TIMESTAMP, PRIMARY KEY (champ, code)
);

CREATE TABLE IF NOT EXISTS reseaux (
  code SERIAL PRIMARY KEY, codesandre VARCHAR(255), idjob BIGINT, donnees JSONB, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS piezometres (
  id SERIAL PRIMARY KEY, code VARCHAR(255) NOT NULL, designation VARCHAR(255), nom VARCHAR(255), nature VARCHAR(255),
  commune VARCHAR(255), idcontact INTEGER, localisation TEXT, adresse TEXT, idjob INTEGER, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS piezometres_accessibilites (
  idpiezo INTEGER NOT NULL, ordre INTEGER NOT NULL, description TEXT, codecondition INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP,
  idcontact INTEGER, PRIMARY KEY (idpiezo, ordre)
);

CREATE TABLE IF NOT EXISTS piezometres_evenements (
  id SERIAL PRIMARY KEY, idpiezo INTEGER NOT NULL, typeevenement VARCHAR(50), dateevenement TIMESTAMP, commentaire TEXT, idjob BIGINT,
  donnees JSONB, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS evenements_solutions (
  codesolution INTEGER PRIMARY KEY, regle VARCHAR(255), libelle VARCHAR(255)
);

INSERT INTO evenements_solutions (codesolution, regle, libelle) VALUES (3, 'TENSION_PILES_CAPTEUR', 'Tension des piles du capteur'),
  (4, 'MESURE_TENSION_TELETRANSMISSION', 'Mesure de la tension de télétransmission'),
  (5, 'REMPLACEMENT_PILES_TELETRANSMISSION', 'Remplacement des piles de télétransmission'),
  (6, 'REMPLACEMENT_PILES_CAPTEUR', 'Remplacement des piles du capteur') ON CONFLICT DO NOTHING;

CREATE TABLE IF NOT EXISTS evenements_actions (
  id SERIAL PRIMARY KEY, idstation INTEGER NOT NULL, idevenement INTEGER, codeaction INTEGER, codesolution INTEGER,
  valeur DOUBLE PRECISION, commentaire TEXT, idjob BIGINT, loginmaj VARCHAR(255), datemaj TIMESTAMP
);

CREATE TABLE IF NOT EXISTS stations_reseaux (
  typestation VARCHAR(50) NOT NULL, idstation INTEGER NOT NULL, idreseau INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP
);

CREATE TABLE IF NOT EXISTS stations_intervenants (
  typestation VARCHAR(50) NOT NULL, idstation INTEGER NOT NULL, idintervenant INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP,
  commentaire TEXT, typeintervenant DOUBLE PRECISION, reference VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS stations_refs_temp (
  typestation VARCHAR(50) NOT NULL, idstation INTEGER NOT NULL, reference VARCHAR(255), datedebut TIMESTAMP, datefin TIMESTAMP
);

CREATE TABLE IF NOT EXISTS stations_ouvrages (
  idstation INTEGER PRIMARY KEY, profondeur DOUBLE PRECISION, datemaj TIMESTAMP
);
