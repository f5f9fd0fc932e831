/*
 * Lombok generates the accessors and both constructors for a content id, a content group id and a
 * total.
 */
package com.miritor.system.repository.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResetContentContentGroupDTO {
    private String contentId;
    private long contentGroupId;
    private long total;
}
