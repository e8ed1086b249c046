package com.jaltavo.xiaotemai.util;

import android.text.TextUtils;

public class TextHighlighter {

    /**
     * 将文本中的关键词高亮显示
     *
     * @param textColor 高亮显示关键词的颜色，颜色值字符串要以'#'开头
     * @param text      需要显示的文本
     * @param keyword   文本中需要高亮显示的关键词
     * @return 转化后的HTML字符串
     */
    public static String highlight(String textColor, String text, String keyword) {
        return highlightWithReplacement(textColor, text, keyword, keyword);
    }

    /**
     * 将文本中的关键词替换为高亮显示的文字
     *
     * @param textColor   高亮显示关键词的颜色，颜色值字符串要以'#'开头
     * @param text        需要显示的文本
     * @param keyword     文本中需要高亮显示的关键词
     * @param replacement 替换关键词后高亮显示的文字
     * @return 转化后的HTML字符串
     */
    public static String highlightWithReplacement(String textColor, String text, String keyword, String replacement) {

        if (TextUtils.isEmpty(keyword)) {
            return text;
        }

        if(StringUtil.nullToEmpty(textColor).length() == 0){textColor = "#ff5944";}

        if(text==null||text.length()==0){return "";}

        String highlightedText = text;

        if (highlightedText.contains(keyword)) {
            highlightedText = highlightedText.replace(keyword, "<font color=\""+ textColor +"\">" + replacement + "</font></font>");
        }

        return highlightedText;
    }

}
