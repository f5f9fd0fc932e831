/*
 * Maps one row of the export_csv_file table, tying a file name, a type code and a processing
 * status to a company and, optionally, a service admin. It has no dynamic insert or update
 * annotations, so every mapped column is written on each insert and update, whether or not it is
 * null or changed.
 */
package com.miritor.system.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "export_csv_file")
public class ExportCSVFile extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    /**
     * The only owner column in this entity that allows null, so an export row can exist without a
     * service admin.
     */
    @Column(name = "service_admin_id")
    private Long serviceAdminId;

    /**
     * processStatus and type are primitive ints, so an object that never had them set writes 0
     * rather than NULL.
     */
    @Column(name = "process_status", nullable = true)
    private int processStatus;

    @Column(name = "file_name", nullable = true)
    private String fileName;

    @Column(name = "type", nullable = true)
    private int type;

    public void setId(Long id) {
        this.id = id;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setProcessStatus(int processStatus) {
        this.processStatus = processStatus;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public int getProcessStatus() {
        return this.processStatus;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getType() {
        return this.type;
    }
}
