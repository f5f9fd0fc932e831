/*
 * Prints the command-line usage text in one of two languages. printHelp reads the JVM default
 * locale on every call. When the locale's language code equals "ja", ignoring case, it prints the
 * Japanese text, and otherwise it prints the English text. Each text is built by its own private
 * method, which appends fixed string literals to a local variable and returns the result, so
 * nothing is cached and the class keeps no state. Both texts follow the same order: basic options,
 * license-server options, shared content options, then one section per command.
 */
package net.calmera.bookend;

import java.util.Locale;

/**
 * Holds only static methods and no fields, so callers use Help.printHelp() directly and never need
 * an instance. Everything it prints comes from string literals inside the two builder methods.
 */
public class Help {

    /**
     * Writes the full help text to standard output. It uses println, so one platform line
     * separator follows the text's own final "\n". The output can therefore end in a blank line,
     * depending on how the last section closes. The language is chosen fresh on each call, so a
     * Locale.setDefault made earlier in the same JVM changes which text appears.
     */
    public static void printHelp() {
        // Only the language subtag is compared; country and variant are ignored. For locale ja_JP,
        // getLanguage() returns "ja", compareToIgnoreCase returns 0, and the Japanese branch runs.
        // For en_US it returns "en", which sorts before "ja", so the result is negative and the
        // English branch runs.
        if( Locale.getDefault().getLanguage().compareToIgnoreCase( "ja" ) == 0 ) {
            // The Japanese builder returns a complete string, including its leading newline, so
            // this single println emits the whole text at once.
            System.out.println( getJapaneseHelp() );
        }
        else {
            // The fallback for every language other than "ja". That includes the root locale,
            // whose language is the empty string: "" compared to "ja" is non-zero, so English is
            // printed.
            System.out.println( getEnglishHelp() );
        }
    }

