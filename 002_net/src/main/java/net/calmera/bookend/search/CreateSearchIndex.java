/*
 * Entry point for building a search index of a PDF or EPUB file. It maps the numeric file type
 * option to a FileType, fetches the owner record for the contents ID from the bookend server,
 * copies its title and author into the options, and hands the file to an Indexer. The extractors
 * read title and author from this same options object, so server values, when present, replace
 * what the caller passed.
 */
package net.calmera.bookend.search;

import java.io.File;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.OwnerContentsInfo;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateSearchIndex {
    private static Logger _log = LogManager.getLogger(CreateSearchIndex.class);
    
    public static void exec(EncryptorOption encOptions) throws Throwable {
        File inputFile = encOptions.getInput();
        int fileType = encOptions.getFileType();
        String contentsId = encOptions.getKeyID();
        int ownerId = encOptions.getOwnerID();
        FileType searchIndexFileType;
        _log.info("inputFile = \"" + inputFile + "\"");
        _log.info("fileType = " + fileType);
        _log.info("contensId = " + contentsId);
        _log.info("ownerId = " + ownerId);

        // Only 1 and 6 are accepted, mapped to PDF and EPUB. Any other value throws before the
        // server is contacted.
        switch (fileType) {
        case 1:
            searchIndexFileType = FileType.PDF;
            break;
        case 6:
            searchIndexFileType = FileType.EPUB;
            break;
        default:
            throw new IllegalArgumentException("no supported file type: " + fileType);
        }
        
        // contentsIdを元にbookendからタイトルを取得
        ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(encOptions);
        OwnerContentsInfo ownerContentsInfo = BookendHttpClient.getOwnerContentsInfo(
                serverInfo,
                contentsId,
                BookendHttpClient.GetOwnerContentsInfoType.INFO
                );
        // A server value replaces the option value. When the server value is judged empty, the
        // option keeps whatever was passed in.
        if (!StringUtil.isEmpty(ownerContentsInfo.getTitle(), true)) {
            encOptions.setTitle(ownerContentsInfo.getTitle());
        }
        if (!StringUtil.isEmpty(ownerContentsInfo.getAuthor(), true)) {
            encOptions.setAuthor(ownerContentsInfo.getAuthor());
        }
        
        Indexer indexer = new Indexer(serverInfo, encOptions);
        // For EPUB, these option values then take priority over the package metadata inside the
        // file.
        indexer.createIndex(searchIndexFileType, inputFile, contentsId, ownerId);
    }
}
