package net.telvirio;

/**
 * サポートしているOSの列挙型
 * 
 */
public enum OS {
    /**
     * Windows
     */
    Windows,
    /**
     * Mac
     */
    Mac,
    /**
     * Linux
     */
    Linux,
    /**
     * それ以外
     */
    Other;
}
