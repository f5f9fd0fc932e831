/*
 * Request body holding page layout settings: the view page, search-value colours, page margins,
 * and sidebar and header colours and toggles. Only the sidebar, header bar, more/less and
 * subscription colour strings are length-checked, at 64 characters. The search-value colours,
 * numbers and flags have no constraints, and every field, being a wrapper or String, may arrive as
 * null.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LayoutSettingRequest {
    // 表示ページ
    private Integer viewPage;

    // フル画面検索
    private Boolean isFullScreenSearch;

    // 検索値：背景：選択
    private String selectSearchValueBackground;

    // 検索値：背景：未選択
    private String unselectSearchValueBackground;

    // 検索値：文字色：選択
    private String selectSearchValueTextColor;

    // 検索値：文字色：未選択
    private String unselectSearchValueTextColor;

    // 検索値：枠色
    private String searchValueBorderColor;

    // 左余白
    private Double pageMarginLeft;

    // 右余白
    private Double pageMarginRight;

    // サイドバー：背景
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String sidebarBackground;

    // サイドバー：ハイライト（ホバー時）
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String sidebarHighlight;

    // サイドバー：テキスト
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String sidebarText;

    // サイドバー：テキストハイライト（ホバー時）
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String sidebarTextHighlight;

    // ヘッダー：ログインユーザバー：背景
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String barBackground;

    // ヘッダー：ログインユーザバー：テキスト
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String barText;

    // ヘッダー：もっと見る・折りたたむ：背景
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String moreLessBackground;

    // ヘッダー：もっと見る・折りたたむ：文字色
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String moreLessTextColor;

    // ヘッダー：サイドバーを表示
    private Boolean isShowSidebar;

    // ヘッダー：サブスクリプション有効期限：背景
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String subscriptionPlanBackground;

    // ヘッダー：サブスクリプション有効期限：テキスト
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String subscriptionPlanText;

    // ヘッダー：プロフィールアイコンの表示位置
    private Integer positionProfileUser;
}
