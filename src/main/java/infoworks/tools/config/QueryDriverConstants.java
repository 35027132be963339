/*
 * Groups the query status values; the constants are lowercase, so name() yields running, success
 * or failed.
 */
package infoworks.tools.config;

public class QueryDriverConstants {

    public enum QueryDataStatus {
        running, success, failed
    }
}
