package infoworks.tools.mongoLogger;

public class MongoDbLogger {

    private static boolean allowConfigure = true;

    // Whether the Mongo logger may configure the logging setup itself.
    public static void setAllowConfigure(boolean allow) {
        allowConfigure = allow;
    }
}
