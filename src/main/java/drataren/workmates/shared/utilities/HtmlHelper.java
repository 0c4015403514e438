package drataren.workmates.shared.utilities;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns HTML lists into paragraphs so they render where list tags do not.
 */
public class HtmlHelper
{
    private  static String openOl = "<ol>";
    private  static String closeOl = "</ol>";
    private  static String openUl = "<ul>";
    private  static String closeUl = "</ul>";
    private  static String openLi = "<li>";
    private  static String closeLi = "</li>";

    /**
     * Replaces each <ul>/<ol> block with one <p> per item, indented by four &nbsp;: bullets for
     * ul, numbers from 1 for ol. "<ol><li>a</li><li>b</li></ol>" becomes two paragraphs, "1. a"
     * and "2. b". Tags match only in exact lowercase form, without attributes, and each opening
     * tag needs a closing one after it. On any exception the input comes back unchanged.
     */
    public static String formatList(String content)
    {
        if (content == null)
            return null;

        try
        {
            StringBuilder sb = new StringBuilder();
            int startOl = content.indexOf(openOl);
            int startUl = content.indexOf(openUl);
            int endUl = content.indexOf(closeUl);
            int endOl = content.indexOf(closeOl);
            int cur = 0;

            // Loop to convert <li> to right list
            while (startUl > -1 || startOl > -1)
            {
                if (startUl > -1 && (startUl < startOl || startOl < 0)) // ul first
                {
                    sb.append(content.substring(cur, startUl));
                    cur = endUl + closeUl.length();

                    String tmp = content.substring(startUl, cur);
                    tmp = tmp.replace(openUl, "").replace(closeUl, "");

                    int start = tmp.indexOf(openLi);
                    int end = tmp.indexOf(closeLi);
                    while (start > -1) {

                        sb.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;")
                            .append("&#8226 ")
                            .append(tmp.substring(start + openLi.length(), end))
                            .append("</p>");

                        // The next item is searched only after the previous closing tag.
                        start = tmp.indexOf(openLi, end);
                        end = tmp.indexOf(closeLi, start);
                    }

                    // Searching from the last closing tag skips lists already consumed.
                    startUl = content.indexOf(openUl, endUl); // next <ul>
                    endUl = content.indexOf(closeUl, startUl);

                } else if (startOl > -1) // <ol> first
                {
                    sb.append(content.substring(cur, startOl));
                    cur = endOl + closeOl.length();

                    String tmp = content.substring(startOl, cur);
                    tmp = tmp.replace(openOl, "").replace(closeOl, "");

                    int start = tmp.indexOf(openLi);
                    int end = tmp.indexOf(closeLi);
                    int index = 0;
                    while (start > -1) {
                        index++;

                        sb.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;")
                                .append(index)
                                .append(". ")
                                .append(tmp.substring(start + openLi.length(), end))
                                .append("</p>");

                        start = tmp.indexOf(openLi, end);
                        end = tmp.indexOf(closeLi, start);
                    }

                    startOl = content.indexOf(openOl, endOl); // next <ol>
                    endOl = content.indexOf(closeOl, startOl);
                }
            }

            sb.append(content.substring(cur));

            return sb.toString();

        } catch (Throwable e) {
            e.printStackTrace();

            return content;
        }
    }

    /**
     * html must not be null. Only an exact "<p>" and "&nbsp;" become spaces; every other tag,
     * including "</p>", is removed. Each replace covers every occurrence of that tag at once.
     */
    public static String removeHtmlTags(String html) {
        String pattern = "<[^>]+>|&nbsp;";
        Matcher matcher = Pattern.compile(pattern).matcher(html);

        while (matcher.find()) {
            String tag = matcher.group();
            boolean isParaOrSpace = StringHelper.equals(tag, "<p>") || StringHelper.equals(tag, "&nbsp;");

            if (isParaOrSpace){ // Replace <p> or &nbsp; by a space
                html = html.replace(tag, " ");
            }
            else { // Remove any other tag and keep the content
                html = html.replace(tag, "");
            }
        }

        // Decode the remaining html entities
        return Html.fromHtml(html).toString();
    }
}
