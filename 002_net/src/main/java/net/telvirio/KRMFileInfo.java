/*
 * Immutable pair of a host name and a path, both set once in the constructor and afterwards only
 * read through getters.
 */
package net.telvirio;

public class KRMFileInfo {
    public static final String RCSID = "$Id$";
    
    private final String _hostName;
    private final String _path;
    
    public KRMFileInfo(final String hostName, final String path) {
        this._hostName = hostName;
        this._path = path;
    }

    public String getHostName() {
        return this._hostName;
    }

    public String getPath() {
        return this._path;
    }
}
