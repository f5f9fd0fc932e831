package com.miritor.system.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.redis.model.RedisContentData;
import com.miritor.system.redis.model.RedisUserData;
import com.miritor.system.redis.repository.RedisContentRepository;
import com.miritor.system.redis.repository.RedisUserRepository;
import com.miritor.system.repository.ImportCSVFileRepository;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The legacy import workers drain the Redis records they find and close the CSV import they belong to. */
class ImportWorkersTest extends WorkerFixtures {
    @Autowired ImportContentWorker importContentWorker;
    @Autowired ImportUserWorker importUserWorker;
    @Autowired RedisContentRepository redisContents;
    @Autowired RedisUserRepository redisUsers;
    @Autowired ImportCSVFileRepository importFiles;

    ImportCSVFile importFile(ServiceAdmin s, Constant.type type) {
        ImportCSVFile f = new ImportCSVFile();
        f.setCompanyId(s.getCompanyId());
        f.setServiceAdminId(s.getId());
        f.setName("imp-" + tag);
        f.setFileName("imp-" + tag + ".csv");
        f.setStatus(Constant.Status.ACTIVE.getValue());
        f.setType(type.getValue());
        f.setProcessStatus(Constant.processStatus.ON_PROCESS.getValue());
        f.setUpgradeVersion(false);
        return importFiles.save(f);
    }

    RedisContentData contentRecord(long companyId, String beContentsId) {
        RedisContentData d = new RedisContentData();
        d.setImportingId("imp-" + tag);
        d.setCompanyId(companyId);
        d.setBeContentsId(beContentsId);
        d.setTitle("t-" + tag);
        d.setStatus(Constant.StatusImport.ACTIVE.getValue());
        d.setCreatedDate(new Date(0));
        return redisContents.save(d);
    }

    RedisUserData userRecord(ServiceAdmin s, String email, String delete) {
        RedisUserData d = new RedisUserData();
        d.setImportingId("imp-" + tag);
        d.setCompanyId(s.getCompanyId());
        d.setServiceAdminId(s.getId());
        d.setEmail(email);
        d.setDeleteUser(delete);
        d.setUserGroupRefCode("none-" + tag);
        d.setStatus(Constant.StatusImport.ACTIVE.getValue());
        d.setCreatedDate(new Date(0));
        return redisUsers.save(d);
    }

    void assertClosed(ImportCSVFile f) {
        ImportCSVFile done = importFiles.findById(f.getId()).get();
        assertEquals(Constant.processStatus.DONE.getValue(), done.getProcessStatus());
        assertEquals(2L, done.getTotalContent());
        assertEquals(1L, done.getErrorNumber());
        assertNotNull(done.getErrorFileName());
    }

    @Test
    void contentRecordsAreImported() {
        ServiceAdmin s = admin();
        ImportCSVFile f = importFile(s, Constant.type.CSV_CONTENT);
        RedisContentData ok = contentRecord(s.getCompanyId(), "BE-" + tag), bad = contentRecord(-1L, "BX-" + tag);
        importContentWorker.doWork();
        Content c = all(contents.findAll()).filter(x -> ("BE-" + tag).equals(x.getBeContentsId())).findFirst().get();
        assertEquals("t-" + tag, c.getTitle());
        assertEquals(s.getCompanyId(), c.getCompanyId());
        assertClosed(f);
        assertTrue(redisContents.findById(ok.getId()).isEmpty() && redisContents.findById(bad.getId()).isEmpty());
    }

    @Test
    void userRecordsAreApplied() {
        ServiceAdmin s = admin();
        ImportCSVFile f = importFile(s, Constant.type.CSV_USER);
        RedisUserData gone = userRecord(s, "nobody-" + tag + "@example.com", "Y"), bad = userRecord(s, "new-" + tag + "@example.com", null);
        importUserWorker.doWork();
        assertClosed(f);
        assertTrue(redisUsers.findById(gone.getId()).isEmpty() && redisUsers.findById(bad.getId()).isEmpty());
    }
}
