/*
 * Opens a JDBC connection to the hive.url setting with the database name appended directly,
 * logging in with the hive.user and hive.password settings.
 */
package infoworks.tools.hive;

import infoworks.tools.utils.IWUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class HiveUtils {

    public static Connection getConnection(String jobId, String dbName) throws IOException, SQLException {
        return DriverManager.getConnection(IWUtil.getSetting("hive.url") + dbName,
                IWUtil.getSetting("hive.user"), IWUtil.getSetting("hive.password"));
    }
}
