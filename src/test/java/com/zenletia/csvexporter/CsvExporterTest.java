/*
 * Checks the RIB CSV export against a live MariaDB table: each test clears the rib table, seeds
 * rows with raw SQL, runs the exporter, then compares the written file exactly and reads back the
 * EXPORTED flags to see which rows were marked.
 */
package com.zenletia.csvexporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

// Tests contre le vrai MariaDB (schéma : src/main/resources/schema.sql), dossier courant : target/
public class CsvExporterTest {

    private static final File OUTPUT_CSV = new File("C:/Users/Administrator/Desktop/guide_d'installation_MyBs");
    /**
     * Every column name is wrapped in double quotes, and the line ends with a bare newline.
     */
    private static final String HEADER = "\"NumRIB\",\"AncienRIB\",\"NouveauRIB\",\"PERSO_ID\",\"EXPORTED\",\"DateCreation\"\n";

    private Connection conn;

    @Before
    public void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/mybs", "root", "");
        // Emptied before each test so rows from an earlier test cannot leak into the file or the
        // flag string.
        conn.createStatement().execute("DELETE FROM rib");
        OUTPUT_CSV.getParentFile().mkdirs();
        // Removing any old output stops a previous run's file from satisfying the assertions.
        OUTPUT_CSV.delete();
    }

    @After
    public void tearDown() throws Exception {
        conn.close();
    }

    private void insert(String rows) throws Exception {
        // Rows are spliced in as raw SQL, so each tuple must give all six columns in table order.
        conn.createStatement().execute("INSERT INTO rib VALUES " + rows);
    }

    private String exportedFlags() throws Exception {
        // Yields each NumRIB joined to its flag, comma-separated in key order, e.g. "1Y,2Y,3Y"; an
        // empty table gives null.
        ResultSet rs = conn.createStatement().executeQuery("SELECT GROUP_CONCAT(NumRIB, EXPORTED ORDER BY NumRIB) FROM rib");
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void exportsPendingRowsAndMarksThemExported() throws Exception {
        insert("(1, 'FR76 1', 'FR76, \"2\"', 'P1', 'N', '2026-01-02 03:04:05'), (2, 'A', 'B', 'P2', 'N', NULL), (3, 'X', 'Y', 'P3', 'Y', NULL)");
        new CsvExporter().exportRib();
        // Row 3 is already Y, so it is skipped; embedded quotes are doubled, the comma stays
        // inside quotes, exported rows still show N, and the null date becomes an empty unquoted
        // field.
        assertEquals(HEADER
                + "\"1\",\"FR76 1\",\"FR76, \"\"2\"\"\",\"P1\",\"N\",\"2026-01-02 03:04:05\"\n"
                + "\"2\",\"A\",\"B\",\"P2\",\"N\",\n", Files.readString(OUTPUT_CSV.toPath()));
        assertEquals("1Y,2Y,3Y", exportedFlags());
    }

    @Test
    public void writesHeaderAloneWhenNothingPending() throws Exception {
        insert("(3, 'X', 'Y', 'P3', 'Y', NULL)");
        new CsvExporter().exportRib();
        assertEquals(HEADER, Files.readString(OUTPUT_CSV.toPath()));
        assertEquals("3Y", exportedFlags());
    }

    @Test
    public void missingFolderRollsBack() throws Exception {
        insert("(1, 'A', 'B', 'P1', 'N', NULL)");
        // With the folder gone the write fails, and row 1 must still read N, so the flag update
        // must not survive the failure.
        OUTPUT_CSV.getParentFile().delete();
        assertThrows(FileNotFoundException.class, () -> new CsvExporter().exportRib());
        assertEquals("1N", exportedFlags());
    }
}
