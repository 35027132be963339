/*
 * Runs Main end to end against an in-memory MongoDB server and an in-memory H2 database. Each test
 * inserts a query document, calls Main.main with its hex id and a row limit, then reads the
 * document back and checks status, data, completedAt or error. Settings reach Main through system
 * properties.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

    private static DBCollection queries;
    private static Connection hive;

    @BeforeClass
    public static void start() throws Exception {
        int port = new MongoServer(new MemoryBackend()).bind().getPort();
        // System properties override file settings in IWUtil.getSetting, and store caches its DB
        // on first use, so these must be set before Main first runs.
        System.setProperty("mongo.uri", "mongodb://localhost:" + port + "/test");
        System.setProperty("hive.url", "jdbc:h2:mem:hive");
        queries = new MongoClient(new MongoClientURI("mongodb://localhost:" + port)).getDB("test").getCollection("queries");
        // Holding this connection open keeps the named H2 mem database alive for the whole class,
        // since H2 discards it once its last connection closes.
        hive = DriverManager.getConnection("jdbc:h2:mem:hive", "hive", "");
        hive.createStatement().execute("create table sales(region varchar, amount int);"
                + "insert into sales values ('north', 1), ('south', 2), ('east', 3)");
    }

    /**
     * The limit is passed as a string, as on a command line.
     */
    private static DBObject run(String query, String maxRows) throws Exception {
        BasicDBObject doc = new BasicDBObject("query", query);
        queries.insert(doc);
        Main.main(new String[]{doc.getObjectId("_id").toHexString(), maxRows});
        return queries.findOne(new BasicDBObject("_id", doc.get("_id")));
    }

    @Test
    public void selectStoresRowsInOrder() throws Exception {
        DBObject doc = run("select region from sales order by amount", "10");
        assertEquals("success", doc.get("status"));
        // Ordering by amount 1, 2, 3 gives north, south, east, each stored as one list element.
        assertEquals(Arrays.asList("north", "south", "east"), doc.get("data"));
        assertTrue(doc.get("completedAt") instanceof Date);
    }

    @Test
    public void updateStoresCount() throws Exception {
        DBObject doc = run("update sales set region = region where amount > 1", "10");
        assertEquals("success", doc.get("status"));
        // Two rows have amount > 1, so the stored data is the update count as a string.
        assertEquals(Arrays.asList("2"), doc.get("data"));
    }

    @Test
    public void failuresAreRecordedOnTheDocument() throws Exception {
        // Each case is query, max rows and an expected fragment of the stored error; sales holds
        // three rows, so a limit of 2 is too small.
        String[][] cases = {
            {"drop table sales", "10", "Unsupported query type : drop"},
            {"select region from sales", "2", "More rows fetched than expected"},
            {"", "10", "Query  cannot be null or empty"},
            {"select region from sales", "0", "max rows cannot be null or less than 0"},
            {"select region from nosuch", "10", "NOSUCH"},
        };
        for (String[] c : cases) {
            DBObject doc = run(c[0], c[1]);
            assertEquals(c[0], "failed", doc.get("status"));
            // The message argument shows the actual error when the fragment is missing.
            assertTrue(doc.get("error") + "", ((String) doc.get("error")).contains(c[2]));
        }
    }

    @Test
    public void badInvocationThrowsAndWritesNothing() throws Exception {
        queries.insert(new BasicDBObject("query", "select region from sales"));
        // Snapshot of every document, so the final comparison shows neither failing call wrote
        // anything.
        List<DBObject> before = queries.find().toArray();
        // One argument alone lacks the row limit.
        assertThrows(Exception.class, () -> Main.main(new String[]{"select region from sales"}));
        assertThrows(IllegalArgumentException.class, () -> Main.main(new String[]{"not-an-id", "10"}));
        assertEquals(before, queries.find().toArray());
    }
}
