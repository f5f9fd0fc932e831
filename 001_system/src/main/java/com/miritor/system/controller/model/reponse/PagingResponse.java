package com.miritor.system.controller.model.reponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.Page;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of results with Spring's page numbers (pageNumber is 0-based).
 */
@Getter
@Setter
@NoArgsConstructor
public class PagingResponse {
    private List<?> content = new ArrayList<>();
    private long totalElements;
    private int pageNumber;
    private int pageSize;
    private int totalPages;
    private long numberOfElements;

    public PagingResponse(List<?> content, long totalElements, int pageNumber, int pageSize, int totalPages,
            long numberOfElements) {
        this.content = content;
        this.totalElements = totalElements;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.totalPages = totalPages;
        this.numberOfElements = numberOfElements;
    }

    public PagingResponse(Page<?> page) {
        this(page.getContent(), page);
    }

    /**
     * The content given replaces the page's own (e.g. the page's entities mapped to responses).
     */
    public PagingResponse(List<?> content, Page<?> page) {
        this(content, page.getTotalElements(), page.getNumber(), page.getSize(), page.getTotalPages(),
                page.getNumberOfElements());
    }
}
