/*
 * Maps one row of the import_csv_file table, which records a file import for a company. It holds
 * the import's name, the stored and error file names, content and error counts, integer type and
 * status codes, a completion timestamp and error text. Hibernate persists it through the field
 * annotations. Jackson reads and writes it through the getters and setters. Callers either use the
 * no-argument constructor and setters, or the all-field constructor, which assigns every column in
 * one call.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * With DynamicInsert, Hibernate's INSERT lists only the non-null properties, so null wrapper
 * fields fall back to the column default. With DynamicUpdate, its UPDATE lists only the columns
 * that changed. Primitive fields can never be null, so they are always written on insert.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "import_csv_file")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ImportCSVFile extends AuditableDomain implements Serializable {

    /**
     * The id stays null until the first insert, when the database's identity column assigns it and
     * Hibernate copies it back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id")
    private Long serviceAdminId;

    @Column(name = "name")
    private String name;

    /**
     * The status, type and processStatus fields are primitives. Each starts at 0 on a new instance
     * and is always sent on insert, so the not-null constraint can only be met.
     */
    @Column(name = "status", nullable = false)
    private int status;

    /**
     * The totalContent and errorNumber fields are Long wrappers, so either may be null. A null one
     * is left out of the dynamic insert.
     */
    @Column(name = "total_content")
    private Long totalContent;

    @Column(name = "error_number")
    private Long errorNumber;

    @Column(name = "error_file_name")
    private String errorFileName;

    @Column(name = "file_name")
    private String fileName;

    @Column(name = "extension_type")
    private String extensionType;

    @Column(name = "type", nullable = false)
    private int type;

    @Column(name = "process_status", nullable = false)
    private int processStatus;

    /**
     * Stored as a full timestamp. In JSON it is written as a string of year/month/day followed by
     * hours:minutes:seconds, in that fixed pattern.
     */
    @Column(name = "completion_date")
    @Temporal(TemporalType.TIMESTAMP)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date completionDate;

    /**
     * The Java initializer of 1 is what a new instance inserts, because the primitive is always
     * included. The column default of 1 only applies to rows written by other means.
     */
    @Column(name = "total_records", columnDefinition = "integer default 1")
    private int totalRecords = 1;

    /**
     * A new instance inserts true here unless setUpgradeVersion is called. The tinyint column
     * default of 0 only affects rows inserted without this column.
     */
    @Column(name = "is_upgrade_version", columnDefinition = "tinyint(1) default 0")
    private boolean isUpgradeVersion = true;

    @Column(name = "error_message", columnDefinition = "MEDIUMTEXT")
    private String errorMessage;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public Long getTotalContent() {
        return totalContent;
    }

    public Long getErrorNumber() {
        return errorNumber;
    }

    public String getErrorFileName() {
        return errorFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public int getType() {
        return type;
    }

    public int getProcessStatus() {
        return processStatus;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    /**
     * Jackson derives the property name "upgradeVersion" from this getter and from
     * setUpgradeVersion, not "isUpgradeVersion".
     */
    public boolean isUpgradeVersion() {
        return isUpgradeVersion;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setTotalContent(final Long totalContent) {
        this.totalContent = totalContent;
    }

    public void setErrorNumber(final Long errorNumber) {
        this.errorNumber = errorNumber;
    }

    public void setErrorFileName(final String errorFileName) {
        this.errorFileName = errorFileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setExtensionType(final String extensionType) {
        this.extensionType = extensionType;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setProcessStatus(final int processStatus) {
        this.processStatus = processStatus;
    }

    public void setCompletionDate(final Date completionDate) {
        this.completionDate = completionDate;
    }

    public void setTotalRecords(final int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public void setUpgradeVersion(final boolean upgradeVersion) {
        isUpgradeVersion = upgradeVersion;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ImportCSVFile() {
        super();
    }

    /**
     * Assigns every argument as given, with no checks. This replaces the field initializers for
     * totalRecords and isUpgradeVersion. A null companyId is only rejected when the row is
     * written.
     */
    public ImportCSVFile(Long id, Long companyId, Long serviceAdminId, String name, int status, Long totalContent, Long errorNumber, String errorFileName,
                         String fileName, String extensionType, int type, int processStatus, Date completionDate, int totalRecords, boolean isUpgradeVersion, String errorMessage) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.name = name;
        this.status = status;
        this.totalContent = totalContent;
        this.errorNumber = errorNumber;
        this.errorFileName = errorFileName;
        this.fileName = fileName;
        this.extensionType = extensionType;
        this.type = type;
        this.processStatus = processStatus;
        this.completionDate = completionDate;
        this.totalRecords = totalRecords;
        this.isUpgradeVersion = isUpgradeVersion;
        this.errorMessage = errorMessage;
    }
}