    /**
     * Builds the Japanese text by repeated += on one local String, in the same section order as
     * getEnglishHelp. Each += creates a new String, which costs nothing that matters for a text
     * built once per help request. Reordering the appends reorders the printed help.
     */
    private static String getJapaneseHelp() {
        // Starts empty so the first append sets the opening line; the method returns this variable
        // after the last append.
        String helpString = "";

        // A leading newline separates the help from anything already printed on the same console
        // line.
        helpString += "\n";
        helpString += "使用方法:\n";
        // Top-level groups are framed by a rule of "=" characters above and below the title.
        // Per-file-type subsections further down use "-" rules instead, which is how a reader
        // tells the two levels apart.
        helpString += " ========================================================\n";
        // The indent before the title is made of full-width spaces, not ASCII spaces. Its visible
        // width depends on the console font, so replacing it with ordinary spaces changes the
        // alignment.
        helpString += "　　基本オプション\n";
        helpString += " ========================================================\n";
        // Each option is printed as its flag and placeholder on one line, followed by indented
        // description lines and a blank separator line. The entries below repeat this shape.
        helpString += "  -h\n";
        helpString += "            このヘルプメッセージを表示します。\n";
        helpString += "\n";
        // The text names "encrypt" as the value used when the option is omitted. Each quoted name
        // on the following lines is a command that has its own section later in this method.
        helpString += "  -cmd <コマンド名>\n";
        // Inside Java string literals, \" prints a plain double quote, so command and value names
        // appear quoted in the output.
        helpString += "            実行するコマンドを指定します。以下のコマンドが利用可能です。省略時は\"encrypt\"が使用されます。\n";
        helpString += "            \"encrypt\": 暗号化コンテンツを配布するため、コンテンツを暗号化してクラウド書庫にアップロードします。\n";
        helpString += "            \"regist\" : 非暗号化コンテンツを配布するため、コンテンツを登録してクラウド書庫にアップロードします。\n";
        helpString += "            \"info\"   : コンテンツ情報を表示します。\n";
        helpString += "            \"progressive\": EPUBファイルのプログレッシブ配信用のファイルを生成します。\n";
        helpString += "            \"create-epub\": PDFファイルから固定レイアウトのEPUBファイルを生成します。\n";
        helpString += "            \"sd-init\": ファイルをSocialDRM化するための準備処理を行います。\n";
        helpString += "\n";
        // Describes the lookup order for the resource directory when the flag is absent: the
        // current directory first, then its "res", then "../res". These are printed words only;
        // the search itself is not performed here.
        helpString += "  --res-dir <ディレクトリパス>\n";
        helpString += "　　　　プロデューサが処理に必要なリソースファイルを含むディレクトリを指定します。\n";
        helpString += "　　　　プロデューサに含まれている\"res\"ディレクトリの場所を指定してください。省略時は以下のディレクトリが検索されます。\n";
        helpString += "　　　　1. カレントディレクトリ, 2. カレントディレクトリ内の resディレクトリ, 3. カレントディレクトリ内の../resディレクトリ\n";
        helpString += "\n";
        // The accepted file-type names are spread over four literal lines, 45 to 48. The same list
        // appears in the English builder, so a new type has to be added to both.
        helpString += "  --file-type <ファイルタイプ文字列>\n";
        helpString += "　　　　入力ファイルのファイルタイプを明示的に指定します。省略時はファイル拡張子から判断されます。\n";
        helpString += "　　　　以下のファイルタイプが指定可能です。\n";
        helpString += "             \"pdf\", \"epub\", \"krpdf\", \"krepub\", \"krpdfx\",\n";
        helpString += "             \"mcm\", \"epubx\", \"epubxf\", \"epa\", \"krepa\",\n";
        helpString += "             \"docx\", \"krdocx\", \"xlsx\", \"krxlsx\", \"pptx\", \"krpptx\",\n";
        helpString += "             \"mcms\", \"krmcms\", \"epubxfs\", \"krepubxfs\", \"shunet\", \"krshunet\", \"mp4\"\n";
        helpString += "\n";
        // The text gives "bookendproducer.log" in the current directory as the log path used when
        // the flag is omitted.
        helpString += "  --log-file <ファイルパス>\n";
        helpString += "　　　　ログファイルの出力先ファイルパスを指定します。省略時はカレントディレクトリの \"bookendproducer.log\" が使用されます。\n";
        helpString += "\n";
        // Documented as a 0/1 switch with 0 as the default. It is said to apply only to the
        // encrypt and regist commands with PDF or EPUB input, where it registers an entry in a
        // search index.
        helpString += "  --create-search-index <0|1>\n";
        helpString += "　　　　検索用のインデックスをElasticsearchに登録します。\"encrypt\", \"regist\"でPDFとEPUBを指定した場合のみ有効です。\n";
        helpString += "　　　　0: 作成しない、1: 作成する\n";
        helpString += "　　　　省略時は0が使用されます。\n";
        helpString += "\n";
        // The retry count is documented with a default of 3. The next option documents the wait
        // between tries, in seconds, with a default of 5.
        helpString += "  --network-retry-count <数値>\n";
        helpString += "　　　　ネットワークエラー時にリトライする回数を指定します。\n";
        helpString += "　　　　省略時は3が使用されます。\n";
        helpString += "\n";
        helpString += "  --network-retry-sleep <数値>\n";
        helpString += "　　　　ネットワークエラー時にリトライするまでの待ち時間（秒）を指定します。\n";
        helpString += "　　　　省略時は5が使用されます。\n";
        helpString += "\n";

        // Starts the license-server group. The encrypt and regist sections later refer back to it
        // by this title as required.
        helpString += " ========================================================\n";
        helpString += "　　 各コマンド共通のライセンスサーバオプション\n";
        helpString += " ========================================================\n";
        helpString += "  --license-server <ホスト名>\n";
        helpString += "            bookendサービスのライセンスサーバのホスト名を指定します。(例: \"license.example.com\")\n";
        helpString += "\n";

        // The "(*1)" mark ties this option to the footnote appended a few lines below.
        helpString += "  --userid <ユーザID>\n";
        helpString += "            (*1)bookendサービスのユーザIDを指定します。\n";
        helpString += "\n";

        helpString += "  --password <パスワード>\n";
        helpString += "            (*1)bookendサービスのパスワードを指定します。\n";
        helpString += "\n";

        helpString += "  --apikey <APIキー>\n";
        helpString += "            (*1)APIキーを指定します。\n";
        helpString += "\n";

        helpString += "  --website-host <ホスト名>\n";
        helpString += "            (*1)APIキーで使用されるWebサイトのホスト名を指定します。\n";
        helpString += "\n";

        // The footnote states the credential rule: either --userid together with --password, or
        // --apikey alone. --website-host carries the same mark, linking it to the API-key
        // alternative.
        helpString += "  　　　*1: --userid と --password か、--apikey のどちらかが必須。\n";
        helpString += "\n";

        // The proxy is given as a single value, host and port joined by ":", as in the example
        // "proxy.example.com:80".
        helpString += "  --proxy-server <ホスト:ポート>\n";
        helpString += "　　　　ライセンスサーバとの通信にプロキシサーバを使用する場合、そのプロキシサーバのホスト名とポート番号を\":\"で連結して指定します。(例: \"proxy.example.com:80\")\n";
        helpString += "\n";

        helpString += "  --proxy-username <ユーザID>\n";
        helpString += "　　　　プロキシサーバの認証に必要なユーザIDを指定します。\n";
        helpString += "\n";

        helpString += "  --proxy-password <パスワード>\n";
        helpString += "　　　　プロキシサーバの認証に必要なパスワードを指定します。\n";
        helpString += "\n";

        // A bare flag with no value; the text says it turns off SSL for license-server
        // communication.
        helpString += "  --no-ssl\n";
        helpString += "　　　　ライセンスサーバとの通信にSSLを使用しない場合に指定します。\n";
        helpString += "\n";

        // Starts the group of content-metadata options shared by the encrypt and regist commands.
        // Those command sections mention this group as optional.
        helpString += " ========================================================\n";
        helpString += "　　\"encrypt\", \"regist\" コマンド共通のコンテンツ情報オプション\n";
        helpString += " ========================================================\n";
        helpString += "  --title <タイトル>\n";
        helpString += "　　　　コンテンツのタイトルを指定します。省略時はコンテンツから取得します。\n";
        // Per the text, a --title value also replaces the title stored in the search index when
        // --create-search-index 1 is given; --author works the same way below.
        helpString += "　　　　--create-search-index 1 を指定している場合は検索インデックス内のタイトルもここで指定した値になります。\n";
        helpString += "\n";

        helpString += "  --author <著者名>\n";
        helpString += "　　　　コンテンツの著者名を指定します。省略時はコンテンツから取得します。\n";
        helpString += "　　　　--create-search-index 1 を指定している場合は検索インデックス内の著者名もここで指定した値になります。\n";
        helpString += "\n";

        helpString += "  --dist-name <配布者名>\n";
        helpString += "　　　　コンテンツの配布者名を指定します。\n";
        helpString += "\n";

        helpString += "  --dist-url <配布者URL>\n";
        helpString += "　　　　コンテンツの配布者URLを指定します。\n";
        helpString += "\n";

        // Five numbered free-form parameters are listed on consecutive lines and share one
        // description. The text says they are used only together with --create-search-index 1.
        helpString += "  --search-index-param1 <任意のデータ>\n";
        helpString += "  --search-index-param2 <任意のデータ>\n";
        helpString += "  --search-index-param3 <任意のデータ>\n";
        helpString += "  --search-index-param4 <任意のデータ>\n";
        helpString += "  --search-index-param5 <任意のデータ>\n";
        helpString += "　　　　--create-search-index 1 を指定した場合のみ使用されます。\n";
        helpString += "　　　　指定した値が検索インデックスに登録されます。\n";
        helpString += "\n";

        // Header for the encrypt command. Its two starred notes say the license-server group is
        // required and the content-metadata group is optional for this command.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"encrypt\" で利用可能なオプション\n";
        helpString += "   * これ以外に\"各コマンド共通のライセンスサーバオプション\"が必要です。.\n";
        helpString += "   * これ以外に\"各コマンド共通のコンテンツ情報オプション\"を指定することが可能です。\n";
        helpString += " ========================================================\n";


        // Marked as required. Every other option in this section can be omitted.
        helpString += "  -i <ファイルパス>\n";
        helpString += "            (必須)暗号化を行う入力ファイルのファイルパス。\n";
        helpString += "\n";

        helpString += "  -o <ファイルパス>\n";
        // When -o is absent, the text says the output path is the input path with its extension
        // changed.
        helpString += "　　　　暗号化されたファイルの出力先ファイルパス。省略した場合は -i オプションの値の拡張子を変えたファイルパスが使用されます。\n";
        helpString += "\n";

        helpString += "  --thumb <ファイルパス>\n";
        // The default thumbnail path is the -i path with the extension changed to .jpg. Only JPEG
        // is accepted, and the text says a missing file is generated.
        helpString += "　　　　サムネイルファイルのファイルパス。省略時は -i オプションで指定されたパスを .jpg に変更したファイルパスが使用されます。\n";
        helpString += "　　　　jpgファイルのみ指定可能です。ファイルが存在しない場合は自動的に生成されます。\n";
        helpString += "\n";

        helpString += "  --product\n";
        // --product matters only for prepaid contracts, where leaving it out makes test content.
        // For other contract types the text says content is always encrypted as production
        // content.
        helpString += "　　　　契約形態がプリペイドの場合、このオプションを指定することで本番用のコンテンツとして暗号化を行います。省略した場合はテスト用コンテンツとして暗号化されます。\n";
        helpString += "　　　　契約形態がプリペイド以外の場合は常に本番用のコンテンツとして暗号化を行います。\n";
        helpString += "\n";

        helpString += "  --contents-list <ファイルパス>\n";
        // The processed-file list defaults to "contentsList.csv" in the current directory.
        helpString += "　　　　処理されたファイルのリストを出力するコンテンツファイルリストのファイルパスを指定します。省略時はカレントディレクトリの \"contentsList.csv\" が使用されます。\n";
        helpString += "\n";

        // The fallback cover depends on the input type: a separate default image for each of docx,
        // xlsx and pptx, and "cover1.jpg" for all other types.
        helpString += "  --cover-base-image <ファイルパス>\n";
        helpString += "　　　　サムネイルファイルをコンテンツから生成できない場合に使用される表紙画像を指定します。\n";
        helpString += "　　　　省略時は -i で指定されたファイルのファイルタイプによって以下のファイルが使用されます。\n";
        helpString += "　　　　docx: \"cover_docx.jpg\"\n";
        helpString += "             xlsx: \"cover_xlsx.jpg\"\n";
        helpString += "             pptx: \"cover_pptx.jpg\"\n";
        helpString += "　　　　それ以外: \"cover1.jpg\"\n";
        helpString += "\n";

        helpString += "  --no-upload\n";
        helpString += "　　　　コンテンツをクラウド書庫にアップロードしません。\n";
        helpString += "\n";

        // Begins the PDF-only subsection of encrypt. The options up to the next "-" rule apply
        // only when the input is a PDF.
        helpString += " --------------------------------------------------------\n";
        helpString += "  PDFファイル(.pdf)の場合のみ利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        helpString += "  --owner-password <パスワード>\n";
        helpString += "　　　　PDFを開くために使用するパスワードを指定します。\n";
        helpString += "\n";

        // Copy permission accepts 0, 1 or 2, with 1 as the documented default: copying only by
        // screen readers used for accessibility.
        helpString += "  --copy <0|1|2>\n";
        helpString += "　　　　PDFのコピー権限を指定します。省略時は 1 が使用されます。\n";
        helpString += "             0: コピーを許可しない。\n";
        helpString += "             1: PDFのアクセシビリティ機能で使用されるスクリーンリーダーによるコピーのみを許可する。\n";
        helpString += "             2: コピーを許可する。\n";
        helpString += "\n";

        // Print permission accepts 0, 1 or 2, where 1 allows low-resolution printing. The default
        // is 0, no printing.
        helpString += "  --print <0|1|2>\n";
        helpString += "　　　　PDFの印刷権限を指定します。省略時は 0 が使用されます。\n";
        helpString += "             0: 印刷を許可しない。\n";
        helpString += "             1: 低解像度の印刷を許可する。\n";
        helpString += "             2: 通常の印刷を許可する。\n";
        helpString += "\n";

        // Edit permission accepts five levels, 0 to 4, each allowing more editing than the one
        // before. The default is 0, no editing.
        helpString += "  --edit <0|1|2|3|4>\n";
        helpString += "　　　　PDFの編集権限を指定します。省略時は 0 が使用されます。\n";
        helpString += "             0: 編集を許可しない。(default)\n";
        helpString += "             1: ページの編集を許可する。\n";
        helpString += "             2: フォームの入力を許可する。\n";
        helpString += "             3: フォームの入力と署名を許可する。\n";
        helpString += "             4: 全ての編集を許可する。\n";
        helpString += "\n";

        // The message option is documented as effective only with encryption type 1, and it cannot
        // contain line breaks.
        helpString += "  --layer-text <メッセージ>\n";
        helpString += "            *-enc-typeが1の場合のみ使用されます。\n";
        helpString += "　　　　保護されたページ上に表示されるメッセージを指定します。改行を入れることはできません。省略時は標準のメッセージが使用されます。\n";
        helpString += "\n";

        // The page syntax combines comma-separated pieces: a single page, a range "a-b", or "e"
        // for the last page. For example, "1,3-6,9-e" protects page 1, pages 3 through 6, and page
        // 9 through the end. Omitting the option protects all pages.
        helpString += "  --page <ページ番号>\n";
        helpString += "      *-enc-typeが1の場合のみ使用されます。\n";
        helpString += "　　　　保護するページを指定します。省略時は全てのページが保護されます。\n";
        helpString += "　　　　以下の指定方法を\",\"で連結して利用可能です。\n";
        helpString += "　　　　　A) 単体のページを指定する場合はそのページ番号を指定します。 (例: \"1\")\n";
        helpString += "　　　　　B) 連続したページを指定する場合は最初と最後のページを\"-\"で連結して指定します。 (例: \"3-6\")\n";
        helpString += "　　　　　C) 最後のページを指定する場合は\"e\"を指定します。 (例: \"3-e\")\n";
        helpString += "\n";

        // Encryption type 1, the default, produces .krpdf for online viewing. Type 2 produces
        // .krpdfx for downloaded viewing.
        helpString += "  --enc-type <1|2>\n";
        helpString += "　　　　PDFの暗号化タイプ。省略時は 1 が使用されます。\n";
        helpString += "             1: .krpdf ファイルを生成します。bookendオンライン閲覧に利用可能です。\n";
        helpString += "             2: .krpdfx ファイルを生成します。bookendダウンロード閲覧に利用可能です。\n";
        helpString += "\n";

        helpString += "  --lightweight-layer\n";
        // The text says this leaves pages after the first blank instead of adding protection
        // content. It is meant for cases where the added data makes the file too large.
        helpString += "　　　　PDFを保護する際、最初のページ以外はメッセージなどを追加せず、真っ白なページとして表示されるようにします。\n";
        helpString += "　　　　保護のために追加されるデータによってPDFのファイルサイズが肥大化する場合に使用してください。\n";
        helpString += "\n";

        helpString += "  --dummy-text-num <個数>\n";
        // Documents a default of 100 dummy text items. More items give stronger protection but
        // produce larger files and slower display.
        helpString += "　　　　PDFを保護するために追加されるダミーのテキストデータの個数を指定します。省略時は 100 が使用されます。\n";
        helpString += "　　　　個数が多いほど保護が強力になりますが、ファイルサイズが大きくなったり表示が遅くなる場合は数値を減らしてください。\n";
        helpString += "\n";

        // Both this flag and --logo-file below relate to the "zero" viewing format. The logo
        // option replaces the default logo on its authentication page.
        helpString += "  --ppdf\n";
        helpString += "　　　　bookendのゼロ形式で閲覧可能な暗号化ファイルを生成します。\n";
        helpString += "\n";

        helpString += "  --logo-file <ファイルパス>\n";
        helpString += "　　　　bookendのゼロ形式で使用される認証ページ上のロゴ画像を指定します。省略時はbookendのロゴ画像が使用されます。\n";
        helpString += "\n";

        // Begins the EPUB-only subsection. The three encryption-type values below each produce a
        // different output extension.
        helpString += " --------------------------------------------------------\n";
        helpString += "  EPUBファイル(.epub)の場合のみ利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        // The placeholder reads "<ファイルパス>" (file path), but the listed values are type names.
        // "KREPUB_AES_128" is the default, and the EMBED variant stores the key inside the output
        // file.
        helpString += "  --epub-enc-type <ファイルパス>\n";
        helpString += "　　　　暗号化タイプを指定します。省略時は \"KREPUB_AES_128\" が使用されます。\n";
        helpString += "             \"KREPUB_AES_128\": bookendアプリで閲覧する暗号化EPUB(.krepub)を生成します。\n";
        helpString += "             \"KREPUBB_RC4_128_EMBED\": ブラウザ上で閲覧する暗号化EPUB(.krepubb)を生成します。\n";
        helpString += "               *鍵は暗号化ファイル内に保存されます。\n";
        helpString += "             \"KREPUBB_RC4_128\": ブラウザ上で閲覧する暗号化EPUB(.krepubb)を生成します。\n";
        helpString += "\n";

        helpString += "  --target-file <ファイルパス>\n";
        helpString += "　　　　\".krepub\"でのみ利用できます。暗号化対象を指定するファイルを指定します。省略時は標準のファイルが使用されます。\n";
        helpString += "\n";

        helpString += "  --epub-target-element <値>\n";
        // The encrypted elements are given as a comma list of "xhtml", "image" and "media", with
        // "xhtml,image" as the default. The text notes that image and media encryption slow
        // loading.
        helpString += "　　　　\".krepubb\"でのみ利用できます。暗号化対象を以下から指定します。複数指定する場合は\",\"で連結して指定します。省略時は\"xhtml,image\"が使用されます。\n";
        helpString += "　　　　\"xhtml\": XHTMLファイルを暗号化します。\n";
        helpString += "　　　　\"image\": XHTMLファイル内の<img>と<svg>内の<image>を暗号化します。*画像の読み込みに時間がかかるようになります。\n";
        helpString += "　　　　\"media\": XHTMLファイル内の<audio>, <video>を暗号化します。*非推奨です。読み込みにかなりの時間がかかるようになります。\n";
        helpString += "\n";

        helpString += "  --epub-max-height-mm <高さ>\n";
        // Sets the maximum height in millimetres when zoomed in. It applies only to ".krepub"
        // output; the text gives no number for the default.
        helpString += "　　　　EPUBを拡大表示した際の最大の高さをミリメートルで指定します。\".krepub\"でのみ利用できます。省略時は標準の値が使用されます。\n";
        helpString += "\n";

        // Begins the subsection for the docx, xlsx and pptx formats: one template option per
        // format, plus an embedded-object check.
        helpString += " --------------------------------------------------------\n";
        helpString += "  Officeファイル(.docx, .xlsx, .pptx)の場合のみ利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        helpString += "  --docx-template <ファイルパス>\n";
        helpString += "　　　　Wordファイル用のテンプレートファイルを指定します。省略時は標準のファイルが使用されます。\n";
        helpString += "\n";

        helpString += "  --xlsx-template <ファイルパス>\n";
        helpString += "　　　　Excelファイル用のテンプレートファイルを指定します。省略時は標準のファイルが使用されます。\n";
        helpString += "\n";

        helpString += "  --pptx-template <ファイルパス>\n";
        helpString += " 　　　　PowerPointファイル用のテンプレートファイルを指定します。省略時は標準のファイルが使用されます。\n";
        helpString += "\n";

        helpString += "  --deny-embedded-object\n";
        helpString += "　　　　ファイル内に埋め込みオブジェクトが存在する場合にエラーを返します。\n";
        // The text explains the reason for failing on embedded objects: encryption does not
        // protect them, so they could end up in the output unintentionally.
        helpString += "　　　　埋め込みオブジェクトは暗号化しても保護されないため、意図せず暗号化ファイルに含まれることを防ぐ場合に指定してください。\n";
        helpString += "\n";

        // The MP4 subsection has one option. Distribution type 1, download, is the default and 2
        // is progressive.
        helpString += " --------------------------------------------------------\n";
        helpString += "  MP4ファイル(.mp4)の場合のみ利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        helpString += "  --dist-type <1|2>\n";
        helpString += "　　　　コンテンツの配布形式を指定します。省略時は 1 が使用されます。\n";
        helpString += "             1: ダウンロード配信を使用します。\n";
        helpString += "             2: プログレッシブ配信を使用します。\n";
        helpString += "\n";

        // Options for generating view files. The property file is searched first in the --res-dir
        // folder and then in the current directory when --bookend-view-prop-file is omitted.
        helpString += " --------------------------------------------------------\n";
        helpString += "  bookend viewのファイルを生成する場合に利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        helpString += "  --bookend-view\n";
        helpString += "　　　　bookend viewのファイルを生成します。省略時は生成しません。\n";
        helpString += "\n";

        helpString += "  --bookend-view-prop-file <ファイルパス>\n";
        helpString += "　　　　bookend viewのパラメータを記述したプロパティファイルのファイルパスを指定します。\n";
        helpString += "　　　　省略した場合、(1)\"--res-dir\"で指定されたフォルダ内 (2)カレントディレクトリ の順に \"bookend-view.properties\" ファイルを検索します。\n";
        helpString += "\n";

        // The regist section repeats several encrypt options with the same defaults and adds an
        // MP4 subsection. Unlike encrypt, its --product line marks the option as prepaid-only
        // without describing other contracts.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"regist\" で利用可能なオプション\n";
        helpString += "   * これ以外に\"各コマンド共通のライセンスサーバオプション\"が必要です。.\n";
        helpString += "   * これ以外に\"各コマンド共通のコンテンツ情報オプション\"を指定することが可能です。\n";
        helpString += " ========================================================\n";

        helpString += "  -i <ファイルパス>\n";
        helpString += "            (必須)登録を行う入力ファイルのファイルパス。\n";
        helpString += "\n";

        helpString += "  --thumb <ファイルパス>\n";
        helpString += "　　　　サムネイルファイルのファイルパス。省略時は -i オプションで指定されたパスを .jpg に変更したファイルパスが使用されます。\n";
        helpString += "　　　　jpgファイルのみ指定可能です。ファイルが存在しない場合は自動的に生成されます。\n";
        helpString += "\n";

        helpString += "  --product\n";
        helpString += "            (*プリペイドユーザのみ有効)本番用のコンテンツとして登録行います。省略した場合はテスト用コンテンツとして登録されます。\n";
        helpString += "\n";

        // This placeholder uses the English "< file path>" form, not the Japanese placeholder used
        // elsewhere in this method.
        helpString += "  --contents-list < file path>\n";
        helpString += "　　　　処理されたファイルのリストを出力するコンテンツファイルリストのファイルパスを指定します。省略時はカレントディレクトリの \"contentsList.csv\" が使用されます。\n";
        helpString += "\n";

        helpString += "  --cover-base-image < file path>\n";
        helpString += "　　　　サムネイルファイルをコンテンツから生成できない場合に使用される表紙画像を指定します。\n";
        helpString += "　　　　省略時は -i で指定されたファイルのファイルタイプによって以下のファイルが使用されます。\n";
        helpString += "　　　　docx: \"cover_docx.jpg\"\n";
        helpString += "             xlsx: \"cover_xlsx.jpg\"\n";
        helpString += "             pptx: \"cover_pptx.jpg\"\n";
        helpString += "　　　　それ以外: \"cover1.jpg\"\n";
        helpString += "\n";

        helpString += " --------------------------------------------------------\n";
        helpString += "  MP4ファイル(.mp4)の場合のみ利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        // For regist, -o appears only in the MP4 subsection. Its default is the input path with
        // the extension changed.
        helpString += "  -o <ファイルパス>\n";
        helpString += "　　　　配信用の出力ファイルパスを指定します。省略した場合は -i オプションの値の拡張子を変えたファイルパスが使用されます。\n";
        helpString += "\n";

        helpString += "  --dist-type <1|2>\n";
        helpString += "　　　　コンテンツの配布形式を指定します。省略時は 1 が使用されます。\n";
        helpString += "             1: ダウンロード配信を使用します。\n";
        helpString += "             2: プログレッシブ配信を使用します。\n";
        helpString += "\n";

        // The info command documents only the required -i input; the section's header lists no
        // common option groups.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"info\" で利用可能なオプション\n";
        helpString += " ========================================================\n";

        helpString += "  -i <ファイルパス>\n";
        helpString += "            (必須)情報を表示する入力ファイルのファイルパス。\n";
        helpString += "\n";

        // The progressive command needs either -i or --key-id. -o may be omitted only when -i is
        // given, and the thumbnail default is derived from -o, not from -i.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"progressive\" で利用可能なオプション\n";
        helpString += " ========================================================\n";

        helpString += "  -i <ファイルパス>\n";
        helpString += "　　　　(-i と -key-idのどちらかが必須)\n";
        helpString += "　　　　配信対象のEPUB,KREPUBコンテンツファイルのファイルパス。\n";
        helpString += "\n";

        helpString += "  --key-id <ContntsID>\n";
        helpString += "　　　　(-i と -key-idのどちらかが必須)\n";
        helpString += "　　　　配信対象のEPUB,KREPUBコンテンツのContentsID。\n";
        helpString += "\n";

        helpString += "  -o <ファイルパス>\n";
        helpString += "　　　　出力される配信用ファイルのファイルパス。-i が指定されている場合は省略可能です。\n";
        helpString += "\n";

        helpString += "  --thumb <ファイルパス>\n";
        helpString += "　　　　サムネイルファイルのファイルパス。省略時は -o オプションで指定されたパスを .jpg に変更したファイルパスが使用されます。\n";
        helpString += "　　　　jpgファイルのみ指定可能です。ファイルが存在しない場合は自動的に生成されます。\n";
        helpString += "\n";

        // The distribution URL is the only option in this section marked as required without an
        // alternative.
        helpString += "  --progressive-url <url>\n";
        helpString += "　　　　(必須)コンテンツの配信URL。\n";
        helpString += "\n";

        helpString += "  --product\n";
        helpString += "　　　　契約形態がプリペイドの場合、このオプションを指定することで本番用のコンテンツとして暗号化を行います。省略した場合はテスト用コンテンツとして暗号化されます。\n";
        helpString += "　　　　契約形態がプリペイド以外の場合は常に本番用のコンテンツとして暗号化を行います。\n";
        helpString += "\n";

        // The create-epub section documents the output default, the input path with extension
        // epub, and an image DPI default of 150.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"create-epub\" で利用可能なオプション\n";
        helpString += " ========================================================\n";

        helpString += "  -i <ファイルパス>\n";
        helpString += "            (必須)PDFファイルのファイルパス。\n";
        helpString += "\n";

        helpString += "  -o <ファイルパス>\n";
        helpString += "　　　　出力されるEPUBファイルのファイルパス。省略時は入力ファイルの拡張子を epub にしたファイルパス。\n";
        helpString += "\n";

        // This option is written with a single leading dash, as printed; changing the literal
        // changes only the help text, not how arguments are read.
        helpString += "  -epub-image-dpi <数値>\n";
        helpString += "　　　　PDFから生成する画像のDPI。省略時は 150。\n";
        helpString += "\n";

        // Header for the sd-init command. Its options are grouped by the input format they affect
        // (MP3, PDF, EPUB), and several take comma lists whose length depends on --sd-pdf-type.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"sd-init\" で利用可能なオプション\n";
        helpString += " ========================================================\n";

        helpString += "  -i <ファイルパス>\n";
        helpString += "　　　　(必須)入力ファイルのファイルパス。\n";
        // The accepted input formats for this command are listed as PDF, MP3 and ZIP.
        helpString += "　　　　登録するファイルを指定します。PDF,MP3,ZIPファイルを指定することができます。\n";
        helpString += "\n";

        helpString += "  --sd-vd-data-size <数値>\n";
        helpString += "　　　　（省略可）作成する可視データのデータサイズ。ここで指定したデータサイズ（文字数）までデータを埋め込むことが可能です。\n";
        helpString += "　　　　ファイルフォーマット毎に以下が使用されます。\n";
        // The \t escape inserts a tab character after "MP3:", so this line's column differs from
        // the PDF and EPUB lines that follow.
        helpString += "　　　　- MP3:\tID3タグ内に埋め込めるデータサイズを指定します。省略時は50。0を指定した場合は可視データを埋め込みません。\n";
        helpString += "　　　　- PDF: --sd-pdf-type の値によって以下のように意味が変わります。\n";
        // With --sd-pdf-type 1, the value is four comma-separated sizes, in the order top, centre,
        // bottom, then transparent data. With the default "50,20,50,50", the top line holds up to
        // 50 characters and the centre up to 20.
        helpString += "　　　　    1の場合: \",\"区切りで4つ指定することでそれぞれ\"ページ上部\"、\"ページ中央\"、\"ページ下部\"、\"ページ上の透明なデータ\"のサイズを指定することができます。省略時は\"50,20,50,50\"。\n";
        helpString += "　　　　    2の場合: 使用されません。無視されます。\n";
        helpString += "　　　　- EPUB: 各ページ上に埋め込めるデータサイズを指定します。省略時は50。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-ivd-data-size <数値>\n";
        // The size of the invisible data has a single default of 200 and no per-format variations.
        helpString += "　　　　（省略可）作成する不可視データのデータサイズ。ここで指定したデータサイズ（文字数）までデータを埋め込むことが可能です。省略時は200\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-size <数値>\n";
        helpString += "　　　　（省略可）可視データのフォントサイズ。ファイルフォーマット毎に以下が使用されます。\n";
        helpString += "　　　　- MP3: 使用されません。無視されます。\n";
        helpString += "　　　　- PDF: --sd-pdf-type の値によって以下のように意味が変わります。\n";
        // For --sd-pdf-type 1, three comma-separated font sizes (top, centre, bottom) can be
        // given. The text says that supplying them makes --sd-vd-data-size ignored and the data
        // size computed to fit the page.
        helpString += "　　　　    1の場合: \",\"区切りで3つ指定することでそれぞれ\"ページ上部\"、\"ページ中央\"、\"ページ下部\"のテキストのフォントサイズを指定することができます。\n";
        helpString += "　　　　        このパラメータを指定した場合、--sd-vd-data-sizeの指定は無視され、代わりにページ内に収まるよう自動的に計算されたデータサイズが使用されます。\n";
        helpString += "　　　　        省略時は--sd-vd-data-sizeで指定された値からページ内に収まるよう自動的に計算されたフォントサイズが使用されます。\n";
        helpString += "　　　　    2の場合: 使用するフォントサイズを指定します。省略時は30。\n";
        helpString += "　　　　- EPUB: 各ページ上に埋め込まれるテキストのフォントサイズ。省略時は2\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-color <R,G,B>\n";
        // The color is given as three comma-separated values from 0 to 255 in R,G,B order; the
        // default "169,169,169" is a mid grey.
        helpString += "　　　　（省略可）可視データのテキストカラー。0から255のRGBの値を\",\"区切りで指定します。省略時は\"169,169,169\"。\n";
        helpString += "　　　　ファイルがMP3の場合は無視されます。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-transparency <数値>\n";
        // Opacity runs from 0.0, fully transparent, to 1.0, opaque, with 0.3 as the default. MP3
        // input ignores it.
        helpString += "　　　　（省略可）可視データの透明度。0.0（透明）から1.0（不透明）の間の数値で指定します。省略時は0.3。\n";
        helpString += "　　　　ファイルがMP3の場合は無視されます。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-align <文字列>\n";
        // The alignment codes are "r", "c" and "l". For --sd-pdf-type 1, two comma values set the
        // top and bottom lines, so the default "r,l" puts the top text on the right and the bottom
        // text on the left.
        helpString += "　　　　（省略可）可視データのテキスト位置を指定します。以下の値が使用可能です。\n";
        helpString += "　　　　- \"r\": 右寄せ\n";
        helpString += "　　　　- \"c\": 中央\n";
        helpString += "　　　　- \"l\": 左寄せ\n";
        helpString += "　　　　また、ファイルフォーマット毎に以下が使用されます。\n";
        helpString += "　　　　- MP3: 使用されません。無視されます。\n";
        helpString += "　　　　- PDF: --sd-pdf-type の値によって以下のように意味が変わります。\n";
        helpString += "　　　　    1の場合: \",\"区切りで2つ指定することでそれぞれページ上部、ページ下部のテキスト位置を指定することができます。省略時は\"r,l\"\n";
        helpString += "　　　　    2の場合: 使用されません。無視されます。\n";
        helpString += "　　　　- EPUB: 各ページ上に埋め込まれるテキストの位置になります。省略時は\"r\"\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-margin <数値>\n";
        // The margin default of 10 applies only to PDF type 1, where it is used for the top and
        // bottom text. The text says MP3, EPUB and PDF type 2 ignore it.
        helpString += "　　　　（省略可）可視データのテキストのページ端からのマージンを指定します。省略時は10が使用されます。\n";
        helpString += "　　　　ファイルフォーマット毎に以下のように処理されます。\n";
        helpString += "　　　　- MP3: 使用されません。無視されます。\n";
        helpString += "　　　　- PDF: --sd-pdf-type の値によって以下のように意味が変わります。\n";
        helpString += "　　　　    1の場合: ページ上部、ページ下部のテキストのページ端からのマージンとして使用されます。\n";
        helpString += "　　　　    2の場合: 使用されません。無視されます。\n";
        helpString += "　　　　- EPUB: 使用されません。無視されます。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-zip-encode <エンコード>\n";
        // The text says the ZIP entry-name encoding defaults to the platform's default charset. It
        // lists "UTF8" and "MS932" as the accepted values and says a wrong encoding causes an
        // error.
        helpString += "　　　　（省略可）-iにzipファイルを指定する場合、zip内の各エントリ名で使用されるエンコードを指定します。正しいエンコードを指定しない場合はエラーになります。\n";
        helpString += "　　　　省略時は実行環境のデフォルトのエンコード（日本語Windowsの場合は\"MS932\"）\n";
        helpString += "　　　　使用可能な値: \"UTF8\", \"MS932\"\n";
        helpString += "　　　　\n";

        helpString += " --------------------------------------------------------\n";
        helpString += "  PDFファイル(.pdf)の場合のみ利用可能なオプション\n";
        helpString += " --------------------------------------------------------\n";

        // Type 1, the default, places text in three areas of each page. Type 2 covers the whole
        // page and is the type used by the rotation and line-count options below.
        helpString += "  --sd-pdf-type <数値>\n";
        helpString += "　　　　（省略可）PDFの場合のみ有効。埋め込みタイプを指定します。省略時は1が使用されます。\n";
        helpString += "　　　　- 1: ページ上部、ページ中央、ページ下部の三箇所に可視データを埋め込みます。\n";
        helpString += "　　　　- 2: ページ全体に可視データを埋め込みます。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-open-password <パスワード>\n";
        helpString += "　　　　（省略可）PDFの場合のみ有効。PDFを開くために使用するパスワードを指定します。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-ownerpass <1|0>\n";
        // Owner-password locking defaults to 1, locked. Note the value order in the placeholder is
        // "<1|0>", not ascending.
        helpString += "　　　　（省略可）PDFの場合のみ有効。PDFにオーナーパスワードをかけるかどうかを以下の値で指定します。省略時は1。\n";
        helpString += "　　　　- 0: パスワードをかけない\n";
        helpString += "　　　　- 1: パスワードをかける\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-permission <数値>\n";
        // Three comma-separated numbers in the fixed order copy, edit, print. The default "1,0,0"
        // means copy for accessibility only, no editing and no printing. The same triple format is
        // reused by sd-update.
        helpString += "　　　　（省略可）PDFの場合のみ有効。PDFのコピー権限、編集権限、印刷権限を\",\"区切りの3つの数値で指定します。\n";
        helpString += "　　　　数値は左からコピー権限、編集権限、印刷権限を意味し、それぞれ以下の意味を持ちます。省略時は\"1,0,0\"\n";
        helpString += "　　　　- コピー権限\n";
        helpString += "　　　　    - 0: コピーを許可しない。\n";
        helpString += "　　　　    - 1: アクセシビリティ用のコピーのみ許可する。(デフォルト)\n";
        helpString += "　　　　      （障害を持つユーザが、スクリーンリーダー、拡大鏡、点字プリンタを使用してPDFを閲覧することを許可します。）)\n";
        helpString += "　　　　    - 2: コピーを許可する。\n";
        helpString += "　　　　      （アクセシビリティ用の機能に加えて、コピーができるようになります。）\n";
        helpString += "　　　　- 編集権限\n";
        helpString += "　　　　    - 0: 許可しない(デフォルト)\n";
        helpString += "　　　　    - 1: ページの挿入、削除、回転を許可\n";
        helpString += "　　　　    - 2: フォームの入力と署名を許可\n";
        helpString += "　　　　    - 3: 注釈の作成、フォームの入力と署名を許可\n";
        helpString += "　　　　    - 4: ページの抽出を除く全ての操作を許可\n";
        helpString += "　　　　- 印刷権限\n";
        helpString += "　　　　    - 0: 印刷を許可しない。(デフォルト)\n";
        helpString += "　　　　    - 1: 低解像度(150dpi)の印刷を許可する\n";
        helpString += "　　　　    - 2: 高解像度の印刷を許可する\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-font-name <フォント名>\n";
        // The font default is "KozMinPro-Regular". The text says the three Latin fonts listed last
        // cannot render Japanese text.
        helpString += "　　　　（省略可）PDFの場合のみ有効。使用するフォントを指定します。省略時は\"KozMinPro-Regular\"が使用されます。\n";
        helpString += "　　　　以下の値が指定可能です。\n";
        helpString += "　　　　- KozMinPro-Regular: 小塚明朝体\n";
        helpString += "　　　　- HeiseiMin-W3: 平成明朝体\n";
        helpString += "　　　　- HeiseiKakuGo-W5: 平成角ゴシック体\n";
        helpString += "　　　　- COURIER: Courier\n";
        helpString += "　　　　- HELVETICA: Helvetica\n";
        helpString += "　　　　- TIMES_ROMAN: Times Roman\n";
        helpString += "　　　　  *COURIER, HELVETICA, TIMES_ROMANを指定した場合、テキスト埋め込み時に日本語は指定できません。\n";
        helpString += "　　　　\n";

        // Three style flags share one description and a default of 0. They are listed one after
        // another so the help shows them as a group.
        helpString += "  --sd-pdf-font-bold <1|0>\n";
        helpString += "  --sd-pdf-font-italic <1|0>\n";
        helpString += "  --sd-pdf-underline <1|0>\n";
        helpString += "　　　　（省略可）PDFの場合のみ有効。それぞれ文字にボールド、イタリック、アンダーラインのスタイルを適用します。省略時は0\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-whole-text-rotation <数値>\n";
        // The rotation default is 30 and the number of lines default is 9. Both are documented as
        // effective only with --sd-pdf-type 2.
        helpString += "　　　　（省略可）PDFの場合のみ有効。--sd-pdf-typeに2を指定した場合にテキストの回転角度を指定します。省略時は30が使用されます。\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-whole-text-lines <数値>\n";
        helpString += "　　　　（省略可）PDFの場合のみ有効。--sd-pdf-typeに2を指定した場合にテキストの本数を指定します。省略時は9が使用されます。\n";
        helpString += "　　　　\n";

        // The sd-update section has no trailing blank line, unlike the others, so the returned
        // text ends right after its last description line.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"sd-update\" で利用可能なオプション\n";
        helpString += " ========================================================\n";

        helpString += "  --sd-social-key <SocialKey>\n";
        helpString += "　　　　（必須）対象のSocialDRMコンテンツ\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-permission <数値>\n";
        helpString += "　　　　（必須）PDFの場合のみ有効。PDFのコピー権限、編集権限、印刷権限を\",\"区切りの3つの数値で指定します。\n";
        // For the permission values, this line refers the reader back to the same option in the
        // sd-init section rather than repeating them.
        helpString += "　　　　各権限の数値については --cmd \"sd-init\" の同名のオプションを参照してください。\n";

        // The finished string goes back to printHelp. This method has no side effects, so it can
        // also be called to obtain the text without printing it.
        return helpString;
    }

