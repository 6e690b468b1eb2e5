/*
 * Turns bracket-tagged text into an HTML page. Each tagged segment is wrapped in a clickable font
 * element, and the result fills an asset template.
 */
package com.melreren.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HtmlCreator {
	public static String getHtml(String text, Context context) {
		// Splitting on the tags drops the tags themselves. Element 0 is the text before the first
		// tag and is skipped. For example, "[00:01]A[00:05]B" yields ["", "A", "B"], which gives
		// fonts with ids 0 and 1 and a total of 2.
		String[] texts = text.split("\\[(.*?)\\]");
		String textBody = "";
		for (int i = 1; i < texts.length; i++) {
			texts[i] = texts[i].replace("</BR>", "<br><br>");
			texts[i] = texts[i].replace("\r\n", "");
			textBody += "<font id=" + (i - 1) + " onclick='listener(this)'>"
					+ texts[i] + "</font>";
		}
		String template = getHtmlTemplate("HtmlTemplate.html", context);
		String html = template
				.replace("###totalParagraph###", "" + (texts.length - 1))
				.replace("###textBody###", textBody);
		return html;
	}
	
	public static String getHtmlTemplate(String fileName,Context context){
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName), "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
