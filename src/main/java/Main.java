/*
 * Runs one stored query from the command line. The arguments give a query id and a row limit, the
 * query text is read from the "queries" document with that id, and QueryTask executes it. The
 * document's status goes to running, then either to success with the rows and a completion
 * timestamp, or to failed with the error message.
 */
import com.google.common.base.Throwables;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import infoworks.tools.config.QueryDriverConstants;
import infoworks.tools.mongoLogger.MongoDbLogger;
import infoworks.tools.mongodb.store;
import infoworks.tools.utils.IWUtil;

import java.util.List;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  Main {

    private final static Logger LOGGER = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) throws Exception{
        try {
            MongoDbLogger.setAllowConfigure(false);
            // Expects exactly the query id and the row limit. This check and the parsing below
            // fail in the outer block, so those errors are logged and rethrown.
            if (args.length != 2) {
                throw new Exception("Incorrect number of arguments");
            }
            String query_id = args[0];
            Integer max_rows = Integer.valueOf(args[1]);
            String COLLECTION = "queries";
            LOGGER.info("Query Driver begins execution.");
            LOGGER.info("query_id: "  + query_id);
            LOGGER.info("max_rows: " + max_rows);

            BasicDBObject dbObject = new BasicDBObject();
            // The id must be a valid ObjectId hex string, otherwise the constructor throws before
            // any lookup.
            dbObject.put("_id", new ObjectId(query_id));
            DBObject res = store.findOneWithoutSqlValidation(COLLECTION, dbObject);
            LOGGER.info("query_id found in database");
            try {
                // If the lookup returned null, this throws and the inner catch handles it as a
                // failed query.
                String query = (String) res.get("query");
                LOGGER.info("query: " + query);
                // QueryRequest rejects an empty query or a limit below 1, so such a document goes
                // straight to failed without ever being marked running.
                QueryRequest request = new QueryRequest(query_id, query, max_rows);
                QueryTask task = new QueryTask(request);
                LOGGER.info("QueryRequest created. QueryTask initialized");

                BasicDBObject queryObject = new BasicDBObject();
                queryObject.put("status", QueryDriverConstants.QueryDataStatus.running.toString());
                store.set(COLLECTION, queryObject, query_id);
                LOGGER.info("query status updated to running");

                List<String> result = task.execute();
                LOGGER.info("query execution finished");

                BasicDBObject resultObject = new BasicDBObject();
                resultObject.put("status", QueryDriverConstants.QueryDataStatus.success.toString());
                resultObject.put("data", result);
                resultObject.put("completedAt", IWUtil.getLocalTimeStamp());
                store.set(COLLECTION, resultObject, query_id);
                LOGGER.info("result saved in database and status updated to success");

            } catch (Exception e) {

                // Errors from here on are stored on the document and not rethrown, so the process
                // still exits normally.
                LOGGER.error("Exception : Problem with executing query : " + e.getMessage());
                LOGGER.error("Exception stacktrace : " + Throwables.getStackTraceAsString(e));


                BasicDBObject queryObject = new BasicDBObject();
                queryObject.put("status", QueryDriverConstants.QueryDataStatus.failed.toString());
                queryObject.put("error", e.getMessage());
                store.set(COLLECTION, queryObject, new ObjectId(query_id));
            }

        } catch (Exception e) {
            LOGGER.error("Exception : Problem trying to fetch query : " + e.getMessage());
            LOGGER.error("Exception stacktrace : " + Throwables.getStackTraceAsString(e));
            throw e;
        }
    }
}
