/*
 * Holds a status code and its description, both set in the constructor. The class offers only
 * getters, so neither value changes after construction.
 */
package net.telvirio;

/**
 * shows status of KRM server. This is immutable.
 */
public class ServerStatus {
    public static final String RCSID = "$Id$";
    
    private String _code;
    private String _description;
    
    public ServerStatus(String code, String description){
        this._code = code;
        this._description = description;
    }
    
    public String getCode(){
        return this._code;
    }
    
    public String getDescription(){
        return this._description;
    }
}
