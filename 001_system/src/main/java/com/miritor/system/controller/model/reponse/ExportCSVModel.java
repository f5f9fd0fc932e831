/*
 * Plain holder for one CSV export row in which every column is a String; Lombok generates the
 * accessors, an empty constructor and an all-fields constructor.
 */
package com.miritor.system.controller.model.reponse;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * ExportCSVModel class
 */
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ExportCSVModel {
    /**
     * The all-args constructor takes these fields in declaration order, so adding or reordering a
     * field changes that constructor's parameter list for every caller.
     */
    private String contentsId;
    private String author;
    private String title;
    private String keywords;
    private String toc;
    private String distributorName;
    private String description;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String printable;
    private String isView;
    private String serviceIdRef;
    private String contentIdApp;
    private String contentGroupRefCode;
    private String isEnableWatermarks;
    private String publishDate;
}
