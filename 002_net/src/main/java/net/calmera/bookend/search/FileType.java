/*
 * Search index file kinds; getValue gives the number stored as each record's file type.
 */
package net.calmera.bookend.search;

public enum FileType {
    PDF(1),
    EPUB(2);
    
    private int value;
    
    private FileType(int value) {
        this.value = value;
    }
    
    int getValue() {
        return this.value;
    }
}
