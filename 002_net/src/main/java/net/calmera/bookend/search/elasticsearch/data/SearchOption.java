/*
 * Search settings with defaults of 100 results and fragment sizes of 100, sorting on, and from and
 * searchAfter left unset.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class SearchOption {

    public int maxDataSize = 100;
    public int fragmentSize = 100;
    public int maxFragmentSize = 100;
    public boolean sort = true;

    public Integer from = null;
    public String searchAfter = null;
}
