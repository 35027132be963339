/*
 * Gives static access to one lazily created MongoDB database, chosen by the mongo.uri setting, for
 * reading a document by query and for setting fields on a document by its id.
 */
package infoworks.tools.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import infoworks.tools.utils.IWUtil;

import java.io.IOException;

import org.bson.types.ObjectId;

public class store {

    private static DB db;

    private static synchronized DB getDb() throws IOException {
        if (db == null) {
            MongoClientURI uri = new MongoClientURI(IWUtil.getSetting("mongo.uri"));
            db = new MongoClient(uri).getDB(uri.getDatabase());
        }
        return db;
    }

    public static DBObject findOneWithoutSqlValidation(String collection, DBObject query) throws IOException {
        return getDb().getCollection(collection).findOne(query);
    }

    /**
     * A string that is not a valid hex ObjectId throws IllegalArgumentException here, before any
     * write.
     */
    public static void set(String collection, BasicDBObject fields, String id) throws IOException {
        set(collection, fields, new ObjectId(id));
    }

    public static void set(String collection, BasicDBObject fields, ObjectId id) throws IOException {
        // $set changes only the given fields and keeps the rest of the document; an id that
        // matches nothing updates nothing.
        getDb().getCollection(collection).update(new BasicDBObject("_id", id), new BasicDBObject("$set", fields));
    }
}
