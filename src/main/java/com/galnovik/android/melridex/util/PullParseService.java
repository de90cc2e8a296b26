/*
 * Parses an XML stream of SMS records into a list of SmsBean objects with Android's pull parser.
 * The loop handles one parser event per pass: the document start creates the list, an "sms" start
 * tag opens a new bean whose id comes from that tag's first attribute, child tags fill the open
 * bean's fields through nextText, and the matching "sms" end tag appends the bean and clears it.
 */
package com.galnovik.android.melridex.util;

import android.util.Xml;

import com.galnovik.android.melridex.bean.SmsBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Type Pull解析器
 * 
 */
public class PullParseService {
	public static List<SmsBean> getSmsBeans(InputStream in) throws Exception {
		List<SmsBean> bs = null;
		// 创建一个Pull解析器
		XmlPullParser parser = Xml.newPullParser();
		// 解析的内容和字符编码
		parser.setInput(in, "UTF-8");
		// 触发第一个事件
		int eventType = parser.getEventType();
		// 定义短信项
		SmsBean sb = null;
		// 判断事件类型,当文档结束的时候退出
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				bs = new ArrayList<SmsBean>();// 初始化列表
				break;
			case XmlPullParser.START_TAG:
				// 开始解析文档
				if ("sms".equals(parser.getName())) {
					sb = new SmsBean();// 初始化短信项
					// The id is read by position, so it must be the first attribute of the "sms"
					// tag; a value that is not an integer makes parseInt throw, and the exception
					// leaves this method.
					sb.setId(Integer.parseInt(parser.getAttributeValue(0)));
				}
				// 解析信息
				if (sb != null) {
					if ("address".equals(parser.getName())) {
						sb.setAddress(parser.nextText());
					} else if ("body".equals(parser.getName())) {
						sb.setBody(parser.nextText());
					} else if ("date".equals(parser.getName())) {
						sb.setDate(parser.nextText());
					} else if ("read".equals(parser.getName())) {
						sb.setRead(parser.nextText());
					} else if ("type".equals(parser.getName())){
						sb.setType(parser.nextText());
					} else if ("service_center".equals(parser.getName()))
						sb.setServiceCenter(parser.nextText());
				}

				break;
			case XmlPullParser.END_TAG:
				if ("sms".equals(parser.getName())) {
					bs.add(sb);// 添加一条短信到列表
					// Clearing sb after adding it keeps later child tags from writing into a bean
					// that is already in the list.
					sb = null;
				}
				break;
			}
			eventType = parser.next();// 结束一次事件
		}

		return bs;
	}
}
