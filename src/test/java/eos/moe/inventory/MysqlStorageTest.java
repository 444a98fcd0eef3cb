/*
 * Runs the storage checks against a MySQL-compatible server at localhost:3306, with the plugin
 * configured for it before start. Reads are asynchronous, so opening prints nothing at first and
 * tests tick or poll until the output or row appears. Rows are read back with plain JDBC under the
 * same credentials. Each test drops the shili table first and then starts the server with Steve
 * joined.
 */
package eos.moe.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eos.moe.inventory.database.MYSQL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The MySQL storage on the MariaDB that .ci/mariadb starts: opening, storing on close, join and stop through it. */
class MysqlStorageTest {
    static final String URL = "jdbc:mysql://localhost:3306/inventory?useSSL=false";
    /**
     * The offline-mode UUID, which is the key of Steve's row.
     */
    static final String UUID_OF_STEVE = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
    @TempDir
    File root;
    ServerRun run;

    @BeforeEach
    void start() throws Exception {
        // Dropping the table first keeps rows from earlier tests out.
        sql("DROP TABLE IF EXISTS inventory_shili");
        ServerRun.write(new File(ServerRun.dataFolder(root), "config.yml"), "MySQL:\n  Enable: true\n  Host: localhost:3306\n"
                + "  Database: inventory\n  User: dragoninventory\n  Password: dragoninventory\n");
        run = new ServerRun(root);
        // The config must have selected the MySQL backend, not the YAML files.
        assertTrue(DragonInventory.getInstance().getDataManager().getDB() instanceof MYSQL);
        run.type("join Steve");
        // Loading at join finishes off the main thread; the skin refresh marks its end.
        run.tickUntil("skins of Steve");
    }

    @AfterEach
    void stop() {
        run.close();
    }

    static void sql(String statement, String... values) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "dragoninventory", "dragoninventory");
             PreparedStatement stmt = connection.prepareStatement(statement)) {
            // Binds every value as a string, with parameter indexes starting at 1.
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            stmt.execute();
        }
    }

    static String row() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "dragoninventory", "dragoninventory");
             PreparedStatement stmt = connection.prepareStatement("SELECT name, data FROM inventory_shili WHERE uuid = ?")) {
            stmt.setString(1, UUID_OF_STEVE);
            ResultSet result = stmt.executeQuery();
            // Gives "name data" for Steve's row, or null if there is none.
            return result.next() ? result.getString("name") + " " + result.getString("data") : null;
        }
    }

    static String waitForRow(boolean present) throws Exception {
        // Polls up to 100 times, 100 ms apart, until the row's presence matches. It returns the
        // last read even on timeout, so the caller's assertion reports the failure.
        for (int i = 0; i < 100 && (row() != null) != present; i++) {
            Thread.sleep(100);
        }
        return row();
    }

    void placeSword() throws Exception {
        // Nothing prints at once, because the data is read off the main thread.
        assertTrue(run.type("Steve: dragoninventory shili").isEmpty(), "read off the main thread");
        assertTrue(run.tickUntil("opens 'shili'").contains("[Steve] opens 'shili'"));
        run.type("click Steve 0 PLACE_ALL DIAMOND_SWORD|Damage: 5");
    }

    @Test
    void closingWritesOneRowOfBase64YamlThatOpensAgainAndEmptyingDeletesIt() throws Exception {
        placeSword();
        run.type("close Steve");
        // Base64 contains no spaces, so the split on a space yields exactly the name and the data.
        String[] row = waitForRow(true).split(" ");
        assertEquals("Steve", row[0]);
        // The data is the Base64 of the YAML text of the inventory's items.
        assertTrue(new String(Base64.getDecoder().decode(row[1]), StandardCharsets.UTF_8).contains("type: DIAMOND_SWORD"));
        run.type("Steve: dragoninventory shili");
        assertTrue(run.tickUntil("opens 'shili'").contains("0=DIAMOND_SWORD|Damage: 5"));
        run.type("click Steve 0 PICKUP_ALL", "close Steve");
        // Emptying every slot and closing deletes the row.
        assertNull(waitForRow(false));
    }

    @Test
    void joinAfterARestartLoadsTheStoredItems() throws Exception {
        placeSword();
        run.stop();
        run = new ServerRun(root);
        run.type("join Steve");
        assertTrue(run.tickUntil("skins of Steve").contains("[DragonArmourers] skins of Steve"));
        assertEquals(Collections.singleton("shili.weapon"),
                DragonInventory.getInstance().getDataManager().getPlayerAttributeItems(Bukkit.getPlayer("Steve")).keySet());
    }

    @Test
    void stopWritesTheOpenInventoryBeforeThePoolCloses() throws Exception {
        placeSword();
        run.stop();
        // The row is read at once, with no polling, so stop itself must have written it.
        assertTrue(row().startsWith("Steve "));
    }

    @Test
    void dataThatIsNotBase64CannotBeRead() throws Exception {
        // The row is inserted after start with data that Base64 decoding rejects.
        sql("INSERT INTO inventory_shili (name, uuid, data) VALUES (?, ?, ?)", "Steve", UUID_OF_STEVE, "#not base64#");
        run.type("Steve: dragoninventory shili");
        // The read fails and the player is sent an error instead of an inventory.
        assertTrue(run.tickUntil("无法从数据库读取数据").contains("[Steve] §c[错误] §6无法从数据库读取数据"));
    }
}
