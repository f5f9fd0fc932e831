/*
 * Sends a file to the PDF or EPUB extractor and acts as their IndexCallback, passing each call on
 * to an ElasticsearchIndexer built from the same server info and options. Each extractor receives
 * this object, so data flows from extractor to Indexer to ElasticsearchIndexer in whatever order
 * the extractor makes its calls. Every forward is skipped when the Elasticsearch indexer is null.
 */
package net.calmera.bookend.search;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.search.elasticsearch.ElasticsearchIndexer;
import net.telvirio.exception.ServerResponseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PDF/ePubファイルからテキストを読み込み、インデックス用情報へ変換する。
 *
 */
public class Indexer implements IndexCallback {
    private static Logger _log = LogManager.getLogger(Indexer.class);
    
    private ElasticsearchIndexer _esIndexer;
    private EncryptorOption _option;
    
    /**
     * The Elasticsearch indexer is built here, so its IOException or ServerResponseException
     * arises before any file is read.
     */
    public Indexer(ServerInfo serverInfo, EncryptorOption option) throws IOException, ServerResponseException {
        _option = option;
        _esIndexer = new ElasticsearchIndexer(serverInfo, _option);
    }
    
    /**
     * 引数でもらった情報からインデックスを作成。
     * 
     * @param fileType
     * @param inputFile
     * @param contentsId
     * @param ownerId
     * @throws Throwable
     */
    public void createIndex(FileType fileType, File inputFile, String contentsId, int ownerId) throws Throwable {
        
        // A missing file throws before either extractor runs, so no callback is made, not even
        // error.
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("File not found. : " + inputFile);
        }
        
        switch (fileType) {
        case PDF:
            PDFTextExtractor.createIndex(inputFile, _option, contentsId, ownerId, this);
            break;
        case EPUB:
            EPUBTextExtractor.createIndex(inputFile, _option, contentsId, ownerId, this);
            break;
        }
    }

    @Override
    public void init(IndexContentInfo indexContentInfo) throws Throwable {
        if (_esIndexer != null) {
            _esIndexer.init(indexContentInfo);
        }
    }

    @Override
    public void getTocData(String toc) throws Throwable {
        if (_esIndexer != null) {
            _esIndexer.getTocData(toc);
        }
    }

    @Override
    public void getPageTextData(int page, String text) throws Throwable {
        if (_esIndexer != null) {
            _esIndexer.getPageTextData(page, text);
        }
    }

    @Override
    public void completed() throws Throwable {
        if (_esIndexer != null) {
            _esIndexer.completed();
        }
    }
    
    @Override
    public void error() {
        // error declares no exception; EPUBTextExtractor calls it inside its catch block just
        // before rethrowing.
        if (_esIndexer != null) {
            _esIndexer.error();
        }
    }
}
