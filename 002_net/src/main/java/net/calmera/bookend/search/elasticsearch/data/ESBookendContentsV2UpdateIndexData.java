/*
 * Wraps an index document under doc, the body shape of a partial update request.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class ESBookendContentsV2UpdateIndexData {

    public ESBookendContentsV2IndexData doc;
}
