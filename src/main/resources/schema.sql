-- Base et table lues par CsvExporter : mariadb -u root < src/main/resources/schema.sql
CREATE DATABASE IF NOT EXISTS mybs;
USE mybs;

CREATE TABLE IF NOT EXISTS rib (
    NumRIB INT AUTO_INCREMENT PRIMARY KEY,
    AncienRIB VARCHAR(64),
    NouveauRIB VARCHAR(64),
    PERSO_ID VARCHAR(32),
    EXPORTED CHAR(1) NOT NULL DEFAULT 'N',
    DateCration DATETIME DEFAULT CURRENT_TIMESTAMP
);
