/*
 * Models the JSON body of a search response as public fields. A top-level Hits holds one HitItem
 * per matched document, with its highlight fragments, its sort values and an InnerHits section
 * whose Pages.Hits lists the matching pages. JSONHint names bind dotted JSON keys such as title.ja
 * or pages.text.ja to underscore fields, because a Java field name cannot contain a dot. Every
 * toString is for logging; most leave out null fields, while the top-level Hits, HitItem and
 * TotalItem print nulls as the word null.
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.List;

import net.arnx.jsonic.JSONHint;

public class ESBookendContentsV2SearchResultES7 {

    /**
     * Boxed types let an absent key stay null, so toString can tell missing from zero or false.
     */
    public Integer took;
    public Boolean timed_out;
    /**
     * Top-level block of matched documents; null if the body has no hits key.
     */
    public Hits hits;


    @Override
    public String toString() {
        return "ESBookendContentsV2SearchResultES7 {"
                + (took != null ? "took=" + took + ", " : "")
                + (timed_out != null ? "timed_out=" + timed_out + ", " : "")
                + (hits != null ? "hits=" + hits : "") + "}";
    }


    /**
     * Wraps the inner_hits section of a top-level hit; only an inner hit named pages has a field
     * here.
     */
    public class InnerHits {

        public Pages pages;


        @Override
        public String toString() {
            return "InnerHits {" + (pages != null ? "pages=" + pages : "") + "}";
        }


        /**
         * Container for the pages inner hit, holding its own hits block.
         */
        public class Pages {

            public Hits hits;

            @Override
            public String toString() {
                return "Pages {" + (hits != null ? "hits=" + hits : "") + "}";
            }


            /**
             * Mirrors the top-level Hits for matched pages; total reuses the outer Hits.TotalItem
             * type, so both levels share one count shape.
             */
            public class Hits {

                public ESBookendContentsV2SearchResultES7.Hits.TotalItem total;
                public Double max_score;
                /**
                 * Each item is one matching page of the enclosing document, not a separate
                 * document.
                 */
                public List<HitItem> hits;


                @Override
                public String toString() {
                    return "Hits {" + (total != null ? "total=" + total + ", " : "")
                            + (max_score != null ? "max_score=" + max_score + ", " : "")
                            + (hits != null ? "hits=" + hits : "") + "}";
                }


                public class HitItem {

                    public String _index;
                    public String _id;
                    public Double _score;
                    /**
                     * The source here is a single ESBookendContentsV2IndexData.Page, not the whole
                     * document that the outer HitItem carries.
                     */
                    public ESBookendContentsV2IndexData.Page _source;

                    /**
                     * Highlight fragments found in page text; a field stays null when the response
                     * has no fragments for that key.
                     */
                    public class Highlight {

                        /**
                         * The JSON key pages.text cannot be a Java field name, so the hint maps it
                         * onto pages_text.
                         */
                        @JSONHint(name = "pages.text")
                        public List<String> pages_text;

                        /**
                         * Same mapping for the ja subfield, key pages.text.ja.
                         */
                        @JSONHint(name = "pages.text.ja")
                        public List<String> pages_text_ja;


                        @Override
                        public String toString() {
                            return "Highlight {"
                                    + (pages_text != null ? "pages_text=" + pages_text + ", " : "")
                                    + (pages_text_ja != null ? "pages_text_ja=" + pages_text_ja : "") + "}";
                        }
                    }

                    public Highlight highlight;


                    @Override
                    public String toString() {
                        return "HitItem {" + (_index != null ? "_index=" + _index + ", " : "")
                                + (_id != null ? "_id=" + _id + ", " : "")
                                + (_score != null ? "_score=" + _score + ", " : "")
                                + (_source != null ? "_source=" + _source + ", " : "")
                                + (highlight != null ? "highlight=" + highlight : "") + "}";
                    }
                };

            }
        }
    };


    /**
     * Top-level hits block; hits keeps the order of the response array.
     */
    public class Hits {

        public TotalItem total;
        public Double max_score;
        public List<HitItem> hits;


        @Override
        public String toString() {
            // Unlike the nested toStrings, null fields appear here as the word null rather than
            // being left out.
            return "Hits [total=" + total + ", max_score=" + max_score + ", hits=" + hits + "]";
        }


        /**
         * One matched document, with _source decoded as the full ESBookendContentsV2IndexData.
         */
        public class HitItem {

            public String _index;
            public String _id;
            public Double _score;
            public ESBookendContentsV2IndexData _source;
            public Highlight highlight;

            /**
             * Each field is a list of fragments for that document field. Plain names such as
             * title_kana match their JSON keys directly, and each _ja field gets its dotted key,
             * for example title.ja, through JSONHint.
             */
            public class Highlight {

                public List<String> title;

                @JSONHint(name = "title.ja")
                public List<String> title_ja;

                public List<String> title_kana;

                @JSONHint(name = "title_kana.ja")
                public List<String> title_kana_ja;

                public List<String> author;

                @JSONHint(name = "author.ja")
                public List<String> author_ja;

                public List<String> author_kana;

                @JSONHint(name = "author_kana.ja")
                public List<String> author_kana_ja;

                public List<String> publisher;

                @JSONHint(name = "publisher.ja")
                public List<String> publisher_ja;

                public List<String> keywords;

                @JSONHint(name = "keywords.ja")
                public List<String> keywords_ja;

                public List<String> description;

                @JSONHint(name = "description.ja")
                public List<String> description_ja;

                public List<String> toc;

                @JSONHint(name = "toc.ja")
                public List<String> toc_ja;

                public List<String> param1;

                @JSONHint(name = "param1.ja")
                public List<String> param1_ja;

                public List<String> param2;

                @JSONHint(name = "param2.ja")
                public List<String> param2_ja;

                public List<String> param3;

                @JSONHint(name = "param3.ja")
                public List<String> param3_ja;

                public List<String> param4;

                @JSONHint(name = "param4.ja")
                public List<String> param4_ja;

                public List<String> param5;

                @JSONHint(name = "param5.ja")
                public List<String> param5_ja;


                @Override
                public String toString() {
                    return "Highlight [" + (title != null ? "title=" + title + ", " : "")
                            + (title_ja != null ? "title_ja=" + title_ja + ", " : "")
                            + (title_kana != null ? "title_kana=" + title_kana + ", " : "")
                            + (title_kana_ja != null ? "title_kana_ja=" + title_kana_ja + ", " : "")
                            + (author != null ? "author=" + author + ", " : "")
                            + (author_ja != null ? "author_ja=" + author_ja + ", " : "")
                            + (author_kana != null ? "author_kana=" + author_kana + ", " : "")
                            + (author_kana_ja != null ? "author_kana_ja=" + author_kana_ja + ", " : "")
                            + (publisher != null ? "publisher=" + publisher + ", " : "")
                            + (publisher_ja != null ? "publisher_ja=" + publisher_ja + ", " : "")
                            + (keywords != null ? "keywords=" + keywords + ", " : "")
                            + (keywords_ja != null ? "keywords_ja=" + keywords_ja + ", " : "")
                            + (description != null ? "description=" + description + ", " : "")
                            + (description_ja != null ? "description_ja=" + description_ja + ", " : "")
                            + (toc != null ? "toc=" + toc + ", " : "")
                            + (toc_ja != null ? "toc_ja=" + toc_ja + ", " : "")
                            + (param1 != null ? "param1=" + param1 + ", " : "")
                            + (param1_ja != null ? "param1_ja=" + param1_ja + ", " : "")
                            + (param2 != null ? "param2=" + param2 + ", " : "")
                            + (param2_ja != null ? "param2_ja=" + param2_ja + ", " : "")
                            + (param3 != null ? "param3=" + param3 + ", " : "")
                            + (param3_ja != null ? "param3_ja=" + param3_ja + ", " : "")
                            + (param4 != null ? "param4=" + param4 + ", " : "")
                            + (param4_ja != null ? "param4_ja=" + param4_ja + ", " : "")
                            + (param5 != null ? "param5=" + param5 + ", " : "")
                            + (param5_ja != null ? "param5_ja=" + param5_ja : "") + "]";
                }
            };
            /**
             * Present only when the query asked for inner hits; otherwise null.
             */
            public InnerHits inner_hits;
            /**
             * Per-hit sort values; List<Object> because a sort value can be a number or a string
             * depending on the field sorted on.
             */
            public List<Object> sort;


            @Override
            public String toString() {
                return "HitItem [_index=" + _index + ", _id=" + _id + ", _score=" + _score + ", _source=" + _source
                        + ", highlight=" + highlight + ", inner_hits=" + inner_hits + ", sort=" + sort + "]";
            }
        };


        /**
         * Elasticsearch 7 returns the total as an object: value is the count, and relation tells
         * whether that count is exact (eq) or a lower bound (gte).
         */
        public class TotalItem {

            public Integer value;
            public String relation;


            @Override
            public String toString() {
                return "TotalItem [value=" + value + ", relation=" + relation + "]";
            }
        }
    }
}
