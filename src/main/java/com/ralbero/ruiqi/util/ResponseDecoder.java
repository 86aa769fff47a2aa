package com.ralbero.ruiqi.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The list endpoints are ASP.NET .asmx methods: their answer is an XML document whose root element
 * holds the JSON text.
 */
public class ResponseDecoder {

    /**
     * 取出根元素中的 JSON 文本（实体已还原）；空的或无法解析的响应返回空字符串
     */
    public static String decode(String response) {
        if (response == null || response.trim().isEmpty()) {
            return "";
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    return "";
                }
            }
            return parser.nextText().trim();
        } catch (Exception e) {
            return "";
        }
    }
}
