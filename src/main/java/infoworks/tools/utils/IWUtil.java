/*
 * Supplies the current time and string settings read once from the query-driver.properties
 * classpath resource, with JVM system properties taking precedence over file values.
 */
package infoworks.tools.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public class IWUtil {

    private static Properties settings;

    public static Date getLocalTimeStamp() {
        return new Date();
    }

    // Reads a setting from query-driver.properties; a JVM system property of the same name wins.
    public static synchronized String getSetting(String name) throws IOException {
        // The file is loaded on the first call only and then cached for the life of the class.
        if (settings == null) {
            Properties properties = new Properties();
            try (InputStream in = IWUtil.class.getResourceAsStream("/query-driver.properties")) {
                properties.load(in);
            }
            settings = properties;
        }
        // Returns null when neither the system properties nor the file define the name.
        return System.getProperty(name, settings.getProperty(name));
    }
}
