package com.jalbevo.teneo.inquire.api.shared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfidentialUtil {

    private static final String DUMMY_IP = "xxx.xxx.xxx.xxx";
    private static final String DUMMY_PORT = "ppp";

    /**
     * Replace matching IPs with non-relevant data. This removes potentially
     * confidential information from log messages that we may print in
     * exceptions etc. If an IP address was replaced, this method will return
     * the text immediately. It is assumed impossible to have both an IPv4 and
     * IPv6 Address in the same text.
     *
     * @param text the text to clean
     * @return The given text, with every occurrence of the first found IP
     *         address replaced by a dummy IP
     */
    public static String removeIPs(String text) {

        final String IP4_ELEMENT = "\\d{1,3}";
        final String IP4_SEP = "\\" + "."; // . needs to be escaped
        // Each part accepts one to three digits, so values above 255 match too.
        final String IP4_REGEX = "(" + IP4_ELEMENT + IP4_SEP + "){3}" + IP4_ELEMENT;

        final String IP6_ELEMENT = "[A-F0-9]{1,4}";
        final String IP6_SEP = ":";
        // Only the full eight-group form with upper-case hex matches. Lower-case or "::"-shortened
        // addresses are left unchanged.
        final String IP6_REGEX = "(" + IP6_ELEMENT + IP6_SEP + "){7}" + IP6_ELEMENT;

        // The port number will always be immediately after the IP address
        // plus the port separator, so we can use this fact to remove ports
        final String PORT_REGEX = ":\\d{1,5}";

        // IPv4 is tried first; once either family matches, the other is never checked.
        for (String regex : new String[]{IP4_REGEX, IP6_REGEX}) {

            String ip = findPattern(text, regex);
            if (ip != null) {

                String ipAndPort = findPattern(text, regex + PORT_REGEX);
                if (ipAndPort != null) {
                    text = text.replace(ipAndPort, DUMMY_IP + ":" + DUMMY_PORT);
                }

                text = text.replace(ip, DUMMY_IP);
                return text;
            }

        }

        return text;
    }

    private static String findPattern(String text, String regex) {
        // Compiled on each call. Returns the first match, or null when nothing matches.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
