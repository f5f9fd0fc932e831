/*
 * Response object carrying a company's watermark settings, built from a stored watermark entity.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.Watermark;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WatermarkResponse {
    private Long id;

    private Long companyId;

    private String watermarkContent;

    private int fontSize;

    private String position;

    private String color;
    /**
     * Copies id, company, font size, position and colour from the entity, which must be non-null.
     * The text comes from the separate argument rather than the entity.
     */
    public WatermarkResponse(Watermark watermark, String watermarkContent) {
        this.id = watermark.getId();
        this.companyId = watermark.getCompanyId();
        this.watermarkContent = watermarkContent;
        this.fontSize = watermark.getFontSize();
        this.position = watermark.getPosition();
        this.color = watermark.getColor();
    }
}
