/*
 * Holds the name, cluster and version parts of the root info response shown below. Only
 * distribution and number are read from the version object.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class ESInfoResult {
    /**
     * {
     *   "name" : "FIy7enk",
     *   "cluster_name" : "docker-cluster",
     *   "cluster_uuid" : "9-hTJX-sRaeY87E2kbHH4g",
     *   "version" : {    <== 7.xの場合（6.xはバージョンは別の構造）
     *     "distribution" : "opensearch",
     *     "number" : "1.1.0",
     *     "build_type" : "docker",
     *     "build_hash" : "d6d541f8bcbe3f22f0b00d624de83ddfad4afd35",
     *     "build_date" : "2022-02-28T18:36:07.668487Z",
     *     "build_snapshot" : false,
     *     "lucene_version" : "8.10.1",
     *     "minimum_wire_compatibility_version" : "6.8.0",
     *     "minimum_index_compatibility_version" : "6.0.0-beta1"
     *   }
     * }
     *
     */
    public String name;
    public String cluster_name;
    public String cluster_uuid;
    public Version version;

    /**
     * This package-private no-argument constructor, like the one in Version, keeps creation of
     * these objects to this package.
     */
    ESInfoResult() {
    }


    /**
     * Per the sample comment, this nested shape fits 7.x-style responses; a version field shaped
     * differently would not map onto these fields.
     */
    public class Version {
        public String distribution;
        public String number;


        Version() {
        }


        @Override
        public String toString() {
            return "Version [distribution=" + distribution + ", number=" + number + "]";
        }
    }


    @Override
    public String toString() {
        return "ESInfoResult [name=" + name + ", cluster_name=" + cluster_name + ", cluster_uuid=" + cluster_uuid
                + ", version=" + version + "]";
    }
}
