/*
 * Executes one QueryRequest over a Hive JDBC connection opened with the query id as job id. A
 * select collects the first column of each row as strings, an update returns the affected row
 * count as a single string, and any other query is rejected. The statement and connection are
 * closed after every run, whether it succeeded or threw.
 */
import infoworks.tools.hive.HiveUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryTask {

    private final static Logger LOGGER = LoggerFactory.getLogger(QueryTask.class);

    private QueryRequest request;

    public QueryTask(QueryRequest request) {
        this.request = request;
    }

    public Connection getConnection(String jobId) throws SQLException{

        try {
            return HiveUtils.getConnection(jobId, "");
        } catch (IOException e) {
            // Only IOException is wrapped, so the method declares just SQLException.
            throw new UncheckedIOException(e);
        }
    }

    public List<String> execute() throws Exception {
        List<String> result;
        PreparedStatement statement = null;
        // Opened outside the try, so a failure here skips the finally block and leaves nothing to
        // close.
        Connection conn = getConnection(request.getQueryId());
        try {
            String requestQuery = request.getQuery();
            result = new ArrayList<>();

            // The first word of the query decides how it is run
            String queryType = requestQuery.split(" ", 2)[0].toLowerCase();
            switch (queryType) {
                case "select":
                    statement = conn.prepareStatement(requestQuery,
                            ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    LOGGER.info("running hive query: "+ requestQuery);
                    ResultSet rs = statement.executeQuery();
                    int count = 0;
                    while (rs.next()) {
                        result.add(rs.getString(1));
                        count++;
                        // The limit is inclusive. With maxRows 2, rows one and two pass, but the
                        // third makes count 3, which throws and discards the collected rows.
                        if (count > request.getMaxRows()) {
                            throw new Exception("More rows fetched than expected");
                        }
                    }
                    break;

                case "update":
                    statement = conn.prepareStatement(requestQuery);
                    LOGGER.info("running hive query: "+ requestQuery);
                    int numRows = statement.executeUpdate();
                    result.add(String.valueOf(numRows));
                    break;

                default:
                    throw new Exception("Unsupported query type : " + queryType);
            }
        } catch (SQLException ex) {
            LOGGER.error("SQl exception with query : " + request.getQuery());
            throw ex;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return result;
    }
}
