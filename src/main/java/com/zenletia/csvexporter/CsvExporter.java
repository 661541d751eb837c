/*
 * Reads every rib row whose EXPORTED flag is 'N', writes them under a header row to a CSV file,
 * then sets those same rows to 'Y' by NumRIB on one connection with autocommit off. main builds an
 * exporter, runs exportRib and prints either success or the error. exportRib commits only after
 * the file is closed and every update has run; any exception rolls back the flag changes and is
 * rethrown to main.
 */
package com.zenletia.csvexporter;

import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CsvExporter {

    // ==================== CONFIGURATION ====================
    private static final String DB_URL = "jdbc:mysql://localhost:3306/mybs?useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC";
    private static final String DB_USER = "root";
    private static final String DB_PASSWORD = "";  // ← METS TON MOT DE PASSE SI NÉCESSAIRE
    /**
     * FileWriter is opened without the append flag, so each run overwrites this file.
     */
    private static final String OUTPUT_CSV = "C:/Users/Administrator/Desktop/guide_d'installation_MyBs";
    // =======================================================

    public static void main(String[] args) {
        System.out.println("🚀 Démarrage export RIB...");
        System.out.println("======================================");
        
        // Errors are caught here only for printing, because exportRib has already rolled back
        // before rethrowing.
        try {
            CsvExporter exporter = new CsvExporter();
            exporter.exportRib();
            System.out.println("======================================");
            System.out.println("✅ Export terminé avec succès !");
        } catch (Exception e) {
            System.err.println("❌ ERREUR : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void exportRib() throws Exception {
        Connection conn = null;
        
        try {
            // 1. Connexion
            Class.forName("com.mysql.cj.jdbc.Driver");
            conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
            // With autocommit off, the flag updates become visible only at commit, and a failure
            // while writing or updating can still be undone by rollback.
            conn.setAutoCommit(false);
            
            // 2. Sélection des données
            String selectQuery = "SELECT NumRIB, AncienRIB, NouveauRIB, PERSO_ID, EXPORTED, DateCration FROM rib WHERE EXPORTED = 'N'";
            PreparedStatement selectStmt = conn.prepareStatement(selectQuery);
            ResultSet rs = selectStmt.executeQuery();
            
            // 3. Liste des IDs à mettre à jour
            List<Integer> ribIds = new ArrayList<>();
            
            // 4. Création du fichier CSV
            CSVWriter writer = new CSVWriter(new FileWriter(OUTPUT_CSV));
            
            // Écriture des en-têtes
            writer.writeNext(new String[]{"NumRIB", "AncienRIB", "NouveauRIB", "PERSO_ID", "EXPORTED", "DateCreation"});
            
            // 5. Écriture des données
            while (rs.next()) {
                // The key is kept as an int for the later setInt, so rows are flagged only after
                // the whole result set is written.
                Integer id = rs.getInt("NumRIB");
                ribIds.add(id);
                
                writer.writeNext(new String[]{
                    rs.getString("NumRIB"),
                    rs.getString("AncienRIB"),
                    rs.getString("NouveauRIB"),
                    rs.getString("PERSO_ID"),
                    rs.getString("EXPORTED"),
                    rs.getString("DateCration")
                });
            }
            // Closing flushes the CSV before any row is flagged, so rows are marked exported only
            // once the file is complete.
            writer.close();
            
            System.out.println("📁 Fichier créé : " + OUTPUT_CSV);
            System.out.println("📦 Lignes exportées : " + ribIds.size());
            
            // 6. Mise à jour exported
            if (!ribIds.isEmpty()) {
                String updateQuery = "UPDATE rib SET exported = 'Y' WHERE NumRIB = ?";
                PreparedStatement updateStmt = conn.prepareStatement(updateQuery);
                
                // One UPDATE per collected key, e.g. three exported rows give three executions of
                // the same statement.
                for (Integer id : ribIds) {
                    updateStmt.setInt(1, id);
                    updateStmt.executeUpdate();
                }
                updateStmt.close();
                System.out.println("🔄 Mise à jour exported = 'Y' effectuée");
            } else {
                System.out.println("ℹ️ Aucune ligne à exporter.");
            }
            
            // 7. Commit
            conn.commit();
            
            selectStmt.close();
            rs.close();
            
        } catch (Exception e) {
            // conn stays null if the driver load or connection failed, leaving nothing to roll
            // back.
            if (conn != null) {
                conn.rollback();
                System.err.println("⚠️ Transaction annulée !");
            }
            throw e;
        } finally {
            // Runs in every outcome, after commit or after rollback.
            if (conn != null) conn.close();
        }
    }
}
