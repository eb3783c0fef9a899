// Stand-in for the obfuscated a.a.a.a.a_2, a string-escaping helper (JavaScript string literals).
// The work is done by the served package commons-lang:commons-lang:2.6
// (org.apache.commons.lang.StringEscapeUtils.escapeJavaScript).
package a.a.a.a;

import org.apache.commons.lang.StringEscapeUtils;

public class a_2
{
    /**
     * Escapes text for use inside a JavaScript string literal.
     */
    public static String a(String text)
    {
        return StringEscapeUtils.escapeJavaScript(text);
    }
}
