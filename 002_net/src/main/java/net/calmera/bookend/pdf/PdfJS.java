/*
 * Holds Acrobat JavaScript programs as Java string constants, ready to be embedded as document
 * scripts, each in a plain form and a _DBG form that adds KRNS.Log tracing. The library constants
 * define the shared KRNS helpers: encodings, dates, an MD5 hash and an RC4 cipher. The KRPPDF
 * constants build a PPDF object that runs an email-then-PIN license exchange with a server and
 * caches the result. The KRAUTH constants read document metadata, authenticate the viewer, and
 * show or hide a protect layer. They call PPDF.main when PPDF is defined, and they call the
 * library helpers, so those scripts must already have run in the same document context. The
 * page-open and did-print snippets read KRNS state that KRAUTH sets and post it to the host
 * container.
 */
package net.calmera.bookend.pdf;

/**
 * Adobe ReaderでのPPDF transformer用JS部品定義ヘルパ。
 * 
 *
 */
public class PdfJS {

    // 各JS文の連結に使う区切り (空文字)
    private static final String KR_NL = "";

    /**
     * Shared helpers, all stored on the KRNS object; Log is a no-op here. CompareVersion pads both
     * dotted strings to four numeric parts and compares them left to right, so "9.1" against "8.0"
     * gives 1; its third argument limits how many parts count. StrToOctets turns a string into
     * UTF-8 bytes through encodeURIComponent, so "é" becomes [195,169]. Base64Enc appends zero
     * bytes to the caller's array and then replaces the surplus characters with "=", so a 4-byte
     * input yields 8 characters ending "==". MD5.Hash also pads its argument array in place.
     * RC4.Decrypt is the same call as Encrypt.
     */
    public static final String KRLIB =
"if(!KRNS){var KRNS=new Object()}"+KR_NL+
"KRNS.krlib_version=\"1.1.1\";"+KR_NL+
"KRNS.t=this;"+KR_NL+
"KRNS.Log=function(a){};"+KR_NL+
"KRNS.Inspect=function(c){var e=\"\";if(c===null){return\"null\"}if(c===undefined){return\"undefined\"}switch(typeof(c)){case\"string\":e+='\"'+c+'\"';break;case\"object\":if(c.length){e+=\"[\";var d=true;for(var b=0;b<c.length;b++){if(d){d=false}else{e+=\",\"}e+=KRNS.Inspect(c[b])}e+=\"]\"}else{e+=\"{\";var d=true;for(var a in c){if(d){d=false}else{e+=\",\"}e+=a+\":\"+KRNS.Inspect(c[a])}e+=\"}\"}break;default:e+=c;break}return e};"+KR_NL+
"KRNS.CompareVersion=function(b,a,c){var f=b?b.split(\".\"):new Array(0);var d=a?a.split(\".\"):new Array(0);if(c==undefined){c=4}for(i=0;i<4;i++){if(!f[i]){f[i]=0}if(!d[i]){d[i]=0}f[i]-=0;d[i]-=0}return e(0);function e(g){if(f[g]>d[g]){return 1}else{if(f[g]==d[g]){return(g>=c-1)?0:e(g+1)}else{return -1}}}};"+KR_NL+
"KRNS.HttpQueryToObject=function(e){var d={};var a=e.split(\"&\");for(var c=0;c<a.length;c++){var b=a[c].split(\"=\");if(b.length>=2){d[decodeURIComponent(b[0])]=decodeURIComponent(b[1])}}return d};"+KR_NL+
"KRNS.ObjectToHttpQuery=function(c,a){var b=\"\";if(!c){return b}var d=true;for(key in c){if(d){d=false}else{b+=\"&\"}b+=key+\"=\"+(a?encodeURIComponent(c[key]):c[key])}return b};"+KR_NL+
"KRNS.DateToString=function(c,g){if(c==undefined){c=new Date()}if(g==undefined){g=1}var h,f,j,e,d,a;switch(g){case 1:h=c.getUTCFullYear();f=c.getUTCMonth()+1;j=c.getUTCDate();e=c.getUTCHours();d=c.getUTCMinutes();a=c.getUTCSeconds();break;case 2:case 3:h=c.getFullYear();f=c.getMonth()+1;j=c.getDate();e=c.getHours();d=c.getMinutes();a=c.getSeconds();break}var b=\"\";switch(g){case 1:case 2:b+=h+\"-\";b+=(f<10?\"0\"+f:f)+\"-\";b+=(j<10?\"0\"+j:j)+\" \";b+=(e<10?\"0\"+e:e)+\":\";b+=(d<10?\"0\"+d:d)+\":\";b+=(a<10?\"0\"+a:a);break;case 3:b+=h+\"/\";b+=(f<10?\"0\"+f:f)+\"/\";b+=(j<10?\"0\"+j:j)+\" \";b+=(e<10?\"0\"+e:e)+\":\";b+=(d<10?\"0\"+d:d);break}return b};"+KR_NL+
"KRNS.StringToDate=function(f,g){if(g==undefined){g=1}var h=parseInt(f.substr(0,4),10);var e=parseInt(f.substr(5,2),10);var j=parseInt(f.substr(8,2),10);var d=parseInt(f.substr(11,2),10);var c=parseInt(f.substr(14,2),10);var a=parseInt(f.substr(17,2),10);var b=new Date();b.setUTCFullYear(h);b.setUTCMonth(e-1);b.setUTCDate(j);b.setUTCHours(d);b.setUTCMinutes(c);b.setUTCSeconds(a);return b};"+KR_NL+
"KRNS.CompareDate=function(b,a){if(b.getTime()>a.getTime()){return 1}else{if(b.getTime()<a.getTime()){return -1}}return 0};"+KR_NL+
"KRNS.CalcDate=function(a,c,d){var b=0;switch(c){case 1:b=d*60*1000;break}return new Date(a.getTime()+b)};"+KR_NL+
"KRNS.GenRandomNumber=function(b,a){return Math.floor((a-b+1)*Math.random()+b)};"+KR_NL+
"KRNS.GenRandomData=function(c){var a=[];for(var b=0;b<c;b++){a.push(KRNS.GenRandomNumber(0,255))}return a};"+KR_NL+
"KRNS.IsValidMailAddress=function(a){if(!a){return false}return(a.match(/^.+@.+\\..+$/))?true:false};"+KR_NL+
"KRNS.IsValidPinCode=function(a){if(!a){return false}return(a.match(/^[0-9]{5}$/))?true:false};"+KR_NL+
"KRNS.Base64Enc=function(b){var a=\"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";var f=a.split(\"\");var g=b.length%3;var e=\"\";var d,c=0;if(g){for(d=3-g;d>0;d--){b[b.length]=0}}for(d=0;d<b.length;d+=3){c=(b[d]<<16)|(b[d+1]<<8)|b[d+2];e+=f[(c>>>18)&63]+f[(c>>>12)&63]+f[(c>>>6)&63]+f[c&63]}if(g){g=3-g;e=e.substr(0,e.length-g);while(g--){e+=\"=\"}}return e};"+KR_NL+
"KRNS.Base64EncFromString=function(a){return KRNS.Base64Enc(KRNS.StrToOctets(a))};"+KR_NL+
"KRNS.Base64Dec=function(h){var a=\"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";var b=[];for(var f=0;f<a.length;f++){b[a.charAt(f)]=f}h=h.replace(/[^A-Za-z0-9\\+\\/]/g,\"\");var g=h.length%4;var d,f,e;var c=[];if(g){for(f=0;f<4-g;f++){h+=\"A\"}}for(d=f=0;f<h.length;f+=4,d+=3){e=(b[h.charAt(f)]<<18)|(b[h.charAt(f+1)]<<12)|(b[h.charAt(f+2)]<<6)|b[h.charAt(f+3)];c[d]=e>>>16;c[d+1]=(e>>>8)&255;c[d+2]=e&255}if(g){c.length-=[0,3,2,1][g]}return c};"+KR_NL+
"KRNS.Base64DecToString=function(a){return KRNS.OctetsToStr(KRNS.Base64Dec(a))};"+KR_NL+
"KRNS.Base16Enc=function(b){var a=\"\";for(var d=0;d<b.length;d++){var c=(b[d]&255).toString(16);if(c.length==1){c=\"0\"+c}a+=c}return a};"+KR_NL+
"KRNS.Base16EncFromString=function(a){return KRNS.Base16Enc(KRNS.StrToOctets(a))};"+KR_NL+
"KRNS.Base16Dec=function(d){var a=[];for(var b=0;b<d.length;b++){var c=d.charAt(b)+d.charAt(++b);a.push(parseInt(c,16))}return a};"+KR_NL+
"KRNS.Base16DecToString=function(a){return KRNS.OctetsToStr(KRNS.Base16Dec(a))};"+KR_NL+
"KRNS.StrToOctets=function(j){var e=[];var g=encodeURIComponent(j);for(var f=0,d=g.length;f<d;f++){var k=g.charAt(f);var a;if(k==\"%\"){var h=g.charAt(++f)+g.charAt(++f);a=parseInt(h,16)}else{a=k.charCodeAt(0)}e.push(a)}return e};"+KR_NL+
"KRNS.OctetsToStr=function(b){var d=[];for(var c=0,a=b.length;c<a;c++){var e=b[c].toString(16);e=(\"0\"+e).substr(e.length-1,2);d.push(\"%\"+e)}return decodeURIComponent(d.join(\"\"))};"+KR_NL+
"if(!KRNS.MD5){KRNS.MD5=new Object()}"+KR_NL+
"KRNS.MD5.Hash=function(e){var b=e.length*8;while(e.length%4!=0){e[e.length]=0}var c=[];for(var g=0;g<e.length;g+=4){var f=(e[g+3]<<24)|(e[g+2]<<16)|(e[g+1]<<8)|e[g];c.push(f)}var j=KRNS.MD5.core_md5(c,b);var d=[];for(g=0;g<4;g++){d.push(j[g]&255);d.push((j[g]>>8)&255);d.push((j[g]>>16)&255);d.push((j[g]>>24)&255)}return d};"+KR_NL+
"KRNS.MD5.Base16HashFromString=function(a){return KRNS.Base16Enc(KRNS.MD5.Hash(KRNS.StrToOctets(a)))};"+KR_NL+
"KRNS.MD5.core_md5=function(r,m){r[m>>5]|=128<<((m)%32);r[(((m+64)>>>9)<<4)+14]=m;var q=1732584193;var p=4023233417;var o=2562383102;var n=271733878;for(var h=0;h<r.length;h+=16){for(var f=0;f<16;f++){if(r[h+f]==undefined){r[h+f]=0}}var l=q;var k=p;var g=o;var e=n;q=KRNS.MD5.ff(q,p,o,n,r[h+0],7,3614090360);n=KRNS.MD5.ff(n,q,p,o,r[h+1],12,3905402710);o=KRNS.MD5.ff(o,n,q,p,r[h+2],17,606105819);p=KRNS.MD5.ff(p,o,n,q,r[h+3],22,3250441966);q=KRNS.MD5.ff(q,p,o,n,r[h+4],7,4118548399);n=KRNS.MD5.ff(n,q,p,o,r[h+5],12,1200080426);o=KRNS.MD5.ff(o,n,q,p,r[h+6],17,2821735955);p=KRNS.MD5.ff(p,o,n,q,r[h+7],22,4249261313);q=KRNS.MD5.ff(q,p,o,n,r[h+8],7,1770035416);n=KRNS.MD5.ff(n,q,p,o,r[h+9],12,2336552879);o=KRNS.MD5.ff(o,n,q,p,r[h+10],17,4294925233);p=KRNS.MD5.ff(p,o,n,q,r[h+11],22,2304563134);q=KRNS.MD5.ff(q,p,o,n,r[h+12],7,1804603682);n=KRNS.MD5.ff(n,q,p,o,r[h+13],12,4254626195);o=KRNS.MD5.ff(o,n,q,p,r[h+14],17,2792965006);p=KRNS.MD5.ff(p,o,n,q,r[h+15],22,1236535329);q=KRNS.MD5.gg(q,p,o,n,r[h+1],5,4129170786);n=KRNS.MD5.gg(n,q,p,o,r[h+6],9,3225465664);o=KRNS.MD5.gg(o,n,q,p,r[h+11],14,643717713);p=KRNS.MD5.gg(p,o,n,q,r[h+0],20,3921069994);q=KRNS.MD5.gg(q,p,o,n,r[h+5],5,3593408605);n=KRNS.MD5.gg(n,q,p,o,r[h+10],9,38016083);o=KRNS.MD5.gg(o,n,q,p,r[h+15],14,3634488961);p=KRNS.MD5.gg(p,o,n,q,r[h+4],20,3889429448);q=KRNS.MD5.gg(q,p,o,n,r[h+9],5,568446438);n=KRNS.MD5.gg(n,q,p,o,r[h+14],9,3275163606);o=KRNS.MD5.gg(o,n,q,p,r[h+3],14,4107603335);p=KRNS.MD5.gg(p,o,n,q,r[h+8],20,1163531501);q=KRNS.MD5.gg(q,p,o,n,r[h+13],5,2850285829);n=KRNS.MD5.gg(n,q,p,o,r[h+2],9,4243563512);o=KRNS.MD5.gg(o,n,q,p,r[h+7],14,1735328473);p=KRNS.MD5.gg(p,o,n,q,r[h+12],20,2368359562);q=KRNS.MD5.hh(q,p,o,n,r[h+5],4,4294588738);n=KRNS.MD5.hh(n,q,p,o,r[h+8],11,2272392833);o=KRNS.MD5.hh(o,n,q,p,r[h+11],16,1839030562);p=KRNS.MD5.hh(p,o,n,q,r[h+14],23,4259657740);q=KRNS.MD5.hh(q,p,o,n,r[h+1],4,2763975236);n=KRNS.MD5.hh(n,q,p,o,r[h+4],11,1272893353);o=KRNS.MD5.hh(o,n,q,p,r[h+7],16,4139469664);p=KRNS.MD5.hh(p,o,n,q,r[h+10],23,3200236656);q=KRNS.MD5.hh(q,p,o,n,r[h+13],4,681279174);n=KRNS.MD5.hh(n,q,p,o,r[h+0],11,3936430074);o=KRNS.MD5.hh(o,n,q,p,r[h+3],16,3572445317);p=KRNS.MD5.hh(p,o,n,q,r[h+6],23,76029189);q=KRNS.MD5.hh(q,p,o,n,r[h+9],4,3654602809);n=KRNS.MD5.hh(n,q,p,o,r[h+12],11,3873151461);o=KRNS.MD5.hh(o,n,q,p,r[h+15],16,530742520);p=KRNS.MD5.hh(p,o,n,q,r[h+2],23,3299628645);q=KRNS.MD5.ii(q,p,o,n,r[h+0],6,4096336452);n=KRNS.MD5.ii(n,q,p,o,r[h+7],10,1126891415);o=KRNS.MD5.ii(o,n,q,p,r[h+14],15,2878612391);p=KRNS.MD5.ii(p,o,n,q,r[h+5],21,4237533241);q=KRNS.MD5.ii(q,p,o,n,r[h+12],6,1700485571);n=KRNS.MD5.ii(n,q,p,o,r[h+3],10,2399980690);o=KRNS.MD5.ii(o,n,q,p,r[h+10],15,4293915773);p=KRNS.MD5.ii(p,o,n,q,r[h+1],21,2240044497);q=KRNS.MD5.ii(q,p,o,n,r[h+8],6,1873313359);n=KRNS.MD5.ii(n,q,p,o,r[h+15],10,4264355552);o=KRNS.MD5.ii(o,n,q,p,r[h+6],15,2734768916);p=KRNS.MD5.ii(p,o,n,q,r[h+13],21,1309151649);q=KRNS.MD5.ii(q,p,o,n,r[h+4],6,4149444226);n=KRNS.MD5.ii(n,q,p,o,r[h+11],10,3174756917);o=KRNS.MD5.ii(o,n,q,p,r[h+2],15,718787259);p=KRNS.MD5.ii(p,o,n,q,r[h+9],21,3951481745);q+=l;p+=k;o+=g;n+=e}return[q,p,o,n]};"+KR_NL+
"KRNS.MD5.rol=function(a,b){return(a<<b)|(a>>>(32-b))};"+KR_NL+
"KRNS.MD5.cmn=function(h,e,d,c,g,f){return KRNS.MD5.safe_add(KRNS.MD5.rol(KRNS.MD5.safe_add(KRNS.MD5.safe_add(e,h),KRNS.MD5.safe_add(c,f)),g),d)};"+KR_NL+
"KRNS.MD5.ff=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn((f&l)|((~f)&k),g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.gg=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn((f&k)|(l&(~k)),g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.hh=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn(f^l^k,g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.ii=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn(l^(f|(~k)),g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.safe_add=function(a,d){var c=(a&65535)+(d&65535);var b=(a>>16)+(d>>16)+(c>>16);return(b<<16)|(c&65535)};"+KR_NL+
"if(!KRNS.RC4){KRNS.RC4=new Object()}"+KR_NL+
"KRNS.RC4.Encrypt=function(f,c){s=new Array();for(var e=0;e<256;e++){s[e]=e}var b=0;var a;for(e=0;e<256;e++){b=(b+s[e]+f[e%f.length])%256;a=s[e];s[e]=s[b];s[b]=a}e=0;b=0;var d=[];for(var g=0;g<c.length;g++){e=(e+1)%256;b=(b+s[e])%256;a=s[e];s[e]=s[b];s[b]=a;d.push(c[g]^s[(s[e]+s[b])%256])}return d};"+KR_NL+
"KRNS.RC4.Decrypt=function(b,a){return KRNS.RC4.Encrypt(b,a)};";

    /**
     * Same helpers as KRLIB, except that Log writes to the console and, when a field named KRText
     * exists, appends a "[local time] message" line to it. Log saves the document's dirty flag and
     * restores it afterwards, so logging alone does not mark the file as modified. DateToString
     * formats: 1 gives UTC "YYYY-MM-DD HH:MM:SS", 2 the same in local time, 3 local "YYYY/MM/DD
     * HH:MM". CalcDate only knows unit 1, which is minutes; any other unit adds nothing.
     * GenRandomNumber(0,255) is inclusive at both ends.
     */
    public static final String KRLIB_DBG =
"if(!KRNS){var KRNS=new Object()}"+KR_NL+
"KRNS.krlib_version=\"1.1.1\";"+KR_NL+
"KRNS.t=this;"+KR_NL+
"KRNS.Log=function(a){console.println(a);if(KRNS.t.getField(\"KRText\")){var b=KRNS.t.dirty;KRNS.t.getField(\"KRText\").value+=\"[\"+(KRNS.DateToString(new Date(),2))+\"] \"+a+\"\\n\";KRNS.t.dirty=b}};"+KR_NL+
"KRNS.Inspect=function(c){var e=\"\";if(c===null){return\"null\"}if(c===undefined){return\"undefined\"}switch(typeof(c)){case\"string\":e+='\"'+c+'\"';break;case\"object\":if(c.length){e+=\"[\";var d=true;for(var b=0;b<c.length;b++){if(d){d=false}else{e+=\",\"}e+=KRNS.Inspect(c[b])}e+=\"]\"}else{e+=\"{\";var d=true;for(var a in c){if(d){d=false}else{e+=\",\"}e+=a+\":\"+KRNS.Inspect(c[a])}e+=\"}\"}break;default:e+=c;break}return e};"+KR_NL+
"KRNS.CompareVersion=function(b,a,c){var f=b?b.split(\".\"):new Array(0);var d=a?a.split(\".\"):new Array(0);if(c==undefined){c=4}for(i=0;i<4;i++){if(!f[i]){f[i]=0}if(!d[i]){d[i]=0}f[i]-=0;d[i]-=0}return e(0);function e(g){if(f[g]>d[g]){return 1}else{if(f[g]==d[g]){return(g>=c-1)?0:e(g+1)}else{return -1}}}};"+KR_NL+
"KRNS.HttpQueryToObject=function(e){var d={};var a=e.split(\"&\");for(var c=0;c<a.length;c++){var b=a[c].split(\"=\");if(b.length>=2){d[decodeURIComponent(b[0])]=decodeURIComponent(b[1])}}return d};"+KR_NL+
"KRNS.ObjectToHttpQuery=function(c,a){var b=\"\";if(!c){return b}var d=true;for(key in c){if(d){d=false}else{b+=\"&\"}b+=key+\"=\"+(a?encodeURIComponent(c[key]):c[key])}return b};"+KR_NL+
"KRNS.DateToString=function(c,g){if(c==undefined){c=new Date()}if(g==undefined){g=1}var h,f,j,e,d,a;switch(g){case 1:h=c.getUTCFullYear();f=c.getUTCMonth()+1;j=c.getUTCDate();e=c.getUTCHours();d=c.getUTCMinutes();a=c.getUTCSeconds();break;case 2:case 3:h=c.getFullYear();f=c.getMonth()+1;j=c.getDate();e=c.getHours();d=c.getMinutes();a=c.getSeconds();break}var b=\"\";switch(g){case 1:case 2:b+=h+\"-\";b+=(f<10?\"0\"+f:f)+\"-\";b+=(j<10?\"0\"+j:j)+\" \";b+=(e<10?\"0\"+e:e)+\":\";b+=(d<10?\"0\"+d:d)+\":\";b+=(a<10?\"0\"+a:a);break;case 3:b+=h+\"/\";b+=(f<10?\"0\"+f:f)+\"/\";b+=(j<10?\"0\"+j:j)+\" \";b+=(e<10?\"0\"+e:e)+\":\";b+=(d<10?\"0\"+d:d);break}return b};"+KR_NL+
"KRNS.StringToDate=function(f,g){if(g==undefined){g=1}var h=parseInt(f.substr(0,4),10);var e=parseInt(f.substr(5,2),10);var j=parseInt(f.substr(8,2),10);var d=parseInt(f.substr(11,2),10);var c=parseInt(f.substr(14,2),10);var a=parseInt(f.substr(17,2),10);var b=new Date();b.setUTCFullYear(h);b.setUTCMonth(e-1);b.setUTCDate(j);b.setUTCHours(d);b.setUTCMinutes(c);b.setUTCSeconds(a);return b};"+KR_NL+
"KRNS.CompareDate=function(b,a){if(b.getTime()>a.getTime()){return 1}else{if(b.getTime()<a.getTime()){return -1}}return 0};"+KR_NL+
"KRNS.CalcDate=function(a,c,d){var b=0;switch(c){case 1:b=d*60*1000;break}return new Date(a.getTime()+b)};"+KR_NL+
"KRNS.GenRandomNumber=function(b,a){return Math.floor((a-b+1)*Math.random()+b)};"+KR_NL+
"KRNS.GenRandomData=function(c){var a=[];for(var b=0;b<c;b++){a.push(KRNS.GenRandomNumber(0,255))}return a};"+KR_NL+
"KRNS.IsValidMailAddress=function(a){if(!a){return false}return(a.match(/^.+@.+\\..+$/))?true:false};"+KR_NL+
"KRNS.IsValidPinCode=function(a){if(!a){return false}return(a.match(/^[0-9]{5}$/))?true:false};"+KR_NL+
"KRNS.Base64Enc=function(b){var a=\"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";var f=a.split(\"\");var g=b.length%3;var e=\"\";var d,c=0;if(g){for(d=3-g;d>0;d--){b[b.length]=0}}for(d=0;d<b.length;d+=3){c=(b[d]<<16)|(b[d+1]<<8)|b[d+2];e+=f[(c>>>18)&63]+f[(c>>>12)&63]+f[(c>>>6)&63]+f[c&63]}if(g){g=3-g;e=e.substr(0,e.length-g);while(g--){e+=\"=\"}}return e};"+KR_NL+
"KRNS.Base64EncFromString=function(a){return KRNS.Base64Enc(KRNS.StrToOctets(a))};"+KR_NL+
"KRNS.Base64Dec=function(h){var a=\"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";var b=[];for(var f=0;f<a.length;f++){b[a.charAt(f)]=f}h=h.replace(/[^A-Za-z0-9\\+\\/]/g,\"\");var g=h.length%4;var d,f,e;var c=[];if(g){for(f=0;f<4-g;f++){h+=\"A\"}}for(d=f=0;f<h.length;f+=4,d+=3){e=(b[h.charAt(f)]<<18)|(b[h.charAt(f+1)]<<12)|(b[h.charAt(f+2)]<<6)|b[h.charAt(f+3)];c[d]=e>>>16;c[d+1]=(e>>>8)&255;c[d+2]=e&255}if(g){c.length-=[0,3,2,1][g]}return c};"+KR_NL+
"KRNS.Base64DecToString=function(a){return KRNS.OctetsToStr(KRNS.Base64Dec(a))};"+KR_NL+
"KRNS.Base16Enc=function(b){var a=\"\";for(var d=0;d<b.length;d++){var c=(b[d]&255).toString(16);if(c.length==1){c=\"0\"+c}a+=c}return a};"+KR_NL+
"KRNS.Base16EncFromString=function(a){return KRNS.Base16Enc(KRNS.StrToOctets(a))};"+KR_NL+
"KRNS.Base16Dec=function(d){var a=[];for(var b=0;b<d.length;b++){var c=d.charAt(b)+d.charAt(++b);a.push(parseInt(c,16))}return a};"+KR_NL+
"KRNS.Base16DecToString=function(a){return KRNS.OctetsToStr(KRNS.Base16Dec(a))};"+KR_NL+
"KRNS.StrToOctets=function(j){var e=[];var g=encodeURIComponent(j);for(var f=0,d=g.length;f<d;f++){var k=g.charAt(f);var a;if(k==\"%\"){var h=g.charAt(++f)+g.charAt(++f);a=parseInt(h,16)}else{a=k.charCodeAt(0)}e.push(a)}return e};"+KR_NL+
"KRNS.OctetsToStr=function(b){var d=[];for(var c=0,a=b.length;c<a;c++){var e=b[c].toString(16);e=(\"0\"+e).substr(e.length-1,2);d.push(\"%\"+e)}return decodeURIComponent(d.join(\"\"))};"+KR_NL+
"if(!KRNS.MD5){KRNS.MD5=new Object()}"+KR_NL+
"KRNS.MD5.Hash=function(e){var b=e.length*8;while(e.length%4!=0){e[e.length]=0}var c=[];for(var g=0;g<e.length;g+=4){var f=(e[g+3]<<24)|(e[g+2]<<16)|(e[g+1]<<8)|e[g];c.push(f)}var j=KRNS.MD5.core_md5(c,b);var d=[];for(g=0;g<4;g++){d.push(j[g]&255);d.push((j[g]>>8)&255);d.push((j[g]>>16)&255);d.push((j[g]>>24)&255)}return d};"+KR_NL+
"KRNS.MD5.Base16HashFromString=function(a){return KRNS.Base16Enc(KRNS.MD5.Hash(KRNS.StrToOctets(a)))};"+KR_NL+
"KRNS.MD5.core_md5=function(r,m){r[m>>5]|=128<<((m)%32);r[(((m+64)>>>9)<<4)+14]=m;var q=1732584193;var p=4023233417;var o=2562383102;var n=271733878;for(var h=0;h<r.length;h+=16){for(var f=0;f<16;f++){if(r[h+f]==undefined){r[h+f]=0}}var l=q;var k=p;var g=o;var e=n;q=KRNS.MD5.ff(q,p,o,n,r[h+0],7,3614090360);n=KRNS.MD5.ff(n,q,p,o,r[h+1],12,3905402710);o=KRNS.MD5.ff(o,n,q,p,r[h+2],17,606105819);p=KRNS.MD5.ff(p,o,n,q,r[h+3],22,3250441966);q=KRNS.MD5.ff(q,p,o,n,r[h+4],7,4118548399);n=KRNS.MD5.ff(n,q,p,o,r[h+5],12,1200080426);o=KRNS.MD5.ff(o,n,q,p,r[h+6],17,2821735955);p=KRNS.MD5.ff(p,o,n,q,r[h+7],22,4249261313);q=KRNS.MD5.ff(q,p,o,n,r[h+8],7,1770035416);n=KRNS.MD5.ff(n,q,p,o,r[h+9],12,2336552879);o=KRNS.MD5.ff(o,n,q,p,r[h+10],17,4294925233);p=KRNS.MD5.ff(p,o,n,q,r[h+11],22,2304563134);q=KRNS.MD5.ff(q,p,o,n,r[h+12],7,1804603682);n=KRNS.MD5.ff(n,q,p,o,r[h+13],12,4254626195);o=KRNS.MD5.ff(o,n,q,p,r[h+14],17,2792965006);p=KRNS.MD5.ff(p,o,n,q,r[h+15],22,1236535329);q=KRNS.MD5.gg(q,p,o,n,r[h+1],5,4129170786);n=KRNS.MD5.gg(n,q,p,o,r[h+6],9,3225465664);o=KRNS.MD5.gg(o,n,q,p,r[h+11],14,643717713);p=KRNS.MD5.gg(p,o,n,q,r[h+0],20,3921069994);q=KRNS.MD5.gg(q,p,o,n,r[h+5],5,3593408605);n=KRNS.MD5.gg(n,q,p,o,r[h+10],9,38016083);o=KRNS.MD5.gg(o,n,q,p,r[h+15],14,3634488961);p=KRNS.MD5.gg(p,o,n,q,r[h+4],20,3889429448);q=KRNS.MD5.gg(q,p,o,n,r[h+9],5,568446438);n=KRNS.MD5.gg(n,q,p,o,r[h+14],9,3275163606);o=KRNS.MD5.gg(o,n,q,p,r[h+3],14,4107603335);p=KRNS.MD5.gg(p,o,n,q,r[h+8],20,1163531501);q=KRNS.MD5.gg(q,p,o,n,r[h+13],5,2850285829);n=KRNS.MD5.gg(n,q,p,o,r[h+2],9,4243563512);o=KRNS.MD5.gg(o,n,q,p,r[h+7],14,1735328473);p=KRNS.MD5.gg(p,o,n,q,r[h+12],20,2368359562);q=KRNS.MD5.hh(q,p,o,n,r[h+5],4,4294588738);n=KRNS.MD5.hh(n,q,p,o,r[h+8],11,2272392833);o=KRNS.MD5.hh(o,n,q,p,r[h+11],16,1839030562);p=KRNS.MD5.hh(p,o,n,q,r[h+14],23,4259657740);q=KRNS.MD5.hh(q,p,o,n,r[h+1],4,2763975236);n=KRNS.MD5.hh(n,q,p,o,r[h+4],11,1272893353);o=KRNS.MD5.hh(o,n,q,p,r[h+7],16,4139469664);p=KRNS.MD5.hh(p,o,n,q,r[h+10],23,3200236656);q=KRNS.MD5.hh(q,p,o,n,r[h+13],4,681279174);n=KRNS.MD5.hh(n,q,p,o,r[h+0],11,3936430074);o=KRNS.MD5.hh(o,n,q,p,r[h+3],16,3572445317);p=KRNS.MD5.hh(p,o,n,q,r[h+6],23,76029189);q=KRNS.MD5.hh(q,p,o,n,r[h+9],4,3654602809);n=KRNS.MD5.hh(n,q,p,o,r[h+12],11,3873151461);o=KRNS.MD5.hh(o,n,q,p,r[h+15],16,530742520);p=KRNS.MD5.hh(p,o,n,q,r[h+2],23,3299628645);q=KRNS.MD5.ii(q,p,o,n,r[h+0],6,4096336452);n=KRNS.MD5.ii(n,q,p,o,r[h+7],10,1126891415);o=KRNS.MD5.ii(o,n,q,p,r[h+14],15,2878612391);p=KRNS.MD5.ii(p,o,n,q,r[h+5],21,4237533241);q=KRNS.MD5.ii(q,p,o,n,r[h+12],6,1700485571);n=KRNS.MD5.ii(n,q,p,o,r[h+3],10,2399980690);o=KRNS.MD5.ii(o,n,q,p,r[h+10],15,4293915773);p=KRNS.MD5.ii(p,o,n,q,r[h+1],21,2240044497);q=KRNS.MD5.ii(q,p,o,n,r[h+8],6,1873313359);n=KRNS.MD5.ii(n,q,p,o,r[h+15],10,4264355552);o=KRNS.MD5.ii(o,n,q,p,r[h+6],15,2734768916);p=KRNS.MD5.ii(p,o,n,q,r[h+13],21,1309151649);q=KRNS.MD5.ii(q,p,o,n,r[h+4],6,4149444226);n=KRNS.MD5.ii(n,q,p,o,r[h+11],10,3174756917);o=KRNS.MD5.ii(o,n,q,p,r[h+2],15,718787259);p=KRNS.MD5.ii(p,o,n,q,r[h+9],21,3951481745);q+=l;p+=k;o+=g;n+=e}return[q,p,o,n]};"+KR_NL+
"KRNS.MD5.rol=function(a,b){return(a<<b)|(a>>>(32-b))};"+KR_NL+
"KRNS.MD5.cmn=function(h,e,d,c,g,f){return KRNS.MD5.safe_add(KRNS.MD5.rol(KRNS.MD5.safe_add(KRNS.MD5.safe_add(e,h),KRNS.MD5.safe_add(c,f)),g),d)};"+KR_NL+
"KRNS.MD5.ff=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn((f&l)|((~f)&k),g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.gg=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn((f&k)|(l&(~k)),g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.hh=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn(f^l^k,g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.ii=function(g,f,l,k,e,j,h){return KRNS.MD5.cmn(l^(f|(~k)),g,f,e,j,h)};"+KR_NL+
"KRNS.MD5.safe_add=function(a,d){var c=(a&65535)+(d&65535);var b=(a>>16)+(d>>16)+(c>>16);return(b<<16)|(c&65535)};"+KR_NL+
"if(!KRNS.RC4){KRNS.RC4=new Object()}"+KR_NL+
"KRNS.RC4.Encrypt=function(f,c){s=new Array();for(var e=0;e<256;e++){s[e]=e}var b=0;var a;for(e=0;e<256;e++){b=(b+s[e]+f[e%f.length])%256;a=s[e];s[e]=s[b];s[b]=a}e=0;b=0;var d=[];for(var g=0;g<c.length;g++){e=(e+1)%256;b=(b+s[e])%256;a=s[e];s[e]=s[b];s[b]=a;d.push(c[g]^s[(s[e]+s[b])%256])}return d};"+KR_NL+
"KRNS.RC4.Decrypt=function(b,a){return KRNS.RC4.Encrypt(b,a)};";

    /**
     * Builds PPDF, whose main runs init (l) and environment checks (m), then looks for a cached
     * license. If one is found it starts a renewal (D); otherwise it shows the email form (g).
     * Keystroke actions call beppdf.exec 100 ms after Enter (commitKey 2), and callback dispatches
     * on code: 1 submits the email, 2 submits the PIN, 3 handles the mail response, 4 handles the
     * license response. A code 3 or 4 identical to the previous one is ignored. Mail code 41000
     * swaps to the PIN form; license code 42000 builds an info object, checks it (w) and stores it
     * (v). Any other code deletes the cache and alerts. Viewer versions up to 6.0 abort; those up
     * to 8.0 only warn.
     */
    public static final String KRPPDF =
"if(!KRNS){var KRNS=new Object()}"+KR_NL+
"KRNS.krppdf_version=\"1.1.2\";"+KR_NL+
"if(!beppdf){var beppdf=new Object()}"+KR_NL+
"beppdf.exec=function(a){PPDF.callback(a)};"+KR_NL+
"PPDF=(function(){"+KR_NL+
"var t;var s;var z;var f=false;var H;var h=6000;"+KR_NL+
"var F={submit_jp:\"%E9%80%81%E4%BF%A1\",submit_en:\"Submit\",expiry_date_jp:\"%E9%96%B2%E8%A6%A7%E6%9C%9F%E9%99%90\",expiry_date_en:\"Expiry Date\",shared_device_jp:\"%E6%AE%8B%E3%82%8A%E5%85%B1%E6%9C%89%E5%8F%B0%E6%95%B0\",shared_device_en:\"Remaining Share\",infinite_expiry_jp:\"%E6%9C%9F%E9%99%90%E3%81%AA%E3%81%97\",infinite_expiry_en:\"Unlimited\",infinite_sharing_jp:\"%E5%88%B6%E9%99%90%E3%81%AA%E3%81%97\",infinite_sharing_en:\"Unlimited\",non_support_reader_jp:\"%E3%81%94%E5%88%A9%E7%94%A8%E3%81%AEAdobe%20Reader%E3%81%AE%E3%83%90%E3%83%BC%E3%82%B8%E3%83%A7%E3%83%B3%E3%81%AF%E3%82%B5%E3%83%9D%E3%83%BC%E3%83%88%E3%81%95%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82%0A%E4%BB%A5%E4%B8%8B%E3%82%88%E3%82%8A%E6%9C%80%E6%96%B0%E7%89%88%E3%82%92%E3%82%A4%E3%83%B3%E3%82%B9%E3%83%88%E3%83%BC%E3%83%AB%E3%81%97%E3%81%A6%E4%B8%8B%E3%81%95%E3%81%84%E3%80%82http%3A%2F%2Fget.adobe.com%2Fjp%2Freader%2F\",non_support_reader_en:\"The version of Adobe Reader you are using is not supported.\\nPlease install the latest version from: http://get.adobe.com/reader/?no_ab=1\",old_reader_jp:\"%E3%81%94%E5%88%A9%E7%94%A8%E3%81%AEAdobe%20Reader%E3%81%AE%E3%83%90%E3%83%BC%E3%82%B8%E3%83%A7%E3%83%B3%E3%81%8C%E5%8F%A4%E3%81%84%E3%81%9F%E3%82%81%E3%80%81%E6%AD%A3%E5%B8%B8%E3%81%AB%E5%8B%95%E4%BD%9C%E3%81%97%E3%81%AA%E3%81%84%E5%8F%AF%E8%83%BD%E6%80%A7%E3%81%8C%E3%81%82%E3%82%8A%E3%81%BE%E3%81%99%E3%80%82%0A%E6%AD%A3%E5%B8%B8%E3%81%AB%E9%96%B2%E8%A6%A7%E3%81%A7%E3%81%8D%E3%81%AA%E3%81%84%E5%A0%B4%E5%90%88%E3%81%AF%E4%BB%A5%E4%B8%8B%E3%82%88%E3%82%8A%E6%9C%80%E6%96%B0%E7%89%88%E3%82%92%E3%82%A4%E3%83%B3%E3%82%B9%E3%83%88%E3%83%BC%E3%83%AB%E3%81%97%E3%81%A6%E4%B8%8B%E3%81%95%E3%81%84%E3%80%82http%3A%2F%2Fget.adobe.com%2Fjp%2Freader%2F\",old_reader_en:\"You may have a problem because your version of Adobe Reader is too old.\\nIf you cannot view this document, please download latest version from here: http://get.adobe.com/reader/?no_ab=1\",expired_jp:\"%E9%96%B2%E8%A6%A7%E6%9C%9F%E9%99%90%E5%88%87%E3%82%8C%E3%81%A7%E3%81%99%E3%80%82\",expired_en:\"This document has expired.\",clock_error_jp:\"PC%E3%81%AE%E6%99%82%E8%A8%88%E3%81%8C%E6%AD%A3%E3%81%97%E3%81%8F%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82%0A%E6%99%82%E8%A8%88%E3%82%92%E6%AD%A3%E3%81%97%E3%81%8F%E4%BF%AE%E6%AD%A3%E3%81%97%E3%81%A6%E3%81%8B%E3%82%89%E5%86%8D%E5%BA%A6%E9%96%B2%E8%A6%A7%E3%82%92%E3%81%8A%E8%A9%A6%E3%81%97%E4%B8%8B%E3%81%95%E3%81%84%E3%80%82\",clock_error_en:\"Your PC clock may be incorrect.\\nPlease fix it and try again.\",invalid_os_jp:\"%E3%81%93%E3%81%AEOS%E3%81%A7%E3%81%AE%E9%96%B2%E8%A6%A7%E3%81%AF%E8%A8%B1%E5%8F%AF%E3%81%95%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",invalid_os_en:\"The OS you are using cannot view this document.\",license_not_found_jp:\"%E3%81%93%E3%81%AE%E3%83%A1%E3%83%BC%E3%83%AB%E3%82%A2%E3%83%89%E3%83%AC%E3%82%B9%E3%81%A7%E9%96%B2%E8%A6%A7%E5%8F%AF%E8%83%BD%E3%81%AA%E3%83%A9%E3%82%A4%E3%82%BB%E3%83%B3%E3%82%B9%E3%81%8C%E8%A6%8B%E3%81%A4%E3%81%8B%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",license_not_found_en:\"License not found for this E-mail address.\",ppdf_disabled_jp:\"%E3%81%93%E3%81%AE%E5%BD%A2%E5%BC%8F%E3%81%A7%E3%81%AE%E9%96%B2%E8%A6%A7%E3%81%AF%E8%A8%B1%E5%8F%AF%E3%81%95%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",ppdf_disabled_en:\"This view type is not permitted.\",no_num_of_copies_jp:\"%E3%81%93%E3%81%AE%E3%82%B3%E3%83%B3%E3%83%86%E3%83%B3%E3%83%84%E3%81%AE%E6%AE%8B%E3%82%8A%E5%85%B1%E6%9C%89%E5%8F%B0%E6%95%B0%E3%81%8C%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",no_num_of_copies_en:\"No more copies remainings.\",invalid_mailaddr_jp:\"%E5%85%A5%E5%8A%9B%E3%81%95%E3%82%8C%E3%81%9F%E3%83%A1%E3%83%BC%E3%83%AB%E3%82%A2%E3%83%89%E3%83%AC%E3%82%B9%E3%81%8C%E6%AD%A3%E3%81%97%E3%81%8F%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",invalid_mailaddr_en:\"The E-mail address you entered is incorrect.\",invalid_pincode_jp:\"%E5%85%A5%E5%8A%9B%E3%81%95%E3%82%8C%E3%81%9FPIN%E3%81%8C%E6%AD%A3%E3%81%97%E3%81%8F%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",invalid_pincode_en:\"The PIN code is incorrect.\",expired_pincode_jp:\"%E5%85%A5%E5%8A%9B%E3%81%95%E3%82%8C%E3%81%9FPIN%E3%82%B3%E3%83%BC%E3%83%89%E3%81%AF%E6%9C%89%E5%8A%B9%E6%9C%9F%E9%99%90%E3%81%8C%E5%88%87%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%99%E3%80%82\",expired_pincode_en:\"This PIN code has expired.\",enter_email_jp:\"%E3%83%A1%E3%83%BC%E3%83%AB%E3%82%A2%E3%83%89%E3%83%AC%E3%82%B9%E3%82%92%E5%85%A5%E5%8A%9B%E3%81%97%E3%81%A6%E3%81%8F%E3%81%A0%E3%81%95%E3%81%84\",enter_email_en:\"Please enter your E-mail address\",require_internet_jp:\"%E3%82%B3%E3%83%B3%E3%83%86%E3%83%B3%E3%83%84%E3%82%92%E9%96%B2%E8%A6%A7%E3%81%99%E3%82%8B%E3%81%AB%E3%81%AF%E3%82%A4%E3%83%B3%E3%82%BF%E3%83%BC%E3%83%8D%E3%83%83%E3%83%88%E7%92%B0%E5%A2%83%E3%81%8C%E5%BF%85%E8%A6%81%E3%81%A7%E3%81%99%E3%80%82\",require_internet_en:\"An Internet connection is needed to view this document.\",\"\":\"\"};"+KR_NL+
"var b=function(J){var I=\"en\";switch(app.language){case\"JPN\":I=\"jp\";break}return decodeURIComponent(F[J+\"_\"+I])};"+KR_NL+
"var G=function(J){l();m();var I=e(KRNS.t.path);if(I){D(I)}else{g()}};"+KR_NL+
"var o=function(J){try{KRNS.t.dirty=false;if(t){if((t.code==3||t.code==4)&&t.code==J.code){return}}t=J;"+KR_NL+
"switch(J.code){case 1:E();break;case 2:p();break;case 3:q();break;case 4:j();break}}catch(I){}};"+KR_NL+
"var E=function(){var L=KRNS.t.getField(\"beppdf.mailaddr\").valueAsString;if(KRNS.IsValidMailAddress(L)==false){r(b(\"invalid_mailaddr\"));return}"+KR_NL+
"KRNS.t.getField(\"beppdf.MailAddress\").value=KRNS.t.getField(\"beppdf.mailaddr\").valueAsString;"+KR_NL+
"KRNS.t.getField(\"beppdf.Language\").value=KRNS.getLanguage();KRNS.t.getField(\"beppdf.OwnerID\").value=KRNS.oid;KRNS.t.getField(\"beppdf.ContentsID\").value=KRNS.cid;KRNS.t.getField(\"beppdf.OS\").value=app.platform.toLowerCase();if(KRNS.prm.ecn==1){KRNS.t.getField(\"beppdf.EnableCopyNum\").value=1}"+KR_NL+
"var I=[\"beppdf.MailAddress\",\"beppdf.Language\",\"beppdf.OwnerID\",\"beppdf.ContentsID\",\"beppdf.OS\"];"+KR_NL+
"if(KRNS.prm.ecn==1){I.push(\"beppdf.EnableCopyNum\")}"+KR_NL+
"var J=c(KRNS.lsn)+\"://\"+KRNS.lsn+\"/BookEnd/BookendMailPPDF\";"+KR_NL+
"for(var K=0;K<I.length;K++){}KRNS.t.submitForm({cURL:J,cCharset:\"utf-8\",cSubmitAs:\"HTML\",aFields:I})};"+KR_NL+
"var p=function(){var L=KRNS.t.getField(\"beppdf.pincode\").valueAsString;if(KRNS.IsValidPinCode(L)==false){r(b(\"invalid_pincode\"));return}"+KR_NL+
"s=KRNS.Base16Enc(KRNS.GenRandomData(16));"+KR_NL+
"KRNS.t.getField(\"beppdf.PIN\").value=KRNS.t.getField(\"beppdf.pincode\").valueAsString;"+KR_NL+
"KRNS.t.getField(\"beppdf.CheckCode\").value=beppdf.res_ck;KRNS.t.getField(\"beppdf.ContentsID\").value=KRNS.cid;KRNS.t.getField(\"beppdf.OwnerID\").value=KRNS.oid;"+KR_NL+
"KRNS.t.getField(\"beppdf.OS\").value=app.platform.toLowerCase();KRNS.t.getField(\"beppdf.LibraryID\").value=s;if(KRNS.prm.ecn==1){KRNS.t.getField(\"beppdf.EnableCopyNum\").value=1}"+KR_NL+
"var I=[\"beppdf.PIN\",\"beppdf.CheckCode\",\"beppdf.ContentsID\",\"beppdf.OwnerID\",\"beppdf.OS\",\"beppdf.LibraryID\"];"+KR_NL+
"if(KRNS.prm.ecn==1){I.push(\"beppdf.EnableCopyNum\")}"+KR_NL+
"var J=c(KRNS.lsn)+\"://\"+KRNS.lsn+\"/BookEnd/GetLicensePPDF\";"+KR_NL+
"for(var K=0;K<I.length;K++){}KRNS.t.submitForm({cURL:J,cCharset:\"utf-8\",cSubmitAs:\"HTML\",aFields:I})};"+KR_NL+
"var q=function(){"+KR_NL+
"var I=\"beppdf.res_code='\"+beppdf.res_code+\"', beppdf.res_desc='\"+beppdf.res_desc+\"', beppdf.res_ck='\"+beppdf.res_ck+\"'\";"+KR_NL+
"switch(beppdf.res_code){case 41000:break;case 41011:case 41014:x(b(\"license_not_found\")+\" (\"+beppdf.res_code+\")\");return;case 41016:x(b(\"ppdf_disabled\")+\" (\"+beppdf.res_code+\")\");return;case 41017:x(b(\"invalid_os\")+\" (\"+beppdf.res_code+\")\");return;case 41018:x(b(\"no_num_of_copies\")+\" (\"+beppdf.res_code+\")\");return;case 41019:x(b(\"expired\")+\" (\"+beppdf.res_code+\")\");return;default:y(\"Error: \"+beppdf.res_code+\" (\"+beppdf.res_desc+\")\");return}C();A()};"+KR_NL+
"var j=function(){f=true;"+KR_NL+
"var J=\"beppdf.res_code='\"+beppdf.res_code+\"', beppdf.res_desc='\"+beppdf.res_desc+\"', beppdf.res_userid='\"+beppdf.res_userid+\"', beppdf.res_expire='\"+beppdf.res_expire+\"', beppdf.res_invplat='\"+beppdf.res_invplat+\"', beppdf.res_offline='\"+beppdf.res_offline+\"', beppdf.res_stime='\"+beppdf.res_stime+\"', beppdf.res_share='\"+beppdf.res_share+\"'\";"+KR_NL+
"if(beppdf.res_code!=42000){KRNS.setProtectLayer(false);B(KRNS.t.path);switch(beppdf.res_code){case 42011:case 42013:x(b(\"invalid_pincode\")+\" (\"+beppdf.res_code+\")\");return;case 42012:x(b(\"expired_pincode\")+\" (\"+beppdf.res_code+\")\");return;case 42016:x(b(\"license_not_found\")+\" (\"+beppdf.res_code+\")\");return;case 42019:x(b(\"ppdf_disabled\")+\" (\"+beppdf.res_code+\")\");return;case 42020:x(b(\"invalid_os\")+\" (\"+beppdf.res_code+\")\");return;case 42021:x(b(\"no_num_of_copies\")+\" (\"+beppdf.res_code+\")\");return;case 42022:x(b(\"expired\")+\" (\"+beppdf.res_code+\")\");return;default:y(\"Error: \"+beppdf.res_code+\" (\"+beppdf.res_desc+\")\");return}}"+KR_NL+
"C();var I={};I.v=1;if(beppdf.res_expire!=undefined){I.ex=beppdf.res_expire}"+KR_NL+
"if(beppdf.res_invplat!=undefined){I.os=beppdf.res_invplat}"+KR_NL+
"if(beppdf.res_offline!=undefined){I.of=beppdf.res_offline}"+KR_NL+
"if(beppdf.res_share!=undefined){I.sh=beppdf.res_share}I.lb=KRNS.DateToString(new Date(),1);"+KR_NL+
"if(beppdf.res_userid!=undefined){I.u=beppdf.res_userid}"+KR_NL+
"if(s){I.li=s}if(z){I.u=z.u;I.li=z.li}w(I,beppdf.res_stime);v(KRNS.t.path,I)};"+KR_NL+
"var w=function(M,J){try{"+KR_NL+
"if(M.os!=undefined){var L=app.platform.toLowerCase();"+KR_NL+
"if(M.os.toLowerCase().indexOf(L)!=-1){"+KR_NL+
"B(KRNS.t.path);x(b(\"invalid_os\"));throw new Error(\"auth error: invalid platform.\")}}"+KR_NL+
"if(J==undefined){var N=KRNS.StringToDate(M.lb);if(KRNS.CompareDate(new Date(),N)<0){B(KRNS.t.path);x(b(\"clock_error\"));throw new Error(\"auth error: check local time failed.\")}}else{var O=KRNS.StringToDate(J);if((KRNS.CompareDate(new Date(),KRNS.CalcDate(O,1,-10))<0)||(KRNS.CompareDate(new Date(),KRNS.CalcDate(O,1,10))>0)){"+KR_NL+
"B(KRNS.t.path);x(b(\"clock_error\"));throw new Error(\"auth error: check server time failed.\")}}"+KR_NL+
"if(M.ex!=undefined){var I=KRNS.StringToDate(M.ex);if(KRNS.CompareDate(new Date(),I)>0){"+KR_NL+
"B(KRNS.t.path);x(b(\"expired\"));throw new Error(\"auth error: expired.\")}}"+KR_NL+
"KRNS.setProtectLayer(true);k(M)}catch(K){KRNS.setProtectLayer(false);throw K}};"+KR_NL+
"var n=function(K){var J=false;if(K.of!=undefined&&K.of==-1){J=true}else{if(K.of!=undefined&&K.lb!=undefined){"+KR_NL+
"var I=KRNS.StringToDate(K.lb,1);var L=KRNS.CalcDate(I,1,K.of);"+KR_NL+
"if(KRNS.CompareDate(new Date(),L)<=0){J=true}}}return J};"+KR_NL+
"var a=function(L){"+KR_NL+
"z=L;KRNS.t.getField(\"beppdf.UserID\").value=L.u;"+KR_NL+
"KRNS.t.getField(\"beppdf.ContentsID\").value=KRNS.cid;KRNS.t.getField(\"beppdf.OwnerID\").value=KRNS.oid;"+KR_NL+
"KRNS.t.getField(\"beppdf.OS\").value=app.platform.toLowerCase();KRNS.t.getField(\"beppdf.LibraryID\").value=L.li;if(KRNS.prm.ecn==1){KRNS.t.getField(\"beppdf.EnableCopyNum\").value=1}"+KR_NL+
"var I=[\"beppdf.UserID\",\"beppdf.ContentsID\",\"beppdf.OwnerID\",\"beppdf.OS\",\"beppdf.LibraryID\"];"+KR_NL+
"if(KRNS.prm.ecn==1){I.push(\"beppdf.EnableCopyNum\")}"+KR_NL+
"var J=c(KRNS.lsn)+\"://\"+KRNS.lsn+\"/BookEnd/GetLicensePPDF\";"+KR_NL+
"for(var K=0;K<I.length;K++){}f=false;KRNS.t.submitForm({cURL:J,cCharset:\"utf-8\",cSubmitAs:\"HTML\",aFields:I})};"+KR_NL+
"var D=function(L){"+KR_NL+
"var I=n(L);var J=I?1:2;H=app.setTimeOut(\"PPDF.timeoutCallback(\"+J+\");\",h);"+KR_NL+
"try{a(L)}catch(K){if(K.name!=\"NotAllowedError\"){throw K}}};"+KR_NL+
"var d=function(I){return\"bep_\"+KRNS.MD5.Base16HashFromString(I)};"+KR_NL+
"var e=function(J){var I=null;try{I=d(J);var L=KRNS.t.global[I];if(L!=undefined){L=i(L);L=KRNS.HttpQueryToObject(L)}return L}catch(K){if(I!=null){delete global[I]}return null}};"+KR_NL+
"var v=function(J,L){var I=d(J);var K=KRNS.ObjectToHttpQuery(L,true);K=u(K);KRNS.t.global[I]=K;KRNS.t.global.setPersistent(I,true)};"+KR_NL+
"var B=function(J){var I=d(J);delete KRNS.t.global[I]};"+KR_NL+
"var u=function(M){var L=KRNS.GenRandomData(3);var N=KRNS.StrToOctets(M);var I=KRNS.Base16Dec(KRNS.t.docID[0]);var K=KRNS.MD5.Hash(L.concat(I));var J=KRNS.RC4.Encrypt(K,N);return KRNS.Base64Enc(L)+KRNS.Base64Enc(J)};"+KR_NL+
"var i=function(N){var M=KRNS.Base64Dec(N.substring(0,4));var K=KRNS.Base64Dec(N.substring(4));var J=KRNS.Base16Dec(KRNS.t.docID[0]);var L=KRNS.MD5.Hash(M.concat(J));var I=KRNS.RC4.Decrypt(L,K);return KRNS.OctetsToStr(I)};"+KR_NL+
"var c=function(K){var I=K.indexOf(\":\");if(I==-1){return\"http\"}"+KR_NL+
"var J=parseInt(K.substr(I+1),10);if(J==443){return\"https\"}return\"http\"};"+KR_NL+
"var g=function(){"+KR_NL+
"KRNS.t.getField(\"beppdf.bg\").display=display.visible;KRNS.t.getField(\"beppdf.logo\").display=display.visible;KRNS.t.getField(\"beppdf.desc1\").display=display.visible;KRNS.t.getField(\"beppdf.mailaddr\").display=display.visible;KRNS.t.getField(\"beppdf.submit.mail\").display=display.visible;KRNS.t.getField(\"beppdf.submit.mail\").buttonSetCaption(b(\"submit\"));KRNS.t.dirty=false};"+KR_NL+
"var A=function(){"+KR_NL+
"KRNS.t.getField(\"beppdf.bg\").display=display.visible;KRNS.t.getField(\"beppdf.logo\").display=display.visible;KRNS.t.getField(\"beppdf.desc2\").display=display.visible;KRNS.t.getField(\"beppdf.pincode\").display=display.visible;KRNS.t.getField(\"beppdf.submit.pin\").display=display.visible;KRNS.t.getField(\"beppdf.submit.pin\").buttonSetCaption(b(\"submit\"));KRNS.t.dirty=false};"+KR_NL+
"var C=function(){"+KR_NL+
"KRNS.t.getField(\"beppdf.bg\").display=display.hidden;KRNS.t.getField(\"beppdf.logo\").display=display.hidden;KRNS.t.getField(\"beppdf.desc1\").display=display.hidden;KRNS.t.getField(\"beppdf.desc2\").display=display.hidden;KRNS.t.getField(\"beppdf.mailaddr\").display=display.hidden;KRNS.t.getField(\"beppdf.submit.mail\").display=display.hidden;KRNS.t.getField(\"beppdf.pincode\").display=display.hidden;KRNS.t.getField(\"beppdf.submit.pin\").display=display.hidden;KRNS.t.dirty=false};"+KR_NL+
"var l=function(){KRNS.lsn=KRNS.getLicenseServerName(KRNS.t);if(KRNS.lsn==undefined){throw new Error(\"License server host name not found.\")}"+KR_NL+
"KRNS.prm=KRNS.getPermission(KRNS.t);"+KR_NL+
"switch(app.language){case\"JPN\":"+KR_NL+
"KRNS.t.getField(\"beppdf.desc1\").value=KRNS.t.getField(\"beppdf.desc1_jp\").value;KRNS.t.getField(\"beppdf.desc2\").value=KRNS.t.getField(\"beppdf.desc2_jp\").value;break}"+KR_NL+
"KRNS.t.getField(\"beppdf.desc1\").value=KRNS.t.getField(\"beppdf.desc1\").value.replace(/#CONTENTS_ID#/,KRNS.cid);KRNS.t.getField(\"beppdf.desc2\").value=KRNS.t.getField(\"beppdf.desc2\").value.replace(/#CONTENTS_ID#/,KRNS.cid);"+KR_NL+
"KRNS.t.getField(\"beppdf.mailaddr\").setAction(\"Keystroke\",'if(event.commitKey == 2){app.setTimeOut(\"beppdf.exec({code:1});\", 100);}');KRNS.t.getField(\"beppdf.mailaddr\").value=b(\"enter_email\");KRNS.t.getField(\"beppdf.mailaddr\").textColor=color.gray;KRNS.t.getField(\"beppdf.mailaddr\").setAction(\"OnFocus\",\"var f = KRNS.t.getField('beppdf.mailaddr'); f.value = ''; f.textColor = color.black;\");KRNS.t.getField(\"beppdf.pincode\").setAction(\"Keystroke\",\"if(event.commitKey == 2){app.setTimeOut(\\\"beppdf.exec({code:2});\\\", 100);} else {if(event.value.length >= 5 || !isFinite(event.change)) {event.change = '';}}\");KRNS.t.getField(\"beppdf.pincode\").value=\"-----\";KRNS.t.getField(\"beppdf.pincode\").textColor=color.gray;KRNS.t.getField(\"beppdf.pincode\").setAction(\"OnFocus\",\"var f = KRNS.t.getField('beppdf.pincode'); f.value = ''; f.textColor = color.black;\")};"+KR_NL+
"var m=function(){if(!KRNS.prm.ppd==1){throw new Error(\"protected pdf is not supported in this file.\")}"+KR_NL+
"var I=String(app.viewerVersion);"+KR_NL+
"if(KRNS.CompareVersion(I,\"6.0\")<=0){x(b(\"non_support_reader\"));throw new Error(\"Adobe Reader version is too old: \"+app.viewerVersion)}"+KR_NL+
"else{if(KRNS.CompareVersion(I,\"8.0\")<=0){x(b(\"old_reader\"))}}};"+KR_NL+
"var k=function(L){var I=b(\"expiry_date\")+\": \";if(L.ex&&L.ex.length>0){var K=KRNS.StringToDate(L.ex);I+=K.getUTCFullYear()>=9000?b(\"infinite_expiry\"):KRNS.DateToString(K,3)}"+KR_NL+
"else{I+=b(\"infinite_expiry\")}var J=\"\";"+KR_NL+
"if(L.sh&&L.sh.length>0){J=b(\"shared_device\")+\": \";J+=(L.sh.indexOf(\"-1\")==-1)?L.sh:b(\"infinite_sharing\")}"+KR_NL+
"var M=I;if(KRNS.prm.ecn==1&&J.length>0){M+=\"\\n\"+J}r(M)};"+KR_NL+
"var y=function(I){app.alert({nIcon:0,cMsg:I})};var x=function(I){app.alert({nIcon:1,cMsg:I})};"+KR_NL+
"var r=function(I){app.alert({nIcon:3,cMsg:I})};"+KR_NL+
"return{"+KR_NL+
"main:function(I){if(I==undefined){I={}}G(I)},"+KR_NL+
"callback:function(I){if(I==undefined){I={}}o(I)},"+KR_NL+
"hideAllForms:function(){C()},"+KR_NL+
"timeoutCallback:function(I){"+KR_NL+
"if(!f){f=true;switch(I){case 1:w(z);"+KR_NL+
"z.lb=KRNS.DateToString(new Date(),1);v(KRNS.t.path,z);break;case 2:x(b(\"require_internet\"));break}}}}}());";

    /**
     * Same flow as KRPPDF, plus logs of each step, the submitted field values and the decoded
     * cache. The cache key is "bep_" plus the MD5 hex of the document path. u picks 3 random salt
     * bytes, keys RC4 with MD5(salt followed by the docID[0] bytes), and returns Base64(salt),
     * which is always 4 characters, followed by Base64(cipher); i splits at character 4 to reverse
     * this. D arms a 6000 ms timer before re-requesting. If no response has set f by then,
     * timeoutCallback re-checks the cached info and refreshes lb when offline use is still
     * allowed, or alerts that the internet is needed. Offline use is allowed when of is -1, or
     * when now is at most lb plus of minutes (lb 10:00, of 60 → until 11:00). w accepts server
     * time only within ±10 minutes.
     */
    public static final String KRPPDF_DBG =
"if(!KRNS){var KRNS=new Object()}"+KR_NL+
"KRNS.krppdf_version=\"1.1.2\";"+KR_NL+
"if(!beppdf){var beppdf=new Object()}"+KR_NL+
"beppdf.exec=function(a){PPDF.callback(a)};"+KR_NL+
"PPDF=(function(){"+KR_NL+
"var t;var s;var z;var f=false;var H;var h=6000;"+KR_NL+
"var F={submit_jp:\"%E9%80%81%E4%BF%A1\",submit_en:\"Submit\",expiry_date_jp:\"%E9%96%B2%E8%A6%A7%E6%9C%9F%E9%99%90\",expiry_date_en:\"Expiry Date\",shared_device_jp:\"%E6%AE%8B%E3%82%8A%E5%85%B1%E6%9C%89%E5%8F%B0%E6%95%B0\",shared_device_en:\"Remaining Share\",infinite_expiry_jp:\"%E6%9C%9F%E9%99%90%E3%81%AA%E3%81%97\",infinite_expiry_en:\"Unlimited\",infinite_sharing_jp:\"%E5%88%B6%E9%99%90%E3%81%AA%E3%81%97\",infinite_sharing_en:\"Unlimited\",non_support_reader_jp:\"%E3%81%94%E5%88%A9%E7%94%A8%E3%81%AEAdobe%20Reader%E3%81%AE%E3%83%90%E3%83%BC%E3%82%B8%E3%83%A7%E3%83%B3%E3%81%AF%E3%82%B5%E3%83%9D%E3%83%BC%E3%83%88%E3%81%95%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82%0A%E4%BB%A5%E4%B8%8B%E3%82%88%E3%82%8A%E6%9C%80%E6%96%B0%E7%89%88%E3%82%92%E3%82%A4%E3%83%B3%E3%82%B9%E3%83%88%E3%83%BC%E3%83%AB%E3%81%97%E3%81%A6%E4%B8%8B%E3%81%95%E3%81%84%E3%80%82http%3A%2F%2Fget.adobe.com%2Fjp%2Freader%2F\",non_support_reader_en:\"The version of Adobe Reader you are using is not supported.\\nPlease install the latest version from: http://get.adobe.com/reader/?no_ab=1\",old_reader_jp:\"%E3%81%94%E5%88%A9%E7%94%A8%E3%81%AEAdobe%20Reader%E3%81%AE%E3%83%90%E3%83%BC%E3%82%B8%E3%83%A7%E3%83%B3%E3%81%8C%E5%8F%A4%E3%81%84%E3%81%9F%E3%82%81%E3%80%81%E6%AD%A3%E5%B8%B8%E3%81%AB%E5%8B%95%E4%BD%9C%E3%81%97%E3%81%AA%E3%81%84%E5%8F%AF%E8%83%BD%E6%80%A7%E3%81%8C%E3%81%82%E3%82%8A%E3%81%BE%E3%81%99%E3%80%82%0A%E6%AD%A3%E5%B8%B8%E3%81%AB%E9%96%B2%E8%A6%A7%E3%81%A7%E3%81%8D%E3%81%AA%E3%81%84%E5%A0%B4%E5%90%88%E3%81%AF%E4%BB%A5%E4%B8%8B%E3%82%88%E3%82%8A%E6%9C%80%E6%96%B0%E7%89%88%E3%82%92%E3%82%A4%E3%83%B3%E3%82%B9%E3%83%88%E3%83%BC%E3%83%AB%E3%81%97%E3%81%A6%E4%B8%8B%E3%81%95%E3%81%84%E3%80%82http%3A%2F%2Fget.adobe.com%2Fjp%2Freader%2F\",old_reader_en:\"You may have a problem because your version of Adobe Reader is too old.\\nIf you cannot view this document, please download latest version from here: http://get.adobe.com/reader/?no_ab=1\",expired_jp:\"%E9%96%B2%E8%A6%A7%E6%9C%9F%E9%99%90%E5%88%87%E3%82%8C%E3%81%A7%E3%81%99%E3%80%82\",expired_en:\"This document has expired.\",clock_error_jp:\"PC%E3%81%AE%E6%99%82%E8%A8%88%E3%81%8C%E6%AD%A3%E3%81%97%E3%81%8F%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82%0A%E6%99%82%E8%A8%88%E3%82%92%E6%AD%A3%E3%81%97%E3%81%8F%E4%BF%AE%E6%AD%A3%E3%81%97%E3%81%A6%E3%81%8B%E3%82%89%E5%86%8D%E5%BA%A6%E9%96%B2%E8%A6%A7%E3%82%92%E3%81%8A%E8%A9%A6%E3%81%97%E4%B8%8B%E3%81%95%E3%81%84%E3%80%82\",clock_error_en:\"Your PC clock may be incorrect.\\nPlease fix it and try again.\",invalid_os_jp:\"%E3%81%93%E3%81%AEOS%E3%81%A7%E3%81%AE%E9%96%B2%E8%A6%A7%E3%81%AF%E8%A8%B1%E5%8F%AF%E3%81%95%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",invalid_os_en:\"The OS you are using cannot view this document.\",license_not_found_jp:\"%E3%81%93%E3%81%AE%E3%83%A1%E3%83%BC%E3%83%AB%E3%82%A2%E3%83%89%E3%83%AC%E3%82%B9%E3%81%A7%E9%96%B2%E8%A6%A7%E5%8F%AF%E8%83%BD%E3%81%AA%E3%83%A9%E3%82%A4%E3%82%BB%E3%83%B3%E3%82%B9%E3%81%8C%E8%A6%8B%E3%81%A4%E3%81%8B%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",license_not_found_en:\"License not found for this E-mail address.\",ppdf_disabled_jp:\"%E3%81%93%E3%81%AE%E5%BD%A2%E5%BC%8F%E3%81%A7%E3%81%AE%E9%96%B2%E8%A6%A7%E3%81%AF%E8%A8%B1%E5%8F%AF%E3%81%95%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",ppdf_disabled_en:\"This view type is not permitted.\",no_num_of_copies_jp:\"%E3%81%93%E3%81%AE%E3%82%B3%E3%83%B3%E3%83%86%E3%83%B3%E3%83%84%E3%81%AE%E6%AE%8B%E3%82%8A%E5%85%B1%E6%9C%89%E5%8F%B0%E6%95%B0%E3%81%8C%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",no_num_of_copies_en:\"No more copies remainings.\",invalid_mailaddr_jp:\"%E5%85%A5%E5%8A%9B%E3%81%95%E3%82%8C%E3%81%9F%E3%83%A1%E3%83%BC%E3%83%AB%E3%82%A2%E3%83%89%E3%83%AC%E3%82%B9%E3%81%8C%E6%AD%A3%E3%81%97%E3%81%8F%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",invalid_mailaddr_en:\"The E-mail address you entered is incorrect.\",invalid_pincode_jp:\"%E5%85%A5%E5%8A%9B%E3%81%95%E3%82%8C%E3%81%9FPIN%E3%81%8C%E6%AD%A3%E3%81%97%E3%81%8F%E3%81%82%E3%82%8A%E3%81%BE%E3%81%9B%E3%82%93%E3%80%82\",invalid_pincode_en:\"The PIN code is incorrect.\",expired_pincode_jp:\"%E5%85%A5%E5%8A%9B%E3%81%95%E3%82%8C%E3%81%9FPIN%E3%82%B3%E3%83%BC%E3%83%89%E3%81%AF%E6%9C%89%E5%8A%B9%E6%9C%9F%E9%99%90%E3%81%8C%E5%88%87%E3%82%8C%E3%81%A6%E3%81%84%E3%81%BE%E3%81%99%E3%80%82\",expired_pincode_en:\"This PIN code has expired.\",enter_email_jp:\"%E3%83%A1%E3%83%BC%E3%83%AB%E3%82%A2%E3%83%89%E3%83%AC%E3%82%B9%E3%82%92%E5%85%A5%E5%8A%9B%E3%81%97%E3%81%A6%E3%81%8F%E3%81%A0%E3%81%95%E3%81%84\",enter_email_en:\"Please enter your E-mail address\",require_internet_jp:\"%E3%82%B3%E3%83%B3%E3%83%86%E3%83%B3%E3%83%84%E3%82%92%E9%96%B2%E8%A6%A7%E3%81%99%E3%82%8B%E3%81%AB%E3%81%AF%E3%82%A4%E3%83%B3%E3%82%BF%E3%83%BC%E3%83%8D%E3%83%83%E3%83%88%E7%92%B0%E5%A2%83%E3%81%8C%E5%BF%85%E8%A6%81%E3%81%A7%E3%81%99%E3%80%82\",require_internet_en:\"An Internet connection is needed to view this document.\",\"\":\"\"};"+KR_NL+
"var b=function(J){var I=\"en\";switch(app.language){case\"JPN\":I=\"jp\";break}return decodeURIComponent(F[J+\"_\"+I])};"+KR_NL+
"var G=function(J){KRNS.Log(\"PPDF._main(\"+KRNS.Inspect(J)+\")\");l();m();var I=e(KRNS.t.path);if(I){D(I)}else{g()}};"+KR_NL+
"var o=function(J){KRNS.Log(\"PPDF._callback(\"+KRNS.Inspect(J)+\")\");try{KRNS.t.dirty=false;if(t){if((t.code==3||t.code==4)&&t.code==J.code){KRNS.Log(\"ignore this call.\");return}}t=J;"+KR_NL+
"switch(J.code){case 1:E();break;case 2:p();break;case 3:q();break;case 4:j();break}}catch(I){KRNS.Log(\"## error: \"+KRNS.Inspect(I))}};"+KR_NL+
"var E=function(){KRNS.Log(\"PPDF._actionMailAddressSubmit()\");"+KR_NL+
"var L=KRNS.t.getField(\"beppdf.mailaddr\").valueAsString;if(KRNS.IsValidMailAddress(L)==false){r(b(\"invalid_mailaddr\"));return}"+KR_NL+
"KRNS.t.getField(\"beppdf.MailAddress\").value=KRNS.t.getField(\"beppdf.mailaddr\").valueAsString;"+KR_NL+
"KRNS.t.getField(\"beppdf.Language\").value=KRNS.getLanguage();KRNS.t.getField(\"beppdf.OwnerID\").value=KRNS.oid;KRNS.t.getField(\"beppdf.ContentsID\").value=KRNS.cid;KRNS.t.getField(\"beppdf.OS\").value=app.platform.toLowerCase();if(KRNS.prm.ecn==1){KRNS.t.getField(\"beppdf.EnableCopyNum\").value=1}"+KR_NL+
"var I=[\"beppdf.MailAddress\",\"beppdf.Language\",\"beppdf.OwnerID\",\"beppdf.ContentsID\",\"beppdf.OS\"];"+KR_NL+
"if(KRNS.prm.ecn==1){I.push(\"beppdf.EnableCopyNum\")}"+KR_NL+
"var J=c(KRNS.lsn)+\"://\"+KRNS.lsn+\"/BookEnd/BookendMailPPDF\";KRNS.Log(\"url = \"+J);"+KR_NL+
"for(var K=0;K<I.length;K++){KRNS.Log(I[K]+\" = \"+KRNS.t.getField(I[K]).value)}KRNS.t.submitForm({cURL:J,cCharset:\"utf-8\",cSubmitAs:\"HTML\",aFields:I})};"+KR_NL+
"var p=function(){KRNS.Log(\"PPDF._actionPinSubmit()\");var L=KRNS.t.getField(\"beppdf.pincode\").valueAsString;if(KRNS.IsValidPinCode(L)==false){r(b(\"invalid_pincode\"));return}"+KR_NL+
"s=KRNS.Base16Enc(KRNS.GenRandomData(16));KRNS.t.getField(\"beppdf.PIN\").value=KRNS.t.getField(\"beppdf.pincode\").valueAsString;"+KR_NL+
"KRNS.t.getField(\"beppdf.CheckCode\").value=beppdf.res_ck;KRNS.t.getField(\"beppdf.ContentsID\").value=KRNS.cid;KRNS.t.getField(\"beppdf.OwnerID\").value=KRNS.oid;"+KR_NL+
"KRNS.t.getField(\"beppdf.OS\").value=app.platform.toLowerCase();KRNS.t.getField(\"beppdf.LibraryID\").value=s;if(KRNS.prm.ecn==1){KRNS.t.getField(\"beppdf.EnableCopyNum\").value=1}"+KR_NL+
"var I=[\"beppdf.PIN\",\"beppdf.CheckCode\",\"beppdf.ContentsID\",\"beppdf.OwnerID\",\"beppdf.OS\",\"beppdf.LibraryID\"];"+KR_NL+
"if(KRNS.prm.ecn==1){I.push(\"beppdf.EnableCopyNum\")}"+KR_NL+
"var J=c(KRNS.lsn)+\"://\"+KRNS.lsn+\"/BookEnd/GetLicensePPDF\";KRNS.Log(\"url = \"+J);"+KR_NL+
"for(var K=0;K<I.length;K++){KRNS.Log(I[K]+\" = \"+KRNS.t.getField(I[K]).value)}KRNS.t.submitForm({cURL:J,cCharset:\"utf-8\",cSubmitAs:\"HTML\",aFields:I})};"+KR_NL+
"var q=function(){KRNS.Log(\"PPDF._actionBookendMailResponse()\");"+KR_NL+
"var I=\"beppdf.res_code='\"+beppdf.res_code+\"', beppdf.res_desc='\"+beppdf.res_desc+\"', beppdf.res_ck='\"+beppdf.res_ck+\"'\";"+KR_NL+
"KRNS.Log(I);"+KR_NL+
"switch(beppdf.res_code){case 41000:break;case 41011:case 41014:x(b(\"license_not_found\")+\" (\"+beppdf.res_code+\")\");return;case 41016:x(b(\"ppdf_disabled\")+\" (\"+beppdf.res_code+\")\");return;case 41017:x(b(\"invalid_os\")+\" (\"+beppdf.res_code+\")\");return;case 41018:x(b(\"no_num_of_copies\")+\" (\"+beppdf.res_code+\")\");return;case 41019:x(b(\"expired\")+\" (\"+beppdf.res_code+\")\");return;default:y(\"Error: \"+beppdf.res_code+\" (\"+beppdf.res_desc+\")\");return}C();A()};"+KR_NL+
"var j=function(){KRNS.Log(\"PPDF._actionGetLicensePPDFResponse()\");f=true;"+KR_NL+
"var J=\"beppdf.res_code='\"+beppdf.res_code+\"', beppdf.res_desc='\"+beppdf.res_desc+\"', beppdf.res_userid='\"+beppdf.res_userid+\"', beppdf.res_expire='\"+beppdf.res_expire+\"', beppdf.res_invplat='\"+beppdf.res_invplat+\"', beppdf.res_offline='\"+beppdf.res_offline+\"', beppdf.res_stime='\"+beppdf.res_stime+\"', beppdf.res_share='\"+beppdf.res_share+\"'\";"+KR_NL+
"KRNS.Log(J);"+KR_NL+
"if(beppdf.res_code!=42000){KRNS.setProtectLayer(false);B(KRNS.t.path);switch(beppdf.res_code){case 42011:case 42013:x(b(\"invalid_pincode\")+\" (\"+beppdf.res_code+\")\");return;case 42012:x(b(\"expired_pincode\")+\" (\"+beppdf.res_code+\")\");return;case 42016:x(b(\"license_not_found\")+\" (\"+beppdf.res_code+\")\");return;case 42019:x(b(\"ppdf_disabled\")+\" (\"+beppdf.res_code+\")\");return;case 42020:x(b(\"invalid_os\")+\" (\"+beppdf.res_code+\")\");return;case 42021:x(b(\"no_num_of_copies\")+\" (\"+beppdf.res_code+\")\");return;case 42022:x(b(\"expired\")+\" (\"+beppdf.res_code+\")\");return;default:y(\"Error: \"+beppdf.res_code+\" (\"+beppdf.res_desc+\")\");return}}"+KR_NL+
"C();var I={};I.v=1;if(beppdf.res_expire!=undefined){I.ex=beppdf.res_expire}"+KR_NL+
"if(beppdf.res_invplat!=undefined){I.os=beppdf.res_invplat}"+KR_NL+
"if(beppdf.res_offline!=undefined){I.of=beppdf.res_offline}"+KR_NL+
"if(beppdf.res_share!=undefined){I.sh=beppdf.res_share}I.lb=KRNS.DateToString(new Date(),1);"+KR_NL+
"if(beppdf.res_userid!=undefined){I.u=beppdf.res_userid}"+KR_NL+
"if(s){I.li=s}if(z){I.u=z.u;I.li=z.li}w(I,beppdf.res_stime);v(KRNS.t.path,I)};"+KR_NL+
"var w=function(M,J){KRNS.Log(\"PPDF._checkLicense()\");try{"+KR_NL+
"if(M.os!=undefined){var L=app.platform.toLowerCase();"+KR_NL+
"if(M.os.toLowerCase().indexOf(L)!=-1){"+KR_NL+
"B(KRNS.t.path);x(b(\"invalid_os\"));throw new Error(\"auth error: invalid platform.\")}}"+KR_NL+
"if(J==undefined){var N=KRNS.StringToDate(M.lb);if(KRNS.CompareDate(new Date(),N)<0){B(KRNS.t.path);x(b(\"clock_error\"));throw new Error(\"auth error: check local time failed.\")}}else{var O=KRNS.StringToDate(J);KRNS.Log(\"serverDate = \"+O);if((KRNS.CompareDate(new Date(),KRNS.CalcDate(O,1,-10))<0)||(KRNS.CompareDate(new Date(),KRNS.CalcDate(O,1,10))>0)){"+KR_NL+
"B(KRNS.t.path);x(b(\"clock_error\"));throw new Error(\"auth error: check server time failed.\")}}"+KR_NL+
"if(M.ex!=undefined){var I=KRNS.StringToDate(M.ex);if(KRNS.CompareDate(new Date(),I)>0){"+KR_NL+
"B(KRNS.t.path);x(b(\"expired\"));throw new Error(\"auth error: expired.\")}}"+KR_NL+
"KRNS.setProtectLayer(true);k(M)}catch(K){KRNS.setProtectLayer(false);throw K}};"+KR_NL+
"var n=function(K){KRNS.Log(\"PPDF._checkOfflineDuration()\");var J=false;KRNS.Log(\"info.of = \"+K.of+\", info.lb = \"+K.lb);if(K.of!=undefined&&K.of==-1){J=true}else{if(K.of!=undefined&&K.lb!=undefined){"+KR_NL+
"var I=KRNS.StringToDate(K.lb,1);var L=KRNS.CalcDate(I,1,K.of);KRNS.Log(\"maxDate = \"+KRNS.DateToString(L));"+KR_NL+
"if(KRNS.CompareDate(new Date(),L)<=0){J=true}}}KRNS.Log(\"offline = \"+J);return J};"+KR_NL+
"var a=function(L){KRNS.Log(\"PPDF._updateLicenseRequest()\");z=L;"+KR_NL+
"KRNS.t.getField(\"beppdf.UserID\").value=L.u;"+KR_NL+
"KRNS.t.getField(\"beppdf.ContentsID\").value=KRNS.cid;KRNS.t.getField(\"beppdf.OwnerID\").value=KRNS.oid;"+KR_NL+
"KRNS.t.getField(\"beppdf.OS\").value=app.platform.toLowerCase();KRNS.t.getField(\"beppdf.LibraryID\").value=L.li;if(KRNS.prm.ecn==1){KRNS.t.getField(\"beppdf.EnableCopyNum\").value=1}"+KR_NL+
"var I=[\"beppdf.UserID\",\"beppdf.ContentsID\",\"beppdf.OwnerID\",\"beppdf.OS\",\"beppdf.LibraryID\"];"+KR_NL+
"if(KRNS.prm.ecn==1){I.push(\"beppdf.EnableCopyNum\")}"+KR_NL+
"var J=c(KRNS.lsn)+\"://\"+KRNS.lsn+\"/BookEnd/GetLicensePPDF\";KRNS.Log(\"url = \"+J);"+KR_NL+
"for(var K=0;K<I.length;K++){KRNS.Log(I[K]+\" = \"+KRNS.t.getField(I[K]).value)}f=false;KRNS.t.submitForm({cURL:J,cCharset:\"utf-8\",cSubmitAs:\"HTML\",aFields:I})};"+KR_NL+
"var D=function(L){KRNS.Log(\"PPDF._updateLicenseWithOfflineTimer()\");"+KR_NL+
"var I=n(L);var J=I?1:2;H=app.setTimeOut(\"PPDF.timeoutCallback(\"+J+\");\",h);"+KR_NL+
"try{a(L)}catch(K){if(K.name!=\"NotAllowedError\"){throw K}}};"+KR_NL+
"var d=function(I){return\"bep_\"+KRNS.MD5.Base16HashFromString(I)};"+KR_NL+
"var e=function(J){KRNS.Log(\"PPDF._getContentInfo()\");var I=null;try{I=d(J);KRNS.Log(\"global_name = \"+I);"+KR_NL+
"var L=KRNS.t.global[I];KRNS.Log(\"global_value = \"+KRNS.Inspect(L));"+KR_NL+
"if(L!=undefined){L=i(L);KRNS.Log(\"global_value = \"+KRNS.Inspect(L));L=KRNS.HttpQueryToObject(L);KRNS.Log(\"global_value = \"+KRNS.Inspect(L))}return L}catch(K){KRNS.Log(\"Ignore Error: \"+K);"+KR_NL+
"if(I!=null){delete global[I]}return null}};"+KR_NL+
"var v=function(J,L){"+KR_NL+
"KRNS.Log(\"PPDF._setContentInfo()\");var I=d(J);KRNS.Log(\"global_name = \"+I);"+KR_NL+
"var K=KRNS.ObjectToHttpQuery(L,true);KRNS.Log(\"data = \"+K);K=u(K);"+KR_NL+
"KRNS.Log(\"data = \"+K);KRNS.t.global[I]=K;KRNS.t.global.setPersistent(I,true)};"+KR_NL+
"var B=function(J){KRNS.Log(\"PPDF._deleteContentInfo()\");var I=d(J);delete KRNS.t.global[I]};"+KR_NL+
"var u=function(M){var L=KRNS.GenRandomData(3);var N=KRNS.StrToOctets(M);var I=KRNS.Base16Dec(KRNS.t.docID[0]);var K=KRNS.MD5.Hash(L.concat(I));var J=KRNS.RC4.Encrypt(K,N);return KRNS.Base64Enc(L)+KRNS.Base64Enc(J)};"+KR_NL+
"var i=function(N){var M=KRNS.Base64Dec(N.substring(0,4));var K=KRNS.Base64Dec(N.substring(4));var J=KRNS.Base16Dec(KRNS.t.docID[0]);var L=KRNS.MD5.Hash(M.concat(J));var I=KRNS.RC4.Decrypt(L,K);return KRNS.OctetsToStr(I)};"+KR_NL+
"var c=function(K){var I=K.indexOf(\":\");if(I==-1){return\"http\"}"+KR_NL+
"var J=parseInt(K.substr(I+1),10);if(J==443){return\"https\"}return\"http\"};"+KR_NL+
"var g=function(){KRNS.Log(\"PPDF._showInputMailAddressForm()\");"+KR_NL+
"KRNS.t.getField(\"beppdf.bg\").display=display.visible;KRNS.t.getField(\"beppdf.logo\").display=display.visible;KRNS.t.getField(\"beppdf.desc1\").display=display.visible;KRNS.t.getField(\"beppdf.mailaddr\").display=display.visible;KRNS.t.getField(\"beppdf.submit.mail\").display=display.visible;KRNS.t.getField(\"beppdf.submit.mail\").buttonSetCaption(b(\"submit\"));KRNS.t.dirty=false};"+KR_NL+
"var A=function(){KRNS.Log(\"PPDF._showInputPinForm()\");"+KR_NL+
"KRNS.t.getField(\"beppdf.bg\").display=display.visible;KRNS.t.getField(\"beppdf.logo\").display=display.visible;KRNS.t.getField(\"beppdf.desc2\").display=display.visible;KRNS.t.getField(\"beppdf.pincode\").display=display.visible;KRNS.t.getField(\"beppdf.submit.pin\").display=display.visible;KRNS.t.getField(\"beppdf.submit.pin\").buttonSetCaption(b(\"submit\"));KRNS.t.dirty=false};"+KR_NL+
"var C=function(){KRNS.Log(\"PPDF._hideAllForm()\");"+KR_NL+
"KRNS.t.getField(\"beppdf.bg\").display=display.hidden;KRNS.t.getField(\"beppdf.logo\").display=display.hidden;KRNS.t.getField(\"beppdf.desc1\").display=display.hidden;KRNS.t.getField(\"beppdf.desc2\").display=display.hidden;KRNS.t.getField(\"beppdf.mailaddr\").display=display.hidden;KRNS.t.getField(\"beppdf.submit.mail\").display=display.hidden;KRNS.t.getField(\"beppdf.pincode\").display=display.hidden;KRNS.t.getField(\"beppdf.submit.pin\").display=display.hidden;KRNS.t.dirty=false};"+KR_NL+
"var l=function(){KRNS.Log(\"PPDF._init()\");"+KR_NL+
"KRNS.lsn=KRNS.getLicenseServerName(KRNS.t);if(KRNS.lsn==undefined){throw new Error(\"License server host name not found.\")}KRNS.Log(\"KRNS.lsn = \"+KRNS.lsn);"+KR_NL+
"KRNS.prm=KRNS.getPermission(KRNS.t);KRNS.Log(\"KRNS.prm = \"+KRNS.Inspect(KRNS.prm));"+KR_NL+
"switch(app.language){case\"JPN\":"+KR_NL+
"KRNS.t.getField(\"beppdf.desc1\").value=KRNS.t.getField(\"beppdf.desc1_jp\").value;KRNS.t.getField(\"beppdf.desc2\").value=KRNS.t.getField(\"beppdf.desc2_jp\").value;break}"+KR_NL+
"KRNS.t.getField(\"beppdf.desc1\").value=KRNS.t.getField(\"beppdf.desc1\").value.replace(/#CONTENTS_ID#/,KRNS.cid);KRNS.t.getField(\"beppdf.desc2\").value=KRNS.t.getField(\"beppdf.desc2\").value.replace(/#CONTENTS_ID#/,KRNS.cid);"+KR_NL+
"KRNS.t.getField(\"beppdf.mailaddr\").setAction(\"Keystroke\",'if(event.commitKey == 2){app.setTimeOut(\"beppdf.exec({code:1});\", 100);}');KRNS.t.getField(\"beppdf.mailaddr\").value=b(\"enter_email\");KRNS.t.getField(\"beppdf.mailaddr\").textColor=color.gray;KRNS.t.getField(\"beppdf.mailaddr\").setAction(\"OnFocus\",\"var f = KRNS.t.getField('beppdf.mailaddr'); f.value = ''; f.textColor = color.black;\");KRNS.t.getField(\"beppdf.pincode\").setAction(\"Keystroke\",\"if(event.commitKey == 2){app.setTimeOut(\\\"beppdf.exec({code:2});\\\", 100);} else {if(event.value.length >= 5 || !isFinite(event.change)) {event.change = '';}}\");KRNS.t.getField(\"beppdf.pincode\").value=\"-----\";KRNS.t.getField(\"beppdf.pincode\").textColor=color.gray;KRNS.t.getField(\"beppdf.pincode\").setAction(\"OnFocus\",\"var f = KRNS.t.getField('beppdf.pincode'); f.value = ''; f.textColor = color.black;\")};"+KR_NL+
"var m=function(){KRNS.Log(\"PPDF._checkEnvironment()\");if(!KRNS.prm.ppd==1){throw new Error(\"protected pdf is not supported in this file.\")}"+KR_NL+
"var I=String(app.viewerVersion);"+KR_NL+
"if(KRNS.CompareVersion(I,\"6.0\")<=0){x(b(\"non_support_reader\"));throw new Error(\"Adobe Reader version is too old: \"+app.viewerVersion)}"+KR_NL+
"else{if(KRNS.CompareVersion(I,\"8.0\")<=0){x(b(\"old_reader\"))}}};"+KR_NL+
"var k=function(L){var I=b(\"expiry_date\")+\": \";if(L.ex&&L.ex.length>0){var K=KRNS.StringToDate(L.ex);I+=K.getUTCFullYear()>=9000?b(\"infinite_expiry\"):KRNS.DateToString(K,3)}"+KR_NL+
"else{I+=b(\"infinite_expiry\")}var J=\"\";"+KR_NL+
"if(L.sh&&L.sh.length>0){J=b(\"shared_device\")+\": \";J+=(L.sh.indexOf(\"-1\")==-1)?L.sh:b(\"infinite_sharing\")}"+KR_NL+
"var M=I;if(KRNS.prm.ecn==1&&J.length>0){M+=\"\\n\"+J}r(M)};"+KR_NL+
"var y=function(I){app.alert({nIcon:0,cMsg:I})};var x=function(I){app.alert({nIcon:1,cMsg:I})};"+KR_NL+
"var r=function(I){app.alert({nIcon:3,cMsg:I})};"+KR_NL+
"return{"+KR_NL+
"main:function(I){if(I==undefined){I={}}G(I)},"+KR_NL+
"callback:function(I){if(I==undefined){I={}}o(I)},"+KR_NL+
"hideAllForms:function(){C()},"+KR_NL+
"timeoutCallback:function(I){KRNS.Log(\"PPDF._timeoutCallback(\"+I+\")\");KRNS.Log(\"_getLicenseResponseReceived = \"+f);"+KR_NL+
"if(!f){f=true;switch(I){case 1:w(z);"+KR_NL+
"z.lb=KRNS.DateToString(new Date(),1);v(KRNS.t.path,z);break;case 2:x(b(\"require_internet\"));break}}}}}());";

    /**
     * Authentication script. getDataValue finds a name in the XMP metadata text and returns what
     * lies between the next two double quotes. If the name is missing it falls back to the info
     * dictionary, where "krns:cid" becomes key "Krnscid". Encrypted values use the same
     * 4-character salt prefix scheme as the PPDF cache. The protect layer is an optional-content
     * group named KRProtectLayer (type 1) or fields KRProtectField1..numPages (type 2);
     * setProtectLayer(true) hides it. Outside a host container, the path prefix ending 17
     * characters after the last "contents" must MD5-match the decrypted afp value. The afp's first
     * 8 Base64 characters name a persistent global that marks it used, and a second use fails.
     * Failure falls through to PPDF.main when PPDF exists; other errors lock the layer.
     */
    public static final String KRAUTH =
"if(!KRNS){var KRNS=new Object()}"+KR_NL+
"KRNS.krauth_version=\"2.2.0\";"+KR_NL+
"KRNS.domain=\"##DOMAIN##\";"+KR_NL+
"KRNS.afp=\"\";"+KR_NL+
"KRNS.cid=\"\";"+KR_NL+
"KRNS.oid=0;"+KR_NL+
"KRNS.lsn=\"license.server.example\";"+KR_NL+
"KRNS.prm={};"+KR_NL+
"KRNS.gname=\"\";"+KR_NL+
"KRNS.result=false;"+KR_NL+
"KRNS.t=this;"+KR_NL+
"KRNS.protectType=0;"+KR_NL+
"KRNS.protectLayer=null;"+KR_NL+
"KRNS.getInfoDictKeyNameFromXMPTagName=function(a){var b=a.replace(\":\",\"\");b=b.charAt(0).toUpperCase()+b.slice(1);return b};"+KR_NL+
"KRNS.getDataValueFromInfoDict=function(c){var b=KRNS.getInfoDictKeyNameFromXMPTagName(c);var a=KRNS.t.info[b];if(a){return String(a).trim()}return null};"+KR_NL+
"KRNS.getDataValue=function(d,c){var g=d.indexOf(c);if(g==-1){var a=KRNS.getDataValueFromInfoDict(c);if(a){return a}throw new Error(\"name not found\")}var b=d.indexOf('\"',g+1);if(b==-1){throw new Error(\"begin of value not found\")}var f=d.indexOf('\"',b+1);if(f==-1){throw new Error(\"end of value not found\")}var h=d.substring(b+1,f);return h};"+KR_NL+
"KRNS.getDecryptedDataValue=function(c,a){var b=KRNS.getDataValue(c.metadata,a);b=KRNS.OctetsToStr(KRNS.RC4.Decrypt(KRNS.MD5.Hash(KRNS.Base64Dec(b.substring(0,4)).concat(KRNS.Base16Dec(c.docID[0]))),KRNS.Base64Dec(b.substring(4))));return b};"+KR_NL+
"KRNS.getContentsID=function(b){var c;try{c=KRNS.getDecryptedDataValue(b,\"krns:cid\")}catch(a){}return c};"+KR_NL+
"KRNS.getOwnerID=function(c){var a;try{a=KRNS.getDataValue(c.metadata,\"krns:oid\")}catch(b){}return a};"+KR_NL+
"KRNS.getSupportPPDF=function(d){var b=false;try{var a=KRNS.getDataValue(d.metadata,\"krns:ppd\");if(a==\"1\"){b=true}}catch(c){}return b};"+KR_NL+
"KRNS.getLicenseServerName=function(c){var a;try{a=KRNS.getDataValue(c.metadata,\"krns:lsn\")}catch(b){}return a};"+KR_NL+
"KRNS.getPermission=function(c){var a;try{a=KRNS.getDecryptedDataValue(c,\"krns:prm\");a=KRNS.HttpQueryToObject(a)}catch(b){}return a};"+KR_NL+
"KRNS.getLanguage=function(){var a=\"en-us\";switch(app.language){case\"JPN\":a=\"ja-jp\";break}return a};"+KR_NL+
"KRNS.getProtectLayer=function(d){if(KRNS.protectType==0){var c=d.getOCGs();if(c){for(var a=0;a<c.length;a++){if(c[a].name==\"KRProtectLayer\"){KRNS.protectType=1;KRNS.protectLayer=c[a];return}}}for(var a=0;a<d.numPages;a++){var b=d.getField(\"KRProtectField\"+(a+1));if(b){if(!KRNS.protectLayer){KRNS.protectLayer=new Array()}KRNS.protectType=2;KRNS.protectLayer.push(b)}}if(KRNS.protectLayer){return}throw new Error(\"protect layer not found.\")}};"+KR_NL+
"KRNS.setProtectLayer=function(a){switch(KRNS.protectType){case 1:KRNS.protectLayer.state=a?false:true;break;case 2:for(var b=0;b<KRNS.protectLayer.length;b++){KRNS.protectLayer[b].display=a?display.hidden:display.visible}break}};"+KR_NL+
"KRNS.lockProtectLayer=function(){switch(KRNS.protectType){case 1:KRNS.protectLayer.setAction(\"if(KRNS.protectLayer.state == false) { KRNS.protectLayer.state = true;}\");break;case 2:break}};"+KR_NL+
"KRNS.checkAfpValue=function(b,a){KRNS.afp=KRNS.getDataValue(b.metadata,\"krns:afp\");if(KRNS.afp.substr(0,1)==\"*\"){throw new Error(\"invlaid afp value.\")}KRNS.gname=\"_\"+KRNS.Base16Enc(KRNS.Base64Dec(KRNS.afp.substring(0,8)));if(b.global[KRNS.gname]){throw new Error(\"cosumed afp value.\")}if(KRNS.MD5.Base16HashFromString(a)==KRNS.OctetsToStr(KRNS.RC4.Decrypt(KRNS.MD5.Hash(KRNS.Base64Dec(KRNS.afp.substring(0,4)).concat(KRNS.Base16Dec(b.docID[0]))),KRNS.Base64Dec(KRNS.afp.substring(4))))){return true}return false};"+KR_NL+
"try{"+KR_NL+
"KRNS.getProtectLayer(this);KRNS.setProtectLayer(false);"+KR_NL+
"KRNS.domain=KRNS.domain.replace(\"/\",\"/\");KRNS.domain=KRNS.domain.replace(\".\",\".\");KRNS.domain=KRNS.domain.replace(\"#\",\"#\");KRNS.domain=KRNS.domain.replace(\"?\",\"?\");KRNS.domain=KRNS.domain.replace(\"&\",\"&\");KRNS.domain=KRNS.domain.split(\",\");"+KR_NL+
"KRNS.cid=KRNS.getContentsID(this);KRNS.oid=KRNS.getOwnerID(this);"+KR_NL+
"if(this.hostContainer){var jsver=\"krauth=\"+KRNS.krauth_version+\"&krlib=\"+KRNS.krlib_version;this.hostContainer.postMessage([\"event\",\"onload\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&\"+jsver])}"+KR_NL+
"try{if(!this.hostContainer){if(this.path.lastIndexOf(\"contents\")==-1){throw new Error(\"contents folder is not found.\")}else{"+KR_NL+
"if(KRNS.checkAfpValue(this,this.path.substr(0,this.path.lastIndexOf(\"contents\")+17))){KRNS.result=true;this.global[KRNS.gname]=true;this.global.setPersistent(KRNS.gname,true);KRNS.setProtectLayer(true)}else{throw new Error(\"auth failed.\")}}}}catch(e){if(typeof(PPDF)!=\"undefined\"){PPDF.main({})}else{throw e}}"+KR_NL+
"KRNS.t.dirty=false"+KR_NL+
"}catch(e){KRNS.lockProtectLayer();KRNS.t.dirty=false}"+KR_NL+
"if(this.hostContainer!=undefined){this.hostContainer.messageHandler={onMessage:function(aMessage){try{"+KR_NL+
"if(aMessage[0]==\"action\"){switch(aMessage[1]){case\"ocgt\":KRNS.setProtectLayer(false);break;case\"ocgf\":KRNS.setProtectLayer(true);break;case\"eval\":eval(aMessage[2]);break;case\"eval2\":eval(decodeURIComponent(aMessage[2]));break;case\"eval3\":eval(KRNS.Base64DecToString(aMessage[2]));break}}}catch(e){}},onDisclose:function(b,a){"+KR_NL+
"try{if(b.search(/^http/i)==0){this.authAtOnline(b)}else{this.authAtDownload(a)}KRNS.result=true;KRNS.t.hostContainer.postMessage([\"event\",\"authok\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&page=\"+KRNS.t.pageNum]);return true}catch(c){KRNS.lockProtectLayer()}"+KR_NL+
"KRNS.t.hostContainer.postMessage([\"event\",\"authng\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid]);return false},onError:function(a,b){KRNS.lockProtectLayer()},"+KR_NL+
"authAtOnline:function(a){for(var b=0;b<KRNS.domain.length;b++){if(a.search(new RegExp(\"^https?://([^/]+[.])*\"+KRNS.domain[b]+\"(|:[0-9]+)([/?#]|$)\",\"i\"))==0){return true}}throw new Error(\"auth domain fialed.\")},"+KR_NL+
"authAtDownload:function(a){if(KRNS.checkAfpValue(KRNS.t,a)){KRNS.t.global[KRNS.gname]=true;KRNS.t.global.setPersistent(KRNS.gname,true);return true}throw new Error(\"auth afp value fialed.\")}}}";

    public static final String KRAUTH_DBG =
"if(!KRNS){var KRNS=new Object()}"+KR_NL+
"KRNS.krauth_version=\"2.2.0\";"+KR_NL+
"KRNS.domain=\"##DOMAIN##\";"+KR_NL+
"KRNS.afp=\"\";"+KR_NL+
"KRNS.cid=\"\";"+KR_NL+
"KRNS.oid=0;"+KR_NL+
"KRNS.lsn=\"license.server.example\";"+KR_NL+
"KRNS.prm={};"+KR_NL+
"KRNS.gname=\"\";"+KR_NL+
"KRNS.result=false;"+KR_NL+
"KRNS.t=this;"+KR_NL+
"KRNS.protectType=0;"+KR_NL+
"KRNS.protectLayer=null;"+KR_NL+
"KRNS.getInfoDictKeyNameFromXMPTagName=function(a){var b=a.replace(\":\",\"\");b=b.charAt(0).toUpperCase()+b.slice(1);return b};"+KR_NL+
"KRNS.getDataValueFromInfoDict=function(c){var b=KRNS.getInfoDictKeyNameFromXMPTagName(c);var a=KRNS.t.info[b];if(a){return String(a).trim()}return null};"+KR_NL+
"KRNS.getDataValue=function(d,c){KRNS.Log(\"name = \"+c);var g=d.indexOf(c);KRNS.Log(\"pos_name = \"+g);if(g==-1){var a=KRNS.getDataValueFromInfoDict(c);if(a){return a}throw new Error(\"name not found\")}var b=d.indexOf('\"',g+1);KRNS.Log(\"pos_from = \"+b);if(b==-1){throw new Error(\"begin of value not found\")}var f=d.indexOf('\"',b+1);KRNS.Log(\"pos_to = \"+f);if(f==-1){throw new Error(\"end of value not found\")}var h=d.substring(b+1,f);KRNS.Log(\"value = \"+h);return h};"+KR_NL+
"KRNS.getDecryptedDataValue=function(c,a){var b=KRNS.getDataValue(c.metadata,a);b=KRNS.OctetsToStr(KRNS.RC4.Decrypt(KRNS.MD5.Hash(KRNS.Base64Dec(b.substring(0,4)).concat(KRNS.Base16Dec(c.docID[0]))),KRNS.Base64Dec(b.substring(4))));return b};"+KR_NL+
"KRNS.getContentsID=function(b){var c;try{c=KRNS.getDecryptedDataValue(b,\"krns:cid\")}catch(a){KRNS.Log(\"## error: \"+KRNS.Inspect(a))}return c};"+KR_NL+
"KRNS.getOwnerID=function(c){var a;try{a=KRNS.getDataValue(c.metadata,\"krns:oid\")}catch(b){KRNS.Log(\"## error: \"+KRNS.Inspect(b))}return a};"+KR_NL+
"KRNS.getSupportPPDF=function(d){var b=false;try{var a=KRNS.getDataValue(d.metadata,\"krns:ppd\");if(a==\"1\"){b=true}}catch(c){KRNS.Log(\"## error: \"+KRNS.Inspect(c))}return b};"+KR_NL+
"KRNS.getLicenseServerName=function(c){var a;try{a=KRNS.getDataValue(c.metadata,\"krns:lsn\")}catch(b){KRNS.Log(\"## error: \"+KRNS.Inspect(b))}return a};"+KR_NL+
"KRNS.getPermission=function(c){var a;try{a=KRNS.getDecryptedDataValue(c,\"krns:prm\");a=KRNS.HttpQueryToObject(a)}catch(b){KRNS.Log(\"## error: \"+KRNS.Inspect(b))}return a};"+KR_NL+
"KRNS.getLanguage=function(){var a=\"en-us\";switch(app.language){case\"JPN\":a=\"ja-jp\";break}return a};"+KR_NL+
"KRNS.getProtectLayer=function(d){if(KRNS.protectType==0){var c=d.getOCGs();if(c){for(var a=0;a<c.length;a++){if(c[a].name==\"KRProtectLayer\"){KRNS.protectType=1;KRNS.protectLayer=c[a];return}}}for(var a=0;a<d.numPages;a++){var b=d.getField(\"KRProtectField\"+(a+1));if(b){if(!KRNS.protectLayer){KRNS.protectLayer=new Array()}KRNS.protectType=2;KRNS.protectLayer.push(b)}}if(KRNS.protectLayer){return}throw new Error(\"protect layer not found.\")}};"+KR_NL+
"KRNS.setProtectLayer=function(a){KRNS.Log(\"protect type = \"+KRNS.protectType+\", show = \"+a);switch(KRNS.protectType){case 1:KRNS.protectLayer.state=a?false:true;break;case 2:for(var b=0;b<KRNS.protectLayer.length;b++){KRNS.protectLayer[b].display=a?display.hidden:display.visible}break}};"+KR_NL+
"KRNS.lockProtectLayer=function(){switch(KRNS.protectType){case 1:KRNS.protectLayer.setAction('if(KRNS.protectLayer.state == false) {KRNS.Log(\"do action.\"); KRNS.protectLayer.state = true;}');break;case 2:break}};"+KR_NL+
"KRNS.checkAfpValue=function(b,a){KRNS.afp=KRNS.getDataValue(b.metadata,\"krns:afp\");KRNS.Log(\"KRNS.afp = \"+KRNS.afp);if(KRNS.afp.substr(0,1)==\"*\"){throw new Error(\"invlaid afp value.\")}KRNS.gname=\"_\"+KRNS.Base16Enc(KRNS.Base64Dec(KRNS.afp.substring(0,8)));KRNS.Log(\"global[\"+KRNS.gname+\"] = \"+b.global[KRNS.gname]);if(b.global[KRNS.gname]){throw new Error(\"cosumed afp value.\")}KRNS.Log(\"salt = \"+KRNS.Base16Enc(KRNS.Base64Dec(KRNS.afp.substring(0,4))));KRNS.Log(\"enc = \"+KRNS.Base16Enc(KRNS.Base64Dec(KRNS.afp.substring(4))));KRNS.Log(\"key = \"+KRNS.Base16Enc(KRNS.MD5.Hash(KRNS.Base64Dec(KRNS.afp.substring(0,4)).concat(KRNS.Base16Dec(b.docID[0])))));KRNS.Log(\"dec = \"+KRNS.OctetsToStr(KRNS.RC4.Decrypt(KRNS.MD5.Hash(KRNS.Base64Dec(KRNS.afp.substring(0,4)).concat(KRNS.Base16Dec(b.docID[0]))),KRNS.Base64Dec(KRNS.afp.substring(4)))));if(KRNS.MD5.Base16HashFromString(a)==KRNS.OctetsToStr(KRNS.RC4.Decrypt(KRNS.MD5.Hash(KRNS.Base64Dec(KRNS.afp.substring(0,4)).concat(KRNS.Base16Dec(b.docID[0]))),KRNS.Base64Dec(KRNS.afp.substring(4))))){return true}return false};"+KR_NL+
"try{"+KR_NL+
"KRNS.Log(\"krlib_version = \"+KRNS.krlib_version);"+KR_NL+
"KRNS.Log(\"krppdf_version = \"+KRNS.krppdf_version);"+KR_NL+
"KRNS.Log(\"krauth_version = \"+KRNS.krauth_version);"+KR_NL+
"KRNS.Log(\"KRNS.domain = '\"+KRNS.domain+\"'\");"+KR_NL+
"KRNS.Log(\"hostContainer = \"+this.hostContainer);"+KR_NL+
"KRNS.Log(\"metadata = \"+this.metadata);"+KR_NL+
"KRNS.Log(\"info = \"+KRNS.Inspect(this.info));"+KR_NL+
"KRNS.getProtectLayer(this);KRNS.setProtectLayer(false);"+KR_NL+
"KRNS.domain=KRNS.domain.replace(\"/\",\"/\");KRNS.domain=KRNS.domain.replace(\".\",\".\");KRNS.domain=KRNS.domain.replace(\"#\",\"#\");KRNS.domain=KRNS.domain.replace(\"?\",\"?\");KRNS.domain=KRNS.domain.replace(\"&\",\"&\");KRNS.Log(\"escaped KRNS.domain = '\"+KRNS.domain+\"'\");KRNS.domain=KRNS.domain.split(\",\");"+KR_NL+
"KRNS.cid=KRNS.getContentsID(this);KRNS.Log(\"KRNS.cid = \"+KRNS.cid);KRNS.oid=KRNS.getOwnerID(this);KRNS.Log(\"KRNS.oid = \"+KRNS.oid);"+KR_NL+
"if(this.hostContainer){var jsver=\"krauth=\"+KRNS.krauth_version+\"&krlib=\"+KRNS.krlib_version;this.hostContainer.postMessage([\"event\",\"onload\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&\"+jsver])}"+KR_NL+
"try{if(!this.hostContainer){KRNS.Log(\"path = '\"+this.path+\"'\");if(this.path.lastIndexOf(\"contents\")==-1){throw new Error(\"contents folder is not found.\")}else{KRNS.Log(\"shorten path = '\"+this.path.substr(0,this.path.lastIndexOf(\"contents\")+17)+\"'\");"+KR_NL+
"KRNS.Log(\"shorten path = '\"+KRNS.Base16Enc(KRNS.StrToOctets(this.path.substr(0,this.path.lastIndexOf(\"contents\")+17)))+\"'\");KRNS.Log(\"md5path = \"+KRNS.MD5.Base16HashFromString(this.path.substr(0,this.path.lastIndexOf(\"contents\")+17)));if(KRNS.checkAfpValue(this,this.path.substr(0,this.path.lastIndexOf(\"contents\")+17))){KRNS.Log(\"auth afp value ok.\");KRNS.result=true;this.global[KRNS.gname]=true;this.global.setPersistent(KRNS.gname,true);KRNS.setProtectLayer(true)}else{throw new Error(\"auth failed.\")}}}}catch(e){if(typeof(PPDF)!=\"undefined\"){PPDF.main({})}else{throw e}}"+KR_NL+
"KRNS.t.dirty=false"+KR_NL+
"}catch(e){KRNS.Log(\"## error: \"+KRNS.Inspect(e));KRNS.lockProtectLayer();KRNS.t.dirty=false}"+KR_NL+
"if(this.hostContainer!=undefined){this.hostContainer.messageHandler={onMessage:function(aMessage){KRNS.Log(\"onMessage(\"+KRNS.Inspect(aMessage)+\")\");"+KR_NL+
"try{if(aMessage[0]==\"action\"){switch(aMessage[1]){case\"ocgt\":KRNS.setProtectLayer(false);break;case\"ocgf\":KRNS.setProtectLayer(true);break;case\"eval\":eval(aMessage[2]);break;case\"eval2\":eval(decodeURIComponent(aMessage[2]));break;case\"eval3\":eval(KRNS.Base64DecToString(aMessage[2]));break}}}catch(e){KRNS.Log(\"## error: \"+KRNS.Inspect(e))}},"+KR_NL+
"onDisclose:function(b,a){KRNS.Log(\"onDisclose(\"+KRNS.Inspect(b)+\", \"+KRNS.Inspect(a)+\")\");"+KR_NL+
"try{if(b.search(/^http/i)==0){this.authAtOnline(b)}else{this.authAtDownload(a)}KRNS.result=true;KRNS.t.hostContainer.postMessage([\"event\",\"authok\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&page=\"+KRNS.t.pageNum]);return true}catch(c){KRNS.Log(\"## error: \"+KRNS.Inspect(c));KRNS.lockProtectLayer()}"+KR_NL+
"KRNS.t.hostContainer.postMessage([\"event\",\"authng\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid]);return false},onError:function(a,b){KRNS.Log(\"onError(\"+KRNS.Inspect(a)+\", \"+KRNS.Inspect(b)+\")\");KRNS.lockProtectLayer()},"+KR_NL+
"authAtOnline:function(a){for(var b=0;b<KRNS.domain.length;b++){KRNS.Log(\"check: \"+KRNS.domain[b]);if(a.search(new RegExp(\"^https?://([^/]+[.])*\"+KRNS.domain[b]+\"(|:[0-9]+)([/?#]|$)\",\"i\"))==0){KRNS.Log(\"auth domain ok.\");return true}}throw new Error(\"auth domain fialed.\")},"+KR_NL+
"authAtDownload:function(a){KRNS.Log(\"md5path = \"+KRNS.MD5.Base16HashFromString(a));if(KRNS.checkAfpValue(KRNS.t,a)){KRNS.Log(\"auth afp value ok.\");KRNS.t.global[KRNS.gname]=true;KRNS.t.global.setPersistent(KRNS.gname,true);return true}throw new Error(\"auth afp value fialed.\")}}};";

    /**
     * Posts a pageopen event with contents id, owner id, current page and KRNS.result, which stays
     * false until authentication succeeds. It does nothing without a host container, and it
     * swallows errors so page navigation never fails on messaging.
     */
    public static final String KRAUTH_PAGEOPEN =
"try{if(KRNS.t.hostContainer){var message=[\"event\",\"pageopen\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&page=\"+KRNS.t.pageNum+\"&result=\"+KRNS.result];KRNS.t.hostContainer.postMessage(message)}}catch(e){};";

    /**
     * Debug twin of KRAUTH_PAGEOPEN that also logs the outgoing message array and any error; it
     * needs KRNS.Log from the debug library.
     */
    public static final String KRAUTH_PAGEOPEN_DBG =
"try{if(KRNS.t.hostContainer){var message=[\"event\",\"pageopen\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&page=\"+KRNS.t.pageNum+\"&result=\"+KRNS.result];KRNS.Log(message);KRNS.t.hostContainer.postMessage(message)}}catch(e){KRNS.Log(\"## error: \"+KRNS.Inspect(e))};";

    /**
     * Posts a didprint event with contents id, owner id and KRNS.result, with no page number. It
     * runs only inside a host container and ignores errors.
     */
    public static final String KRAUTH_DIDPRINT =
"try{if(KRNS.t.hostContainer){var message=[\"event\",\"didprint\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&result=\"+KRNS.result];KRNS.t.hostContainer.postMessage(message)}}catch(e){};";
    
    /**
     * Debug twin of KRAUTH_DIDPRINT that logs the message and any error through KRNS.Log.
     */
    public static final String KRAUTH_DIDPRINT_DBG =
"try{if(KRNS.t.hostContainer){var message=[\"event\",\"didprint\",\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&result=\"+KRNS.result];KRNS.Log(message);KRNS.t.hostContainer.postMessage(message)}}catch(e){KRNS.Log(\"## error: \"+KRNS.Inspect(e))};";
    
}
