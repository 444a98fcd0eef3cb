/*
 * Stores each player's per-inventory YAML in MySQL through a Hikari connection pool. Each
 * inventory gets its own table, named inventory_ plus the lowercased inventory name, with one row
 * per player UUID. The YAML text is saved as Base64 of its UTF-8 bytes and decoded the same way on
 * read. Reads run on an async task and hand the result back on the main thread; writes and deletes
 * run async unless plugin.PluginClose is set. Each operation first ensures its table exists, then
 * borrows a connection and closes it afterwards.
 */
package eos.moe.inventory.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import eos.moe.inventory.DragonInventory;
import eos.moe.inventory.util.base64.BASE64Decoder;
import eos.moe.inventory.util.base64.BASE64Encoder;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MYSQL implements IDataBase {
    private final HikariDataSource ds;
    private DragonInventory plugin;
    // the first ? in each statement is replaced with the table name before preparing
    private static final String SQL_GET = "SELECT data FROM ? WHERE uuid = ?";
    private static final String SQL_UPDATE = "REPLACE INTO ? (name, uuid, data) VALUES (?, ?, ?)";
    private static final String SQL_DELETE = "DELETE FROM ? WHERE uuid = ?";
    /**
     * uuid is UNIQUE, which lets the REPLACE INTO in SQL_UPDATE overwrite a player's existing row
     * instead of adding a second one.
     */
    private static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS ? (" +
            "    id INT UNSIGNED NOT NULL AUTO_INCREMENT,"
            + "    name CHAR(36) NOT NULL,"
            + "    uuid CHAR(36) UNIQUE NOT NULL,"
            + "    data BLOB NOT NULL,"
            + "    PRIMARY KEY(id)"
            + ") ENGINE = InnoDB DEFAULT CHARSET=utf8";

    public MYSQL(DragonInventory plugin) {
        this.plugin = plugin;
        HikariConfig poolConfig = new HikariConfig();
        // Each MySQL.Properties entry is appended after an ampersand; for example useSSL=false
        // gives ...?allowMultiQueries=true&autoReconnect=true&useSSL=false.
        List<String> list = plugin.getConfig().getStringList("MySQL.Properties");
        StringBuilder str = new StringBuilder();
        for (String s : list) {
            str.append("&").append(s);
        }
        poolConfig.setJdbcUrl("jdbc:mysql://" + plugin.getConfig().getString("MySQL.Host", "localhost:3306") + "/"
                + plugin.getConfig().getString("MySQL.Database", "inventory") + "?allowMultiQueries=true&autoReconnect=true" + str);
        poolConfig.setUsername(plugin.getConfig().getString("MySQL.User", "root"));
        poolConfig.setPassword(plugin.getConfig().getString("MySQL.Password", "root"));
        // The pool keeps at least one idle connection and grows to MySQL.MaxConnections, 2 by
        // default.
        poolConfig.setMinimumIdle(1);
        poolConfig.setMaximumPoolSize(plugin.getConfig().getInt("MySQL.MaxConnections", 2));
        poolConfig.setPoolName("DragonInventory-Connection-Pool");
        poolConfig.addDataSourceProperty("cachePrepStmts", "true");
        ds = new HikariDataSource(poolConfig);
    }

    @Override
    public void createFolder(String inventory) {
        Connection conn = null;
        try {
            conn = ds.getConnection();
            // Uses CREATE TABLE IF NOT EXISTS, so calling this on an existing table changes
            // nothing; any failure is printed and swallowed.
            String sql = SQL_CREATE.replaceFirst("\\?", "inventory_" + inventory.toLowerCase());
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the connection goes back to the pool whether or not the
        // statement failed.
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) { }
    }

    @Override
    public void getData(Player player, String inventory, Callback<YamlConfiguration> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Connection conn = null;
            try {
                // createFolder borrows and closes its own connection before this task takes one.
                createFolder(inventory);

                conn = ds.getConnection();
                PreparedStatement pre = conn.prepareStatement(SQL_GET.replaceFirst("\\?", "inventory_" + inventory.toLowerCase()));
                pre.setString(1, player.getUniqueId().toString());
                ResultSet resultSet = pre.executeQuery();
                YamlConfiguration yaml = new YamlConfiguration();
                // With no row for this UUID the callback still receives an empty configuration,
                // not a failure.
                if (resultSet.next()) {
                    String string = resultSet.getString("data");
                    string = new String(new BASE64Decoder().decodeBuffer(string), StandardCharsets.UTF_8);
                    yaml.loadFromString(string);
                }
                // onResult is scheduled back onto the main server thread, while onFail below is
                // called directly on the async thread.
                Bukkit.getScheduler().runTask(plugin, () -> callback.onResult(yaml));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) { }
        });
    }

    @Override
    public void setData(Player player, String inventory, YamlConfiguration yaml) {
        Runnable runnable = () -> {
            Connection conn = null;
            try {
                createFolder(inventory);

                conn = ds.getConnection();
                // Any existing row for this UUID is replaced, so the stored player name always
                // comes from the latest write.
                PreparedStatement pre = conn.prepareStatement(SQL_UPDATE.replaceFirst("\\?", "inventory_" + inventory.toLowerCase()));
                pre.setString(1, player.getName());
                pre.setString(2, player.getUniqueId().toString());
                pre.setString(3, new BASE64Encoder().encode(yaml.saveToString().getBytes(StandardCharsets.UTF_8)));
                pre.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        };
        // When PluginClose is set, the write runs on the calling thread and finishes before
        // setData returns instead of going through the scheduler.
        if (plugin.PluginClose) {
            runnable.run();
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
        }
    }

    @Override
    public void deleteData(Player player, String inventory) {
        Runnable runnable = () -> {
            Connection conn = null;
            try {
                createFolder(inventory);

                conn = ds.getConnection();
                PreparedStatement pre = conn.prepareStatement(SQL_DELETE.replaceFirst("\\?", "inventory_" + inventory.toLowerCase()));
                pre.setString(1, player.getUniqueId().toString());
                pre.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) { }
        };
        // Same threading rule as setData: synchronous while PluginClose is set, async otherwise.
        if (plugin.PluginClose) {
            runnable.run();
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
        }
    }

    @Override
    public void close() {
        // Shuts down the pool, so operations started later fail when they request a connection and
        // only print the error.
        ds.close();
    }
}
