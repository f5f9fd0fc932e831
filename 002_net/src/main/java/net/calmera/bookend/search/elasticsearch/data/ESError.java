/*
 * Holds the type, reason and index of an error object returned by the search server.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class ESError {

    public String type;
    public String reason;
    public String index;


    @Override
    public String toString() {
        return "ESError [type=" + type + ", reason=" + reason + ", index=" + index + "]";
    }

}