    /**
     * Builds the English text in the same section order as getJapaneseHelp. Some entries are
     * shorter than their Japanese counterparts, and a few lines keep full-width indentation, so
     * aligned columns can differ between the two outputs.
     */
    private static String getEnglishHelp() {
        String helpString = "";

        // As in the Japanese text, a leading newline separates the help from earlier console
        // output.
        helpString += "\n";
        helpString += "Usage:\n";
        helpString += " ========================================================\n";
        helpString += "   Basic options\n";
        helpString += " ========================================================\n";
        helpString += "  -h\n";
        helpString += "      Show this message.\n";
        helpString += "\n";
        // The command list names "encrypt" as the default by marking it "(default)" on its own
        // line, not in the header sentence.
        helpString += "  -cmd <command>\n";
        helpString += "      Specify command strings. Available strings are\n";
        helpString += "      \"encrypt\": Encrypt and upload contents.(default)\n";
        helpString += "      \"regist\" : Regist and upload non-DRM contents.\n";
        helpString += "      \"info\"   : Display contents information.\n";
        helpString += "      \"progressive\": Create progressive distribution file for EPUB.\n";
        helpString += "      \"create-epub\": Create fixed EPUB file from PDF file.\n";
        helpString += "      \"sd-init\": Process files for SocialDRM.\n";
        helpString += "\n";
        helpString += "  --res-dir <directory path>\n";
        helpString += "      Directory include all required resourece files.\n";
        helpString += "      Please specify directory path of \"res\" directory included in this producer.\n";
        // All three fallback locations for the resource directory are summarised in one
        // parenthetical line, in the same order as the Japanese text.
        helpString += "      (default: current directory, \"res\" or \"../res\" directory in the current directory)\n";
        helpString += "\n";
        helpString += "  --file-type < file type>\n";
        helpString += "      Input file type.(default: decided from file extension)\n";
        // The file-type names match the four-line list in the Japanese builder, value for value.
        // Edit both lists together.
        helpString += "      \"pdf\", \"epub\", \"krpdf\", \"krepub\", \"krpdfx\",\n";
        helpString += "      \"mcm\", \"epubx\", \"epubxf\", \"epa\", \"krepa\",\n";
        helpString += "      \"docx\", \"krdocx\", \"xlsx\", \"krxlsx\", \"pptx\", \"krpptx\",\n";
        helpString += "      \"mcms\", \"krmcms\", \"epubxfs\", \"krepubxfs\", \"shunet\", \"krshunet\", \"mp4\"\n";
        helpString += "\n";
        helpString += "  --log-file < file path>\n";
        helpString += "      Log file path.(default: \"bookendproducer.log\")\n";
        helpString += "\n";
        helpString += "  --network-retry-count <number>\n";
        helpString += "      How many times retry when network error is occurred.(default: 3)\n";
        helpString += "\n";
        helpString += "  --network-retry-sleep <number>\n";
        // Documents the retry wait as a number of seconds, with a default of 5, matching the
        // Japanese text.
        helpString += "      How long times (seconds) to wait for retry when network error is occurred. (default: 5)\n";
        helpString += "\n";

        // Start of the license-server group, referenced by name from the encrypt and regist
        // headers below.
        helpString += " ========================================================\n";
        helpString += "   Common license server options\n";
        helpString += " ========================================================\n";
        helpString += "  --license-server <host>\n";
        helpString += "      License server host.(example: \"license.example.com\")\n";
        helpString += "\n";
        helpString += "  --userid <user id>\n";
        helpString += "      (*1)User name for license server.\n";
        helpString += "\n";
        helpString += "  --password <password>\n";
        helpString += "      (*1)Password for license server.\n";
        helpString += "\n";
        helpString += "  --apikey <API key>\n";
        helpString += "      (*1)API key for license server.\n";
        helpString += "\n";
        helpString += "  --website-host <host name>\n";
        helpString += "      (*1)Host name of web site used by API key.\n";
        helpString += "\n";
        // The same credential rule as the Japanese footnote: a --userid and --password pair, or
        // --apikey.
        helpString += "    *1: Pair of --userid and --password or --apikey is required.\n";
        helpString += "\n";
        helpString += "  --proxy-server <host:port>\n";
        helpString += "      Proxy server host, port.(example: \"proxy.example.com:80\")\n";
        helpString += "\n";
        helpString += "  --proxy-username <username>\n";
        helpString += "      Proxy authentication username.\n";
        helpString += "\n";
        helpString += "  --proxy-password <password>\n";
        helpString += "      Proxy authentication password.\n";
        helpString += "\n";
        helpString += "  --no-ssl\n";
        helpString += "      No use SSL.\n";
        helpString += "\n";

        // Shared content-metadata options for encrypt and regist. The search-index parameters are
        // used only when --create-search-index 1 is given.
        helpString += " ========================================================\n";
        helpString += "   Common content info options for \"encrypt\", \"regist\"\n";
        helpString += " ========================================================\n";
        helpString += "  --title <value>\n";
        helpString += "      Content title.(default: get from contents)\n";
        helpString += "      If --create-search-index 1 is specified, this value is used for title value in the seach index.\n";
        helpString += "\n";
        helpString += "  --author <value>\n";
        helpString += "      Content author.(default: get from contents)\n";
        helpString += "      If --create-search-index 1 is specified, this value is used for author value in the seach index.\n";
        helpString += "\n";
        helpString += "  --dist-name <value>\n";
        helpString += "      Content distributor name.\n";
        helpString += "\n";
        helpString += "  --dist-url <url>\n";
        helpString += "      Content distributor url.\n";
        helpString += "\n";
        helpString += "  --search-index-param1 <any data>\n";
        helpString += "  --search-index-param2 <any data>\n";
        helpString += "  --search-index-param3 <any data>\n";
        helpString += "  --search-index-param4 <any data>\n";
        helpString += "  --search-index-param5 <any data>\n";
        helpString += "      These option are used only when --create-search-index 1 is specified.\n";
        helpString += "      Specified valuea are added to the search index.\n";
        helpString += "\n";


        // The encrypt section opens with two starred notes: the license-server group is required
        // and the content-info group is optional for this command.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"encrypt\" options\n";
        helpString += "   * You need common license server options.\n";
        helpString += "   * You can specify common contents info options.\n";
        helpString += " ========================================================\n";
        helpString += "  -i < file path>\n";
        helpString += "      (Required)Input file path.\n";
        helpString += "\n";
        helpString += "  -o < file path>\n";
        helpString += "      Output file path.\n";
        helpString += "\n";
        helpString += "  --thumb < file path>\n";
        helpString += "      Tumbnail(.jpg) file path.(default: use -i to search .jpg file)\n";
        helpString += "\n";
        helpString += "  --product\n";
        helpString += "      (*prepaid user only)Make a product contents.\n";
        helpString += "\n";
        helpString += "  --contents-list < file path>\n";
        helpString += "      Contents list file path.(default: contentsList.csv)\n";
        helpString += "\n";
        helpString += "  --cover-base-image < file path>\n";
        // Unlike the Japanese text, this entry states that the base image is never used for PDF
        // input, then lists the per-format defaults.
        helpString += "      Thubmnail base image file path. Never used when input file is PDF.\n";
        helpString += "      (default: \"cover_docx.jpg\" for *.docx file.\n";
        helpString += "                \"cover_xlsx.jpg\" for *.xlsx file.\n";
        helpString += "                \"cover_pptx.jpg\" for *.pptx file.\n";
        helpString += "                \"cover1.jpg\" for other files)\n";
        helpString += "\n";
        helpString += "  --no-upload\n";
        helpString += "      No upload content and thumbnail files to Cloud Library.\n";
        helpString += "\n";

        // Subsection titles in this builder end with "###", a marker printed as is; the Japanese
        // titles have no such suffix.
        helpString += " --------------------------------------------------------\n";
        helpString += "  PDF(.pdf) file only ###\n";
        helpString += " --------------------------------------------------------\n";
        helpString += "  --owner-password <password>\n";
        helpString += "      The password for open PDF.\n";
        helpString += "\n";
        helpString += "  --copy <0|1|2>\n";
        helpString += "      Copy permission.\n";
        helpString += "      0: Don't allow copying.\n";
        helpString += "      1: Allow copy by screen readers only.(default)\n";
        helpString += "      2: Allow copy.\n";
        helpString += "\n";
        helpString += "  --print <0|1|2>\n";
        helpString += "      Printing permission.\n";
        helpString += "      0: Don't allow printing.(default)\n";
        helpString += "      1: Allow low resolution printing.\n";
        helpString += "      2: Allow normal printing.\n";
        helpString += "\n";
        helpString += "  --edit <0|1|2|3|4>\n";
        helpString += "      Edit permission.\n";
        helpString += "      0: Don't allow editing.(default)\n";
        helpString += "      1: Allow page editing.\n";
        helpString += "      2: Allow fill in form.\n";
        helpString += "      3: Allow fill in form and add sign.\n";
        helpString += "      4: Allow all editing.\n";
        helpString += "\n";
        helpString += "  --layer-text <message>\n";
        helpString += "      Message that will show on the protected page.(default is simple message.)\n";
        helpString += "\n";
        // The page syntax is the same as in the Japanese text: single pages, "a-b" ranges and "e"
        // for the last page, joined with ",".
        helpString += "  --page <page_number>\n";
        helpString += "      The pages which you want protect.(default is all page.)\n";
        helpString += "      You can specify multiple options with ','.\n";
        helpString += "      Single page: (example: \"1\")Specify a single page.\n";
        helpString += "      Sequence pages: (example: \"3-6\")Specify sequence pages. You can use 'e' for last page number.\n";
        helpString += "\n";
        helpString += "  --enc-type <1|2>\n";
        helpString += "      Encryption type.\n";
        // Defaults are marked inline with "(default)" on the chosen value's line, here type 1
        // producing .krpdf.
        helpString += "      1: .krpdf format(default)\n";
        helpString += "      2: .krpdfx format\n";
        helpString += "\n";
        helpString += "  --lightweight-layer\n";
        helpString += "      Use simple protected page except first page.\n";
        helpString += "\n";
        helpString += "  --dummy-text-num <number>\n";
        helpString += "      Number of dummy text added on the protected page.(default: 100)\n";
        helpString += "\n";
        helpString += "  --ppdf\n";
        helpString += "      Enable Bookend Zero function.\n";
        helpString += "\n";
        helpString += "  --logo-file < file path>\n";
        helpString += "      Change logo image of Bookend Zero form.\n";
        helpString += "\n";
        // This entry adds the copy-count option for the "zero" format. It appears in this
        // builder's encrypt PDF subsection.
        helpString += "  --ppdf-enable-copynum\n";
        helpString += "      Enable number of copy control on Bookend Zero.\n";
        helpString += "\n";

        helpString += " --------------------------------------------------------\n";
        helpString += "  EPUB(.epub) file only ###\n";
        helpString += " --------------------------------------------------------\n";
        // The value list below uses the same three type names as the Japanese text;
        // "KREPUB_AES_128" is the default.
        helpString += "  --epub-enc-type < file path>\n";
        helpString += "　　　　　Encryption type. (default value is \"KREPUB_AES_128\")\n";
        helpString += "        \"KREPUB_AES_128\": Create encrypted EPUB file for view with bookend app(.krepub).\n";
        helpString += "        \"KREPUBB_RC4_128_EMBED\": Create encrypted EPUB file for view with browser(.krepubb).\n";
        helpString += "                                   *key is embedded in the encrypted file.\n";
        helpString += "        \"KREPUBB_RC4_128\": Create encrypted EPUB file for view with browser(.krepubb).\n";
        helpString += "\n";
        helpString += "  --target-file < file path>\n";
        helpString += "      Encryption target file. It's only available with \".krepub\"\n";
        helpString += "\n";
        helpString += "  --epub-target-element <values>\n";
        // Targets are comma-joined from "xhtml", "image" and "media", with "xhtml,image" as the
        // default, as in the Japanese text.
        helpString += "      Encryption target. It's only available with \".krepubb\". You can multiple values concatanate with \",\". Default value is \"xhtml,image\".\n";
        helpString += "        \"xhtml\": Encrypt XHTML files.\n";
        helpString += "        \"image\": Encrypt <img> and <image> in the <svg>. *It'll take long time to load images.\n";
        helpString += "        \"media\": Encrypt <audio>, <video>. *Not recommended. It'll take too long time to loag these media.\n";
        helpString += "\n";
        helpString += "  --epub-max-height-mm <height>\n";
        helpString += "　　　　　Set max height (mm) of content size when zoom in. It's only available with \".krepub\"\n";
        helpString += "\n";

        // Template options for the three Office formats, plus the embedded-object check, which
        // fails the run when such an object is found.
        helpString += " --------------------------------------------------------\n";
        helpString += "  Office files(.docx, .xlsx, .pptx) only ###\n";
        helpString += " --------------------------------------------------------\n";
        helpString += "  --docx-template < file path>\n";
        helpString += "      Template file used for Office Word encrypt content.\n";
        helpString += "\n";
        helpString += "  --xlsx-template < file path>\n";
        helpString += "      Template file used for Office Excel encrypt content.\n";
        helpString += "\n";
        helpString += "  --pptx-template < file path>\n";
        helpString += "      Template file used for Office PowerPoint encrypt content.\n";
        helpString += "\n";
        helpString += "  --deny-embedded-object\n";
        helpString += "      Throw error if file has embedded object.\n";
        helpString += "\n";

        // Distribution types for MP4: 1 is download, 2 is progressive. The English entry does not
        // state which is the default.
        helpString += " --------------------------------------------------------\n";
        helpString += "  Movie files(.mp4) only ###\n";
        helpString += " --------------------------------------------------------\n";
        helpString += "  --dist-type <1|2>\n";
        helpString += "      Content distribution type.\n";
        helpString += "      1: Download\n";
        helpString += "      2: Progressive\n";
        helpString += "\n";

        helpString += " --------------------------------------------------------\n";
        helpString += "  bookend view options ###\n";
        helpString += " --------------------------------------------------------\n";
        helpString += "  --bookend-view\n";
        helpString += "      Create bookend view content.\n";
        helpString += "\n";
        helpString += "  --bookend-view-prop-file < file path>\n";
        helpString += "      Bookend view parameter file.\n";
        // Same search order for the property file as the Japanese text: the --res-dir folder
        // first, then the current folder.
        helpString += "      If ommit this parameter, producer use \"bookend-view.properties\" file in (1)\"--res-dir\" folder or (2)current folder.\n";
        helpString += "\n";

        // The regist section mirrors the Japanese one. Its --cover-base-image entry gives only
        // "cover1.jpg" as the default.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"regist\" options\n";
        helpString += "   * You need common license server options.\n";
        helpString += "   * You can specify common contents info options.\n";
        helpString += " ========================================================\n";
        helpString += "  -i < file path>\n";
        helpString += "      (Required)Input file path.\n";
        helpString += "\n";
        helpString += "  --thumb < file path>\n";
        helpString += "      Tumbnail(.jpg) file path.(default: use -i to search .jpg file)\n";
        helpString += "\n";
        helpString += "  --product\n";
        helpString += "      (*prepaid user only)Make a product contents.\n";
        helpString += "\n";
        helpString += "  --contents-list < file path>\n";
        helpString += "      Contents list file path.(default: contentsList.csv)\n";
        helpString += "\n";
        helpString += "  --cover-base-image < file path>\n";
        helpString += "      Thubmnail base image file path.(default: cover1.jpg)\n";
        helpString += "\n";

        // For regist, -o and --dist-type are grouped under MP4 input, as in the Japanese text.
        helpString += " --------------------------------------------------------\n";
        helpString += "  Movie files(.mp4) only ###\n";
        helpString += " --------------------------------------------------------\n";
        helpString += "  -o < file path>\n";
        helpString += "      Output file path.\n";
        helpString += "\n";
        helpString += "  --dist-type <1|2>\n";
        helpString += "      Distribution type.\n";
        helpString += "      1: Download\n";
        helpString += "      2: Progressive\n";
        helpString += "\n";

        helpString += " ========================================================\n";
        helpString += "   --cmd \"info\" options\n";
        helpString += " ========================================================\n";
        helpString += "  -i < file path>\n";
        helpString += "      (Required)Input file path.\n";
        helpString += "\n";

        // The progressive section needs -i or --key-id. The thumbnail default comes from the -o
        // value with a ".jpg" extension.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"progressive\" options\n";
        helpString += " ========================================================\n";
        helpString += "  -i < file path>\n";
        helpString += "      (-i or -key-id is required)\n";
        helpString += "      EPUB or KREPUB file path which will be distributed.\n";
        helpString += "\n";
        helpString += "  --key-id < file path>\n";
        helpString += "      (-i or -key-id is required)\n";
        helpString += "      ContentsID of EPUB or KREPUB file which will be distributed.\n";
        helpString += "\n";
        helpString += "  -o < file path>\n";
        helpString += "      Output file path of EPUBS or KREPUBS.\n";
        helpString += "\n";
        helpString += "  --thumb < file path>\n";
        helpString += "      Tumbnail(.jpg) file path.(default: use -o value with \".jpg\" file extension)\n";
        helpString += "\n";
        helpString += "  --progressive-url <url>\n";
        helpString += "      (Required)Distribution url for progressive download of content specified by \"--key-id\".\n";
        helpString += "\n";
        helpString += "  --product\n";
        helpString += "      (*prepaid user only)Make a product contents.\n";
        helpString += "\n";

        helpString += " ========================================================\n";
        helpString += "   --cmd \"create-epub\" options\n";
        helpString += " ========================================================\n";
        helpString += "  -i < file path>\n";
        helpString += "      (Required)Input PDF file path.\n";
        helpString += "\n";
        // This placeholder uses the Japanese word for file path inside the English text, and the
        // indentation on the next line uses full-width spaces.
        helpString += "  -o <ファイルパス>\n";
        helpString += "　　　　　Output EPUB file path. Default value is file path of input file which has file extension '.epub'.\n";
        helpString += "\n";
        // Written with a single dash, like the Japanese entry, and documents a DPI default of 150.
        helpString += "  -epub-image-dpi <DPI value>\n";
        helpString += "　　　　　DPI value of image file generated from PDF file. Default value is 150.\n";
        helpString += "\n";

        // Same sd-init layout as the Japanese text, option for option. The descriptions use
        // "Header", "Center" and "Footer" text for the three PDF areas.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"sd-init\" options\n";
        helpString += " ========================================================\n";
        helpString += "  -i < file path>\n";
        helpString += "　　　　(Required)Input file path.\n";
        helpString += "　　　　PDF,MP3,ZIP file are available.\n";
        helpString += "\n";

        helpString += "  --sd-vd-data-size <number>\n";
        helpString += "　　　　(Optional) Data size of visible watermark. You can embed text to the file up to this value.\n";
        helpString += "　　　　This option has different meanings depend on the file format.\n";
        helpString += "　　　　- MP3:\tMax data size in the ID3 tag. Default value is 50. If you set 0, that means you don't embed any visible data.\n";
        helpString += "　　　　- PDF: This option has different meanings by --sd-pdf-type value.\n";
        // For --sd-pdf-type 1, four comma-separated sizes are given, the last for invisible text;
        // the default "50,20,50,50" matches the Japanese entry.
        helpString += "　　　　    1: You have to specify comma-delimited 4 numbers. Thease means max text size of \"Header text\", \"Center text\", \"Footer text\", \"Invisible text\". Default value is \"50,20,50,50\".\n";
        helpString += "　　　　    2: Ignored.\n";
        helpString += "　　　　- EPUB: Max text size of each XHTML file. Default value is 50.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-ivd-data-size <number>\n";
        helpString += "　　　　(Optional) Data size of invisible data.. You can embed text to the file up to this value. Default value is 200.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-size <number>\n";
        helpString += "　　　　(Optional) Font size of visible data. This option has different meanings depend on the file format.\n";
        helpString += "　　　　- MP3: Ignored.\n";
        helpString += "　　　　- PDF: This option has different meanings by --sd-pdf-type value.\n";
        helpString += "　　　　    1: You have to specify 3 comma-delimited numbers. These means text size of \"Header text\", \"Center text\" and \"Footer text\".\n";
        helpString += "　　　　          When you specify this option, \"--sd-vd-data-size\" option value is calculated automatically.\n";
        helpString += "　　　　          When you ommit this option, value is calculated with \"--sd-vd-data-size\" value.\n";
        helpString += "　　　　    2: Text size. Default value is 30.\n";
        helpString += "　　　　- EPUB: Font size of text embedded in the each XHTML files. Default value is 2.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-color <R,G,B>\n";
        // Three comma-separated RGB values, each from 0 to 255, default "169,169,169"; MP3 input
        // ignores this option.
        helpString += "　　　　(Optional) Text color of visible data. You have to specify 3 comma-delimited numbers as RGB values. Each value must between 0 from 255. Default value is \"169,169,169\"\n";
        helpString += "　　　　This option is ignored if file format is MP3.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-transparency <number>\n";
        helpString += "　　　　(Optional) Alpha value of visible data. You have to specify number between 0.0 and 1.0. Default value is 0.3.\n";
        helpString += "　　　　This option is ignored if file format is MP3.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-align <align>\n";
        helpString += "　　　　(Optional) Text align of visible data. You can use value below.\n";
        helpString += "　　　　- \"r\": align right\n";
        helpString += "　　　　- \"c\": align center\n";
        helpString += "　　　　- \"l\": align left\n";
        helpString += "　　　　This option has different meanings by file format.\n";
        helpString += "　　　　- MP3: Ignored.\n";
        helpString += "　　　　- PDF: This option has different meanings by --sd-pdf-type value.\n";
        // For PDF type 1, two comma-separated codes set header and footer alignment; the default
        // "r,l" matches the Japanese entry.
        helpString += "　　　　    1: You have to specify 2 comma-delimited characters. Each value means text align of \"Header text\" and \"Footer text\". Default value is \"r,l\"\n";
        helpString += "　　　　    2: Ignored.\n";
        helpString += "　　　　- EPUB: Text align of embedded text in the each XHTML files. Default value is \"r\"\n";
        helpString += "　　　　\n";

        helpString += "  --sd-text-margin <number>\n";
        helpString += "　　　　(Optional) Text margin of visible data. Default value is 10.\n";
        helpString += "　　　　This option has different meanings by file format.\n";
        helpString += "　　　　- MP3: Ignored.\n";
        helpString += "　　　　- PDF: This option has different meanings by --sd-pdf-type value.\n";
        helpString += "　　　　    1: This value used text margin of \"Header text\" and \"Footer text\".\n";
        helpString += "　　　　    2: Ignored.\n";
        helpString += "　　　　- EPUB: Ignored.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-zip-encode <encode>\n";
        helpString += "　　　　(Optionial) Text encoding of zip file. This option used only if -i option has zip file format.\n";
        // The closing parenthesis on this line is full-width, copied as a literal character; it
        // prints as is.
        helpString += "　　　　When you omit this option, default encoding of your OS is used. (\"MS932\" is used on Japanese Windows）\n";
        helpString += "　　　　Valid values are: \"UTF8\", \"MS932\"\n";
        helpString += "　　　　\n";

        helpString += " --------------------------------------------------------\n";
        helpString += "  Available options for PDF file\n";
        helpString += " --------------------------------------------------------\n";
        // Embed type 1, the default, writes three texts per page; type 2 writes across the whole
        // page and enables the rotation and line options below.
        helpString += "  --sd-pdf-type <number>\n";
        helpString += "　　　　(Optionial) Embed type. Default value is 1.\n";
        helpString += "　　　　- 1: Embed 3 visible text each pages \"Header text\", \"Center text\", \"Footer text\".\n";
        helpString += "　　　　- 2: Embed visible text on whole page of each pages.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-open-password <password>\n";
        helpString += "　　　　(Optional) The password for open PDF.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-ownerpass <1|0>\n";
        helpString += "　　　　(Optionial) Lock PDF by owner password. Default value is 1.\n";
        helpString += "　　　　- 0: Don't lock.\n";
        helpString += "　　　　- 1: Do lock.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-permission <numbers>\n";
        // The permission triple is read left to right as copy, edit, print; for example "2,0,1"
        // would allow copying, no editing and low-resolution printing.
        helpString += "　　　　(Optionial) PDF permission if you lock PDF by owner password. You have to 3 comma-delimited numbers as copy permission, edit permission and print permission.\n";
        helpString += "　　　　Default value is \"1,0,0\"\n";
        helpString += "　　　　- Copy permission\n";
        helpString += "　　　　    - 0: Don't allow copy.\n";
        helpString += "　　　　    - 1: Allow copy for accessibility only.\n";
        helpString += "　　　　    - 2: Allow copy.\n";
        helpString += "　　　　- Edit permission\n";
        helpString += "　　　　    - 0: Don't allow edit.\n";
        helpString += "　　　　    - 1: Allow Insert, delete, rotate pages.\n";
        helpString += "　　　　    - 2: Allow input form and sign.\n";
        helpString += "　　　　    - 3: Allow add annotation, input form and sign.\n";
        helpString += "　　　　    - 4: Allow all operation except extract pages.\n";
        helpString += "　　　　- Print permission\n";
        helpString += "　　　　    - 0: Don't allow print.\n";
        helpString += "　　　　    - 1: Allow low resolution purint(150dpi).\n";
        helpString += "　　　　    - 2: Allow print..\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-font-name <font name>\n";
        helpString += "　　　　(Optinal) Text font. Default value is \"KozMinPro-Regular\".\n";
        helpString += "　　　　You can use fonts below.\n";
        // The Japanese font descriptions are kept in Japanese even in the English text, so this
        // part of the output is the same in both languages.
        helpString += "　　　　- KozMinPro-Regular: 小塚明朝体\n";
        helpString += "　　　　- HeiseiMin-W3: 平成明朝体\n";
        helpString += "　　　　- HeiseiKakuGo-W5: 平成角ゴシック体\n";
        helpString += "　　　　- COURIER: Courier\n";
        helpString += "　　　　- HELVETICA: Helvetica\n";
        helpString += "　　　　- TIMES_ROMAN: Times Roman\n";
        helpString += "　　　　  *You cannot embed Japanese text if you use COURIER, HELVETICA or TIMES_ROMAN.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-font-bold <1|0>\n";
        helpString += "  --sd-pdf-font-italic <1|0>\n";
        helpString += "  --sd-pdf-underline <1|0>\n";
        helpString += "　　　　(Optional) Use bold, italic, underline style text. Default value is 0.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-whole-text-rotation <number>\n";
        helpString += "　　　　(Optional) Text rotation angle. This option used only if --sd-pdf-type=2 is specified. Default value is 30.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-whole-text-lines <number>\n";
        helpString += "　　　　(Optional) The number of text lines. This option used only if --sd-pdf-type=2 is specified. Default value is 9.\n";
        helpString += "　　　　\n";

        // The sd-update command needs --sd-social-key and --sd-pdf-permission. It is documented
        // here although the -cmd list at the top of this method does not name it.
        helpString += " ========================================================\n";
        helpString += "   --cmd \"sd-update\" options\n";
        helpString += " ========================================================\n";
        helpString += "  --sd-social-key <SocialKey>\n";
        helpString += "　　　　(Required)Target Social-DRM document.\n";
        helpString += "　　　　\n";

        helpString += "  --sd-pdf-permission <numbers>\n";
        helpString += "　　　　(Required) PDF permission. You have to 3 comma-delimited numbers as copy permission, edit permission and print permission.\n";
        // The permission values are not repeated; the line points to the sd-init option of the
        // same name. Like the Japanese text, the English text ends without a trailing blank line.
        helpString += "　　　　Please refer to the same option of --cmd \"sd-init\" for detail.\n";

        // Returns the assembled English text to printHelp, which prints it with one extra line
        // separator.
        return helpString;
    }

}
