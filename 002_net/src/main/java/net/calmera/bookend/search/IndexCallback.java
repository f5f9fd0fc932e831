/*
 * Receives extracted index data: init, getTocData, getPageTextData per page, then completed, or
 * error on failure, as EPUBTextExtractor calls them.
 */
package net.calmera.bookend.search;

public interface IndexCallback {
    public void init(IndexContentInfo indexContentInfo) throws Throwable;
    public void getTocData(String toc) throws Throwable;
    public void getPageTextData(int page, String text) throws Throwable;
    public void completed() throws Throwable;
    public void error();
}
