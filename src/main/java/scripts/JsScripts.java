package scripts;

public class JsScripts {

    /**
     * Loaded after each page: reports every video element's source through set.onVSI, and every
     * source element inside a video through set.onVSSI, each with the page's title.
     */
    public static String pageScript() {
        return "javascript:(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){"
                + "if(v[i].src){set.onVSI(v[i].src,v[i].getAttribute('type')||'',document.title);}"
                + "var s=v[i].getElementsByTagName('source');"
                + "for(var j=0;j<s.length;j++){set.onVSSI(s[j].src,s[j].getAttribute('type')||'',document.title);}"
                + "}})()";
    }
}
