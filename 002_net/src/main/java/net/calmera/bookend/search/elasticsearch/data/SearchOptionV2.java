/*
 * Describes a search request as nested option objects. Paging and source fields sit at the top;
 * must and should parts each hold query-string options and an optional nested query; highlight,
 * filter and sort settings sit beside them. The inner classes are non-static, so creating one in
 * code needs an enclosing instance, as in option.new SortOption(field, order).
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.List;

/**
 * from and size default to the first 10 results.
 */
public class SearchOptionV2 {

    public int from = 0;
    public int size = 10;

    public List<String> sourceFields;

    public MustOption mustOption;

    public ShouldOption shouldOption;

    public HighlightOption highlightOption;

    public FilterOption filterOption;

    public List<SortOption> sortOption;

    /**
     * One sort key as a field name and order, for example new SortOption("title", "asc") via an
     * outer instance.
     */
    public class SortOption {
        public String field;
        public String order;

        public SortOption() {
        }

        public SortOption(String field, String order) {
            super();
            this.field = field;
            this.order = order;
        }
    };

    /**
     * Highlight settings that also serve nested queries, defaulting to 5 fragments of size 100.
     */
    public class HighlightOption {
        public List<String> fields;
        public int fragmentSize = 100;
        public int numberOfFragments = 5;
    }

    public class FilterOption {
        public List<String> contentIds;
        public int ownerId = 0;
    }

    public class QueryStringOption {
        public String query;
        public List<String> fields;
        public String analyzer;

        public QueryStringOption() {
        }

        public QueryStringOption(String query, List<String> fields) {
            super();
            this.query = query;
            this.fields = fields;
        }
    }

    /**
     * Query against a nested path, with its own paging, source fields, score mode, query string
     * and highlighting, independent of the outer from and size.
     */
    public class NestedQueryOption {
        public String path;
        public int from = 0;
        public int size = 10;
        public List<String> sourceFields;
        public String scoreMode;

        public QueryStringOption queryStringOption;

        public HighlightOption highlightOption;
    }

    /**
     * Optional clauses with a minimum match count that defaults to 1.
     */
    public class ShouldOption {
        public List<QueryStringOption> queryStringOption;

        public NestedQueryOption nestedQueryOption;

        public int minimumShouldMatch = 1;
    }

    public class MustOption {
        public List<QueryStringOption> queryStringOption;

        public NestedQueryOption nestedQueryOption;
    }
}
