/*
 * Request body for a header or footer link, giving its type, side, order, target URL, label and
 * font styling.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LinkRequest {
    // 種類：ヘッダーorフッター
    private int typeLink;

    // 表示位置：左側or右側
    private int positionLink;

    // 順序
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer ordinalNumber;

    // リンク先URL
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String url;

    // リンク名
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String label;

    // フォント色
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;

    // フォントサイズ（ｐｘ）
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer fontSize;
}
