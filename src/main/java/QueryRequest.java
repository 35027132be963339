/*
 * Holds one query run's id, text and row limit, validated once at construction, with JSON
 * annotations giving the serialized field names.
 */
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

public class QueryRequest {

    @JsonProperty("query_id")
    private String query_id;

    @JsonProperty("max_rows")
    private Integer maxRows;

    @JsonProperty ("query")
    private String query;

    public QueryRequest(String query_id, String query, Integer maxRows) {
        Preconditions.checkState(query_id != null && !query_id.isEmpty(), "Query id cannot be null or empty");
        Preconditions.checkState(query != null && !query.isEmpty(), "Query  cannot be null or empty");
        // Zero is rejected too, so the limit is at least 1. Each failed check throws
        // IllegalStateException.
        Preconditions.checkState(maxRows != null && maxRows > 0, "max rows cannot be null or less than 0");
        this.query_id = query_id;
        this.query = query;
        this.maxRows = maxRows;
    }

    public String getQueryId() {
        return query_id;
    }

    public Integer getMaxRows() {
        return maxRows;
    }

    public String getQuery() {
        return query;
    }

}
